/*
 * Wraps the TBS tracking library with app-named page, click, search and account events. init must
 * run before any other helper; destory undoes it. init sets the environment, the key pair and the
 * channel from KaKaLibApiProcesser, applies the debug and crash switches from KaKaLibConfig, and
 * then calls TBS.init. The page methods are meant to mirror an Activity's create, resume, pause
 * and destroy callbacks.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class UserTrackHelper {

    public static void init(Context context) {
        TBS.setEnvironment(context, "HuoYan");
        TBS.setKey(KaKaLibApiProcesser.getAPPKey(), KaKaLibApiProcesser.getAppsecret());
        TBS.setChannel(KaKaLibApiProcesser.getMTopTTID(context));
        // Both flags are read once here, so changing them in KaKaLibConfig after init has no
        // effect until the next init.
        if (!KaKaLibConfig.isReleaseMode) {
            TBS.turnDebug();
        }

        if (!KaKaLibConfig.needCatchCrash) {
            TBS.CrashHandler.turnOff();
        }
        // Called last so the key, channel, debug and crash settings above are already in place
        // when tracking starts.
        TBS.init();
    }

    public static void onCreatePage(String name) {
        TBS.Page.create(name);
    }

    public static void onResumePage(String name) {
        TBS.Page.enter(name);
    }

    public static void onPausePage(String name) {
        TBS.Page.leave(name);
    }

    public static void onDestroyPage(String name) {
        TBS.Page.destroy(name);
    }

    public static void onKeyBack() {
        TBS.Page.goBack();
    }

    public static void onButtonClick(String name) {
        TBS.Page.ctrlClicked(CT.Button, name);
    }

    /**
     * Sends a single argument as "name=value". For example ("buy", "id", "42") sends the argument
     * "id=42".
     */
    public static void onButtonClick(String btnName, String argName, String argValue) {
        TBS.Adv.ctrlClicked(CT.Button, btnName, argName + "=" + argValue);
    }

    public static void onImageClick(String name) {
        TBS.Page.ctrlClicked(CT.Image, name);
    }

    public static void onFocus(String name) {
        TBS.Page.ctrlClicked(CT.Text, name);
    }

    public static void onDialogClick(String name) {
        TBS.Page.ctrlClicked(CT.Dialog, name);
    }

    public static void updateLoginUser(String name) {
        TBS.updateUserAccount(name);
    }

    /**
     * Logs a search as a click on the "SearchKeywords" button with argument
     * "search_keyword=<word>". A null word becomes "search_keyword=null".
     */
    public static void searchWord(String word) {
        String a_name = "search_keyword";
        String a_value = word;
        String arg = a_name + "=" + a_value;
        TBS.Adv.ctrlClicked(CT.Button, "SearchKeywords", arg);
    }

    public static void onItemClick(String name, int postion) {
        TBS.Page.itemSelected(CT.List, name, postion);
    }

    public static void destory() {
        TBS.uninit();
    }

}
