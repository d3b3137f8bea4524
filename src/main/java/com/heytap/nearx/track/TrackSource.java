package com.heytap.nearx.track;

import com.heytap.nearx.track.crash.TrackEvent;

/**
 * Something registered with CrashReporter.addListener that contributes values to a crash report.
 */
public interface TrackSource {
    // Called on CrashReporter's worker thread while a crash is being recorded; null contributes
    // nothing.
    TrackEvent getEvent();
}
