/*
 * Reads and writes rows of the areas table through SqliteHelper, copying the same seventeen
 * columns between Cursor rows or ContentValues and Areas objects. The two list queries filter by
 * city id and differ only in ordering. The single-row methods upDateArea, findByID and deleteArea
 * all match on the area's id. Each call fetches a database from the helper and closes any cursor
 * it opens but not the database itself, so the helper's connection is reused across calls.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.Areas;

import java.util.ArrayList;

public class AreaDao {
	/**
	 * One helper per DAO instance; every method asks it for a database on each call rather than
	 * keeping one in a field.
	 */
	SqliteHelper mSqliteHelper;

	public AreaDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);
	}

	/**
	 * 获得城市下的所有区域
	 * 
	 * @return
	 */
	public ArrayList<Areas> listAllByCityID(int cityID) {
		ArrayList<Areas> areas = null;
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		// Null columns selects every column, and cityID is bound as a string argument; no ordering
		// is requested, so rows come back in whatever order SQLite returns them.
		Cursor cursor = sqLiteDatabase.query("areas", null, "city_id = ?", new String[] { "" + cityID }, null, null, null);
		if (cursor != null) {
			// A city with no areas gives an empty list here, since the loop below simply never
			// runs.
			areas = new ArrayList<Areas>();
			while (cursor.moveToNext()) {
				Areas area = new Areas();
				// Columns are looked up by name, so this mapping depends on column names, not on
				// their order in the table.
				float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
				int hot = cursor.getInt(cursor.getColumnIndex("hot"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String backimg = cursor.getString(cursor.getColumnIndex("backimg"));
				String brief = cursor.getString(cursor.getColumnIndex("brief"));
				String created = cursor.getString(cursor.getColumnIndex("created"));
				String modified = cursor.getString(cursor.getColumnIndex("modified"));
				String tel = cursor.getString(cursor.getColumnIndex("tel"));
				String local_name = cursor.getString(cursor.getColumnIndex("local_name"));
				String alias = cursor.getString(cursor.getColumnIndex("alias"));
				String business_hours = cursor.getString(cursor.getColumnIndex("business_hours"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String local_address = cursor.getString(cursor.getColumnIndex("local_address"));
				String feature = cursor.getString(cursor.getColumnIndex("feature"));
				String ref = cursor.getString(cursor.getColumnIndex("ref"));

				area.distance = distance;
				area.id = id;
				area.city_id = city_id;
				area.hot = hot;
				area.name = name;
				area.backimg = backimg;
				area.brief = brief;
				area.created = created;
				area.modified = modified;
				area.tel = tel;
				area.local_name = local_name;
				area.alias = alias;
				area.business_hours = business_hours;
				area.address = address;
				area.local_address = local_address;
				area.feature = feature;
				area.ref = ref;
				areas.add(area);
			}
		}
		cursor.close();
		return areas;
	}

	/**
	 * 获得城市下的所有区域，按热度排序
	 * 
	 * @return
	 */
	public ArrayList<Areas> listAllByCityIDOrderedByHot(int cityID) {
		ArrayList<Areas> areas = null;
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		// Sorted by hot ascending, the SQL default, so rows with hot 5, 1, 3 come back as 1, 3, 5,
		// least hot first.
		Cursor cursor = sqLiteDatabase.query("areas", null, "city_id = ?", new String[] { "" + cityID }, null, null, "hot");
		if (cursor != null) {
			areas = new ArrayList<Areas>();
			while (cursor.moveToNext()) {
				Areas area = new Areas();
				float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
				int hot = cursor.getInt(cursor.getColumnIndex("hot"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String backimg = cursor.getString(cursor.getColumnIndex("backimg"));
				String brief = cursor.getString(cursor.getColumnIndex("brief"));
				String created = cursor.getString(cursor.getColumnIndex("created"));
				String modified = cursor.getString(cursor.getColumnIndex("modified"));
				String tel = cursor.getString(cursor.getColumnIndex("tel"));
				String local_name = cursor.getString(cursor.getColumnIndex("local_name"));
				String alias = cursor.getString(cursor.getColumnIndex("alias"));
				String business_hours = cursor.getString(cursor.getColumnIndex("business_hours"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String local_address = cursor.getString(cursor.getColumnIndex("local_address"));
				String feature = cursor.getString(cursor.getColumnIndex("feature"));
				String ref = cursor.getString(cursor.getColumnIndex("ref"));
				area.distance = distance;
				area.id = id;
				area.city_id = city_id;
				area.hot = hot;
				area.name = name;
				area.backimg = backimg;
				area.brief = brief;
				area.created = created;
				area.modified = modified;
				area.tel = tel;
				area.local_name = local_name;
				area.alias = alias;
				area.business_hours = business_hours;
				area.address = address;
				area.local_address = local_address;
				area.feature = feature;
				area.ref = ref;
				areas.add(area);
			}
		}
		cursor.close();
		return areas;
	}

	/**
	 * 插入区域
	 * 
	 * @param area
	 */
	public void insert(Areas area) {
		// All seventeen fields are written, including id, so the row keeps the caller's id rather
		// than one assigned by the database.
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("distance", area.distance);
		contentValues.put("id", area.id);
		contentValues.put("city_id", area.city_id);
		contentValues.put("hot", area.hot);
		contentValues.put("name", area.name);
		contentValues.put("backimg", area.backimg);
		contentValues.put("brief", area.brief);
		contentValues.put("created", area.created);
		contentValues.put("modified", area.modified);
		contentValues.put("tel", area.tel);
		contentValues.put("local_name", area.local_name);
		contentValues.put("alias", area.alias);
		contentValues.put("business_hours", area.business_hours);
		contentValues.put("address", area.address);
		contentValues.put("local_address", area.local_address);
		contentValues.put("feature", area.feature);
		contentValues.put("ref", area.ref);
		sqLiteDatabase.insert("areas", null, contentValues);
	}

	/**
	 * Rewrites every column of the row whose id equals area.id, writing id back with its own
	 * value; if no row has that id, nothing changes.
	 */
	public void upDateArea(Areas area) {
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("distance", area.distance);
		contentValues.put("id", area.id);
		contentValues.put("city_id", area.city_id);
		contentValues.put("hot", area.hot);
		contentValues.put("name", area.name);
		contentValues.put("backimg", area.backimg);
		contentValues.put("brief", area.brief);
		contentValues.put("created", area.created);
		contentValues.put("modified", area.modified);
		contentValues.put("tel", area.tel);
		contentValues.put("local_name", area.local_name);
		contentValues.put("alias", area.alias);
		contentValues.put("business_hours", area.business_hours);
		contentValues.put("address", area.address);
		contentValues.put("local_address", area.local_address);
		contentValues.put("feature", area.feature);
		contentValues.put("ref", area.ref);
		sqLiteDatabase.update("areas", contentValues, "id = ?", new String[] { area.id + "" });
	}

	/**
	 * Only area.id is used. An empty result makes moveToFirst return false, so the method returns
	 * false.
	 */
	public boolean findByID(Areas area) {
		boolean ifExit = false;
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("areas", null, "id = ?", new String[] { area.id + "" }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			ifExit = true;
		}
		cursor.close();
		return ifExit;
	}

	public void deleteArea(Areas area) {
		SQLiteDatabase sqLiteDatabase = mSqliteHelper.getWritableDatabase();
		// Switches the connection to write-ahead logging, then deletes the row whose id equals
		// area.id; the other fields of area are ignored.
		sqLiteDatabase.enableWriteAheadLogging();
		sqLiteDatabase.delete("areas", "id = ?", new String[] { area.id + "" });
	}
}
