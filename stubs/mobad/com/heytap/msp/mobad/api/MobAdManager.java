// Stand-in for the OPPO ad SDK class MobAdManager, written for this project (serves registered
// test creatives, no network).
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.mobad.api.listener.IInitListener;

public final class MobAdManager {
    private static final String TAG = "MobAdStandIn";
    private static final MobAdManager INSTANCE = new MobAdManager();
    private boolean inited;

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, InitParams params, final IInitListener listener) {
        final boolean debug = params != null && params.debug;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!TextUtils.isEmpty(appId)) {
                inited = true;
                Log.i(TAG, "init onSuccess appId=" + appId + " debug=" + debug);
                if (listener != null) listener.onSuccess();
            } else {
                Log.i(TAG, "init onFailed: empty app id");
                if (listener != null) listener.onFailed("empty app id");
            }
        });
    }

    public void exit(Context context) {
        Log.i(TAG, "exit (was inited: " + inited + ")");
        inited = false;
    }
}
