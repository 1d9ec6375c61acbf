/*
 * Keeps the camera's plugin APKs and their icons up to date: the bound service holds a plugin list
 * and a front-camera subset of it, merges both with records from CameraDBManager, queues download
 * requests for two worker threads, checks each downloaded APK and hands it to one install thread.
 * Requests go into mDownLoadThreadList under the lock mDownLoadSig. DownLoadRequest callbacks move
 * each LocalDownloadinfo through its states and report list positions to a
 * PluginStateChangerListener. Callers bind, call setPluginList before any position-based method,
 * and set mCameraId to pick which list positions refer to. The service stops itself only after the
 * camera-destroy broadcast, and only once no server request, queued download, running download or
 * pending install remains.
 */
package com.oppo.camera.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.camera.Plugin.Plugin;
import com.oppo.camera.Plugin.PluginManager;
import com.oppo.camera.Plugin.PluginSearch;
import com.oppo.camera.Storage;
import com.oppo.camera.Util;
import com.oppo.camera.statistics.CameraStatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownLoadService extends Service {

    private static final String TAG = "DownLoadService";
    /**
     * Connectivity broadcast action; when it arrives and the network is up, icon downloads are
     * queued again for plugins that still have no local icon.
     */
    private static final String ACTION_NETWORK_CHANAGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Thread names appear only in log messages.
     */
    private static final String FIRST_THREAD_NAME = "first";
    private static final String SECOND_THREAD_NAME = "second";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
     */
    public static final long UPDATE_LIMIT_TIME = 24 * 60 * 60 * 1000;
    public static final String CAMERA_DESTORY_BROADCAST = "com.oppo.camera.destory";
    public static final String SERVICE_ACTION = "com.oppo.camera.download.DownLoadService";
    public static final String PLUGIN_UPGRADE_ACTION = "com.oppo.camera.download.UPGRADE_PLUGIN";

    /**
     * Fail codes sent to showDownLoadHint. The service itself sends NO_NETWORK, NO_ENOUGH_STORAGE
     * and APK_ERROR, and onDownLoadFail forwards whatever failType DownLoadTools reports.
     */
    public static final int DOWN_FAIL_TYPE_NO_ENOUGH_STORAGE = 0;
    public static final int DOWN_FAIL_TYPE_NO_NETWORK = 1;
    public static final int DOWN_FAIL_TYPE_NETWORK_ERROR = 2;
    public static final int DOWN_FAIL_TYPE_PATH_ERROR = 3;
    public static final int DOWN_FAIL_TYPE_APK_ERROR = 4;

    /**
     * Request kinds: APK requests drive plugin state and progress, IMAGE requests only record an
     * icon path.
     */
    private static final int DOWN_LOAD_TYPE_APK = 0;
    private static final int DOWN_LOAD_TYPE_IMAGE = 1;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Monitor for mDownLoadThreadList. Producers notifyAll after adding, download threads wait on
     * it while the queue is empty, and finish() notifies it so that waiting threads recheck their
     * stop flag.
     */
    private Object mDownLoadSig = new Object();
    /**
     * FIFO of pending requests. A worker removes a request before downloading it, so a running
     * download is not in this list; serviceStopSelf therefore also asks each thread
     * isDownLoading().
     */
    private ArrayList<DownLoadRequest> mDownLoadThreadList = null;

    /**
     * Set by the camera-destroy broadcast. onStart, onBind and the exit-blind-capture broadcast
     * clear it, which cancels a pending self-stop.
     */
    private boolean mStopSelf = false;
    /**
     * While true, serviceStopSelf returns without stopping.
     */
    private boolean mRequestServer = false;
    /**
     * Set at the start of onDestroy so that install results arriving afterwards are ignored by
     * PluginInstallObserver.
     */
    private boolean mServiceDestory = false;
    /**
     * Becomes true when a freshly installed plugin needs a .so file that PluginManager already
     * reports as loaded; exposed through getNeedShowFinishDialog.
     */
    private boolean mPluginAddAndUpgrade = false;
    private CameraDBManager mDataBaseManager = null;
    /**
     * 0 selects mPluginList and 1 selects mFrontPluginList for the position-based methods. Any
     * other value makes getPluginSize return 0 and getPlugin return null, while
     * startDownLoadPlugin and installPluginApk treat every nonzero value as the front list.
     */
    private int mCameraId = 0;
    private InstallAPKThread mInstallThread = null;
    private PluginStateChangerListener mPluginStateChangerListener = null;

    private PackageManager mPackageManager = null;
    /**
     * Both lists hold the same LocalDownloadinfo objects, so a state change made through one is
     * seen through the other, but an entry's position usually differs between them.
     */
    private List<LocalDownloadinfo> mPluginList = null;
    private List<LocalDownloadinfo> mFrontPluginList = null;
    /**
     * Static so listeners can register before the service is created; onDestroy nulls it and the
     * next registration creates it again.
     */
    private static ArrayList<DownLoadServiceListener> mDownLoadServiceListeners = null;
    private DownLoadThread mFirstDownLoadThread = null;
    private DownLoadThread mSecondDownLoadThread = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "onCreate()");
        mPackageManager = getPackageManager();
        mDataBaseManager = new CameraDBManager(getApplicationContext());
        mDownLoadThreadList = new ArrayList<DownLoadRequest>();
        mStopSelf = false;
        mServiceDestory = false;

        // Keeps any listeners that registered before this instance was created.
        if (mDownLoadServiceListeners == null) {
            mDownLoadServiceListeners = new ArrayList<DownLoadServiceListener>();
        }

        // The receiver is registered here and unregistered in onDestroy; see mDownLoadReceiver for
        // how each action is handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CAMERA_DESTORY_BROADCAST);
        filter.addAction(ACTION_NETWORK_CHANAGE);
        filter.addAction(PLUGIN_UPGRADE_ACTION);
        filter.addAction("action.com.oppo.camera.EXIT_BLIND_CAPTURE");
        registerReceiver(mDownLoadReceiver, filter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v(TAG, "onStart(), startId: " + startId);

        // A new start request cancels a self-stop that the destroy broadcast had asked for.
        mStopSelf = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v(TAG, "onDestroy()");
        // Set first so that install callbacks racing with teardown see the service as destroyed.
        mServiceDestory = true;
        unregisterReceiver(mDownLoadReceiver);
        mDownLoadReceiver = null;
        if (mDownLoadThreadList != null) {
            mDownLoadThreadList.clear();
            mDownLoadThreadList = null;
        }
        if (mFrontPluginList != null) {
            mFrontPluginList.clear();
            mFrontPluginList = null;
        }
        if (mPluginList != null) {
            // Only entries of mPluginList are released; the front list holds the same objects, so
            // clearing it is enough.
            for (LocalDownloadinfo downloadInfo : mPluginList) {
                if (downloadInfo != null) {
                    downloadInfo.release();
                }
            }
            mPluginList.clear();
            mPluginList = null;
        }
        mPluginStateChangerListener = null;
        if (mDataBaseManager != null) {
            mDataBaseManager.closeDataBase();
            mDataBaseManager = null;
        }
        if (mDownLoadServiceListeners != null) {
            mDownLoadServiceListeners.clear();
            mDownLoadServiceListeners = null;
        }
        mPackageManager = null;
        // finish() sets the thread's stop flag and wakes it. A download thread also leaves its
        // loop because mDownLoadThreadList is now null, but one busy in DownLoadTools.downLoadFile
        // rechecks only after that call returns.
        if (mInstallThread != null) {
            mInstallThread.finish();
            mInstallThread = null;
        }
        if (mFirstDownLoadThread != null) {
            mFirstDownLoadThread.finish();
            mFirstDownLoadThread = null;
        }
        if (mSecondDownLoadThread != null) {
            mSecondDownLoadThread.finish();
            mSecondDownLoadThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind()");
        // Binding counts as renewed use, so it cancels a pending self-stop just as onStart does.
        mStopSelf = false;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public void setCameraId(int cameraId) {
        Log.v(TAG, "setCameraId(), cameraId: " + cameraId);
        mCameraId = cameraId;
    }

    public void setPluginStateChangerListener(PluginStateChangerListener listener) {
        mPluginStateChangerListener = listener;
    }

    public static void registerDownLoadServiceListener(DownLoadServiceListener listener) {
        Log.v(TAG, "registerDownLoadServiceListener()");
        if (mDownLoadServiceListeners == null) {
            mDownLoadServiceListeners = new ArrayList<DownLoadServiceListener>();
        }
        // The contains check keeps a listener from being added twice, and so from being told twice
        // about the same plugin.
        if (!mDownLoadServiceListeners.contains(listener)) {
            mDownLoadServiceListeners.add(listener);
        }
    }

    public static void unRegisterDownLoadServiceListener(DownLoadServiceListener listener) {
        Log.v(TAG, "unRegisterDownLoadServiceListener()");
        if (mDownLoadServiceListeners != null && mDownLoadServiceListeners.contains(listener)) {
            mDownLoadServiceListeners.remove(listener);
        }
    }

    /**
     * Merges database records into mPluginList. A record whose package is not yet listed is added,
     * with its state taken from any local APK; a listed package is refreshed from its record.
     * Example: list entry at version 3, record at version 5 gives version 5 and UPGRADE; a record
     * at version 3 or lower only refreshes URL, path, icon URL, MD5, size and update time.
     */
    private void updatePluginListFormDataBase() {
        Log.v(TAG, "updatePluginListFormDataBase()");
        // Does nothing until setPluginList has installed the first list.
        if (mPluginList == null) {
            return;
        }

        List<LocalDownloadinfo> localList = mDataBaseManager.queryAllPlugins();
        if (localList != null && localList.size() > 0) {
            for (LocalDownloadinfo localInfo : localList) {
                if (localInfo != null) {
                    LocalDownloadinfo downloadInfo = getDownloadinfoForList(
                            localInfo.getPluginPackName(), mPluginList);
                    if (downloadInfo == null) {
                        // The database object itself goes into the list; no copy is made.
                        LocalDownloadinfo netTempInfo = localInfo;
                        netTempInfo.setPluginState(getPluginStateFromLocalAPK(
                                netTempInfo.getPluginPath(), netTempInfo.getPluginVersCode()));
                        if (netTempInfo.getIsPluginNew()) {
                            // New entries go to index 0 and so appear first. Because each one is
                            // inserted at 0, a new A followed by a new B ends as [B, A, ...].
                            mPluginList.add(0, netTempInfo);
                        } else {
                            mPluginList.add(netTempInfo);
                        }
                        // Front-camera entries are added here only when a front list already
                        // exists; on the first setPluginList call the front list is rebuilt after
                        // this merge.
                        if (mFrontPluginList != null  && netTempInfo.getSupportFront()) {
                            if (netTempInfo.getIsPluginNew()) {
                                mFrontPluginList.add(0, netTempInfo);
                            } else {
                                mFrontPluginList.add(netTempInfo);
                            }
                        }
                        // The new flag decides placement in both lists above, so it is cleared in
                        // the database and on the object only after both insertions.
                        if (netTempInfo.getIsPluginNew()) {
                            mDataBaseManager.updatePluginNewFlag(netTempInfo.getPluginPackName());
                            netTempInfo.setPluginNew(false);
                        }
                        // An icon is fetched only when there is a URL but no local file yet.
                        if (TextUtils.isEmpty(netTempInfo.getPluginIconPath())
                                && !TextUtils.isEmpty(netTempInfo.getPluginIconUrl())) {
                            addTaskToDownThreadList(netTempInfo, DOWN_LOAD_TYPE_IMAGE);
                        }
                    } else {
                        // A higher version in the database replaces every version-related field
                        // and marks the entry UPGRADE so the user can download it.
                        if (localInfo.getPluginVersCode() > downloadInfo.getPluginVersCode()) {
                            downloadInfo.setPluginVersName(localInfo.getPluginVersName());
                            downloadInfo.setPluginVersCode(localInfo.getPluginVersCode());
                            downloadInfo.setPluginUrl(localInfo.getPluginUrl());
                            downloadInfo.setPluginPath(localInfo.getPluginPath());
                            downloadInfo.setPluginIconUrl(localInfo.getPluginIconUrl());
                            downloadInfo.setPluginMd5(localInfo.getPluginMd5());
                            downloadInfo.setPluginDesc(localInfo.getPluginDesc());
                            downloadInfo.setPluginSize(localInfo.getPluginSize());
                            downloadInfo.setPluginUpdateTime(localInfo.getPluginUpdateTime());
                            downloadInfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UPGRADE);
                        } else {
                            downloadInfo.setPluginUrl(localInfo.getPluginUrl());
                            downloadInfo.setPluginPath(localInfo.getPluginPath());
                            downloadInfo.setPluginIconUrl(localInfo.getPluginIconUrl());
                            downloadInfo.setPluginMd5(localInfo.getPluginMd5());
                            downloadInfo.setPluginSize(localInfo.getPluginSize());
                            downloadInfo.setPluginUpdateTime(localInfo.getPluginUpdateTime());
                        }
                    }
                }
            }
        }
        localList.clear();
    }

    /**
     * Linear search by package name that returns the first match; returns null for an empty name,
     * a null list or no match.
     */
    private LocalDownloadinfo getDownloadinfoForList(String packName, List<LocalDownloadinfo> list) {
        if (!TextUtils.isEmpty(packName) && list != null) {
            for (LocalDownloadinfo downDataInfo : list) {
                if (downDataInfo != null && packName.equals(downDataInfo.getPluginPackName())) {
                    return downDataInfo;
                }
            }
        }
        return null;
    }

    /**
     * Duplicates are judged by package name and request type together, so one plugin can have an
     * APK request and an icon request queued at once. Only queued requests are seen; one already
     * taken by a worker is not.
     */
    private boolean checkDownLoadListContains(LocalDownloadinfo info, int downLoadType) {
        Log.v(TAG, "checkDownLoadListContains()");
        boolean isContain = false;
        synchronized (mDownLoadSig) {
            if (info != null) {
                for (DownLoadRequest downRequest : mDownLoadThreadList) {
                    if (downRequest != null && downRequest.mPlugin != null
                            && downRequest.mPlugin.getPluginPackName().equals(info.getPluginPackName())
                            && downRequest.mDownloadType == downLoadType) {
                        Log.v(TAG, "checkDownLoadListContains(), packName: " + info.getPluginPackName() + " is in the DownLoad list....");
                        isContain = true;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    /**
     * Enqueues a request unless the same package and type is already queued, wakes the workers,
     * and on the first request starts both download threads.
     */
    private void addTaskToDownThreadList(LocalDownloadinfo info, int downLoadType) {
        if (info != null && mDownLoadThreadList != null) {
            Log.v(TAG, "addTaskToDownThreadList(), packName: " + info.getPluginPackName());

            if (!checkDownLoadListContains(info, downLoadType)) {
                synchronized (mDownLoadSig) {
                    DownLoadRequest downLoadRequest = new DownLoadRequest();
                    downLoadRequest.mPlugin = info;
                    downLoadRequest.mDownloadType = downLoadType;
                    mDownLoadThreadList.add(downLoadRequest);
                    // Wakes every worker waiting in DownLoadThread.run so one of them takes the
                    // new request.
                    mDownLoadSig.notifyAll();
                }

                // For APKs the entry shows DOWNLOADING at 0% at once, before a worker picks the
                // request up.
                if (downLoadType == DOWN_LOAD_TYPE_APK) {
                    info.setPluginState(LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING);
                    info.setDownLoadProgress(0);
                    if (mPluginStateChangerListener != null) {
                        mPluginStateChangerListener.onDownLoadUpdateProgress(getPositionOfDownLoadInfo(info), 0);
                    }
                }

                // The two workers are created lazily and then kept until onDestroy, so at most two
                // requests download at the same time.
                if (mFirstDownLoadThread == null) {
                    mFirstDownLoadThread = new DownLoadThread(FIRST_THREAD_NAME);
                    mFirstDownLoadThread.start();
                }
                if (mSecondDownLoadThread == null) {
                    mSecondDownLoadThread = new DownLoadThread(SECOND_THREAD_NAME);
                    mSecondDownLoadThread.start();
                }
            }
        }
    }

    /**
     * Reads the version of the APK file at path. If that version is at least the expected one, the
     * plugin counts as downloaded but not installed (UNINSTALLED); otherwise NEW. Example: file 7
     * with record 6 gives UNINSTALLED, file 5 gives NEW, and a missing or unreadable file gives
     * NEW.
     */
    private int getPluginStateFromLocalAPK(String path, int versionCode) {
        Log.v(TAG, "getPluginStateFromLocalAPK(), apkPath: " + path + ", versionCode: " + versionCode);

        if (!TextUtils.isEmpty(path)) {
            PackageInfo pInfo = getUnInstallApkInfo(path);
            if (pInfo != null) {
                if (pInfo.versionCode >= versionCode) {
                    return LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED;
                }
            }
        }
        return LocalDownloadinfo.PLUGIN_STATE_NEW;
    }

    /**
     * The first non-null call adopts the given list itself, sorts it, merges the database and
     * builds the front list. Later calls only update entries already held, from the new list's
     * states, and drop entries absent from both the new list and the database. Packages only in
     * the new list are not added.
     */
    public void setPluginList(ArrayList<LocalDownloadinfo> list) {
        if (list != null) {
            Log.v(TAG, "setPluginList(), plugins size: " + list.size());
        } else {
            return;
        }
        if (mPluginList == null) {
            mPluginList = list;

            // Sorting comes before the merge so that entries the database marks as new stay at the
            // top instead of being sorted among the rest.
            Collections.sort(mPluginList, new DownloadInfoComparator());

            updatePluginListFormDataBase();

            if (mFrontPluginList != null) {
                mFrontPluginList.clear();
                mFrontPluginList = null;
            }
            // The front list is rebuilt from the merged main list, so it keeps the main list's
            // order.
            mFrontPluginList = new ArrayList<LocalDownloadinfo>();
            for (LocalDownloadinfo localInfo : mPluginList) {
                if (localInfo != null && localInfo.getSupportFront()) {
                    mFrontPluginList.add(localInfo);
                }
            }
            Log.v(TAG, "setPluginList(), Front Plugin List Size: " + mFrontPluginList.size());
        } else {
            // Removals are collected first because removing from mPluginList while iterating it
            // would throw ConcurrentModificationException.
            ArrayList<LocalDownloadinfo> delList = new ArrayList<LocalDownloadinfo>();
            for (LocalDownloadinfo localInfo : mPluginList) {
                if (localInfo != null) {
                    LocalDownloadinfo netTempInfo = getDownloadinfoForList(
                            localInfo.getPluginPackName(), list);
                    if (netTempInfo != null) {
                        switch (netTempInfo.getPluginState()) {
                        // The new list reports the package installed; only NEW or UNINSTALLED
                        // entries follow it, so DOWNLOADING, INSTALLING or UPGRADE entries keep
                        // their state.
                        case LocalDownloadinfo.PLUGIN_STATE_INSTALLED:
                            if (localInfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_NEW ||
                                                localInfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED) {
                                Log.v(TAG, "setPluginList(), set plugin: " + localInfo.getPluginPackName()
                                            + " state change (" + localInfo.getPluginState()
                                            + "--->4).");
                                localInfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLED);
                            }
                            break;
                        // Likewise a downloaded-but-not-installed report only overrides NEW or
                        // INSTALLED entries.
                        case LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED:
                            if (localInfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_NEW ||
                                                localInfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_INSTALLED) {
                                Log.v(TAG, "setPluginList(), set plugin: " + localInfo.getPluginPackName()
                                            + " state change (" + localInfo.getPluginState()
                                            + "--->5).");
                                localInfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED);
                            }
                            break;
                        default:
                            break;
                        }
                    } else {
                        // Still known to the database: the state is recomputed from the local APK,
                        // except while a download or install is in progress, so that those states
                        // are not overwritten midway.
                        if (mDataBaseManager.existPluginInfo(localInfo.getPluginPackName())) {
                            if (localInfo.getPluginState() != LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING &&
                                    localInfo.getPluginState() != LocalDownloadinfo.PLUGIN_STATE_INSTALLING) {
                                localInfo.setPluginState(getPluginStateFromLocalAPK
                                        (localInfo.getPluginPath(), localInfo.getPluginVersCode()));
                            }
                        } else {
                            delList.add(localInfo);
                        }
                    }
                }
            }
            // Each removed entry leaves both lists before release() is called on it.
            while (!delList.isEmpty()) {
                LocalDownloadinfo downloadinfo = delList.get(0);
                mPluginList.remove(downloadinfo);
                if (mFrontPluginList.contains(downloadinfo)) {
                    mFrontPluginList.remove(downloadinfo);
                }
                delList.remove(downloadinfo);
                downloadinfo.release();
            }
        }
    }

    /**
     * Size of the list that positions refer to for the current mCameraId, for example to size the
     * plugin list shown to the user.
     */
    public int getPluginSize() {
        int size = 0;
        switch (mCameraId) {
        case 0:
            if (mPluginList != null) {
                size = mPluginList.size();
            }
            break;
        case 1:
            if (mFrontPluginList != null) {
                size = mFrontPluginList.size();
            }
            break;
        default:
            size = 0;
            break;
        }
        return size;
    }

    /**
     * The position goes straight to List.get, so it must lie within 0 and getPluginSize() - 1.
     */
    public LocalDownloadinfo getPlugin(int position) {
        LocalDownloadinfo downinfo = null;
        switch (mCameraId) {
        case 0:
            if (mPluginList != null) {
                downinfo = mPluginList.get(position);
            }
            break;
        case 1:
            if (mFrontPluginList != null) {
                downinfo = mFrontPluginList.get(position);
            }
            break;
        default:
            downinfo = null;
            break;
        }
        return downinfo;
    }

    /**
     * Position of an entry in the list for the current mCameraId, found with indexOf. Returns -1
     * when the entry is absent, such as a back-only plugin while mCameraId is 1, and listeners
     * then receive -1.
     */
    private int getPositionOfDownLoadInfo(LocalDownloadinfo info) {
        int position = -1;
        if (info == null) {
            // The RuntimeException is passed only to log a stack trace of the caller.
            Log.v(TAG, "getPositionOfDownLoadInfo(), downLoadInfo is null, so return.", new RuntimeException());
            return position;
        }
        switch (mCameraId) {
        case 0:
            if (mPluginList != null) {
                position = mPluginList.indexOf(info);
            }
            break;
        case 1:
            if (mFrontPluginList != null) {
                position = mFrontPluginList.indexOf(info);
            }
            break;
        default:
            break;
        }
        return position;
    }

    public boolean getNeedShowFinishDialog() {
        return mPluginAddAndUpgrade;
    }

    /**
     * Checks run in this order: network, lookup by position, already queued, state NEW or UPGRADE,
     * non-empty URL, free storage. A failed network or storage check shows a hint; the others
     * return quietly. Example: remainSpace 1000 against a plugin size of 1200 shows
     * NO_ENOUGH_STORAGE and queues nothing.
     */
    public void startDownLoadPlugin(int position) {
        Log.v(TAG, "startDownLoadPlugin(), position: " + position);
        if (!Util.isNetworkConnected(getApplicationContext())) {
            Log.v(TAG, "startDownLoadPlugin(), no Network Connected....");
            if (mPluginStateChangerListener != null) {
                mPluginStateChangerListener.showDownLoadHint(DOWN_FAIL_TYPE_NO_NETWORK);
            }
            return;
        }

        LocalDownloadinfo info = null;
        if (mCameraId == 0) {
            info = mPluginList.get(position);
        } else {
            info = mFrontPluginList.get(position);
        }

        if (info != null) {
            if (checkDownLoadListContains(info, DOWN_LOAD_TYPE_APK)) {
                Log.v(TAG, "startDownLoadPlugin(), Error: the plugin is in downThread list...");
                return;
            }

            if (info.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_NEW ||
                    info.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_UPGRADE) {
                String apkUrl = info.getPluginUrl();
                if (TextUtils.isEmpty(apkUrl)) {
                    Log.v(TAG, "startDownLoadPlugin(), Error: apk url is null, apkUrl: " + apkUrl);
                    return;
                }

                long remainSpace = Storage.getAvailableStorage("on");
                if (remainSpace < info.getPluginSize()) {
                    Log.v(TAG, "startDownLoadPlugin(), Error: the store remain space no enough, remainSpace: " + remainSpace);
                    if (mPluginStateChangerListener != null) {
                        mPluginStateChangerListener.showDownLoadHint(DOWN_FAIL_TYPE_NO_ENOUGH_STORAGE);
                    }
                    return;
                }

                addTaskToDownThreadList(info, DOWN_LOAD_TYPE_APK);
            }
        }
    }

    /**
     * Marks the entry INSTALLED, reads mode value, name and description from the installed package
     * through PluginSearch, tells every service listener, and finally reports the new state for
     * position.
     */
    private void installAndUpdatePlugin(LocalDownloadinfo info, int position) {
        Log.v(TAG, "installAndUpdatePlugin(), position: " + position);

        info.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLED);
        Plugin plugin = PluginSearch.parsePackageToPlugin(info.getPluginPackName(), getApplicationContext());
        if (plugin != null) {
            info.setPluginValue(plugin.getCameraMode());
            info.setPluginName(plugin.getModeNameForDownLoad());
            info.setPluginDesc(plugin.getCameraModeDesc());
        }

        if (!mDownLoadServiceListeners.isEmpty()) {
            for (DownLoadServiceListener listener : mDownLoadServiceListeners) {
                if (listener != null && plugin != null) {
                    listener.onAddAndUpgradePlugin(plugin);
                    // containsKey is checked before get because get returns a Boolean that is
                    // unboxed here and would throw on a missing key.
                    if (plugin.getNeedLoadSoFile() && PluginManager.mSoFileIsLoaded.containsKey(
                            plugin.getCameraMode()) && PluginManager.mSoFileIsLoaded.get(plugin.getCameraMode())) {
                        mPluginAddAndUpgrade = true;
                    }
                }
            }
        }

        if (mPluginStateChangerListener != null) {
            mPluginStateChangerListener.onPluginStateChanger(position, info.getPluginState(), false);
        }
    }

    /**
     * Acts only on UPGRADE-free UNINSTALLED entries. Installed version at least the record's:
     * finish without the installer. Installed but older: queue the local APK if it is newer than
     * the installed one, else finish with the installed one. Not installed: queue the local APK if
     * it parses, else reset to NEW and download again. Example: installed 5, record 6, file 6
     * queues an install; file 5 finishes as installed.
     */
    public void installPluginApk(int position) {
        Log.v(TAG, "installPluginApk(), position: " + position);

        LocalDownloadinfo downloadinfo = null;
        if (mCameraId == 0) {
            downloadinfo = mPluginList.get(position);
        } else {
            downloadinfo = mFrontPluginList.get(position);
        }
        if (downloadinfo == null || downloadinfo.getPluginState() != LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED) {
            return;
        }

        PackageInfo pInfo = checkPluginApkInstalled(downloadinfo.getPluginPackName());
        if (pInfo != null) {
            Log.v(TAG, "installPluginApk(), plugin versioncode: " + pInfo.versionCode
                    + ", localDownloadinfo versioncode: " + downloadinfo.getPluginVersCode());
            if (pInfo.versionCode >= downloadinfo.getPluginVersCode()) {
                downloadinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLING);
                if (mPluginStateChangerListener != null) {
                    mPluginStateChangerListener.onPluginStateChanger(position, downloadinfo.getPluginState(), false);
                }
                // The record takes the installed version, which here is equal to or higher than
                // its own.
                downloadinfo.setPluginVersCode(pInfo.versionCode);
                installAndUpdatePlugin(downloadinfo, position);
            } else {
                PackageInfo unInstallPackgeInfo = getUnInstallApkInfo(downloadinfo.getPluginPath());
                if (unInstallPackgeInfo != null) {
                    if (unInstallPackgeInfo.versionCode > pInfo.versionCode) {
                        if (mInstallThread == null) {
                            mInstallThread = new InstallAPKThread();
                        }
                        downloadinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLING);
                        if (mPluginStateChangerListener != null) {
                            mPluginStateChangerListener.onPluginStateChanger(
                                    position, downloadinfo.getPluginState(), false);
                        }
                        mInstallThread.addInstallApk(
                                downloadinfo, downloadinfo.getPluginPath(), unInstallPackgeInfo);
                    } else {
                        installAndUpdatePlugin(downloadinfo, position);
                    }
                } else {
                    installAndUpdatePlugin(downloadinfo, position);
                }
            }
        } else {
            // Not installed at all, so any readable local APK is sent to the install thread.
            PackageInfo unInstallPackgeInfo = getUnInstallApkInfo(downloadinfo.getPluginPath());
            if (unInstallPackgeInfo != null) {
                if (mInstallThread == null) {
                    mInstallThread = new InstallAPKThread();
                }
                downloadinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLING);
                if (mPluginStateChangerListener != null) {
                    mPluginStateChangerListener.onPluginStateChanger(
                            position, downloadinfo.getPluginState(), false);
                }
                mInstallThread.addInstallApk(
                        downloadinfo, downloadinfo.getPluginPath(), unInstallPackgeInfo);
            } else {
                Log.v(TAG, "installPluginApk(), the apk has uninstall, and the apk file not exist, need download.");
                // State goes back to NEW first because startDownLoadPlugin only accepts NEW or
                // UPGRADE entries.
                downloadinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_NEW);
                startDownLoadPlugin(position);
            }
        }
    }

    /**
     * Runs on InstallAPKThread. If the package is already installed with a higher version than the
     * APK, success is reported without installing; an equal version is still installed. Example:
     * installed 8 with APK 7 reports success, installed 7 with APK 7 installs. An exception is
     * reported as returnCode 0, which packageInstalled treats as failure.
     */
    private void installPluginApk(PluginInstallObserver observer) {
        try {
            if (observer == null || mPackageManager == null) {
                return;
            }

            PackageInfo pInfo = null;
            try {
                // A lookup failure just leaves pInfo null, which means not installed.
                pInfo = mPackageManager.getPackageInfo(observer.getInstallApkPackageName(),
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (Exception e) {
            }
            if (pInfo != null) {
                if (pInfo.versionCode > observer.getInstallApkVersionCode()) {
                    observer.packageInstalled(observer.getInstallApkPackageName(),
                            PackageManager.INSTALL_SUCCEEDED);
                    return;
                }
            }

            PackageInstaller.installPackage(mPackageManager, Uri.fromFile(new File(observer.getInstallApkPath())),
                    observer, 0x12, observer.getInstallApkPackageName());
        } catch (Exception e) {
            Log.v(TAG, "installPluginApk(), install apk Exception: " + e.toString());
            e.printStackTrace();
            observer.packageInstalled(observer.getInstallApkPackageName(), 0);
        }
    }

    /**
     * Parses an APK file without installing it. Returns null for an empty path, a missing file, or
     * a file the package manager cannot parse.
     */
    private PackageInfo getUnInstallApkInfo(String apkPath) {
        Log.v(TAG, "getUnInstallApkInfo(), apkPath: " + apkPath);
        PackageInfo info = null;
        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                try {
                    info = mPackageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "getUnInstallApkInfo(), Exception: apk not exist.");
            }
        }
        return info;
    }

    /**
     * GET_UNINSTALLED_PACKAGES makes the lookup also match packages uninstalled with their data
     * kept. Returns null when the name is empty or the package is not found.
     */
    private PackageInfo checkPluginApkInstalled(String packageName) {
        Log.v(TAG, "checkPluginApkInstalled(), packageName: " + packageName);

        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo pInfo = mPackageManager.getPackageInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                Log.v(TAG, "checkPluginApkInstalled(), packageInfo: " + pInfo);
                return pInfo;
            } catch (PackageManager.NameNotFoundException e) {
                Log.v(TAG, "checkPluginApkInstalled(), Exception: " + e.toString());
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private boolean checkApkFileExist(String apkPath) {
        Log.v(TAG, "checkApkFileExist(), apkPath: " + apkPath);

        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                return true;
            }
        }
        return false;
    }

    private void deleteApkFile(String apkPath) {
        Log.v(TAG, "deleteApkFile(), apkPath: " + apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                apkFile.delete();
            }
        }
    }

    /**
     * Called when the camera is destroyed, after each download ends, and whenever a worker finds
     * its queue empty. It stops the service only if a stop was requested and no server request,
     * queued download, pending install or running download remains.
     */
    private void serviceStopSelf() {
        Log.v(TAG, "serviceStopSelf(), mStopSelf: " + mStopSelf);
        if (mStopSelf) {
            if (mRequestServer) {
                Log.v(TAG, "serviceStopSelf(), Service is calling server.");
                return;
            }
            if (mDownLoadThreadList != null && !mDownLoadThreadList.isEmpty()) {
                Log.v(TAG, "serviceStopSelf(), mDownLoadThreadList is not null.");
                return;
            }
            if (mInstallThread != null && !mInstallThread.isEmpty()) {
                Log.v(TAG, "serviceStopSelf(), mInstallThread list is not null.");
                return;
            }
            if (mFirstDownLoadThread != null && mFirstDownLoadThread.isDownLoading()) {
                Log.v(TAG, "serviceStopSelf(), firstDownLoadThread is downloading plugin...");
                return;
            }
            if (mSecondDownLoadThread != null && mSecondDownLoadThread.isDownLoading()) {
                Log.v(TAG, "serviceStopSelf(), secondDownLoadThread is downloading plugin...");
                return;
            }

            stopSelf();
        }
    }

    /**
     * Queues an icon request for every entry without a local icon while the network is up. Entries
     * already queued are skipped by the duplicate check, and requests with an empty icon URL are
     * later dropped by the worker.
     */
    public void checkPluginIconUpdate() {
        Log.v(TAG, "checkPluginIconUpdate()");
        if (mPluginList != null && !mPluginList.isEmpty()) {
            if (Util.isNetworkConnected(getApplicationContext()) && mDownLoadThreadList != null) {
                for (LocalDownloadinfo info : mPluginList) {
                    if (info != null && TextUtils.isEmpty(info.getPluginIconPath())) {
                        addTaskToDownThreadList(info, DOWN_LOAD_TYPE_IMAGE);
                    }
                }
            }
        }
    }

    /**
     * Camera destroy requests a stop, connectivity retries icons, the upgrade action re-merges the
     * database and refreshes the list, and leaving blind capture cancels a pending stop.
     */
    private BroadcastReceiver mDownLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive(), action: " + action);

            if (CAMERA_DESTORY_BROADCAST.equals(action)) {
                mStopSelf = true;
                serviceStopSelf();
            } else if (ACTION_NETWORK_CHANAGE.equals(action)) {
                if (Util.isNetworkConnected(getApplicationContext())) {
                    checkPluginIconUpdate();
                }
            } else if (PLUGIN_UPGRADE_ACTION.equals(action)) {
                updatePluginListFormDataBase();
                if (mPluginStateChangerListener != null) {
                    mPluginStateChangerListener.onDownDataListChange();
                }
            } else if ("action.com.oppo.camera.EXIT_BLIND_CAPTURE".equals(action)) {
                // Only clears the stop request; it does not restart anything.
                mStopSelf = false;
            }
        }
    };

    /**
     * Gives clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * One queued job together with the DownLoadTools callbacks for it. Callbacks for IMAGE
     * requests leave the plugin state alone.
     */
    private class DownLoadRequest implements DownLoadTools.DownLoadListener {
        public LocalDownloadinfo mPlugin = null;
        public int mDownloadType = DOWN_LOAD_TYPE_APK;
        /**
         * Read by DownLoadThread.isDownLoading to decide whether the service may stop.
         */
        public boolean mIsDownLoading = false;

        @Override
        public void onDownLoadStart() {
            mIsDownLoading = true;
            if (mPlugin != null && mDownloadType == DOWN_LOAD_TYPE_APK) {
                // The old state is saved before it is overwritten, so the statistics can tell an
                // upgrade from a first download.
                int state = mPlugin.getPluginState();
                mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING);
                if (mPluginStateChangerListener != null) {
                    mPluginStateChangerListener.onPluginStateChanger(getPositionOfDownLoadInfo(mPlugin),
                            mPlugin.getPluginState(), false);
                }
                switch (state) {
                case LocalDownloadinfo.PLUGIN_STATE_UPGRADE:
                    CameraStatisticsUtil.statistics(getApplicationContext(), "plugin: "
                            + mPlugin.getPluginPackName() + ", versionCode: "
                            + mPlugin.getPluginVersCode() + ", state: upgrade.", null);
                    break;
                case LocalDownloadinfo.PLUGIN_STATE_NEW:
                    CameraStatisticsUtil.statistics(getApplicationContext(), "plugin: "
                            + mPlugin.getPluginPackName() + ", versionCode: "
                            + mPlugin.getPluginVersCode() + ", state: download.", null);
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void onDownLoadUpdateProgress(int progress) {
            mIsDownLoading = true;
            if (mPlugin != null && mDownloadType == DOWN_LOAD_TYPE_APK) {
                // Negative progress values are ignored.
                if (progress >= 0) {
                    mPlugin.setDownLoadProgress(progress);
                    if (mPluginStateChangerListener != null) {
                        mPluginStateChangerListener.onDownLoadUpdateProgress
                        (getPositionOfDownLoadInfo(mPlugin), progress);
                    }
                }
            }
        }

        @Override
        public void onDownLoadFail(int failType) {
            Log.v(TAG, "onDownLoadFail(), failType: " + failType);
            mIsDownLoading = false;
            if (mPluginStateChangerListener != null) {
                mPluginStateChangerListener.showDownLoadHint(failType);
            }
            if (mPlugin != null && mDownloadType == DOWN_LOAD_TYPE_APK) {
                if (checkPluginApkInstalled(mPlugin.getPluginPackName()) != null) {
                    mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UPGRADE);
                } else {
                    mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_NEW);
                }
                if (mPluginStateChangerListener != null) {
                    mPluginStateChangerListener.onPluginStateChanger(getPositionOfDownLoadInfo(mPlugin),
                            mPlugin.getPluginState(), false);
                }
            }
            serviceStopSelf();
        }

        @Override
        public void onDownLoadSuccess(String filePath) {
            Log.v(TAG, "onDownLoadSuccess(), filePath: " + filePath);
            mIsDownLoading = false;
            switch (mDownloadType) {
                case DOWN_LOAD_TYPE_APK:
                    PackageInfo pInfo = getUnInstallApkInfo(filePath);
                    if (pInfo != null && !DownLoadTools.matchesMd5(filePath, mPlugin.getPluginMd5())) {
                        Log.v(TAG, "onDownLoadSuccess(), Error: the plugin apk md5 not match.");
                        pInfo = null;
                    }
                    if (pInfo != null) {
                        mPlugin.setPluginPath(filePath);
                        int versionCode = pInfo.versionCode;
                        Log.v(TAG, "onDownLoadSuccess(), packageName: " + pInfo.packageName);
                        Log.v(TAG, "onDownLoadSuccess(), versionCode: " + versionCode);
                        // Example: record 6 and downloaded 6 installs; downloaded 5 is thrown
                        // away.
                        if (mPlugin != null && versionCode >= mPlugin.getPluginVersCode()) {
                            mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLING);
                            if (mPluginStateChangerListener != null) {
                                mPluginStateChangerListener.onPluginStateChanger(getPositionOfDownLoadInfo(mPlugin),
                                        mPlugin.getPluginState(), true);
                            }
                            if (mInstallThread == null) {
                                mInstallThread = new InstallAPKThread();
                            }
                            mInstallThread.addInstallApk(mPlugin, filePath, pInfo);
                            mDataBaseManager.updatePluginPath(mPlugin);
                        } else {
                            Log.v(TAG, "onDownLoadSuccess(), Error: the plugin apk versionCode not last version.");
                            deleteApkFile(filePath);
                            mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLED);
                            mDataBaseManager.deletePluginInfo(mPlugin.getPluginPackName());
                            if (mPluginStateChangerListener != null) {
                                mPluginStateChangerListener.onPluginStateChanger(getPositionOfDownLoadInfo(mPlugin),
                                        mPlugin.getPluginState(), false);
                            }
                        }
                    } else {
                        deleteApkFile(filePath);
                        pInfo = checkPluginApkInstalled(mPlugin.getPluginPackName());
                        if (pInfo != null) {
                            // Invalid file: an older installed package means UPGRADE, an equal or
                            // newer one UNINSTALLED, and none at all NEW.
                            if (pInfo.versionCode < mPlugin.getPluginVersCode()) {
                                mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UPGRADE);
                            } else {
                                mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED);
                            }
                        } else {
                            mPlugin.setPluginState(LocalDownloadinfo.PLUGIN_STATE_NEW);
                        }
                        if (mPluginStateChangerListener != null) {
                            mPluginStateChangerListener.onPluginStateChanger(getPositionOfDownLoadInfo(mPlugin),
                                    mPlugin.getPluginState(), false);
                            mPluginStateChangerListener.showDownLoadHint(DOWN_FAIL_TYPE_APK_ERROR);
                        }
                    }
                    break;
                case DOWN_LOAD_TYPE_IMAGE:
                    // The icon path is stored on the entry and in the database before the listener
                    // redraws that position.
                    mPlugin.setPluginIconPath(filePath);
                    mDataBaseManager.updatePluginIconPath(mPlugin);
                    if (mPluginStateChangerListener != null) {
                        mPluginStateChangerListener.onDownLoadPluginIcon(getPositionOfDownLoadInfo(mPlugin));
                    }
                    break;
                default:
                    break;
            }
            serviceStopSelf();
        }
    }

    /**
     * Worker that takes requests from the shared queue one at a time until finish() is called or
     * onDestroy drops the queue.
     */
    private class DownLoadThread extends Thread {
        private boolean mStopThread = false;
        private DownLoadRequest mDownLoadRequest = null;
        private String mThreadName = null;

        public DownLoadThread(String threadName) {
            mStopThread = false;
            mDownLoadRequest = null;
            mThreadName = threadName;
        }

        @Override
        public void run() {
            while (mDownLoadThreadList != null && !mStopThread) {
                mDownLoadRequest = null;
                synchronized (mDownLoadSig) {
                    // With nothing to do the worker first lets the service stop if it may, then
                    // waits; wait releases mDownLoadSig so producers can add requests.
                    if (mDownLoadThreadList.isEmpty()) {
                        serviceStopSelf();
                        try {
                            mDownLoadSig.wait();
                            Log.v(TAG, "mDownLoadThreadList is empty, " + mThreadName + " Thread is wait......");
                        } catch (Exception e) {
                        }
                    } else {
                        // Takes the oldest request, so requests run in the order they were queued.
                        mDownLoadRequest = mDownLoadThreadList.get(0);
                        mDownLoadThreadList.remove(0);
                        mDownLoadSig.notifyAll();
                    }
                }
                if (mDownLoadRequest != null && mDownLoadRequest.mPlugin != null) {
                    // The file name is the last dot-separated part of the package name, e.g.
                    // "a.b.portrait" becomes "portrait.apk" or "portrait_icon.png".
                    String fileName = mDownLoadRequest.mPlugin.getPluginPackName().substring(
                                      mDownLoadRequest.mPlugin.getPluginPackName().lastIndexOf(".") + 1);
                    switch (mDownLoadRequest.mDownloadType) {
                    case DOWN_LOAD_TYPE_APK:
                        DownLoadTools.downLoadFile(mDownLoadRequest.mPlugin.getPluginUrl(),
                                Storage.PLUGIN_DIRECTORY, fileName + ".apk", mDownLoadRequest);
                        break;
                    case DOWN_LOAD_TYPE_IMAGE:
                        if (mDownLoadRequest.mPlugin != null
                                && !TextUtils.isEmpty(mDownLoadRequest.mPlugin.getPluginIconUrl())) {
                            DownLoadTools.downLoadFile(mDownLoadRequest.mPlugin.getPluginIconUrl(),
                                    Storage.ICON_DIRECTORY, fileName + "_icon.png", mDownLoadRequest);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            Log.v(TAG, mThreadName + " DownLoadThread start stop....");
            mDownLoadRequest = null;
        }

        /**
         * The flag is set under the lock and waiters are woken, so a waiting worker sees it at
         * once.
         */
        public void finish() {
            synchronized (mDownLoadSig) {
                mStopThread = true;
                mDownLoadSig.notifyAll();
            }
        }

        public boolean isDownLoading() {
            if (mDownLoadRequest != null) {
                return mDownLoadRequest.mIsDownLoading;
            } else {
                return false;
            }
        }
    }

    /**
     * Single worker that installs queued APKs one after another. It uses itself as the monitor and
     * starts in its own constructor.
     */
    private class InstallAPKThread extends Thread {
        private ArrayList<PluginInstallObserver> mInstallList = null;
        private boolean mStop = false;

        public InstallAPKThread() {
            mInstallList = new ArrayList<PluginInstallObserver>();
            mStop = false;
            start();
        }

        public void addInstallApk(LocalDownloadinfo info, String apkPath, PackageInfo pInfo) {
            Log.v(TAG, "addInstallApk(), apkPath: " + apkPath);

            // A request without package info or without a path is dropped.
            if (pInfo == null || TextUtils.isEmpty(apkPath)) {
                return;
            }

            synchronized (this) {
                PluginInstallObserver observer = new PluginInstallObserver(info, apkPath, pInfo);
                mInstallList.add(observer);
                notifyAll();
            }
        }

        public boolean isEmpty() {
            return mInstallList.isEmpty();
        }

        @Override
        public void run() {
            Log.v(TAG, "InstallAPKThread: run");
            while (!mStop) {
                PluginInstallObserver observer = null;

                synchronized (this) {
                    // The head is only peeked, not removed, so the queue stays non-empty and
                    // serviceStopSelf cannot stop the service during an install; it is removed
                    // after installPluginApk returns.
                    if (!mInstallList.isEmpty()) {
                        observer = mInstallList.get(0);
                    } else {
                        // With no work the worker lets the service stop if it may, then waits;
                        // continue rechecks mStop after waking.
                        notifyAll();
                        serviceStopSelf();
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }

                // The install runs outside the lock, so addInstallApk is not blocked by a slow
                // install.
                installPluginApk(observer);

                synchronized (this) {
                    mInstallList.remove(0);
                    notifyAll();
                }
            }
        }

        public void finish() {
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
        }
    }

    /**
     * Carries one entry's APK path and parsed package info to the installer and turns the result
     * into a state change.
     */
    private class PluginInstallObserver implements PackageInstallObserver {

        private LocalDownloadinfo mDownloadinfo = null;
        private String mApkPath;
        private PackageInfo mPackageInfo = null;

        public PluginInstallObserver(LocalDownloadinfo info, String apkPath, PackageInfo pInfo) {
            mDownloadinfo = info;
            mApkPath = apkPath;
            mPackageInfo = pInfo;
        }

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            Log.v(TAG, "packageInstalled(), packageName: " + packageName + ", returnCode: " + returnCode);

            // Results are ignored once the service is destroyed.
            if (mDownloadinfo != null && !mServiceDestory) {
                int positon = getPositionOfDownLoadInfo(mDownloadinfo);
                if (returnCode == PackageManager.INSTALL_SUCCEEDED) {
                    Log.v(TAG, "packageInstalled(), install sussess");
                    installAndUpdatePlugin(mDownloadinfo, positon);
                } else {
                    Log.v(TAG, "packageInstalled(), install fail");
                    // On failure the entry goes back to downloaded-but-not-installed and is saved,
                    // so the user can try the install again.
                    mDownloadinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED);
                    mDataBaseManager.updateSinglePluginInfo(mDownloadinfo);
                    if (mPluginStateChangerListener != null) {
                        mPluginStateChangerListener.onPluginStateChanger
                        (positon, mDownloadinfo.getPluginState(), false);
                    }
                }
            }
        }

        public String getInstallApkPackageName() {
            return (mPackageInfo != null) ? mPackageInfo.packageName : null;
        }

        public String getInstallApkPath() {
            return mApkPath;
        }

        public int getInstallApkVersionCode() {
            // Returns 0 when there is no package info.
            return (mPackageInfo != null) ? mPackageInfo.versionCode : 0;
        }
    }

    /**
     * Told each time installAndUpdatePlugin completes a plugin.
     */
    public interface DownLoadServiceListener {
        public void onAddAndUpgradePlugin(Plugin plugin);
    }

    /**
     * UI callbacks. Positions refer to the list chosen by mCameraId and can be -1 when the entry
     * is not in that list.
     */
    public interface PluginStateChangerListener {
        public void onDownLoadUpdateProgress(int position, int progress);

        /**
         * show is true only when a download has just succeeded and the install begins.
         */
        public void onPluginStateChanger(int position, int state, boolean show);

        public void showDownLoadHint(int failType);

        public void onDownLoadPluginIcon(int position);

        public void onDownDataListChange();
    }

    /**
     * Orders entries by ascending getSortId via compareTo.
     */
    private class DownloadInfoComparator implements Comparator<LocalDownloadinfo>{

        @Override
        public int compare(LocalDownloadinfo lhs, LocalDownloadinfo rhs) {
            return lhs.getSortId().compareTo(rhs.getSortId());
        }
    }
}
