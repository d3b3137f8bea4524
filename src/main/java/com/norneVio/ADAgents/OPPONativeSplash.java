/*
 * Shows an OPPO native ad as a full-screen splash. showAd inflates the layout, fills the header
 * with the app's own name, version and icon, and fills the body with the ad's title and text. It
 * attaches the view to the given container or to the activity, mutes the music stream and starts a
 * countdown once the ad image is on screen. A tap on the skip label, a tap on the ad, the
 * countdown ending or an image load failure each report to ADParam and then call closeAD. closeAD
 * destroys the ad, restores the volume and removes the view.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.INativeAdData;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.img.PictureLoader;
import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.common.utils.LogUtil;

/**
 * One instance holds one splash at a time: its views, its timer and the saved volume stay in
 * fields until closeAD runs.
 */
public class OPPONativeSplash {
    /**
     * Static, so it is shared by every instance; showAd sets it before the image is even loaded,
     * and closeAD clears it.
     */
    public static boolean isAdOpened = false;
    private static final String AGENTNAME = "oppo";
    private RelativeLayout rootView;
    private OppoAdData oppoAdData;
    private CountDownTimer countDownTimer;
    private TextView skipView;
    /**
     * Reset to false on each showAd, so the first tap on the skip label only arms it and a second
     * tap closes the splash.
     */
    private boolean skipViewClicked;
    /**
     * Set to true on each showAd, so the first tap on the ad already counts as a click.
     */
    private boolean splashContainerClicked;
    AudioManager mAudioManager;
    /**
     * Music stream volume read just before muting; closeAD writes it back.
     */
    private int currentVol = 0;

