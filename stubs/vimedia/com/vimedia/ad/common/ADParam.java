// Replacement of the host framework's ADParam, written for this project.
package com.vimedia.ad.common;

import com.vimedia.ad.nat.NativeAdData;
import com.vimedia.core.common.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One ad slot request from the host: its values, its state, and the reports the adapter makes on
 * it. Every report is logged and handed to the host's ReportListener.
 */
public class ADParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ADParam";
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static volatile ReportListener sReportListener;

    public enum Status { IDLE, LOAD_SUCCESS, LOAD_FAIL, OPENED, OPEN_SUCCESS, OPEN_FAIL, CLOSED }

    public enum EVENTStatus { LOADSUCC, LOADFAIL, LOADDATAFAIL, SHOW, CLICKED, CLOSE }

    public interface ReportListener {
        void onReport(ADParam param, String report);
    }

    private final int id;
    private final HashMap<String, String> values;
    private volatile Status status = Status.IDLE;
    private transient NativeAdData nativeData;

    public ADParam(HashMap<String, String> values) {
        this.id = sNextId.getAndIncrement();
        this.values = values != null ? new HashMap<>(values) : new HashMap<String, String>();
    }

    public static void setReportListener(ReportListener l) {
        sReportListener = l;
    }

    public int getId() {
        return id;
    }

    // Raw values: null when the key is absent.
    public String getType() {
        return values.get("type");
    }

    public String getCode() {
        return values.get("code");
    }

    public String getOpenType() {
        return values.get("openType");
    }

    public String getValue(String key) {
        String v = values.get(key);
        return v != null ? v : "";
    }

    public Status getStatus() {
        return status;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public void setStatusLoadSuccess() {
        status = Status.LOAD_SUCCESS;
        report("setStatusLoadSuccess()");
    }

    public void setStatusLoadFail(String code, String msg) {
        status = Status.LOAD_FAIL;
        report("setStatusLoadFail(" + code + ", " + msg + ")");
    }

    public void setStatusOpened() {
        status = Status.OPENED;
        report("setStatusOpened()");
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
        report("setStatusClosed()");
    }

    public void openSuccess() {
        status = Status.OPEN_SUCCESS;
        report("openSuccess()");
    }

    public void openFail(String code, String msg) {
        status = Status.OPEN_FAIL;
        report("openFail(" + code + ", " + msg + ")");
    }

    public void onClicked() {
        report("onClicked()");
    }

    public void onADShow() {
        report("onADShow()");
    }

    public void onDataLoaded() {
        report("onDataLoaded()");
    }

    public void setNativeDataLoadSuccess(NativeAdData data) {
        nativeData = data;
        status = Status.LOAD_SUCCESS;
        report("setNativeDataLoadSuccess()");
    }

    // Splash events of a splash shown outside any slot: reported with a null param.
    public static void splashTrack(String agent, EVENTStatus event, String code) {
        String report = "splashTrack(" + agent + ", " + event + ", " + code + ")";
        LogUtil.i(TAG, report);
        ReportListener l = sReportListener;
        if (l != null) {
            l.onReport(null, report);
        }
    }

    private void report(String report) {
        LogUtil.i(TAG, "id=" + id + " type=" + getType() + " " + report);
        ReportListener l = sReportListener;
        if (l != null) {
            l.onReport(this, report);
        }
    }

    @Override
    public String toString() {
        return "ADParam{id=" + id + ", type=" + getType() + ", code=" + getCode() + ", status=" + status + "}";
    }
}
