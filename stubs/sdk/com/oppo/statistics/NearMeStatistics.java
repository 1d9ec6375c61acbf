package com.oppo.statistics;

import android.content.Context;

/**
 * Stand-in for the vendor's analytics SDK (com.oppo.statistics.NearMeStatistics), which no registry
 * serves. Nothing is sent or kept.
 */
public class NearMeStatistics {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, int count) {
    }
}
