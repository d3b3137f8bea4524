// Stand-in for the OPPO ad SDK interface INativeAdvanceInteractListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int code, String msg);
}
