// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent).
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Counts the events it is given instead of sending them. */
public final class MobclickAgent {
    private static final Map<String, Integer> EVENTS = new HashMap<>();

    private MobclickAgent() {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = EVENTS.get(eventId);
        EVENTS.put(eventId, count == null ? 1 : count + 1);
    }

    /** How often onEvent was called with this id. */
    public static synchronized int getEventCount(String eventId) {
        Integer count = EVENTS.get(eventId);
        return count == null ? 0 : count;
    }
}
