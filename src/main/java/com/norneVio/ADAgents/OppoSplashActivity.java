/*
 * Shows one full-screen splash ad, then finishes itself, reporting each outcome as it goes.
 * onCreate reads the ADParam extra and starts SDK init through OppoInit. On success, startLoadAD
 * arms a 9 s timeout and builds a portrait or landscape splash object with this activity as its
 * listener. The show, dismiss, fail and click callbacks, the timeout and onResume all report and
 * then leave through toNextActivity. Events go to the ADParam's own callbacks when mADParam is
 * set, and otherwise to the static splashTrack keyed by code.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADParam;
import com.vimedia.core.common.utils.LogUtil;

/**
 * 描述:Oppo开屏view
 */
public class OppoSplashActivity extends Activity implements ISplashAdListener {

    /**
     * Intent extra key for the serializable ADParam; OppoAdapter.openSplash puts it and onCreate
     * reads it.
     */
    public static final String AD_PARAM = "AD_PARAM";

    /**
     * Only one of these two is created, chosen by orientation in startLoadAD; onDestroy destroys
     * whichever is non-null.
     */
    private SplashAd mSplashAd = null;
    private LandSplashAd mLandSplashAd= null;

    /**
     * Filled by initSdk and passed to the SplashAdParams builder as title and description.
     */
    private String appTitle = "";
    private String appDesc = "";
    /**
     * Placement code used by splashTrack when mADParam is null.
     */
    private String code;
    /**
     * Set only when the param has no "isSplash" value; its presence decides between ADParam
     * callbacks and static splashTrack events.
     */
    private ADParam mADParam = null;
    /**
     * Set by a click or the first dismissal; onResume then leaves, and onAdDismissed calls
     * toNextActivity only while it is still false.
     */
    private boolean jumpActivity=false;

    private Handler mHandler;

