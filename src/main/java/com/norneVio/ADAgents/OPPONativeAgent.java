/*
 * Loads OPPO mobile-ad native and native-advance creatives, downloads their images, and renders
 * them inside an ADContainer as message boxes, interstitial plaques, bottom banners and splash
 * screens. Each load call builds an OppoAdData and stores it in adMap under the ADParam id before
 * the SDK request starts. The SDK listener later fills that same entry with text, the ad data
 * object and bitmaps, and the ADParam gets its load success only once the main image bitmap
 * arrives. The matching open method reads the entry back by id, inflates a layout, binds views and
 * click handling, and records the shown view in advanceAdViewMap or adViewMap. Close methods
 * remove that view, destroy the SDK loader and drop the entries, while onDestroy tears everything
 * down at once and splash ads are shown straight from the image callback through OPPONativeSplash.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.img.PictureLoader;
import com.vimedia.core.common.ui.DipUtils;
import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OPPONativeAgent {
    /**
     * True while a native banner is attached. closeBanner resets it, and openBanner resets it when
     * it has no bitmap or no valid ad to show.
     */
    boolean isOpenBanner = false;
    /**
     * The param of the banner that is attached, so a new openBanner closes that one.
     */
    private ADParam openBannerParam;

    /**
     * Message-box containers shown by openMsg, keyed by ADParam id; closeMsg removes the view
     * stored here and then the entry itself.
     */
    private SparseArray<NativeAdvanceContainer> advanceAdViewMap = new SparseArray<>();
    /**
     * Views shown by openIntersitial and openBanner, keyed by ADParam id. Both formats share this
     * map, so closeIntersitial and closeBanner each remove whatever view is stored under the id
     * they are given.
     */
    private SparseArray<View> adViewMap = new SparseArray<>();
    /**
     * Per-ad state from load to close, keyed by ADParam id. A load call inserts the entry before
     * starting the SDK request, the SDK callbacks fill it or remove it on failure, and the open
     * and close methods read and remove it.
     */
    private SparseArray<OppoAdData>adMap = new SparseArray<>();
    /**
     * Renders splash ads from an OppoAdData; onDestroy closes it and then sets this field to null.
     */
    private OPPONativeSplash mOPPONativeSplash = new OPPONativeSplash();


    /**
     * Requests one native-advance ad for the message box. The listener keeps only the first list
     * item, picks a picture URL, copies title, description and button text into the adMap entry,
     * then starts three separate bitmap downloads. Only the main image download decides the
     * outcome: a usable bitmap sets load success, and a download failure sets load fail and drops
     * the entry. Icon and logo bitmaps are stored whenever they arrive, so they may still be
     * missing when the ad is opened.
     */
    public void loadAdvanceAD(final ADParam adParam) {
        NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(SDKManager.getInstance().getApplication(), adParam.getCode(), new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                LogUtil.i("OPPO_AD",adParam.getType() + " Ad onAdSuccess");
                if(list != null && list.size() > 0) {
                    INativeAdvanceData nativeAdData = list.get(0);
                    // An invalid first item fails the whole load, even when later items in the
                    // list are valid.
                    if(nativeAdData == null || !nativeAdData.isAdValid()) {
                        LogUtil.e("OPPO_AD",adParam.getType() + " Ad is not valid.");
                        adParam.setStatusLoadFail("","INativeAdvanceData is null or isAdValid return false");
                        adMap.remove(adParam.getId());
                        return;
                    }
                    // The entry was put into adMap before loadAd ran, so the callback looks it up
                    // here instead of creating one.
                    final OppoAdData oppoAdData = adMap.get(adParam.getId());
                    String img_url;
                    final Application app = SDKManager.getInstance().getApplication();
                    // Picture choice: the first image URL if non-empty; otherwise a natBanner
                    // falls back to the first icon URL. Any other type, or a natBanner with no
                    // icon URL either, fails the load and drops the entry.
                    if(nativeAdData.getImgFiles() != null && nativeAdData.getImgFiles().size() > 0 && !TextUtils.isEmpty(nativeAdData.getImgFiles().get(0).getUrl())) {
                        img_url = nativeAdData.getImgFiles().get(0).getUrl();
                    }else{
                        if("natBanner".equals(adParam.getType())){
                            if(nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() >0 && !TextUtils.isEmpty(nativeAdData.getIconFiles().get(0).getUrl())){
                                img_url = nativeAdData.getIconFiles().get(0).getUrl();
                            }else {
                                adParam.setStatusLoadFail("","There is no data for imgUrl");
                                adMap.remove(adParam.getId());
                                return;
                            }
                        }else {
                            adParam.setStatusLoadFail("", "There is no data for imgUrl");
                            adMap.remove(adParam.getId());
                            return;
                        }
                    }

                    // These text values may be null; the open methods replace null or empty text
                    // with an empty string.
                    oppoAdData.setTittle(nativeAdData.getTitle());
                    oppoAdData.setDesc(nativeAdData.getDesc());
                    oppoAdData.setButtonText(nativeAdData.getClickBnText());
                    oppoAdData.setiNativeAdvanceData(nativeAdData);
                    // The icon only needs a non-null URL here, while the fallback above also
                    // rejects an empty one.
                    if(nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0 && nativeAdData.getIconFiles().get(0).getUrl() != null){
                        String iconUrl = nativeAdData.getIconFiles().get(0).getUrl();
                        new PictureLoader().getPictureBitmap(app, iconUrl, new PictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String innerUrl, Bitmap result) {
                                if(result != null && result.getWidth() != 0)
                                    oppoAdData.setIcon(result);
                            }

                            @Override
                            public void onLoadFail(String url, String reason) {

                            }
                        });
                    }
                    // The ad logo loads the same way; a failed download leaves it unset and
                    // changes nothing else.
                    if(nativeAdData.getLogoFile() != null && nativeAdData.getLogoFile().getUrl() != null){
                        new PictureLoader().getPictureBitmap(app, nativeAdData.getLogoFile().getUrl(), new PictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String innerUrl, Bitmap result) {
                                if(result != null && result.getWidth() != 0)
                                    oppoAdData.setAdLogo(result);
                            }

                            @Override
                            public void onLoadFail(String url, String reason) {

                            }
                        });
                    }
                    LogUtil.i("OPPO_AD",adParam.getType() + "  img_url:" + img_url);
                    // This main image download is what the ADParam sees as the load result.
                    new PictureLoader().getPictureBitmap(app, img_url, new PictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String innerUrl, Bitmap result) {
                            // A null bitmap or one with zero width is ignored here, and neither
                            // success nor failure is reported for it.
                            if(result != null && result.getWidth() != 0) {
                                LogUtil.i("OPPO_AD",adParam.getType() + "  Ad 大图加载成功");
                                oppoAdData.setImage(result);
                                adParam.setStatusLoadSuccess();
                            }
                        }

                        @Override
                        public void onLoadFail(String url, String reason) {
                            adParam.setStatusLoadFail("","ad image load failed");
                            adMap.remove(adParam.getId());
                        }
                    });
                }else {
                    adParam.setStatusLoadFail("","INativeAdvanceData list is null");
                    adMap.remove(adParam.getId());
                }
            }

            // SDK-level failure: the numeric error code is passed on as a string, and the entry is
            // dropped so a later open reports openFail.
            @Override
            public void onAdFailed(int errorCode, String msg) {
                LogUtil.e("OPPO_AD", adParam.getType() + "  -onAdFailed, errorCode=" + errorCode + ", msg=" + msg);
                adParam.setStatusLoadFail(String.valueOf(errorCode) ,msg);
                adMap.remove(adParam.getId());
            }
        });
        // The entry must be in adMap before loadAd, because the listener reads it by id; a second
        // load with the same id replaces the earlier entry.
        OppoAdData oppoAdData = new OppoAdData(SDKManager.getInstance().getApplication(), adParam);
        oppoAdData.setNativeAdvanceAd(nativeAdvanceAd);
        adMap.put(adParam.getId(), oppoAdData);
        nativeAdvanceAd.loadAd();
    }

    /**
     * Requests one classic native ad, used by the interstitial, banner and splash formats. Splash
     * requests are marked by the ADParam value isSplash: an empty value means a regular ad, and
     * the value Splash sends results to ADParam.splashTrack instead of the ADParam load status.
     * With a usable main image, a regular ad gets load success, while a splash ad is tracked as
     * LOADSUCC and opened at once through openSplash.
     */
    public void loadNativeAD(final ADParam adParam) {
        NativeAd nativeAd = new NativeAd(SDKManager.getInstance().getApplication(), adParam.getCode(), new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> adList) {
                if (adList != null && adList.size() > 0 && adList.get(0) != null) {
                    INativeAdData nativeAdData = adList.get(0);
                    if (nativeAdData == null || !nativeAdData.isAdValid()) {
                        LogUtil.e("OPPO_AD","loadAD " + adParam.getType() + " native Ad is not valid.");
                        // Regular ads report the failure on the ADParam; splash ads only send a
                        // LOADDATAFAIL track event.
                        if(TextUtils.isEmpty(adParam.getValue("isSplash")))
                            adParam.setStatusLoadFail("","INativeAdData is null or isAdValid return false");
                        else {
                            ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADDATAFAIL, adParam.getCode());
                        }
                        adMap.remove(adParam.getId());
                        return;
                    }
                    final OppoAdData oppoAdData = adMap.get(adParam.getId());
                    String img_url;
                    final Application app = SDKManager.getInstance().getApplication();
                    // Picture choice has three branches: the first image URL if present, else the
                    // first icon URL for a regular natBanner or for a splash ad. A regular
                    // non-banner ad with no image fails, and a splash ad with no icon tracks
                    // LOADDATAFAIL and returns without removing its adMap entry.
                    if (nativeAdData.getImgFiles() != null && nativeAdData.getImgFiles().size() > 0 && !TextUtils.isEmpty(nativeAdData.getImgFiles().get(0).getUrl())) {
                        img_url = nativeAdData.getImgFiles().get(0).getUrl();
                    } else if(TextUtils.isEmpty(adParam.getValue("isSplash"))){
                        if ("natBanner".equals(adParam.getType())) {
                            if (nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0 && !TextUtils.isEmpty(nativeAdData.getIconFiles().get(0).getUrl())) {
                                img_url = nativeAdData.getIconFiles().get(0).getUrl();
                            } else {
                                adParam.setStatusLoadFail("","There is no data for imgUrl");
                                adMap.remove(adParam.getId());
                                return;
                            }
                        } else {
                            adParam.setStatusLoadFail("", "There is no data for imgUrl");
                            adMap.remove(adParam.getId());
                            return;
                        }
                    }else {
                        if (nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0 && !TextUtils.isEmpty(nativeAdData.getIconFiles().get(0).getUrl())) {
                            img_url = nativeAdData.getIconFiles().get(0).getUrl();
                        } else {
                            ADParam.splashTrack("oppo",ADParam.EVENTStatus.LOADDATAFAIL,adParam.getCode());
                            return;
                        }
                    }

                    oppoAdData.setTittle(nativeAdData.getTitle());
                    oppoAdData.setDesc(nativeAdData.getDesc());
                    oppoAdData.setButtonText(nativeAdData.getClickBnText());
                    oppoAdData.setiNativeAdData(nativeAdData);
                    if (nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0 && nativeAdData.getIconFiles().get(0).getUrl() != null) {
                        String iconUrl = nativeAdData.getIconFiles().get(0).getUrl();
                        new PictureLoader().getPictureBitmap(app, iconUrl, new PictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String innerUrl, Bitmap result) {
                                if(result != null && result.getWidth() != 0)
                                    oppoAdData.setIcon(result);
                            }

                            @Override
                            public void onLoadFail(String url, String reason) {
                            }
                        });
                    }
                    if (nativeAdData.getLogoFile() != null && nativeAdData.getLogoFile().getUrl() != null) {
                        new PictureLoader().getPictureBitmap(app, nativeAdData.getLogoFile().getUrl(), new PictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String innerUrl, Bitmap result) {
                                if(result != null && result.getWidth() != 0)
                                    oppoAdData.setAdLogo(result);
                            }

                            @Override
                            public void onLoadFail(String url, String reason) {
                            }
                        });
                    }
                    LogUtil.i("OPPO_AD", adParam.getType() + "  Ad img_url:" + img_url);
                    new PictureLoader().getPictureBitmap(app, img_url, new PictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String innerUrl, Bitmap result) {
                            if (result != null && result.getWidth() != 0) {
                                LogUtil.i("OPPO_AD", adParam.getType() + " native Ad 大图加载成功");
                                oppoAdData.setImage(result);
                                // Only the exact value Splash takes the splash path here; any
                                // other isSplash value reports a regular load success.
                                if(TextUtils.equals(adParam.getValue("isSplash"),"Splash")){
                                    ADParam.splashTrack("oppo",ADParam.EVENTStatus.LOADSUCC,adParam.getCode());
                                    // The splash is shown as soon as its image is ready, with no
                                    // container passed.
                                    openSplash(adParam,null);
                                }else
                                    adParam.setStatusLoadSuccess();
                            }
                        }

                        @Override
                        public void onLoadFail(String url, String reason) {
                            // When the main image fails, a natBanner still reports load success,
                            // because openBanner can show the icon instead. Other types fail, or
                            // track LOADDATAFAIL for a splash, and drop the entry.
                            if(!"natBanner".equals(adParam.getType())) {

                                if (!TextUtils.equals(adParam.getValue("isSplash"), "Splash"))
                                    adParam.setStatusLoadFail("", "ad image load failed");
                                else
                                    ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADDATAFAIL, adParam.getCode());
                                adMap.remove(adParam.getId());
                            }else {
                                adParam.setStatusLoadSuccess();
                            }
                        }
                    });
                } else {
                    if(!TextUtils.equals(adParam.getValue("isSplash"),"Splash"))
                        adParam.setStatusLoadFail("", adParam.getType() + "  INativeAdData list is null");
                    else
                        ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADDATAFAIL, adParam.getCode());
                    adMap.remove(adParam.getId());
                }
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                // This failure path leaves the adMap entry in place; openIntersitial and
                // openBanner still fail on it because its INativeAdData was never set.
                if(!TextUtils.equals(adParam.getValue("isSplash"),"Splash"))
                    adParam.setStatusLoadFail(String.valueOf(nativeAdError.getCode()), nativeAdError.getMsg());
                else
                    ADParam.splashTrack("oppo", ADParam.EVENTStatus.LOADDATAFAIL, adParam.getCode());
                LogUtil.e("OPPO_AD", "NativeAd- type:"+adParam.getType()+" onAdFailed,errorCOde=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());

            }

            // onAdError is only logged; it changes no status and no map entry.
            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                LogUtil.e("OPPO_AD", "NativeAd- type:"+adParam.getType()+" onAdError,errorCOde=" + nativeAdError.getCode() + ", msg=" + nativeAdError.getMsg());
            }
        });
        // Stored before loadAd for the same reason as in loadAdvanceAD; the NativeAd kept here is
        // what the close methods later destroy.
        OppoAdData oppoAdData = new OppoAdData(SDKManager.getInstance().getApplication(), adParam);
        oppoAdData.setNativeAd(nativeAd);
        adMap.put(adParam.getId(), oppoAdData);
        nativeAd.loadAd();
    }

    /**
     * Whether the results go to splash tracking or to the ADParam status depends on the ADParam's
     * isSplash value.
     */
    public void loadSplash(ADParam adparam) {
        loadNativeAD(adparam);
    }

    /**
     * Shows the loaded splash through OPPONativeSplash, so the entry for this id must already
     * exist, as it does when called from the image callback in loadNativeAD. The ADParam is set on
     * the entry first so the splash sees the current one. If showAd returns false, a regular ad
     * gets openFail, a splash gets a LOADFAIL track event, and the entry is dropped.
     */
    public void openSplash(ADParam adparam, ADContainer container) {
        LogUtil.i("OPPO_AD", "openSplash adparam.getId:"+adparam.getId());
        OppoAdData oppoAdData = adMap.get(adparam.getId());
        oppoAdData.setADParam(adparam);
        if(! mOPPONativeSplash.showAd(oppoAdData,container)){
            if(!TextUtils.equals(adparam.getValue("isSplash"),"Splash"))
                adparam.openFail("","unknow error, open failed");
            else
                ADParam.splashTrack("oppo",ADParam.EVENTStatus.LOADFAIL,adparam.getCode());
            adMap.remove(adparam.getId());
        }

    }

    /**
     * Message boxes use the native-advance request, unlike the other formats.
     */
    public void loadMsg(ADParam adparam) {
        LogUtil.i("OPPO_AD", "load msg");
        loadAdvanceAD(adparam);
    }

    /**
     * Builds the message box from layout native_all_msg inside a NativeAdvanceContainer, sizes
     * every part from the width value, fills text and bitmaps, and binds the container and action
     * button so the SDK reports clicks. Without the loader or the INativeAdvanceData the open
     * fails and the entry is dropped. On success the container is added to the ADContainer and
     * recorded in advanceAdViewMap, then onADShow and openSuccess are reported.
     */
    public void openMsg(ADParam adParam, ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "open MsgAD");
        final OppoAdData oppoAdData = adMap.get(adParam.getId());
        if (oppoAdData == null || oppoAdData.getNativeAdvanceAd() == null || oppoAdData.getiNativeAdvanceData() == null) {
            adParam.openFail("", "unknow error, open failed");
            adMap.remove(adParam.getId());
            return;
        }
        oppoAdData.setADParam(adParam);
        Activity context = adContainer.getActivity();
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The width stays MATCH_PARENT and the margins -1 when the matching values are empty.
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int margin_x = -1;
        int margin_y = -1;
        String w = adParam.getValue("width");
        // A non-empty width must parse as an integer or parseInt throws. The container height is
        // the width plus 3 pixels, so 720 gives 723.
        if (w.length() > 0) {
            width = Integer.parseInt(w);
            containerLayoutParams.width = width;
            containerLayoutParams.height = width + 3;
        }
        String x_str = adParam.getValue("x");
        // Only the presence of x matters; its text is never parsed, and the left margin becomes
        // the width.
        if(x_str.length() > 0) {
            margin_x = width;
        }
        String y_str = adParam.getValue("y");
        if(y_str.length() > 0){
            // Title band height is width*84/720 + width*6/720. For width 720 this is 84 + 6 = 90,
            // so the top margin is 720 - 90 = 630.
            int real_tittle_height = ((width * (28 * 3) / 720) + (width * 2*3/ 720));
            margin_y = width - real_tittle_height;
        }

        // A margin of -1 is kept for any side whose value was not given, and for the right and
        // bottom sides always.
        containerLayoutParams.setMargins(margin_x, margin_y, -1, -1);
        LogUtil.i("OPPO_AD", "x="+margin_x+"  y="+margin_y+" with="+containerLayoutParams.width+" height="+containerLayoutParams.height);
        NativeAdvanceContainer nativeAdvanceContainer = new NativeAdvanceContainer(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(OppoUtil.getLayoutId(context, "native_all_msg"), null);
        nativeAdvanceContainer.addView(view, containerLayoutParams);
        RelativeLayout rl_adContent = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "rl_adContent"));
        RelativeLayout rl_middle = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "rl_middle"));
        LinearLayout ll_tittle = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "ll_tittle"));
        TextView tv_action = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "tv_action"));
        TextView tv_desc = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "tv_desc"));
        TextView tv_tittle = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "tv_tittle"));

        // Every size below scales from a 720-pixel reference width using integer division. With an
        // empty width value, width is -1 (MATCH_PARENT), and each width*k/720 term truncates to 0.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_adContent.setLayoutParams(param1);

        // Description strip: for width 720 it is 84 tall with a bottom margin of 6 and text size
        // 33 px, plus 10 dp side margins.
        RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(width, width * 28 * 3 / 720);
        bottom.bottomMargin = ((width * 2) * 3 / 720);
        bottom.leftMargin = DipUtils.dip2px(context, 10);
        bottom.rightMargin = DipUtils.dip2px(context, 10);
        tv_desc.setLayoutParams(bottom);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width*33/720));

        // Middle image area: for width 720 it is 426 tall with a top margin of 90.
        RelativeLayout.LayoutParams middle = new RelativeLayout.LayoutParams(width, width * 426 / 720);
        middle.leftMargin = DipUtils.dip2px(context, 10);
        middle.rightMargin = DipUtils.dip2px(context, 10);
        middle.topMargin = (width * 30 * 3 / 720);
        rl_middle.setLayoutParams(middle);

        // Title band: for width 720 it is 54 tall with a top margin of 84 + 426 + 12 = 522, and
        // its text size is 30 px.
        RelativeLayout.LayoutParams tittle = new RelativeLayout.LayoutParams(width, (width * 18*3 / 720));
        tittle.topMargin = (width * 28 * 3 / 720) + (width * 426 / 720) + (width * 4 * 3 / 720);
        tittle.leftMargin = DipUtils.dip2px(context, 10);
        tittle.rightMargin = DipUtils.dip2px(context, 10);
        ll_tittle.setLayoutParams(tittle);
        tv_tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width*30 / 720));

        // The action button is half the width wide and width*110/598 tall, so 360 by 132 for width
        // 720. Its text size is 40 percent of that height converted to dp.
        RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(width / 2, width * 110 / 598);
        tv_action.setTextSize(DipUtils.px2dip(context, width * 110.0F / 598.0F) * 4 / 10);
        actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionLayoutParams.topMargin = (width * 5 * 3 / 720);
        tv_action.setLayoutParams(actionLayoutParams);

        ImageView img_big = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "img_big"));
        // The main image is set unconditionally. Icon and logo are set only when their downloads
        // finished before this open.
        img_big.setImageBitmap(oppoAdData.getImage());
        if (oppoAdData.getIcon() != null) {
            ImageView icon = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "img_icon"));
            icon.setImageBitmap(oppoAdData.getIcon());
        }
        if (oppoAdData.getAdLogo() != null) {
            ImageView adLogo = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "img_logo"));
            adLogo.setImageBitmap(oppoAdData.getAdLogo());
        }

        String title = oppoAdData.getTitle();
        if(TextUtils.isEmpty(title))
            title = "";
        tv_tittle.setText(title);
        String desc = oppoAdData.getDesc();
        if(TextUtils.isEmpty(desc))
            desc = "";
        tv_desc.setText(desc);
        String action = oppoAdData.getButtonText();
        if(TextUtils.isEmpty(action))
            action = "";
        tv_action.setText(action);
        ImageView closeImg = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context, "close"));
        // The close button releases the advance data before closeMsg, which then reports a closed
        // status.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "Msg Click to close");
                oppoAdData.getiNativeAdvanceData().release();
                closeMsg(true,adParam);
            }
        });

        // Click targets: the action button and the whole container, handed to bindToView below.
        List<View> viewList = new ArrayList<>();
        viewList.add(tv_action);
        viewList.add(nativeAdvanceContainer);

        //将视图与数据绑定，targetView用于接收点击事件，只有targetView的点击事件会被回调
        oppoAdData.getiNativeAdvanceData().bindToView(context, nativeAdvanceContainer, viewList);

        //设置广告行为事件的监听器,当targetView切入前台后点击被触发
        oppoAdData.getiNativeAdvanceData().setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                // Clicks go to the ADParam stored on the entry, which is the one set at the start
                // of this method.
                if(oppoAdData.getADParam() != null ) {
                    oppoAdData.getADParam().onClicked();
                }
            }

            @Override
            public void onShow() {
                LogUtil.i("OPPO_AD", "msg showed");
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i("OPPO_AD", "msg open error，ret:" + code + ",msg:" + msg);
                oppoAdData.getADParam().openFail(String.valueOf(code), msg);
                closeMsg(false, oppoAdData.getADParam());
            }

        });
        // For creative type 13, a MediaView fills fl_videoView and is bound for playback through
        // the SDK.
        if(oppoAdData.getiNativeAdvanceData().getCreativeType() == 13) {
            LogUtil.d("OPPO_AD","msg video type");
            MediaView ad_video_player = new MediaView(context);
            FrameLayout fl_videoView = nativeAdvanceContainer.findViewById(OppoUtil.getViewId(context,"fl_videoView"));
            fl_videoView.addView(ad_video_player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            //将videoview绑定到视图上，并设定媒体播放监听器，在targetView点击后不会触发视频播放
            oppoAdData.getiNativeAdvanceData().bindMediaView(context, ad_video_player, new INativeAdvanceMediaListener() {
                @Override
                public void onVideoPlayStart() {
                    //视频开始播放上报
                    LogUtil.d("OPPO_AD","onVideoPlayStartReport");
                }

                @Override
                public void onVideoPlayComplete() {
                    //视频播放完成上报
                    LogUtil.d("OPPO_AD","onVideoPlayComplete");
                }

                @Override
                public void onVideoPlayError(int code, String msg) {
                    //视频播放失败上报
                    LogUtil.d("OPPO_AD","onVideoPlayError :code = "+code+",msg = "+msg);
                }
            });
        }

        // The container is added under the tag yuans and tracked so closeMsg can remove it;
        // onADShow is reported before openSuccess.
        adContainer.addADView(nativeAdvanceContainer,"yuans");
        advanceAdViewMap.put(adParam.getId(),nativeAdvanceContainer);
        adParam.onADShow();
        adParam.openSuccess();
    }

    //关闭盒子原生
    public void closeMsg(boolean isClose, ADParam adParam) {
        LogUtil.i("OPPO_AD", "native Msg close");
        // Removes the shown container first, then destroys the native-advance loader and drops
        // both entries. Exceptions in the teardown are printed and do not stop the status update
        // below. isClose false is used when a failure was already reported, so setStatusClosed is
        // skipped.
        UIConmentUtil.removeView(advanceAdViewMap.get(adParam.getId()));
        try{
            if(adMap.get(adParam.getId()) != null) {
                LogUtil.i("OPPO_AD", "native Msg destroy nativeAd");
                NativeAdvanceAd nativeAdvanceAd = adMap.get(adParam.getId()).getNativeAdvanceAd();
                if (nativeAdvanceAd != null)
                    nativeAdvanceAd.destroyAd();
                adMap.remove(adParam.getId());
            }
            advanceAdViewMap.remove(adParam.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isClose)
            adParam.setStatusClosed();
    }

    /**
     * Interstitials load through the classic native request.
     */
    public void loadIntersitial(ADParam adparam) {
        LogUtil.i("OPPO_AD", "loadIntersitial,adParam.getId()= "+adparam.getId());
        loadNativeAD(adparam);
    }

    /**
     * Inflates native_all_plaque, fills title, description, icon (hidden when missing) and main
     * image, then attaches it under the tag natPlaque. A tap anywhere on the view forwards the
     * click to the SDK and to the ADParam. openSuccess is reported from the close button just
     * before closeIntersitial, not when the view is shown.
     */
    public void openIntersitial(ADParam adParam, ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "openIntersitial adparam.getId:"+adParam.getId());
        final OppoAdData oppoAdData = adMap.get(adParam.getId());
        if (oppoAdData == null || oppoAdData.getNativeAd() == null || oppoAdData.getiNativeAdData() == null) {
            adParam.openFail("", "unknow error, open failed");
            adMap.remove(adParam.getId());
            return;
        }
        oppoAdData.setADParam(adParam);

        Activity context = adContainer.getActivity();
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View adView = layoutInflater.inflate(OppoUtil.getLayoutId(context, "native_all_plaque"), null);
        ImageView imgIcon = adView.findViewById(OppoUtil.getViewId(context, "img_icon"));
        TextView tvTitle = adView.findViewById(OppoUtil.getViewId(context, "tv_tittle"));
        TextView tvContent = adView.findViewById(OppoUtil.getViewId(context, "tv_desc"));
        ImageView bigImage = adView.findViewById(OppoUtil.getViewId(context, "img_big"));
        ImageView iv_close = adView.findViewById(OppoUtil.getViewId(context, "close"));


        String title = oppoAdData.getTitle();
        if(title != null)
            tvTitle.setText(title);
        else
            tvTitle.setText("");
        String desc = oppoAdData.getDesc();
        if(desc != null)
            tvContent.setText(desc);
        else
            tvContent.setText("");
        if (oppoAdData.getIcon() != null) {
            imgIcon.setImageBitmap(oppoAdData.getIcon());
        } else {
            imgIcon.setVisibility(View.GONE);
        }
        bigImage.setImageBitmap(oppoAdData.getImage());


        final INativeAdData nativeAdData = oppoAdData.getiNativeAdData();

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("OPPO_AD", "native Intersitial onClick");
                nativeAdData.onAdClick(v);
                adParam.onClicked();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adParam.openSuccess();
                closeIntersitial(true,adParam);
                LogUtil.e("OPPO_AD", "Intersitial click to close");
            }
        });
        int width = OppoUtil.getScreenWidth(context);
        // The view spans the screen width and is four fifths of it tall, so 1080 gives 1080 by
        // 864.
        adView.setLayoutParams(new ViewGroup.LayoutParams(width, width * 4 / 5));

        adContainer.addADView(adView,"natPlaque");
        // onAdShow receives the attached view so the SDK records the impression against it.
        nativeAdData.onAdShow(adView);
        adViewMap.put(adParam.getId(), adView);
        adParam.onADShow();
    }

    //关闭插屏原生
    public void closeIntersitial(boolean isClose, ADParam adParam) {
        LogUtil.i("OPPO_AD", "closeIntersitial");
        // Same teardown order as closeMsg, but working on adViewMap and the classic NativeAd
        // loader.
        UIConmentUtil.removeView(adViewMap.get(adParam.getId()));
        try{
            if(adMap.get(adParam.getId()) != null) {
                LogUtil.i("OPPO_AD", "native Intersitial destroy nativeAd");
                NativeAd nativeAd = adMap.get(adParam.getId()).getNativeAd();
                if (nativeAd != null)
                    nativeAd.destroyAd();
                adMap.remove(adParam.getId());
            }
            adViewMap.remove(adParam.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isClose)
            adParam.setStatusClosed();
    }

    /**
     * Banners load through the classic native request, in which a banner can succeed on its icon
     * alone.
     */
    public void loadBanner(ADParam adparam) {
        LogUtil.i("OPPO_AD", "loadBanner,adParam.getId()= "+adparam.getId());
        loadNativeAD(adparam);
    }

    /**
     * Shows one banner at a time. A banner already open is closed first with isClose false, so its
     * ADParam is not marked closed. The icon is preferred as the single picture, with the main
     * image as fallback, and the open fails with no view attached if both are missing. The 55 dp
     * bar is pinned to the bottom and attached only after isAdValid passes at show time.
     */
    public void openBanner(ADParam adParam, ADContainer adContainer) {
        final OppoAdData oppoAdData = adMap.get(adParam.getId());
        if (oppoAdData == null || oppoAdData.getNativeAd() == null || oppoAdData.getiNativeAdData() == null) {
            adParam.openFail("", "unknow error, open failed");
            adMap.remove(adParam.getId());
            return;
        }
        // openBannerParam is set only by a successful open, so it names the banner currently
        // attached.
        if(isOpenBanner)
            closeBanner(false,openBannerParam);
        oppoAdData.setADParam(adParam);

        Activity context = adContainer.getActivity();
        LogUtil.i("OPPO_AD", "openBanner");
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(OppoUtil.getLayoutId(context, "oppo_native_banner"), null, false);
        ImageView imgIcon = frameLayout.findViewById(OppoUtil.getViewId(context, "img_icon"));
        TextView tvTitle = frameLayout.findViewById(OppoUtil.getViewId(context, "tv_tittle"));
        TextView tvContent = frameLayout.findViewById(OppoUtil.getViewId(context, "tv_desc"));
        ImageView iv_close = frameLayout.findViewById(OppoUtil.getViewId(context, "img_close"));

        if(oppoAdData.getTitle() != null)
            tvTitle.setText(oppoAdData.getTitle());
        else
            tvTitle.setText("");
        if(oppoAdData.getDesc() != null)
            tvContent.setText(oppoAdData.getDesc());
        else
            tvContent.setText("");
        if (oppoAdData.getIcon() != null) {
            imgIcon.setImageBitmap(oppoAdData.getIcon());
        } else if(oppoAdData.getImage() != null) {
            imgIcon.setImageBitmap(oppoAdData.getImage());
        }else {
            isOpenBanner = false;
            LogUtil.i("OPPO_AD", "openBanner openFail：not bitmap");
            adParam.openFail("", "ad image is null");
            return;
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "Click to close banner");
                closeBanner(true, adParam);
            }
        });
        // The whole bar is clickable and forwards each tap to the SDK and to the ADParam.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "native banner onClick");
                oppoAdData.getiNativeAdData().onAdClick(view);
                adParam.onClicked();
            }
        });
        isOpenBanner = true;
        LogUtil.i("OPPO_AD", "openBanner addview");
        FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtils.dip2px(context, 55));
        flparams.gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(flparams);
        // Validity is checked again at show time. If the ad is no longer valid, nothing is
        // attached and the open fails.
        if(oppoAdData.getiNativeAdData().isAdValid()) {
            oppoAdData.getiNativeAdData().onAdShow(frameLayout);
            adParam.onADShow();
            adParam.openSuccess();
            adContainer.addADView(frameLayout,"natBanner");
            adViewMap.put(adParam.getId(), frameLayout);
            // Recorded only on success, so the next openBanner knows which banner to close first.
            openBannerParam = adParam;
        }else {
            LogUtil.i("OPPO_AD", "openBanner isAdValid = false");
            isOpenBanner = false;
            adParam.openFail("", "ad is not valid");
        }
    }

    //关闭banner原生
    public void closeBanner(boolean isClose, ADParam adParam) {
        LogUtil.i("OPPO_AD", "closeBanner " + adParam.getType());
        // Clearing the flag first means a later openBanner will not try to close this banner
        // again.
        isOpenBanner = false;
        UIConmentUtil.removeView(adViewMap.get(adParam.getId()));
        try{
            if (adMap.get(adParam.getId()) != null) {
                LogUtil.i("OPPO_AD", "native banner destroy nativeAd");
                NativeAd nativeAd = adMap.get(adParam.getId()).getNativeAd();
                if (nativeAd != null)
                    nativeAd.destroyAd();
                adMap.remove(adParam.getId());
            }
            adViewMap.remove(adParam.getId());
        }catch (Exception e){
            e.printStackTrace();
        }

        if(isClose)
            adParam.setStatusClosed();
    }

    /**
     * Returns false after onDestroy, which sets the splash helper to null.
     */
    public boolean isSplashOpen(){
        return mOPPONativeSplash != null && mOPPONativeSplash.isAdOpened();
    }

    /**
     * Closes the splash, removes every view in adViewMap, then destroys each loader and releases
     * any advance data before clearing the maps. No ADParam status is reported during this
     * teardown.
     */
    public void onDestroy(){
        if(mOPPONativeSplash != null)
            mOPPONativeSplash.closeAD();

        for (int i =0;i < adViewMap.size();i ++){
            View view = adViewMap.valueAt(i);
            if (view != null)
                UIConmentUtil.removeView(view);
        }
        // An entry may hold a classic loader, an advance loader or advance data; each one present
        // is destroyed or released.
        for (int i =0;i < adMap.size();i++){
            OppoAdData data = adMap.valueAt(i);
            if(data == null)
                continue;
            if(data.getNativeAd() != null)
                data.getNativeAd().destroyAd();
            if(data.getNativeAdvanceAd() != null)
                data.getNativeAdvanceAd().destroyAd();
            if(data.getiNativeAdvanceData() != null)
                data.getiNativeAdvanceData().release();
        }
        adMap.clear();
        adViewMap.clear();
        mOPPONativeSplash = null;
    }





}
