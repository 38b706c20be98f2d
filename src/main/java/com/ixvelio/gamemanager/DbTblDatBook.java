/*
 * Stores and queries game records in the dat_game SQLite table, where parent_id places each row
 * under a folder. Each public method that touches the database opens its own connection from
 * helper, runs one statement and closes the connection in finally. The exception is the
 * changeParent overload that receives a database, which leaves it open. Failures come back as
 * sentinel values (-1, 0, an empty string, an empty list or null) rather than as exceptions. The
 * grouping methods turn column frequencies into display strings or hardware:label keys.
 */
package com.ixvelio.gamemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses helper and the columns map from the base class; this class only supplies the table-specific
 * column definitions and queries.
 */
public class DbTblDatBook extends DbTblBase {

	/**
	 * DbTblDatFolder also reads this name to delete, count and join books, so changing it changes
	 * those queries too.
	 */
	public static String TBL_NAME = "dat_game";

	/**
	 * コンストラクタ
	 * @param context システムコンテキスト
	 * @param hlp DBヘルパーオブジェクト
	 */
	public DbTblDatBook(Context context, DbHelper hlp){
		super(context, hlp);
	}
	/**
	 * テーブル名を返す
	 */
	public String TableName(){
		return TBL_NAME;
	}

	/**
	 * カラム定義の作成
	 */
	@Override
	protected void createColumnData() {
		// ID
		columns.put("_id", "integer primary key autoincrement");
		// 親ID
		columns.put("parent_id", "integer not null");
		// タイトル
		columns.put("title", "text not null");
		// タイトルふりがな
		columns.put("title_kana", "text DEFAULT ''");
		// JANコード
		columns.put("jan", "text DEFAULT ''");
		// ハードウェア
		columns.put("hardware", "text DEFAULT ''");
		// レーベル
		columns.put("label", "text DEFAULT ''");
		// メーカーコード
		columns.put("maker_code", "text DEFAULT ''");
		// 発売日
		columns.put("sales_date", "text DEFAULT ''");
		// 値段
		columns.put("price", "integer DEFAULT 0");
		// 情報URL
		columns.put("url", "text DEFAULT ''");
		// アフィリエイトURL
		columns.put("aff_url", "text DEFAULT ''");
		// 購入日
		columns.put("bdate", "text DEFAULT ''");
		// 発売日(変換済み)
		columns.put("sd_conv", "text DEFAULT ''");
		// 登録モード
		columns.put("inmode", "text DEFAULT ''");
		// 作成日時
		columns.put("c_dtm", "text DEFAULT ''");
		// 	メモ情報
		columns.put("memo", "text DEFAULT ''");
		// 画像情報
		columns.put("img", "blob");
		// お気に入りスコア
		columns.put("star", "real DEFAULT 0.0");

		// 予備項目
		columns.put("yb_int01", "integer DEFAULT 0");
		// None of these reserve columns, nor star, appears in the getUsingColumns list below.
		columns.put("yb_int02", "integer DEFAULT 0");
		columns.put("yb_int03", "integer DEFAULT 0");
		columns.put("yb_real01", "real DEFAULT 0.0");
		columns.put("yb_real02", "real DEFAULT 0.0");
		columns.put("yb_str01", "text DEFAULT ''");
		columns.put("yb_str02", "text DEFAULT ''");
		columns.put("yb_str03", "text DEFAULT ''");
		columns.put("yb_str04", "text DEFAULT ''");
		columns.put("yb_str05", "text DEFAULT ''");
	}

