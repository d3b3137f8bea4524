/*
 * Starts the OPPO ad SDK once per process and passes the result to every caller. The static
 * canInit lets only one call start an init, and callers that arrive meanwhile are queued. Success
 * sets isInited, notifies the queue and clears it. Failure notifies each queued listener, keeps
 * the queue and reopens canInit, so the next init call retries. The appid is stored in the
 * "Config" SharedPreferences under "appId", so a later call without an appid reuses it.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.vimedia.core.common.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * oppo广告sdk初始化工具类
 */
public class OppoInit {
    /**
     * 初始化完成的回调接口
     */
    public interface InitListener {
        void onSuccess();

        /**
         * The SDK did not start: no appid, or its init failed. A queued listener stays queued, so
         * a later init that succeeds still calls onSuccess.
         */
        default void onFailed(String msg) {
        }
    }

    private String appid;
    private static final String SP_NAME = "Config";
    private Context context;
    //标记OPPO SDK是否初始化完成
    private boolean isInited;
    private int tryTime;
    /**
     * Cleared only on success, so after a failure and a retry the earlier listeners hear both the
     * failure and the retry's result.
     */
    private List<InitListener> listenerList = new ArrayList<>();
    private final int INIT_AGAIN = 0;
    private static OppoInit oppoInit;
    /**
     * True until a call claims the init; reset on an empty appid or an SDK failure.
     */
    private static boolean canInit = true;

    private OppoInit() {
        LogUtil.d("OPPO_AD", "OppoInit");
    }

    /**
     * Created lazily on first use.
     */
    public static OppoInit getInstance() {
        if (oppoInit == null)
            oppoInit = new OppoInit();
        return oppoInit;
    }

    /**
     * 外部调用初始化方法
     *
     * @param appId    appid，如果客户端不传appid，则调用本地获取appid
     * @param context  context
     * @param listener 初始化回调通知
     */
    public void init(String appId, Context context, InitListener listener) {
        LogUtil.d("OPPO_AD", "init oppo ad sdk");
        if (canInit) {
            canInit = false;
            // A non-empty appid overwrites the stored one; a null or empty appid reads the stored
            // value, which defaults to "".
            if (appId != null && !appId.equals("")) {
                saveOPPOADAppId(appId, context);
                LogUtil.d("OPPO_AD", "appid is not null, save appid:" + appId);
            } else {
                appId = getOPPOADAppId(context);
                LogUtil.d("OPPO_AD", "appid is null,get from SharedPreferences, get appid:" + appId);
            }
            // With no appid at all, the listener is told and canInit is set back, so a later call
            // starts an init of its own.
            if (TextUtils.isEmpty(appId)) {
                canInit = true;
                listener.onFailed("appid is empty");
                return;
            }
            listenerList.add(listener);
            this.appid = appId;
            this.context = context;
            initSDK(appId, context);
        } else {
            // After success, a late caller is answered at once, inside this call.
            if (isInited) {
                listener.onSuccess();
            } else {
                listenerList.add(listener);
            }
        }
    }

    /**
     * 最终SDK初始化，初始化成功，回调通知
     */
    private void initSDK(String appId, Context context) {
        LogUtil.d("OPPO_AD", "initSDK");
        InitParams initParams = new InitParams.Builder()
                .setDebug(false)
                .build();
        MobAdManager.getInstance().init(context, appId, initParams, new IInitListener() {
            @Override
            public void onSuccess() {
                LogUtil.d("OPPO_AD", "sdk init success");
                // Set before notifying, so a listener that calls init again gets onSuccess
                // immediately instead of being queued.
                isInited = true;
                if (listenerList.size() > 0) {
                    for (InitListener listener : listenerList) {
                        listener.onSuccess();
                    }
                    listenerList.clear();
                }
            }

            @Override
            public void onFailed(String s) {
                LogUtil.d("OPPO_AD", "sdk init failed:" + s);
                // Every queued listener is told of the failure, and stays queued until an init
                // later succeeds.
                isInited = false;
                canInit = true;
                // The loop runs over a copy, so a listener that calls init, which adds to the
                // list, does not change the list being iterated.
                for (InitListener listener : new ArrayList<>(listenerList)) {
                    listener.onFailed(s);
                }
            }
        });
        // Runs right after the SDK init call, without waiting for its callback.
        closeAndroidPDialog();
    }

    /**
     * 判断OPPO的SDK是否初始化
     */
    private boolean IsInited() {
        return isInited;
    }


    /**
     * Uses reflection on ActivityThread to set its mHiddenApiWarningShown flag to true; if a
     * class, method or field is not found, the error is printed and ignored.
     */
    private void closeAndroidPDialog() {
        try {
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Method declaredMethod = aClass.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context from the platform's default trust managers, using the default keystore
     * because the KeyStore is null. It installs this as the socket factory for every later
     * HttpsURLConnection in the process. Any exception leaves the previous default in place.
     */
    private void handleSSLHandshake() {
        try {
            // Use the platform's default certificate validation
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    private void saveOPPOADAppId(String appId, Context ctx) {
        // apply writes in the background, so the value is visible at once in memory but may not be
        // on disk yet.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).edit();
        editor.putString("appId", appId);
        editor.apply();
    }

    private String getOPPOADAppId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString("appId", "");
    }

    public boolean isInited() {
        return this.isInited;
    }
}
