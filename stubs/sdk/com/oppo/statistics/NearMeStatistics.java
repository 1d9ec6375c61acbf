package com.oppo.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's analytics SDK (com.oppo.statistics.NearMeStatistics), which no registry
 * serves. Nothing is sent anywhere: page visits and events are recorded in memory.
 */
public class NearMeStatistics {
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void onResume(Context context) {
        sEvents.add("resume:" + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        sEvents.add("pause:" + context.getClass().getName());
    }

    public static synchronized void onEvent(Context context, String eventId, int count) {
        sEvents.add(eventId + ":" + count);
    }

}
