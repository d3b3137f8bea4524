// Replacement of the host framework's BaseAdapter, written for this project.
package com.vimedia.ad.common;

import android.app.Activity;

/** An ad network plug-in as the host drives it. */
public abstract class BaseAdapter {

    public boolean init(Activity activity) {
        return true;
    }

    // True when the adapter consumed the back key.
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
    }

    public abstract void loadAdSource(ADSourceParam param);

    public abstract void loadAD(ADParam param);

    public abstract void checkAD(ADParam param);

    public abstract void openAD(ADParam param, ADContainer container);

    public abstract void closeAD(ADParam param);

    public abstract String getName();
}
