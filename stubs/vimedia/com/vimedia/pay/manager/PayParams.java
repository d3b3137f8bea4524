// Replacement of the host framework's PayParams, written for this project.
package com.vimedia.pay.manager;

/** One payment order and, once finished, its result. */
public class PayParams {
    private int payId;
    private int payPrice; // fen
    private String payDesc;
    private String payCode;
    private int payTimes;
    private BasePayAgent payAgent;
    private int payResult;
    private String reason;
    private String reasonCode;
    private String tradeId;
    private String userdata;

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public int getPayTimes() {
        return payTimes;
    }

    public void setPayTimes(int payTimes) {
        this.payTimes = payTimes;
    }

    public BasePayAgent getPayAgent() {
        return payAgent;
    }

    public void setPayAgent(BasePayAgent payAgent) {
        this.payAgent = payAgent;
    }

    public int getPayResult() {
        return payResult;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    @Override
    public String toString() {
        return "PayParams{id=" + payId + ", price=" + payPrice + ", desc=" + payDesc + ", code=" + payCode
                + ", times=" + payTimes + ", agent=" + (payAgent != null ? payAgent.getClass().getName() : null)
                + ", result=" + payResult + ", reason=" + reason + ", reasonCode=" + reasonCode
                + ", tradeId=" + tradeId + ", userdata=" + userdata + "}";
    }
}
