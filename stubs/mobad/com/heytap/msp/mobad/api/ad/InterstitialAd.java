// Stand-in for the OPPO ad SDK class InterstitialAd, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    private final Activity activity;
    private final Slot slot;
    private IInterstitialAdListener listener;
    private AdInventory.Creative creative;
    private Dialog dialog;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        slot = new Slot(posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(c -> {
            creative = c;
            slot.fire(listener, "onAdReady", IInterstitialAdListener::onAdReady);
        }, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(code, msg)));
    }

    /** Shows the loaded creative once, in a dialog; ignored when not ready or already showing. */
    public void showAd() {
        if (creative == null || dialog != null || slot.isDestroyed()) {
            slot.log("showAd ignored: " + (dialog != null ? "already showing" : "not ready"));
            return;
        }
        TextView view = Slot.creativeView(activity, creative);
        creative = null;
        view.setOnClickListener(v -> slot.fire(listener, "onAdClick", IInterstitialAdListener::onAdClick));
        final Dialog d = new Dialog(activity);
        d.setContentView(view);
        d.setOnDismissListener(di -> {
            if (dialog != d) return;
            dialog = null;
            slot.fire(listener, "onAdClose", IInterstitialAdListener::onAdClose);
        });
        dialog = d;
        d.show();
        slot.post(0, () -> slot.fire(listener, "onAdShow", IInterstitialAdListener::onAdShow));
    }

    public void destroyAd() {
        slot.destroy();
        creative = null;
        Dialog d = dialog;
        dialog = null;
        if (d != null) {
            d.setOnDismissListener(null);
            d.dismiss();
        }
    }
}
