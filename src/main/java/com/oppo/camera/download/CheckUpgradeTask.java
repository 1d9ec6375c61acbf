/*
 * Checks a server for newer versions of the camera app and its plugins, queues automatic downloads
 * and installs, and offers the user a dialog to upgrade the camera itself. showDialog records the
 * known plugins and asks for network permission; when allowed, the task runs checkUpgrade in the
 * background. checkUpgrade throttles itself through a stored timestamp, compares server entries
 * with installed packages, and hands auto-update entries to a single UpgradeThread worker.
 * onPostExecute then either prompts for a camera upgrade or calls releaseTask. The worker installs
 * a package only when its archive is newer and signed like the installed one, and it calls
 * releaseTask itself once stopped and drained.
 */
package com.oppo.camera.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.MyApplication;
import com.oppo.camera.NetLocationPermissionDialog;
import com.oppo.camera.Plugin.Plugin;
import com.oppo.camera.R;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The static mTaskRunning flag is set true by the constructor and set false only at the end of a
 * full releaseTask, so it stays true while the worker is still draining its queue.
 */
public class CheckUpgradeTask extends AsyncTask<Void, Void, LocalDownloadinfo> {

    private static final String TAG = "CheckUpgradeTask";
    /**
     * Taken from the context at construction and used throughout to tell the camera's own server
     * entry apart from plugin entries.
     */
    private final String CAMERA_PACKAGE_NAME;

    /**
     * The listener supplies the permission dialog and the preferences that hold the last check
     * time. notifyNewPlugin is called from onPostExecute when a server entry was flagged as a
     * plugin not seen before.
     */
    public interface UpgradeTaskListener {
        public void notifyNewPlugin();
        public NetLocationPermissionDialog getNetLocationPermissionDialog();
        public SharedPreferences getPreferences();
    }

    private AlertDialog mAlertDialog = null;
    private AlertDialog.Builder mAlertDialogBuilder = null;
    private Context mContext = null;
    private InternalPlugin mInternalPlugin = null;
    private CameraDBManager mCameraDBManager = null;
    /**
     * Written by checkUpgrade on the background thread and read afterwards in onPostExecute on the
     * UI thread.
     */
    private boolean mHasNewPlugin = false;
    /**
     * Set just before an install is started, so the later releaseTask either ends the process or
     * marks the application for exit.
     */
    private boolean mUpgradeExitCamera = false;
    /**
     * True for the two-argument constructor and false for the one-argument one; false skips the
     * time throttle and suppresses the camera upgrade dialog.
     */
    private boolean mUpdateFromCamera = true;
    /**
     * Filled in checkUpgrade from the installed package; it stays 0 if that lookup fails, so any
     * positive server version then counts as newer.
     */
    private int mCameraVersionCode = 0;
    private UpgradeTaskListener mUpgradeTaskListener = null;
    private UpdateCameraClickListener mUpdateClickListener = null;
    private NetLocationPermissionDialog.NetPermissionDialogListener mNetPermissionDialogListener = null;
    private UpgradeThread mUpgradeThread = null;
    public static boolean mTaskRunning = false;

    /**
     * The two-argument constructor sets mUpdateFromCamera to true, so it must be set false after
     * delegating. With a null listener no timestamp is read or written, and lastCheckTime stays 0.
     */
    public CheckUpgradeTask(Context mContext) {
        this(mContext, null);
        mUpdateFromCamera = false;
    }

    /**
     * Besides storing the context, this opens the plugin database manager and starts
     * InternalPlugin's background load of the stored plugin names.
     */
    public CheckUpgradeTask(Context mContext, UpgradeTaskListener listener) {
        this.mContext = mContext;
        this.CAMERA_PACKAGE_NAME = mContext.getPackageName();
        mCameraDBManager = new CameraDBManager(mContext);
        mUpgradeTaskListener = listener;
        mNetPermissionDialogListener = new DialogListenerImpl();
        mInternalPlugin = new InternalPlugin();
        mHasNewPlugin = false;
        mUpgradeExitCamera = false;
        mTaskRunning = true;
        mUpdateFromCamera = true;
    }

