/*
 * Maps rows of the city table to and from City objects through SqliteHelper. insertCity writes
 * every column. The two update paths split the fields: updateCity rewrites the descriptive fields,
 * coordinates and have_more flags, while updateCityGuideCount rewrites guide_count and the same
 * six flags. Reads either list all cities by popularity or fetch one by id, and ifExist only
 * reports whether a row with a given id is present. Each read closes its cursor, while the
 * helper's database stays open for reuse.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.City;

import java.util.ArrayList;

public class CityDao {
	SqliteHelper helper;

	public CityDao(Context context) {
		helper = new SqliteHelper(context);
	}

	/**
	 * 插入城市
	 * 
	 * @param city
	 */
	public void insertCity(City city) {
		// The have_more values are stored as strings, exactly as held on City; the connection is
		// switched to write-ahead logging first.
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		sqLiteDatabase.enableWriteAheadLogging();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", city.id);
		contentValues.put("guide_count", city.guide_count);
		contentValues.put("hot", city.hot);
		contentValues.put("longitude", city.longitude);
		contentValues.put("latitude", city.latitude);
		contentValues.put("name", city.name);
		contentValues.put("backimg", city.backimg);
		contentValues.put("brief", city.brief);
		contentValues.put("en_name", city.en_name);
		contentValues.put("have_more_areas", city.have_more_areas);
		contentValues.put("have_more_categories", city.have_more_categories);
		contentValues.put("have_more_discounts", city.have_more_discounts);
		contentValues.put("have_more_gbrands", city.have_more_gbrands);
		contentValues.put("have_more_items", city.have_more_items);
		contentValues.put("have_more_specialties", city.have_more_specialties);
		sqLiteDatabase.insert("city", null, contentValues);
	}

	/**
	 * 获得所有城市，按热度排序
	 * 
	 * @return
	 */
	public ArrayList listALLCityOrderByHot() {
		ArrayList<City> cityList = null;
		SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
		// Ordered by hot ascending, the SQL default: hot values 9, 2, 5 come back as 2, 5, 9. The
		// result is a raw ArrayList holding City objects, empty when the table has no rows.
		Cursor cursor = sqLiteDatabase.query("city", null, null, null, null, null, "hot");

		if (cursor != null) {
			cityList = new ArrayList<City>();
			while (cursor.moveToNext()) {
				City city = new City();
				// Each column is found by name, so the mapping does not depend on column order;
				// the flags are read back as strings, the same form insertCity stores them in.
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int guide_count = cursor.getInt(cursor.getColumnIndex("guide_count"));
				int hot = cursor.getInt(cursor.getColumnIndex("hot"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String backimg = cursor.getString(cursor.getColumnIndex("backimg"));
				String brief = cursor.getString(cursor.getColumnIndex("brief"));
				String have_more_areas = cursor.getString(cursor.getColumnIndex("have_more_areas"));
				String have_more_categories = cursor.getString(cursor.getColumnIndex("have_more_categories"));
				String have_more_discounts = cursor.getString(cursor.getColumnIndex("have_more_discounts"));
				String have_more_gbrands = cursor.getString(cursor.getColumnIndex("have_more_gbrands"));
				String have_more_items = cursor.getString(cursor.getColumnIndex("have_more_items"));
				String have_more_specialties = cursor.getString(cursor.getColumnIndex("have_more_specialties"));
				String en_name = cursor.getString(cursor.getColumnIndex("en_name"));

				city.have_more_areas = have_more_areas;
				city.have_more_categories = have_more_categories;
				city.have_more_discounts = have_more_discounts;
				city.have_more_gbrands = have_more_gbrands;
				city.have_more_items = have_more_items;
				city.have_more_specialties = have_more_specialties;
				city.en_name = en_name;

				city.id = id;
				city.guide_count = guide_count;
				city.hot = hot;
				city.longitude = longitude;
				city.latitude = latitude;
				city.name = name;
				city.backimg = backimg;
				city.brief = brief;
				cityList.add(city);
			}
		}
		cursor.close();
		return cityList;
	}

	/**
	 * 检查城市是否已经存在
	 * 
	 * @param id
	 *            城市的id
	 * @return
	 */
	public boolean ifExist(int id) {
		// Whole rows are selected only to test whether one exists; moveToFirst is false when the
		// id is absent.
		SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
		boolean hasCity = false;
		Cursor cursor = sqLiteDatabase.query("city", null, "id = ?", new String[] { id + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			hasCity = true;
		}
		cursor.close();
		return hasCity;
	}

	/**
	 * 根据城市id获得城市信息，没有返回null
	 * 
	 * @param city_id
	 * @return
	 */
	public City findByID(int city_id) {
		SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
		// Stays null when no row has this id, so callers must check for null before using the
		// result.
		City city = null;
		Cursor cursor = sqLiteDatabase.query("city", null, "id = ?", new String[] { city_id + "" }, null, null, null);
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				city = new City();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int guide_count = cursor.getInt(cursor.getColumnIndex("guide_count"));
				int hot = cursor.getInt(cursor.getColumnIndex("hot"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String backimg = cursor.getString(cursor.getColumnIndex("backimg"));
				String brief = cursor.getString(cursor.getColumnIndex("brief"));
				// The flags and English name are assigned straight from the cursor, the same
				// columns that listALLCityOrderByHot reads.
				city.have_more_areas = cursor.getString(cursor.getColumnIndex("have_more_areas"));
				city.have_more_categories = cursor.getString(cursor.getColumnIndex("have_more_categories"));
				city.have_more_discounts = cursor.getString(cursor.getColumnIndex("have_more_discounts"));
				city.have_more_gbrands = cursor.getString(cursor.getColumnIndex("have_more_gbrands"));
				city.have_more_items = cursor.getString(cursor.getColumnIndex("have_more_items"));
				city.have_more_specialties = cursor.getString(cursor.getColumnIndex("have_more_specialties"));
				city.en_name = cursor.getString(cursor.getColumnIndex("en_name"));
				city.id = id;
				city.guide_count = guide_count;
				city.hot = hot;
				city.longitude = longitude;
				city.latitude = latitude;
				city.name = name;
				city.backimg = backimg;
				city.brief = brief;
			}
		}
		cursor.close();
		return city;
	}

	/**
	 * 根据id更新城市信息
	 * 
	 * @param city
	 */
	public void updateCity(City city) {
		// Leaves id and guide_count as stored; guide_count changes only through
		// updateCityGuideCount. A City whose id matches no row updates nothing.
		SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("hot", city.hot);
		contentValues.put("longitude", city.longitude);
		contentValues.put("latitude", city.latitude);
		contentValues.put("name", city.name);
		contentValues.put("backimg", city.backimg);
		contentValues.put("brief", city.brief);
		contentValues.put("en_name", city.en_name);
		contentValues.put("have_more_areas", city.have_more_areas);
		contentValues.put("have_more_categories", city.have_more_categories);
		contentValues.put("have_more_discounts", city.have_more_discounts);
		contentValues.put("have_more_gbrands", city.have_more_gbrands);
		contentValues.put("have_more_items", city.have_more_items);
		contentValues.put("have_more_specialties", city.have_more_specialties);
		sqLiteDatabase.update("city", contentValues, "id = ?", new String[] { city.id + "" });
	}

	/**
	 * Changes only guide_count and the six flags of the row with cityID, while name, coordinates,
	 * hot and the other fields keep their stored values. For example, cityID 4 with guide_count 12
	 * sets that row's count to 12 and leaves its name unchanged.
	 */
	public void updateCityGuideCount(int cityID, int guide_count, String have_more_areas, String have_more_categories, String have_more_discounts, String have_more_gbrands, String have_more_items, String have_more_specialties) {
		SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("guide_count", guide_count);
		contentValues.put("have_more_areas", have_more_areas);
		contentValues.put("have_more_categories", have_more_categories);
		contentValues.put("have_more_discounts", have_more_discounts);
		contentValues.put("have_more_gbrands", have_more_gbrands);
		contentValues.put("have_more_items", have_more_items);
		contentValues.put("have_more_specialties", have_more_specialties);
		sqLiteDatabase.update("city", contentValues, "id = ?", new String[] { cityID + "" });
	}
}
