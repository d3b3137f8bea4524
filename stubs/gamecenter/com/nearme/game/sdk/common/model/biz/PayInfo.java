// Stand-in for the OPPO game-center SDK class PayInfo, written for this project.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private final String order;
    private final String attach;
    private final int amount;
    private String productDesc;
    private String productName;
    private boolean showCpSmsChannel;
    // Only carried; the stand-in never calls it.
    private String callbackUrl;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public void setProductName(String productName) { this.productName = productName; }

    public void setShowCpSmsChannel(boolean showCpSmsChannel) { this.showCpSmsChannel = showCpSmsChannel; }

    public void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }

    public String getOrder() { return order; }

    public String getAttach() { return attach; }

    public int getAmount() { return amount; }

    public String getProductName() { return productName; }
}
