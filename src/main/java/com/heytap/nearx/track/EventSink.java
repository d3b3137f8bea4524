package com.heytap.nearx.track;

import com.heytap.nearx.track.crash.storage.EventRecord;

/**
 * Receives stored crash records when CrashReporter drains the store.
 */
public interface EventSink {
    // A record is deleted from the store only after accept returns for its whole batch.
    void accept(EventRecord record);
}
