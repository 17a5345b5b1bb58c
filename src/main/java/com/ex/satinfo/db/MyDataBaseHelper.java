/*
 * Opens and creates the app's SQLite cache, with itemList for list rows and itemDetails for detail
 * rows. The static db and helper hold only the most recently opened connection. Each getWriteDB or
 * getReadDB makes a new helper and overwrites both fields, and closeDB closes that latest pair. So
 * each get must be followed by its own closeDB before the next get.
 */
package com.ex.satinfo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ex.satinfo.model.Constant;

public class MyDataBaseHelper extends SQLiteOpenHelper {
	private static SQLiteDatabase db;
	private static MyDataBaseHelper helper;

	public MyDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Rows in itemList are read back by column index, so those reads depend on the column order
	 * created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 列表信息
		db.execSQL("create table if not exists itemList(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(10),name varchar(300), "
				+ "info varchar(300),image varchar(200), time varchar(100),read varchar(10),share varchar(10),"
				+ "love varchar(10),isLove int,isHot int, type varchar(10))");

		// 详情信息
		db.execSQL("create table if not exists itemDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(15),title varchar(60),content varchar(5000), "
				+ "time varchar(20),readnum varchar(10),linkContent varchar(300),weizhi varchar(300))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only old versions 1 and 2 are handled. Both create any missing tables and stamp version
		// 3, which matches DB_VERSION; any other old version changes nothing.
		switch (oldVersion) {
		case 1:
			db.beginTransaction();
			// 列表信息
			db.execSQL("create table if not exists itemList(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(10),name varchar(300), "
					+ "info varchar(300),image varchar(200), time varchar(100),read varchar(10),share varchar(10),"
					+ "love varchar(10),isLove Boolean,isHot Boolean, type varchar(10))");

			// 详情信息
			db.execSQL("create table if not exists itemDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(15),title varchar(60),content varchar(5000), "
					+ "time varchar(20),readnum varchar(10),linkContent varchar(300),weizhi varchar(300))");
			db.setTransactionSuccessful();
			db.endTransaction();
			db.setVersion(3);
			break;

		case 2:
			db.beginTransaction();
			// 列表信息
			db.execSQL("create table if not exists itemList(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(10),name varchar(300), "
					+ "info varchar(300),image varchar(200), time varchar(100),read varchar(10),share varchar(10),"
					+ "love varchar(10),isLove Boolean,isHot Boolean, type varchar(10))");

			// 详情信息
			db.execSQL("create table if not exists itemDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar(15),title varchar(60),content varchar(5000), "
					+ "time varchar(20),readnum varchar(10),linkContent varchar(300),weizhi varchar(300))");
			db.setTransactionSuccessful();
			db.endTransaction();
			db.setVersion(3);
			break;
		}
	}

	public static SQLiteDatabase getWriteDB(Context context) {
		helper = new MyDataBaseHelper(context, Constant.DB_NAME, null, Constant.DB_VERSION);
		db = helper.getWritableDatabase();
		return db;
	}

	public static SQLiteDatabase getReadDB(Context context) {
		helper = new MyDataBaseHelper(context, Constant.DB_NAME, null, Constant.DB_VERSION);
		db = helper.getReadableDatabase();
		return db;
	}

	/**
	 * Throws if no get call has run yet, since both static fields start out null.
	 */
	public static void closeDB() {
		db.close();
		helper.close();
	}
}
