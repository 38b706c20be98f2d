/*
 * Backs the main ListView with the contents of one folder. reloadFolder reads the folders under
 * parentId, then the games under it, both in the chosen order, and each move between folders
 * changes parentId and reloads. The adapter also keeps the multi-select mode, whose selection
 * lives on the Element objects of the current list. pushElements fills a cut stack from that
 * selection, and popElement moves the stack into the shown folder in one transaction. The activity
 * title is set to the path of parentId on each reload or mode change.
 */
package com.ixvelio.gamemanager;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * メイン画面のフォルダ表示を管理する（フォルダ、続いてゲームを並べる）
 */
public class MainFolderViewAdapter extends BaseAdapter
{
  /** メイン画面 */
  private MainActivity activity;
  /** DBヘルパー */
  public DbHelper helper;
  /** 表示中のフォルダID（トップは-1） */
  private long parentId = -1;
  /** 表示中の要素 */
  private ArrayList<Element> folderData = new ArrayList<>();
  /** 切り取った要素 */
  private ArrayList<Element> cutStack = new ArrayList<>();
  /** 選択モード 0:通常 1:複数選択 */
  private int selectMode = 0;
  /** フォルダ内のゲーム数を表示するか */
  private boolean counterFlg = false;
  /** 並び順 true:名前順 false:登録順 */
  private boolean sortByName = true;

  public MainFolderViewAdapter(MainActivity activity, DbHelper helper)
  {
    this.activity = activity;
    this.helper = helper;
  }

  public MainActivity getActivity()
  {
    return activity;
  }

  @Override
  public int getCount()
  {
    return folderData.size();
  }

  @Override
  public Object getItem(int position)
  {
    return folderData.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Returns the row position, not the database id; the id comes from the Element that getItem
    // returns.
    return position;
  }

  /**
   * 1行の表示: フォルダは名前の後ろに区切り文字（と本数）、選択中は背景色
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    TextView view = (TextView) convertView;
    if (view == null) {
      // Rows use the platform's single-TextView layout, so a recycled convertView can be cast
      // straight back.
      view = (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
    }
    Element data = folderData.get(position);
    String text = data.getName();
    if (data.getType() == 0) {
      // Folders get the separator after the name and, with the counter on, their direct game
      // count, such as name + separator + " (3)"; each folder row drawn costs one count query.
      text += DbTblDatFolder.SEP_DIR;
      if (counterFlg) {
        text += " (" + helper.tblFolder.countBookInFolder(data.getId()) + ")";
      }
    }
    view.setText(text);
    // Both branches set a color, so a recycled row never keeps another row's highlight.
    view.setBackgroundColor(data.getSelected() ? activity.getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
    return view;
  }

  public long getParentId()
  {
    return parentId;
  }

  public ArrayList<Element> getFolderData()
  {
    return folderData;
  }

  public int getSelectMode()
  {
    return selectMode;
  }

  /**
   * 選択モードの変更（通常モードに戻すと選択を全て解除）。モードに合うボタンを表示する
   */
  public void setSelectMode(int mode)
  {
    selectMode = mode;
    if (mode == 0) {
      // Leaving multi-select clears the selection on every row of the current list.
      setAllSelectMode(false);
    }
    int[] multiIds = {R.id.btn_u_cancel, R.id.btn_u_select_all, R.id.btn_u_select_non, R.id.btn_u_cut, R.id.btn_u_trashbox};
    for (int id : multiIds) {
      activity.findViewById(id).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }
    // In mode 1 the five multi-select buttons show and the button that enters the mode hides; any
    // other mode does the reverse.
    activity.findViewById(R.id.btn_u_multi_select).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    showPath();
    notifyDataSetChanged();
  }

  /**
   * 通常モードに戻す
   */
  public void changeMultiSelectIcon()
  {
    setSelectMode(0);
  }

  public void setAllSelectMode(boolean selected)
  {
    for (Element data : folderData) {
      data.setSelected(selected);
    }
    notifyDataSetChanged();
  }

  public int SelectedCount()
  {
    int cnt = 0;
    for (Element data : folderData) {
      if (data.getSelected()) {
        cnt++;
      }
    }
    return cnt;
  }

  /**
   * 並び順の変更
   * @param byName true:名前順 false:登録順
   */
  public void setSortByName(boolean byName)
  {
    sortByName = byName;
    reloadFolder();
  }