    /**
     * The plugin list is merged into InternalPlugin on a separate thread. If the permission
     * dialog's showDialog returns false, the task starts at once; if it returns true, the choice
     * is left to DialogListenerImpl. Without a listener or dialog, the task is released
     * immediately.
     */
    public void showDialog(List<Plugin> list) {
        Log.v(TAG, "showDialog()");
        mInternalPlugin.setPluginList(list);
        if (mUpgradeTaskListener != null && mUpgradeTaskListener.getNetLocationPermissionDialog() != null) {
            if (!mUpgradeTaskListener.getNetLocationPermissionDialog().showDialog(mUpgradeTaskListener.getPreferences(), 0, mNetPermissionDialogListener, null)) {
                execute();
            }
        } else {
            releaseTask();
        }
    }

    @Override
    protected LocalDownloadinfo doInBackground(Void... p) {
        LocalDownloadinfo downloadInfo = null;
        // mContext is null after releaseTask, so a task released before it runs returns null and
        // onPostExecute releases again.
        if (mContext != null) {
            downloadInfo = checkUpgrade();
        }
        return downloadInfo;
    }

    @Override
    protected void onPostExecute(LocalDownloadinfo downloadInfo) {
        if (mHasNewPlugin && mUpgradeTaskListener != null) {
            mUpgradeTaskListener.notifyNewPlugin();
        }
        if (downloadInfo == null || !CAMERA_PACKAGE_NAME.equals(downloadInfo.getPluginPackName())) {
            releaseTask();
        } else if (downloadInfo.getPluginVersCode() > mCameraVersionCode) {
            // Any dialog left from an earlier result is cancelled before a new one is built, so at
            // most one is shown.
            if (mAlertDialog != null) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
            if (mContext != null) {
                if (mUpdateClickListener == null) {
                    mUpdateClickListener = new UpdateCameraClickListener();
                }
                mUpdateClickListener.setUpgradeInfo(downloadInfo);
                mAlertDialogBuilder = new AlertDialog.Builder(mContext).setTitle(R.string.camera_upgrade_dialog_hint_title);
                mAlertDialogBuilder.setMessage(downloadInfo.getPluginDesc());
                mAlertDialogBuilder.setPositiveButton(R.string.camera_upgrade_dialog_ok_button, mUpdateClickListener);
                // Only the negative button releases the task; the positive button just queues the
                // camera download on the worker.
                mAlertDialogBuilder.setNegativeButton(R.string.camera_upgrade_dialog_cancle_button, mCancleClickListener);
                mAlertDialog = mAlertDialogBuilder.create();
                mAlertDialog.show();
            }
        } else {
            releaseTask();
        }
    }

