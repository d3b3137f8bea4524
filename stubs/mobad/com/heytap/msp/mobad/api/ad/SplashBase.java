// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): shared code of SplashAd and LandSplashAd.
package com.heytap.msp.mobad.api.ad;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

abstract class SplashBase {
    private final Activity activity;
    private final Slot slot;
    private final ISplashAdListener listener;
    private TextView view;
    private boolean showing;

    SplashBase(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.listener = listener;
        slot = new Slot(posId);
        slot.log("splash requested " + params);
        slot.load(this::show, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(code, msg)));
    }

    private void show(AdInventory.Creative c) {
        view = Slot.creativeView(activity, c);
        view.setOnClickListener(v -> {
            if (showing) slot.fire(listener, "onAdClick", ISplashAdListener::onAdClick);
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        showing = true;
        slot.fire(listener, "onAdShow(" + slot.posId + ")", l -> l.onAdShow(slot.posId));
        slot.post(c.durationMillis, () -> {
            showing = false;
            slot.fire(listener, "onAdDismissed", ISplashAdListener::onAdDismissed);
        });
    }

    public void destroyAd() {
        showing = false;
        slot.destroy();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