  /**
   * 本数表示の切替（trueで表示・非表示を入れ替え、falseで非表示）
   */
  public void changeCounterFlg(boolean flg)
  {
    // Off with flg true turns on, on with flg true turns off, and flg false always turns off;
    // nothing redraws here, so the change shows at the next reload or redraw.
    counterFlg = flg && !counterFlg;
  }

  /**
   * 表示中のフォルダを読み直す（フォルダ、続いてゲーム）。タイトルはフォルダのパス
   */
  public void reloadFolder()
  {
    // Each reload builds new Element objects, so every row starts unselected; games are appended
    // after the folders.
    folderData = helper.tblFolder.getElementList(0, "name", parentId, sortByName);
    folderData.addAll(helper.tblBook.getElementList(1, "title", parentId, sortByName));
    showPath();
    notifyDataSetChanged();
  }

  /**
   * タイトルに表示中のフォルダのパスを表示
   */
  private void showPath()
  {
    activity.setTitle(helper.tblFolder.getPathFromId(parentId));
  }

  public void moveDownFolder(Element data)
  {
    parentId = data.getId();
    reloadFolder();
  }

  /**
   * 1つ上のフォルダへ移動
   * @param data 基準のフォルダ（nullは表示中のフォルダ）
   */
  public void moveUpFolder(Element data)
  {
    // getParentParentId gives the parent of the given folder and -1 at the top or for an unknown
    // id, so going up from the top stays at the top.
    parentId = helper.tblFolder.getParentParentId(data == null ? parentId : data.getId());
    reloadFolder();
  }

  public void moveHomeFolder()
  {
    parentId = -1;
    reloadFolder();
  }

  public void moveNextFolder()
  {
    moveSiblingFolder(1);
  }

  public void movePrevFolder()
  {
    moveSiblingFolder(-1);
  }

  /**
   * 同じ階層の前後のフォルダへ移動（トップと両端では何もしない）
   * @param step 1:次 -1:前
   */
  private void moveSiblingFolder(int step)
  {
    if (parentId < 0) {
      return;
    }
    // Siblings are the folders under the current folder's parent in the current sort order, so
    // next and previous follow the order the list shows.
    ArrayList<Element> siblings = helper.tblFolder.getElementList(0, "name", helper.tblFolder.getParentParentId(parentId), sortByName);
    for (int i = 0; i < siblings.size(); i++) {
      if (siblings.get(i).getId() == parentId) {
        // At the first or last sibling, or when the current folder is not found, nothing moves.
        if (i + step >= 0 && i + step < siblings.size()) {
          moveDownFolder(siblings.get(i + step));
        }
        return;
      }
    }
  }

  /**
   * 選択中の要素を切り取りスタックに入れる
   * @return 入れた数
   */
  public int pushElements()
  {
    // A new cut replaces the previous one; the stack holds the Element objects themselves, not
    // copies.
    cutStack.clear();
    for (Element data : folderData) {
      if (data.getSelected()) {
        cutStack.add(data);
      }
    }
    return cutStack.size();
  }

  /**
   * 切り取った要素を表示中のフォルダへ移動する（フォルダを自分自身やその配下へは移さない）
   * @return 移動した数
   */
  public int popElement()
  {
    ArrayList<Element> moveList = new ArrayList<>();
    for (Element data : cutStack) {
      // Any non-folder qualifies. A folder qualifies only when isIdAncestor returns 1, which the
      // folder tests show means it is neither the shown folder nor one of its ancestors, so no
      // folder moves into itself or its own subtree.
      if (data.getType() != 0 || helper.tblFolder.isIdAncestor(parentId, data.getId()) == 1) {
        moveList.add(data);
      }
    }
    int count = 0;
    SQLiteDatabase db;
    try {
      db = helper.getWritableDatabase();
    } catch (Exception e) {
      return count;
    }
    try {
      db.beginTransaction();
      // Both tables use the one open database and take their own kind from moveList, so the sum is
      // folders moved plus games moved.
      count = helper.tblFolder.changeParent(db, parentId, moveList) + helper.tblBook.changeParent(db, parentId, moveList);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      // On any failure the result is 0, and with no setTransactionSuccessful, endTransaction rolls
      // both updates back.
      count = 0;
    } finally {
      db.endTransaction();
      db.close();
    }
    if (count > 0) {
      // When nothing moved the stack is kept, so the paste can be tried in another folder.
      cutStack.clear();
    }
    return count;
  }
}
