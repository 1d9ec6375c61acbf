/*
 * Discovers camera mode plugins and turns each into a Plugin record. A plugin is an installed
 * package that shares the camera app's sharedUserId and ships a plugin.xml asset. XMLParse reads
 * that asset, a project filter decides whether the mode applies to this device's project, and the
 * package's own named resources supply labels and bitmaps. getPlugins stores the camera's
 * sharedUserId in CAMERA_SHARED_UID, which parsePackageToPlugin later reads, so getPlugins must
 * run first. getInitPlugins is a lighter start-up path that decodes no images and does not scan
 * packages.
 */
package com.oppo.camera.Plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.camera.ActivityBase;
import com.oppo.camera.R;
import com.oppo.camera.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PluginSearch {
    private static final String TAG = "PluginSearch";

    /**
     * Written by getPlugins from the camera package's PackageInfo and read by
     * parsePackageToPlugin. It is null until getPlugins has run; in that case the comparison in
     * parsePackageToPlugin throws, the exception is caught, and that method returns a Plugin with
     * no fields filled.
     */
    private static String CAMERA_SHARED_UID = null;

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and the catch turns that
     * into false. GET_UNINSTALLED_PACKAGES widens the lookup to packages the platform still lists
     * after an uninstall that kept their data.
     */
    public static boolean isPluginExist(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the start-up list without decoding any bitmaps, with the common mode first when its
     * project filter accepts it. With needFindAllPlugin false, only the face beauty package is
     * looked up. If it is absent, getPackageInfo throws, the catch logs it, and the list holds
     * only the common mode. With needFindAllPlugin true, only the common mode is returned. Any
     * exception, including one from createCommonPlugin, is caught here, so the declared checked
     * exceptions never leave this method, and a failure can leave the list empty.
     */
    public static List<Plugin> getInitPlugins(Context context, boolean needFindAllPlugin) throws
                                                               PackageManager.NameNotFoundException,
                                                               IOException,
                                                               XmlPullParserException {
        List<Plugin> plugins = new ArrayList<Plugin>();
        try {
            {
                Plugin commonPlugin = createCommonPlugin(context, false);
                if (commonPlugin != null) {
                    plugins.add(commonPlugin);
                }
            }
            if (!needFindAllPlugin) {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.oppo.camera.facebeauty", PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    Log.i(TAG,"getInitPlugins:"+info.packageName+" found!");
                    // needFindAllPlugin is always false on this branch, so no bitmaps are decoded.
                    Plugin plugin = createPlugin(info, context, needFindAllPlugin);
                    plugins.add(plugin);
                }
                return plugins;
            }
        } catch (Exception ex) {
            Log.v(TAG, "getInitPlugins(), Exception: " + ex.toString());
            ex.printStackTrace();
        }

        return plugins;
    }

    /**
     * Full scan that also decodes bitmaps. It records the camera's sharedUserId, then walks every
     * installed package and keeps those with the same sharedUserId, skipping the camera package
     * itself and com.oppo.camera.common. Nothing is caught here, so an exception from any
     * createPlugin call ends the whole scan. Examples are a plugin.xml asset that cannot be opened
     * or a missing mode_name string.
     */
    public static List<Plugin> getPlugins(Context context) throws PackageManager.NameNotFoundException, IOException,
            XmlPullParserException {
        List<Plugin> plugins = new ArrayList<Plugin>();
        {
           Plugin commonPlugin = createCommonPlugin(context,true);
           if (commonPlugin != null) {
               plugins.add(commonPlugin);
           }
        }
        PackageManager pkgManager = context.getPackageManager();

        String cameraPackageName = context.getPackageName();
        CAMERA_SHARED_UID = pkgManager.getPackageInfo(cameraPackageName, PackageManager.GET_UNINSTALLED_PACKAGES).sharedUserId;

        List<PackageInfo> installedPackages = pkgManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : installedPackages) {

            // Example: with the camera's sharedUserId equal to X, a package whose sharedUserId is
            // X and whose name is neither the camera's own nor the common package becomes a
            // plugin. A package with a different or null sharedUserId is skipped, since equals
            // with a null argument is false.
            if (CAMERA_SHARED_UID.equals(info.sharedUserId) && !cameraPackageName.equals(info.packageName) && !"com.oppo.camera.common".equals(info.packageName)) {
                Log.v(TAG, "getPlugins(), packageName: " + info.packageName);
                Plugin plugin = createPlugin(info, context,true);
                // createPlugin returns null when the project filter rejects the package, so such
                // packages are left out.
                if (plugin != null) {
                    plugins.add(plugin);
                }
            }
        }

        // Order comes from Plugin's own Comparable implementation, and the common mode is sorted
        // along with the rest rather than kept first.
        Collections.sort(plugins);

        return plugins;
    }

    /**
     * Builds the mode for the camera app itself. Package data comes from the com.oppo.camera
     * entry, not from context.getPackageName(), while mode settings come from plugin.xml in this
     * context's own assets. Unlike createPlugin, the project name comes from Util.readPrjVersion,
     * labels and bitmaps are fixed resources of this app, and needLoadSoFile is not copied.
     */
    private static Plugin createCommonPlugin(Context context, boolean decodeImage) throws PackageManager.NameNotFoundException,
            IOException, XmlPullParserException{
        Log.v(TAG, "createCommonPlugin()");
        Plugin plugin = null;
        PackageInfo info = context.getPackageManager().getPackageInfo("com.oppo.camera", PackageManager.GET_UNINSTALLED_PACKAGES);
        {
            plugin = new Plugin();
            plugin.setCameraPackName(info.packageName);
            plugin.setCameraVersionName(info.versionName);
            plugin.setCameraVersionCode(info.versionCode);
        }

        //parse xml file
        InputStream inputStream = context.getAssets().open("plugin.xml");
        XMLParse pluginUtil = new XMLParse();
        Plugin temPlugin = pluginUtil.parsePluginXML(inputStream);
        {
            String projectName = Util.readPrjVersion();
            // Project filter, checked in this order. A project on the unsupported list is
            // rejected. Otherwise a non-empty supported list must contain the project, while an
            // empty supported list accepts it. Example: with supported {a, b} and project c the
            // result is null; supported {} and unsupported {c} also gives null; supported {} and
            // unsupported {d} accepts c.
            if (temPlugin.unSupportedProjected(projectName)) {
                Log.v(TAG, "createPlugin(), packageName: " + info.packageName + " not support project " + projectName);
                plugin = null;
            }else if(temPlugin.getSupportedProjectedSize()  > 0
                    && !temPlugin.supportedProjected(projectName)){
                Log.v(TAG, "createPlugin(), projectName " + projectName + " not in " + info.packageName + " support project list");
                plugin = null;
            } else {
                plugin.setCameraModeClassName(temPlugin.getCameraModeClassName());
                plugin.setClassPackageName(temPlugin.getClassPackageName());
                plugin.setCameraMode(temPlugin.getCameraMode());
                plugin.setModeIndex(temPlugin.getModeIndex());
                plugin.setSupportedFrontCamera(temPlugin.getSupportedFrontCamera());
                plugin.setNetLocationPermission(temPlugin.getNetLocationPermission());
                plugin.setLocalSetted(temPlugin.getIsLocalSetted());

                plugin.setCameraModeName(context.getResources().getString(R.string.common_mode_name));
                plugin.setModeNameForDownLoad(context.getResources().getString(R.string.common_mode_desc));
                plugin.setCameraModeDesc(context.getResources().getString(R.string.common_mode_desc));
                // With decodeImage false the four bitmaps stay unset. Each decoded bitmap is
                // copied into a mutable ARGB_8888 bitmap before it is stored.
                if(decodeImage){
                    plugin.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mode_common).copy(Bitmap.Config.ARGB_8888, true));
                    plugin.setLightIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_mode_common).copy(Bitmap.Config.ARGB_8888, true));
                    plugin.setShutterNormalIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_shutter_camera_src).copy(Bitmap.Config.ARGB_8888, true));
                    plugin.setShutterPressIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_shutter_camera_recording_src).copy(Bitmap.Config.ARGB_8888, true));
                }
            }
        }
        return plugin;
    }

    /**
     * Builds a Plugin from another installed package. createPackageContext with
     * CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY opens that package's assets and resources,
     * which are then found by name through getIdentifier. Returns null when the project filter
     * rejects the package; other failures are thrown to the caller.
     */
    private static Plugin createPlugin(PackageInfo info,Context context,boolean decodeImage) throws
            PackageManager.NameNotFoundException,
            IOException,
            XmlPullParserException{
        Plugin plugin = null;
        {
            plugin = new Plugin();
            plugin.setCameraPackName(info.packageName);
            plugin.setCameraVersionName(info.versionName);
            plugin.setCameraVersionCode(info.versionCode);
        }

        //parse xml file
        Context pluginContext = context.createPackageContext(info.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

        InputStream inputStream = pluginContext.getAssets().open("plugin.xml");
        XMLParse pluginUtil = new XMLParse();
        Plugin temPlugin = pluginUtil.parsePluginXML(inputStream);
        {
            // The project name comes from ActivityBase.mProjectName here; the filter that follows
            // works as in createCommonPlugin.
            String projectName = ActivityBase.mProjectName;
            if (temPlugin.unSupportedProjected(projectName)) {
                Log.v(TAG, "createPlugin(), packageName: " + info.packageName + " not support project " + projectName);
                plugin = null;
            }else if(temPlugin.getSupportedProjectedSize()  > 0
                    && !temPlugin.supportedProjected(projectName)){
                Log.v(TAG, "createPlugin(), projectName " + projectName + " not in " + info.packageName + " support project list");
                plugin = null;
            } else {
                plugin.setCameraModeClassName(temPlugin.getCameraModeClassName());
                plugin.setClassPackageName(temPlugin.getClassPackageName());
                plugin.setCameraMode(temPlugin.getCameraMode());
                plugin.setModeIndex(temPlugin.getModeIndex());
                plugin.setSupportedFrontCamera(temPlugin.getSupportedFrontCamera());
                plugin.setNetLocationPermission(temPlugin.getNetLocationPermission());
                plugin.setLocalSetted(temPlugin.getIsLocalSetted());
                plugin.setNeedLoadSoFile(temPlugin.getNeedLoadSoFile());
                // mode_name is required. getIdentifier returns 0 when the string is missing, and
                // getString(0) then throws Resources.NotFoundException, which is not caught here.
                int resID = pluginContext.getResources().getIdentifier("mode_name", "string", info.packageName);
                plugin.setCameraModeName(pluginContext.getResources().getString(resID));
                Log.v(TAG,"createPlugin(), packageName: " + info.packageName + ", versionCode: " + info.versionCode + ", versionName: " + info.versionName);
                // mode_name_for_download and mode_desc are optional. A failure leaves only that one
                // unset and the plugin is still returned.
                try{
                    int modeNameforDownloadID = pluginContext.getResources().getIdentifier("mode_name_for_download", "string", info.packageName);
                    plugin.setModeNameForDownLoad(pluginContext.getResources().getString(modeNameforDownloadID));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    int modeDescID = pluginContext.getResources().getIdentifier("mode_desc", "string", info.packageName);
                    plugin.setCameraModeDesc(pluginContext.getResources().getString(modeDescID));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // The drawable lookups sit outside any try, so a drawable that is missing from the
                // plugin package makes the whole call throw.
                if(decodeImage){
                    int DrawableId = pluginContext.getResources().getIdentifier("ic_mode", "drawable", info.packageName);
                    plugin.setIcon(BitmapFactory.decodeResource(pluginContext.getResources(), DrawableId).copy(Bitmap.Config.ARGB_8888, true));
                    int LightDrawableId = pluginContext.getResources().getIdentifier("indicator_mode", "drawable", info.packageName);
                    plugin.setLightIcon(BitmapFactory.decodeResource(pluginContext.getResources(), LightDrawableId).copy(Bitmap.Config.ARGB_8888, true));
                    int shuttonNormalId = pluginContext.getResources().getIdentifier("btn_shutter_camera_src", "drawable", info.packageName);
                    plugin.setShutterNormalIcon(BitmapFactory.decodeResource(pluginContext.getResources(), shuttonNormalId).copy(Bitmap.Config.ARGB_8888, true));
                    int shuttonPressId = pluginContext.getResources().getIdentifier("btn_shutter_camera_recording_src", "drawable", info.packageName);
                    plugin.setShutterPressIcon(BitmapFactory.decodeResource(pluginContext.getResources(), shuttonPressId).copy(Bitmap.Config.ARGB_8888, true));
                }
            }
        }
        return plugin;
    }

    /**
     * Builds one Plugin for a single package name and always decodes bitmaps. An empty or null
     * name gives null. For any other name the Plugin is created up front, so a package that is not
     * found, has another sharedUserId, fails the project check or throws part way through still
     * yields a non-null Plugin, either empty or partly filled.
     */
    public static Plugin parsePackageToPlugin(String packageName, Context context) {
        Log.v(TAG, "parsePackageToPlugin(), packageName: " + packageName);

        Plugin plugin = null;
        if (TextUtils.isEmpty(packageName)) {
            plugin = null;
        } else {
            plugin = new Plugin();

            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

                if (info != null) {
                    if (CAMERA_SHARED_UID.equals(info.sharedUserId)) {

                        plugin.setCameraPackName(info.packageName);
                        plugin.setCameraVersionName(info.versionName);
                        plugin.setCameraVersionCode(info.versionCode);

                        //get mode class name
                        Context appContext = context.createPackageContext(info.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

                        InputStream inputStream = appContext.getAssets().open("plugin.xml");
                        XMLParse parsePlugin = new XMLParse();
                        Plugin temPlugin = parsePlugin.parsePluginXML(inputStream);
                        // Only the supported list is checked on this path; the unsupported list
                        // from plugin.xml is not consulted. Example: an empty supported list
                        // accepts any project, and supported {a} accepts only project a.
                        if ((temPlugin.getSupportedProjectedSize() > 0 && temPlugin.supportedProjected(ActivityBase.mProjectName)) ||
                                (temPlugin.getSupportedProjectedSize() <= 0)) {
                            plugin.setCameraModeClassName(temPlugin.getCameraModeClassName());
                            plugin.setClassPackageName(temPlugin.getClassPackageName());
                            plugin.setCameraMode(temPlugin.getCameraMode());
                            plugin.setModeIndex(temPlugin.getModeIndex());
                            plugin.setSupportedFrontCamera(temPlugin.getSupportedFrontCamera());
                            plugin.setNetLocationPermission(temPlugin.getNetLocationPermission());
                            plugin.setLocalSetted(temPlugin.getIsLocalSetted());
                            plugin.setNeedLoadSoFile(temPlugin.getNeedLoadSoFile());
                            int resID = appContext.getResources().getIdentifier("mode_name", "string", info.packageName);
                            plugin.setCameraModeName(appContext.getResources().getString(resID));

                            try{
                                int modeNameResID = appContext.getResources().getIdentifier("mode_name_for_download", "string", info.packageName);
                                plugin.setModeNameForDownLoad(appContext.getResources().getString(modeNameResID));
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                int modeDescID = appContext.getResources().getIdentifier("mode_desc", "string", info.packageName);
                                plugin.setCameraModeDesc(appContext.getResources().getString(modeDescID));
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            //get icon
                            int DrawableId = appContext.getResources().getIdentifier("ic_mode", "drawable", info.packageName);
                            plugin.setIcon(BitmapFactory.decodeResource(appContext.getResources(), DrawableId).copy(Bitmap.Config.ARGB_8888, true));
                            // Called once the icon is stored. The other builders in this class
                            // never call it.
                            plugin.updateIconPatch();

                            int LightDrawableId = appContext.getResources().getIdentifier("indicator_mode", "drawable", info.packageName);
                            plugin.setLightIcon(BitmapFactory.decodeResource(appContext.getResources(), LightDrawableId).copy(Bitmap.Config.ARGB_8888, true));

                            int shuttonNormalId = appContext.getResources().getIdentifier("btn_shutter_camera_src", "drawable", info.packageName);
                            plugin.setShutterNormalIcon(BitmapFactory.decodeResource(appContext.getResources(), shuttonNormalId).copy(Bitmap.Config.ARGB_8888, true));

                            int shuttonPressId = appContext.getResources().getIdentifier("btn_shutter_camera_recording_src", "drawable", info.packageName);
                            plugin.setShutterPressIcon(BitmapFactory.decodeResource(appContext.getResources(), shuttonPressId).copy(Bitmap.Config.ARGB_8888, true));
                        } else {
                            Log.v(TAG, "parsePackageToPlugin(), Error: the plugin not supported this project.");
                        }
                    } else {
                        Log.v(TAG, "parsePackageToPlugin(), Error: the package sharedUserId not equals camera sharedUserId.");
                    }
                }

            } catch (Exception ex) {
                // Each exception, whether from a missing package, a null CAMERA_SHARED_UID or a
                // failed resource lookup, is only logged, and the Plugin built so far is still
                // returned.
                Log.v(TAG, "parsePackageToPlugin(), Exception: " + ex.toString());
            }
        }

        return plugin;
    }
}
