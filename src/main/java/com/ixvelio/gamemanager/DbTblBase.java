/*
 * Base for the table classes. Each subclass names its table and fills the ordered column map. From
 * that map the base builds a CREATE TABLE statement, and it reads the id and name of every row
 * under one parent folder as Element objects. Reads open the database through the shared helper
 * and close it when done.
 */
package com.ixvelio.gamemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DbTblBase {

	/** システムコンテキスト */
	protected Context context;
	/** DBヘルパーオブジェクト */
	protected DbHelper helper;
	/** カラム定義（カラム名と定義、登録順） */
	protected LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();

	/**
	 * コンストラクタ
	 * @param context システムコンテキスト
	 * @param hlp DBヘルパーオブジェクト
	 */
	public DbTblBase(Context context, DbHelper hlp){
		this.context = context;
		this.helper = hlp;
		// createColumnData runs inside this constructor, before any subclass field initialisers
		// run, so it may only use columns and what this constructor has set.
		createColumnData();
	}
	/**
	 * テーブル名を返す
	 */
	public abstract String TableName();

	/**
	 * カラム定義の作成
	 */
	protected abstract void createColumnData();

	/**
	 * 使用カラムリストの返却（サブクラスが追加する）
	 */
	protected List<String> getUsingColumns() {
		return new ArrayList<String>();
	}
	/**
	 * 初期データの作成
	 */
	public void createInitialData() {
	}
	/**
	 * CREATE TABLE文を作成する
	 */
	public String createSqlCreateTable() {
		// The columns are written in the map's insertion order, so the order in which
		// createColumnData adds them is the column order of the table.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TableName() + " (");
		for (Map.Entry<String, String> entry : columns.entrySet()) {
			sql.append(entry.getKey()).append(" ").append(entry.getValue()).append(",");
		}
		// The last character is the trailing comma, so overwriting it closes the list: columns _id
		// and name give "CREATE TABLE t (_id ...,name ...)".
		sql.setCharAt(sql.length() - 1, ')');
		return sql.toString();
	}
	/**
	 * 指定フォルダ直下の要素リストを返す
	 * @param type 要素の種類 0:フォルダ 1:本
	 * @param strNameCol 名前のカラム名
	 * @param lParentId 親フォルダID
	 * @param bSortName true:名前順 false:登録順
	 * @return 要素リスト
	 */
	public ArrayList<Element> getElementList(int type, String strNameCol, long lParentId, boolean bSortName) {
		ArrayList<Element> list = new ArrayList<Element>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			// If the database cannot be opened, the caller gets an empty list rather than an
			// exception.
			return list;
		}
		// SQL文作成
		String sql = "SELECT _id, " + strNameCol + " FROM " + TableName() + " WHERE parent_id=?";
		// In name order, _id breaks ties, so two rows with the same name keep registration order.
		sql += bSortName ? " ORDER BY " + strNameCol + ", _id" : " ORDER BY _id";
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(lParentId)});
			while (cursor.moveToNext()) {
				list.add(new Element(type, cursor.getLong(0), cursor.getString(1)));
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return list;
	}
}
