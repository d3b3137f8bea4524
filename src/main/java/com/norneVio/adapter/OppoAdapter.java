/*
 * Routes ad requests from the common ad layer to four agent objects chosen by the ad's type
 * string. init creates the agents, so it must run before loadAD, openAD or closeAD, which call
 * them without null checks. loadAD parks requests in a SparseArray until OppoInit reports the SDK
 * initialized, and the init callback in loadAdSource replays them. openAD and closeAD dispatch on
 * type, and a "msg" type is routed again on its open type. openSplash is a separate entry that
 * builds its own ADParam. onDestroy tears down every agent and then exits the SDK.
 */
package com.norneVio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.heytap.msp.mobad.api.MobAdManager;
import com.norneVio.ADAgents.OPPOAgent;
import com.norneVio.ADAgents.OPPONativeAgent;
import com.norneVio.ADAgents.OPPONativeLoader;
import com.norneVio.ADAgents.OPPOPlaqueVideoAgent;
import com.norneVio.ADAgents.OppoInit;
import com.norneVio.ADAgents.OppoSplashActivity;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.ADSourceParam;
import com.vimedia.ad.common.BaseAdapter;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.LogUtil;

import java.util.HashMap;

public class OppoAdapter extends BaseAdapter {
    /**
     * Pending loads keyed by ADParam.getId(); a second request with the same id replaces the
     * first.
     */
    private SparseArray<ADParam> adParamSparseArray = new SparseArray<>();
    /**
     * Returned by getName as this adapter's identifier.
     */
    private static final String adapterName="oppo";
    private OPPOAgent mOPPOAgent;

    private OPPONativeAgent mOPPONativeAgent;
    private OPPONativeLoader mOPPONativeLoader;

    private OPPOPlaqueVideoAgent mOPPOPlaqueVideoAgent;

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        LogUtil.i("OPPO_AD","OppoAdapter -- init");
        mOPPOAgent=new OPPOAgent();
        mOPPONativeAgent=new OPPONativeAgent();
        mOPPONativeLoader = new OPPONativeLoader();
        mOPPOPlaqueVideoAgent=new OPPOPlaqueVideoAgent();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if(mOPPONativeAgent!=null){
            // Back is reported handled only while the native agent reports its splash as open;
            // without that agent it is never handled here.
            return mOPPONativeAgent.isSplashOpen();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if(mOPPOAgent!=null){
            mOPPOAgent.onDestroy();
        }
        if(mOPPONativeAgent!=null){
            mOPPONativeAgent.onDestroy();
        }
        if(mOPPONativeLoader!=null){
            mOPPONativeLoader.onDestroy();
        }
        if(mOPPOPlaqueVideoAgent!=null) {
            mOPPOPlaqueVideoAgent.onDestroy();
        }
        // The SDK is exited with the application context only after every agent has released its
        // ads.
        MobAdManager.getInstance().exit(SDKManager.getInstance().getApplication());
        super.onDestroy();
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        LogUtil.i("OPPO_AD","OppoAdapter -- loadAdSource");
        OppoInit.getInstance().init(adSourceParam.getAppId(), SDKManager.getInstance().getApplication(), new OppoInit.InitListener() {
            @Override
            public void onSuccess() {
                if (adParamSparseArray.size() > 0) {
                    // SparseArray keeps keys sorted, so ids 7 and 3 queued in that order are
                    // loaded as 3 then 7.
                    for (int i = 0; i < adParamSparseArray.size(); i++) {
                        loadAD(adParamSparseArray.valueAt(i));
                    }
                    // The queue is cleared after the loop, so each parked request is replayed
                    // once.
                    adParamSparseArray.clear();
                }
            }
        });
    }

    /**
     * The "isSplash" entry makes OppoSplashActivity report through splashTrack instead of this
     * ADParam's callbacks.
     */
    public void openSplash(String code,String appId,String appKey,final String loadType){
        LogUtil.i("OPPO_AD","OppoAdapter -- openSplash");
        HashMap<String, String> adMap = new HashMap<>();
        adMap.put("code", code);
        adMap.put("appid", appId);
        adMap.put("appkey", appKey);
        adMap.put("isSplash", "Splash");
        final ADParam adParam = new ADParam(adMap);
        OppoInit.getInstance().init(appId, SDKManager.getInstance().getApplication(), new OppoInit.InitListener() {
            @Override
            public void onSuccess() {
                // A loadType of "splash" launches the splash activity in a new task from the
                // current activity; any other value loads a native ad instead.
                if (loadType.equals("splash")) {
                    Intent intent=new Intent(SDKManager.getInstance().getCurrentActivity(), OppoSplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OppoSplashActivity.AD_PARAM, adParam);
                    SDKManager.getInstance().getCurrentActivity().startActivity(intent);
                }else{
                    // Created here if init has not run yet, because this path can be reached
                    // without it.
                    if (mOPPONativeAgent == null) {
                        mOPPONativeAgent = new OPPONativeAgent();
                    }
                    mOPPONativeAgent.loadNativeAD(adParam);
                }
            }
        });
    }