    public boolean showAd(OppoAdData model, ADContainer container) {
        // Uses the typed iNativeAdData when it is set, otherwise casts the generic data; a null
        // model gives null here, so the check below returns false before anything is inflated.
        final INativeAdData iNativeAdData = model == null ? null : model.getiNativeAdData() != null ? model.getiNativeAdData() : (INativeAdData) model.getData();
        if (model == null || iNativeAdData == null)
            return false;
        skipViewClicked = false;
        splashContainerClicked = true;
        this.oppoAdData = model;
        // Without a container, the view goes onto SDKManager's current activity as extra content.
        Activity activity = container != null ? container.getActivity() : SDKManager.getInstance().getCurrentActivity();
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(OppoUtil.getLayoutId(activity, "oppo_activity_splash"), null);
        TextView titleView = rootView.findViewById(OppoUtil.getViewId(activity, "app_title"));
        TextView descView = rootView.findViewById(OppoUtil.getViewId(activity, "app_desc"));
        ImageView iconView = rootView.findViewById(OppoUtil.getViewId(activity, "app_icon"));
        skipView = rootView.findViewById(OppoUtil.getViewId(activity, "skip_view"));
        final ImageView imageView = rootView.findViewById(OppoUtil.getViewId(activity, "img_pic"));
        TextView contentDescView = rootView.findViewById(OppoUtil.getViewId(activity, "tv_desc"));
        TextView contentTitleView = rootView.findViewById(OppoUtil.getViewId(activity, "tv_title"));
        final LinearLayout containerLayout = rootView.findViewById(OppoUtil.getViewId(activity, "splash_container"));
        // Looks up this app's own package; if that fails, the header keeps its layout defaults and
        // the splash still shows.
        try {
            PackageManager pManager = activity.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(activity.getPackageName(), 0);
            titleView.setText(pInfo.applicationInfo.loadLabel(pManager));
            descView.setText(pInfo.versionName);
            Drawable icon = pInfo.applicationInfo.loadIcon(pManager);
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!skipViewClicked) {
                    skipViewClicked = true;
                    return;
                }
                // Skipping still counts as a completed show: a splash records SHOW, other ads get
                // openSuccess.
                if (model.getADParam() != null) {
                    if (model.isSplash()) {
                        ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.SHOW, model.getADParam().getCode());
                    } else {
                        model.getADParam().openSuccess();
                    }
                }
                closeAD();
            }
        });
        // A null or empty title or description becomes an empty string rather than being passed to
        // setText.
        String title = "";
        if (!TextUtils.isEmpty(model.getTitle()))
            title = model.getTitle();
        contentTitleView.setText(title);
        String desc = "";
        if (!TextUtils.isEmpty(model.getDesc()))
            desc = model.getDesc();
        contentDescView.setText(desc);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!splashContainerClicked) {
                    splashContainerClicked = true;
                    return;
                }
                // The click goes to the SDK first; a splash then records CLICKED and SHOW, other
                // ads get onClicked and openSuccess, and the ad closes.
                iNativeAdData.onAdClick(v);
                if (model.getADParam() != null) {
                    if (model.isSplash()) {
                        ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.CLICKED, model.getADParam().getCode());
                        ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.SHOW, model.getADParam().getCode());
                    } else {
                        model.getADParam().onClicked();
                        model.getADParam().openSuccess();
                    }
                }
                closeAD();
            }
        });
        if (container != null)
            container.addADView(rootView, "natSplash");
        else
            activity.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The current level is saved before muting with FLAG_REMOVE_SOUND_AND_VIBRATE, so closeAD
        // can restore it.
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // 8000 ms when the param's "isSplash" value is "Splash", otherwise 4000 ms; the timer is
        // only started once an image is shown, so a slow download does not use up display time.
        createTimer(isSplash(model.getADParam()) ? 8000 : 4000);
        isAdOpened = true;
        // A preloaded bitmap is shown at once; otherwise only the first image URL is loaded. With
        // neither, no countdown starts and the splash ends only on a tap or an outside closeAD
        // call.
        if (model.getImage() != null) {
            imageView.setImageBitmap(model.getImage());
            model.getADParam().onADShow();
            iNativeAdData.onAdShow(rootView);
            countDownTimer.start();
        } else if (model.getImageList() != null && model.getImageList().size() > 0) {
            PictureLoader pictureLoader = new PictureLoader();
            pictureLoader.getPictureBitmap(SDKManager.getInstance().getApplication(), model.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bt) {
                    // A splash closed before its image arrived (closeAD clears rootView) is over.
                    if (rootView == null)
                        return;
                    // A null or zero-width bitmap counts as a failed load, like onLoadFail: a
                    // splash records LOADFAIL, other ads get openFail, and the view closes.
                    if (null == bt || bt.getWidth() <= 0) {
                        if (model.isSplash()) {
                            ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.LOADFAIL, model.getADParam().getCode());
                        } else {
                            model.getADParam().openFail("", "splash load image failed");
                        }
                        closeAD();
                        return;
                    }
                    imageView.setImageBitmap(bt);
                    // onDataLoaded is reported only on this downloaded-image path, before the show
                    // is reported.
                    model.getADParam().onDataLoaded();
                    model.getADParam().onADShow();
                    iNativeAdData.onAdShow(rootView);
                    countDownTimer.start();
                }

                @Override
                public void onLoadFail(String url, String reason) {
                    if (rootView == null)
                        return;
                    if (model.isSplash()) {
                        ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.LOADFAIL, model.getADParam().getCode());
                    } else {
                        model.getADParam().openFail("", "splash load image failed");
                    }
                    closeAD();
                }
            });
        }
        LogUtil.d("OPPO_AD", "SplashActivity showAd");
        return true;
    }

    private boolean isSplash(ADParam adParam) {
        // TextUtils.equals treats a missing value as not equal, so a param without "isSplash"
        // gives the 4000 ms timer.
        return TextUtils.equals(adParam.getValue("isSplash"), "Splash");
    }

    private void createTimer(long time) {
        // Cancelling the previous timer stops an older countdown from calling closeAD on a newer
        // splash.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // l is the number of whole seconds left, and the label shows l + 1 only under 5 s.
                // For example, 4350 ms left gives l = 4, shown as 5s; 300 ms gives l = 0, shown as
                // 1s. With the 8000 ms timer the label is not changed for about the first 3 s.
                long l = millisUntilFinished / 1000;
                if (skipView != null && l < 5) {
                    skipView.setText("跳过" + (l + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                // Running the full countdown counts as a completed show.
                if (oppoAdData.isSplash()) {
                    ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.SHOW, oppoAdData.getADParam().getCode());
                } else {
                    oppoAdData.getADParam().openSuccess();
                }
                closeAD();
            }
        };
    }

    /**
     * Reached from the skip label, a tap on the ad, the timer and image failures. The timer is
     * cancelled so it cannot fire again. The volume is restored with no flags. Clearing rootView
     * is what late image callbacks check before acting.
     */
    public void closeAD() {
        // Nothing was shown yet, so there is nothing to close.
        if (oppoAdData == null)
            return;
        if (oppoAdData.getNativeAd() != null) {
            oppoAdData.getNativeAd().destroyAd();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (oppoAdData.getADParam() != null) {
            if (oppoAdData.isSplash()) {
                ADParam.splashTrack(AGENTNAME, ADParam.EVENTStatus.CLOSE, oppoAdData.getADParam().getCode());
            } else {
                oppoAdData.getADParam().setStatusClosed();
            }
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVol,
                    0);
        }
        UIConmentUtil.removeView(rootView);
        rootView = null;
        isAdOpened = false;
    }

    /**
     * Reads the static flag, so it reflects the last splash opened or closed by any instance.
     */
    public boolean isAdOpened() {
        return isAdOpened;
    }
}
