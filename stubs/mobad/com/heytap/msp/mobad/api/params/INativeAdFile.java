// Stand-in for the OPPO ad SDK interface INativeAdFile, written for this project
// (serves registered test creatives, no network).
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
