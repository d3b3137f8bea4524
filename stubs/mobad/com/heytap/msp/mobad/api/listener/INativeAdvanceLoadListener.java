// Stand-in for the OPPO ad SDK interface INativeAdvanceLoadListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

public interface INativeAdvanceLoadListener {
    void onAdSuccess(List<INativeAdvanceData> list);

    void onAdFailed(int code, String msg);
}
