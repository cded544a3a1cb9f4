/*
 * Stores and reads rows of the category table through SqliteHelper, copying five columns between
 * Categroy objects and the database. The update and the existence check identify a row by the pair
 * of id and city id, while deletion matches on id alone. Every method switches its connection to
 * write-ahead logging before touching the table.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.Categroy;

import java.util.ArrayList;

public class CategoryDao {
	SqliteHelper mSqliteHelper;

	public CategoryDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);
	}

	/**
	 * 插入分类
	 * 
	 * @param category
	 */
	public void insert(Categroy category) {
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getWritableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", category.id);
		contentValues.put("city_id", category.city_id);
		contentValues.put("name", category.name);
		contentValues.put("backimg", category.backimg);
		contentValues.put("total", category.total);
		sqLiteDatabase.insert("category", null, contentValues);
	}

	/**
	 * The WHERE clause uses the cityID argument, not category.city_id: with id 7, category.city_id
	 * 3 and cityID 2, row (7, 2) is rewritten and its city_id becomes 3.
	 */
	public void upDateCategory(Categroy category, int cityID) {
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getWritableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", category.id);
		contentValues.put("city_id", category.city_id);
		contentValues.put("name", category.name);
		contentValues.put("backimg", category.backimg);
		contentValues.put("total", category.total);
		sqLiteDatabase.update("category", contentValues, "id = ? and city_id = ?", new String[] { category.id + "", cityID + "" });
	}

	/**
	 * Returns an empty list rather than null when the city has no categories.
	 */
	public ArrayList<Categroy> findByCityID(int cityID) {

		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		ArrayList<Categroy> categroies = new ArrayList<Categroy>();
		Cursor cursor = sqLiteDatabase.query("category", null, "city_id = ?", new String[] { cityID + "" }, null, null, null);
		while (cursor.moveToNext()) {
			Categroy categroy = new Categroy();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			String backimg = cursor.getString(cursor.getColumnIndex("backimg"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			categroy.id = id;
			categroy.city_id = city_id;
			categroy.total = total;
			categroy.backimg = backimg;
			categroy.name = name;
			categroies.add(categroy);
		}
		cursor.close();
		return categroies;
	}

	/**
	 * Matches on both city and id, so the same category id under another city counts as absent.
	 */
	public boolean findByIDS(Categroy category, int cityID) {
		boolean ifExit = false;
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		Cursor cursor = sqLiteDatabase.query("category", null, "city_id=? and id = ?", new String[] { cityID + "", category.id + "" }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			ifExit = true;
		}
		cursor.close();
		return ifExit;
	}

	/**
	 * Deletes by id alone, so rows with this id are removed under every city.
	 */
	public void deleteCategory(Categroy category) {
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		sqLiteDatabase.delete("category", "id = ?", new String[] { category.id + "" });
	}
}
