/*
 * Finds camera-mode plug-ins, copies each one's jar out of the plug-in package's assets, loads its
 * capture-mode class through a DexClassLoader and passes the resulting CapModeBase engine to a
 * listener. initPlugs or findMyPlugs fills the plug-in list, runs addMode, and then restores each
 * camera facing's enabled modes from shared preferences; findMyPlugs also rebuilds the back, front
 * and init option-item lists for the mode menu. Class loaders and native-library flags sit in
 * static maps keyed by camera mode, so all instances share them. Download-service callbacks send
 * installed or upgraded plug-ins to updatePlugin, and the listener must be set before any loading
 * path runs because it is called without a null check.
 */
package com.oppo.camera.Plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.camera.Util;
import com.oppo.camera.capmode.CameraInterface;
import com.oppo.camera.capmode.CapModeBase;
import com.oppo.camera.capmode.CommonCapMode;
import com.oppo.camera.download.DownLoadService;
import com.oppo.camera.download.LocalDownloadinfo;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.menu.OptionItemInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PluginManager implements DownLoadService.DownLoadServiceListener {

    private final static String TAG = "PluginManager";
    /**
     * Maps a camera-mode string to the DexClassLoader built for it. Because the map is static, it
     * outlives a single manager, and addMode reuses a cached loader instead of copying the jar
     * again. updatePluginClassLoader drops the entry before it reloads an upgraded plug-in.
     */
    public static Map<String, ClassLoader> mClassLoaderIsLoaded = new HashMap<String, ClassLoader>();
    /**
     * Maps a camera mode to whether its native library is loaded. This class only ever writes
     * false here, for plug-ins that report needing one.
     */
    public static Map<String, Boolean> mSoFileIsLoaded = new HashMap<String, Boolean>();
    private Context mContext;
    private final CameraInterface mCameraInterface;
    private CameraUIInterface mCameraUIInterface;
    private PluginManagerListener mPluginManagerListener;
    /**
     * Stays null until initPlugs or findMyPlugs runs. Most methods below iterate it without a null
     * check, so one of those must be called first.
     */
    private List<Plugin> mPlugins = null;
    /**
     * The back list holds items for locally set plug-ins, the front list only those that also
     * support the front camera, and the init list one item per plug-in. The same OptionItemInfo
     * object can sit in several lists, so changing it through one list changes it in all of them.
     */
    private ArrayList<OptionItemInfo> mOptionItemListBack = new ArrayList<OptionItemInfo>();
    private ArrayList<OptionItemInfo> mOptionItemListFront = new ArrayList<OptionItemInfo>();
    private ArrayList<OptionItemInfo> mOptionItemListInit = new ArrayList<OptionItemInfo>();

    /**
     * addMode receives each engine built during initial loading; updateCameraMode receives an
     * engine rebuilt after a store install or upgrade.
     */
    public interface PluginManagerListener {
        void updateCameraMode(CapModeBase engine);

        void addMode(CapModeBase engine);
    }

    public PluginManager(Context context, CameraInterface cameraInterface,
            CameraUIInterface cameraUiInterface) {
        mContext = context;
        mCameraInterface = cameraInterface;
        mCameraUIInterface = cameraUiInterface;
        // Paired with the unregister call in onDestroy, so store events reach updatePlugin only
        // while this manager is alive.
        DownLoadService.registerDownLoadServiceListener(this);
    }

    // a plug-in that the store installed or upgraded
    public void onAddAndUpgradePlugin(Plugin plugin) {
        updatePlugin(plugin);
    }

    public void setPluginManagerListener(PluginManagerListener listener) {
        mPluginManagerListener = listener;
    }

    /**
     * Uses the initial search, passing onlyLoadNormal through, and builds no option-item lists.
     * Search exceptions propagate, but a failure during mode loading or enable restoration is only
     * printed, which can leave some modes loaded and others not.
     */
    public void initPlugs(boolean onlyLoadNormal) throws PackageManager.NameNotFoundException, IOException,
            XmlPullParserException {

        Log.v(TAG, "initPlugs()");

        mPlugins = PluginSearch.getInitPlugins(mContext,onlyLoadNormal);
        
        Log.v(TAG, "initPlugs(), plugin size: " + mPlugins.size());
        
        try {
            addMode();
            // Front is restored before back, and each facing reads its own preference keys.
            updateAllPluginEnable(CameraInfo.CAMERA_FACING_FRONT);
            updateAllPluginEnable(CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full search, then builds the option lists after addMode. Plug-ins whose class
     * failed to load have already been removed from mPlugins at that point, so they get no menu
     * item.
     */
    public void findMyPlugs() throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {

        Log.v(TAG, "findMyPlugin()");

        mPlugins = PluginSearch.getPlugins(mContext);
        
        Log.v(TAG, "findMyPlugin(), plugin size: " + mPlugins.size());
        
        try {
            addMode();
            creatOptionItemList();
            updateAllPluginEnable(CameraInfo.CAMERA_FACING_FRONT);
            updateAllPluginEnable(CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list rather than a copy. It is null before initialisation and after
     * onDestroy.
     */
    public List<Plugin> getPlugins() {
        return mPlugins;
    }

    /**
     * Matches on package name. An existing entry changes only when the incoming version code is
     * strictly higher: stored 3 with incoming 5 copies the version, the projection lists and the
     * index, then reloads the class; incoming 3 or lower does nothing. Icons and other fields of
     * the stored Plugin are kept, while the class loader is rebuilt from the incoming object.
     */
    public void updatePlugin(Plugin plugin) {

        if (plugin != null) {
            Plugin temPlugin = findPluginInList(plugin.getCameraPackName());

            if (temPlugin != null) {
                if (temPlugin.getCameraVersionCode() < plugin.getCameraVersionCode()) {
                    temPlugin.setCameraVersionCode(plugin.getCameraVersionCode());
                    temPlugin.setCameraVersionName(plugin.getCameraVersionName());
                    temPlugin.setUnsupportedProjected(plugin.getUnsupportedProjected());
                    temPlugin.setSupportedProjected(plugin.getSupportedProjected());
                    temPlugin.setModeIndex(plugin.getModeIndex());
                    updatePluginClassLoader(plugin);
                    Log.v(TAG, "updatePlugin(), update Plugin: " + temPlugin.getCameraMode());
                }
            } else {

                // The new plug-in is appended before its class is loaded, so the failure path in
                // updatePluginClassLoader can take it out of the list again.
                mPlugins.add(plugin);

                updatePluginClassLoader(plugin);
                createSilginOptionItem(plugin);
                Log.v(TAG, "updatePlugin(), add new Plugin: " + plugin.getCameraMode());
            }
        }
    }

    /**
     * Returns the first plug-in with that package name, or null for an empty name, a list not yet
     * built, or an empty list.
     */
    private Plugin findPluginInList(String name) {

        if (TextUtils.isEmpty(name) || mPlugins == null || mPlugins.size() <= 0) {
            return null;
        }
        for (Plugin plugin : mPlugins) {
            if (plugin != null) {
                if (name.equals(plugin.getCameraPackName())) {
                    return plugin;
                }
            }
        }
        return null;
    }

    /**
     * Builds a menu item for one newly added plug-in and files it the way creatOptionItemList
     * does: back when locally set, front when also front-capable, and init always.
     */
    private void createSilginOptionItem(Plugin plugin) {

        Log.v(TAG, "createSilginOptionItem()");

        if (plugin != null) {
            OptionItemInfo mOptionItemInfo = new OptionItemInfo();
            mOptionItemInfo.setItemIcon(plugin.getIcon());
            mOptionItemInfo.setItemLightIcon(plugin.getLightIcon());
            mOptionItemInfo.setItemValue(plugin.getCameraMode());
            mOptionItemInfo.setItemValueName(plugin.getCameraModeName());
            mOptionItemInfo.setSupported(plugin.getSupportedFrontCamera());
            mOptionItemInfo.setNetLocationPermission(plugin.getNetLocationPermission());

            mOptionItemInfo.setShutterNormalIcon(plugin.getShutterNormalIcon());
            mOptionItemInfo.setShutterPressIcon(plugin.getShutterPressIcon());

            if (plugin.getIsLocalSetted()) {
                mOptionItemListBack.add(mOptionItemInfo);
            }
            if (plugin.getSupportedFrontCamera() && plugin.getIsLocalSetted()) {
                mOptionItemListFront.add(mOptionItemInfo);
            }
            mOptionItemListInit.add(mOptionItemInfo);
        }
    }

    /**
     * Returns the flag of the first plug-in whose mode equals the string, and false when none
     * matches.
     */
    public boolean isPlugNetLocationPermission(String mode_string) {

        boolean permission = false;

        for (Plugin plugin : mPlugins) {
            if (plugin.getCameraMode() != null && plugin.getCameraMode().equals(mode_string)) {
                permission = plugin.getNetLocationPermission();
                break;
            }
        }
        return permission;
    }

    /**
     * Defaults to true, so a mode no plug-in claims counts as front-capable.
     */
    public boolean isPlugSupportedFront(String mode_string) {

        boolean supported = true;

        for (Plugin plugin : mPlugins) {
            if (plugin.getCameraMode() != null && plugin.getCameraMode().equals(mode_string)) {
                supported = plugin.getSupportedFrontCamera();
                break;
            }
        }
        return supported;
    }

    /**
     * Looks up by the mode value, the same way as isPlugSupportedFront;
     * filterUnsupportedModeByCameraId relies on this.
     */
    public boolean isPlugSupportedFrontByName(String mode_name) {

        boolean supported = true;

        for (Plugin plugin : mPlugins) {
            if (plugin.getCameraMode() != null && plugin.getCameraMode().equals(mode_name)) {
                supported = plugin.getSupportedFrontCamera();
                break;
            }
        }
        return supported;
    }

    /**
     * Edits the caller's list in place and only for the front camera; any other id leaves it
     * unchanged. Modes are collected first and removed afterwards, because removing inside the
     * for-each would throw ConcurrentModificationException. Example: ["common","pano"] with pano
     * not front-capable and the front id gives ["common"].
     */
    public void filterUnsupportedModeByCameraId(ArrayList<String> itemList , int cameraId ) {
        
        if (itemList != null && itemList.size() > 0 ) {
            ArrayList<String> Unsupport = new ArrayList<String>();
            for (String str_mode : itemList) {
                if (!isPlugSupportedFrontByName(str_mode)) {
                    if (cameraId == CameraInfo.CAMERA_FACING_FRONT ) {
                        Unsupport.add(str_mode);
                    }
                }
            }
            for (String str_mode : Unsupport) {
                Log.v(TAG, "filterUnsupportedModeByCameraId: " + str_mode +" removed");
                itemList.remove(str_mode);
            }
        } else {
            // A null or empty list is only logged; nothing else happens.
            Log.e(TAG, "itemList: " + itemList +" itemList.size():"+(itemList == null ? 0 : itemList.size()));
        }

    }

    /**
     * Synchronized together with getPluginEnabled and updateAllPluginEnable. Any id other than
     * front is treated as the back camera. Only the first plug-in with a matching mode is changed,
     * and an unknown mode is ignored.
     */
    public synchronized void setPluginEnabled(int camera_id, String mode_string, boolean enable) {

        if (mode_string != null) {
            for (Plugin plugin : mPlugins) {
                if (mode_string.equals(plugin.getCameraMode())) {
                    if (camera_id == CameraInfo.CAMERA_FACING_FRONT) {
                        plugin.setFrontEnable(enable);
                    } else {
                        plugin.setRearEnable(enable);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns false when the mode or the list is null, or when no plug-in has that mode.
     */
    public synchronized boolean getPluginEnabled(int camera_id, String mode_string) {
        boolean isEnable = false;
        if (mode_string != null && mPlugins != null) {
            for (Plugin plugin : mPlugins) {
                if (mode_string.equals(plugin.getCameraMode())) {
                    if (camera_id == CameraInfo.CAMERA_FACING_FRONT) {
                        isEnable = plugin.getFrontEnable();
                    } else {
                        isEnable = plugin.getRearEnable();
                    }
                    break;
                }
            }
        } else {
            Log.e(TAG,"getPluginEnabled ,mode-string or mPlugins is null,so return");
        }
        return isEnable;
    }

    /**
     * Builds a store entry for every plug-in except "common". It returns null, not an empty list,
     * when there are no plug-ins.
     */
    public ArrayList<LocalDownloadinfo> getDownloadinfos(ArrayList<String> installMode) {

        if (mPlugins == null || mPlugins.isEmpty()) {
            return null;
        }
        Log.v(TAG, "getDownloadinfos(), installMode: " + installMode);

        ArrayList<LocalDownloadinfo> localDownloadinfos = new ArrayList<LocalDownloadinfo>();

        for (Plugin plugin : mPlugins) {

            if (plugin != null && !"common".equals(plugin.getCameraMode())) {

                LocalDownloadinfo localinfo = new LocalDownloadinfo();

                localinfo.setPluginName(plugin.getModeNameForDownLoad());
                localinfo.setPluginValue(plugin.getCameraMode());
                localinfo.setPluginPackName(plugin.getCameraPackName());
                localinfo.setPluginVersName(plugin.getCameraVersionName());
                localinfo.setPluginVersCode(plugin.getCameraVersionCode());
                localinfo.setPluginIconPath(plugin.getCameraIconPath());
                localinfo.setPluginDesc(plugin.getCameraModeDesc());
                localinfo.setSortId(plugin.getModeIndex());
                localinfo.setSupportFront(plugin.getSupportedFrontCamera());

                if (installMode != null && !installMode.isEmpty()) {
                    // Example: with installMode ["beauty"], the beauty plug-in gives index 0, so
                    // it is installed; a pano plug-in gives -1, so it is uninstalled.
                    int loc = installMode.indexOf(plugin.getCameraMode());
                    localinfo.setPluginState(loc >= 0 ? LocalDownloadinfo.PLUGIN_STATE_INSTALLED : LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED);
                } else {
                    localinfo.setPluginState(LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED);
                }
                localDownloadinfos.add(localinfo);
            }
        }

        return localDownloadinfos;
    }

    /**
     * Reads prefix+"size" and then keys prefix+0 through prefix+(size-1), each holding one mode
     * string. Example: NewMode_back_size=2, NewMode_back_0="common" and NewMode_back_1="pano"
     * leave only those two rear-enabled. When nothing is saved, the defaults are applied and
     * existing flags are not cleared first.
     */
    public synchronized void updateAllPluginEnable(int camera_id) {
        SharedPreferences sp = mCameraInterface.getGlobalSharedPreferences();
        String savedMode = null;
        String keyPrefix = "NewMode_back_";
        if (camera_id == CameraInfo.CAMERA_FACING_FRONT) {
            keyPrefix = "NewMode_front_";
        }
        int size = sp.getInt(keyPrefix + "size", 0);
        if (size < 1) {
            // nothing saved yet: enable beauty on the front camera and common by default
            for (Plugin plugin : mPlugins) {
                // Assumes every plug-in has a non-null mode. The nested synchronized call is
                // allowed because Java monitors are reentrant.
                if (camera_id == CameraInfo.CAMERA_FACING_FRONT && plugin.getCameraMode().equals("beauty")) {
                    setPluginEnabled(camera_id, "beauty", true);
                    Log.e(TAG,"updateAllPluginEnable default beauty set");
                    break;
                }
            }
            setPluginEnabled(camera_id, "common", true);
            Log.e(TAG,"updateAllPluginEnable size is 0, set common as default");
            return;
        }

        // Every flag for this facing is cleared first, so modes missing from the saved list end up
        // disabled.
        for (Plugin plugin : mPlugins) {
            if (camera_id == CameraInfo.CAMERA_FACING_FRONT) {
                plugin.setFrontEnable(false);
            } else {
                plugin.setRearEnable(false);
            }
        }

        for (int i = 0; i < size; i++) {
            savedMode = sp.getString(keyPrefix + i, null);
            if (savedMode != null) {
                Log.i(TAG, "updateAllPluginEnable: " + keyPrefix + i + ",value:" + savedMode);
                setPluginEnabled(camera_id, savedMode, true);
            } else {
                // A missing index is skipped and the loop goes on with the rest.
                Log.i(TAG, "item null,updateAllPluginEnable:i:" + i + ",str:" + keyPrefix);
            }
        }
    }

    /**
     * Any id other than back gets the front list. The lists are returned live, so a caller's
     * changes show up here too.
     */
    public ArrayList<OptionItemInfo> getOptionItemList(int cameraId) {

        if (cameraId == CameraInfo.CAMERA_FACING_BACK) {
            Log.v(TAG, "getOptionItemList,cameraId:" + cameraId + ",size:"
                    + mOptionItemListBack.size());
            return mOptionItemListBack;
        } else {
            Log.v(TAG, "getOptionItemList,cameraId:" + cameraId + ",size:"
                    + mOptionItemListFront.size());
        }

        return mOptionItemListFront;
    }

    public ArrayList<OptionItemInfo> getOptionItemListInit() {
        return mOptionItemListInit;
    }

    /**
     * Clears all three lists before rebuilding them from mPlugins, so repeated calls do not
     * duplicate items.
     */
    private void creatOptionItemList() {

        Log.v(TAG, "creatOptionItemList()");
        mOptionItemListBack.clear();
        mOptionItemListFront.clear();
        mOptionItemListInit.clear();

        for (Plugin plugin : mPlugins) {
            Log.v(TAG, "modeName:" + plugin.getCameraMode() + ",localsett:"
                    + plugin.getIsLocalSetted());

            OptionItemInfo mOptionItemInfo = new OptionItemInfo();
            mOptionItemInfo.setItemIcon(plugin.getIcon());
            mOptionItemInfo.setItemLightIcon(plugin.getLightIcon());
            mOptionItemInfo.setItemValue(plugin.getCameraMode());
            mOptionItemInfo.setItemValueName(plugin.getCameraModeName());
            mOptionItemInfo.setLocalSetted(plugin.getIsLocalSetted());

            // The item is added to the init list before its remaining fields are set; since the
            // list holds the same object, those fields still appear there.
            mOptionItemListInit.add(mOptionItemInfo);

            mOptionItemInfo.setSupported(plugin.getSupportedFrontCamera());
            mOptionItemInfo.setNetLocationPermission(plugin.getNetLocationPermission());
            mOptionItemInfo.setShutterNormalIcon(plugin.getShutterNormalIcon());
            mOptionItemInfo.setShutterPressIcon(plugin.getShutterPressIcon());

            if (plugin.getIsLocalSetted()) {
                mOptionItemListBack.add(mOptionItemInfo);
            }

            if (plugin.getSupportedFrontCamera() && plugin.getIsLocalSetted()) {
                mOptionItemListFront.add(mOptionItemInfo);
            }

        }
    }

    /**
     * Rebuilds a plug-in's engine after an install or upgrade. It drops the cached loader and
     * deletes the dex file named after the mode class in the files directory, which is also the
     * optimized-output directory given to the loader below. It then copies the jar, creates a
     * loader, instantiates the class and passes the engine to updateCameraMode. Any exception
     * drops the loader and removes the plug-in from the list.
     */
    private void updatePluginClassLoader(Plugin plugin) {

        Log.v(TAG, "updatePluginClassLoader()");

        if (plugin != null) {
            try {
                if (mClassLoaderIsLoaded.containsKey(plugin.getCameraMode())) {
                    mClassLoaderIsLoaded.remove(plugin.getCameraMode());
                    try {
                        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/"
                                + plugin.getCameraModeClassName() + ".dex");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception err) {
                        Log.v(TAG, "updatePluginClassLoader(), Delete Dex File Exception: " + err.toString());
                    }
                }

                // The false flag is only seeded when absent, so an existing flag survives an
                // upgrade.
                if (plugin.getNeedLoadSoFile() && !mSoFileIsLoaded.containsKey(plugin.getCameraMode())) {
                    mSoFileIsLoaded.put(plugin.getCameraMode(), false);
                }

                // A package context with its code included gives access to the plug-in's assets.
                // An uninstalled package throws NameNotFoundException, which the outer catch
                // handles.
                Context targetContext = mContext.createPackageContext(plugin.getCameraPackName(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

                String jarName = plugin.getCameraModeClassName() + ".jar";

                File file = inputStreamToFile(targetContext.getAssets().open(jarName),
                        plugin.getCameraPackName(), plugin.getCameraModeClassName());

                // inputStreamToFile deletes the file when the copy fails, so a missing file means
                // the copy did not succeed.
                if (file.exists()) {
                    // The app's class loader is the parent, so plug-in classes resolve CapModeBase
                    // and the camera interfaces to the app's own classes; the cast to CapModeBase
                    // below depends on this.
                    DexClassLoader dexClassLoader = new DexClassLoader(file.toString(), mContext
                            .getFilesDir().getAbsolutePath(), null, mContext.getClassLoader());

                    mClassLoaderIsLoaded.put(plugin.getCameraMode(), dexClassLoader);

                    Class<?> pluginService = dexClassLoader.loadClass(plugin.getClassPackageName()
                            + "." + plugin.getCameraModeClassName());

                    Constructor<?> constructor = pluginService.getDeclaredConstructor(
                            new Class[] {
                                    Activity.class,
                                    CameraInterface.class,
                                    CameraUIInterface.class
                            });

                    // Allows the constructor to be non-public.
                    constructor.setAccessible(true);

                    // mContext must be an Activity; otherwise the cast throws, and the catch below
                    // treats that like any other load failure.
                    CapModeBase engine = (CapModeBase) constructor.newInstance(
                            new Object[] {
                                    (Activity) mContext,
                                    mCameraInterface,
                                    mCameraUIInterface
                            });

                    mPluginManagerListener.updateCameraMode(engine);
                } else {
                    Log.v(TAG, "updatePluginClassLoader(), Error: the modeJar is not exist...");
                }
            } catch (Exception err) {
                Log.v(TAG, "updatePluginClassLoader(), Exception: " + err.toString());
                mClassLoaderIsLoaded.remove(plugin.getCameraMode());
                mPlugins.remove(plugin);
            }
        }
    }

    /**
     * Creates one engine per plug-in: "common" is built directly, and every other mode goes
     * through a cached or newly built loader. Failed plug-ins are collected and removed after the
     * loop, because removing them during the for-each would throw ConcurrentModificationException.
     * A plug-in whose jar copy is missing is skipped but stays in the list.
     */
    private void addMode() {

        Log.v(TAG, "addMode(), Plugin Size: " + mPlugins.size());

        List<Plugin> temPlugins = new ArrayList<Plugin>();

        for (Plugin plugin : mPlugins) {

            Log.v(TAG, "addMode(), mode:" + plugin.getCameraMode() + ", packageName: "
                    + plugin.getCameraPackName());

            if ("common".equals(plugin.getCameraMode())) {
                mPluginManagerListener.addMode(new CommonCapMode((Activity) mContext,
                        mCameraInterface, mCameraUIInterface));
            } else {
                try {

                    DexClassLoader dexClassLoader = null;

                    // The cast is needed because the map stores plain ClassLoader values.
                    if (mClassLoaderIsLoaded.containsKey(plugin.getCameraMode())) {
                        dexClassLoader = (DexClassLoader) (mClassLoaderIsLoaded.get(plugin.getCameraMode()));
                    } else {
                        if (plugin.getNeedLoadSoFile()) {
                            // Unlike updatePluginClassLoader, this always resets the flag to
                            // false.
                            mSoFileIsLoaded.put(plugin.getCameraMode(), false);
                        }
                        Context targetContext = mContext.createPackageContext(plugin.getCameraPackName(),
                                        Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);

                        String jarName = plugin.getCameraModeClassName() + ".jar";

                        File file = inputStreamToFile(targetContext.getAssets().open(jarName),
                                plugin.getCameraPackName(), plugin.getCameraModeClassName());

                        if ( !file.exists()) {
                            Log.e(TAG, "addMode(): jarName:" + jarName +  "'s jar file donot exist!! Ignore it." );
                            continue;
                        }

                        dexClassLoader = new DexClassLoader(file.toString(), 
                                mContext.getFilesDir().getAbsolutePath(), null,
                                mContext.getClassLoader());

                        mClassLoaderIsLoaded.put(plugin.getCameraMode(), dexClassLoader);
                    }

                    Class<?> pluginService = dexClassLoader.loadClass(plugin.getClassPackageName()
                            + "." + plugin.getCameraModeClassName());

                    Constructor<?> constructor = pluginService.getDeclaredConstructor(
                            new Class[] {
                                    Activity.class,
                                    CameraInterface.class,
                                    CameraUIInterface.class
                            });

                    constructor.setAccessible(true);

                    CapModeBase engine = (CapModeBase) constructor.newInstance(
                            new Object[] {
                                    (Activity) mContext,
                                    mCameraInterface,
                                    mCameraUIInterface
                            });

                    mPluginManagerListener.addMode(engine);
                } catch (Exception err) {
                    Log.v(TAG, "exception here Exception: " + err.toString());
                    err.printStackTrace();
                    mClassLoaderIsLoaded.remove(plugin.getCameraMode());
                    temPlugins.add(plugin);
                }
            }
        }

        // Removes every plug-in whose class could not be loaded, so later lookups and menu
        // building ignore them.
        mPlugins.removeAll(temPlugins);
    }

    // copies the plugin jar out of the plugin's assets so it can be loaded by a DexClassLoader
    private File inputStreamToFile(InputStream ins, String packageName, String jarName)
            throws PackageManager.NameNotFoundException {

        // The jar is written to <dataDir>/<jarName>.jar in 1 KB chunks, after any previous copy is
        // deleted. The File is returned even when copying fails, and in that case it has been
        // deleted, so callers must check exists().
        Log.v(TAG, "InputStreamToFile()");

        // the plug-in's data directory, as the package manager reports it
        File file = new File(mContext.getPackageManager().getApplicationInfo(packageName, 0).dataDir
                + "/" + jarName + ".jar");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int len;
            while ((len = ins.read(data)) != -1) {
                os.write(data, 0, len);
            }
            ins.close();
            os.close();
        } catch (Exception err) {
            err.printStackTrace();
            // Deleting the partial copy is what tells callers, through exists(), that the copy
            // failed.
            file.delete();
        } finally {
            // Closes both streams even when read or write throws; on the normal path they are
            // already closed, and closing them again does nothing.
            Util.closeSilently(ins);
            Util.closeSilently(os);
        }

        Log.v(TAG, "InputStreamToFile(X)");

        return file;
    }

    /**
     * Undoes the constructor: it unregisters from the download service, releases the plug-ins and
     * the back and front option items, and drops the references. The static loader and library
     * maps are not cleared and outlive this instance. Methods that use mPlugins or the option
     * lists must not be called afterwards.
     */
    public void onDestroy() {

        Log.v(TAG, "onDestroy()");
        DownLoadService.unRegisterDownLoadServiceListener(this);

        if (mPlugins != null) {
            for (Plugin plugin : mPlugins) {
                if (plugin != null) {
                    plugin.release();
                }
            }
            mPlugins.clear();
            mPlugins = null;
        }
        
        if (mOptionItemListBack != null) {
            for (OptionItemInfo mInfo : mOptionItemListBack) {
                if (mInfo != null ) {
                    mInfo.release();
                }
            }
            
            mOptionItemListBack.clear();
            mOptionItemListBack = null;
        }
        
        if (mOptionItemListFront != null) {
            for (OptionItemInfo mInfo : mOptionItemListFront) {
                if (mInfo != null ) {
                    mInfo.release();
                }
            }
            mOptionItemListFront.clear();
            mOptionItemListFront = null;
        }

        // Drops the Activity reference so the manager does not keep it alive after destruction.
        mContext = null;
        mPluginManagerListener = null;
    }
}
