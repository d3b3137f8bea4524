// Replacement of the host framework's PayManagerImpl, written for this project.
package com.vimedia.pay.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.LogUtil;

/** The host's pay core: its context, manifest config and the entries pay agents hook into. */
public class PayManagerImpl {
    private static final String TAG = "PayManagerImpl";
    private static final PayManagerImpl INSTANCE = new PayManagerImpl();

    public interface PaySecondCallback {
        void onPay(PayParams params);
    }

    private volatile Context context;
    private volatile Runnable openMoreGameCallback;
    private volatile Runnable openCertificationCallback;
    private volatile int secondPay;
    private volatile PaySecondCallback paySecondCallback;

    public static PayManagerImpl getInstance() {
        return INSTANCE;
    }

    // Host entry.
    public void init(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        Context c = context;
        return c != null ? c : SDKManager.getInstance().getApplication();
    }

    // The app's manifest meta-data value as a String, null when absent.
    @SuppressWarnings("deprecation")
    public String modifyMeta(String key) {
        Context c = getContext();
        if (c == null || key == null) {
            return null;
        }
        try {
            Bundle meta = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null) {
                return null;
            }
            Object value = meta.get(key);
            return value != null ? String.valueOf(value) : null;
        } catch (Exception e) {
            LogUtil.e(TAG, "modifyMeta " + key + " failed: " + e);
            return null;
        }
    }

    public void certificationResult(boolean success) {
        LogUtil.i(TAG, "certificationResult " + success);
        PayManager.CertificationListener l = PayManager.getInstance().getCertificationListener();
        if (l != null) {
            l.onCertificationResult(success);
        }
    }

    // The pay channel confirmed the player leaves: the game ends.
    public void onConfirmExitGame() {
        LogUtil.i(TAG, "onConfirmExitGame");
        Activity activity = SDKManager.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setOpenMoreGameCallback(Runnable callback) {
        openMoreGameCallback = callback;
    }

    // Host entry.
    public void openMoreGame() {
        Runnable r = openMoreGameCallback;
        if (r != null) {
            r.run();
        } else {
            LogUtil.i(TAG, "openMoreGame: no callback");
        }
    }

    public void setopenCertificationCallback(Runnable callback) {
        openCertificationCallback = callback;
    }

    // Host entry.
    public void openCertification() {
        Runnable r = openCertificationCallback;
        if (r != null) {
            r.run();
        } else {
            LogUtil.i(TAG, "openCertification: no callback");
        }
    }

    // Second confirmation of orders is on when value > 1.
    public void setSecondPay(int value) {
        secondPay = value;
    }

    public void setPaySecondCallback(PaySecondCallback callback) {
        paySecondCallback = callback;
    }

    // Host entry: asks the agent to confirm an order a second time.
    public void paySecond(PayParams params) {
        PaySecondCallback cb = paySecondCallback;
        if (secondPay > 1 && cb != null) {
            LogUtil.i(TAG, "paySecond " + params);
            cb.onPay(params);
        } else {
            LogUtil.i(TAG, "paySecond ignored: secondPay=" + secondPay + ", callback=" + (cb != null));
        }
    }
}
