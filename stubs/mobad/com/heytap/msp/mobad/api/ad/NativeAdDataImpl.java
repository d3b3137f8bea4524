// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): the INativeAdData a NativeAd delivers.
package com.heytap.msp.mobad.api.ad;

import android.view.View;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.params.INativeAdData;

final class NativeAdDataImpl extends CreativeData implements INativeAdData {
    private final NativeAd ad;
    private boolean rewardScheduled;

    NativeAdDataImpl(NativeAd ad, AdInventory.Creative creative) {
        super(creative);
        this.ad = ad;
    }

    @Override
    public boolean isAdValid() {
        return !ad.slot.isDestroyed();
    }

    /** Impression report; for the reward form, leads to onReward / onRewardFail after the video length. */
    @Override
    public void onAdShow(View view) {
        ad.slot.log("impression reported");
        if (ad.rewardListener == null || !isAdValid() || rewardScheduled) return;
        rewardScheduled = true;
        ad.slot.post(creative.durationMillis, () -> {
            if (creative.rewarded) ad.slot.fire(ad.rewardListener, "onReward", l -> l.onReward());
            else ad.slot.fire(ad.rewardListener, "onRewardFail", l -> l.onRewardFail());
        });
    }

    /** Click report; for the reward form, the advertised app gets "installed". */
    @Override
    public void onAdClick(View view) {
        ad.slot.log("click reported");
        if (ad.rewardListener == null || !isAdValid()) return;
        final String pkg = creative.appPackage;
        ad.slot.post(0, () -> ad.slot.fire(ad.rewardListener, "onInstallCompleted(" + pkg + ")",
                l -> l.onInstallCompleted(pkg)));
    }

    @Override
    public boolean isCurrentApp(String pkg) {
        return pkg != null && pkg.equals(creative.appPackage);
    }
}
