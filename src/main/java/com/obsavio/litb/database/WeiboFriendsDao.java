/*
 * Stores and reads rows of the weibo_friends table, each linking a local user_id to a friend
 * identified by third_id, with other_id and following describing that link. listFriends and
 * havefriends read the current user's id through FileUtil.loadString("userid") on every call,
 * while the other methods take the ids from the caller. The table's key is an autoincrement
 * column, so duplicate user_id and third_id pairs are possible; isFriend can be checked before
 * insert to avoid them.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.util.FileUtil;

import java.util.ArrayList;

public class WeiboFriendsDao {
	SqliteHelper helper;

	public WeiboFriendsDao(Context context) {
		helper = new SqliteHelper(context);

	}

	/**
	 * Returns the new row id, or -1 when the insert fails. The friend's avatar_large field is
	 * stored in the avatar column.
	 */
	public long insert(WeiboFriend friend) {
		SQLiteDatabase mDb = helper.getWritableDatabase();
		mDb.enableWriteAheadLogging();
		ContentValues values = new ContentValues();
		values.put("user_id", friend.user_id);
		values.put("other_id", friend.other_id);
		values.put("third_id", friend.third_id);
		values.put("following", friend.following);
		values.put("avatar", friend.avatar_large);
		values.put("name", friend.name);
		return mDb.insert("weibo_friends", null, values);
	}

	public boolean isFriend(String user_id, String third_id) {
		boolean ifExit = false;
		SQLiteDatabase mDb = helper.getReadableDatabase();

		// Concatenating with "" turns a null id into the text "null", so the query then matches
		// only rows holding that literal string instead of failing.
		Cursor mCursor = mDb.query(
				"weibo_friends",
				null,
				"user_id = ? and third_id = ?",
				new String[] { "" + user_id, "" + third_id }, null, null, null);

		if (mCursor.moveToFirst()) {
			ifExit = true;
		}

		mCursor.close();
		return ifExit;

	}

	/**
	 * Sets other_id and following on every row matching the pair and returns how many rows
	 * changed, which is 0 when none match.
	 */
	public long update(String third_id, String other_id, String user_id,
			String following) {
		SQLiteDatabase mDb = helper.getWritableDatabase();
		mDb.enableWriteAheadLogging();
		ContentValues values = new ContentValues();
		values.put("other_id", other_id);
		values.put("following", following);
		return mDb.update("weibo_friends", values, "third_id = ? and user_id = ?",
				new String[] { "" + third_id, "" + user_id });
	}

	/**
	 * Modes 1 and any unlisted value both return every row for the current user. Mode 2 keeps rows
	 * with following "0" and other_id "0", mode 3 keeps rows with following "0" and any other
	 * other_id, and mode 4 keeps rows with following "1". In mode 3 a row whose other_id is NULL
	 * is left out, since NULL <> '0' is not true in SQL.
	 */
	public ArrayList listFriends(int mode) {
		ArrayList<WeiboFriend> friendslist = null;
		SQLiteDatabase mDb = helper.getReadableDatabase();
		Cursor mCursor = null;
		String userid = FileUtil.loadString("userid");
		switch (mode) {
		case 1:
			mCursor = mDb.query("weibo_friends", null, "user_id = ?",
					new String[] { "" + userid }, null, null, null);
			break;
		case 2:
			mCursor = mDb.query("weibo_friends", null,
					"user_id = ? and following = ? and other_id = ?",
					new String[] { "" + userid, "0", "0" }, null, null, null);
			break;
		case 3:
			mCursor = mDb.query("weibo_friends", null,
					"user_id = ? and following = ? and other_id <> ?",
					new String[] { "" + userid, "0", "0" }, null, null, null);
			break;
		case 4:
			mCursor = mDb.query("weibo_friends", null,
					"user_id = ? and following = ?", new String[] { "" + userid,
							"1" }, null, null, null);
			break;
		default:
			mCursor = mDb.query("weibo_friends", null, "user_id = ?",
					new String[] { "" + userid }, null, null, null);
			break;
		}
		if (mCursor != null) {
			friendslist = new ArrayList<WeiboFriend>();
			while (mCursor.moveToNext()) {
				WeiboFriend friend = new WeiboFriend();
				friend.other_id = mCursor.getString(mCursor
						.getColumnIndex("other_id"));
				friend.avatar_large = mCursor.getString(mCursor
						.getColumnIndex("avatar"));
				// user_id is taken from the loaded id rather than the row; the row holds the same
				// value because the query filtered on it.
				friend.user_id = userid;
				friend.following = mCursor.getString(mCursor
						.getColumnIndex("following"));
				friend.name = mCursor.getString(mCursor.getColumnIndex("name"));
				friend.third_id = mCursor.getString(mCursor
						.getColumnIndex("third_id"));
				friend.type = 1;
				friendslist.add(friend);
			}
		}
		mCursor.close();

		return friendslist;
	}

	/**
	 * Changes only name and avatar on the matching rows and returns the count of rows changed.
	 */
	public long updateInfo(String user_id, String third_id, String name,
			String avatar) {
		SQLiteDatabase mDb = helper.getWritableDatabase();
		mDb.enableWriteAheadLogging();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("avatar", avatar);
		return mDb.update("weibo_friends", values, "third_id = ? and user_id = ?",
				new String[] { "" + third_id, "" + user_id });
	}

	/**
	 * Returns true when the current user has at least one stored friend row.
	 */
	public boolean havefriends() {
		boolean ifExit = false;
		SQLiteDatabase mDb = helper.getReadableDatabase();
		String user_id = FileUtil.loadString("userid");
		Cursor mCursor = mDb.query("weibo_friends", null, "user_id = ?",
				new String[] { "" + user_id }, null, null, null);

		if (mCursor.moveToFirst()) {
			ifExit = true;
		}

		mCursor.close();
		return ifExit;
	}
}
