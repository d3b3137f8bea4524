// Stand-in for the OPPO ad SDK interface IInterstitialVideoAdListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onVideoPlayComplete();

    void onAdClose();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);
}
