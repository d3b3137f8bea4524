// Stand-in for the OPPO ad SDK class MediaView, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
