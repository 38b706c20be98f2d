/*
 * Manages the folder tree in dat_folder, where each row points to its parent through parent_id.
 * Upward walks end at a negative parent_id or a missing row. The path and ancestry methods query
 * one row at a time and follow parent_id upward, while deletion walks downward through
 * getFolderIds and deleteFolderTree inside one transaction and also removes books from
 * DbTblDatBook's table. Each public method opens and closes its own connection, except
 * changeParent, which uses the caller's database. Failures map to -1, empty strings, empty maps or
 * null. getFoldersInBookAttr joins books to folders to list the folders holding books with
 * matching hardware, label or title.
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
import java.util.LinkedHashMap;
import java.util.List;

public class DbTblDatFolder extends DbTblBase {

	public static String TBL_NAME = "dat_folder";
	/**
	 * getPathFromId puts this before each folder name, and returns it alone when no folder is
	 * found.
	 */
	public static final String SEP_DIR = "/";
	/**
	 * コンストラクタ
	 * @param context システムコンテキスト
	 * @param hlp DBヘルパーオブジェクト
	 */
	public DbTblDatFolder(Context context, DbHelper hlp){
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
		// フォルダ名
		columns.put("name", "text not null");
		// ソートID
		columns.put("sort_id", "integer DEFAULT 0");
		// 作成日時yyyy/MM/dd kk:mm:ss
		columns.put("c_dtm", "text DEFAULT ''");

		// 予備項目
		columns.put("yb_int01", "integer DEFAULT 0");
		columns.put("yb_int02", "integer DEFAULT 0");
		columns.put("yb_int03", "integer DEFAULT 0");
		columns.put("yb_real01", "real DEFAULT 0.0");
		columns.put("yb_real02", "real DEFAULT 0.0");
		columns.put("yb_str01", "text DEFAULT ''");
		columns.put("yb_str02", "text DEFAULT ''");
		columns.put("yb_str03", "text DEFAULT ''");
	}

	/**
	 * 使用カラムリストの返却
	 */
	@Override
	protected List<String> getUsingColumns() {
		List<String> result = super.getUsingColumns();
		result.add("_id");
		result.add("parent_id");
		result.add("name");
		result.add("sort_id");
		result.add("c_dtm");

		return result;
	}
	/**
	 * Counts the rows on a writable connection and calls create_data with that same connection
	 * only when the count is 0. A query error is ignored and the connection is closed afterwards.
	 */
	@Override
	public void createInitialData() {
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		// SQL文作成
		String sql = "SELECT COUNT(*) FROM " + TBL_NAME;
		// データ数カウントクエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			if(cursor.getInt(0) == 0) {
				// 初期データの作成
				create_data(db);
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
	}
	/**
	 * 指定フォルダの親情報を返す
	 * @param lFolderId フォルダID
	 * @return 親ID（失敗時-1）
	 */
	public long getParentParentId(long lFolderId) {
		// Returns the parent_id of lFolderId itself. It returns -1 when no row matches or the read
		// fails, so a stored parent_id of -1 looks the same as a missing folder.
		long ll = -1;
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return ll;
		}
		// SQL文作成
		String sql = "SELECT parent_id";
		sql += " FROM " + TBL_NAME;
		sql += " WHERE _id=" + lFolderId;
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ll = cursor.getLong(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return ll;
	}
	/**
	 * 指定フォルダのフォルダ名を返す
	 * @param lFolderId フォルダID
	 * @return フォルダ名
	 */
	public String getFolderName(long lFolderId) {
		// An empty result means no such folder, a failed read, or a folder whose name is empty.
		String strFolderName = "";
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return strFolderName;
		}
		// SQL文作成
		String sql = "SELECT name";
		sql += " FROM " + TBL_NAME;
		sql += " WHERE _id=" + lFolderId;
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				strFolderName = cursor.getString(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {

		}finally {
			db.close();
		}
		return strFolderName;
	}
	/**
	 * 指定フォルダのIDからパスデータの作成
	 * @param lFolderId フォルダID
	 * @return 作成したパスデータ（フォルダIDとフォルダ名のマップ、上から順）
	 */
	public LinkedHashMap<Long, String> getPathListFromId(long lFolderId) {
		Boolean hasNext = true;
		LinkedHashMap<Long, String> ret = new LinkedHashMap<Long, String>();
		// フォルダ名とIDの一時リスト
		ArrayList<String> tmpNames = new ArrayList<String>();
		ArrayList<Long> tmpIds = new ArrayList<Long>();
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			// Returns null only when the database cannot be opened; a query failure returns
			// whatever part of the path had already been read.
			return null;
		}
		// クエリ実行
		try {
			// Runs one query per level and records the name and id, stopping when parent_id is
			// negative or no row exists for the current id.
			while (hasNext) {
				// SQL文作成
				String sql = "SELECT ";
				sql += " name ,_id ,parent_id";
				sql += " FROM " + TBL_NAME;
				sql += " WHERE _id=" + lFolderId;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					tmpNames.add(cursor.getString(0));
					tmpIds.add(cursor.getLong(1));
					lFolderId = cursor.getLong(2);
					if (lFolderId < 0)
						hasNext = false;
				}
				else {
					hasNext = false;
				}
				cursor.close();
			}
		} catch (Exception e) {

		}finally {
			db.close();
		}
		// 順番を逆にして
		int i = tmpNames.size();
		// The walk collects the start folder first, so the entries are re-inserted in reverse to
		// put the top folder first: starting at 5 (parent 2) with 2 (parent -1) gives the order 2,
		// 5.
		while (i > 0) {
			ret.put(tmpIds.get(i-1), tmpNames.get(i-1));
			i--;
		}
		return ret;
	}
	/**
	 * 指定フォルダのIDからフォルダ名データの作成
	 * @param lFolderId フォルダID
	 * @return 作成したパス文字列
	 */
	public String getPathFromId(long lFolderId) {
		// Returns "/" when no row is found for lFolderId, while a database that cannot be opened
		// returns an empty string.
		String strDir = SEP_DIR;
		Boolean hasNext = true;

		String tmpPath = "";
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return "";
		}
		// クエリ実行
		try {
			while (hasNext) {
				// SQL文作成
				String sql = "SELECT ";
				sql += " name ,parent_id";
				sql += " FROM " + TBL_NAME;
				sql += " WHERE _id=" + lFolderId;
				Cursor cursor = db.rawQuery(sql, null);
				// Each parent's name is prepended: folder 5 "b" under folder 2 "a" (parent -1)
				// builds "/b" and then "/a/b".
				if (cursor.moveToNext()) {
					// フォルダ名を先頭に連結
					tmpPath = SEP_DIR + cursor.getString(0) + tmpPath;
					lFolderId = cursor.getLong(1);
					if (lFolderId < 0)
						hasNext = false;
				}
				else {
					hasNext = false;
				}
				cursor.close();
			}
		} catch (Exception e) {

		}finally {
			db.close();
		}
		if (tmpPath != "" ) {
			strDir = tmpPath;
		}
		return strDir;
	}
	/**
	 * 対象フォルダの親フォルダがAncestorIdであるか
	 * @param lFolderId 対象フォルダID
	 * @param lAncestorId 移動先フォルダID
	 * @return 0:親フォルダ  1:親フォルダではない -1:DBアクセスエラー
	 */
	public int isIdAncestor(long lFolderId, long lAncestorId) {
		// A folder counts as its own ancestor, so 0 is returned without any query.
		if(lFolderId == lAncestorId) {
			return 0;
		}
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return -1;
		}
		int intRtn = 0;
		// Follows parent_id upward one row per query. The equality test runs before the negative
		// test, so an lAncestorId of -1 returns 0 for any folder whose chain ends at -1.
		while (true) {
			// SQL文作成
			String sql = "SELECT ";
			sql += " parent_id";
			sql += " FROM " + TBL_NAME;
			sql += " WHERE _id=" + lFolderId;
			// クエリ実行
			try {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					// 親を対象に再度チェック
					lFolderId = cursor.getLong(0);
					cursor.close();
					if(lFolderId == lAncestorId) {
						intRtn = 0;
						break;
					}
					if(lFolderId < 0) {
						// 一番上まで来て該当フォルダが無い場合
						intRtn = 1;
						break;
					}
				}
				else {
					cursor.close();
					// 親フォルダが存在していない場合
					intRtn = 1;
					break;
				}
			} catch (Exception e) {
				// A query error is reported as 1; -1 is used only when the database cannot be
				// opened.
				intRtn = 1;
				break;
			}
		}
		// Every branch of the loop ends in break, so this close is reached whenever the database
		// was opened.
		db.close();
		return intRtn;
	}
	/**
	 * フォルダの登録
	 * @param lParentId 親フォルダID
	 * @param strName フォルダ名
	 * @return 成功時登録レコードID、失敗は-1
	 */
	public long createFolder(long lParentId, String strName){
		// Follows the same pattern as DbTblDatBook.createBook: -1 for an unopenable database, an
		// exception or a failed insert, otherwise the new _id. c_dtm gets the current time as
		// yyyy/MM/dd kk:mm:ss.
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
			values.put("parent_id", lParentId);
			values.put("name", strName);
			String nowTime = (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance());
			values.put("c_dtm", nowTime);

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
	 * 指定のフォルダを削除する
	 * @param lDbId 削除対象ID
	 * @return 成功時削除レコード数、失敗は-1
	 */
	public long deleteFolderData(long lDbId){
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
			ll = deleteFolderTree(db, lDbId);
			// Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
			// back whatever the partial tree deletion had removed.
			if(ll < 0) {
				return -1;
			}
			// The folder itself is deleted last and its count added: a folder with two books and
			// one subfolder holding one book returns 2 + 1 + 1 + 1 = 5.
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
	 * 指定のフォルダツリーを削除する
	 * @param db DBオブジェクト
	 * @param lParentId 中身を削除するフォルダID
	 * @return 成功時削除レコード数、失敗は-1
	 */
	private int deleteFolderTree(SQLiteDatabase db, long lParentId){
		// Deletes the books directly under lParentId first. It then empties each child folder
		// recursively before deleting the child row, so every level is cleared bottom-up within
		// the caller's transaction. The count covers books and folders but not lParentId's own
		// row.
		int ll = 0;
		// DELETE文の実行
		ll += db.delete(DbTblDatBook.TBL_NAME, "parent_id=" + lParentId, null); // 本
		// 対象フォルダ取得
		ArrayList<Long> idlist = getFolderIds(db, lParentId);
		// A failed child listing aborts with -1, which deleteFolderData turns into a rollback.
		if(idlist == null) {
			return -1;
		}
		try {
			// 子のフォルダを再帰的に削除
			for(long lDbId : idlist) {
				int iSub = deleteFolderTree(db, lDbId);
				if(iSub < 0) {
					return -1;
				}
				ll += iSub;
				ll += db.delete(TBL_NAME, "_id=" + lDbId, null);
			}
		} catch (Exception e) {
			ll = -1;
		}
		return ll;
	}
	/**
	 * 指定の親フォルダに含まれる一段下のフォルダのリストを返す
	 * @param db DBオブジェクト
	 * @param lParentId 親ID
	 * @return idlist フォルダIDリスト（エラーはnull）
	 */
	private ArrayList<Long> getFolderIds(SQLiteDatabase db, long lParentId){
		// null signals a query error, while an empty list means no child folders; deleteFolderTree
		// relies on that difference.
		ArrayList<Long> idlist = null;
		// SQL文作成
		String sql = "SELECT _id FROM " + TBL_NAME + " WHERE parent_id=" + lParentId;
		// クエリ実行
		try {
			idlist = new ArrayList<Long>();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// フォルダ
				idlist.add(cursor.getLong(0));
			}
			cursor.close();
		} catch (Exception e) {
			idlist = null;
		}
		return idlist;
	}
	/**
	 * 指定の素材の親IDを変更する
	 * @param db DBオブジェクト
	 * @param lDbId ターゲット親ID
	 * @param elelist 変更対象リスト
	 * @return 成功時更新レコード数
	 */
	public int changeParent(SQLiteDatabase db, long lDbId, ArrayList<Element> elelist) {
		// Mirrors DbTblDatBook.changeParent for folders: only elements whose getType() is 0 are
		// moved. The caller's database is left open, and the count includes only ids whose row
		// existed.
		int ll = 0;
		ContentValues values = new ContentValues();
		for(Element elm : elelist) {
			if(elm.getType() == 0) {
				// 要素がフォルダの場合
				// 更新カラムセット
				values.clear();
				values.put("parent_id", lDbId);
				// 更新条件
				String whereClause = "_id=" + elm.getId();
				 // 更新
				if(db.update(TBL_NAME, values, whereClause, null) > 0) {
					ll++;
				}
			}
		}
		return ll;
	}
	/**
	 * 指定フォルダ直下の本の数
	 * @param lFolderId フォルダID
	 * @return 総数
	 */
	public int countBookInFolder(long lFolderId) {
		// Returns -1 on failure, otherwise the number of books whose parent_id is this folder;
		// books in subfolders are not counted.
		int ii = -1;
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return ii;
		}
		// SQL文作成
		String sql = "SELECT count(*)";
		sql += " FROM " + DbTblDatBook.TBL_NAME;
		sql += " WHERE parent_id=" + lFolderId;
		// クエリ実行
		try {
			Cursor cursor = db.rawQuery(sql, null);
			ii = 0;
			while (cursor.moveToNext()) {
				ii = cursor.getInt(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {
			ii = -1;
		}finally {
			db.close();
		}
		return ii;
	}
	/**
	 * 指定の本に類似した本があるフォルダをリストアップする
	 * @param hardware ハードウェア名
	 * @param label レーベル名
	 * @param title ゲーム名
	 * @param title_kana ゲーム名カナ
	 * @return フォルダIDとフォルダ名のマップ
	 */
	public LinkedHashMap<Long, String> getFoldersInBookAttr(String hardware, String label, String title, String title_kana) {
		LinkedHashMap<Long, String> folMap = new LinkedHashMap<Long, String>();

		// Null arguments become empty so the trims below cannot throw. If all four are blank after
		// trimming, an empty map is returned without opening the database.
		if (hardware == null) hardware = "";
		if (label == null) label = "";
		if (title == null) title = "";
		if (title_kana == null) title_kana = "";
		// どれも空ベースの場合リターン
		if (hardware.trim().length() + label.trim().length() + title.trim().length() + title_kana.trim().length() == 0) {
			return folMap;
		}
		// DBオブジェクト取得
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return folMap;
		}
		// WHERE条件
		StringBuilder wherePhrase = new StringBuilder();
		// ハードウェア名でのチェック
		if (hardware.trim().length() > 0) {
			// ハードウェア名をスラッシュで切り離し
			String[] arrHardWare = hardware.split("/");
			// Each slash-separated piece becomes its own OR condition. Spaces are removed on both
			// sides and single quotes are doubled to keep the piece inside the SQL string literal,
			// so "X / Y" yields LIKE tests for %X% and %Y%.
			for (String hrd : arrHardWare) {
				if(wherePhrase.length() > 0) {
					wherePhrase.append(" or ");
				}
				wherePhrase.append("(replace(replace(b.hardware,' ',''),'　','') like '%" 
				 + hrd.replace(" ", "").replace("　", "").replace("'", "''") + "%')");
			}
		}
		// レーベル名でのチェック
		// スラッシュ区切で入っている可能性があるので分割
		if (label.trim().length() > 0) {
			// レーベル名をスラッシュで切り離し
			String[] arrLabel = label.split("/");
			// Works the same as hardware, except that commas are also removed from the stored
			// label (not from the argument) before matching.
			for (String lbl : arrLabel) {
				if(wherePhrase.length() > 0) {
					wherePhrase.append(" or ");
				}
				wherePhrase.append("(replace(replace(replace(b.label,' ',''),'　',''),',','') like '%" 
				 + lbl.replace(" ", "").replace("　", "").replace("'", "''") + "%')");
			}
		}
		// タイトルでのチェック
        String strTitle = title.replace(" ", "").replace("　", "");
		// A title of four characters or fewer after removing spaces adds no condition. One of 5 to
		// 10 characters is used whole, and a longer one is cut to its first nine, so a
		// 12-character title matches on 9.
		if(strTitle.length() > 4) {
			if(strTitle.length() > 10) {
				strTitle = strTitle.substring(0, 9);
			}
			if(wherePhrase.length() > 0) {
				wherePhrase.append(" or ");
			}
			wherePhrase.append("(replace(replace(b.title,' ',''),'　','') like '%" + strTitle.replace("'", "''") + "%')");
		}
		// タイトルカナでのチェック
		String strTitleKana = title_kana.replace(" ", "").replace("　", "");
		// Applies the same length rules as the title, to the title_kana value.
		if(strTitleKana.length() > 4) {
			if(strTitleKana.length() > 10) {
				strTitleKana = strTitleKana.substring(0, 9);
			}
			if(wherePhrase.length() > 0) {
				wherePhrase.append(" or ");
			}
			wherePhrase.append("(replace(replace(b.title_kana,' ',''),'　','') like '%" + strTitleKana.replace("'", "''") + "%')");
		}
		// SQL文作成
		String sql = "SELECT f._id, f.name";
		// The LEFT OUTER JOIN keeps books whose parent_id has no folder row; for those, f._id is
		// NULL and is read as 0 below. The conditions are joined with OR, so a book matching any
		// one of them adds its folder.
		sql += " FROM " + DbTblDatBook.TBL_NAME + " b " + "LEFT OUTER JOIN " + TBL_NAME + " f ON (f._id=b.parent_id)";
		sql += " WHERE " + wherePhrase;
		sql += " GROUP BY f._id, f.name";
		sql += " ORDER BY f.name";
		// クエリ実行
		try {
			// 条件同士をOR条件で抽出
			Cursor cursor = db.rawQuery(sql, null);
			int intCnt = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String name = "";
				// An id of 0, from the NULL join case, is stored under key -1 with a fixed
				// top-folder label, so several such rows collapse into that one key.
				if (id != 0) {
					name = cursor.getString(1);
				}
				else {
					id = -1;
					name = "　>> トップフォルダ(ホーム)";
				}
				folMap.put(id, name);
				intCnt++;
				// The check runs after the put, so up to 31 folders are returned before the loop
				// stops.
				if (intCnt > 30) {
					// たくさんありすぎ
					break;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}finally {
			db.close();
		}
		return folMap;
	}

	/**
	 * createInitialData calls this only when the table has no rows, passing its own connection,
	 * which it closes afterwards.
	 */
	private void create_data(SQLiteDatabase db){
	}

}
