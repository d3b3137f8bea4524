// Replacement of the host framework's PayManager, written for this project.
package com.vimedia.pay.manager;

import com.vimedia.core.common.utils.LogUtil;

/** The host's pay front: its listeners and the exit game entry. */
public class PayManager {
    private static final String TAG = "PayManager";
    private static final PayManager INSTANCE = new PayManager();

    public interface PayResultListener {
        void onPayResult(PayParams params);
    }

    public interface CertificationListener {
        void onCertificationResult(boolean success);
    }

    private volatile Runnable openExitGameCallback;
    private volatile CertificationListener certificationListener;
    private volatile PayResultListener payResultListener;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void setOpenExitGameCallback(Runnable callback) {
        openExitGameCallback = callback;
    }

    // Host entry: the player wants to leave the game.
    public void openExitGame() {
        Runnable r = openExitGameCallback;
        if (r != null) {
            r.run();
        } else {
            LogUtil.i(TAG, "openExitGame: no exit callback");
        }
    }

    public void setCCertificationListener(CertificationListener listener) {
        certificationListener = listener;
    }

    public void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    CertificationListener getCertificationListener() {
        return certificationListener;
    }

    PayResultListener getPayResultListener() {
        return payResultListener;
    }
}
