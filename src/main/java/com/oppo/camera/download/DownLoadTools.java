/*
 * Asks an update server which camera plugins are available and downloads their files.
 * updateServerUrl picks the endpoint from system properties into the shared static SERVER_URL, and
 * getPluginsFormServer fills that field lazily on first use. getRequestJsonObject builds the
 * device and app description that getPluginsFormServer posts, and the JSON reply goes through
 * parseResponseJsonObject into a list of LocalDownloadinfo. downLoadFile fetches one file to disk
 * and reports start, progress, success or failure through DownLoadListener, while matchesMd5 can
 * check a stored file against an expected digest. The private helpers read device, locale and
 * storage facts.
 */
package com.oppo.camera.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.oppo.camera.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadTools {

    private static final String TEST_SERVER_URL = "http://203.0.113.10:21305/camera/camera_upgrade"; // 测试服务器
    private static final String GAMAMR_SERVER_URL = "http://upgrade-gamma.vendor.example/camera/camera_upgrade"; // 灰度服务器
    private static final String FORMAL_SERVER_URL = "http://upgrade.vendor.example/camera/camera_upgrade"; // 正式服务器

    /**
     * System property keys read by updateServerUrl; the type values are compared exactly, so any
     * other value or an unset property selects the formal server.
     */
    private static final String CAMERA_SERVER_TYPE = "camera.server.type";
    private static final String CAMERA_SERVER_TYPE_TEST = "test";
    private static final String CAMERA_SERVER_TYPE_GAMAMR = "gamamr";
    // names the server URL outright, for a server on another host (a test server on this machine)
    private static final String CAMERA_SERVER_URL = "camera.server.url";

    /**
     * Shared endpoint for every request, null until updateServerUrl runs. getPluginsFormServer
     * calls that method only while this is empty, so a later property change takes effect only
     * after another explicit updateServerUrl call.
     */
    private static String SERVER_URL = null;

    /**
     * Keys of the request object built by getRequestJsonObject.
     */
    private static final String IMIE = "imei";
    private static final String TOTAL = "total";
    private static final String LANGUAGE = "lang";
    private static final String SCREEN_SIZE = "screen";
    private static final String ANDROID_OS = "os";
    private static final String MOBILE = "mobile";
    private static final String COLOR_OS = "color_ver";
    private static final String CAMERA_VERSION_CODE = "app_version";
    private static final String BRAND = "brand";
    private static final String EXT_SYSTEM = "ext-system";
    private static final String LOCALE = "locale";
    private static final String OPPO_ROM_VERSION = "ro.build.version.opporom";

    /**
     * Keys read from the server reply and from each entry of its apps array.
     */
    private static final String FS_URL = "fs_url";
    private static final String APP_URL = "app_url";
    private static final String APPS = "apps";
    private static final String UPDATE_TIME = "update_time";
    private static final String ICON_URL = "icon_url";
    private static final String FILE_URL = "file_url";
    private static final String DESC = "desc";
    private static final String SUPPORT_FRONT = "support_front";
    private static final String AUTO_UPDATE = "auto_update";
    private static final String APK_PCAK_NAME = "apk_pack";
    private static final String APK_VERSNAME = "apk_versname";
    private static final String APK_VERSION_CODE = "apk_vers";
    private static final String FILE_SIZE = "file_size";
    private static final String FILE_MD5 = "file_md5";
    private static final String APK_MD5 = "apk_md5";
    private static final String APK_FLAG = "status";
    private static final String APK_NAME = "name";
    private static final String APK_TYPE = "apk_type";
    private static final String APK_TYPE_PLUGIN = "plugin";
    private static final String APK_TYPE_CAMERA = "camera";

    private static final String TAG = "DownLoadTools";

    public static void updateServerUrl() {
        String serverType = SystemProperties.get(CAMERA_SERVER_TYPE);
        Log.v(TAG, "updateServerUrl(), ServerType: " + serverType);
        String serverUrl = SystemProperties.get(CAMERA_SERVER_URL);
        // An explicit URL property wins over the type property; e.g. type "test" together with a
        // non-empty camera.server.url still uses that URL.
        if (!TextUtils.isEmpty(serverUrl)) {
            SERVER_URL = serverUrl;
        } else if (CAMERA_SERVER_TYPE_TEST.equals(serverType)) { /** test server **/
            SERVER_URL = TEST_SERVER_URL;
        } else if (CAMERA_SERVER_TYPE_GAMAMR.equals(serverType)) { /** gamamr server **/
            SERVER_URL = GAMAMR_SERVER_URL;
        } else { /** formal server **/
            SERVER_URL = FORMAL_SERVER_URL;
        }
        Log.v(TAG, "updateServerUrl(), Server_Url: " + SERVER_URL);
    }

    /**
     * @param context Context
     * @return JSONObject
     */
    @SuppressWarnings("deprecation")
    public static JSONObject getRequestJsonObject(Context context) {
        Log.v(TAG, "getRequestJsonObject()");
        JSONObject jsonObject = new JSONObject();
        // Any exception past this point stops the filling, and the partly filled object is still
        // returned rather than null, so the server may receive fewer keys.
        try {
            jsonObject.put(CAMERA_VERSION_CODE, getCameraVersionCode(context));
            jsonObject.put(SCREEN_SIZE, getScreenSize(context));
            jsonObject.put(IMIE, getMobileIMEI(context));
            jsonObject.put(ANDROID_OS, getAndroidOSVersion());
            jsonObject.put(MOBILE, Util.readPrjVersion().toUpperCase());
            jsonObject.put(COLOR_OS, getColorOSVersion());
            jsonObject.put(LANGUAGE, getLocaleLanguage());
            jsonObject.put(BRAND, getBrandName());
            // Language and country joined by an underscore, e.g. "en_US"; an empty country yields
            // "en_".
            jsonObject.put(LOCALE, getLocaleLanguage() + "_" + getLocaleCountry());

            // The apps array lists only this app's own package and version code; if the lookup
            // fails, the array is still sent, empty.
            JSONArray jsonArray = new JSONArray();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                JSONObject apksJsonObject = new JSONObject();
                apksJsonObject.put(APK_PCAK_NAME, packageInfo.packageName);
                apksJsonObject.put(APK_VERSION_CODE, packageInfo.versionCode);
                jsonArray.put(apksJsonObject);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put(APPS, jsonArray);

        } catch (Exception e) {
            Log.v(TAG, "getRequestJsonObject(), Exception: " + e.toString());
        }
            return jsonObject;
    }

    /**
     * @param jsonObject JSONObject
     * @return List<LocalDownloadinfo> List<LocalDownloadinfo>
     */
    public static List<LocalDownloadinfo> parseResponseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.v(TAG, "parseResponseJsonObject(), jsonObject is null.");
            return null;
        }
        Log.v(TAG, "parseResponseJsonObject(), responseData: " + jsonObject.toString());
        List<LocalDownloadinfo> res = null;
        try {
            // Each required key is read with a get method that throws when the key is missing or
            // has the wrong type. The catch below then discards the whole list, so one bad entry
            // yields null instead of a partial result.
            res = new ArrayList<LocalDownloadinfo>();
            String fileServerUrl = jsonObject.getString(FS_URL);
            String apkServerUrl = jsonObject.getString(APP_URL);
            JSONArray apps = jsonObject.getJSONArray(APPS);
            Log.v(TAG, "parseResponseJsonObject(), length: " + apps.length());

            for (int i = 0; i < apps.length(); i++) {
                JSONObject appsJsonObject = apps.getJSONObject(i);
                // throws if the entry has no status
                appsJsonObject.getInt(APK_FLAG);

                LocalDownloadinfo info = new LocalDownloadinfo();
                info.setPluginName(appsJsonObject.getString(APK_NAME));
                info.setPluginPackName(appsJsonObject.getString(APK_PCAK_NAME));
                info.setPluginVersName(appsJsonObject.getString(APK_VERSNAME));
                info.setPluginVersCode(appsJsonObject.getInt(APK_VERSION_CODE));
                info.setPluginSize(appsJsonObject.getInt(FILE_SIZE));
                // Icon and file paths are relative: each is appended to a base URL from the reply,
                // fs_url for icons and app_url for files.
                info.setPluginIconUrl(fileServerUrl + appsJsonObject.getString(ICON_URL));
                info.setPluginUrl(apkServerUrl + appsJsonObject.getString(FILE_URL));
                info.setPluginMd5(appsJsonObject.getString(FILE_MD5));
                info.setPluginDesc(appsJsonObject.getString(DESC));
                info.setPluginUpdateTime(appsJsonObject.getString(UPDATE_TIME));
                info.setPluginState(appsJsonObject.getInt(APK_FLAG));
                // support_front must be present and counts as true only when it is 1; auto_update
                // is optional, and a missing or non-integer value gives false.
                info.setSupportFront(appsJsonObject.getInt(SUPPORT_FRONT) == 1 ? true : false);
                try {
                    info.setAutoUpdate(appsJsonObject.getInt(AUTO_UPDATE) == 1 ? true : false);
                } catch (Exception e) {
                    info.setAutoUpdate(false);
                }
                // drop an entry of the same package that is not newer than this one
                int repeatedIndex = -1;
                // Worked example for entries of one package with versions 3, 5, 4 in that order:
                // the first is kept, then 5 replaces 3, and 4 is skipped because it is lower than
                // the kept 5, leaving only version 5.
                if (!res.isEmpty()) {
                    for (int m = 0; m < res.size(); m++) {
                        LocalDownloadinfo item = res.get(m);
                        if (item.getPluginPackName().equals(info.getPluginPackName())) {
                            repeatedIndex = m;
                            break;
                        }
                    }
                    if (repeatedIndex >= 0) {
                        if (info.getPluginVersCode() < res.get(repeatedIndex).getPluginVersCode()) {
                            continue;
                        }
                        // An equal or higher version replaces the kept one, so with equal versions
                        // the later entry wins; removing and re-adding also moves that package to
                        // the end of the list.
                        res.remove(repeatedIndex);
                    }
                }
                res.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "parseResponseJsonObject(), Exception: " + e.toString());
            res = null;
        }
        return res;
    }

    /**
     * @param requestContent JSONObject
     * @return List<LocalDownloadinfo>
     */
    public static List<LocalDownloadinfo> getPluginsFormServer(JSONObject requestContent) {

        Log.v(TAG, "getPluginsFormServer(), requestContent: " + requestContent);
        // Null is returned for no request, an empty reply, any I/O or JSON failure, or a reply
        // that parseResponseJsonObject rejects; callers cannot tell these apart.
        if (requestContent == null) {
            return null;
        }

        HttpURLConnection conn = null;
        try {
            if (TextUtils.isEmpty(SERVER_URL)) {
                updateServerUrl();
            }
            URL url = new URL(SERVER_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Connect and read are each limited to 3 seconds; a slow server ends in the catch and
            // a null result.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(requestContent.toString());
            dos.flush();
            dos.close();

            // getInputStream throws for an error status such as 404 or 500, so such a reply also
            // ends in the catch.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer dataBuffer = new StringBuffer();
            String lineString;
            // readLine drops line breaks, which does not change the meaning of JSON text.
            while ((lineString = bufferedReader.readLine()) != null) {
                dataBuffer.append(lineString);
            }
            bufferedReader.close();
            conn.disconnect();

            if (dataBuffer.length() > 0) {
                JSONObject jsonObject = new JSONObject(dataBuffer.toString());
                return parseResponseJsonObject(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * @param fileUrl    String
     * @param filePatch  String
     * @param fileName   String
     * @param downListen DownLoadListener
     */
    public static void downLoadFile(String fileUrl, String filePatch, String fileName, DownLoadListener downListen) {
        Log.v(TAG, "downLoadFile(), fileName: " + fileName + ", storePatch: " + filePatch + ", fileUrl: " + fileUrl);
        // All three strings must be non-empty; otherwise the listener gets a path error and no
        // file or network work happens.
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePatch) || TextUtils.isEmpty(fileName)) {
            if (downListen != null) {
                downListen.onDownLoadFail(DownLoadService.DOWN_FAIL_TYPE_PATH_ERROR);
            }
            return;
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        int downLoadLength = 0;
        String fullPathName = filePatch + "/" + fileName;
        try {
            File storeDir = new File(filePatch);
            if (!storeDir.exists()) {
                storeDir.mkdirs();
            }
            File downLoadFile = new File(fullPathName);
            // An old file of the same name is removed first, so an earlier copy is not mixed with
            // this download.
            if (downLoadFile.exists()) {
                downLoadFile.delete();
            }

            // Free space is measured before connecting. It is 0 when the directory could not be
            // created or read, which makes any download with a known positive length fail the
            // check below.
            long availableStorage = getAvailableStorage(filePatch);

            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            // Any status other than 200 is reported as a network error before onDownLoadStart, so
            // a listener may see a failure without a start.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.v(TAG, "downLoadFile(), ResponseCode: " + conn.getResponseCode());
                conn.disconnect();
                conn = null;
                if (downListen != null) {
                    downListen.onDownLoadFail(DownLoadService.DOWN_FAIL_TYPE_NETWORK_ERROR);
                }
                return;
            }
            if (downListen != null) {
                downListen.onDownLoadStart();
            }

            // The content length is -1 when the server sends none; then the space check below
            // passes and progress stays at the initial 0 until success.
            int fileLength = conn.getContentLength();

            Log.v(TAG, "downLoadFile(), fileLength: " + fileLength + ", availableStorage: " + availableStorage);
            if (availableStorage < fileLength) {
                conn.disconnect();
                Log.v(TAG, "downLoadFile(), Error: the Storge left space not enough.");
                if (downListen != null) {
                    downListen.onDownLoadFail(DownLoadService.DOWN_FAIL_TYPE_NO_ENOUGH_STORAGE);
                }
                return;
            }
            is = conn.getInputStream();
            os = new FileOutputStream(downLoadFile);

            long startTime = System.currentTimeMillis();
            byte[] buffer = new byte[1024];

            int length;
            if (downListen != null) {
                downListen.onDownLoadUpdateProgress(0);
            }
            // Progress is the whole-percent share received, computed in long so that large files
            // do not overflow int; e.g. 2048 of 4096 bytes gives 50.
            while ((length = is.read(buffer)) != -1) {
                downLoadLength += length;
                if (downListen != null && fileLength > 0) {
                    downListen.onDownLoadUpdateProgress((int) (downLoadLength * 100L / fileLength));
                }
                os.write(buffer, 0, length);
            }

            os.close();
            is.close();
            conn.disconnect();

            Log.v(TAG, "downLoadFile(), useTime: " + (System.currentTimeMillis() - startTime));
            if (downListen != null) {
                downListen.onDownLoadSuccess(fullPathName);
            }

        } catch (Exception e) {
            // Any exception, including one while writing to disk, deletes the partial file and is
            // reported as a network error.
            Log.v(TAG, "downLoadFile(), Exception: " + e.toString());
            e.printStackTrace();

            File file = new File(filePatch + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            if (downListen != null) {
                downListen.onDownLoadFail(DownLoadService.DOWN_FAIL_TYPE_NETWORK_ERROR);
            }

        } finally {
            // Cleanup runs on every exit, including the early returns above, and swallows close
            // errors so one failing stream does not stop the others from closing.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Callbacks run synchronously on the thread that called downLoadFile. Start comes only after a
     * 200 response, and progress values begin at 0 and are whole percentages of the content
     * length. A call normally ends with either a success callback carrying the stored path or a
     * fail callback carrying a DownLoadService cause code.
     */
    public interface DownLoadListener {

        void onDownLoadStart();

        void onDownLoadUpdateProgress(int downLoad);

        void onDownLoadSuccess(String downloadedFilePath);

        void onDownLoadFail(int failCause);
    }


    /** True when md5 is empty (the server gave none) or is the MD5 of the file. */
    public static boolean matchesMd5(String filePath, String md5) {
        // getFileMd5 returns null when the file cannot be read, and equalsIgnoreCase(null) is
        // false, so an unreadable file fails a non-empty check; case is ignored because the digest
        // is built as lower-case hex.
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(getFileMd5(filePath));
    }

    private static String getFileMd5(String filePath) {
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest.digest()) {
                // OR-ing 0x100 forces three hex digits so that substring(1) keeps a zero-padded
                // pair; e.g. byte 0x0a gives "10a" then "0a", and byte -1 gives "1ff" then "ff",
                // for 32 characters in all.
                md5.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return md5.toString();
        } catch (Exception e) {
            Log.v(TAG, "getFileMd5(), Exception: " + e.toString());
            return null;
        } finally {
            Util.closeSilently(is);
        }
    }

    private static long getAvailableStorage(String dir) {
        long ret = 0;
        Log.v(TAG, "getAvailableStorage(), dir: " + dir);
        if (TextUtils.isEmpty(dir)) {
            return ret;
        }
        File file = new File(dir);
        if (file.exists()) {
            try {
                StatFs stats = new StatFs(dir);
                // Free bytes are the available blocks times the block size, held in long; e.g.
                // 1000 blocks of 4096 bytes give 4,096,000. A StatFs failure leaves the result at
                // 0.
                long availableBlocks = (long) stats.getAvailableBlocks();
                long blockSize = stats.getBlockSize();
                ret = blockSize * availableBlocks;
            } catch (Exception e) {
                Log.v(TAG, "getAvailableStorage(), Fail to access statfs: " + e.toString());
            }
        } else {
            Log.v(TAG, "getAvailableStorage(), dir file not exist.");
        }
        return ret;
    }

    /**
     * @return String
     */
    public static String getMobileName() {
        // Upper-cased device model, also the first part of getExtSystem.
        return Build.MODEL.toUpperCase();
    }

    /**
     * @param context Context
     * @return String
     */
    private static String getMobileIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing service, a refused permission and a null id all end as "", so the request
        // always carries a string here.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    /**
     * @param context Context
     * @return String
     */
    private static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first; e.g. a display 2340 pixels high and 1080 wide gives "2340x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    /**
     * @return int
     */
    private static int getAndroidOSVersion() {
        // Parses the string SDK field; a non-numeric value throws NumberFormatException, which
        // getRequestJsonObject catches.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * @return String
     */
    private static String getBrandName() {
        return Build.BRAND;
    }

    /**
     * @return String
     */
    private static String getColorOSVersion() {
        String ColorOS = SystemProperties.get(OPPO_ROM_VERSION);
        if (!TextUtils.isEmpty(ColorOS)) {
            // Keeps only the first two dot-separated parts, e.g. "5.2.1" becomes "5.2"; a value
            // without a dot is returned unchanged.
            String[] temp = ColorOS.split("\\.");
            if ((temp != null) && (temp.length >= 2)) {
                ColorOS = temp[0] + "." + temp[1];
            }
        }
        return ColorOS;
    }

    /**
     * @return String
     */
    private static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return String
     */
    private static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * @param context Context
     * @return String
     */
    @SuppressWarnings("unused")
    private static String getExtSystem(Context context) {
        // Slash-joined model, SDK level and device id; e.g. model "ABC" on level 28 with no id
        // gives "ABC/28/".
        return getMobileName() + "/" + getAndroidOSVersion() + "/" + getMobileIMEI(context);
    }

    /**
     * @param context Context
     * @return int
     */
    private static int getCameraVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails, so the request still carries a number.
        int cameraVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cameraVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.v(TAG, "getCameraVersionCode(), Exception: " + e.toString());
        }
        return cameraVersionCode;
    }

}
