/*
 * Maps rows of the discount table to Discount objects and back, through a SqliteHelper that each
 * instance creates for itself. The two list methods use the same city filter and the same
 * column-by-column copy; one returns rows in table order and the other sorts them by the hot
 * column. insert and updateDiscount write the same nine columns, and the update finds its rows by
 * id. findByID tells whether an id is present, which matters because updateDiscount changes
 * nothing when no row has that id. Every query closes its cursor before returning.
 */
package com.obsavio.litb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavio.litb.model.Discount;

import java.util.ArrayList;

public class DiscountDao {
	/**
	 * Supplies the readable and writable database handles; each DAO builds its own from the
	 * Context passed to its constructor.
	 */
	SqliteHelper mSqliteHelper;
	public DiscountDao(Context context) {
		mSqliteHelper = new SqliteHelper(context);
	}
	
	/**
	 * Returns every discount whose city_id equals id, in the order SQLite yields them. The id is
	 * bound as text, so 7 becomes "7". The query selects all columns and the loop copies nine of
	 * them by name, so each of those columns must exist. A city with no discounts gives an empty
	 * list.
	 */
	public ArrayList<Discount> listAllByCityID(int id){
		ArrayList<Discount> list = null;
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
        Cursor cursor = database.query("discount",null, "city_id = ?",
                new String[]{""+id}, null, null, null);
        if(cursor != null){
        	list = new ArrayList<Discount>();
        }
        while(cursor.moveToNext()) {
        	Discount discount = new Discount();
        	discount.backimg = cursor.getString(cursor.getColumnIndex("backimg"));
        	discount.begin_time = cursor.getString(cursor.getColumnIndex("begin_time"));
        	discount.brief = cursor.getString(cursor.getColumnIndex("brief"));
        	discount.city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        	discount.description = cursor.getString(cursor.getColumnIndex("description"));
        	discount.end_time  = cursor.getString(cursor.getColumnIndex("end_time"));
        	discount.hot = cursor.getInt(cursor.getColumnIndex("hot"));
        	discount.id = cursor.getInt(cursor.getColumnIndex("id"));
        	discount.name = cursor.getString(cursor.getColumnIndex("name"));
        	list.add(discount);
        }
        cursor.close();
        return list;
	}
	
	
	/**
	 * Same rows and mapping as listAllByCityID, but ordered by hot ascending, which is SQLite's
	 * default: hot values 5, 1, 3 come back as 1, 3, 5, so the highest hot comes last.
	 */
	public ArrayList<Discount> listAllByCityIDOrderedByHot(int id){
		ArrayList<Discount> list = null;
		SQLiteDatabase database = mSqliteHelper.getReadableDatabase();
        Cursor cursor = database.query("discount",null, "city_id = ?",
                new String[]{""+id}, null, null, "hot");
        if(cursor != null){
        	list = new ArrayList<Discount>();
        }
        while(cursor.moveToNext()) {
        	Discount discount = new Discount();
        	discount.backimg = cursor.getString(cursor.getColumnIndex("backimg"));
        	discount.begin_time = cursor.getString(cursor.getColumnIndex("begin_time"));
        	discount.brief = cursor.getString(cursor.getColumnIndex("brief"));
        	discount.city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        	discount.description = cursor.getString(cursor.getColumnIndex("description"));
        	discount.end_time  = cursor.getString(cursor.getColumnIndex("end_time"));
        	discount.hot = cursor.getInt(cursor.getColumnIndex("hot"));
        	discount.id = cursor.getInt(cursor.getColumnIndex("id"));
        	discount.name = cursor.getString(cursor.getColumnIndex("name"));
        	list.add(discount);
        }
        cursor.close();
        return list;
	}
	
	
	/**
	 * Writes all nine fields as one new row. The value returned by insert, -1 when the row cannot
	 * be written, is discarded, so the caller is not told about a failed write.
	 */
	public void insert(Discount item){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("brief", item.brief);
		contentValues.put("backimg", item.backimg);
		contentValues.put("begin_time", item.begin_time);
		contentValues.put("city_id", item.city_id);
		contentValues.put("description", item.description);
		contentValues.put("end_time", item.end_time);
		contentValues.put("hot", item.hot);
		contentValues.put("id", item.id);
		contentValues.put("name", item.name);
		
		db.insert("discount", null, contentValues);
	}
	
	/**
	 * Overwrites every column of the rows whose id equals item.id, including id itself, which is
	 * written back with the same value and so does not move. When no row has that id, nothing is
	 * written and nothing is reported.
	 */
	public void updateDiscount(Discount item){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("brief", item.brief);
		contentValues.put("backimg", item.backimg);
		contentValues.put("begin_time", item.begin_time);
		contentValues.put("city_id", item.city_id);
		contentValues.put("description", item.description);
		contentValues.put("end_time", item.end_time);
		contentValues.put("hot", item.hot);
		contentValues.put("id", item.id);
		contentValues.put("name", item.name);
		db.update("discount", contentValues, "id = ?", new String[]{""+item.id});

	}
	
	/**
	 * True when at least one row has discount.id. Only the id is compared; the other fields of the
	 * argument are ignored.
	 */
	public boolean findByID(Discount discount){
		boolean ifExit = false;
		SQLiteDatabase db = mSqliteHelper.getReadableDatabase();
        Cursor cursor = db.query("discount",null, "id = ?",
                new String[]{""+discount.id}, null, null, null);
        // moveToFirst is true only if the query returned a row, so a single match is enough.
        if(cursor != null && cursor.moveToFirst()){
        	ifExit = true;
        }
        cursor.close();
		return ifExit;
	}
	
	/**
	 * Removes every discount row whose id equals discount.id.
	 */
	public void deleteDiscount(Discount discount){
		SQLiteDatabase db = mSqliteHelper.getWritableDatabase();
		db.enableWriteAheadLogging();
		db.delete("discount", "id = ?", new String[]{""+discount.id});
	}
}
