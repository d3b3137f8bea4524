// Stand-in for the OPPO ad SDK class InitParams, written for this project (serves registered
// test creatives, no network).
package com.heytap.msp.mobad.api;

public final class InitParams {
    final boolean debug;

    private InitParams(Builder b) {
        debug = b.debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}
