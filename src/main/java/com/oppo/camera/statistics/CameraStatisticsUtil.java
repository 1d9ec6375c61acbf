package com.oppo.camera.statistics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.oppo.statistics.NearMeStatistics;

/**
 * Usage-statistics hook: hands page visits and events to the statistics SDK.
 */
public class CameraStatisticsUtil {
    private static final String TAG = "CameraStatisticsUtil";

    private CameraStatisticsUtil() {
    }

    public static void onResume(Activity activity) {
        NearMeStatistics.onResume(activity);
    }

    public static void onPause(Activity activity) {
        NearMeStatistics.onPause(activity);
    }

    /**
     * Records one event; a non-null mode is appended so events can be told apart per capture mode.
     */
    public static void statistics(Context context, String event, String mode) {
        Log.v(TAG, "statistics(), event: " + event + ", mode: " + mode);
        if (context == null || event == null) {
            return;
        }
        NearMeStatistics.onEvent(context, mode == null ? event : event + "_" + mode, 1);
    }
}
