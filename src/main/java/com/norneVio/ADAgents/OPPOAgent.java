/*
 * Drives a platform ad SDK's splash, interstitial, banner and reward-video ads for an ad
 * framework, reporting each ad's load, show, click, open and close states through its ADParam.
 * Interstitials and reward videos are created and loaded in the load call, kept in SparseArrays
 * keyed by ADParam id, and shown in the open call; banners are only created when opened. Only one
 * reward video is held at a time. A video load requested while one is held waits in nextADParam
 * and starts once the held ad is released. Video outcomes go through sendVideoResult, which uses
 * isSendResult to report once per open, and the music volume read at open is written back during
 * playback callbacks.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.ui.DipUtils;
import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.common.utils.LogUtil;

import java.lang.ref.WeakReference;

public class OPPOAgent {
    /**
     * Holds banners keyed by ADParam id; an entry is added when a banner is attached and removed
     * in closeBanner.
     */
    private SparseArray<BannerAd> mBannerAdMap = new SparseArray<>();
    private SparseArray<InterstitialAd> mInterstitialAdMap = new SparseArray<>();
    /**
     * Stays null until the first openVideo, which is why each callback checks it before restoring
     * the volume.
     */
    AudioManager mAudioManager;
    private int currentVol = 0;
    /**
     * The ADParam of the video currently opened. It is cleared once its result is sent, so a click
     * or close arriving after that reports nothing.
     */
    private ADParam openVideoADParam;
    /**
     * Holds at most one entry, because loadVideo parks any request made while an entry exists.
     */
    private SparseArray<RewardVideoAd> videoMap = new SparseArray<>();
    /**
     * Both this flag and isReward are reset in openVideo; either one being true makes
     * sendVideoResult report success.
     */
    private boolean videoComplete = false;
    private boolean isSendResult = false;
    private boolean isReward = false;
    /**
     * A single waiting slot, so a newer parked request replaces an older one.
     */
    private ADParam nextADParam;
    /**
     * Set as soon as a banner is attached, before the SDK's show callback, so a second open is
     * refused while the first banner is still loading.
     */
    private boolean isBannerShowing;
    private boolean isIntersitialShow;

    /**
     * Only marks the splash as loaded; nothing is fetched here.
     */
    public void loadSplash(ADParam adParam) {
        if (adParam != null) {
            adParam.setStatusLoadSuccess();
        }
    }

    public void openSplash(ADParam adParam, ADContainer adContainer) {
        Intent intent = new Intent(adContainer.getActivity(), OppoSplashActivity.class);
        // The param travels as an Intent extra, so ADParam must be a type an Intent can carry.
        intent.putExtra(OppoSplashActivity.AD_PARAM, adParam);
        adContainer.getActivity().startActivity(intent);
    }

    public void loadIntersitial(final ADParam adParam) {
        String code = adParam.getCode();
        // Held weakly so the listener, which lives as long as the ad, does not keep the activity
        // alive; it is checked for null again when the ad closes.
        final WeakReference<Activity> activity = new WeakReference<>(SDKManager.getInstance().getCurrentActivity());
        final InterstitialAd interstitialAd = new InterstitialAd(activity.get(), code);
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdShow() {
                LogUtil.i("OPPO_AD", "plaque onAdShow");
                adParam.onADShow();
            }

            @Override
            public void onAdFailed(int eCode, String error) {
                LogUtil.e("OPPO_AD", "plaque onAdFailed:" + eCode + " error:" + error);
                adParam.setStatusLoadFail(String.valueOf(eCode), error);
                // Dropping the failed ad means a later openIntersitial finds no entry and fails at
                // once.
                mInterstitialAdMap.remove(adParam.getId());
            }

            @Override
            public void onAdReady() {
                adParam.setStatusLoadSuccess();
                LogUtil.i("OPPO_AD", "plaque onAdReady");
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "plaque onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                isIntersitialShow = false;
                if (activity.get() != null){
                    OppoUtil.hideVirtualButton(activity.get());
                }
                // An interstitial counts as successfully opened only when the user closes it;
                // closeIntersitial then marks it closed and destroys it.
                adParam.openSuccess();
                closeIntersitial(adParam);
            }

            @Override
            public void onAdFailed(String error) {
            }
        });
        interstitialAd.loadAd();
        mInterstitialAdMap.put(adParam.getId(), interstitialAd);
    }

    public void openIntersitial(final ADParam adParam, ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "plaque openIntersitial");
        final InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        // The open fails if the ad was never loaded, failed and was removed, or there is no
        // activity to show it on.
        if (interstitialAd == null || adContainer == null || adContainer.getActivity() == null) {
            adParam.openFail("", "unknow error");
            return;
        }
        isIntersitialShow = true;
        // showAd is posted to the activity's UI thread because openIntersitial may be called from
        // another thread.
        adContainer.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.showAd();
            }
        });

    }

    public void closeIntersitial(ADParam adParam) {
        LogUtil.i("OPPO_AD", "plaque onAdClose");
        adParam.setStatusClosed();
        // The ad is fetched before its entry is removed so it can still be destroyed afterward.
        InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        mInterstitialAdMap.remove(adParam.getId());
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
    }

    public void loadBanner(ADParam adParam) {
        adParam.setStatusLoadSuccess();
    }

    public void openBanner(final ADParam adParam, final ADContainer adContainer) {
        String code = adParam.getCode();
        // A new BannerAd is created for every open; loadBanner fetches nothing.
        final BannerAd bannerAd = new BannerAd(adContainer.getActivity(), code);
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdShow() {
                isBannerShowing = true;
                LogUtil.i("OPPO_AD", "banner onAdShow");
                adParam.onADShow();
                // For banners, being shown is itself the successful open.
                adParam.openSuccess();
            }

            @Override
            public void onAdFailed(int eCode, String error) {
                isBannerShowing = false;
                LogUtil.e("OPPO_AD", "banner onAdFailed  eCode=" + eCode + " error:" + error);
                adParam.openFail(String.valueOf(eCode), error);
            }

            @Override
            public void onAdReady() {
                LogUtil.i("OPPO_AD", "banner  onAdReady");
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "banner  onAdClick");
                adParam.onClicked();
            }

            @Override
            public void onAdClose() {
                isBannerShowing = false;
                // The SDK's close goes through the same path as a framework-requested close.
                closeBanner(adParam);
            }

            @Override
            public void onAdFailed(String error) {
            }


        });

        final View bannerView = bannerAd.getAdView();
        // While a banner is showing, the new ad is neither stored, attached nor loaded, and its
        // open fails; the showing banner keeps its entry.
        if (bannerView != null && !isBannerShowing) {
            mBannerAdMap.put(adParam.getId(), bannerAd);
            isBannerShowing = true;
            FrameLayout fl = new FrameLayout(adContainer.getActivity());
            // Fills the parent's width; height is 55dp, for example 165px on a density-3.0
            // screen.
            fl.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(adContainer.getActivity(), 55.0f)));
            adContainer.addADView(fl, "banner");
            // Loading starts only after the view is in the container, and the show or fail
            // callback then reports the open.
            bannerAd.loadAd();
        } else {
            adParam.openFail("", "a banner is already showing");
        }
    }

    public void closeBanner(ADParam adParam) {
        LogUtil.i("OPPO_AD", "banner  onAdClose");
        BannerAd targetBannerAd = mBannerAdMap.get(adParam.getId());
        // Clears the flag even when no entry exists, so a banner whose load failed does not block
        // the next open.
        isBannerShowing = false;
        if (targetBannerAd != null) {
            UIConmentUtil.removeView(targetBannerAd.getAdView());
        }
        // The param is marked closed whether or not a banner was stored for its id.
        adParam.setStatusClosed();
        mBannerAdMap.remove(adParam.getId());
        if (targetBannerAd != null) {
            targetBannerAd.destroyAd();
        }
    }

    public void loadVideo(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadVideo");
        // While a video is held, the request is parked instead of replacing the held ad.
        if (videoMap.size() > 0) {
            nextADParam = adParam;
            return;
        }
        // The ad is created with the application context, so loading does not depend on any
        // activity.
        RewardVideoAd rewardVideoAd = new RewardVideoAd(SDKManager.getInstance().getApplication(), adParam.getCode(), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                LogUtil.i("OPPO_AD", "video onAdSuccess");
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdFailed(int eCode, String error) {
                LogUtil.e("OPPO_AD", "video onAdFailed,adParamId=" + adParam.getId() + "errorMsg=" + error + " " + eCode);
                adParam.setStatusLoadFail(String.valueOf(eCode), error);
                videoMap.remove(adParam.getId());
                // The load parked behind this one starts now instead of waiting for good.
                if (nextADParam != null) {
                    // Because the entry was just removed, the map is empty and this call loads
                    // directly instead of parking the request again.
                    loadVideo(nextADParam);
                    nextADParam = null;
                }
            }

            @Override
            public void onAdClick(long position) {
                LogUtil.i("OPPO_AD", "video onAdClick");
                // Uses the opened param, which is null before openVideo and after a result, so
                // clicks outside a show are ignored.
                if (openVideoADParam != null) {
                    openVideoADParam.onClicked();
                }
            }

            @Override
            public void onVideoPlayStart() {
                adParam.onADShow();
            }

            @Override
            public void onVideoPlayError(String errorMsg) {
                LogUtil.i("OPPO_AD", "video onVideoPlayError()");
                adParam.openFail("", errorMsg);
                // The failed show ends here: a later close reports no second result, and the ad
                // is released so that a parked load starts.
                isSendResult = true;
                openVideoADParam = null;
                adParam.setStatusClosed();
                RewardVideoAd targetVideoAd = videoMap.get(adParam.getId());
                if (targetVideoAd != null) {
                    targetVideoAd.destroyAd();
                    videoMap.remove(adParam.getId());
                }
                if (nextADParam != null) {
                    loadVideo(nextADParam);
                    nextADParam = null;
                }
            }

            @Override
            public void onVideoPlayComplete() {
                LogUtil.i("OPPO_AD", "video onVideoPlayComplete,videoComplete=" + videoComplete + ",isReward=" + isReward);
                videoComplete = true;
                if (mAudioManager != null) {
                    // Restores the music volume captured in openVideo once playback ends.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onVideoPlayClose(long position) {
                LogUtil.i("OPPO_AD", "video onVideoPlayClose,id=" + adParam.getId() + ",videoComplete=" + videoComplete + ",isReward=" + isReward);
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
                if (openVideoADParam != null) {
                    // A close sends the result only while an open is pending; sendVideoResult also
                    // returns early if a result was already sent.
                    sendVideoResult(openVideoADParam);
                }
            }

            @Override
            public void onLandingPageOpen() {
                LogUtil.i("OPPO_AD", "video onLandingPageOpen()");
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
            }

            @Override
            public void onReward(Object ... objects) {
                LogUtil.i("OPPO_AD", "video onReward()");
                isReward = true;

            }

            @Override
            public void onLandingPageClose() {
                LogUtil.i("OPPO_AD", "video onLandingPageClose(),videoComplete=" + videoComplete + ",isReward=" + isReward);
                // Playback goes on after a landing page opened mid-video; only a finished video
                // ends here.
                if (videoComplete || isReward) {
                    sendVideoResult(openVideoADParam);
                }
            }

            @Override
            public void onAdFailed(String error) {

            }

        });

        rewardVideoAd.loadAd();
        // Stored under the param id that openVideo and the callbacks use to look it up.
        videoMap.put(adParam.getId(), rewardVideoAd);
    }

    /**
     * Reports one outcome for the opened video, releases the ad and starts any parked load. For
     * example, if the user closes after ten seconds with no reward, both flags are false, so
     * openFail is sent with "Didn't finish watching the video"; the param is then marked closed,
     * the ad is destroyed, and the parked request is loaded.
     */
    private void sendVideoResult(ADParam adParam) {
        LogUtil.i("OPPO_AD", "video sendVideoResult adParam:" + adParam);
        // A second trigger for the same open, such as a landing-page close after the video close,
        // returns here.
        if (isSendResult) {
            return;
        }
        if (adParam == null) {
            return;
        }
        isSendResult = true;
        if (!videoComplete && !isReward) {
            adParam.openFail("", "Didn't finish watching the video");
        } else {
            LogUtil.i("OPPO_AD", "video sendCallback openSuccess");
            adParam.openSuccess();
            // Flags are reset only on success; openVideo resets them again before the next show.
            videoComplete = false;
            isReward = false;
        }
        openVideoADParam = null;
        adParam.setStatusClosed();
        RewardVideoAd targetVideoAd = videoMap.get(adParam.getId());
        if (targetVideoAd != null) {
            targetVideoAd.destroyAd();
            videoMap.remove(adParam.getId());
        }
        if (nextADParam != null) {
            loadVideo(nextADParam);
            nextADParam = null;
        }
    }

    public void openVideo(ADParam adParam, ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "video openVideo,id=" + adParam.getId());
        // Clears all per-show state so flags from the previous video cannot decide this one's
        // result.
        isSendResult = false;
        isReward = false;
        videoComplete = false;
        openVideoADParam = adParam;
        // The audio service comes from the container's activity, which must be non-null here.
        mAudioManager = (AudioManager) adContainer.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Music volume captured here is what the playback callbacks restore.
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        RewardVideoAd targetVideoAd = videoMap.get(adParam.getId());
        if (targetVideoAd != null) {
            targetVideoAd.showAd();
        } else {
            // No loaded ad for this id, so the open fails immediately and no playback callbacks
            // follow.
            adParam.openFail("", "unknow error");
            videoMap.remove(adParam.getId());
        }
    }

    /**
     * Destroys each held video ad but leaves its entry in the map; banners and interstitials are
     * not touched here.
     */
    public void onDestroy() {
        if (videoMap.size() > 0) {
            for (int i = 0; i < videoMap.size(); i++) {
                RewardVideoAd targetVideoAd = videoMap.valueAt(i);
                if (targetVideoAd != null) {
                    targetVideoAd.destroyAd();
                }
            }
        }
    }
}
