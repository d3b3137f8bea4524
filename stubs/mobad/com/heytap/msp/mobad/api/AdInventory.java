// Stand-in for the OPPO ad SDK, written for this project: registry of the test creatives the
// stand-in serves (no network). Not part of the real SDK.
package com.heytap.msp.mobad.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdInventory {
    public static final int NO_FILL = 10003;

    public static class Creative {
        public String title;
        public String desc;
        public String buttonText;
        public List<String> imageUrls = new ArrayList<>();
        public String iconUrl;
        public String logoUrl;
        public int creativeType;
        public String appPackage;
        public boolean rewarded;
        public long latencyMillis = 0;
        public long durationMillis = 5000;
        public long watchMillis = -1;
    }

    private static final Map<String, Creative> CREATIVES = new HashMap<>();

    private AdInventory() {
    }

    public static synchronized void register(String posId, Creative c) {
        CREATIVES.put(posId, c);
    }

    public static synchronized void clear() {
        CREATIVES.clear();
    }

    /** The creative registered for posId, or null (no fill). */
    public static synchronized Creative find(String posId) {
        return CREATIVES.get(posId);
    }

    public static String noFillMessage(String posId) {
        return "no fill for position " + posId;
    }
}
