package com.heytap.nearx.track.crash;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values one source contributes to a crash report.
 */
public class TrackEvent {
    private final String source;
    private final Map<String, String> values;

    // The values are copied, so later changes to the caller's map do not reach the report.
    public TrackEvent(String source, Map<String, String> values) {
        this.source = source;
        this.values = values == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
    }

    public String getSource() {
        return this.source;
    }

    public Map<String, String> getValues() {
        return this.values;
    }
}
