package com.heytap.nearx.track.crash;

import com.heytap.nearx.track.crash.storage.EventRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the sources' events and one crash into the records to store.
 */
public class EventProcessor {
    private final List<TrackEvent> events;

    public EventProcessor(List<TrackEvent> events) {
        this.events = events == null ? Collections.<TrackEvent>emptyList() : events;
    }

    // One record per non-null event, each carrying the crash; with no event at all, one "crash"
    // record without values, so a crash is never lost.
    public List<EventRecord> process(Thread thread, Throwable throwable) {
        String threadName = thread == null ? "" : thread.getName();
        String exception = String.valueOf(throwable);
        String stackTrace = stackTraceOf(throwable);
        long time = System.currentTimeMillis();

        List<EventRecord> records = new ArrayList<EventRecord>();
        for (TrackEvent event : this.events) {
            if (event != null) {
                records.add(new EventRecord(event.getSource(), event.getValues(), threadName,
                        exception, stackTrace, time));
            }
        }
        if (records.isEmpty()) {
            records.add(new EventRecord("crash", null, threadName, exception, stackTrace, time));
        }
        return records;
    }

    // Not Log.getStackTraceString: it returns "" when a cause is an UnknownHostException.
    private static String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
