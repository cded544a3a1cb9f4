/*
 * Creates and versions the on-device product.db database that the DAO classes in this package read
 * and write. onCreate issues one create statement per table, each guarded by IF NOT EXISTS.
 * onUpgrade drops tables and calls onCreate again, so a version change discards stored rows
 * instead of migrating them. SQLiteOpenHelper calls these callbacks itself when a DAO first asks
 * for a readable or writable database.
 */
package com.obsavio.litb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper  extends SQLiteOpenHelper {
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
   
	/**
	 * Fixes the file name and schema version; raising 15 makes an existing install run onUpgrade
	 * on its next open.
	 */
	public SqliteHelper(Context context) {
        this(context, "product.db", null,15);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS  city ( guide_count int,have_more_areas varchar, have_more_categories varchar, have_more_discounts varchar, have_more_gbrands varchar, have_more_items varchar, have_more_specialties varchar, en_name varchar, id int primary key ,hot int,longitude double,latitude double,name varchar,backimg varchar, brief varchar ) ");
		// favorites, following and weibo_friends use an autoincrement key, so inserting the same
		// data twice adds a second row. The other tables key on a column that the inserting code
		// supplies, so a repeated key fails.
		db.execSQL("create table IF NOT EXISTS  favorites ( id integer  primary key autoincrement,object_id int,type varchar ,user_id varchar ) ");
		db.execSQL("create table IF NOT EXISTS  areas ( distance float,id int primary key,city_id int,hot int,name varchar,backimg varchar,brief varchar,created varchar,modified varchar,tel varchar,local_name varchar,alias varchar,business_hours varchar,address varchar,local_address varchar,feature varchar,ref varchar ) ");
		db.execSQL("create table IF NOT EXISTS  category ( category_id int primary key,id int,city_id int,backimg varchar,name varchar,total int ) ");
		db.execSQL("create table IF NOT EXISTS  product_brand ( productBrandID int primary key,id int ,city_id int,is_distinctive varchar,display_name varchar,logo varchar,name varchar,total int ) ");
		db.execSQL("create table IF NOT EXISTS  shoppingcenter ( alias varchar,area_name varchar,rating double,backimg varchar,display_name varchar,distance double,feature varchar,hot int ,discount_count int , id int primary key,longitude double,latitude double,name varchar,name_sort varchar,pid int,ptype varchar,t varchar,city_id int,feature_tags varchar,tips varchar,target_users varchar ) ");
		db.execSQL("create table IF NOT EXISTS  goods ( id int primary key,brief varchar,currency varchar,hot int,city_id int,logo varchar,name varchar,pics varchar,tax_rate double,price double ) ");
		db.execSQL("create table IF NOT EXISTS  discount ( id int primary key,backimg varchar,begin_time varchar,brief varchar,description varchar,end_time varchar,hot int,city_id int,name varchar ) ");
		db.execSQL("create table IF NOT EXISTS following ( id integer  primary key autoincrement,user_id varchar,other_id varchar ) ");
		db.execSQL("create table IF NOT EXISTS weibo_friends ( id integer  primary key autoincrement,user_id varchar,other_id varchar,third_id varchar,following varchar,avatar varchar,name varchar ) ");
	}
   
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// brands and mall are dropped although onCreate creates neither, and IF EXISTS makes each
		// drop a no-op when its table is absent. goods and discount are not in the drop list, so
		// onCreate's IF NOT EXISTS keeps their existing rows and column layout across an upgrade.
		String sqlDropCity = "DROP TABLE IF EXISTS city";
		String sqlDropBrand = "DROP TABLE IF EXISTS brands";
		String sqlDropMall = "DROP TABLE IF EXISTS mall";
		String sqlDropArea = "DROP TABLE IF EXISTS areas";
		String sqlDropCategory = "DROP TABLE IF EXISTS category";
		String sqlDropProductBrand = "DROP TABLE IF EXISTS product_brand";
		String sqlDropShoppingCenter = "DROP TABLE IF EXISTS shoppingcenter";
		String sqlDropFavourite = "DROP TABLE IF EXISTS favorites";
		String sqlDropFollowing = "DROP TABLE IF EXISTS following";
		String sqlDropWeiboFriends = "DROP TABLE IF EXISTS weibo_friends";
		db.execSQL(sqlDropCity);
		db.execSQL(sqlDropBrand);
		db.execSQL(sqlDropMall);
		db.execSQL(sqlDropArea);
		db.execSQL(sqlDropCategory);
		db.execSQL(sqlDropProductBrand);
		db.execSQL(sqlDropShoppingCenter);
		db.execSQL(sqlDropFavourite);
		db.execSQL(sqlDropFollowing);
		db.execSQL(sqlDropWeiboFriends);
		// Recreating the dropped tables here leaves the schema complete for the open that
		// triggered the upgrade.
		this.onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
