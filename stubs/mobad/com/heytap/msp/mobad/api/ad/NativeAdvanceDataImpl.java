// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): the INativeAdvanceData a NativeAdvanceAd delivers.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.List;

final class NativeAdvanceDataImpl extends CreativeData implements INativeAdvanceData {
    private final Slot slot;
    private INativeAdvanceInteractListener interactListener;
    private boolean released;
    private boolean showPosted;

    NativeAdvanceDataImpl(Slot slot, AdInventory.Creative creative) {
        super(creative);
        this.slot = slot;
    }

    @Override
    public int getCreativeType() {
        return creative.creativeType;
    }

    @Override
    public boolean isAdValid() {
        return !released && !slot.isDestroyed();
    }

    /** Taps on clickViews reach the interact listener set at tap time; onShow is posted once. */
    @Override
    public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(x -> {
                    if (isAdValid()) slot.fire(interactListener, "onClick", l -> l.onClick());
                });
            }
        }
        if (showPosted) return;
        showPosted = true;
        slot.post(0, () -> {
            if (isAdValid()) slot.fire(interactListener, "onShow", INativeAdvanceInteractListener::onShow);
        });
    }

    @Override
    public void setInteractListener(INativeAdvanceInteractListener listener) {
        interactListener = listener;
    }

    @Override
    public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
        slot.post(0, () -> {
            if (isAdValid()) slot.fire(listener, "onVideoPlayStart", l -> l.onVideoPlayStart());
        });
        slot.post(creative.durationMillis, () -> {
            if (isAdValid()) slot.fire(listener, "onVideoPlayComplete", l -> l.onVideoPlayComplete());
        });
    }

    @Override
    public void release() {
        released = true;
        slot.log("release");
    }
}
