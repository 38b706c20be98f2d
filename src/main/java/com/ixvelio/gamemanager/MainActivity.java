/*
 * Runs the main screen. It builds the table helper and puts the folder adapter on the ListView. It
 * gives one click listener to every button and one to the list items, with itself as the callback
 * for each action they raise. The callbacks open dialogs that register a game in the shown folder,
 * look a game up by JAN code (typed or scanned), move a game to a folder holding similar games,
 * search folders by text, change the sort order or open outside searches. Changes go through the
 * adapter's helper and end with a reload of the adapter, which also resets the title.
 */
package com.ixvelio.gamemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * メイン画面（アプリの開始）。ボタンと一覧のイベントを受けて、登録・検索などを行う
 */
public class MainActivity extends Activity implements
    MainActivityClickListener.BookInputListenerInterface,
    MainActivityClickListener.SysSearchListenerInterface,
    MainActivityClickListener.SortOptionListenerInterface,
    MainActivityClickListener.KoboSearchListenerInterface,
    MainActivityClickListener.SimpleNewSearchListenerInterface,
    MainActivityClickListener.WebSearchListenerInterface,
    MainActivityClickListener.JancodeSearchListenerInterface,
    MainActivityClickListener.ShowFaqListenerInterface,
    MainActivityClickListener.ShowFreePremiumListenerInterface,
    MainActivityClickListener.BookSelectedListenerInterface,
    MainFolderViewItemClickListener.BookEdit2ListenerInterface,
    MainFolderViewItemClickListener.BookSelected2ListenerInterface
{
  /** koboの検索ページ */
  private static final String KOBO_SEARCH_URL = "https://www.kobo.com/jp/ja/search?query=";

  /** クリック処理を受けるボタン・トグル */
  private static final int[] CLICK_IDS = {
      R.id.tgl_folder_move, R.id.tgl_book_save, R.id.tgl_book_search, R.id.tgl_etc,
      R.id.btn_u_up, R.id.btn_u_home, R.id.btn_u_prev, R.id.btn_u_next, R.id.btn_u_reload,
      R.id.btn_u_multi_select, R.id.btn_u_cancel, R.id.btn_u_select_all, R.id.btn_u_select_non,
      R.id.btn_u_cut, R.id.btn_u_paste, R.id.btn_u_trashbox,
      R.id.btn_u_folder_plus, R.id.btn_u_book_plus, R.id.btn_u_simple_new_search, R.id.btn_u_barcode, R.id.btn_u_jancode,
      R.id.btn_u_search, R.id.btn_u_sort_down, R.id.btn_u_web, R.id.btn_u_kobo_search,
      R.id.btn_u_counter, R.id.btn_u_change_color, R.id.btn_u_show_faq, R.id.btn_u_free_premium, R.id.btn_u_power,
      R.id.btn_close_colorbox};

  /** フォルダ表示を管理するオブジェクト */
  private MainFolderViewAdapter folderViewAdapter = null;

  /**
   * The adapter must exist before either listener, since both are built around it, and the
   * listeners get this activity as every callback before any click can arrive.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    //DBの準備
    DbHelper helper = new DbHelper(this);
    // Prepares folder data before the adapter reads anything; once the folder table has rows, it
    // adds none.
    helper.tblFolder.createInitialData();

    //フォルダ一覧
    folderViewAdapter = new MainFolderViewAdapter(this, helper);
    final ListView listView = findViewById(R.id.list_folder);
    listView.setAdapter(folderViewAdapter);
    MainFolderViewItemClickListener itemClickListener = new MainFolderViewItemClickListener(folderViewAdapter);
    itemClickListener.setBookEdit2Listener(this);
    itemClickListener.setBookSelected2Listener(this);
    listView.setOnItemClickListener(itemClickListener);

    //ボタン・トグル
    MainActivityClickListener clickListener = new MainActivityClickListener(folderViewAdapter);
    clickListener.setBookInputListener(this);
    clickListener.setSysSearchListener(this);
    clickListener.setSortOptionListener(this);
    clickListener.setKoboSearchListener(this);
    clickListener.setSimpleNewSearchListener(this);
    clickListener.setWebSearchListener(this);
    clickListener.setJancodeSearchListener(this);
    clickListener.setShowFaqListener(this);
    clickListener.setShowFreePremiumListener(this);
    clickListener.setBookSelectedListener(this);
    for (int id : CLICK_IDS) {
      // Every id in CLICK_IDS must exist in activity_main, since the result of findViewById is
      // used directly.
      findViewById(id).setOnClickListener(clickListener);
    }

    //色見本: 押した色をリストの背景色にする
    ViewGroup colorBox = findViewById(R.id.colorbox);
    // Every child of the color box except its close button becomes a swatch; the cast to
    // ColorDrawable below means each swatch needs a plain color background.
    for (int i = 0; i < colorBox.getChildCount(); i++) {
      View swatch = colorBox.getChildAt(i);
      if (swatch.getId() != R.id.btn_close_colorbox) {
        swatch.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only the list's background changes, and nothing here stores the chosen color.
            listView.setBackgroundColor(((ColorDrawable) v.getBackground()).getColor());
          }
        });
      }
    }

    //トップフォルダを表示
    folderViewAdapter.setSelectMode(0);
    // setSelectMode(0) first hides the multi-select buttons; reloadFolder then fills the list for
    // parentId -1, the top folder.
    folderViewAdapter.reloadFolder();
  }

  /**
   * 色変更エリアの表示・非表示を切り替える
   */
  public void showColorBox()
  {
    View colorBox = findViewById(R.id.colorbox);
    // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
    colorBox.setVisibility(colorBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  /**
   * バーコードリーダーの結果（内部・外部どちらも同じ呼び出し番号）
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Both scanner paths use the same request code, so one check covers them; a cancelled scan or
    // missing data does nothing.
    if (requestCode == MainActivityClickListener.REQUEST_CODE_BARCODE && resultCode == RESULT_OK && data != null) {
      // The code read from the SCAN_RESULT extra is handled exactly like a typed JAN code.
      searchJan(data.getStringExtra("SCAN_RESULT"));
    }
  }

  /** 入力された文字を受け取る */
  private interface TextListener
  {
    /**
     * Called once, with the raw text, when OK is pressed on a non-blank entry.
     */
    void onText(String text);
  }

  /**
   * 1行入力のダイアログ（空白だけの入力では何もしない）
   */
  private void showInputDialog(int titleId, final TextListener listener)
  {
    final EditText editText = new EditText(this);
    new AlertDialog.Builder(this)
        .setTitle(titleId)
        .setView(editText)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String text = editText.getText().toString();
            // Only the check trims: " abc " passes on as " abc ", spaces kept.
            if (text.trim().length() > 0) {
              listener.onText(text);
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * フォルダを選ぶダイアログ。選んだフォルダへ本を移す（本がnullならそのフォルダを開く）
   */
  private void showFolderDialog(String title, LinkedHashMap<Long, String> folders, final Element book)
  {
    // keySet and values of a LinkedHashMap follow the same insertion order, so row index which
    // maps straight to ids[which].
    final Long[] ids = folders.keySet().toArray(new Long[0]);
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(folders.values().toArray(new String[0]), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (book != null) {
              // With a game given, the choice moves that game, and the reload drops it from the
              // list if the folder differs from the shown one.
              folderViewAdapter.helper.tblBook.changeParent(book.getId(), ids[which]);
              folderViewAdapter.reloadFolder();
            } else {
              // With no game, the dialog navigates; moveDownFolder reads only the id, so type 0
              // and an empty name are enough, and id -1 leads to the top folder.
              folderViewAdapter.moveDownFolder(new Element(0, ids[which], ""));
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * 本のタイトル入力ダイアログ。表示中のフォルダに登録する
   */
  private void showBookTitleDialog(final String jan, final String hardware, final String label)
  {
    showInputDialog(R.string.title_book_input, new TextListener() {
      @Override
      public void onText(String text) {
        // The game goes into the folder now shown, and the list reloads only when createBook
        // returns zero or more.
        if (folderViewAdapter.helper.tblBook.createBook(folderViewAdapter.getParentId(), text, jan, hardware, label) >= 0) {
          folderViewAdapter.reloadFolder();
        }
      }
    });
  }

  /**
   * JANコードの本を開く（無ければそのコードで新規登録）
   */
  private void searchJan(String jan)
  {
    // -1 as the second argument excludes no game; a match gives its id and no match gives 0.
    long id = folderViewAdapter.helper.tblBook.getIdFromJan(jan, -1);
    // A positive id opens the folder-move dialog for that game, and 0 starts registration with the
    // JAN filled in and empty hardware and label; any other value does nothing.
    if (id > 0) {
      editBookData(new Element(1, id, ""));
    } else if (id == 0) {
      showBookTitleDialog(jan, "", "");
    }
  }

  @Override
  public void inputBookData()
  {
    // Manual registration: all attributes except the typed title stay empty.
    showBookTitleDialog("", "", "");
  }

  /**
   * 本と似た本があるフォルダを選んで、本をそこへ移す
   */
  @Override
  public void editBookData(Element data)
  {
    // Each getBookColumnData call reads one column of the game by id; the four values feed
    // getFoldersInBookAttr, which returns folder id to name, with -1 for the top folder.
    DbTblDatBook tblBook = folderViewAdapter.helper.tblBook;
    long id = data.getId();
    LinkedHashMap<Long, String> folders = folderViewAdapter.helper.tblFolder.getFoldersInBookAttr(
        tblBook.getBookColumnData(id, "hardware"), tblBook.getBookColumnData(id, "label"),
        tblBook.getBookColumnData(id, "title"), tblBook.getBookColumnData(id, "title_kana"));
    // Passing data makes the choice move this game instead of opening the folder.
    showFolderDialog(tblBook.getBookName(id), folders, data);
  }

  /**
   * 選択状態が変わった（nullは全選択・全解除）
   */
  @Override
  public void selectedBookData(Element data)
  {
    // The argument is not used; the count is taken again from the adapter's current list, so the
    // same call serves single changes and select all or none.
    setTitle(getString(R.string.fmt_selected_count, folderViewAdapter.SelectedCount()));
  }

  @Override
  public void sysSearch()
  {
    showInputDialog(R.string.title_sys_search, new TextListener() {
      @Override
      public void onText(String text) {
        // The one search text is tried as hardware, label, title and reading together.
        LinkedHashMap<Long, String> folders = folderViewAdapter.helper.tblFolder.getFoldersInBookAttr(text, text, text, text);
        if (folders.isEmpty()) {
          Toast.makeText(MainActivity.this, R.string.msg_search_nodata, Toast.LENGTH_SHORT).show();
        } else {
          // No game is passed, so picking a result opens that folder.
          showFolderDialog(text, folders, null);
        }
      }
    });
  }

  @Override
  public void selectSortOption()
  {
    new AlertDialog.Builder(this)
        .setTitle(R.string.title_sort)
        .setItems(R.array.sort_options, new DialogInterface.OnClickListener() {
          // Index 0 of sort_options means name order and any other index means registration order;
          // setSortByName reloads at once.
          @Override
          public void onClick(DialogInterface dialog, int which) {
            //0:名前順 1:登録順
            folderViewAdapter.setSortByName(which == 0);
          }
        })
        .show();
  }

  /**
   * 登録済みのハードウェア:レーベルを選んで、タイトルだけで登録する
   */
  @Override
  public void simpleNewSearch()
  {
    List<String> list = folderViewAdapter.helper.tblBook.loadHardwareDataForSimpleNewItem();
    // With nothing to offer, a toast replaces an empty dialog.
    if (list == null || list.isEmpty()) {
      Toast.makeText(this, R.string.msg_simple_new_nodata, Toast.LENGTH_SHORT).show();
      return;
    }
    final String[] items = list.toArray(new String[0]);
    new AlertDialog.Builder(this)
        .setTitle(R.string.title_simple_new)
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            //ハードウェア:レーベル:本数
            String[] fields = items[which].split(":");
            // Only the title is then asked for; the count field is not used.
            showBookTitleDialog("", fields[0], fields[1]);
          }
        })
        .show();
  }

  @Override
  public void koboSearch()
  {
    showInputDialog(R.string.title_kobo_search, new TextListener() {
      @Override
      public void onText(String text) {
        // Uri.encode percent-escapes the text, so spaces and symbols stay inside the query value;
        // the page opens in whatever app handles the link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KOBO_SEARCH_URL + Uri.encode(text))));
      }
    });
  }

  @Override
  public void webSearch()
  {
    showInputDialog(R.string.title_web_search, new TextListener() {
      @Override
      public void onText(String text) {
        // The raw text goes to the system's web search handler through the QUERY extra.
        startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text));
      }
    });
  }

  @Override
  public void jancodeSearch()
  {
    showInputDialog(R.string.title_jancode, new TextListener() {
      @Override
      public void onText(String text) {
        // A typed code follows the same lookup as a scanned one.
        searchJan(text);
      }
    });
  }

  /**
   * アプリ名とバージョン
   */
  @Override
  public void showFaq()
  {
    String version = "";
    try {
      // If this package's info cannot be found, the version shows as empty.
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      //バージョン不明
    }
    // fmt_version takes the app name first, then the version.
    showInformation(R.string.title_faq, getString(R.string.fmt_version, getString(R.string.app_name), version));
  }

  @Override
  public void showFreePremium()
  {
    showInformation(R.string.title_free_premium, getString(R.string.msg_free_premium));
  }

  private void showInformation(int titleId, String message)
  {
    // Information only: the single OK button just closes the dialog.
    new AlertDialog.Builder(this)
        .setTitle(titleId)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
