package com.cyrarex.kakalib.util;

import android.content.Context;

/**
 * Finds the library's resources by name in the host app's package, so the library can ship as a
 * jar. When a name is missing the given fallback is returned.
 */
public class KakaLibResourceUtil {

    private static int find(Context context, String name, String type, int fallback) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? fallback : id;
    }

    public static int getLayoutIdByName(Context context, String name, int fallback) {
        return find(context, name, "layout", fallback);
    }

    public static int getIdByName(Context context, String name, int fallback) {
        return find(context, name, "id", fallback);
    }

    public static int getDrawableIdByName(Context context, String name, int fallback) {
        return find(context, name, "drawable", fallback);
    }

    public static int getStringIdByName(Context context, String name, int fallback) {
        return find(context, name, "string", fallback);
    }

    public static int getRawIdByName(Context context, String name, int fallback) {
        return find(context, name, "raw", fallback);
    }

    /** Returns the colour value itself (not its id); the fallback is a colour value too. */
    public static int getColorByName(Context context, String name, int fallback) {
        int id = find(context, name, "color", 0);
        return id == 0 ? fallback : context.getResources().getColor(id);
    }
}
