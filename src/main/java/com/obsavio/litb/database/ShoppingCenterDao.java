package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.ShoppingCenter;

import java.util.ArrayList;

/**
 * Data access for the shoppingcenter table, where the id column is the primary key, so one row
 * holds at most one centre per id.
 */
public class ShoppingCenterDao {
   
	private SqliteHelper mSqliteHelper;

	public ShoppingCenterDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);

	}

	/**
	 * Returns true when a row with this centre's id exists, and false when none does.
	 */
	public boolean findByID(ShoppingCenter ShoppingCenter) {
		boolean ifExit = false;
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();

		// The id goes in as a bound string argument, and SQLite compares it against the int
		// column.
		Cursor mCursor = mDb.query("shoppingcenter", null, "id = ?",
				new String[] { "" + ShoppingCenter.id }, null, null, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			ifExit = true;
		}

		mCursor.close();
		return ifExit;

	}
  
	/**
	 * Returns the centres of one city, highest rating first, or an empty list when none match.
	 */
	public ArrayList<ShoppingCenter> findByCityIDOrderedByHot(int id){
		
		ArrayList<ShoppingCenter> Shoppingcenter = null;
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();

		// Sorting is by rating, not by the hot column, so a centre's hot value has no effect on
		// the order.
		Cursor mCursor = mDb.query("shoppingcenter", null, " city_id = ? ",
				new String[] { id+"" }, null, null, "rating desc");
		
		// A null cursor gives a null result, but the close call after this block would then throw.
		if (mCursor != null) {
			Shoppingcenter = new ArrayList<ShoppingCenter>();
			while (mCursor.moveToNext()) {

				ShoppingCenter brands = new ShoppingCenter();
				brands.alias = mCursor.getString(mCursor
						.getColumnIndex("alias"));
				brands.area_name = mCursor.getString(mCursor
						.getColumnIndex("area_name"));
				brands.backimg = mCursor.getString(mCursor
						.getColumnIndex("backimg"));
				brands.display_name = mCursor.getString(mCursor
						.getColumnIndex("display_name"));
				brands.distance = mCursor.getDouble(mCursor
						.getColumnIndex("distance"));
				brands.feature = mCursor.getString(mCursor
						.getColumnIndex("feature"));
				brands.hot = mCursor.getInt(mCursor.getColumnIndex("hot"));
				brands.id = mCursor.getInt(mCursor.getColumnIndex("id"));
				brands.longitude = mCursor.getDouble(mCursor
						.getColumnIndex("longitude"));
				brands.latitude = mCursor.getDouble(mCursor
						.getColumnIndex("latitude"));
				brands.name = mCursor.getString(mCursor.getColumnIndex("name"));
				brands.name_sort = mCursor.getString(mCursor
						.getColumnIndex("name_sort"));
				brands.pid = mCursor.getInt(mCursor.getColumnIndex("pid"));
				brands.ptype = mCursor.getString(mCursor
						.getColumnIndex("ptype"));
				brands.t = mCursor.getString(mCursor.getColumnIndex("t"));
				brands.target_users = mCursor.getString(mCursor
						.getColumnIndex("target_users"));
				brands.city_id =mCursor.getInt(mCursor.getColumnIndex("city_id"));
				brands.feature_tags = mCursor.getString(mCursor.getColumnIndex("feature_tags"));
				brands.tips =  mCursor.getString(mCursor.getColumnIndex("tips"));
				brands.discount_count =mCursor.getInt(mCursor.getColumnIndex("discount_count"));
				brands.rating =mCursor.getDouble(mCursor.getColumnIndex("rating"));
				Shoppingcenter.add(brands);
			}

		}

		mCursor.close();

		return Shoppingcenter;
	}
	/**
	 * A second insert with an existing id breaks the primary key, so SQLiteDatabase.insert returns
	 * -1 and keeps the old row. Call update for existing rows instead.
	 */
	public void insert(ShoppingCenter brands) {
		SQLiteDatabase mDb = mSqliteHelper.getWritableDatabase();
		// Write-ahead logging lets readers and this writer work at the same time. It cannot be
		// switched on inside an open transaction.
		mDb.enableWriteAheadLogging();
		ContentValues values = new ContentValues();
		values.put("alias", brands.alias);
		values.put("area_name", brands.area_name);
		values.put("backimg", brands.backimg);
		values.put("display_name", brands.display_name);
		values.put("distance", brands.distance);
		values.put("feature", brands.feature);
		values.put("hot", brands.hot);
		values.put("id", brands.id);
		values.put("longitude", brands.longitude);
		values.put("latitude", brands.latitude);
		values.put("name", brands.name);
		values.put("name_sort", brands.name_sort);
		values.put("pid", brands.pid);
		values.put("ptype", brands.ptype);
		values.put("t", brands.t);
		values.put("target_users", brands.target_users);
		values.put("city_id", brands.city_id);
		values.put("feature_tags", brands.feature_tags);
		values.put("tips", brands.tips);
		values.put("discount_count", brands.discount_count);
		values.put("rating", brands.rating);

		mDb.insert("shoppingcenter", null, values);

	}

	/**
	 * Rewrites every column of the row matching brands.id, and leaves the table unchanged when no
	 * row matches.
	 */
	public void update(ShoppingCenter brands) {
		ContentValues values = new ContentValues();
        values.put("alias", brands.alias);
		values.put("area_name", brands.area_name);
		values.put("backimg", brands.backimg);
		values.put("display_name", brands.display_name);
		values.put("distance", brands.distance);
		values.put("feature", brands.feature);
		values.put("hot", brands.hot);
		values.put("id", brands.id);
		values.put("longitude", brands.longitude);
		values.put("latitude", brands.latitude);
		values.put("name", brands.name);
		values.put("name_sort", brands.name_sort);
		values.put("pid", brands.pid);
		values.put("ptype", brands.ptype);
		values.put("t", brands.t);
		values.put("target_users", brands.target_users);
		values.put("city_id", brands.city_id);
		values.put("feature_tags", brands.feature_tags);
		values.put("tips", brands.tips);
		values.put("discount_count", brands.discount_count);
		values.put("rating", brands.rating);
		SQLiteDatabase mDb = mSqliteHelper.getWritableDatabase();
		mDb.enableWriteAheadLogging();
		mDb.update("shoppingcenter", values, "id = ?", new String[] { ""
				+ brands.id });
		}

	

	/**
	 * Removes the row with this id. The readable handle is normally the same writable database, so
	 * the delete works.
	 */
	public void delete(ShoppingCenter ShoppingCenter) {
		SQLiteDatabase mDb = mSqliteHelper.getReadableDatabase();
		mDb.enableWriteAheadLogging();
		mDb.delete("shoppingcenter", "id = ?", new String[] { ""
				+ ShoppingCenter.id });

	}

}