    /**
     * Stays true until the ad shows or is dismissed; while true, the timeout reports failure and
     * toNextActivity skips openSuccess.
     */
    private boolean isSplashNotShow=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		OppoUtil.setFullScreen(this);
        // Null when the activity was started without the extra; that case leaves at once.
        final ADParam adParam = (ADParam)getIntent().getSerializableExtra(AD_PARAM);
        if (adParam != null) {
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- onCreate");
            // Loading starts only in the init success callback. The 9 second timeout is armed
            // inside startLoadAD, so nothing is armed until init succeeds; a failed init ends the
            // splash at once.
            OppoInit.getInstance().init(adParam.getValue("appid"), this.getApplicationContext(), new OppoInit.InitListener() {
                @Override
                public void onSuccess() {
                    // A splash that already left on a failed init loads nothing.
                    if (!isFinishing())
                        startLoadAD(adParam);
                }

                @Override
                public void onFailed(String msg) {
                    if (isFinishing())
                        return;
                    // Set here as well because the callback may run before the assignment that
                    // follows the init call.
                    code = adParam.getCode();
                    if (TextUtils.isEmpty(adParam.getValue("isSplash"))) {
                        mADParam = adParam;
                        // The init failure has no numeric code, so an empty code goes out with the
                        // SDK message.
                        mADParam.openFail("", msg);
                    } else {
                        ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, code);
                    }
                    toNextActivity();
                }
            });
            // Kept for tracking calls that come after onCreate, such as the timeout and onAdShow.
            code = adParam.getCode();
        } else {
            LogUtil.i("OPPO_AD", "OppoSplashActivity -- toNextActivity");
            toNextActivity();
        }
    }

    private void startLoadAD(final ADParam adParam) {
        // Launches from OppoAdapter.openSplash carry "isSplash", so they skip both this background
        // and mADParam; other launches get the drawable found by name.
        if(TextUtils.isEmpty(adParam.getValue("isSplash"))) {
            mADParam = adParam;
            getWindow().getDecorView()
                    .setBackgroundResource(getResources()
                            .getIdentifier("bg_splash_vigame", "drawable", getPackageName()));
        }
        // Must run before the params are built, because the builder reads appTitle and appDesc
        // from the fields.
        initSdk();

        // The 3000 ms fetch timeout belongs to the SDK; the 9000 ms handler below is a separate
        // outer limit on the whole splash.
        SplashAdParams splashAdParams = new SplashAdParams.Builder().setFetchTimeout(3000).setTitle(appTitle).setDesc(appDesc).build();
        int orientation = getResources().getConfiguration().orientation;

        mHandler=new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: nothing shown after 9 s reports "-15"/"time out" or LOADFAIL, then
                // toNextActivity sends no openSuccess because the flag is still true.
                if (isSplashNotShow) {
                    LogUtil.i("OPPO_AD", "time out");
                    if (mADParam != null) {
                        mADParam.openFail("-15", "time out");
                    } else {
                        ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, code);
                    }
                    toNextActivity();
                }
            }
        }, 9000);

        // Any orientation other than portrait, including undefined, takes the landscape class.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏开屏处理
            mSplashAd = new SplashAd(this,adParam.getCode(),this,splashAdParams);
        } else {
            mLandSplashAd = new LandSplashAd(this,adParam.getCode(),this,splashAdParams);
        }
    }

    /**
     * openSuccess is reported only if the ad was actually shown. Without mADParam, CLOSE is
     * tracked; SHOW was tracked by onAdShow when the ad appeared.
     */
    private void toNextActivity() {
        // With mADParam set, closed status is always set, preceded by openSuccess only if the ad
        // was shown.
        if(mADParam!=null){
            if(!isSplashNotShow) {
                mADParam.openSuccess();
            }
            mADParam.setStatusClosed();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLOSE, code);
        }
        finish();
    }

    private void initSdk() {
        LogUtil.d("OPPO_AD", "initSdk");
        try {
            // On NameNotFoundException both fields stay as they were, so the builder receives
            // empty strings.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Fields are filled only while empty, from the app label (a resource or a literal
            // string) and the package version name.
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = info.applicationInfo.loadLabel(getPackageManager()).toString();
            }
            if (TextUtils.isEmpty(appDesc)) {
                appDesc = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The 9 s timeout must not report for an activity that has already left.
        if (mHandler != null) {
            // A null token removes every runnable this handler posted, here the timeout.
            mHandler.removeCallbacksAndMessages(null);
        }
        if(mLandSplashAd!=null) {
			mLandSplashAd.destroyAd();
        }
        if(mSplashAd!=null) {
			mSplashAd.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    public void onAdDismissed() {
        LogUtil.i("OPPO_AD", "SplashAd:onAdDismissed");
		// Clearing isSplashNotShow first makes toNextActivity report openSuccess.
		if(!jumpActivity) {
            isSplashNotShow=false;
			toNextActivity();
        }
		jumpActivity=true;
    }

    @Override
    public void onAdShow(String s) {
        LogUtil.i("OPPO_AD", "SplashAd:onAdShow s:"+s);
        // Also disarms the pending timeout, whose run checks this flag.
        isSplashNotShow=false;
        if(mADParam!=null){
            // Load success is reported only at show time, immediately before the show event.
            mADParam.onDataLoaded();
            mADParam.onADShow();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.SHOW, code);
        }
    }

    /**
     * This no-argument overload and the string-only onAdFailed below do nothing; only the other
     * overloads report.
     */
    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdFailed(String reason) {
    }

    @Override
    public void onAdFailed(int code, String message) {
        LogUtil.i("OPPO_AD", "SplashAd:onAdFailed  " + code + " " + message);
        if (mADParam != null) {
            // The SDK's int code is passed as a string to both the load-fail status and openFail.
            mADParam.setStatusLoadFail(String.valueOf(code), message);
            mADParam.openFail(String.valueOf(code), message);
        } else {
            // this.code is the field; the parameter named code shadows it.
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADFAIL, this.code);
        }
		toNextActivity();
    }

    @Override
    public void onAdClick() {
        LogUtil.i("OPPO_AD", "SplashAd:onAdClick");
        if(mADParam!=null){
            mADParam.onClicked();
        } else {
            ADParam.splashTrack("oppo", ADParam.EVENTStatus.CLICKED, code);
        }
		// Dismissal is not awaited; when the activity resumes after the click, onResume sees this
		// flag and leaves.
		jumpActivity=true;
    }

	@Override
	protected void onResume() {
        LogUtil.i("OPPO_AD", "onResume ");
		super.onResume();
        if(jumpActivity) {
            toNextActivity();
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            // Back and Home are consumed so the splash cannot be left by key; every other key gets
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }


}
