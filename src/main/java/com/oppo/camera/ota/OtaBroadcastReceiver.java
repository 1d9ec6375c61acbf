/*
 * Refreshes the camera's plugin packages from APKs under /system/reserve/ when a broadcast
 * arrives. onReceive keeps the context in mContext, writes a marker file, passes the result of
 * getCameraInstalledPlugins to updatePlugins, then deletes the marker. getCameraInstalledPlugins
 * must run first because it rewrites the static CAMERA_SHARED_USER_ID that updatePlugins matches
 * APKs against. updatePlugins also reads package names from getPluginPackageNameList to choose
 * between a version-checked update and an unconditional install.
 */
package com.oppo.camera.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.oppo.camera.download.PackageInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class OtaBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "OtaBroadcastReceiver";

    public static final String OTA_UPDATE_END_BROADCAST = "com.oppo.camera.ota.update.end";

    public static final String OTA_UPDATE_SUCCESSED = "ota_update_successed";

    public static final String FILE_DIR = "/storage/sdcard0/.camera";

    /**
     * Marker holding OTA_UPDATE_SUCCESSED; it stays on disk after a run only if an exception
     * interrupted onReceive before the delete.
     */
    public static final String FILE_NAME = "/storage/sdcard0/.camera/plugin_ota_update.txt";

    public static final String FILE_NAME_PLUGIN_INSTALLED = "/storage/sdcard0/.camera/internal_plugin.txt";

    /**
     * getCameraInstalledPlugins replaces this with the sharedUserId read from the package manager;
     * being static, the new value is seen by every instance.
     */
    public static String CAMERA_SHARED_USER_ID = "com.oppo.camera.Camera";

    /**
     * Set at the start of onReceive; the other methods reach the package manager through it, so
     * they need a broadcast to have arrived first.
     */
    public Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive(), intent: " + intent);

        mContext = context;
        File file =  null;

        File dir = new File(FILE_DIR);
        if (!dir.exists()){
            dir.mkdir();
        }
        file = new File(FILE_NAME);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // Opening the stream truncates any earlier marker.
            fos = new FileOutputStream(file);
            osw = new OutputStreamWriter(fos);
            osw.write(OTA_UPDATE_SUCCESSED);
            osw.close();
            fos.close();
            Log.v(TAG, "create file: " + FILE_NAME + "successed!");
            // updatePlugins catches its own exceptions, so the delete below still runs when an
            // install fails.
            updatePlugins(getCameraInstalledPlugins());
            file.delete();
            Log.v(TAG, "OppoCamera plugins ota updated, delete file: " + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only matters when an exception interrupted the write; close errors are ignored.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the package names in the internal plugin file, or null if the file is missing or
     * cannot be read. Lines are joined without a separator before splitting on ';', so lines "a;b"
     * and "c;" give "a;bc;" and the list [a, bc]; empty pieces are dropped.
     */
    private ArrayList<String> getPluginPackageNameList() {
        Log.v(TAG, "getPluginPackageNameList()");
        File file = new File(FILE_NAME_PLUGIN_INSTALLED);
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        String pluginList = "";
        ArrayList<String> pluginPackageNameList = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);
                String temp;
                while ((temp = reader.readLine()) != null) {
                    pluginList += temp;
                }
                reader.close();
                isr.close();
                fis.close();
                String[] packageName = pluginList.split(";");
                if (packageName != null && packageName.length > 0) {
                    Log.v(TAG, "getPluginPackageNameList(), pluginList: " + pluginList + ", length: " + packageName.length);
                    if (pluginPackageNameList == null) {
                        pluginPackageNameList = new ArrayList<String >();
                    }
                    for (int i = 0; i < packageName.length; i++) {
                        if (packageName[i] != null && packageName[i].length() > 0) {
                            pluginPackageNameList.add(packageName[i]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return pluginPackageNameList;
    }

    /**
     * Returns installed packages sharing this app's sharedUserId, excluding the app itself, or
     * null if the app's own package info is not found; GET_UNINSTALLED_PACKAGES also includes
     * packages removed but keeping their data.
     */
    public List<PackageInfo> getCameraInstalledPlugins() {
        List<PackageInfo> list  = null;
        try {
            PackageManager pm = this.mContext.getPackageManager();
            String packageName = this.mContext.getPackageName();
            CAMERA_SHARED_USER_ID = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).sharedUserId;
            List<PackageInfo> plugins = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            list = new ArrayList<PackageInfo>();
            for (PackageInfo pi : plugins) {
                Log.v(TAG, "getPlugins(), packageName: " + pi.packageName);
                if (CAMERA_SHARED_USER_ID.equals(pi.sharedUserId) && !packageName.equals(pi.packageName)) {
                    list.add(pi);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Installs matching APKs from /system/reserve/. A package listed in the internal plugin file
     * is installed only over an installed copy with a lower versionCode: reserve version 5 over
     * installed 3 installs, while 5 over 5, or a listed package not installed at all, is skipped.
     * An unlisted package is installed with no version check.
     */
    public void updatePlugins(List<PackageInfo> list) {
        // Null means getCameraInstalledPlugins failed, so nothing is scanned.
        if (list == null) {
            return;
        }
        String updatePath = "/system/reserve/";
        File file = new File(updatePath);
        File[] files = file.listFiles();
        PackageManager pm = this.mContext.getPackageManager();
        boolean update = false;
        ArrayList<String> pluginPackageNameList = getPluginPackageNameList();
        // Any exception, including a failed directory listing or install, ends the whole scan and
        // is only logged, leaving later APKs unprocessed.
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName() != null) {
                    // Parses the APK without installing it; files that are not valid packages give
                    // null and are skipped.
                    PackageInfo apkInfo = pm.getPackageArchiveInfo(updatePath + files[i].getName(), android.content.pm.PackageManager.GET_ACTIVITIES);
                    if (apkInfo == null) {
                        continue;
                    }
                    Log.v(TAG, "apkName: " + files[i].getName() + "packageName: " + apkInfo.packageName);
                    // update starts true and is cleared if the package is in the internal list, so
                    // it stays true only for unlisted packages.
                    if (CAMERA_SHARED_USER_ID.equals(apkInfo.sharedUserId)) {
                        update = true;
                        if (pluginPackageNameList != null) {
                            for (String packageName : pluginPackageNameList) {
                                if (apkInfo.packageName.equals(packageName)) {
                                    update = false;
                                    break;
                                }
                            }
                        }
                        if (!update) {
                            for (int j = 0; j < list.size(); j++) {
                                if (apkInfo.packageName.equals(list.get(j).packageName)) {
                                    Log.v(TAG, "current versionCode: " + list.get(j).versionCode +
                                            " ---> new versionCode: " + apkInfo.versionCode);
                                    Log.v(TAG, "current versionName: " + list.get(j).versionName +
                                            " ---> new versionName: " + apkInfo.versionName);
                                    if (apkInfo.versionCode > list.get(j).versionCode) {
                                        Log.v(TAG, "update camera plugin: " + files[i].getName());
                                        // install internally, replacing the existing package
                                        PackageInstaller.installPackage(pm, Uri.fromFile(new File(updatePath + files[i].getName())),
                                                null, 0x10|0x02, apkInfo.packageName);
                                    }
                                    break;
                                }
                            }
                        } else {
                            PackageInstaller.installPackage(pm, Uri.fromFile(new File(updatePath + files[i].getName())),null,
                                    0x10|0x02, apkInfo.packageName);
                            Log.v(TAG, "installed new plugin: " + files[i].getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
        }
    }
}
