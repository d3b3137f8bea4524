/*
 * Loads native ads through the native ad SDK and shows them as splash, message, interstitial
 * plaque, banner and reward-video formats inside the host framework's containers. A load call
 * creates a NativeAd and stores it in natMap under the ADParam id. On success, createOppoAdData
 * copies the first valid ad's text, icon, images and logo into an OppoAdData, stores it in adMap
 * and reports the load to the ADParam. The open methods later look up that data by the same id and
 * build a view. registerView wires the clicks, reports the impression and records the view in
 * adViewMap. closeAD releases one id, and onDestroy releases all of them.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.listener.INativeRewardAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.util.OppoUtil;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.ad.nat.NativeData;
import com.vimedia.ad.nat.NativePlaqueView;
import com.vimedia.core.common.img.PictureLoader;
import com.vimedia.core.common.ui.DipUtils;
import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.common.utils.DeviceUtil;
import com.vimedia.core.common.utils.LogUtil;
import com.vimedia.core.common.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds all per-ad state in three SparseArrays keyed by ADParam.getId().
 * SparseArray.put replaces an existing entry, so a second load under the same id overwrites the
 * earlier NativeAd and data.
 */
public class OPPONativeLoader {

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static OPPONativeLoader mOPPONativeLoader;
    /**
     * Renders stored ad data for openSplash when the splash is not being loaded.
     */
    private OPPONativeSplash mOPPONativeSplash = new OPPONativeSplash();

    /**
     * The view currently shown for each id. registerView fills it; closeAD and onDestroy remove
     * those views from the screen and clear the entries.
     */
    private SparseArray<View> adViewMap = new SparseArray<>();
    /**
     * Parsed ad data per id. createOppoAdData stores an entry only when the first returned ad is
     * valid and has a non-empty image file list.
     */
    private SparseArray<OppoAdData> adMap = new SparseArray<>();
    /**
     * The SDK request object per id. It is kept so closeAD and onDestroy can call destroyAd, and
     * openMsg refuses to show when the entry is missing.
     */
    private SparseArray<NativeAd> natMap = new SparseArray<>();



    /**
     * Width in pixels of the interstitial plaque. It stays -1 until getDisplayMetrics runs, and
     * openIntersitial calls that method before every use.
     */
    private int plaqueWidth = -1;

