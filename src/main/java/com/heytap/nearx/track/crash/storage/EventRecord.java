package com.heytap.nearx.track.crash.storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stored crash record: a source's values together with the crash.
 */
public class EventRecord {
    // 0 until EventStore stores the record and assigns its id.
    private long id;
    private final String source;
    private final Map<String, String> values;
    private final String thread;
    private final String exception;
    private final String stackTrace;
    private final long time;

    public EventRecord(String source, Map<String, String> values, String thread, String exception,
                       String stackTrace, long time) {
        this(0L, source, values, thread, exception, stackTrace, time);
    }

    EventRecord(long id, String source, Map<String, String> values, String thread,
                String exception, String stackTrace, long time) {
        this.id = id;
        this.source = source;
        this.values = values == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
        this.thread = thread;
        this.exception = exception;
        this.stackTrace = stackTrace;
        this.time = time;
    }

    public long getId() {
        return this.id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getSource() {
        return this.source;
    }

    public Map<String, String> getValues() {
        return this.values;
    }

    public String getThread() {
        return this.thread;
    }

    public String getException() {
        return this.exception;
    }

    public String getStackTrace() {
        return this.stackTrace;
    }

    public long getTime() {
        return this.time;
    }

    // The values as JSON text, as they are stored; a null value is stored as JSON null.
    String valuesToJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : this.values.entrySet()) {
                json.put(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException e) {
            // put only throws for a null key, and keys are never null here
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    // Reads values written by valuesToJson; null or unreadable text gives no values.
    static Map<String, String> valuesFromJson(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (text == null) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.isNull(key) ? null : json.optString(key));
            }
        } catch (JSONException e) {
            values.clear();
        }
        return values;
    }

    // One line: line breaks in the exception message are written as \n.
    public String toString() {
        String oneLineException = this.exception == null ? null
                : this.exception.replace("\r", "\\r").replace("\n", "\\n");
        return "EventRecord{id=" + this.id + ", source=" + this.source + ", thread=" + this.thread
                + ", exception=" + oneLineException + ", time=" + this.time + "}";
    }
}
