// Stand-in for the OPPO ad SDK interface IInterstitialAdListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);
}
