// Stand-in for the OPPO ad SDK class NativeAdvanceContainer, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) {
        super(context);
    }
}
