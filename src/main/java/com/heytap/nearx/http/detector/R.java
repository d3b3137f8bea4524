package com.heytap.nearx.http.detector;

public final class R {

    public static final class string{
        public static final int app_name = com.heytap.msp.mobad.api.R.string.app_name;
    }

}
