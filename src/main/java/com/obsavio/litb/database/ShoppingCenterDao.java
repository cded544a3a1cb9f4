/*
 * Maps ShoppingCenter objects to and from rows of the shoppingcenter table, keyed by its integer
 * id column. Each instance makes its own SqliteHelper, and each method gets a database from it,
 * runs one query or write, and returns; no other state is kept between calls. Because id is the
 * primary key, a caller that may already hold a row can call findByID first and then choose update
 * or insert.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.ShoppingCenter;

import java.util.ArrayList;

public class ShoppingCenterDao {
   
	/**
	 * Owns the helper that creates or upgrades product.db when a database is first requested;
	 * nothing in this class closes it.
	 */
	private SqliteHelper mSqliteHelper;

	public ShoppingCenterDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);

	}

	/**
	 * Reports whether a row with center.id exists; only the id field of the argument is read, and
	 * the cursor is closed before returning.
	 */
	public boolean findByID(ShoppingCenter center) {
		boolean ifExit = false;
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();

		// The id is passed as a text argument; SQLite applies the int column's numeric affinity,
		// so "42" matches a stored 42.
		Cursor mCursor = mDb.query("shoppingcenter", null, "id = ?",
				new String[] { "" + center.id }, null, null, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			ifExit = true;
		}

		mCursor.close();
		return ifExit;

	}
  
	/**
	 * Builds one ShoppingCenter per row of the given city, highest rating first: stored ratings
	 * 4.8, 3.0 and 4.5 come back as 4.8, 4.5, 3.0, and rows with equal ratings come in no
	 * guaranteed order. A city with no rows yields an empty list.
	 */
	public ArrayList<ShoppingCenter> findByCityIDOrderedByRating(int id){
		
		ArrayList<ShoppingCenter> centers = null;
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();

		Cursor mCursor = mDb.query("shoppingcenter", null, " city_id = ? ",
				new String[] { id+"" }, null, null, "rating desc");
		
		if (mCursor != null) {
			centers = new ArrayList<ShoppingCenter>();
			// The cursor starts before the first row, so moveToNext visits every row once and
			// returns false after the last.
			while (mCursor.moveToNext()) {

				ShoppingCenter center = new ShoppingCenter();
				// Columns are looked up by name, so the column order in the create statement does
				// not matter here.
				center.alias = mCursor.getString(mCursor
						.getColumnIndex("alias"));
				center.area_name = mCursor.getString(mCursor
						.getColumnIndex("area_name"));
				center.backimg = mCursor.getString(mCursor
						.getColumnIndex("backimg"));
				center.display_name = mCursor.getString(mCursor
						.getColumnIndex("display_name"));
				center.distance = mCursor.getDouble(mCursor
						.getColumnIndex("distance"));
				center.feature = mCursor.getString(mCursor
						.getColumnIndex("feature"));
				center.hot = mCursor.getInt(mCursor.getColumnIndex("hot"));
				center.id = mCursor.getInt(mCursor.getColumnIndex("id"));
				center.longitude = mCursor.getDouble(mCursor
						.getColumnIndex("longitude"));
				center.latitude = mCursor.getDouble(mCursor
						.getColumnIndex("latitude"));
				center.name = mCursor.getString(mCursor.getColumnIndex("name"));
				center.name_sort = mCursor.getString(mCursor
						.getColumnIndex("name_sort"));
				center.pid = mCursor.getInt(mCursor.getColumnIndex("pid"));
				center.ptype = mCursor.getString(mCursor
						.getColumnIndex("ptype"));
				center.t = mCursor.getString(mCursor.getColumnIndex("t"));
				center.target_users = mCursor.getString(mCursor
						.getColumnIndex("target_users"));
				center.city_id =mCursor.getInt(mCursor.getColumnIndex("city_id"));
				center.feature_tags = mCursor.getString(mCursor.getColumnIndex("feature_tags"));
				center.tips =  mCursor.getString(mCursor.getColumnIndex("tips"));
				center.discount_count =mCursor.getInt(mCursor.getColumnIndex("discount_count"));
				center.rating =mCursor.getDouble(mCursor.getColumnIndex("rating"));
				centers.add(center);
			}

		}

		mCursor.close();

		return centers;
	}
	/**
	 * Writes every field of center as a new row. The result of insert is discarded, so a center
	 * whose id already exists breaks the primary key, and the stored row stays unchanged with no
	 * signal to the caller.
	 */
	public void insert(ShoppingCenter center) {
		SQLiteDatabase mDb = mSqliteHelper.getWritableDatabase();
		// Write-ahead logging lets reads on other connections go on while this write runs.
		mDb.enableWriteAheadLogging();
		ContentValues values = new ContentValues();
		values.put("alias", center.alias);
		values.put("area_name", center.area_name);
		values.put("backimg", center.backimg);
		values.put("display_name", center.display_name);
		values.put("distance", center.distance);
		values.put("feature", center.feature);
		values.put("hot", center.hot);
		values.put("id", center.id);
		values.put("longitude", center.longitude);
		values.put("latitude", center.latitude);
		values.put("name", center.name);
		values.put("name_sort", center.name_sort);
		values.put("pid", center.pid);
		values.put("ptype", center.ptype);
		values.put("t", center.t);
		values.put("target_users", center.target_users);
		values.put("city_id", center.city_id);
		values.put("feature_tags", center.feature_tags);
		values.put("tips", center.tips);
		values.put("discount_count", center.discount_count);
		values.put("rating", center.rating);

		mDb.insert("shoppingcenter", null, values);

	}

	/**
	 * Rewrites every column of the row matching center.id, and leaves the table unchanged when no
	 * row matches.
	 */
	public void update(ShoppingCenter center) {
		ContentValues values = new ContentValues();
        values.put("alias", center.alias);
		values.put("area_name", center.area_name);
		values.put("backimg", center.backimg);
		values.put("display_name", center.display_name);
		values.put("distance", center.distance);
		values.put("feature", center.feature);
		values.put("hot", center.hot);
		values.put("id", center.id);
		values.put("longitude", center.longitude);
		values.put("latitude", center.latitude);
		values.put("name", center.name);
		values.put("name_sort", center.name_sort);
		values.put("pid", center.pid);
		values.put("ptype", center.ptype);
		values.put("t", center.t);
		values.put("target_users", center.target_users);
		values.put("city_id", center.city_id);
		values.put("feature_tags", center.feature_tags);
		values.put("tips", center.tips);
		values.put("discount_count", center.discount_count);
		values.put("rating", center.rating);
		SQLiteDatabase mDb = mSqliteHelper.getWritableDatabase();
		mDb.enableWriteAheadLogging();
		// id is also in values, but it equals the value in the where clause, so the row keeps its
		// key.
		mDb.update("shoppingcenter", values, "id = ?", new String[] { ""
				+ center.id });
		}

	

	/**
	 * Removes the row with center.id; the other fields of center are ignored, and an id with no
	 * row deletes nothing.
	 */
	public void delete(ShoppingCenter center) {
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();
		mDb.enableWriteAheadLogging();
		mDb.delete("shoppingcenter", "id = ?", new String[] { ""
				+ center.id });

	}

}
