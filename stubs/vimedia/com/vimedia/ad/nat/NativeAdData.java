// Replacement of the host framework's NativeAdData, written for this project.
package com.vimedia.ad.nat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.LogUtil;

import java.util.List;

/** The content of one native ad, filled by the adapter and shown by the host. */
public class NativeAdData {
    private static final String TAG = "NativeAdData";

    protected Context mContext;
    protected ADParam mADParam;

    private String title;
    private String desc;
    private String buttonText;
    private Bitmap adLogo;
    private Object data;
    private List<String> imageList;
    private String renderType;
    private String iconUrl;
    private FrameLayout mediaView;
    private NativeData.MediaListener mediaListener;
    private NativeData.RegisterListener registerListener;

    public NativeAdData(Context context, ADParam adParam) {
        this.mContext = context;
        this.mADParam = adParam;
    }

    public ADParam getADParam() {
        return mADParam;
    }

    public void setTittle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setIconBitmapUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setMediaView(FrameLayout mediaView) {
        this.mediaView = mediaView;
    }

    public FrameLayout getMediaView() {
        return mediaView;
    }

    public void setMediaListener(NativeData.MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public NativeData.MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setRegisterListener(NativeData.RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * Puts the view on screen (a detached view goes into the current activity's content with lp)
     * and hands it to the register listener.
     */
    public void registerView(ViewGroup view, List<View> clickViews, FrameLayout.LayoutParams lp) {
        if (view == null) {
            LogUtil.e(TAG, "registerView: no view");
            return;
        }
        if (view.getParent() == null) {
            Activity activity = SDKManager.getInstance().getCurrentActivity();
            View content = activity != null ? activity.findViewById(android.R.id.content) : null;
            if (content instanceof ViewGroup) {
                FrameLayout.LayoutParams params = lp != null ? lp
                        : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) content).addView(view, params);
            } else {
                LogUtil.e(TAG, "registerView: no activity to show the view in");
            }
        } else if (lp != null && view.getParent() instanceof FrameLayout) {
            view.setLayoutParams(lp);
        }
        if (registerListener != null) {
            registerListener.registerAd(view, clickViews, lp);
        }
    }
}
