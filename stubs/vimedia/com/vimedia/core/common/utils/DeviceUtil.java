// Replacement of the host framework's DeviceUtil, written for this project.
package com.vimedia.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

    // Display size in pixels, as the resources' DisplayMetrics report it.
    public static Size getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
