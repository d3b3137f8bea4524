/*
 * Extends NativeAdData with the OPPO SDK objects for one ad: the advance and plain native ads and
 * their data, a preloaded image and icon, and a listener for button text. OPPONativeSplash reads
 * iNativeAdData, falling back to getData, and uses getImage in place of the first image URL. It
 * calls getNativeAd to destroy the ad on close and isSplash to choose between splash tracking and
 * ADParam callbacks.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.nat.NativeAdData;

public class OppoAdData extends NativeAdData {
    private NativeAdvanceAd nativeAdvanceAd;
    private INativeAdvanceData iNativeAdvanceData;
    private NativeAd nativeAd;
    private INativeAdData iNativeAdData;
    /**
     * When set, OPPONativeSplash shows this bitmap at once instead of downloading the first image
     * URL.
     */
    private Bitmap image;
    private Bitmap icon;
    private ButtonTextChannger textChannger;

    public OppoAdData(Context context, ADParam adParam) {
        super(context, adParam);
    }

    /**
     * Replaces the inherited mADParam, which getADParam and isSplash read.
     */
    public void setADParam(ADParam adParam) {
        mADParam = adParam;
    }

    public NativeAdvanceAd getNativeAdvanceAd() {
        return nativeAdvanceAd;
    }

    public void setNativeAdvanceAd(NativeAdvanceAd nativeAdvanceAd) {
        this.nativeAdvanceAd = nativeAdvanceAd;
    }

    public INativeAdvanceData getiNativeAdvanceData() {
        return iNativeAdvanceData;
    }

    public void setiNativeAdvanceData(INativeAdvanceData iNativeAdvanceData) {
        this.iNativeAdvanceData = iNativeAdvanceData;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public INativeAdData getiNativeAdData() {
        return iNativeAdData;
    }

    public void setiNativeAdData(INativeAdData iNativeAdData) {
        this.iNativeAdData = iNativeAdData;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public ButtonTextChannger getButtonTextChannger() {
        return textChannger;
    }

    public void setButtonTextChannger(ButtonTextChannger textChannger) {
        this.textChannger = textChannger;
    }

    /**
     * A button text set on the data reaches the channger, so the button on screen follows it.
     */
    @Override
    public void setButtonText(String buttonText) {
        super.setButtonText(buttonText);
        if (textChannger != null)
            textChannger.onText(buttonText);
    }

    /**
     * Callback for the current view, called with each new button text.
     */
    public interface ButtonTextChannger {
        void onText(String buttonText);
    }

    /**
     * True only when a param exists and its "isSplash" value is "Splash"; with no param it is
     * false.
     */
    public boolean isSplash() {
        if (null != mADParam)
            return TextUtils.equals(mADParam.getValue("isSplash"), "Splash");
        return false;
    }
}
