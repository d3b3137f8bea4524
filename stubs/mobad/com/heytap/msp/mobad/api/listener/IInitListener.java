// Stand-in for the OPPO ad SDK interface IInitListener, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String reason);
}
