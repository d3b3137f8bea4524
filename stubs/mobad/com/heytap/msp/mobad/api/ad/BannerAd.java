// Stand-in for the OPPO ad SDK class BannerAd, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final Slot slot;
    private final TextView view;
    private IBannerAdListener listener;
    private boolean ready;

    public BannerAd(Activity activity, String posId) {
        slot = new Slot(posId);
        view = Slot.creativeView(activity, null);
        view.setOnClickListener(v -> {
            if (ready) slot.fire(listener, "onAdClick", IBannerAdListener::onAdClick);
        });
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void loadAd() {
        slot.load(c -> {
            Slot.showCreative(view, c);
            ready = true;
            slot.fire(listener, "onAdReady", IBannerAdListener::onAdReady);
            slot.post(0, () -> slot.fire(listener, "onAdShow", IBannerAdListener::onAdShow));
        }, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(code, msg)));
    }

    public void destroyAd() {
        ready = false;
        slot.destroy();
    }
}
