// Stand-in for the OPPO ad SDK class RewardVideoAd, written for this project
// (serves registered test creatives, no network). Playback has no UI; it runs on the main-looper clock.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd {
    private final Slot slot;
    private final IRewardVideoAdListener listener;
    private AdInventory.Creative creative;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        slot = new Slot(posId);
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(c -> {
            creative = c;
            slot.fire(listener, "onAdSuccess", IRewardVideoAdListener::onAdSuccess);
        }, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(code, msg)));
    }

    /** Plays the loaded creative once; ignored when not ready. */
    public void showAd() {
        final AdInventory.Creative c = creative;
        if (c == null || slot.isDestroyed()) {
            slot.log("showAd ignored: not ready");
            return;
        }
        creative = null;
        slot.post(0, () -> slot.fire(listener, "onVideoPlayStart", IRewardVideoAdListener::onVideoPlayStart));
        final long duration = c.durationMillis;
        final long watch = c.watchMillis;
        if (watch < 0 || watch >= duration) {
            slot.post(duration,
                    () -> slot.fire(listener, "onVideoPlayComplete", l -> l.onVideoPlayComplete()),
                    c.rewarded ? () -> slot.fire(listener, "onReward", l -> l.onReward()) : null,
                    () -> slot.fire(listener, "onVideoPlayClose(" + duration + ")",
                            l -> l.onVideoPlayClose(duration)));
        } else {
            slot.post(watch, () -> slot.fire(listener, "onVideoPlayClose(" + watch + ")",
                    l -> l.onVideoPlayClose(watch)));
        }
    }

    public void destroyAd() {
        creative = null;
        slot.destroy();
    }
}
