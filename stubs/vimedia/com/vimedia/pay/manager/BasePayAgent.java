// Replacement of the host framework's BasePayAgent, written for this project.
package com.vimedia.pay.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vimedia.core.common.utils.LogUtil;

import java.io.InputStream;

/** A pay channel plug-in as the host drives it. */
public abstract class BasePayAgent {
    private static final String TAG = "BasePayAgent";

    protected FeeInfo mFeeInfo;
    private volatile boolean mInited;

    public abstract boolean init(Context context);

    public abstract void pay(Activity activity, PayParams params);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract String getFeeInfoFileName();

    public abstract int getPayAttribute();

    public abstract int getPayType();

    // Reads the asset named by getFeeInfoFileName() into mFeeInfo.
    public boolean initFeeInfo(Context context) {
        String name = getFeeInfoFileName();
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        try (InputStream in = context.getAssets().open(name)) {
            mFeeInfo = FeeInfo.parse(in);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "fee file " + name + " unreadable: " + e);
            return false;
        }
    }

    public void onInitFinish() {
        mInited = true;
        LogUtil.i(TAG, getClass().getSimpleName() + " inited, payType=" + getPayType());
    }

    public boolean isInited() {
        return mInited;
    }

    // Hands the finished order to the host.
    public void onPayFinish(PayParams params) {
        if (params != null && params.getPayAgent() == null) {
            params.setPayAgent(this);
        }
        LogUtil.i(TAG, "onPayFinish " + params);
        PayManager.PayResultListener l = PayManager.getInstance().getPayResultListener();
        if (l != null) {
            l.onPayResult(params);
        }
    }
}
