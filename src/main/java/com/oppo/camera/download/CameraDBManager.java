/*
 * Keeps one writable SQLite handle obtained from DatabaseHelper and reads and writes plug-in rows
 * in its table, finding rows by package name. Each method that touches the database first reopens
 * the handle through openDataBase when it is null or closed, so callers need not open it
 * themselves. After closeDataBase, the next call opens it again. Rows are read into
 * LocalDownloadinfo objects and written from them, with boolean fields stored as the integers 1
 * and 0. Every write runs inside a transaction that is marked successful only if no exception
 * escapes before the finally block ends it.
 */
package com.oppo.camera.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * database manager object
 */
public class CameraDBManager {
    private static final String TAG = "CameraDBManager";
    /**
     * Assigned once in the constructor and never reset, so the null check in openDataBase passes
     * for any constructed manager.
     */
    private SQLiteOpenHelper mDBHelper = null;
    /**
     * Shared by every method; it is null before the first open and after closeDataBase, which is
     * what makes the lazy reopen checks fire.
     */
    private SQLiteDatabase mCameraDatabase = null;

    /**
     * Only builds the helper; the database file is not opened or created until getWritableDatabase
     * runs in openDataBase.
     */
    public CameraDBManager(Context context) {
        mDBHelper = new DatabaseHelper(context);
    }

    /**
     * opens a database
     */
    public void openDataBase() {
        Log.v(TAG, "openDataBase()");
        if (mDBHelper != null) {
            // A handle that is still held is closed and dropped first, so repeated calls leave
            // exactly one freshly obtained handle in the field.
            if (mCameraDatabase != null) {
                mCameraDatabase.close();
                mCameraDatabase = null;
            }
            // The first call on a new or older database makes the helper run onCreate or onUpgrade
            // before the handle is returned.
            mCameraDatabase = mDBHelper.getWritableDatabase();
        }
    }

