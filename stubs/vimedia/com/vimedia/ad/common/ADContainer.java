// Replacement of the host framework's ADContainer, written for this project.
package com.vimedia.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.common.utils.LogUtil;

/** The host's place for ad views: the content area of its activity. */
public class ADContainer {
    private static final String TAG = "ADContainer";
    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String tag) {
        LogUtil.i(TAG, "addADView tag=" + tag);
        if (view == null || activity == null) {
            LogUtil.e(TAG, "addADView " + tag + ": no view or no activity");
            return;
        }
        View found = activity.findViewById(android.R.id.content);
        if (!(found instanceof ViewGroup)) {
            LogUtil.e(TAG, "addADView " + tag + ": activity has no content view");
            return;
        }
        ViewGroup content = (ViewGroup) found;
        UIConmentUtil.removeView(view);
        content.addView(view, frameParams(view.getLayoutParams()));
    }

    // Keeps FrameLayout params (gravity included); other params keep their size and margins.
    static FrameLayout.LayoutParams frameParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) lp;
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        if (lp != null) {
            return new FrameLayout.LayoutParams(lp);
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
