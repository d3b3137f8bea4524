// Stand-in for the OPPO ad SDK class InterstitialVideoAd, written for this project
// (serves registered test creatives, no network). Playback has no UI; it runs on the main-looper clock.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd {
    private final Slot slot;
    private final IInterstitialVideoAdListener listener;
    private AdInventory.Creative creative;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        slot = new Slot(posId);
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(c -> {
            creative = c;
            slot.fire(listener, "onAdReady", IInterstitialVideoAdListener::onAdReady);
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
        slot.post(0, () -> slot.fire(listener, "onAdShow", IInterstitialVideoAdListener::onAdShow));
        slot.post(c.durationMillis,
                () -> slot.fire(listener, "onVideoPlayComplete", l -> l.onVideoPlayComplete()),
                () -> slot.fire(listener, "onAdClose", IInterstitialVideoAdListener::onAdClose));
    }

    public void destroyAd() {
        creative = null;
        slot.destroy();
    }
}
