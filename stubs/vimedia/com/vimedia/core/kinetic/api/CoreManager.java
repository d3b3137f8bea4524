// Replacement of the host framework's CoreManager, written for this project.
package com.vimedia.core.kinetic.api;

import android.app.Activity;

import com.vimedia.ad.common.SDKManager;

public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    // The activity in front, as tracked by SDKManager.
    public Activity getActivity() {
        return SDKManager.getInstance().getCurrentActivity();
    }
}
