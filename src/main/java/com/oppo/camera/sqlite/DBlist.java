/*
 * Opens Camera.db and creates a table of text name/value pairs with an autoincrement id. add
 * inserts a row, update rewrites the value of every row with the given name, and queryString
 * reports whether any such row exists; nothing keeps names unique, so adding an existing name
 * creates a second row.
 */
package com.oppo.camera.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBlist extends SQLiteOpenHelper {
	public DBlist(Context context) {
		super(context, CommonData.DBNAME, null, CommonData.VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + CommonData.TABLEBNAME + "("
				+ CommonData.ID
				+ " integer  primary key autoincrement not null,"
				+ CommonData.NAME + " text not null," + CommonData.VALUE
				+ " text not null)";
		db.execSQL(sql);
	}

	/**
	 * Left empty, so raising CommonData.VERSION keeps the existing table and data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void add(String name, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cValue = new ContentValues();
		cValue.put(CommonData.NAME, name);
		cValue.put(CommonData.VALUE, value);
		// A null name or value breaks the not-null columns, so no row is added.
		db.insert(CommonData.TABLEBNAME, "", cValue);

	}

	public void update(String name, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = CommonData.NAME + " = ? ";
		ContentValues cValue = new ContentValues();
		cValue.put(CommonData.VALUE, value);
		db.update(CommonData.TABLEBNAME, cValue, where, new String[] { name });

	}

	public boolean queryString(String queryStr) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = null;
		String selection = " " + CommonData.NAME + " = ?";
		String[] selectionArgs = new String[] { queryStr };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query(CommonData.TABLEBNAME, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		// Only the row count is used; the cursor is closed on both paths.
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;

	}
}