	/**
	 * 使用カラムリストの返却
	 */
	@Override
	protected List<String> getUsingColumns() {
		// Appends this table's column names to the list returned by the base class.
		List<String> result = super.getUsingColumns();
		result.add("_id");
		result.add("parent_id");
		result.add("title");
		result.add("title_kana");
		result.add("jan");
		result.add("hardware");
		result.add("label");
		result.add("maker_code");
		result.add("sales_date");
		result.add("price");
		result.add("url");
		result.add("aff_url");
		result.add("bdate");
		result.add("sd_conv");
		result.add("inmode");
		result.add("c_dtm");
		result.add("memo");
		result.add("img");
		
		return result;
	}
	/**
	 * 指定の本ののタイトルを返す
	 * @param id 対象の本のID
	 * @return 対象の本のタイトル
	 */
	public String getBookName(long id) {
		// Returns an empty string when the id has no row or the read fails, as getBookColumnData
		// does.
		return getBookColumnData(id, "title");
	}
	/**
	 * 指定の本の登録モードを返す
	 * @param id 対象の本のID
	 * @return 対象の本の登録モード
	 */
	public String getBookInmode(long id) {
		return getBookColumnData(id, "inmode");
	}
	/**
	 * 本の情報を返す
	 * @param id 対象の本のID
	 * @param strColumnName 取得するカラム名
	 * @return 対象の本の情報
	 */
	public String getBookColumnData(long id, String strColumnName) {
		// Stays empty unless a row is found; a NULL stored value comes back as null from getString
		// instead.
		String columnData = "";
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return columnData;
		}
		// SQL文作成
		String sql = "SELECT ";
		// strColumnName is used directly as the column list, so it must be a column name of this table.
		sql += strColumnName;
		sql += " FROM " + TBL_NAME;
		sql += " WHERE _id=" + id;
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first row is read; _id is the primary key, so at most one row matches.
			while (cursor.moveToNext()) {
				columnData = cursor.getString(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return columnData;
	}
	/**
	 * 本の登録
	 * @param lParentId 親フォルダID
	 * @param strTitle タイトル
	 * @param strJan JANコード
	 * @param strHardware ハードウェア
	 * @param strLabel レーベル
	 * @return 成功時登録レコードID、失敗は-1
	 */
	public long createBook(long lParentId, String strTitle, String strJan, String strHardware, String strLabel){
		// Stays -1 if the database cannot be opened or the insert throws; db.insert itself also
		// returns -1 when the row is not inserted.
		long ll = -1;
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			return ll;
		}
		try {
			// 登録カラムセット
			ContentValues values = new ContentValues();
			// Only these five columns and c_dtm are written, so the other columns take their
			// DEFAULT values. c_dtm uses the same pattern as DbTblDatFolder.createFolder, and
			// createSqlUpdateBdate later reads its first ten characters as the date.
			values.put("parent_id", lParentId);
			values.put("title", strTitle);
			values.put("jan", strJan);
			values.put("hardware", strHardware);
			values.put("label", strLabel);
			// 作成日時はフォルダと同じ形式
			values.put("c_dtm", (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));

			// INSERT文の実行
			ll = db.insert(TBL_NAME, null, values);
		} catch (Exception e) {
			Log.d("BuseyApplication", "エラー " + e.toString());
			ll = -1;
		} finally {
			db.close();
		}
		return ll;
	}
	/**
	 * 指定の本を削除する
	 * @param lDbId 削除対象ID
	 * @return 成功時削除レコード数から1を引いた値、失敗は-1
	 */
	public long deleteBook(long lDbId){
		// Starts at -1 and the deleted row count is added to it. Deleting the one matching row
		// therefore returns 0, while an id with no row returns -1, the same as an exception.
		long ll = -1;
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			return ll;
		}
		try {
			// トランザクション開始
			db.beginTransaction();

			// DELETE文の実行
			ll += db.delete(TBL_NAME, "_id=" + lDbId, null);

			// トランザクション成立
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("BuseyApplication", "エラー " + e.toString());
			ll = -1;
		} finally {
			// トランザクション解放
			db.endTransaction();
			db.close();
		}
		return ll;
	}

	/**
	 * 指定の素材の親IDを変更する
	 * @param db DBオブジェクト
	 * @param lDbId ターゲット親ID
	 * @param elelist 変更対象リスト
	 * @return 成功時更新レコード数
	 */
	public int changeParent(SQLiteDatabase db, long lDbId, ArrayList<Element> elelist) {
		// The caller supplies the database and owns opening it, any transaction and closing it;
		// this method never closes it. Only elements whose getType() is 1 are updated, so the same
		// list can also go to DbTblDatFolder.changeParent, which handles type 0.
		int ll = 0;
		// One ContentValues is reused for every element; clear() before each put keeps parent_id
		// as its only entry.
		ContentValues values = new ContentValues();
		for(Element elm : elelist) {
			if(elm.getType() == 1) {
				// 要素が本の場合
				// 更新カラムセット
				values.clear();
				values.put("parent_id", lDbId);
				// 更新条件
				String whereClause = "_id=" + elm.getId();
				 // 更新
				if(db.update(TBL_NAME, values, whereClause, null) > 0) {
					// Counts only elements whose row existed; ids with no row add nothing.
					ll++;
				}
			}
		}
		return ll;
	}
	/**
	 * 指定の本の親IDを変更する
	 * @param lBookId 設定対象本のID
	 * @param lFolderId ターゲット親ID
	 * @return 成功/失敗
	 */
	public boolean changeParent(long lBookId, long lFolderId) {
		// Becomes true whenever execSQL completes, even if no row has that _id, because the number
		// of changed rows is not checked.
		boolean rtn = false;
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return rtn;
		}
		// SQL文作成
		String sql = "UPDATE " + TBL_NAME + " SET ";
		sql += "parent_id=" + lFolderId;
		sql += " WHERE _id=" + lBookId;
		// SQL実行
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			return rtn;
		}finally {
			db.close();
		}
		rtn = true;
		return rtn;
	}
	/**
	 * 指定品番の本IDを返す
	 * @param strJan JANコード
	 * @param lId 除外ID
	 * @return 本のID（該当なしは0、失敗は-1）
	 */
	public long getIdFromJan(String strJan, long lId) {
		// Returns -1 when the database cannot be opened or the query throws, 0 when no other row
		// has this JAN, and otherwise the _id of the first match.
		long ll = -1;
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return ll;
		}
		// SQL文作成
		String sql = "SELECT _id";
		sql += " FROM " + TBL_NAME;
		sql += " WHERE jan=?";
		// Excluding lId keeps a record from matching itself: with lId 7, only rows other than _id
		// 7 are found.
		sql += "   AND _id<>" + lId;

		try {
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(strJan)});
			ll = 0;
			if (cursor.moveToNext()) {
				ll = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			ll = -1;
		}finally {
			db.close();
		}
		return ll;
	}
	/**
	 * グル―ピング登録モードリストの作成
	 * @return loadchar 名前リスト
	 */
	public List<String> loadGroupingModeData() {
		// 登録モードリスト
		List<String> loadchar = new ArrayList<String>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			// null means only that the database could not be opened; a failed query still returns
			// the list, possibly empty or partial.
			return null;
		}
		// SQL文作成
		String sql = "SELECT inmode, count(*) as ct";
		sql += " FROM " + TBL_NAME;
		sql += " WHERE inmode<>''";
		sql += " GROUP BY inmode";
		// Most frequent modes come first and ties sort by name; rows with an empty inmode are left
		// out.
		sql += " ORDER BY count(*) DESC, inmode";
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				loadchar.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return loadchar;
	}
	/**
	 * グル―ピングハードウェアリストの作成
	 * @return loadhwork ハードウェアリスト
	 */
	public List<String> loadGroupingHardwareData() {
		// ハードウェアリスト
		List<String> loadhwork = new ArrayList<String>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return null;
		}
		// SQL文作成
		String sql = "SELECT hardware, count(*) as ct FROM ( ";
		sql += " SELECT hardware FROM " + TBL_NAME;
		sql += ") X WHERE hardware<>''";
		sql += " GROUP BY hardware";
		sql += " ORDER BY count(*) DESC, hardware";
		// Caps the result at the 50 most frequent hardware values.
		sql += " LIMIT 50";
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				loadhwork.add(String.format(Locale.JAPAN,"%5d",cursor.getInt(1))+("本　")+cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return loadhwork;
	}
	/**
	 * グル―ピングレーベルリストの作成
	 * @return loadlbwork レベルリスト
	 */
	public List<String> loadGroupingLabelData() {
		// レーベルリスト
		List<String> loadlbwork = new ArrayList<String>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return null;
		}
		// SQL文作成
		String sql = "SELECT label, count(*) as ct FROM ( ";
		// Half-width and full-width spaces are stripped before grouping, so labels that differ
		// only by spaces are counted together and shown without spaces.
		sql += " SELECT replace(replace(label, '　',''),' ', '') label FROM " + TBL_NAME;
		sql += ") X WHERE label<>''";
		sql += " GROUP BY label";
		sql += " ORDER BY count(*) DESC, label";
		sql += " LIMIT 50";
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				loadlbwork.add(String.format(Locale.JAPAN,"%5d",cursor.getInt(1))+("本　")+cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return loadlbwork;
	}
	/**
	 * 本棚内の本の総数を返す
	 */
	public Integer getBookTotalCount() {
		// Returns 0 when the database cannot be opened or the query fails, the same as for an
		// empty table.
		Integer intCnt = 0;
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return intCnt;
		}
		// SQL文作成
		String sql = "SELECT count(*) FROM " + TBL_NAME;
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				intCnt = cursor.getInt(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return intCnt;
	}
	/**
	 * 簡単登録用の本棚に登録されたハードウェア情報リストの作成
	 */
	public List<String> loadHardwareDataForSimpleNewItem() {
		// ハードウェア:レーベルごとの本数
		HashMap<String, Integer> map = new HashMap<>();
		List<String> loadHardWorkArray = new ArrayList<String>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return null;
		}
		// SQL文作成
		String sql = "SELECT hardware, label, count(*) as ct";
		sql += " FROM " + TBL_NAME;
		sql += " WHERE hardware<>''";
		sql += " GROUP BY hardware, label";
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // ハードウェアと登録本数を取得
				String strWork = cursor.getString(0);
				Integer intCnt = cursor.getInt(2);
				// A hardware value holding several names separated by '/' counts each name
				// separately, each paired with the row's label. Colons inside the names become
				// semicolons so that ':' stays the only separator in the key.
				String[] arrStr = strWork.split("/");
				for(String str : arrStr) {
					String strKey = str.replaceAll(":", ";") + ":"+ cursor.getString(1).replaceAll(":", ";");
					// ハードウェアに対してそれまでの本数を取得
					Integer intWork = 0;
					if(map.containsKey(strKey)) {
						// 本数が存在するなら累計
						intWork = map.get(strKey);
					}
					// Counts add up across rows: rows ("A/B", "L", 2) and ("A", "L", 1) give A:L =
					// 3 and B:L = 2.
					map.put(strKey, intWork + intCnt);
				}
            }
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}

		// フィルタ処理
		// フィルタにかかったものを別のリストに保存
		for (Map.Entry<String, Integer> entry : map.entrySet()){
			// Keeps only pairs with more than two books, so the example above returns just
			// "A:L:3". The output follows HashMap iteration order and is not sorted.
			if(entry.getValue() > 2) {
				// key : ハードウェア:レーベル　value : 本数
				loadHardWorkArray.add(entry.getKey() + ":" + entry.getValue());
			}

		}
		return loadHardWorkArray;
	}
	/**
	 * 購入日未設定の本に作成日の日付を購入日として格納するSQL文を作成する
	 */
	public String createSqlUpdateBdate() {
		// Only builds the statement; the caller must execute it. substr(c_dtm, 1, 10) takes the
		// yyyy/MM/dd part of the text written at creation, so it depends on c_dtm having that
		// format.
		return "UPDATE " + TBL_NAME + " set bdate=substr(c_dtm, 1, 10) WHERE bdate=''";
	}
}