    /**
     * The activity argument is not read; the size comes from the application's display. The plaque
     * width is 90% of the shorter side. For example, 1920x1080 gives 1080*9/10 = 972 in either
     * orientation, because multiplying before dividing keeps integer precision.
     */
    public void getDisplayMetrics(Activity activity) {

        Size size = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        int width = size.getWidth();
        int height = size.getHeight();
        if(width > height){
            plaqueWidth = height*9/10;
        }else {
            plaqueWidth = size.getWidth() * 9 / 10;
        }
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static OPPONativeLoader getInstance(){
        if(mOPPONativeLoader == null){
            mOPPONativeLoader = new OPPONativeLoader();
        }
        return mOPPONativeLoader;
    }

    /**
     * 加载原生广告数据
     * @param adParam
     */
    public void loadAD(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadAD " + adParam.getType() + " -- adId:" + adParam.getCode());
        // Created before the request so that the listener's success path can fill this object and
        // hand it on.
        final OppoAdData nativeBean = new OppoAdData(SDKManager.getInstance().getApplication(), adParam);
        // onAdSuccess passes the list to createOppoAdData. onAdFailed marks the ADParam as failed
        // and drops the NativeAd. onAdError in this listener only logs.
        NativeAd nativeAd = new NativeAd(SDKManager.getInstance().getApplication(), adParam.getCode(), new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                createOppoAdData(adParam, nativeBean, list);
            }

            @Override
            public void onAdFailed(NativeAdError error) {
                adParam.setStatusLoadFail(String.valueOf(error.getCode()), error.getMsg());
                LogUtil.e("OPPO_AD", "NativeAd- type:" + adParam.getType() + " onAdFailed,errorCOde=" + error.getCode() + ", msg=" + error.getMsg());
                natMap.remove(adParam.getId());
            }

            @Override
            public void onAdError(NativeAdError error, INativeAdData iNativeAdData) {
                LogUtil.e("OPPO_AD", "NativeAd- type:" + adParam.getType() + " onAdError,errorCOde=" + error.getCode() + ", msg=" + error.getMsg());
            }
        });
        nativeAd.loadAd();
        // Stored under the ad id so later open, close and destroy calls can find this request.
        natMap.put(adParam.getId(), nativeAd);
    }

    /**
     *  加载导购激励广告数据
     * @param adParam  广告参数
     */
    public void loadVideoAD(final ADParam adParam) {
        LogUtil.i("OPPO_AD", "loadAD " + adParam.getType() + " -- adId:" + adParam.getCode());
        // Uses the same data path as loadAD. The reward listener also carries video errors,
        // install completion and reward results.
        final OppoAdData nativeBean = new OppoAdData(SDKManager.getInstance().getApplication(), adParam);
        NativeAd nativeAd = new NativeAd(
                SDKManager.getInstance().getApplication(),
                adParam.getCode(),
                1,
                new INativeRewardAdListener() {
                    @Override
                    public void onAdSuccess(List<INativeAdData> list) {
                        //需要加载帧布局给Mediaview
                        nativeBean.setMediaView(new FrameLayout(SDKManager.getInstance().getCurrentActivity()));
                        // The media view is set before the data is parsed, so openVideo's non-null
                        // media view check passes for ads loaded here.
                        createOppoAdData(adParam, nativeBean, list);
                    }

                    @Override
                    public void onAdFailed(NativeAdError error) {
                        LogUtil.e("OPPO_AD", "NativeAd- type:" + adParam.getType() + " onAdFailed,errorCOde=" + error.getCode() + ", msg=" + error.getMsg());
                        adParam.setStatusLoadFail(String.valueOf(error.getCode()), error.getMsg());
                        natMap.remove(adParam.getId());
                    }

                    @Override
                    public void onAdError(NativeAdError error, INativeAdData iNativeAdData) {
                        LogUtil.e("OPPO_AD", "NativeAd- type:" + adParam.getType() + " onAdError,errorCOde=" + error.getCode() + ", msg=" + error.getMsg());
                        // The video error reaches the media listener only if one has been
                        // registered. Unlike loadAD, this listener also drops the NativeAd on
                        // onAdError.
                        if (nativeBean != null && nativeBean.getMediaListener() != null) {
                            nativeBean.getMediaListener().onVideoError(error.getCode(), error.getMsg());
                        }
                        natMap.remove(adParam.getId());
                    }

                    @Override
                    public void onInstallCompleted(String packageName) {
                        // Looks up the stored entry for this id, which is the same nativeBean once
                        // createOppoAdData has run. If the installed package belongs to the
                        // advertised app, the button text becomes "打开".
                        if (adMap != null) {
                            if (adMap.get(adParam.getId()) != null && adMap.get(adParam.getId()).getData() != null) {
                                if (((INativeAdData) adMap.get(adParam.getId()).getData()).isCurrentApp(packageName)) {
                                    adMap.get(adParam.getId()).setButtonText("打开");
                                }
                            }
                        }
                    }

                    @Override
                    public void onReward(Object... objects) {
                        // The media listener hears the video completion before the ADParam is told
                        // the open succeeded.
                        if (nativeBean != null && nativeBean.getMediaListener() != null) {
                            nativeBean.getMediaListener().onVideoAdComplete();
                        }
                        adParam.openSuccess();
                    }

                    @Override
                    public void onRewardFail(Object... objects) {
                        // The dialog cannot be cancelled, so openFail is reported only after the
                        // user taps the button. It needs a current activity to attach to.
                        new AlertDialog.Builder(SDKManager.getInstance().getCurrentActivity()).setCancelable(false)
                                .setTitle("获取奖励失败").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                adParam.openFail("", "video show failed");
                            }
                        }).create().show();
                    }
                });
        nativeAd.loadAd();
        // Stored after loadAd returns. The failure callbacks above remove this entry by the same
        // id.
        natMap.put(adParam.getId(), nativeAd);
    }


    /**
     * 创建原生广告数据
     * @param adParam   广告参数
     * @param nativeBean    oppo的数据类
     * @param list  广告数据列表
     */
    private void createOppoAdData(final ADParam adParam, final OppoAdData nativeBean, List<INativeAdData> list){

        //在onAdSuccess回调中处理返回的数据列表
        if (list != null && list.size() > 0) {
            // Only the first ad in the list is used; any further entries are ignored.
            final INativeAdData data = list.get(0);

            // A null or invalid first ad fails the load and drops the NativeAd. nativeBean is
            // never stored in adMap in that case.
            if (data == null || !data.isAdValid()) {
                LogUtil.e("OPPO_AD", "loadAD " + adParam.getType() + " native Ad is not valid.");
                adParam.setStatusLoadFail("", "native Ad is not valid.");
                natMap.remove(adParam.getId());
                return;
            }
            // Keeps the raw SDK object. registerView and openVideo cast it back to INativeAdData.
            nativeBean.setData(data);
            nativeBean.setTittle(data.getTitle());
            nativeBean.setDesc(data.getDesc());
            nativeBean.setButtonText(data.getClickBnText());

           // The icon URL is set only when the first icon file carries a URL. Without it,
           // openBanner falls back to the first image.
           if(data.getIconFiles() != null && data.getIconFiles().size() > 0 && data.getIconFiles().get(0)!=null && data.getIconFiles().get(0).getUrl() != null){
               nativeBean.setIconBitmapUrl(data.getIconFiles().get(0).getUrl());
           }

            // A missing or empty image file list fails the whole load, even when the ad has an
            // icon.
            if(data.getImgFiles() != null && data.getImgFiles().size() > 0){
                List<String> listBitmap = new ArrayList<>();
                for (INativeAdFile iNativeAdFile : data.getImgFiles()){
                    // Null files and empty URLs are skipped, so the list can end up shorter than
                    // the file list, or even empty.
                    if(iNativeAdFile != null && !TextUtils.isEmpty(iNativeAdFile.getUrl())) {
                        listBitmap.add(iNativeAdFile.getUrl());
                    }
                }

                // The render type follows the count of usable URLs: 3 URLs give "GroupImgs" and 1
                // gives "SignleImg". With 0 URLs no type is set, but the empty list is still
                // stored, and the later open calls then fail their first-image checks.
                if(listBitmap.size() > 1){
                    nativeBean.setRenderType("GroupImgs");
                }else if(listBitmap.size() == 1){
                    nativeBean.setRenderType("SignleImg");
                }

                nativeBean.setImageList(listBitmap);
            }else{
                LogUtil.e("OPPO_AD", "loadAD " + adParam.getType() + " image data is null");
                adParam.setStatusLoadFail("", "image data is null");
                natMap.remove(adParam.getId());
                return;
            }


            // With a logo, the load is reported only after the logo download ends, whether it
            // succeeds or fails, so the logo is attached when it arrives. Without a logo, the load
            // is reported at once, before the register listener and the adMap entry below are set.
            if(data.getLogoFile()!= null && data.getLogoFile().getUrl() != null){
                PictureLoader pl = new PictureLoader();
                pl.getPictureBitmap(SDKManager.getInstance().getApplication(), data.getLogoFile().getUrl(), new PictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        nativeBean.setAdLogo(bitmap);
                        adParam.setNativeDataLoadSuccess(nativeBean);
                    }
                    @Override
                    public void onLoadFail(String url, String reason) {
                        adParam.setNativeDataLoadSuccess(nativeBean);
                    }
                });
            }else{
                adParam.setNativeDataLoadSuccess(nativeBean);
            }


            // Called with a container to register. The layout params argument is not used, and the
            // result of registerView is not returned from here.
            nativeBean.setRegisterListener(new NativeData.RegisterListener() {
                @Override
                public void registerAd(final ViewGroup view, final List<View> clickViewList, FrameLayout.LayoutParams lp) {

                    // The SDK registers against a view that is already attached. If it has no
                    // parent yet, retry once after 200 ms. If it is still detached then, nothing
                    // is registered and the open fails.
                    final ViewGroup parent = (ViewGroup)view.getParent();
                    if(parent == null){
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup vg = (ViewGroup) view.getParent();
                                if(vg != null){
                                    registerView(view, clickViewList, adParam, nativeBean);
                                }else{
                                    adParam.openFail("", "OPPO_AD:ViewGroup 必须添加到展示窗口中");
                                }
                            }
                        },200);
                    }else {
                        registerView(view, clickViewList, adParam, nativeBean);
                    }
                }
            });

            // Makes the data reachable by the open methods under the same id as the NativeAd.
            adMap.put(adParam.getId(), nativeBean);
        } else {
            // A null or empty list counts as a load failure and releases the NativeAd.
            adParam.setStatusLoadFail("", "INativeAdData list is null");
            LogUtil.e("OPPO_AD", "NativeAd- type:" + adParam.getType() + " onAdSuccess 返回的广告数据是空的");
            natMap.remove(adParam.getId());
        }
    }

    /**
     * 往数据中注册view
     * @param view
     * @param clickViewList
     * @param adParam
     * @param nativeData
     * @return
     */
    private boolean registerView(ViewGroup view, List<View> clickViewList, final ADParam adParam, OppoAdData nativeData){
        // The data stored by createOppoAdData is cast back to the SDK type.
        final INativeAdData iNativeAdData =(INativeAdData) nativeData.getData();

        // Each click view first reports the click to the ADParam, then passes the clicked view to
        // the SDK's onAdClick.
        if (clickViewList != null && clickViewList.size() > 0) {
            for (View v : clickViewList) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adParam.onClicked();
                        iNativeAdData.onAdClick(view);
                    }
                });
            }
        }

        // For a "video" render type the impression is reported on the media view, which must
        // exist, or the open fails. For any other type it is reported on the given container.
        if (nativeData.getRenderType() == "video") {
            if(nativeData.getMediaView() == null){
                adParam.openFail("", "video mediaView is null");
                return false;
            }
            iNativeAdData.onAdShow(nativeData.getMediaView());
        }else{
            iNativeAdData.onAdShow(view);
        }
        // The view is recorded only after a successful impression, so closeAD can remove it.
        // Callers add the view to their container only when this returns true.
        adParam.onADShow();
        adViewMap.put(adParam.getId() , view);
        return true;
    }





    /**
     * 启动开屏广告
     * @param adparam
     * @param container
     */
    public void openSplash(final ADParam adparam, ADContainer container) {
        // When the "isSplash" value is exactly "Splash", this call starts a load instead of
        // showing an ad. TextUtils.equals also accepts a null value here.
        if(TextUtils.equals(adparam.getValue("isSplash"), "Splash")){
            loadAD(adparam);
            return;
        }

        // Otherwise the stored data is shown, and a missing adMap entry is passed on as null. A
        // false result reports failure and drops the data, but the natMap entry stays.
        LogUtil.i("OPPO_AD", "openSplash adparam.getId:" + adparam.getId());
        //启动开屏广告函数调用
        if (!mOPPONativeSplash.showAd(adMap.get(adparam.getId()),container))
        {
            //展示失败后移除广告
            adparam.openFail("", "unknow error, open failed");
            adMap.remove(adparam.getId());
        }
    }

    /**
     * 启动消息广告
     * @param adparam
     * @param container
     */


    public void openMsg(final ADParam adparam, final ADContainer container) {
        LogUtil.i("OPPO_AD", "open MsgAD");

        // Showing needs the parsed data, the NativeAd and the raw SDK object. If any of them is
        // missing, both map entries are dropped.
        final OppoAdData nativeBean = adMap.get(adparam.getId());
        if(nativeBean == null || natMap.get(adparam.getId()) == null || nativeBean.getData() == null){
            //展示失败后移除广告
            adparam.openFail("", "unknow error, open failed");
            adMap.remove(adparam.getId());
            natMap.remove(adparam.getId());
            return;
        }

        // The message layout and its child views are looked up by resource name at runtime.
        Activity activity = container.getActivity();
        //使用oppo_native_msg模板
        final RelativeLayout nativeAdContainer = (RelativeLayout) LayoutInflater.from(activity).inflate(OppoUtil.getLayoutId(activity, "oppo_native_msg"), null);
        final ImageView imgView = nativeAdContainer.findViewById(OppoUtil.getViewId(activity, "img_big"));
        // The logo view keeps its layout default when no logo bitmap was downloaded.
        if(nativeBean.getAdLogo() != null){
            ImageView iv_logo = nativeAdContainer.findViewById(OppoUtil.getViewId(activity, "logo_iv"));
            iv_logo.setImageBitmap(nativeBean.getAdLogo());
        }
        //增加关闭按钮
        ImageView close = nativeAdContainer.findViewById(OppoUtil.getViewId(activity, "close"));
        // Closing always reports the closed status, because closeAD is called with true.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "Msg Click to close");
                closeAD(true, adparam);
            }
        });
        // Each key must return a non-null string. An empty value leaves MATCH_PARENT for width and
        // height and -1 for x and y. A non-numeric value throws NumberFormatException from
        // parseInt.
        String tmp = adparam.getValue("width");
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        if (tmp.length() > 0) {
            width = Integer.parseInt(tmp);
        }
        tmp = adparam.getValue("height");
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        if (tmp.length() > 0) {
            height = Integer.parseInt(tmp);
        }
        tmp = adparam.getValue("x");
        int x = -1;
        if (tmp.length() > 0) {
            x = Integer.parseInt(tmp);
        }
        tmp = adparam.getValue("y");
        int y = -1;
        if (tmp.length() > 0) {
            y = Integer.parseInt(tmp);
        }

        //设置封面大小位置，高宽为0时使用屏幕宽度的3/4并居中
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A zero width or height switches to a centred box. For example, a 1080-pixel-wide screen
        // gives 1080/4*3 = 810 wide and 810/4*3 = 202*3 = 606 high, because each integer division
        // runs before the multiplication.
        if (width == 0 || height == 0) {
            width = OppoUtil.getScreenWidth(activity)/4*3;
            height = width/4*3;
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
        } else {
            // Explicit sizes are placed by left and top margins, and -1 is passed for the right
            // and bottom margins.
            lp.width=width;
            lp.height=height;
            lp.setMargins(x, y, -1, -1);
        }
        // The wrapper FrameLayout is the view that is registered and shown, while the inflated
        // layout inside it takes the clicks.
        final FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(nativeAdContainer,lp);
        //加载图片
        if(nativeBean.getImageList() != null && nativeBean.getImageList().size() > 0 && nativeBean.getImageList().get(0) != null){
           // Only the first image URL is used. The ad is registered and added to the container
           // only after its bitmap arrives. A download failure reports an open failure and adds
           // nothing.
           PictureLoader pl = new PictureLoader();
            pl.getPictureBitmap(SDKManager.getInstance().getApplication(), nativeBean.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    imgView.setImageBitmap(bitmap);
                    List<View> list = new ArrayList<>();
                    list.add(nativeAdContainer);
                    if(registerView(frameLayout, list, adparam,nativeBean)){
                        container.addADView(frameLayout, "yuans");
                    }
                }

                @Override
                public void onLoadFail(String url, String reason) {
                    adparam.openFail("", "msg show failed");
                }
            });
        } else {
            adparam.openFail("", "msg show failed");
        }
    }

    /**
     * @Method
     * @Description 展示插屏广告
     * @param adparam
     * @param adContainer
     */
    public void openIntersitial(final ADParam adparam, final ADContainer adContainer) {
        LogUtil.i("OPPO_AD", "openIntersitial adparam.getId:" + adparam.getId());

        final OppoAdData nativeBean = adMap.get(adparam.getId());
        // Unlike openMsg, this path does not require a NativeAd entry, only the parsed and raw
        // data.
        if(nativeBean == null  || nativeBean.getData() == null){
            //展示失败后移除广告
            adparam.openFail("", "unknow error, open failed");
            adMap.remove(adparam.getId());
            natMap.remove(adparam.getId());
            return;
        }

        // An invalid container fails the open but keeps the loaded data, so the ad can be opened
        // again later.
        if(adContainer == null || adContainer.getActivity() == null){
            adparam.openFail("", "adContainer is null");
            return;
        }

        final Activity activity = adContainer.getActivity();
        // The width is recomputed on every open, so it follows the current display size.
        getDisplayMetrics(activity);

        // A null or empty image list, or a null first URL, fails the open with code "-12".
        if(nativeBean.getImageList() == null || nativeBean.getImageList().size() <= 0 || nativeBean.getImageList().get(0)==null){
            adparam.openFail("-12", "img url is null");
            return;
        }

        PictureLoader pl = new PictureLoader();
        pl.getPictureBitmap(SDKManager.getInstance().getApplication(), nativeBean.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                // The plaque height keeps the image's aspect ratio at the plaque width and adds
                // 54dp. For example, a width of 972 and a 600x300 bitmap give 972*300/600 = 486,
                // plus 162 pixels at density 3, which is 648.
                int plaqueHeight = (int)((float) plaqueWidth * bitmap.getHeight() / bitmap.getWidth()) + DipUtils.dip2px(activity, 54.0f);
                NativePlaqueView nativePlaqueView = new NativePlaqueView(adContainer.getActivity());
                nativePlaqueView.renderView(nativeBean, plaqueWidth, plaqueHeight);

                // The close button reports openSuccess before closing, so a closed plaque counts
                // as a completed open.
                nativePlaqueView.setClickCloseListener( new NativePlaqueView.CloseClickListener() {
                    @Override
                    public void closeClicked() {
                        adparam.openSuccess();
                        closeAD(true, adparam);
                    }
                } );

                //收集可点击的子控件，注册视图
                final List<View> clickIdList = new ArrayList<>();
                // The plaque itself and every leaf view except the close button become click
                // targets.
                clickIdList.add(nativePlaqueView);
                putChildViewIntoList(clickIdList, nativePlaqueView);

                // The plaque and its click list are handed to the OppoAdData. This method does not
                // add the view to adContainer itself.
                nativeBean.registerView(nativePlaqueView, clickIdList, (FrameLayout.LayoutParams)nativePlaqueView.getLayoutParams());
            }

            @Override
            public void onLoadFail(String url, String reason) {
                adparam.openFail("", "natPlaque show failed");
            }
        });
    }

    /**
     * 获取view中所有控件（不含关闭按钮）
     * @param viewlist
     * @param parent
     */
    private void putChildViewIntoList(List<View> viewlist, ViewGroup parent){
        // The close button's id is resolved by the resource name "img_close" in the application
        // package. getIdentifier returns 0 when no such name exists.
        int closeId = SDKManager.getInstance().getApplication().getResources().getIdentifier("img_close", "id", SDKManager.getInstance().getApplication().getPackageName());
        // Recurses into ViewGroups that have children and does not add them itself. Empty
        // ViewGroups and plain views are added unless their id is the close id. For example, a
        // LinearLayout holding a TextView and img_close adds only the TextView.
        for(int i =0; i< parent.getChildCount(); i++){
            if( parent.getChildAt(i) instanceof ViewGroup){
                ViewGroup child =(ViewGroup) parent.getChildAt(i);
                if(child.getChildCount() > 0){
                    putChildViewIntoList(viewlist, child);
                }else{
                    if(parent.getChildAt(i).getId() != closeId)
                        viewlist.add(child);
                }

            }else{
                if(parent.getChildAt(i).getId() != closeId)
                    viewlist.add( parent.getChildAt(i));
            }
        }
    }
    /**
     * Set to true just before a banner is registered, and to false when a banner has no image to
     * show.
     */
    boolean isOpenBanner;

    /**
     * 打开原生Banner
     * @param adparam
     * @param container
     */
    public void openBanner(final ADParam adparam, ADContainer container) {
        // Missing data fails the open and drops both map entries for the id.
        final OppoAdData nativeBean = adMap.get(adparam.getId());
        if(nativeBean == null || nativeBean.getData() == null){
            //展示失败后移除广告
            adparam.openFail("", "unknow error, open failed");
            adMap.remove(adparam.getId());
            natMap.remove(adparam.getId());
            return;
        }
        final INativeAdData iNativeAdData =(INativeAdData) nativeBean.getData();
        Activity activity = container.getActivity();
        LogUtil.i("OPPO_AD", "openBanner");
        // Inflated without a parent, so the root keeps no layout params until the container adds
        // it.
        View view = LayoutInflater.from(activity).inflate(OppoUtil.getLayoutId(activity, "native_all_banner"),null,false);
        final ImageView iconView = view.findViewById(OppoUtil.getViewId(activity, "img_icon"));
        TextView tv_tittle = view.findViewById(OppoUtil.getViewId(activity, "tv_tittle"));
        TextView tv_desc = view.findViewById(OppoUtil.getViewId(activity, "tv_desc"));
        ImageView img_close = view.findViewById(OppoUtil.getViewId(activity, "img_close"));
        // A null title or description becomes an empty string rather than being passed to setText.
        tv_tittle.setText(nativeBean.getTitle() != null ? nativeBean.getTitle() : "");
        tv_desc.setText(nativeBean.getDesc() != null ? nativeBean.getDesc() : "");

        //设置ICON Bitmap
        if(!TextUtils.isEmpty(nativeBean.getIconUrl())){
            // The icon URL is preferred when present. Otherwise the first image fills the icon
            // slot. A download failure is ignored in both branches, and the banner is still shown
            // with an empty icon.
            PictureLoader pl = new PictureLoader();
            pl.getPictureBitmap(SDKManager.getInstance().getApplication(), nativeBean.getIconUrl(), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    iconView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String reason) {

                }
            });
        }else{
            // Without an icon and without a usable first image, the banner fails before any view
            // is registered.
            if(nativeBean.getImageList() == null || nativeBean.getImageList().size() <= 0 || nativeBean.getImageList().get(0)== null){
                isOpenBanner = false;
                LogUtil.i("OPPO_AD", "openBanner openFail：not bitmap");
                adparam.openFail("", "ad image is null");
                return;
            }

            PictureLoader pl = new PictureLoader();
            pl.getPictureBitmap(SDKManager.getInstance().getApplication(), nativeBean.getImageList().get(0), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    iconView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String reason) {

                }
            });
        }


        //增加关闭逻辑
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "Click to close banner");
                closeAD(true, adparam);
            }
        });

        // The flag is set before registration, so it stays true even if registerView returns
        // false.
        isOpenBanner = true;
        LogUtil.i("OPPO_AD", "openBanner addview");
        List<View> list = new ArrayList<>();
        list.add(view);
        // The inflated root is both the registered view and its own click target. It is added
        // under the "natBanner" tag only after a successful registration.
        if(registerView((ViewGroup) view, list, adparam, nativeBean)){
            container.addADView(view, "natBanner");
        }
    }

    /**
     * 展示导购视频
     * @param adparam
     * @param adContainer
     */
    public void openVideo(final ADParam adparam, ADContainer adContainer) {
        final OppoAdData nativeBean = adMap.get(adparam.getId());
        // The video also needs the media view that loadVideoAD sets, so data loaded by loadAD
        // fails here.
        if(nativeBean == null || nativeBean.getData() == null || nativeBean.getMediaView() == null ){
            //展示失败后移除广告
            adparam.openFail("", "unknow error, open failed");
            adMap.remove(adparam.getId());
            natMap.remove(adparam.getId());
            return;
        }

        // The texts come from the raw SDK object, not from the copies kept in OppoAdData.
        final INativeAdData iNativeAdData =(INativeAdData) nativeBean.getData();
        Activity activity = adContainer.getActivity();

        LogUtil.i("OPPO_AD", "openVideo");
        //oppo_native_video
        View view = LayoutInflater.from(activity).inflate(OppoUtil.getLayoutId(activity, "oppo_native_video"),null,false);
        //设置标题
        TextView titleTextView = view.findViewById(OppoUtil.getViewId(activity, "title_tv"));
        titleTextView.setText(iNativeAdData.getTitle() != null ? iNativeAdData.getTitle() : "");
        //设置详情
        TextView descTextView =  view.findViewById(OppoUtil.getViewId(activity, "desc_tv"));
        descTextView.setText(iNativeAdData.getDesc() != null ? iNativeAdData.getDesc() : "");
        //设置按钮默认名字
        final TextView button =  view.findViewById(OppoUtil.getViewId(activity, "click_bn"));
        button.setText(iNativeAdData.getClickBnText() != null ? iNativeAdData.getClickBnText() : "");

        //设置关闭点击
        View close = view.findViewById(OppoUtil.getViewId(activity, "close_iv"));
        // Closing destroys the NativeAd and reports the closed status.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i("OPPO_AD", "onClick close");
                closeAD(true, adparam);
            }
        });

        //设置按钮文字变更回调，文字非空时更新按钮
        nativeBean.setButtonTextChannger(new OppoAdData.ButtonTextChannger() {
            // Empty text is ignored, so the button keeps its previous label.
            @Override
            public void onText(String text) {
                if(!TextUtils.isEmpty(text)){
                    button.setText(text);
                }
            }
        });


        // The media view must have no parent here, because Android's addView throws
        // IllegalStateException for a child that is already attached.
        FrameLayout container =  view.findViewById(OppoUtil.getViewId(activity, "video_container"));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(nativeBean.getMediaView(), layoutParams);

        // The logo view keeps its layout default when no logo bitmap was downloaded.
        if(nativeBean.getAdLogo() != null) {

            ImageView logo = view.findViewById(OppoUtil.getViewId(activity, "logo_iv"));
            logo.setImageBitmap(nativeBean.getAdLogo());

        }

        //注册点击
        List<View> list = new ArrayList<>();
        // Both the button and the whole layout send clicks to the SDK.
        list.add(button);
        list.add(view);

        if(registerView((ViewGroup) view, list, adparam, nativeBean)){
            // The view is added under the same "natBanner" tag that openBanner uses.
            adContainer.addADView(view, "natBanner");
        }
    }

    /**
     * 关闭原生广告界面
     * @param withaction
     * @param adparam
     */
    public void closeAD(boolean withaction, final ADParam adparam) {
        LogUtil.i("OPPO_AD", "closeBanner " + adparam.getType());
        // The shown view is removed first, before any of the map entries are touched.
        UIConmentUtil.removeView(adViewMap.get(adparam.getId()));

        try {
            // The NativeAd is destroyed and the data entry dropped only when a NativeAd is still
            // stored. If it was already removed, the adMap entry for the id remains.
            if(natMap.get(adparam.getId()) != null){
                LogUtil.i("OPPO_AD", "native banner destroy nativeAd");
                NativeAd nativeAd = natMap.get(adparam.getId());
                if(nativeAd != null){
                    nativeAd.destroyAd();
                }
                adMap.remove(adparam.getId());
                natMap.remove(adparam.getId());
            }

            // The view entry is cleared whether or not a NativeAd was found.
            adViewMap.remove(adparam.getId());

        }catch (Exception e){
            // Exceptions from destroyAd or from the map updates are printed and do not stop the
            // status report below.
            e.printStackTrace();
        }

        // Every call site in this class passes true, so closing always marks the ADParam as
        // closed.
        if (withaction) {
            adparam.setStatusClosed();
        }
    }

    public void onDestroy() {

        // Removes every tracked view from the screen, destroys every stored NativeAd and then
        // clears all three maps. No ADParam is given a closed status.
        for(int  i=0; i<adViewMap.size(); i++){
            View v = adViewMap.valueAt(i);
            if(v != null)
                UIConmentUtil.removeView(v);
        }

        for(int  i=0; i<natMap.size(); i++){
            NativeAd nativeAd = natMap.valueAt(i);
            if(nativeAd != null)
                nativeAd.destroyAd();
        }

        adMap.clear();
        adViewMap.clear();
        natMap.clear();


    }
}
