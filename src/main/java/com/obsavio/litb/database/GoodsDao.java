/*
 * Maps rows of the goods table to Goods objects and back through its own SqliteHelper, in the same
 * way DiscountDao handles discounts. Both list methods filter on city_id and copy ten columns, and
 * the second sorts by hot. insert and upDateGoods write the same ten columns, and the update is
 * keyed on id. findByID and deleteGoods look only at the id of the Goods passed in.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.Goods;

import java.util.ArrayList;

public class GoodsDao {
	/**
	 * Source of the database handles, created per instance from the Context given to the
	 * constructor.
	 */
	SqliteHelper mSqliteHelper;
	public GoodsDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);
	}
	
	/**
	 * Returns the goods of one city in SQLite's row order. price and tax_rate are read as doubles
	 * and the rest as text or int; a city with no goods yields an empty list.
	 */
	public ArrayList<Goods> listAllByCityID(int id){
		ArrayList<Goods> list = null;
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
        Cursor cursor = database.query("goods",null, "city_id = ?",
                new String[]{""+id}, null, null, null);
        if(cursor != null){
        	list = new ArrayList<Goods>();
        }
        while(cursor.moveToNext()) {
        	Goods goods = new Goods();
        	goods.brief = cursor.getString(cursor.getColumnIndex("brief"));
        	goods.currency = cursor.getString(cursor.getColumnIndex("currency"));
        	goods.hot = cursor.getInt(cursor.getColumnIndex("hot"));
        	goods.id = cursor.getInt(cursor.getColumnIndex("id"));
        	goods.city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        	goods.logo = cursor.getString(cursor.getColumnIndex("logo"));
        	goods.name = cursor.getString(cursor.getColumnIndex("name"));
        	goods.pics = cursor.getString(cursor.getColumnIndex("pics"));
        	goods.price = cursor.getDouble(cursor.getColumnIndex("price"));
        	goods.tax_rate = cursor.getDouble(cursor.getColumnIndex("tax_rate"));
        	list.add(goods);
        }
        cursor.close();
        return list;
	}
	
	
	/**
	 * Sorted by hot ascending, so hot values 2, 9, 4 come back as 2, 4, 9 and the hottest item
	 * comes last.
	 */
	public ArrayList<Goods> listAllByCityIDOrderedByHot(int id){
		ArrayList<Goods> list = null;
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
        Cursor cursor = database.query("goods",null, "city_id = ?",
                new String[]{""+id}, null, null, "hot");
        if(cursor != null){
        	list = new ArrayList<Goods>();
        }
        while(cursor.moveToNext()) {
        	Goods goods = new Goods();
        	goods.brief = cursor.getString(cursor.getColumnIndex("brief"));
        	goods.currency = cursor.getString(cursor.getColumnIndex("currency"));
        	goods.hot = cursor.getInt(cursor.getColumnIndex("hot"));
        	goods.id = cursor.getInt(cursor.getColumnIndex("id"));
        	goods.city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        	goods.logo = cursor.getString(cursor.getColumnIndex("logo"));
        	goods.name = cursor.getString(cursor.getColumnIndex("name"));
        	goods.pics = cursor.getString(cursor.getColumnIndex("pics"));
        	goods.price = cursor.getDouble(cursor.getColumnIndex("price"));
        	goods.tax_rate = cursor.getDouble(cursor.getColumnIndex("tax_rate"));
        	list.add(goods);
        }
        cursor.close();
        return list;
	}
	
	
	/**
	 * Adds one row holding every field. The value returned by insert, -1 when the write fails, is
	 * ignored.
	 */
	public void insert(Goods goods){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("brief", goods.brief);
		contentValues.put("currency", goods.currency);
		contentValues.put("hot", goods.hot);
		contentValues.put("id", goods.id);
		contentValues.put("city_id", goods.city_id);
		contentValues.put("logo", goods.logo);
		contentValues.put("name", goods.name);
		contentValues.put("pics", goods.pics);
		contentValues.put("price", goods.price);
		contentValues.put("tax_rate", goods.tax_rate);
		db.insert("goods", null, contentValues);
	}
	
	/**
	 * Rewrites all ten columns of the rows whose id equals goods.id; the id stays the same because
	 * its own value is written back. When no row matches, nothing changes.
	 */
	public void upDateGoods(Goods goods){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("brief", goods.brief);
		contentValues.put("currency", goods.currency);
		contentValues.put("hot", goods.hot);
		contentValues.put("id", goods.id);
		contentValues.put("city_id", goods.city_id);
		contentValues.put("logo", goods.logo);
		contentValues.put("name", goods.name);
		contentValues.put("pics", goods.pics);
		contentValues.put("price", goods.price);
		contentValues.put("tax_rate", goods.tax_rate);
		db.update("goods", contentValues, "id = ?", new String[]{""+goods.id});

	}
	
	public boolean findByID(Goods goods){
		boolean ifExit = false;
		SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query("goods",null, "id = ?",
                new String[]{""+goods.id}, null, null, null);
        // Any returned row makes the id count as present.
        if(cursor != null && cursor.moveToFirst()){
        	ifExit = true;
        }
        cursor.close();
		return ifExit;
	}
	
	public void deleteGoods(Goods goods){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		db.enableWriteAheadLogging();
		// Removes all goods rows with this id, whatever their city.
		db.delete("goods", "id = ?", new String[]{""+goods.id});
	}
}
