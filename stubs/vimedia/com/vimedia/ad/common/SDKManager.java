// Replacement of the host framework's SDKManager, written for this project.
package com.vimedia.ad.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vimedia.core.common.utils.LogUtil;

import java.util.ArrayList;

/** Keeps the host's Application and follows its activities to know which one is in front. */
public class SDKManager {
    private static final String TAG = "SDKManager";
    private static final SDKManager INSTANCE = new SDKManager();

    private Application application;
    // Live activities that have been resumed, the most recently resumed last.
    private final ArrayList<Activity> resumed = new ArrayList<>();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (app == null || app == application) {
            return;
        }
        // A new Application means a new process life: forget the activities of the old one.
        application = app;
        resumed.clear();
        LogUtil.i(TAG, "init " + app.getPackageName());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (SDKManager.this) {
                    resumed.remove(activity);
                    resumed.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (SDKManager.this) {
                    resumed.remove(activity);
                }
            }
        });
    }

    public synchronized Application getApplication() {
        return application;
    }

    public synchronized Activity getCurrentActivity() {
        return resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
    }
}
