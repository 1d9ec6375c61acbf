package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

/**
 * Usage tracking. There is no collection server: each event is written to the log (tag "TBS") while
 * tracking is initialised, and nothing before init or after uninit.
 */
public class TBS {
    private static final String TAG = "TBS";
    private static volatile boolean inited;
    private static volatile boolean debug;
    private static String environment, appKey, channel, user;

    public static void setEnvironment(Context context, String name) {
        environment = name;
    }

    public static void setKey(String key, String secret) {
        appKey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    public static void turnDebug() {
        debug = true;
    }

    public static void init() {
        inited = true;
        commit("init", environment + " key=" + appKey + " channel=" + channel);
    }

    public static void uninit() {
        inited = false;
    }

    public static void updateUserAccount(String name) {
        user = name;
    }

    static void commit(String event, String arg) {
        if (inited) {
            if (debug) {
                Log.d(TAG, event + " " + arg + " user=" + user);
            } else {
                Log.i(TAG, event + " " + arg);
            }
        }
    }

    public static class Page {
        public static void create(String page) {
            commit("page.create", page);
        }

        public static void enter(String page) {
            commit("page.enter", page);
        }

        public static void leave(String page) {
            commit("page.leave", page);
        }

        public static void destroy(String page) {
            commit("page.destroy", page);
        }

        public static void goBack() {
            commit("page.back", "");
        }

        public static void ctrlClicked(CT type, String name) {
            commit("click." + type, name);
        }

        public static void itemSelected(CT type, String name, int position) {
            commit("select." + type, name + "#" + position);
        }
    }

    public static class Adv {
        public static void ctrlClicked(CT type, String name, String... args) {
            commit("click." + type, name + " " + java.util.Arrays.toString(args));
        }
    }

    public static class CrashHandler {
        /** This tracker installs no crash handler, so there is nothing to turn off. */
        public static void turnOff() {
        }
    }

    /** Custom events, reached by reflection (a public no-argument constructor is needed). */
    public static class Ext {
        public Ext() {
        }

        public void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3) {
            commit("event." + eventId, page + " " + arg1 + " " + arg2 + " " + arg3);
        }
    }
}
