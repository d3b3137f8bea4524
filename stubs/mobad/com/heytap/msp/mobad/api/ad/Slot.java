// Part of the stand-in for the OPPO ad SDK, written for this project (serves registered test
// creatives, no network): per-ad helper that looks up the creative, posts callbacks on the main
// looper and cancels them on destroy.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.params.INativeAdFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

final class Slot {
    static final String TAG = "MobAdStandIn";

    interface Filled {
        void run(AdInventory.Creative c);
    }

    interface Failed {
        void run(int code, String msg);
    }

    final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    Slot(String posId) {
        this.posId = posId;
    }

    /** Looks the creative up now; posts filled after its latency, or failed with NO_FILL. */
    void load(Filled filled, Failed failed) {
        if (destroyed) {
            log("loadAd after destroyAd ignored");
            return;
        }
        final AdInventory.Creative c = AdInventory.find(posId);
        if (c == null) {
            post(0, () -> failed.run(AdInventory.NO_FILL, AdInventory.noFillMessage(posId)));
        } else {
            post(c.latencyMillis, () -> filled.run(c));
        }
    }

    /** Posts the non-null steps on the main looper, all due delayMillis from now, in order. */
    void post(long delayMillis, Runnable... steps) {
        long at = SystemClock.uptimeMillis() + Math.max(0, delayMillis);
        for (Runnable r : steps) {
            if (r != null) handler.postAtTime(r, at);
        }
    }

    /** Logs the callback and calls it on the listener, if there is one. */
    <L> void fire(L listener, String callbackName, Consumer<L> call) {
        log(callbackName + (listener == null ? " (no listener)" : ""));
        if (listener != null) call.accept(listener);
    }

    void log(String msg) {
        Log.i(TAG, posId + ": " + msg);
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        log("destroyAd");
    }

    boolean isDestroyed() {
        return destroyed;
    }

    static TextView creativeView(Context context, AdInventory.Creative c) {
        TextView v = new TextView(context);
        v.setBackgroundColor(Color.WHITE);
        v.setTextColor(Color.BLACK);
        v.setPadding(24, 24, 24, 24);
        if (c != null) showCreative(v, c);
        return v;
    }

    static void showCreative(TextView v, AdInventory.Creative c) {
        v.setText((c.title == null ? "" : c.title) + "\n" + (c.desc == null ? "" : c.desc));
    }

    static List<INativeAdFile> files(String... urls) {
        List<INativeAdFile> list = new ArrayList<>();
        for (String url : urls) {
            if (url != null && !url.isEmpty()) list.add(() -> url);
        }
        return list;
    }

    static List<INativeAdFile> files(List<String> urls) {
        return urls == null ? new ArrayList<>() : files(urls.toArray(new String[0]));
    }
}
