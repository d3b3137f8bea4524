// Replacement of the host framework's Utils (kinetic params), written for this project.
package com.vimedia.core.kinetic.common.param;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.LogUtil;
import com.vimedia.pay.manager.PayManagerImpl;

public class Utils {
    private static final String TAG = "Utils";

    // The host's project id: manifest meta-data "prjid", "" when absent.
    public static String get_prjid() {
        String value = PayManagerImpl.getInstance().modifyMeta("prjid");
        return value == null ? "" : value;
    }

    // The subscriber id where the app may read it, else "".
    public static String get_imsi() {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            LogUtil.i(TAG, "get_imsi not permitted");
            return "";
        } catch (Exception e) {
            LogUtil.e(TAG, "get_imsi failed: " + e);
            return "";
        }
    }

    private static Context context() {
        Context context = SDKManager.getInstance().getApplication();
        if (context == null) {
            context = PayManagerImpl.getInstance().getContext();
        }
        return context;
    }
}
