// Stand-in for the OPPO ad SDK class SplashAdParams, written for this project
// (serves registered test creatives, no network). Values are only carried.
package com.heytap.msp.mobad.api.params;

public final class SplashAdParams {
    private final long fetchTimeout;
    private final String title;
    private final String desc;

    private SplashAdParams(Builder b) {
        fetchTimeout = b.fetchTimeout;
        title = b.title;
        desc = b.desc;
    }

    @Override
    public String toString() {
        return "SplashAdParams{fetchTimeout=" + fetchTimeout + ", title=" + title + ", desc=" + desc + "}";
    }

    public static final class Builder {
        private long fetchTimeout;
        private String title;
        private String desc;

        public Builder setFetchTimeout(long fetchTimeout) {
            this.fetchTimeout = fetchTimeout;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