    @Override
    public void loadAD(ADParam adParam) {
        String type = adParam.getType();
        LogUtil.i("OPPO_AD", "loadAD type " + type);
        if (!OppoInit.getInstance().isInited()) {
            // A parked request reports nothing until loadAdSource's init callback replays it.
            adParamSparseArray.put(adParam.getId(), adParam);
            return;
        }
        // An unlisted type falls through and loads nothing; "natSplash", "natPlaque" and "msg"
        // share the loader's loadAD, while "natVideo" uses loadVideoAD.
        switch (type) {
            case "splash" ://开屏类型
                mOPPOAgent.loadSplash(adParam);
                break;
            case "plaque" ://插屏类型
                mOPPOAgent.loadIntersitial(adParam);
                break;
            case "plaqueVideo" ://插屏视频类型
                mOPPOPlaqueVideoAgent.loadIntersitial(adParam);
                break;
            case "video" ://视频广告
                mOPPOAgent.loadVideo(adParam);
                break;
            case "banner" ://横幅类型
                mOPPOAgent.loadBanner(adParam);
                break;
            case "yuans" ://消息
                mOPPONativeAgent.loadMsg(adParam);
                break;
            case "natBanner"://原生横幅广告
                mOPPONativeAgent.loadBanner(adParam);
                break;
            case "natSplash"://原生开屏广告
            case "natPlaque"://原生插屏广告
            case "msg"://原生消息广告
                mOPPONativeLoader.loadAD(adParam);
                break;
            case "natVideo"://原生视频广告
                mOPPONativeLoader.loadVideoAD(adParam);
                break;
        }
    }

    /**
     * Intentionally empty; checks are not forwarded to any agent.
     */
    @Override
    public void checkAD(ADParam adParam) {

    }

    @Override
    public void openAD(ADParam adParam, ADContainer adContainer) {
        String type = adParam.getType();
        LogUtil.i("OPPO_AD", "openAD type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "splash":
                mOPPOAgent.openSplash(adParam, adContainer);
                break;
            case "plaque":
                mOPPOAgent.openIntersitial(adParam, adContainer);
                break;
            case "banner":
                mOPPOAgent.openBanner(adParam, adContainer);
                break;
            case "yuans":
                mOPPONativeAgent.openMsg(adParam,adContainer);
                break;
            case "msg":
                // Example: type "msg" with open type "plaque" goes to the loader's
                // openIntersitial; an unlisted open type opens nothing.
                switch (adParam.getOpenType()) {
                    case "splash":
                        mOPPONativeLoader.openSplash(adParam, adContainer);
                        break;
                    case "plaque":
                        mOPPONativeLoader.openIntersitial(adParam, adContainer);
                        break;
                    case "banner":
                        mOPPONativeLoader.openBanner(adParam, adContainer);
                        break;
                    case "msg":
                        mOPPONativeLoader.openMsg(adParam, adContainer);
                        break;
                    case "video":
                        mOPPONativeLoader.openVideo(adParam, adContainer);
                        break;
                }
                break;
            case "plaqueVideo" ://插屏视频类型
                // This type opens without the container.
                mOPPOPlaqueVideoAgent.openIntersitial(adParam);
                break;
            case "video" ://视频广告
                mOPPOAgent.openVideo(adParam, adContainer);
                break;
            case "natSplash"://原生开屏广告
                mOPPONativeLoader.openSplash(adParam, adContainer);
                break;
            case "natBanner"://原生横幅广告
                mOPPONativeAgent.openBanner(adParam,adContainer);
                break;
            case "natPlaque"://原生插屏广告
                mOPPONativeLoader.openIntersitial(adParam, adContainer);
                break;
            case "natVideo"://原生视频广告
                mOPPONativeLoader.openVideo(adParam, adContainer);
                break;
        }
    }

    @Override
    public void closeAD(ADParam adParam) {
        String type = adParam.getType();
        LogUtil.i("OPPO_AD", "Close type " + type + ",openType=" + adParam.getOpenType());
        // Only banner, plaque, natBanner, natPlaque, yuans and msg close here; other types such as
        // splash or video are left alone.
        switch (type) {
            case "banner":
                mOPPOAgent.closeBanner(adParam);
                break;
            case "plaque":
                mOPPOAgent.closeIntersitial(adParam);
                break;
            case "natBanner":
                mOPPONativeAgent.closeBanner(true,adParam);
                break;
            case "natPlaque":
                mOPPONativeLoader.closeAD(true,adParam);
                break;
            case "yuans":
                mOPPONativeAgent.closeMsg(true,adParam);
                break;
            case "msg":
                // Open types plaque, banner and msg all call the same loader close; splash and
                // video open types close nothing here.
                switch (adParam.getOpenType()) {
                    case "plaque":
                    case "banner":
                        mOPPONativeLoader.closeAD(true,adParam);
                        break;
                    case "msg":
                        mOPPONativeLoader.closeAD(true,adParam);
                        break;
                }
                break;
        }
    }

    @Override
    public String getName() {
        return adapterName;
    }
}
