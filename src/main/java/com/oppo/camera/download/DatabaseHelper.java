/*
 * Defines the plug-in table's name, its column names and its schema, and lets SQLiteOpenHelper
 * create "camera.db" when it is first opened or migrate an older version. CameraDBManager builds
 * all of its SQL from these public constants, so a renamed constant changes the queries and the
 * schema of newly created databases. Databases that already exist keep their old column names.
 */
package com.oppo.camera.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * database assistant, process the creation and upgrading of the database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private static final String DATABASE_NAME = "camera.db";
    // raising this makes onUpgrade() run on existing databases
    private static final int DATABASE_VERSION = 3;

    /**
     * Every query, insert, update and delete in CameraDBManager targets this one table.
     */
    public static final String TABLE_NAME = "PluginInfo";

    /**
     * The autoincrement primary key, used only to order rows when listing them.
     */
    public static final String COL_ID = "col_id";
    /**
     * The lookup key for every manager operation, though the schema does not enforce uniqueness.
     */
    public static final String COL_PLUGIN_PACK = "plugin_pack";
    // plug-in name
    public static final String COL_PLUGIN_NAME = "plugin_name";
    // outer version
    public static final String COL_PLUGIN_VERSNAME = "plugin_versname";
    // inner version
    public static final String COL_PLUGIN_VERS = "plugin_vers";
    // plugin's download web url
    public static final String COL_PLUGIN_URL = "plugin_url";
    // plugin local file path
    public static final String COL_PLUGIN_PATH = "plugin_path";
    public static final String COL_PLUGIN_MD5 = "plugin_md5";
    public static final String COL_PLUGIN_SIZE = "plugin_size";
    // plug-in download status
    public static final String COL_PLUGIN_FLAG = "plugin_flag";
    public static final String COL_ICON_URL = "icon_url";
    /**
     * Holds the local icon path that updatePluginIconPath and the insert path write.
     */
    public static final String COL_ICON_PATCH = "icon_patch";
    // plug-in introduction
    public static final String COL_DESC = "desc";
    public static final String COL_UPDATE_TIME = "update_time";

    /**
     * Stored as the integer 1 or 0, defaulting to 0 for rows that never set it.
     */
    public static final String COL_PLUGIN_SUPPOTR_FRONT = "support_front";

    // whether the plug-in is new
    public static final String COL_PLUGIN_NEW = "plugin_new";

    /**
     * constructor
     *
     * @param context current context
     */
    public DatabaseHelper(Context context) {
        // Passing version 3 makes SQLiteOpenHelper compare it with the file's stored version on
        // first open and call onCreate or onUpgrade to match.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New databases get the full version-3 schema, including both later columns, so onUpgrade
        // never runs for them. Inserts must supply non-null values for every NOT NULL column.
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + COL_PLUGIN_NAME + " TEXT NOT NULL,"
                + COL_PLUGIN_PACK + " TEXT NOT NULL,"
                + COL_PLUGIN_VERSNAME + " TEXT NOT NULL,"
                + COL_PLUGIN_VERS + " INTEGER NOT NULL,"
                + COL_PLUGIN_URL + " TEXT NOT NULL,"
                + COL_PLUGIN_PATH + " TEXT,"
                + COL_PLUGIN_MD5 + " TEXT,"
                + COL_PLUGIN_SIZE + " INTEGER,"
                + COL_ICON_URL + " TEXT NOT NULL,"
                + COL_ICON_PATCH + " TEXT,"
                + COL_DESC + " TEXT,"
                + COL_UPDATE_TIME + " TEXT,"
                + COL_PLUGIN_FLAG + " INTEGER NOT NULL,"
                + COL_PLUGIN_SUPPOTR_FRONT + " INTEGER DEFAULT 0,"
                + COL_PLUGIN_NEW + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade(), oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        try {
            // Brings older schemas to the current version by adding only the missing columns: 1 to
            // 3 adds support_front and plugin_new, and 2 to 3 adds only plugin_new.
            if (oldVersion == 1) {
                if (newVersion == 2) {
                    String alter2 = "ALTER TABLE " + TABLE_NAME + " ADD " +
                            COL_PLUGIN_SUPPOTR_FRONT + " INTEGER DEFAULT 0;";
                    db.execSQL(alter2);
                } else if (newVersion == 3) {
                    String alter3 = "ALTER TABLE " + TABLE_NAME + " ADD " +
                            COL_PLUGIN_SUPPOTR_FRONT + " INTEGER DEFAULT 0;";
                    db.execSQL(alter3);
                    String alter3New = "ALTER TABLE " + TABLE_NAME + " ADD " +
                            COL_PLUGIN_NEW + " INTEGER DEFAULT 0;";
                    db.execSQL(alter3New);
                }
            } else if (oldVersion == 2) {
                String alter3New = "ALTER TABLE " + TABLE_NAME + " ADD " +
                        COL_PLUGIN_NEW + " INTEGER DEFAULT 0;";
                db.execSQL(alter3New);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Adds nothing to the default open handling.
        super.onOpen(db);
    }
}
