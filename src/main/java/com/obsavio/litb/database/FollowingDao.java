/*
 * Records one user following another as a user_id and other_id pair in the following table: insert
 * adds a pair, delete removes it and isFollowing checks for it.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FollowingDao {
	SqliteHelper helper;

	public FollowingDao(Context context) {
		helper = new SqliteHelper(context);
	}

	public void delete(String userId, String otherId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.enableWriteAheadLogging();
		db.delete("following", "user_id = ? and other_id = ?", new String[]{""+userId, ""+otherId});
	}

	public void insert(String userId, String otherId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.enableWriteAheadLogging();
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_id", userId);
		contentValues.put("other_id", otherId);
		db.insert("following", null, contentValues);
	}

	/**
	 * True when at least one row holds this exact pair. Order matters, so (a, b) does not match a
	 * stored (b, a).
	 */
	public boolean isFollowing(String userId, String otherId) {
		boolean b = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("following",null,
				"user_id = ? and other_id = ?", new String[] {
						"" + userId,"" + otherId }, null, null, null);
		if (cursor.moveToFirst()) {
			b = true;
		}
		cursor.close();
		return b;
	}
}
