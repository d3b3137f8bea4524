// Replacement of the host framework's NativeData, written for this project.
package com.vimedia.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/** Holder of the callbacks shared by native ad data and the host. */
public final class NativeData {

    private NativeData() {
    }

    // The adapter binds an on-screen view to its ad network data.
    public interface RegisterListener {
        void registerAd(ViewGroup view, List<View> clickViews, FrameLayout.LayoutParams lp);
    }

    // The host hears about native video playback.
    public interface MediaListener {
        void onVideoError(int code, String msg);

        void onVideoAdComplete();
    }
}
