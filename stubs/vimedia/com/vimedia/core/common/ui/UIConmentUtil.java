// Replacement of the host framework's UIConmentUtil, written for this project.
package com.vimedia.core.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class UIConmentUtil {

    // Detaches the view from its parent; a null view or a view without parent is left alone.
    public static void removeView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
