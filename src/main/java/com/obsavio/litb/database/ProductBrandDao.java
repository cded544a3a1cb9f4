/*
 * Keeps brands per city in the product_brand table; update and lookup treat a row as the pair of
 * id and city_id. The two read methods use the same filter and the same mapping: listAllByCityID
 * allocates its list after the query, findByCityID before it. upDate and findByIDAndCityID both
 * match on id and city together, while deleteProductBrand matches on id alone.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.ProductBrand;

import java.util.ArrayList;

public class ProductBrandDao {
	SqliteHelper mSqliteHelper;

	public ProductBrandDao(Context context) {
		this.mSqliteHelper = new SqliteHelper(context);
	}

	/**
	 * Copies seven columns into each ProductBrand. is_distinctive is kept as text rather than a
	 * boolean, and a city with no brands gives an empty list.
	 */
	public ArrayList<ProductBrand> listAllByCityID(int id) {
		ArrayList<ProductBrand> list = null;
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
		database.enableWriteAheadLogging();
		Cursor cursor = database.query("product_brand", null, "city_id = ?",
				new String[] { "" + id }, null, null, null);
		if (cursor != null) {
			list = new ArrayList<ProductBrand>();
		}
		while (cursor.moveToNext()) {
			ProductBrand productBrand = new ProductBrand();
			productBrand.id = cursor.getInt(cursor.getColumnIndex("id"));
			productBrand.city_id = cursor.getInt(cursor
					.getColumnIndex("city_id"));
			productBrand.display_name = cursor.getString(cursor
					.getColumnIndex("display_name"));
			productBrand.total = cursor.getInt(cursor.getColumnIndex("total"));
			productBrand.logo = cursor.getString(cursor.getColumnIndex("logo"));
			productBrand.name = cursor.getString(cursor.getColumnIndex("name"));
			productBrand.is_distinctive = cursor.getString(cursor
					.getColumnIndex("is_distinctive"));
			list.add(productBrand);
		}
		cursor.close();
		return list;
	}

	/**
	 * Writes the brand under brand.city_id, the value that upDate and findByIDAndCityID later
	 * compare with their cityId argument.
	 */
	public void insert(ProductBrand brand) {
		SQLiteDatabase database = mSqliteHelper.getWritableDatabase();
		database.enableWriteAheadLogging();
		ContentValues cValues = new ContentValues();
		cValues.put("id", brand.id);
		cValues.put("city_id", brand.city_id);
		cValues.put("name", brand.name);
		cValues.put("display_name", brand.display_name);
		cValues.put("logo", brand.logo);
		cValues.put("total", brand.total);
		cValues.put("is_distinctive", brand.is_distinctive);
		database.insert("product_brand", null, cValues);
	}

	/**
	 * Returns the same rows, in the same order and with the same mapping, as listAllByCityID.
	 */
	public ArrayList<ProductBrand> findByCityID(int id) {
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
		database.enableWriteAheadLogging();
		ArrayList<ProductBrand> list = new ArrayList<ProductBrand>();
		Cursor cursor = database.query("product_brand", null, "city_id = ?",
				new String[] { "" + id }, null, null, null);
		while (cursor.moveToNext()) {
			ProductBrand productBrand = new ProductBrand();
			productBrand.id = cursor.getInt(cursor.getColumnIndex("id"));
			productBrand.city_id = cursor.getInt(cursor
					.getColumnIndex("city_id"));
			productBrand.display_name = cursor.getString(cursor
					.getColumnIndex("display_name"));
			productBrand.total = cursor.getInt(cursor.getColumnIndex("total"));
			productBrand.logo = cursor.getString(cursor.getColumnIndex("logo"));
			productBrand.name = cursor.getString(cursor.getColumnIndex("name"));
			productBrand.is_distinctive = cursor.getString(cursor
					.getColumnIndex("is_distinctive"));
			list.add(productBrand);
		}
		cursor.close();
		return list;
	}

	/**
	 * city_id is not written, so the row stays in its city. Only the row matching both brand.id
	 * and cityId changes: updating brand 3 for city 10 leaves brand 3 in city 20 as it was.
	 */
	public void upDate(ProductBrand brand, int cityId) {
		SQLiteDatabase database = mSqliteHelper.getWritableDatabase();
		database.enableWriteAheadLogging();
		ContentValues cValues = new ContentValues();
		cValues.put("id", brand.id);
		cValues.put("display_name", brand.display_name);
		cValues.put("name", brand.name);
		cValues.put("logo", brand.logo);
		cValues.put("total", brand.total);
		cValues.put("is_distinctive", brand.is_distinctive);
		database.update("product_brand", cValues, "id = ? and city_id = ?",
				new String[] { "" + brand.id, "" + cityId });

	}

	/**
	 * True only when a row has both the brand's id and cityId; brand.city_id itself is not
	 * consulted.
	 */
	public boolean findByIDAndCityID(ProductBrand brand, int cityId) {
		boolean ifExit = false;
		SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
		db.enableWriteAheadLogging();
		Cursor cursor = db.query("product_brand", null,
				"id = ?and city_id=?", new String[] { "" + brand.id,
						"" + cityId }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			ifExit = true;
		}
		cursor.close();
		return ifExit;
	}

	public void deleteProductBrand(ProductBrand brand) {
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		db.enableWriteAheadLogging();
		// Matches on id only, so brand 3 is removed from every city that holds it.
		db.delete("product_brand", "id=?", new String[] { "" + brand.id });
	}
}
