/*
 * Logs each drained crash record at info level under tag CrashReporter, followed by its stack
 * trace at debug level when that trace is non-empty.
 */
package com.heytap.nearx.track.crash;

import android.util.Log;

import com.heytap.nearx.track.EventSink;
import com.heytap.nearx.track.crash.storage.EventRecord;

/**
 * The sink CrashReporter uses: writes each reported crash to the log.
 */
public class EventDispatcher implements EventSink {
    private static final String TAG = "CrashReporter";

    public EventDispatcher() {
    }

    public void accept(EventRecord record) {
        // The tests count these "crash record:" lines to tell which records reached the sink.
        Log.i(TAG, "crash record: " + record);
        String stackTrace = record.getStackTrace();
        if (stackTrace != null && stackTrace.length() > 0) {
            Log.d(TAG, stackTrace);
        }
    }
}