    /**
     * Returns the camera's own server entry when the user should be asked to upgrade, or null in
     * every other case. Along the way it flags new plugins, queues auto-updates and stores the
     * plugin entries in the database.
     */
    private LocalDownloadinfo checkUpgrade() {
        Log.v(TAG, "checkUpgrade()");
        if (!Util.isNetworkConnected(mContext)) {
            return null;
        }
        // The server address is refreshed before the request object is built and sent.
        DownLoadTools.updateServerUrl();

        long lastCheckTime = 0;
        if (mUpgradeTaskListener != null) {
            lastCheckTime = mUpgradeTaskListener.getPreferences().getLong("camera_last_upgrade_time", 0);
        }
        // Check at most once a day when started from the camera.
        long time = System.currentTimeMillis() - lastCheckTime;
        Log.v(TAG, "checkUpgrade(), Time: " + (time > DownLoadService.UPDATE_LIMIT_TIME));
        // When lastCheckTime is 0, because there is no listener or the time was reset, the
        // difference is the whole current time and always exceeds the limit.
        if (time <= DownLoadService.UPDATE_LIMIT_TIME && mUpdateFromCamera) {
            return null;
        }
        // The timestamp is written before the network request, so a request that fails still
        // counts as a check until resetUpgradeTime sets it back to 0.
        if (mUpgradeTaskListener != null) {
            SharedPreferences.Editor editor = mUpgradeTaskListener.getPreferences().edit();
            editor.putLong("camera_last_upgrade_time", System.currentTimeMillis());
            editor.apply();
        }

        LocalDownloadinfo currentPluginInfo = new LocalDownloadinfo();
        mHasNewPlugin = false;
        try {
            // This lookup mainly sets mCameraVersionCode, which onPostExecute compares with the
            // server version; a missing package is only logged.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(CAMERA_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
            currentPluginInfo.setPluginPackName(pi.packageName);
            currentPluginInfo.setPluginVersName(pi.versionName);
            currentPluginInfo.setPluginVersCode(pi.versionCode);
            mCameraVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<LocalDownloadinfo> downloadInfoList = DownLoadTools.getPluginsFormServer(DownLoadTools.getRequestJsonObject(mContext));
        if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
            Log.v(TAG, "Upgrade Camera And Plugin info form server, size: " + downloadInfoList.size());
            int cameraIndex = -1;
            PackageInfo pi = null;
            LocalDownloadinfo downloadInfo = null;
            // One pass remembers where the camera entry is, flags unseen plugins and queues every
            // auto-update entry whose installed version is older.
            for (int i = 0; i < downloadInfoList.size(); i++) {
                downloadInfo = downloadInfoList.get(i);
                if (downloadInfo != null) {
                    if (CAMERA_PACKAGE_NAME.equals(downloadInfo.getPluginPackName())) {
                        cameraIndex = i;
                    } else if (mInternalPlugin.isNewPlugin(downloadInfo.getPluginPackName())) {
                        downloadInfo.setPluginNew(true);
                        mHasNewPlugin = true;
                    }

                    if (downloadInfo.getAutoUpdate()) {
                        pi = null;
                        try {
                            // A package that is not installed makes this throw, leaving pi null,
                            // so auto-update entries only upgrade packages that are already
                            // present.
                            pi = mContext.getPackageManager().getPackageInfo(downloadInfo.getPluginPackName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pi != null && pi.versionCode < downloadInfo.getPluginVersCode()) {
                            // The worker is created lazily and shared with the camera dialog's
                            // click listener, so at most one exists per task.
                            if (mUpgradeThread == null) {
                                mUpgradeThread = new UpgradeThread();
                                mUpgradeThread.start();
                            }
                            UpgradeInfo upgradeInfo = new UpgradeInfo();
                            upgradeInfo.packageName = downloadInfo.getPluginPackName();
                            upgradeInfo.apkUrl = downloadInfo.getPluginUrl();
                            if (CAMERA_PACKAGE_NAME.equals(upgradeInfo.packageName)) {
                                upgradeInfo.apkName = "OppoCamera.apk";
                            } else {
                                // The file name is the last dotted segment of the package:
                                // "com.example.filter" gives "filter.apk", and a name without dots
                                // is used whole.
                                upgradeInfo.apkName = upgradeInfo.packageName.substring(upgradeInfo.packageName.lastIndexOf(".") + 1) + ".apk";
                            }
                            upgradeInfo.versionCode = downloadInfo.getPluginVersCode();
                            upgradeInfo.apkMd5 = downloadInfo.getPluginMd5();
                            mUpgradeThread.addUpgradeInfo(upgradeInfo);
                        }
                    }
                }
            }

            // The camera entry is taken out so the database receives plugin entries only. An
            // auto-update camera entry is dropped here because the worker already has it, so no
            // dialog is shown.
            if (cameraIndex >= 0) {
                currentPluginInfo = downloadInfoList.get(cameraIndex);
                downloadInfoList.remove(cameraIndex);
                if (currentPluginInfo.getAutoUpdate()) {
                    currentPluginInfo = null;
                }
            } else {
                currentPluginInfo = null;
            }

            if (mCameraDBManager != null) {
                // The broadcast is sent only when updatePluginInfos reports true. The manager is
                // closed and nulled here so releaseTask does not close it again.
                if (mCameraDBManager.updatePluginInfos(downloadInfoList)) {
                    Intent intent = new Intent("com.oppo.camera.download.UPGRADE_PLUGIN");
                    mContext.sendBroadcast(intent);
                }
                mCameraDBManager.closeDataBase();
                mCameraDBManager = null;
            }

            // A non-camera launch never returns camera info, so onPostExecute always releases in
            // that case.
            if (!mUpdateFromCamera) {
                currentPluginInfo = null;
            }

            return currentPluginInfo;
        }
        return null;
    }

    /**
     * Zeroing the stored time makes the next camera launch check again without waiting out the
     * limit; it is called just before the camera's own package is installed.
     */
    private void resetUpgradeTime() {
        if (mUpgradeTaskListener != null) {
            SharedPreferences.Editor editor = mUpgradeTaskListener.getPreferences().edit();
            editor.putLong("camera_last_upgrade_time", 0);
            editor.apply();
        }
    }

    /**
     * Reads package data, including signatures, from an archive file that is not installed.
     * Returns null for an empty path, a missing file, or an archive the package manager cannot
     * parse.
     */
    private PackageInfo getUnInstallApkInfo(String filePath) {
        Log.v(TAG, "getUnInstallApkInfo(), apkPath: " + filePath);
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                packageInfo = mContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            } else {
                Log.v(TAG, "getUnInstallApkInfo(), Exception: apk not exist.");
            }
        }
        return packageInfo;
    }

    /**
     * The arrays are compared as sets, so order and repeats do not matter: {A,B} matches {B,A},
     * but {A} does not match {A,B}. A missing or empty array on either side gives false.
     */
    private boolean hasSameSignatures(PackageInfo apkInfo, PackageInfo installedInfo) {
        if (apkInfo == null || installedInfo == null || apkInfo.signatures == null || installedInfo.signatures == null
                || apkInfo.signatures.length == 0 || installedInfo.signatures.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(apkInfo.signatures)).equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
    }

    /**
     * Release happens in two phases while a worker exists. If the worker is still busy, this only
     * asks it to stop and returns; the worker drains its queue and then calls releaseTask itself.
     * By then isEmpty is true, so the worker is finished and the rest is freed.
     */
    public void releaseTask() {
        if (mUpgradeThread != null) {
            // isEmpty is true only when the queue is empty and a stop was already requested, so an
            // idle worker that was never stopped still takes the stop-and-return path here.
            if (!mUpgradeThread.isEmpty()) {
                mUpgradeThread.stopThread();
                Log.v(TAG, "releaseTask(), upgrade thread is running...");
                return;
            } else {
                mUpgradeThread.finish();
                mUpgradeThread = null;
            }
        }

        Log.v(TAG, "releaseTask()");
        if (mCameraDBManager != null) {
            mCameraDBManager.closeDataBase();
            mCameraDBManager = null;
        }

        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }

        if (mInternalPlugin != null) {
            mInternalPlugin.release();
            mInternalPlugin = null;
        }

        mAlertDialogBuilder = null;
        mContext = null;
        mUpgradeTaskListener = null;
        mUpdateClickListener = null;
        mTaskRunning = false;
        mHasNewPlugin = false;

        // Reached only after an install was started. The process ends outright when the camera
        // activity is not running and the check came from the camera; otherwise the application is
        // only flagged to exit.
        if (mUpgradeExitCamera) {
            mUpgradeExitCamera = false;
            if (!ActivityBase.mCameraActivityStart && mUpdateFromCamera) {
                Log.v(TAG, "releaseTask(), system exit....");
                System.exit(0);
            } else {
                Log.v(TAG, "releaseTask(), set application exit....");
                MyApplication.setExit(true);
            }
        }
    }

    /**
     * Both outcomes of the permission dialog finish the prompt: allowing runs the background
     * check, and rejecting releases everything.
     */
    private class DialogListenerImpl implements NetLocationPermissionDialog.NetPermissionDialogListener {

        @Override
        public void executeAllow() {
            execute();
        }

        @Override
        public void executeReject() {
            releaseTask();
        }
    }

    /**
     * The cancel button of the camera upgrade dialog ends the task without downloading.
     */
    private DialogInterface.OnClickListener mCancleClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            releaseTask();
        }
    };

    /**
     * One instance is shared by the worker for every item, and the worker sets mApkMd5 before each
     * download. Start, progress and failure are ignored, so a failed download just lets the worker
     * move on.
     */
    private class UpgradeAPKListenerImpl implements DownLoadTools.DownLoadListener {
        // The server's MD5 of the package being downloaded; an empty one is not checked.
        private String mApkMd5 = null;

        @Override
        public void onDownLoadStart() {}

        @Override
        public void onDownLoadUpdateProgress(int progress) {}

        @Override
        public void onDownLoadFail(int errCode) {}

        @Override
        public void onDownLoadSuccess(String filePath) {
            Log.v(TAG, "onDownLoadSuccess(), filePath: " + filePath);
            // Installation proceeds only when DownLoadTools.matchesMd5 accepts the file against
            // the stored hash.
            if (DownLoadTools.matchesMd5(filePath, mApkMd5)) {
                installAPK(filePath);
            }
        }

        /**
         * Installs only when the archive is readable, the same package is already installed, the
         * archive's version is strictly higher, and the signature sets match. With 10 installed,
         * an archive at 11 installs and one at 10 does not. Lookup failures are caught and logged.
         */
        public void installAPK(String filePath) {
            if (mContext != null) {
                try {
                    PackageInfo apkInfo = getUnInstallApkInfo(filePath);
                    PackageInfo info = apkInfo;
                    if (info != null) {
                        int apkVersionCode = info.versionCode;
                        info = mContext.getPackageManager().getPackageInfo(info.packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SIGNATURES);
                        if (info != null && info.versionCode < apkVersionCode && hasSameSignatures(apkInfo, info)) {
                            Log.v(TAG, "onDownLoadSuccess(), install package: " + info.packageName);
                            // The camera's stored check time is reset before its own install
                            // starts, so the next launch checks again.
                            if (CAMERA_PACKAGE_NAME.equals(info.packageName)) {
                                resetUpgradeTime();
                            }
                            mUpgradeExitCamera = true;
                            PackageInstaller.installPackage(mContext.getPackageManager(), Uri.fromFile(new File(filePath)), null, 18, info.packageName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Backs the dialog's positive button. setUpgradeInfo copies the server entry with a fixed file
     * name; a click queues it on the worker, starting one if needed, and only while the network is
     * connected.
     */
    private class UpdateCameraClickListener implements DialogInterface.OnClickListener {

        private UpgradeInfo mCameraUpgradeInfo = null;

        public UpdateCameraClickListener() {
            mCameraUpgradeInfo = null;
        }

        public void setUpgradeInfo(LocalDownloadinfo downloadInfo) {
            if (downloadInfo != null) {
                mCameraUpgradeInfo = new UpgradeInfo();
                mCameraUpgradeInfo.apkUrl = downloadInfo.getPluginUrl();
                mCameraUpgradeInfo.versionCode = downloadInfo.getPluginVersCode();
                mCameraUpgradeInfo.packageName = downloadInfo.getPluginPackName();
                mCameraUpgradeInfo.apkName = "OppoCamera.apk";
                mCameraUpgradeInfo.apkMd5 = downloadInfo.getPluginMd5();
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (mCameraUpgradeInfo != null && Util.isNetworkConnected(mContext)) {
                if (mUpgradeThread == null) {
                    mUpgradeThread = new UpgradeThread();
                    mUpgradeThread.start();
                }
                mUpgradeThread.addUpgradeInfo(mCameraUpgradeInfo);
            }
        }
    }

    /**
     * One queued download. versionCode lets the queue keep only the newest entry for each package.
     */
    private class UpgradeInfo {
        public String packageName = null;
        public String apkUrl = null;
        public String apkName = null;
        public int versionCode;
        public String apkMd5 = null;
    }

    /**
     * The single consumer of mUpgradeList, guarded by mThreadSig. Items come from checkUpgrade on
     * the background thread and from the dialog click on the UI thread.
     */
    private class UpgradeThread extends Thread {
        private ArrayList<UpgradeInfo> mUpgradeList = null;
        private Object mThreadSig = null;
        private UpgradeAPKListenerImpl mDownLoadListener = null;
        private boolean mStop = false;
        /**
         * Downloads go into this hidden subdirectory, while an already present archive is looked
         * for directly under the plugin directory.
         */
        private String mAPKFileDir = Storage.PLUGIN_DIRECTORY + "/.AutoUpgrade";

        public UpgradeThread() {
            mUpgradeList = new ArrayList<UpgradeInfo>();
            mThreadSig = new Object();
            mDownLoadListener = new UpgradeAPKListenerImpl();
            mStop = false;
        }

        /**
         * Deduplicates by package name. A higher version replaces the queued one and moves to the
         * end; an equal or lower one is ignored. With v5 queued, adding v6 replaces it and adding
         * v4 changes nothing. A null item, or a call after finish has nulled the list, is ignored.
         */
        public void addUpgradeInfo(UpgradeInfo upgradeInfo) {
            if (upgradeInfo == null || mUpgradeList == null) {
                return;
            }

            synchronized (mThreadSig) {
                Log.v(TAG, "addUpgradeInfo(), packageName: " + upgradeInfo.packageName);
                int position = -1;
                UpgradeInfo oldUpgradeInfo = null;
                for (int i = 0; i < mUpgradeList.size(); i++) {
                    oldUpgradeInfo = mUpgradeList.get(i);
                    if (oldUpgradeInfo != null && upgradeInfo.packageName.equals(oldUpgradeInfo.packageName)) {
                        position = i;
                        break;
                    }
                }

                if (position >= 0) {
                    oldUpgradeInfo = mUpgradeList.get(position);
                    if (upgradeInfo.versionCode > oldUpgradeInfo.versionCode) {
                        mUpgradeList.remove(position);
                        mUpgradeList.add(upgradeInfo);
                    }
                } else {
                    mUpgradeList.add(upgradeInfo);
                }
                mThreadSig.notifyAll();
            }
        }

        @Override
        public void run() {
            UpgradeInfo upgradeInfo = null;
            while (true) {
                synchronized (mThreadSig) {
                    if (mUpgradeList.isEmpty()) {
                        mThreadSig.notifyAll();
                        // The loop exits only when the queue is empty and a stop was requested;
                        // otherwise it waits for addUpgradeInfo or stopThread to notify.
                        if (mStop) {
                            Log.v(TAG, "stop UpgradeThread...");
                            break;
                        } else {
                            try {
                                mThreadSig.wait();
                            } catch (Exception e) {
                                // Do nothing...
                            }
                            continue;
                        }
                    } else {
                        upgradeInfo = mUpgradeList.get(0);
                        // Upgrade the camera itself last.
                        if (upgradeInfo.packageName.equals(CAMERA_PACKAGE_NAME) && mUpgradeList.size() > 1) {
                            // Moving the head to the back repeats on every turn, so [camera,
                            // pluginA] becomes [pluginA, camera], and the camera entry is handled
                            // only once it is the sole item left.
                            mUpgradeList.remove(0);
                            mUpgradeList.add(upgradeInfo);
                            upgradeInfo = mUpgradeList.get(0);
                        }
                        mThreadSig.notifyAll();
                    }
                }

                if (upgradeInfo != null) {
                    // Entries queued without a file name get the last dotted segment of the
                    // package plus ".apk".
                    if (TextUtils.isEmpty(upgradeInfo.apkName)) {
                        upgradeInfo.apkName = upgradeInfo.packageName.substring(upgradeInfo.packageName.lastIndexOf(".") + 1)+ ".apk";
                    }
                    String fileName =  Storage.PLUGIN_DIRECTORY + "/" + upgradeInfo.apkName;
                    mDownLoadListener.mApkMd5 = upgradeInfo.apkMd5;
                    File upgradeFile = new File(fileName);
                    // An archive already in the plugin directory whose version is at least the
                    // queued one is installed without downloading. An older or unreadable archive,
                    // or a parse exception, falls back to a download while connected.
                    if (upgradeFile.exists()) {
                        try {
                            PackageInfo packageInfo = getUnInstallApkInfo(fileName);
                            if (packageInfo != null && packageInfo.versionCode >= upgradeInfo.versionCode) {
                                mDownLoadListener.installAPK(fileName);
                            } else if (Util.isNetworkConnected(mContext)) {
                                DownLoadTools.downLoadFile(upgradeInfo.apkUrl, mAPKFileDir, upgradeInfo.apkName, mDownLoadListener);
                            }
                        } catch (Exception e) {
                            if (Util.isNetworkConnected(mContext)) {
                                DownLoadTools.downLoadFile(upgradeInfo.apkUrl, mAPKFileDir, upgradeInfo.apkName, mDownLoadListener);
                            }
                        }
                    } else if (Util.isNetworkConnected(mContext)) {
                        DownLoadTools.downLoadFile(upgradeInfo.apkUrl, mAPKFileDir, upgradeInfo.apkName, mDownLoadListener);
                    }

                    // After each item, the copy in the download subdirectory is deleted, whatever
                    // the outcome.
                    File apkDirFile = new File(mAPKFileDir + "/" + upgradeInfo.apkName);
                    if (apkDirFile.exists()) {
                        apkDirFile.delete();
                    }
                }

                synchronized (mThreadSig) {
                    // The handled item is dropped from the head under the lock, and any thread
                    // waiting on the lock is woken.
                    mUpgradeList.remove(0);
                    mThreadSig.notifyAll();
                }
            }

            // This runs on the worker thread once the queue is drained and stopped. isEmpty is
            // then true, so releaseTask finishes this thread and frees the rest of the task.
            releaseTask();
        }

        /**
         * The queue being empty is not enough; mStop must also be set. A null list after finish
         * counts as empty.
         */
        public boolean isEmpty() {
            boolean result = true;
            if (mUpgradeList != null) {
                synchronized (mThreadSig) {
                    result = mUpgradeList.isEmpty();
                    mThreadSig.notifyAll();
                }
            }
            return result && mStop;
        }

        /**
         * The flag is set before notifying so that a run loop waiting on an empty queue wakes,
         * sees mStop and exits.
         */
        public void stopThread() {
            mStop = true;
            synchronized (mThreadSig) {
                mThreadSig.notifyAll();
            }
        }

        /**
         * Called from releaseTask after the loop has ended. Nulling the list makes later
         * addUpgradeInfo calls no-ops, and File.delete removes the download directory only if it
         * is already empty.
         */
        public void finish() {
            if (mUpgradeList != null) {
                mUpgradeList.clear();
                mUpgradeList = null;
            }

            File apkDirFile = new File(mAPKFileDir);
            if (apkDirFile.exists()) {
                apkDirFile.delete();
            }
            mDownLoadListener = null;
            mAPKFileDir = null;
        }
    }

    /**
     * Keeps the package names of plugins already known, stored as semicolon-separated text in a
     * file on external storage. Every read and write of the list happens under mPluginSig.
     * Loading, merging and saving each run on a short-lived thread.
     */
    private class InternalPlugin {
        private final static String TAG = "InternalPlugin";
        private final static String FILE_DIR = "/storage/sdcard0/.camera";
        private final static String FILE_NAME = "/storage/sdcard0/.camera/internal_plugin.txt";
        private Object mPluginSig = new Object();
        private List<String> mPluginPackageNames = null;
        private boolean mLoaded = false;

        /**
         * The outer lock is held only while the loader thread starts. If isNewPlugin gets the lock
         * before the loader, the list is still empty and that call returns false.
         */
        public InternalPlugin() {
            synchronized (mPluginSig) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mPluginSig) {
                            loadPluginPackageNamesOnce();
                        }
                    }
                }).start();
            }
        }

        /** Reads the stored names once; release() clears them, so the next use reads the file again. */
        private void loadPluginPackageNamesOnce() {
            // mLoaded stops a second read from adding names again after the constructor's load and
            // setPluginList have both run.
            if (!mLoaded) {
                getPluginPackageNameList();
                mLoaded = true;
            }
        }

        /**
         * Adds each plugin's camera package name that is not yet listed, and writes the file only
         * when at least one name was added. Because it runs on its own thread, callers cannot rely
         * on the merge being done when this returns.
         */
        public void setPluginList(List<Plugin> plugins) {
            synchronized (mPluginSig) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mPluginSig) {
                            Log.v(TAG, "setPluginList()");
                            loadPluginPackageNamesOnce();
                            if (mPluginPackageNames == null) {
                                mPluginPackageNames = new ArrayList<String>();
                            }
                            if (plugins != null && !plugins.isEmpty()) {
                                String packageName = null;
                                boolean hasNewData = false;
                                for (Plugin plugin : plugins) {
                                    if (plugin != null) {
                                        packageName = plugin.getCameraPackName();
                                        if (indexOfValue(packageName) < 0) {
                                            mPluginPackageNames.add(packageName);
                                            hasNewData = true;
                                        }
                                    }
                                }
                                if (hasNewData) {
                                    savePluginPackageNameList();
                                }
                            }
                        }
                    }
                }).start();
            }
        }

        /**
         * Returns true only for a non-empty name missing from a non-empty list, and adds it so a
         * second call returns false. Names added here reach the file only at the next save by
         * setPluginList or release.
         */
        public boolean isNewPlugin(final String packageName) {
            synchronized (mPluginSig) {
                Log.v(TAG, "isNewPlugin(), packageName: " + packageName);
                if (!TextUtils.isEmpty(packageName) && mPluginPackageNames != null && !mPluginPackageNames.isEmpty()) {
                    int position = indexOfValue(packageName);
                    if (position < 0) {
                        Log.v(TAG, "isNewPlugin(), packageName: " + packageName + " is new plugin...");
                        mPluginPackageNames.add(packageName);
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * All lines are joined without a separator before splitting on ";". Empty and repeated
         * names are skipped, so "a;b;;a;" yields [a, b]. A read error is logged and leaves the
         * names read so far.
         */
        private void getPluginPackageNameList() {
            Log.v(TAG, "getPluginPackageNameList()");
            File inputFile = new File(FILE_NAME);
            FileInputStream inputStream = null;
            if (inputFile.exists()) {
                try {
                    inputStream = new FileInputStream(inputFile);
                    InputStreamReader inputreader = new InputStreamReader(inputStream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    String pluginList = "";
                    while ((line = buffreader.readLine()) != null) {
                        pluginList += line;
                    }

                    buffreader.close();
                    inputreader.close();
                    inputStream.close();

                    String[] packageNames = pluginList.split(";");
                    if (packageNames != null && packageNames.length > 0) {
                        Log.v(TAG, "getPluginPackageNameList(), pluginList: " + pluginList + ", length: " + packageNames.length);
                        if (mPluginPackageNames == null) {
                            mPluginPackageNames = new ArrayList<String>();
                        }
                        for (int i = 0; i < packageNames.length; i++) {
                            if (!TextUtils.isEmpty(packageNames[i]) && indexOfValue(packageNames[i]) < 0) {
                                mPluginPackageNames.add(packageNames[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * A linear search by equality; it returns -1 for a null name or an empty or missing list.
         */
        private int indexOfValue(String packageName) {
            int position = -1;
            if (mPluginPackageNames != null && !mPluginPackageNames.isEmpty() && packageName != null) {
                for (int i = 0; i < mPluginPackageNames.size(); i++) {
                    if (packageName.equals(mPluginPackageNames.get(i))) {
                        position = i;
                        break;
                    }
                }
            }
            return position;
        }

        /**
         * Each name is written followed by ";", so [a, b] becomes "a;b;". With nothing to save the
         * method returns early and leaves any existing file untouched. mkdir creates only the last
         * directory level.
         */
        private void savePluginPackageNameList() {
            Log.v(TAG, "savePluginPackageNameList()");
            if (mPluginPackageNames == null || mPluginPackageNames.isEmpty()) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            for (String packageName : mPluginPackageNames) {
                builder.append(packageName);
                builder.append(";");
            }

            File outputDir = new File(FILE_DIR);
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }

            File outputFile = new File(FILE_NAME);

            OutputStream outputStream = null;
            OutputStreamWriter writer = null;
            try {
                outputStream = new FileOutputStream(outputFile);
                writer = new OutputStreamWriter(outputStream);
                writer.write(builder.toString());
                writer.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (outputStream != null) {
                         outputStream.close();
                     }
                } catch (Exception e) {
                    // Do nothing...
                }
            }

        }

        /**
         * Saving, clearing and resetting mLoaded take the same lock on a new thread, so they never
         * interleave with a running load or merge. That thread keeps working after releaseTask has
         * dropped its reference to this object.
         */
        public void release() {
            synchronized (mPluginSig) {
                Log.v(TAG, "release()");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mPluginSig) {
                            savePluginPackageNameList();
                            if (mPluginPackageNames != null) {
                                mPluginPackageNames.clear();
                                mPluginPackageNames = null;
                            }
                            mLoaded = false;
                        }
                    }
                }).start();
            }
        }
    }
}