    /**
     * checks whether plug-in information exists for the plug-in package name
     *
     * @param pluginPackName plugin package name
     * @return whether has plug-in information in database
     */
    public boolean existPluginInfo(String pluginPackName) {
        boolean isSuccess;

        Log.v(TAG, "existPluginInfo(), packageName: " + pluginPackName);
        // Null or empty names return false without opening the database.
        if (TextUtils.isEmpty(pluginPackName)) {
            isSuccess = false;
        } else {
            if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
                openDataBase();
            }
            String sqlString = "select * from " + DatabaseHelper.TABLE_NAME
                    + " where " + DatabaseHelper.COL_PLUGIN_PACK + " = ?";

            // Only the row count is used, so the cursor is closed straight after counting.
            Cursor c = mCameraDatabase.rawQuery(sqlString, new String[]{pluginPackName});
            int count = c.getCount();
            c.close();
            Log.v(TAG, "existPluginInfo(), count: " + count);
            // The schema does not make the package name unique, so two rows with the same name
            // still give true, just as one does.
            if (count <= 0) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * queries all plug-ins information
     *
     * @return all plug-ins information
     */
    public List<LocalDownloadinfo> queryAllPlugins() {
        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        List<LocalDownloadinfo> pluginList = new ArrayList<>();

        // col_id is an autoincrement key, so ordering by it returns rows in insertion order.
        String sqlString = "select * from " + DatabaseHelper.TABLE_NAME
                + " order by " + DatabaseHelper.COL_ID;

        Cursor c = mCameraDatabase.rawQuery(sqlString, null);

        // Each row becomes one new LocalDownloadinfo; an empty table gives an empty list, not
        // null.
        while (c.moveToNext()) {
            LocalDownloadinfo localDownloadinfo = new LocalDownloadinfo();

            localDownloadinfo.setPluginName(c.getString
                    (c.getColumnIndex(DatabaseHelper.COL_PLUGIN_NAME)));
            localDownloadinfo.setPluginPackName(c.getString
                    (c.getColumnIndex(DatabaseHelper.COL_PLUGIN_PACK)));
            localDownloadinfo.setPluginVersName(c.getString
                    (c.getColumnIndex(DatabaseHelper.COL_PLUGIN_VERSNAME)));
            localDownloadinfo.setPluginVersCode
                    (c.getInt(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_VERS)));
            localDownloadinfo.setPluginUrl
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_URL)));
            localDownloadinfo.setPluginPath
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_PATH)));
            localDownloadinfo.setPluginSize
                    (c.getInt(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_SIZE)));
            localDownloadinfo.setPluginMd5
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_MD5)));
            localDownloadinfo.setPluginIconUrl
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_ICON_URL)));
            localDownloadinfo.setPluginIconPath
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_ICON_PATCH)));
            localDownloadinfo.setPluginDesc
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_DESC)));
            localDownloadinfo.setPluginUpdateTime
                    (c.getString(c.getColumnIndex(DatabaseHelper.COL_UPDATE_TIME)));
            localDownloadinfo.setPluginState
                    (c.getInt(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_FLAG)));
            // Only a stored 1 maps to true; 0 or any other integer maps to false.
            localDownloadinfo.setSupportFront(c.getInt(c.getColumnIndex
                    (DatabaseHelper.COL_PLUGIN_SUPPOTR_FRONT))
                    == 1);
            localDownloadinfo.setPluginNew(c.getInt(c.getColumnIndex
                    (DatabaseHelper.COL_PLUGIN_NEW))
                    == 1);
            pluginList.add(localDownloadinfo);
        }

        // The cursor is closed only after the loop has copied every row into the list.
        c.close();

        return pluginList;
    }

    /**
     * determines whether there is a new plug-in
     *
     * @return if has new plug-in, returns true; otherwise, returns false
     */
    public boolean containNewPlugin() {
        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        boolean hasNewPlugin = false;
        String sqlString = "select * from " + DatabaseHelper.TABLE_NAME
                + " order by " + DatabaseHelper.COL_ID;

        Cursor c = mCameraDatabase.rawQuery(sqlString, null);

        // Walks the rows in id order and stops at the first one whose new flag is 1, so the log
        // names only that first package.
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_NEW)) == 1) {
                hasNewPlugin = true;
                Log.v(TAG, "containNewPlugin(), has new plugin, packageName: "
                        + c.getString(c.getColumnIndex(DatabaseHelper.COL_PLUGIN_PACK)));
                break;
            }
        }
        c.close();
        return hasNewPlugin;
    }

    /**
     * deletes plug-in information by plug-in package name
     *
     * @param packageName package name
     * @return whether delete information success
     */
    public boolean deletePluginInfo(String packageName) {
        Log.v(TAG, "deletePluginInfo(), pluginPackName: " + packageName);
        boolean isSuccess = false;
        // Null or empty names return false without opening the database.
        if (packageName != null && !packageName.equals("")) {
            if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
                openDataBase();
            }

            mCameraDatabase.beginTransaction();
            try {
                int deleteResult = mCameraDatabase.delete(DatabaseHelper.TABLE_NAME,
                        DatabaseHelper.COL_PLUGIN_PACK + " = ?", new String[]{
                                packageName});
                // delete returns the number of rows removed, so every row with this package name
                // goes, and an unknown name gives 0 and false.
                if (deleteResult > 0) {
                    isSuccess = true;

                } else {
                    isSuccess = false;
                }
                // The transaction is committed even when nothing was deleted; only the returned
                // value reports the miss.
                mCameraDatabase.setTransactionSuccessful();
            } finally {
                mCameraDatabase.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * deletes all plug-in information
     *
     * @return whether delete information success
     */
    public boolean deleteAllPluginInfo() {
        boolean isSuccess;

        Log.v(TAG, "deleteAllPluginInfo()");

        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        int deleteCount = 0;
        mCameraDatabase.beginTransaction();
        try {
            // The handle is already open here, so queryAllPlugins does not call openDataBase,
            // which would close the handle in the middle of this transaction.
            List<LocalDownloadinfo> localDownloadinfoList = queryAllPlugins();
            if (null != localDownloadinfoList && localDownloadinfoList.size() > 0) {
                for (LocalDownloadinfo l : localDownloadinfoList) {
                    if (null != l) {
                        // Counts add up per row, not per entry: with rows A, A, B the first delete
                        // removes 2, the second removes 0 and the last removes 1, giving 3.
                        deleteCount += mCameraDatabase.delete(DatabaseHelper.TABLE_NAME,
                                DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                                new String[]{l.getPluginPackName()});
                    }
                }
            }

            localDownloadinfoList.clear();

            mCameraDatabase.setTransactionSuccessful();
        } finally {
            mCameraDatabase.endTransaction();
        }

        // An empty table gives a count of 0 and returns false.
        if (deleteCount <= 0) {
            isSuccess = false;
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * updates plug-in information in database
     *
     * @param downloadinfo update message
     * @return whether update information success
     */
    public boolean updateSinglePluginInfo(LocalDownloadinfo downloadinfo) {
        boolean isSuccess = false;
        if (downloadinfo != null) {
            Log.v(TAG, "updateSinglePluginInfo(), packageName: " + downloadinfo.getPluginPackName());
            try {
                if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
                    openDataBase();
                }

                // Every column except col_id and the package name is overwritten, including the
                // icon path and the new flag, unlike the update branch of updatePluginInfos.
                ContentValues contentValues = new ContentValues();

                contentValues.put(DatabaseHelper.COL_PLUGIN_NAME, downloadinfo.getPluginName());
                contentValues.put(DatabaseHelper.COL_PLUGIN_MD5, downloadinfo.getPluginMd5());
                contentValues.put(DatabaseHelper.COL_DESC, downloadinfo.getPluginDesc());
                contentValues.put(DatabaseHelper.COL_ICON_URL, downloadinfo.getPluginIconUrl());
                contentValues.put(DatabaseHelper.COL_ICON_PATCH, downloadinfo.getPluginIconPath());
                contentValues.put(DatabaseHelper.COL_PLUGIN_FLAG, downloadinfo.getPluginState());
                contentValues.put(DatabaseHelper.COL_PLUGIN_SIZE, downloadinfo.getPluginSize());
                contentValues.put(DatabaseHelper.COL_PLUGIN_URL, downloadinfo.getPluginUrl());
                contentValues.put(DatabaseHelper.COL_PLUGIN_PATH, downloadinfo.getPluginPath());
                contentValues.put(DatabaseHelper.COL_PLUGIN_VERS, downloadinfo.getPluginVersCode
                        ());
                contentValues.put(DatabaseHelper.COL_PLUGIN_VERSNAME, downloadinfo
                        .getPluginVersName());
                contentValues.put(DatabaseHelper.COL_UPDATE_TIME, downloadinfo.getPluginUpdateTime
                        ());
                contentValues.put(DatabaseHelper.COL_PLUGIN_SUPPOTR_FRONT,
                        downloadinfo.getSupportFront() ? 1 : 0);
                contentValues.put(DatabaseHelper.COL_PLUGIN_NEW,
                        downloadinfo.getIsPluginNew() ? 1 : 0);

                mCameraDatabase.beginTransaction();
                int updateResult = mCameraDatabase.update(DatabaseHelper.TABLE_NAME,
                        contentValues, DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                        new String[]{downloadinfo.getPluginPackName()});
                // When no row has this package name nothing is inserted, and the method returns
                // false.
                if (updateResult > 0) {

                    isSuccess = true;
                }

                mCameraDatabase.setTransactionSuccessful();
            } finally {
                mCameraDatabase.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * updates or inserts plug-in information in database
     *
     * @param downloadinfoList update message
     * @return whether update information success
     */
    public boolean updatePluginInfos(List<LocalDownloadinfo> downloadinfoList) {
        boolean isSuccess;
        Log.v(TAG, "updatePluginInfo(), size: "
                + (downloadinfoList != null ? downloadinfoList.size() : 0));
        // A null or empty list returns false without opening the database.
        if (downloadinfoList != null && downloadinfoList.size() > 0) {
            if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
                openDataBase();
            }

            int updateCount = 0;
            // The whole batch shares one transaction, so an exception from any entry rolls back
            // every update and insert made before it.
            mCameraDatabase.beginTransaction();
            try {
                // The same parameterised query checks each entry's package name to decide between
                // updating an existing row and inserting a new one.
                String sqlString = "select * from " + DatabaseHelper.TABLE_NAME
                        + " where " + DatabaseHelper.COL_PLUGIN_PACK + " = ?";
                for (LocalDownloadinfo d : downloadinfoList) {
                    if (d != null) {
                        Cursor c = mCameraDatabase.rawQuery(sqlString,
                                new String[]{d.getPluginPackName()});
                        int count = c.getCount();

                        if (count > 0) {
                            // Only the first matching row's version code is compared, but the
                            // update below changes every row with this package name.
                            int duplicateVersCode = 0;
                            if (c.moveToFirst()) {
                                duplicateVersCode = c.getInt(c.getColumnIndex(DatabaseHelper
                                        .COL_PLUGIN_VERS));
                            }
                            c.close();
                            ContentValues contentValues = new ContentValues();

                            contentValues.put(DatabaseHelper.COL_PLUGIN_NAME, d.getPluginName());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_MD5, d.getPluginMd5());
                            contentValues.put(DatabaseHelper.COL_DESC, d.getPluginDesc());

                            // The stored path is replaced only for a strictly higher version code:
                            // stored 5 with incoming 6 writes the new path, while incoming 5 keeps
                            // the stored path.
                            if (d.getPluginVersCode() > duplicateVersCode) {
                                contentValues.put(DatabaseHelper.COL_PLUGIN_PATH, d
                                        .getPluginPath());
                            }
                            // This branch writes neither the icon path nor the new flag, so
                            // existing rows keep the values set through updatePluginIconPath and
                            // updatePluginNewFlag.
                            contentValues.put(DatabaseHelper.COL_ICON_URL, d.getPluginIconUrl());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_FLAG, d.getPluginState());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_SIZE, d.getPluginSize());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_URL, d.getPluginUrl());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_VERS, d
                                    .getPluginVersCode());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_VERSNAME, d
                                    .getPluginVersName());
                            contentValues.put(DatabaseHelper.COL_UPDATE_TIME, d
                                    .getPluginUpdateTime());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_SUPPOTR_FRONT,
                                    d.getSupportFront() ? 1 : 0);

                            int updateResult = mCameraDatabase.update(DatabaseHelper.TABLE_NAME,
                                    contentValues, DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                                    new String[]{d.getPluginPackName()});
                            // Adds the number of rows changed by the update, which can exceed one
                            // when the package name is repeated.
                            updateCount += updateResult;
                        } else {
                            // A new row gets every column, including the package name and the new
                            // flag that the update branch leaves alone.
                            c.close();
                            ContentValues contentValues = new ContentValues();

                            contentValues.put(DatabaseHelper.COL_PLUGIN_PACK, d.getPluginPackName
                                    ());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_NAME, d.getPluginName());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_MD5, d.getPluginMd5());
                            contentValues.put(DatabaseHelper.COL_DESC, d.getPluginDesc());
                            contentValues.put(DatabaseHelper.COL_ICON_URL, d.getPluginIconUrl());
                            contentValues.put(DatabaseHelper.COL_ICON_PATCH, d
                                    .getPluginIconPath());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_FLAG, d.getPluginState());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_SIZE, d.getPluginSize());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_URL, d.getPluginUrl());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_PATH, d.getPluginPath());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_VERS, d
                                    .getPluginVersCode());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_VERSNAME, d
                                    .getPluginVersName());
                            contentValues.put(DatabaseHelper.COL_UPDATE_TIME, d
                                    .getPluginUpdateTime());
                            contentValues.put(DatabaseHelper.COL_PLUGIN_SUPPOTR_FRONT,
                                    d.getSupportFront() ? 1 : 0);
                            contentValues.put(DatabaseHelper.COL_PLUGIN_NEW,
                                    d.getIsPluginNew() ? 1 : 0);

                            mCameraDatabase.insert(DatabaseHelper.TABLE_NAME, null,
                                    contentValues);

                            // Each insert branch adds one, so a list of three plug-ins that are
                            // all new gives a count of 3.
                            updateCount++;
                        }
                    }
                }

                mCameraDatabase.setTransactionSuccessful();
            } finally {
                mCameraDatabase.endTransaction();
            }

            // True when at least one row was updated or inserted; a list made only of null entries
            // leaves the count at 0 and returns false.
            if (updateCount <= 0) {

                isSuccess = false;
            } else {

                isSuccess = true;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * updates plug-in icon path
     *
     * @param downloadinfo plug-in information
     */
    public void updatePluginIconPath(LocalDownloadinfo downloadinfo) {
        // A missing or empty icon path returns early, so this method can never clear a stored icon
        // path.
        if (downloadinfo == null || TextUtils.isEmpty(downloadinfo.getPluginIconPath())) {
            return;
        }

        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        mCameraDatabase.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.COL_ICON_PATCH, downloadinfo.getPluginIconPath());
            // The number of affected rows is ignored, so an unknown package name commits a
            // transaction that changed nothing.
            mCameraDatabase.update(DatabaseHelper.TABLE_NAME, cv,
                    DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                    new String[]{downloadinfo.getPluginPackName()});

            mCameraDatabase.setTransactionSuccessful();
        } finally {
            mCameraDatabase.endTransaction();
        }
    }

    /**
     * updates plug-in path
     *
     * @param downloadinfo plug-in message
     */
    public void updatePluginPath(LocalDownloadinfo downloadinfo) {
        // A missing or empty path returns early, so this method can never clear a stored plug-in
        // path.
        if (downloadinfo == null || TextUtils.isEmpty(downloadinfo.getPluginPath())) {
            return;
        }

        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        mCameraDatabase.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.COL_PLUGIN_PATH, downloadinfo.getPluginPath());
            // The number of affected rows is ignored, and only the path column changes on rows
            // with this package name.
            mCameraDatabase.update(DatabaseHelper.TABLE_NAME, cv,
                    DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                    new String[]{downloadinfo.getPluginPackName()});

            mCameraDatabase.setTransactionSuccessful();
        } finally {
            mCameraDatabase.endTransaction();
        }
    }

    /**
     * clears the new flag of a plug-in
     *
     * @param packName plug-in package name
     */
    public void updatePluginNewFlag(String packName) {
        Log.v(TAG, "updatePluginNewFlag(), packageName: " + packName);
        // Empty or null names return before the database is opened.
        if (TextUtils.isEmpty(packName)) {
            return;
        }

        if (mCameraDatabase == null || !mCameraDatabase.isOpen()) {
            openDataBase();
        }

        mCameraDatabase.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            // Sets the new flag to 0 on every row with this package name, which is the flag
            // containNewPlugin looks for as 1.
            cv.put(DatabaseHelper.COL_PLUGIN_NEW, 0);
            mCameraDatabase.update(DatabaseHelper.TABLE_NAME, cv,
                    DatabaseHelper.COL_PLUGIN_PACK + " = ?",
                    new String[]{packName});

            mCameraDatabase.setTransactionSuccessful();
        } finally {
            mCameraDatabase.endTransaction();
        }
    }

    /**
     * closes database
     */
    public void closeDataBase() {
        Log.v(TAG, "closeDataBase()");
        // Setting the field to null makes the next operation's check reopen the database through
        // openDataBase.
        if (mCameraDatabase != null) {
            mCameraDatabase.close();
            mCameraDatabase = null;
        }
    }
}
