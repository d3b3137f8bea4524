// Stand-in for the OPPO ad SDK interface IBannerAdListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);
}
