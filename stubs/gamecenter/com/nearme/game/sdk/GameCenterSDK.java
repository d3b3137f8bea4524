// Stand-in for the OPPO game-center SDK class GameCenterSDK, written for this project.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GameCenterSDK {
    private static final String TAG = "GameCenterStandIn";
    private static final String PREFS = "gamecenter_standin";
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    // Stand-in state, set by init and by GameCenterStandIn.
    static volatile Context appContext;
    static volatile String appSecret;
    static volatile String signedInToken;
    static volatile Integer verifiedAge;
    static volatile GameCenterStandIn.PayAnswer payAnswer = GameCenterStandIn.PayAnswer.UNPAID;

    private GameCenterSDK() {
    }

    public static void init(String secret, Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        appSecret = secret;
        Log.i(TAG, "init, secret set: " + (secret != null && secret.length() > 0));
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doLogin(Context context, final ApiCallback callback) {
        if (appSecret == null || appSecret.length() == 0 || appContext == null) {
            Log.i(TAG, "doLogin: not inited");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("not inited (stand-in)", 1001);
                }
            });
            return;
        }
        signedInToken = UUID.randomUUID().toString();
        Log.i(TAG, "doLogin: signed in");
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("{\"msg\":\"login success (stand-in)\"}");
            }
        });
    }

    public void doGetTokenAndSsoid(final ApiCallback callback) {
        final String token = signedInToken;
        final Context context = appContext;
        if (token == null || context == null) {
            Log.i(TAG, "doGetTokenAndSsoid: not signed in");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("not signed in (stand-in)", 1002);
                }
            });
            return;
        }
        final String json;
        try {
            json = new JSONObject().put("token", token).put("ssoid", ssoid(context)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "doGetTokenAndSsoid: " + json);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(json);
            }
        });
    }

    public void doGetVerifiedInfo(final ApiCallback callback) {
        final Integer age = verifiedAge;
        Log.i(TAG, "doGetVerifiedInfo: " + (age == null ? "not verified" : "age " + age));
        post(new Runnable() {
            @Override
            public void run() {
                if (age == null) {
                    callback.onFailure("not verified (stand-in)", 1003);
                } else {
                    callback.onSuccess(String.valueOf(age));
                }
            }
        });
    }

    /**
     * The result comes only from payAnswer, which stays UNPAID unless a test sets it. No payment
     * screen is shown and nothing is charged, unlike the SDK, which runs its payment flow.
     */
    public void doSinglePay(Activity activity, final PayInfo payInfo, final SinglePayCallback callback) {
        final GameCenterStandIn.PayAnswer answer = payAnswer;
        Log.i(TAG, "doSinglePay: order " + payInfo.getOrder() + ", amount " + payInfo.getAmount()
                + ", product " + payInfo.getProductName() + ", answer " + answer);
        post(new Runnable() {
            @Override
            public void run() {
                switch (answer) {
                    case PAID:
                        callback.onSuccess("支付成功 (stand-in)");
                        break;
                    case CARRIER:
                        callback.onCallCarrierPay(payInfo, false);
                        break;
                    default:
                        callback.onFailure("支付取消 (stand-in: billing not available)", 1004);
                }
            }
        });
    }

    /**
     * Calls exitGame straight away as if the player confirmed. The SDK instead shows its exit
     * dialog and waits for the player's choice.
     */
    public void onExit(Activity activity, final GameExitCallback callback) {
        Log.i(TAG, "onExit: player confirms");
        post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject: game page not available in the stand-in");
    }

    private static synchronized String ssoid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("ssoid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("ssoid", id).apply();
        }
        return id;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
