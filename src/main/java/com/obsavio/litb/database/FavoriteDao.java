/*
 * Stores which objects a user has marked as favorites in the favorites table, one row per
 * object_id, user_id and type. A type may be saved in plural or singular form, so delete and
 * isFavorite both match either form. insert stores the type exactly as given, and listAllItem
 * returns all of a user's rows.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.FavoriteItem;

import java.util.ArrayList;

public class FavoriteDao {
	SqliteHelper helper;

	public FavoriteDao(Context context) {
		helper = new SqliteHelper(context);
	}
	
	/**
	 * Deletes the row stored under the given type or, as isFavorite finds it, under its singular
	 * name (the login stores "mall", "brand", "guide").
	 */
	public void delete(String userId, int id, String type){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.enableWriteAheadLogging();
		// For example, "malls" gives "mall". A type containing none of the three plural words
		// stays unchanged, so both placeholders get the same value.
		String single = type.replace("malls", "mall").replace("guides", "guide").replace("brands", "brand");
		db.delete("favorites", "object_id = ? and user_id = ? and type in (?, ?)", new String[]{""+id, ""+userId, ""+type, single});
	}
	
	public void insert(String userId, int id, String type){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.enableWriteAheadLogging();
		ContentValues contentValues = new ContentValues();
		contentValues.put("object_id", id);
		contentValues.put("type", type);
		contentValues.put("user_id", userId);
		db.insert("favorites", null, contentValues);
	}
	/**
	 * Tries the exact type first and runs a second query with the singular name only when the
	 * first finds nothing. For "brands" with only a "brand" row stored, the second query returns
	 * true.
	 */
	public boolean isFavorite(int objectId, String userId, String type){
		boolean b = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("favorites",null, "object_id = ? and user_id = ? and type = ?",
                new String[]{""+objectId, ""+userId, ""+type}, null, null, null);
		if(cursor.moveToFirst()){
			b = true;
		}
		if(!b){
			// fall back to the singular type name
			if(type.contains("malls")){
				type = "mall";
			}else if(type.contains("guides")){
				type = "guide";
			}else if(type.contains("brands")){
				type = "brand";
			}
			// The first cursor is closed before the variable is reassigned, so it is not left
			// open.
			cursor.close();
			cursor = db.query("favorites",null, "object_id = ? and user_id = ? and type = ?",
	                 new String[]{""+objectId, ""+userId, type}, null, null, null);
			if(cursor.moveToFirst()){
				b = true;
			}
		}
		cursor.close();
		return b;
	}
	
	public ArrayList<FavoriteItem> listAllItem(String userId){
		ArrayList<FavoriteItem> groupItems = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		db.enableWriteAheadLogging();
		Cursor cursor = db.query("favorites",null, "user_id = ?",
                 new String[]{""+userId}, null, null, null);
		if(cursor != null){
			groupItems = new ArrayList<FavoriteItem>();
		}
		while(cursor.moveToNext()){
			FavoriteItem item = new FavoriteItem();
			item.object_id = cursor.getInt(cursor.getColumnIndex("object_id"));
			item.type = cursor.getString(cursor.getColumnIndex("type"));
			// user_id is taken from the argument rather than read from the column; a null userId
			// is bound as the text "null".
			item.user_id = userId;
			groupItems.add(item);
		}
		cursor.close();
		return groupItems;
	}
}
