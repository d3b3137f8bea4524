// Stand-in for the OPPO ad SDK class NativeAd, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.listener.INativeRewardAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    final Slot slot;
    private final INativeAdListener listener;
    /** Non-null only for the reward form. */
    final INativeRewardAdListener rewardListener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        slot = new Slot(posId);
        this.listener = listener;
        rewardListener = null;
    }

    public NativeAd(Context context, String posId, int type, INativeRewardAdListener listener) {
        slot = new Slot(posId);
        this.listener = listener;
        rewardListener = listener;
    }

    public void loadAd() {
        slot.load(c -> {
            List<INativeAdData> list = new ArrayList<>();
            list.add(new NativeAdDataImpl(this, c));
            slot.fire(listener, "onAdSuccess", l -> l.onAdSuccess(list));
        }, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(new NativeAdError(code, msg))));
    }

    public void destroyAd() {
        slot.destroy();
    }
}
