package com.ixvelio.gamemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * メイン画面（アプリの開始）
 */
public class MainActivity extends Activity
{
  /** バーコードの呼び出し番号 */
  private static final int REQUEST_CODE_BARCODE = 2;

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

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    //DBの準備
    DbHelper helper = new DbHelper(this);
    helper.tblFolder.createInitialData();

    //フォルダ一覧
    folderViewAdapter = new MainFolderViewAdapter(this, helper);
    final ListView listView = (ListView) findViewById(R.id.list_folder);
    listView.setAdapter(folderViewAdapter);
    listView.setOnItemClickListener(new MainFolderViewItemClickListener(folderViewAdapter));

    //ボタン・トグル
    MainActivityClickListener clickListener = new MainActivityClickListener(folderViewAdapter);
    for (int id : CLICK_IDS) {
      findViewById(id).setOnClickListener(clickListener);
    }

    //色見本: 押した色をリストの背景色にする
    ViewGroup colorBox = (ViewGroup) findViewById(R.id.colorbox);
    for (int i = 0; i < colorBox.getChildCount(); i++) {
      View swatch = colorBox.getChildAt(i);
      if (swatch.getId() != R.id.btn_close_colorbox) {
        swatch.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listView.setBackgroundColor(((ColorDrawable) v.getBackground()).getColor());
          }
        });
      }
    }

    //トップフォルダを表示
    folderViewAdapter.setSelectMode(0);
    folderViewAdapter.reloadFolder();
  }

  /**
   * 色変更エリアの表示・非表示を切り替える
   */
  public void showColorBox()
  {
    View colorBox = findViewById(R.id.colorbox);
    colorBox.setVisibility(colorBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  /**
   * バーコードリーダーの結果（内部・外部どちらも同じ呼び出し番号）
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
