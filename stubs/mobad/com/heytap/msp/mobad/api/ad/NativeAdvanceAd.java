// Stand-in for the OPPO ad SDK class NativeAdvanceAd, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.ArrayList;
import java.util.List;

public class NativeAdvanceAd {
    final Slot slot;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        slot = new Slot(posId);
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(c -> {
            List<INativeAdvanceData> list = new ArrayList<>();
            list.add(new NativeAdvanceDataImpl(slot, c));
            slot.fire(listener, "onAdSuccess", l -> l.onAdSuccess(list));
        }, (code, msg) -> slot.fire(listener, "onAdFailed(" + code + ", " + msg + ")",
                l -> l.onAdFailed(code, msg)));
    }

    public void destroyAd() {
        slot.destroy();
    }
}
