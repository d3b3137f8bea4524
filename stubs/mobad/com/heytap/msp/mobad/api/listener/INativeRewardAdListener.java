// Stand-in for the OPPO ad SDK interface INativeRewardAdListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface INativeRewardAdListener extends INativeAdListener {
    void onReward(Object... data);

    void onRewardFail(Object... data);

    void onInstallCompleted(String pkg);
}
