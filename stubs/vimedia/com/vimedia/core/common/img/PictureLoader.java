// Replacement of the host framework's PictureLoader, written for this project.
package com.vimedia.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vimedia.core.common.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads a picture (file:, http:, https:) and decodes it off the main thread; the listener is
 * always answered on the main thread.
 */
public class PictureLoader {
    private static final String TAG = "PictureLoader";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PictureLoader-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String reason);
    }

    public void getPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        if (TextUtils.isEmpty(url)) {
            answer(listener, url, null, "url is empty");
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String reason = null;
                try {
                    bitmap = load(url);
                    if (bitmap == null) {
                        reason = "decode failed";
                    }
                } catch (Exception e) {
                    reason = "read failed: " + e;
                }
                answer(listener, url, bitmap, reason);
            }
        });
    }

    private static Bitmap load(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new java.io.IOException("HTTP " + code);
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    private static void answer(final PictureBitmapListener listener, final String url, final Bitmap bitmap, final String reason) {
        if (bitmap == null) {
            LogUtil.e(TAG, "load fail " + url + ": " + reason);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onLoadSuccess(url, bitmap);
                } else {
                    listener.onLoadFail(url, reason);
                }
            }
        });
    }
}
