package com.cyrarex.kakalib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KaKaLibUtils {
    private static final String PREFS = "kakalib";
    private static final String KEY_WHITE_HOSTS = "white_hosts";
    private static final String KEY_PR_MSG = "huoyan_pr_msg";

    /** Caches the white-host list read from the server. */
    public static void writeWhiteHosts(Context context, String hosts) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_WHITE_HOSTS, hosts).commit();
    }

    /** Caches the promotion message read from the server. */
    public static void writeHuoyanPRMsg(Context context, String msg) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PR_MSG, msg).commit();
    }

    public static String readHuoyanPRMsg(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PR_MSG, null);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isHttpUrl(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim().toLowerCase();
        return t.startsWith("http://") || t.startsWith("https://");
    }

    /** Writes the bytes to the file; false when that fails. */
    public static boolean saveFile(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher screen; false when it has none. */
    public static boolean openApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Opens the URL in a browser; false when none can show it. */
    public static boolean openAnUrlByBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyTextToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("kakalib", text));
        return true;
    }

    /** Shows the text with the web addresses in it as links. */
    public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}
