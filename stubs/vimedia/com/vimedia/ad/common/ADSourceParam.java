// Replacement of the host framework's ADSourceParam, written for this project.
package com.vimedia.ad.common;

public class ADSourceParam {
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
