/*
 * Gives only read access to the name/value table kept by DBlist. onCreate builds the helper,
 * sMatcher maps the table URI and the table-plus-id URI to CommonData codes, and query opens the
 * database through the helper on each call; insert, update and delete change nothing.
 */
package com.oppo.camera.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class CameraContentProvider extends ContentProvider {
	private DBlist dBlite;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		dBlite = new DBlist(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case CommonData.ITEM:
			return CommonData.CONTENT_TYPE;
		case CommonData.ITEM_ID:
			return CommonData.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

	}

	/**
	 * A URI matching neither pattern yields NO_MATCH, which getType and query reject with
	 * IllegalArgumentException.
	 */
	private static final UriMatcher sMatcher;
	static {
		sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI(CommonData.AUTOHORITY, CommonData.TABLEBNAME,
				CommonData.ITEM);
		sMatcher.addURI(CommonData.AUTOHORITY, CommonData.TABLEBNAME + "/#",
				CommonData.ITEM_ID);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v("CameraContentProvider","query");
		db = dBlite.getWritableDatabase();
		// Only the whole-table URI is served; an id URI such as .../CameraTable/7 passes getType
		// but is rejected here.
		switch (sMatcher.match(uri)) {
		case CommonData.ITEM:
			Cursor cursor = db.query(CommonData.TABLEBNAME, projection,
					selection, selectionArgs, null, null, sortOrder);

			return cursor;
		default:
			Log.d("!!!!!!", "Unknown URI" + uri);
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}



}
