/*
 * Serves a SQLite database of named albums, album-to-photo membership rows, two hidden-directory
 * lists and two comment tables through content URIs. Each of query, insert, update and delete
 * matches the URI with the static UriMatcher to choose a table and, for URIs ending in numeric
 * ids, an id filter taken from path segments; the caller's own selection is then ANDed on. The
 * DatabaseHelper is built in onCreate but opens the database lazily, so every data call fetches it
 * at call time. A version upgrade drops and recreates only the two album tables, while a downgrade
 * drops and recreates all six. Writes post change notifications so observers can requery.
 */
package com.oppo.gallery3d.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.gallery3d.util.Debugger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumsProvider extends ContentProvider {

    // ***** 'PhotoAlbum' Provider Defines - Begin *****
    private static final String TAG = "AlbumsProvider";

    /**
     * Every matcher pattern and every public Uri constant below is built on this authority, so
     * changing it changes every client-visible address at once.
     */
    public static final String AUTHORITY = "com.oppo.gallery3d.albumsprovider";
    private static final String PERMISSION = "com.oppo.gallery3d.permission.PROVIDER";

    /**
     * The albums, comment and comments tables share their names with their path words, but the
     * membership and hide tables are reached through the separate words albumsmembers, hidedirs
     * and cloudhidedirs, so renaming one of those tables does not move its URI.
     */
    private static final String TABLE_ALBUMS = "albums";
    private static final String TABLE_ALBUMS_MAP = "albums_map";
    private static final String TABLE_HIDE_DIRS = "hide_dirs";
    private static final String TABLE_HIDE_CLOUD_DIRS = "hide_cloud_dirs";
    private static final String TABLE_COMMENT = "comment";
    private static final String TABLE_COMMENTS = "comments";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes returned by URI_MATCHER. The switches and the one == test below only compare
     * these for equality, so the values just need to stay distinct.
     */
    private static final int PHOTO_ALBUMS = 2200;
    private static final int PHOTO_ALBUMS_ID = 2201;
    private static final int PHOTO_ALBUMS_ID_MEMBERS = 2202;
    private static final int PHOTO_ALBUMS_ID_MEMBERS_ID = 2203;
    private static final int PHOTO_ALBUMS_MEMBERS = 2205;
    private static final int PHOTO_ALBUMS_MEMBERS_ID = 2206;
    private static final int IMAGES_MEDIA_ID_PHOTO_ALBUMS = 2204;
    private static final int HIDE_DIRS = 2207;
    private static final int HIDE_DIRS_ID = 2208;
    private static final int HIDE_CLOUD_DIRS = 2213;
    private static final int HIDE_CLOUD_DIRS_ID = 2214;
    private static final int COMMENT = 2209;
    private static final int COMMENT_ID = 2210;
    private static final int COMMENTS = 2211;
    private static final int COMMENTS_ID = 2212;

    /**
     * Root URI that delete notifies on, rather than the URI that was actually deleted through.
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri ALBUMS_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + TABLE_ALBUMS);

    public static final String ALBUMS_URI_STRING = ALBUMS_URI.toString();

    /**
     * Addresses the albums_map membership table directly, without an album id in the path.
     */
    public static final Uri PHOTO_ALBUMS_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + "albumsmembers");

    /**
     * Kept as a string with no trailing slash because callers must append "/" and a numeric photo
     * id to match the photoid/# pattern. Only query and getType accept that pattern; insert,
     * update and delete throw IllegalStateException for it.
     */
    public static final String PHOTO_ID_URI_STRING = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
            + "photoid";

    public static final Uri HIDE_DIRS_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + "hidedirs");

    /**
     * No matcher pattern uses the cloud path word, so passing this Uri to query, insert, update or
     * delete reaches their default branches and throws.
     */
    public static final Uri CLOUD_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + "cloud");

    public static final Uri CLOUD_HIDE_DIRS_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + "cloudhidedirs");

    public static final Uri COMMENT_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + TABLE_COMMENT);

    public static final Uri PHOTO_COMMENTS_URI =
            Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/"
                    + TABLE_COMMENTS);

    public static final boolean INTERNAL_HIDE = true;
    // ***** 'PhotoAlbum' Provider Defines - End *****

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_ALBUMS, PHOTO_ALBUMS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_ALBUMS + "/#", PHOTO_ALBUMS_ID);
        URI_MATCHER.addURI(AUTHORITY, TABLE_ALBUMS + "/#/members",
                PHOTO_ALBUMS_ID_MEMBERS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_ALBUMS + "/#/members/#",
                PHOTO_ALBUMS_ID_MEMBERS_ID);
        URI_MATCHER.addURI(AUTHORITY, "albumsmembers", PHOTO_ALBUMS_MEMBERS);
        URI_MATCHER.addURI(AUTHORITY, "albumsmembers" + "/#",
                PHOTO_ALBUMS_MEMBERS_ID);
        URI_MATCHER.addURI(AUTHORITY, "photoid" + "/#", IMAGES_MEDIA_ID_PHOTO_ALBUMS);
        URI_MATCHER.addURI(AUTHORITY, "hidedirs", HIDE_DIRS);
        URI_MATCHER.addURI(AUTHORITY, "hidedirs" + "/#", HIDE_DIRS_ID);
        URI_MATCHER.addURI(AUTHORITY, "cloudhidedirs", HIDE_CLOUD_DIRS);
        URI_MATCHER.addURI(AUTHORITY, "cloudhidedirs" + "/#", HIDE_CLOUD_DIRS_ID);
        URI_MATCHER.addURI(AUTHORITY, TABLE_COMMENT, COMMENT);
        URI_MATCHER.addURI(AUTHORITY, TABLE_COMMENT + "/#", COMMENT_ID);

        URI_MATCHER.addURI(AUTHORITY, TABLE_COMMENTS, COMMENTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_COMMENTS + "/#", COMMENTS_ID);
    }

    /**
     * Created once in onCreate and shared by every call. The helper keeps the opened database, so
     * repeated getWritableDatabase calls return the same object.
     */
    private DatabaseHelper mDatabase;

    // No permission is enforced.
    private void checkPermission() {
    }

    /**
     * Maps the URI to a table and an optional id filter, adds the caller's clause, deletes, and
     * notifies BASE_URI whatever the count. Ids from the path are written into the SQL text, so
     * whereArgs binds only the caller's own placeholders. With no id and no userWhere, where stays
     * null and every row of the table is removed. Deleting album rows also fires the
     * photo_albums_cleanup trigger, which removes their membership rows.
     */
    @Override
    public int delete(Uri uri, String userWhere, String[] whereArgs) {
        Debugger.d(TAG, String.format("----delete  uri=%s, userWhere=%s, whereArgs=%s", uri, userWhere,
                Arrays.toString(whereArgs)));

        checkPermission();

        int count;
        int match = URI_MATCHER.match(uri);
        String table;
        String where = null;

        // The first call may create or upgrade albums.db, which runs the DatabaseHelper callbacks
        // before any table is used.
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        switch (match) {
        case PHOTO_ALBUMS:
            table = TABLE_ALBUMS;
            break;

        case PHOTO_ALBUMS_ID:
            table = TABLE_ALBUMS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case PHOTO_ALBUMS_ID_MEMBERS:
            table = TABLE_ALBUMS_MAP;
            where = "albums_id" + "=" + uri.getPathSegments().get(1);
            break;

        // The second id is the membership row's _id, not a photo id, and it must also belong to
        // the album given at index 1.
        case PHOTO_ALBUMS_ID_MEMBERS_ID:
            table = TABLE_ALBUMS_MAP;
            where = "albums_id" + "=" + uri.getPathSegments().get(1) + " AND "
                    + BaseColumns._ID + "=" + uri.getPathSegments().get(3);
            break;

        case PHOTO_ALBUMS_MEMBERS:
            table = TABLE_ALBUMS_MAP;
            break;

        case PHOTO_ALBUMS_MEMBERS_ID:
            table = TABLE_ALBUMS_MAP;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case HIDE_DIRS:
            table = TABLE_HIDE_DIRS;
            break;

        case HIDE_DIRS_ID:
            table = TABLE_HIDE_DIRS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case HIDE_CLOUD_DIRS:
            table = TABLE_HIDE_CLOUD_DIRS;
            break;

        case HIDE_CLOUD_DIRS_ID:
            table = TABLE_HIDE_CLOUD_DIRS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case COMMENT:
            table = TABLE_COMMENT;
            break;

        case COMMENT_ID:
            table = TABLE_COMMENT;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case COMMENTS:
            table = TABLE_COMMENTS;
            break;

        case COMMENTS_ID:
            table = TABLE_COMMENTS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        default:
            throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        // The caller's clause is wrapped in parentheses so that an OR inside it cannot widen the
        // id filter. For albums/7 with userWhere "a=1 OR b=2" the result is "_id=7 AND (a=1 OR
        // b=2)". With no id filter the caller's clause is used unchanged.
        if (!TextUtils.isEmpty(userWhere)) {
            where = (!TextUtils.isEmpty(where)) ?
                    (where + " AND (" + userWhere + ")") : userWhere;
        }

        // By the SQLiteDatabase contract the returned count is 0 when where is null, even though
        // every row is deleted.
        count = db.delete(table, where, whereArgs);
        this.getContext().getContentResolver().notifyChange(BASE_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only album and membership patterns report a MIME type. Hide-dir, comment, comments and
        // albumsmembers URIs fall through and return null.
        int match = URI_MATCHER.match(uri);
        switch (match) {
        case PHOTO_ALBUMS:
        case PHOTO_ALBUMS_ID:
        case IMAGES_MEDIA_ID_PHOTO_ALBUMS:
            return "vnd.android.cursor.item/photoalbum";
        case PHOTO_ALBUMS_ID_MEMBERS:
        case PHOTO_ALBUMS_ID_MEMBERS_ID:
            return "vnd.android.cursor.dir/image";
        }
        return null;
    }

    /**
     * Does the table insert for insert and bulkInsert, with no permission call and no
     * notification, which lets bulkInsert send one notification per batch. It returns the request
     * URI with the new row id appended, or null when the insert fails or the pattern stores
     * nothing. The second argument to each db.insert is SQLite's null-column hack: when values is
     * empty, that column is written as NULL so the statement stays valid. If that column is NOT
     * NULL, as name is, the insert fails, rowId is -1 and the result stays null.
     */
    private Uri insertInternal(final Uri uri,
            final ContentValues initialValues) {
        Uri newRet = null;
        int match = URI_MATCHER.match(uri);
        Debugger.d(TAG, String.format("----insert  uri=%s, match=%s, initialValues=%s",
                uri, match, initialValues));

        SQLiteDatabase db = mDatabase.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        switch (match) {
        case PHOTO_ALBUMS: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_ALBUMS, "name",
                    values);
            // db.insert returns -1 on failure, and positive ids come from the INTEGER PRIMARY KEY,
            // so this test separates success from failure.
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }
        // Both albums/N and albums/N/members add a membership row. For albums/7/members with
        // photo_id 42 the row stored is (photo_id 42, albums_id 7), and the returned URI gains the
        // new row id, for example albums/7/members/15.
        case PHOTO_ALBUMS_ID:
        case PHOTO_ALBUMS_ID_MEMBERS: {
            Long photoAlbumId = Long
                    .parseLong(uri.getPathSegments().get(1));
            // A copy is changed rather than the caller's values, so putting albums_id leaves the
            // ContentValues that bulkInsert may still be looping over untouched.
            ContentValues values = new ContentValues(initialValues);
            values.put("albums_id", photoAlbumId);
            long rowId = db.insert(TABLE_ALBUMS_MAP,
                    "albums_id", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }

        // A member-id URI stores nothing and returns null, yet insert still sends its
        // notification.
        case PHOTO_ALBUMS_ID_MEMBERS_ID: {
            newRet = null;
            break;
        }

        // Values go in unchanged, so the caller must supply both photo_id and albums_id, since
        // both columns are NOT NULL.
        case PHOTO_ALBUMS_MEMBERS: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_ALBUMS_MAP,
                    "photo_id", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }
        // The caller must supply bucket_id, which is NOT NULL. data and is_force may be left out.
        case HIDE_DIRS: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_HIDE_DIRS,
                    "bucket_id", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }
        case HIDE_CLOUD_DIRS: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_HIDE_CLOUD_DIRS,
                    "bucket_id", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }
        // Both comment and time are NOT NULL, so both must be present for rowId to be positive.
        case COMMENT: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_COMMENT, "time", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }
        // Both comments and path are NOT NULL in this table.
        case COMMENTS: {
            ContentValues values = new ContentValues(initialValues);
            long rowId = db.insert(TABLE_COMMENTS, "path", values);
            if (rowId > 0) {
                newRet = ContentUris.withAppendedId(uri, rowId);
            }
            break;
        }

        default:
            throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        return newRet;
    }

    /**
     * Notifies the request URI rather than BASE_URI, even when insertInternal returned null.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        checkPermission();
        Uri newRet = insertInternal(uri, initialValues);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return newRet;
    }

    /**
     * Runs every insert in one transaction. Because insertInternal gets the same cached database
     * object, its inserts join this transaction. If any insert throws, endTransaction runs without
     * setTransactionSuccessful and the whole batch is rolled back. The returned count is
     * values.length, so null entries that are skipped, and rows whose insert returned null, are
     * still counted.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        checkPermission();
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        db.beginTransaction();
        int numInserted;
        try {
            int len = values.length;

            for (int i = 0; i < len; i++) {
                ContentValues v = values[i];
                if (null != v) {
                    insertInternal(uri, v);
                }
            }
            numInserted = len;
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction();
        }
        // One notification covers the whole batch, instead of one per row.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    /**
     * Constructing the helper does not open the file, so startup stays cheap, and returning true
     * marks the provider as ready. The first database access triggers the create or upgrade
     * callbacks.
     */
    @Override
    public boolean onCreate() {
        Debugger.debugThreadPool(TAG, "onCreate: ");
        mDatabase = new DatabaseHelper(this.getContext());
        return true;
    }

    /**
     * Builds an SQLiteQueryBuilder for the matched table. Path ids are bound as ? placeholders
     * collected in prependArgs, and combine places them ahead of the caller's args.
     * SQLiteQueryBuilder puts the appendWhere text before the caller's selection, as "(appended)
     * AND (selection)", so that argument order matches the placeholder order. An
     * IllegalStateException from the query is logged and null is returned, while other exceptions
     * propagate.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        Debugger.d(TAG, "query\t uri=" + uri);
        Debugger.d(TAG, String.format("----query  uri=%s, projectionIn=%s, selection=%s, selectionArgs=%s",
                uri, Arrays.toString(projectionIn), selection, Arrays.toString(selectionArgs)));

        checkPermission();

        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        // An optional ?limit=N query parameter becomes the SQL LIMIT clause. When it is absent
        // this is null and no limit applies.
        String limit = uri.getQueryParameter("limit");
        Cursor c = null;
        List<String> prependArgs = new ArrayList<String>();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (match) {
        case PHOTO_ALBUMS:
            qb.setTables(TABLE_ALBUMS);
            break;
        case PHOTO_ALBUMS_ID:
            qb.setTables(TABLE_ALBUMS);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;
        case PHOTO_ALBUMS_ID_MEMBERS:
        case PHOTO_ALBUMS_ID_MEMBERS_ID:
            // A bare "_id" in the caller's projection is rewritten to the table-qualified form.
            // The caller's array is changed in place, so a projection array that is reused keeps
            // the rewritten text.
            if (projectionIn != null) {
                for (int i = 0; i < projectionIn.length; i++) {
                    if (projectionIn[i].equals("_id")) {
                        projectionIn[i] = "albums_map._id AS _id";
                    }
                }
            }
            qb.setTables(TABLE_ALBUMS_MAP);
            qb.appendWhere("albums_id" + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            if (match == PHOTO_ALBUMS_ID_MEMBERS_ID) {
                // appendWhere concatenates text without separators, so the leading " AND " is
                // needed. For albums/7/members/42 the clause becomes "albums_id=? AND
                // albums_map._id=?" with args [7, 42].
                qb.appendWhere(" AND albums_map._id=?");
                prependArgs.add(uri.getPathSegments().get(3));
            }
            break;
        // Lists the membership rows whose photo_id equals the id in the path, which are the album
        // links of that one photo.
        case IMAGES_MEDIA_ID_PHOTO_ALBUMS:
            qb.setTables(TABLE_ALBUMS_MAP);
            qb.appendWhere("photo_id" + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;
        case PHOTO_ALBUMS_MEMBERS:
            qb.setTables(TABLE_ALBUMS_MAP);
            break;

        case PHOTO_ALBUMS_MEMBERS_ID:
            qb.setTables(TABLE_ALBUMS_MAP);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;
        case HIDE_DIRS:
            qb.setTables(TABLE_HIDE_DIRS);
            break;

        case HIDE_DIRS_ID:
            qb.setTables(TABLE_HIDE_DIRS);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;

        case HIDE_CLOUD_DIRS:
            qb.setTables(TABLE_HIDE_CLOUD_DIRS);
            break;

        case HIDE_CLOUD_DIRS_ID:
            qb.setTables(TABLE_HIDE_CLOUD_DIRS);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;
        case COMMENT:
            qb.setTables(TABLE_COMMENT);
            break;
        case COMMENT_ID:
            qb.setTables(TABLE_COMMENT);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;
        case COMMENTS:
            qb.setTables(TABLE_COMMENTS);
            break;
        case COMMENTS_ID:
            qb.setTables(TABLE_COMMENTS);
            qb.appendWhere(BaseColumns._ID + "=?");
            prependArgs.add(uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalStateException("Unknown URL: " + uri.toString());
        }

        try {
            // For albums/7 with selection "name=?" and args ["Trip"], the SQL reads WHERE (_id=?)
            // AND (name=?) with args ["7", "Trip"].
            c = qb.query(db, projectionIn, selection, combine(prependArgs,
                    selectionArgs), null, null, sortOrder, limit);
        } catch (IllegalStateException ex) {
            Log.e(TAG, "query: Exception!", ex);
        }

        return c;
    }

    /**
     * Returns userArgs itself, which may be null, when no path ids were collected. Otherwise it
     * builds a new array with the path ids first. For prepend [7, 42] and userArgs ["x"] the
     * result is [7, 42, x]; a null userArgs counts as zero entries.
     */
    private String[] combine(List<String> prepend, String[] userArgs) {
        int presize = prepend.size();
        if (presize == 0) {
            return userArgs;
        }
        int usersize = (userArgs != null) ? userArgs.length : 0;
        String[] combined = new String[presize + usersize];
        for (int i = 0; i < presize; i++) {
            combined[i] = prepend.get(i);
        }
        for (int i = 0; i < usersize; i++) {
            combined[presize + i] = userArgs[i];
        }
        return combined;
    }

    /**
     * Uses the same table and id-filter mapping as delete, including the parenthesised caller
     * clause. The notification goes to the request URI, and only when at least one row changed and
     * the current thread holds no open transaction on this database.
     */
    @Override
    public int update(Uri uri, ContentValues initialValues, String userWhere,
            String[] whereArgs) {
        Debugger.d(TAG, String.format("----update  uri=%s, initialValues=%s, userWhere=%s, whereArgs=%s",
                uri, initialValues, userWhere, Arrays.toString(whereArgs)));

        checkPermission();

        String table;
        String where = null;
        int match = URI_MATCHER.match(uri);

        SQLiteDatabase db = mDatabase.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        switch (match) {
        case PHOTO_ALBUMS:
            table = TABLE_ALBUMS;
            break;
        case PHOTO_ALBUMS_ID:
            table = TABLE_ALBUMS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;
        case PHOTO_ALBUMS_ID_MEMBERS:
            table = TABLE_ALBUMS_MAP;
            where = "albums_id" + "=" + uri.getPathSegments().get(1);
            break;
        case PHOTO_ALBUMS_ID_MEMBERS_ID:
            table = TABLE_ALBUMS_MAP;
            where = "albums_id" + "=" + uri.getPathSegments().get(1) + " AND "
                    + BaseColumns._ID + "=" + uri.getPathSegments().get(3);
            break;

        case PHOTO_ALBUMS_MEMBERS:
            table = TABLE_ALBUMS_MAP;
            break;

        case PHOTO_ALBUMS_MEMBERS_ID:
            table = TABLE_ALBUMS_MAP;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case HIDE_DIRS:
            table = TABLE_HIDE_DIRS;
            break;

        case HIDE_DIRS_ID:
            table = TABLE_HIDE_DIRS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        case HIDE_CLOUD_DIRS:
            table = TABLE_HIDE_CLOUD_DIRS;
            break;

        case HIDE_CLOUD_DIRS_ID:
            table = TABLE_HIDE_CLOUD_DIRS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;
        case COMMENT:
            table = TABLE_COMMENT;
            break;
        case COMMENT_ID:
            table = TABLE_COMMENT;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;
        case COMMENTS:
            table = TABLE_COMMENTS;
            break;
        case COMMENTS_ID:
            table = TABLE_COMMENTS;
            where = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
            break;

        default:
            throw new IllegalStateException("Unknown URL: " + uri.toString());
        }

        if (!TextUtils.isEmpty(userWhere)) {
            where = (!TextUtils.isEmpty(where)) ? (where + " AND ("
                    + userWhere + ")") : userWhere;
        }

        // initialValues are passed straight through. Path ids are written into the where text, so
        // whereArgs binds only the caller's placeholders.
        int ret = db.update(table, initialValues, where, whereArgs);
        if (ret > 0 && !db.inTransaction()) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    /**
     * Opens albums.db at DATABASE_VERSION and routes create, upgrade and downgrade to the outer
     * static methods. A fresh install is handled as an upgrade from version 0.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        final Context mContext;

        static final String DATABASE_NAME = "albums.db";
        /**
         * Raising this value runs updateDatabase, which drops and recreates the album tables and
         * so discards their rows. Lowering it runs downDatabase, which does the same to all six
         * tables.
         */
        static final int DATABASE_VERSION = 5;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passing 0 as the old version makes fromVersion < toVersion true, so the full create
            // path runs.
            updateDatabase(db, 0, DATABASE_VERSION, mContext);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateDatabase(db, oldVersion, newVersion, mContext);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            downDatabase(db, oldVersion, newVersion);
        }
    }

    /**
     * Drops all six tables and recreates them with the same schema that updateDatabase builds, so
     * every row is lost. SQLite drops a table's triggers along with the table, which is why the
     * cleanup trigger is created again here.
     */
    private static void downDatabase(SQLiteDatabase db, int fromVersion, int toVersion) {
        Debugger.v(TAG, "fromVersion = " + fromVersion + "toVersion=" +toVersion );
        if (fromVersion > toVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS_MAP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIDE_DIRS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIDE_CLOUD_DIRS);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "name" + " TEXT NOT NULL"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS_MAP
                    + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "photo_id" + " INTEGER NOT NULL,"
                    + "albums_id" + " INTEGER NOT NULL"
                    + ");");
            // When an album row is deleted, its membership rows are deleted too; old._id is the id
            // of the row being removed. Deleting album 7 removes every albums_map row whose
            // albums_id is 7.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS photo_albums_cleanup "
                    + "DELETE ON "
                    + TABLE_ALBUMS
                    + " BEGIN DELETE FROM "
                    + TABLE_ALBUMS_MAP
                    + " WHERE "
                    + "albums_id"
                    + "=old." + BaseColumns._ID + ";" + "END");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HIDE_DIRS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "data" + " TEXT,"
                    + "bucket_id" + " TEXT NOT NULL,"
                    + "is_force" + " INTEGER"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HIDE_CLOUD_DIRS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "data" + " TEXT,"
                    + "bucket_id" + " TEXT NOT NULL,"
                    + "is_force" + " INTEGER"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "comment" + " TEXT NOT NULL,"
                    + "time" + " INTEGER NOT NULL"
                    + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENTS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "comments" + " TEXT NOT NULL,"
                    + "path" + " INTEGER NOT NULL"
                    + ");");
        }
    }
    /**
     * Runs only when the version goes up. It drops just albums and albums_map, so album data
     * resets. The hide and comment tables are only created if they are missing, so their rows
     * survive, but an existing table keeps its old column layout because CREATE TABLE IF NOT
     * EXISTS never alters it.
     */
    private static void updateDatabase(SQLiteDatabase db, int fromVersion, int toVersion, Context context) {
        Debugger.v(TAG, "fromVersion = " + fromVersion + "toVersion=" +toVersion );
        if (fromVersion < toVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS_MAP);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "name" + " TEXT NOT NULL" + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUMS_MAP
                    + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "photo_id" + " INTEGER NOT NULL,"
                    + "albums_id" + " INTEGER NOT NULL"
                    + ");");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS photo_albums_cleanup "
                    + "DELETE ON "
                    + TABLE_ALBUMS
                    + " BEGIN DELETE FROM "
                    + TABLE_ALBUMS_MAP
                    + " WHERE "
                    + "albums_id"
                    + "=old." + BaseColumns._ID + ";" + "END");
            // IF NOT EXISTS leaves an existing hide_dirs table and its rows as they are.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    +TABLE_HIDE_DIRS+" ("
                    +BaseColumns._ID+" INTEGER PRIMARY KEY,"
                    +"data"+" TEXT,"
                    +"bucket_id"+" TEXT NOT NULL,"
                    +"is_force"+" INTEGER"
                    +");");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    +TABLE_HIDE_CLOUD_DIRS+" ("
                    +BaseColumns._ID+" INTEGER PRIMARY KEY,"
                    +"data"+" TEXT,"
                    +"bucket_id"+" TEXT NOT NULL,"
                    +"is_force"+" INTEGER"
                    +");");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    +TABLE_COMMENT+" ("
                    +BaseColumns._ID+" INTEGER PRIMARY KEY,"
                    +"comment"+" TEXT NOT NULL,"
                    +"time" + " INTEGER NOT NULL"
                    +");");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    +TABLE_COMMENTS+" ("
                    +BaseColumns._ID+" INTEGER PRIMARY KEY,"
                    +"comments"+" TEXT NOT NULL,"
                    +"path" + " INTEGER NOT NULL"
                    +");");
        }
    }

}
