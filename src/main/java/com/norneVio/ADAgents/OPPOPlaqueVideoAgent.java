/*
 * Manages OPPO interstitial video ads. loadIntersitial builds an InterstitialVideoAd for the
 * current activity and starts its load, and stores it under the ADParam id. The SDK listener turns
 * load, show, click, close and failure events into ADParam status calls. openIntersitial shows the
 * stored ad for an id. onDestroy destroys every stored ad.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.SparseArray;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * Loads and shows OPPO interstitial video ads, keyed by ADParam id. Only one load runs at a time.
 * A request made while busy is parked in nextADParam, and a later request overwrites an earlier
 * parked one.
 */
public class OPPOPlaqueVideoAgent {
    private static final String AGENTNAME = "OPPOPlaqueVideo";
    /**
     * Weak, so a finished activity can be collected; onAdShow checks it before hiding the
     * navigation buttons.
     */
    private WeakReference<Activity> mActivity;
    private SparseArray<InterstitialVideoAd> mInterstitialVideoAdMap = new SparseArray<>();
    /**
     * False from loadAd until onAdClose or a failure callback. A loaded but unshown ad keeps it
     * false, so any new request is parked until that ad is closed.
     */
    private boolean canLoad = true;
    ADParam nextADParam;

    public void loadIntersitial(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadIntersitial adParam.getId:" + adParam.getId());
        if (!canLoad) {
            nextADParam = adParam;
            return;
        }
        mActivity = new WeakReference<Activity>(SDKManager.getInstance().getCurrentActivity());
        final InterstitialVideoAd interstitialAd = new InterstitialVideoAd(mActivity.get(), adParam.getCode(), new IInterstitialVideoAdListener() {

            @Override
            public void onVideoPlayComplete() {
                LogUtil.i("OPPO_AD", "onVideoPlayComplete");
            }

            @Override
            public void onAdReady() {
                LogUtil.i("OPPO_AD", "onAdReady");
                // Ready only marks the load as successful; the ad shows when openIntersitial is
                // called.
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onAdClose() {
                canLoad = true;
                LogUtil.i("OPPO_AD", "onAdClose");
                // The ad is dropped on close, so opening the same id again fails until it is
                // loaded again.
                mInterstitialVideoAdMap.remove(adParam.getId());
                adParam.openSuccess();
                adParam.setStatusClosed();
                // The parked request is loaded now that canLoad is true again; clearing it
                // afterwards leaves it null, since that load runs instead of being parked.
                if (nextADParam != null) {
                    loadIntersitial(nextADParam);
                    nextADParam = null;
                }
            }

            @Override
            public void onAdShow() {
                LogUtil.i("OPPO_AD", "onAdShow");
                if (mActivity.get() != null)
                    OppoUtil.hideVirtualButton(mActivity.get());
                adParam.setStatusOpened();
            }

            @Override
            public void onAdFailed(String errMsg) {
                // Both failure overloads reopen loading and run any parked request; this one
                // passes an empty code, the other passes the numeric code as text.
                canLoad = true;
                LogUtil.e("OPPO_AD", "type : " + adParam.getType() + " onAdFailed:errMsg=" + (errMsg != null ? errMsg : ""));
                adParam.setStatusLoadFail("", errMsg);
                if (nextADParam != null) {
                    loadIntersitial(nextADParam);
                    nextADParam = null;
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                canLoad = true;
                LogUtil.e("OPPO_AD", "type:" + adParam.getType() + "  onAdFailed code:" + code + ", msg:" + msg);
                adParam.setStatusLoadFail(String.valueOf(code), msg);
                if (nextADParam != null) {
                    loadIntersitial(nextADParam);
                    nextADParam = null;
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.i("OPPO_AD", "onClicked");
                adParam.onClicked();
            }
        });
        // Loading is locked before loadAd starts, and the ad is stored afterwards, so
        // openIntersitial can find it by id once it is ready.
        canLoad = false;
        interstitialAd.loadAd();
        mInterstitialVideoAdMap.put(adParam.getId(), interstitialAd);

    }

    public void openIntersitial(ADParam adParam) {
        LogUtil.i("OPPO_AD", "openIntersitial adParam.getId:" + adParam.getId());
        // Only ads that are loading or loaded and not yet closed are in the map; any other id gets
        // openFail.
        InterstitialVideoAd interstitialAd = mInterstitialVideoAdMap.get(adParam.getId());
        if (interstitialAd != null)
            interstitialAd.showAd();
        else {
            adParam.openFail("", "unknow error");
        }
    }

    public void onDestroy() {
        // Destroys every stored ad and then empties the map.
        for (int i = 0; i < mInterstitialVideoAdMap.size(); i++) {
            InterstitialVideoAd interstitialAd = mInterstitialVideoAdMap.valueAt(i);
            if (interstitialAd != null) {
                interstitialAd.destroyAd();
            }
        }
        mInterstitialVideoAdMap.clear();
    }


}
