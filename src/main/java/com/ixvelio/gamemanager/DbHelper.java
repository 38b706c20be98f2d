/*
 * Opens the app's SQLite file at version 1 and owns one object per table; when the file is first
 * created, onCreate runs the CREATE TABLE text that each table object builds, folders before
 * games.
 */
package com.ixvelio.gamemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/** DBファイル名 */
	private static final String DB_NAME = "gamemanager.db";
	/** DBバージョン */
	private static final int DB_VERSION = 1;

	/** フォルダテーブル */
	public DbTblDatFolder tblFolder;
	/** ゲームテーブル */
	public DbTblDatBook tblBook;

	/**
	 * コンストラクタ
	 * @param context システムコンテキスト
	 */
	public DbHelper(Context context){
		// The table objects are built after super() so that each can keep this helper; onCreate
		// runs later, on the first database open, and needs both fields set.
		super(context, DB_NAME, null, DB_VERSION);
		tblFolder = new DbTblDatFolder(context, this);
		tblBook = new DbTblDatBook(context, this);
	}
	/**
	 * 初回起動時にテーブルを作成する
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tblFolder.createSqlCreateTable());
		db.execSQL(tblBook.createSqlCreateTable());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
