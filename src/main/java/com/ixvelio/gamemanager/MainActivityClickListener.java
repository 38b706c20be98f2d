/*
 * Routes taps on the main screen's buttons and toggles either to actions on the shared
 * MainFolderViewAdapter or to optional callback interfaces, each held in its own field that may be
 * null. onClick first rereads the barcode reader type from the default preferences, then switches
 * on the tapped view's id. Toggles open one panel and close the others. Cut and multi-delete
 * collect the selected elements through the adapter's pushElements, and paste places them through
 * popElement. Barcode scanning starts an activity for result under REQUEST_CODE_BARCODE, behind a
 * help dialog whose on/off flag lives in a private preferences file. Multi-delete asks for
 * confirmation, then runs DeleteDatasAsyncTask, which deletes the selected rows off the UI thread
 * while a progress dialog counts them.
 */
package com.ixvelio.gamemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.ixvelio.gamemanager.camera.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance serves as the click listener for many views, and only the view id picks the action,
 * so an id not listed in onClick falls to the default case and does nothing.
 */
public class MainActivityClickListener implements View.OnClickListener
{
  /** フォルダ表示を管理するオブジェクト */
  private MainFolderViewAdapter folderViewAdapter = null;

  /** リスト共通設定クラス */
  static SharedPreferences sp = null;

  /** バーコードの呼び出し番号 */
  static final int REQUEST_CODE_BARCODE = 2;
  /** バーコードリーダーの種類の初期値 */
  private final String BARCODE_READER_DEFAULT = "0";
  /** バーコードリーダーの種類 */
  private String barcode_reader_type = BARCODE_READER_DEFAULT;
  /** アプリの設定値を保存するファイル */
  private final String FILE_NAME = "main.dat";
  /** バーコードの説明を表示するためのKEY */
  private final String BARCODE_HELP_SHOW = "BARCODE_HELP_VIEW";

  /** 書籍を登録するイベント */
  private BookInputListenerInterface bookInputlistener = null;
  /** システム内検索を呼び出すイベント */
  private SysSearchListenerInterface sysSearchlistener = null;
  /** 並び順を呼び出すイベント */
  private SortOptionListenerInterface sortOptionlistener = null;
  /** kobo検索を呼び出すイベント */
  private KoboSearchListenerInterface koboSearchlistener = null;
  /** シンプル新規登録を呼び出すイベント */
  private SimpleNewSearchListenerInterface simpleNewSearchlistener = null;
  /** Web検索を呼び出すイベント */
  private WebSearchListenerInterface webSearchlistener = null;
  /** JANコード検索を呼び出すイベント */
  private JancodeSearchListenerInterface jancodeSearchlistener = null;
  /** 書籍情報を選択するイベント */
  private BookSelectedListenerInterface bookSelectedlistener = null;
  /** 情報メニューを呼び出すイベント */
  private ShowFaqListenerInterface showFaqlistener = null;
  /** 無料版有料版メニューを呼び出すイベント */
  private ShowFreePremiumListenerInterface showFreePremiumlistener = null;

  /**
   * コンストラクタ
   */
  public MainActivityClickListener(MainFolderViewAdapter folderViewAdapter)
  {
    //メンバ変数設定
    this.folderViewAdapter = folderViewAdapter;

    // sp is static, so every instance shares the preferences set by the most recently constructed
    // listener; onClick reads the barcode reader setting from it on each tap, and an unset value
    // becomes "".
    sp = PreferenceManager.getDefaultSharedPreferences(folderViewAdapter.getActivity());
  }

  /**
   * クリック処理
   */
  @Override
  public void onClick(View v) {
    //バーコードの種類を設定
    barcode_reader_type = sp.getString("ini_value_barcode_reader", "");

    // Cases that change the folder structure call notifyDataSetChanged after the adapter call so
    // the list redraws. Cases that delegate to a listener do nothing when no listener is
    // registered.
    switch (v.getId()) {
      case R.id.btn_u_free_premium:
        //無料版有料版メニューを呼び出し依頼
        if (null != showFreePremiumlistener) {
          showFreePremiumlistener.showFreePremium();
        }
        break;
      case R.id.btn_u_show_faq:
        //情報メニューを呼び出し依頼
        if (null != showFaqlistener) {
          showFaqlistener.showFaq();
        }
        break;
      case R.id.btn_u_power:
        //アプリを終了
        folderViewAdapter.getActivity().finish();
        break;
      case R.id.btn_u_jancode:
        //JANコードの検索依頼
        if (null != jancodeSearchlistener) {
          jancodeSearchlistener.jancodeSearch();
        }
        break;
      case R.id.btn_u_web:
        //Webの検索依頼
        if(null != webSearchlistener) {
          webSearchlistener.webSearch();
        }
        break;
      case R.id.btn_u_simple_new_search:
        //シンプル新規登録の依頼
        if (null != simpleNewSearchlistener) {
          simpleNewSearchlistener.simpleNewSearch();
        }
        break;
      case R.id.btn_u_kobo_search:
        //koboの検索依頼
        if (null != koboSearchlistener) {
          koboSearchlistener.koboSearch();
        }
        break;
      case R.id.btn_u_select_non:
        //全解除
        folderViewAdapter.setAllSelectMode(false);
        // After every element's selection has been changed at once, the selection listener is
        // called with null because no single element caused the change.
        if (null != bookSelectedlistener) {
            bookSelectedlistener.selectedBookData(null);
        }
        break;
      case R.id.btn_u_select_all:
        //全選択
        folderViewAdapter.setAllSelectMode(true);
        if (null != bookSelectedlistener) {
            bookSelectedlistener.selectedBookData(null);
        }
        break;
      case R.id.btn_u_search:
        //システム内検索の依頼
        if (null != sysSearchlistener) {
          sysSearchlistener.sysSearch();
        }
        break;
      case R.id.btn_u_sort_down:
        //ソート順選択依頼
        if (null != sortOptionlistener) {
          sortOptionlistener.selectSortOption();
        }
        break;
      case R.id.btn_u_trashbox:
        //複数データ削除
        deleteMultiData();
        break;
      // Select mode 0 is the normal browse mode and 1 is multi-select;
      // MainFolderViewItemClickListener reads the same mode to decide whether a tap opens an item
      // or toggles its selection.
      case R.id.btn_u_cancel:
        //選択モードをキャンセル
        folderViewAdapter.setSelectMode(0);
        break;
      case R.id.btn_u_multi_select:
        //選択モード変更
        folderViewAdapter.setSelectMode(1);
        break;
      case R.id.btn_u_paste:
        //貼り付け
        pasteElement();
        break;
      case R.id.btn_u_cut:
        //切り取り
        cutElement();
        break;
      case R.id.btn_u_folder_plus:
        //フォルダの追加
        createFolder();
        break;
      case R.id.btn_u_reload:
        //リロード
        folderViewAdapter.reloadFolder();
        folderViewAdapter.notifyDataSetChanged();
        break;
      case R.id.btn_u_next:
        //次の表示リストを選択
        folderViewAdapter.moveNextFolder();
        folderViewAdapter.notifyDataSetChanged();
        break;
      case R.id.btn_u_prev:
        //前の表示リストを選択
        folderViewAdapter.movePrevFolder();
        folderViewAdapter.notifyDataSetChanged();
        break;
      case R.id.btn_u_counter:
        //カウンターの表示切替
        folderViewAdapter.changeCounterFlg(true);
        folderViewAdapter.notifyDataSetChanged();
        break;
      case R.id.btn_u_book_plus:
        //書籍の新規登録
        if (null != bookInputlistener) {
          bookInputlistener.inputBookData();
        }
        break;
      case R.id.tgl_book_search:
        //本の検索エリアの表示切替
        swToggle(R.id.tgl_book_search, R.id.btn_c_book_search);
        break;
      case R.id.tgl_folder_move:
        //移動エリアの表示切替
        swToggle(R.id.tgl_folder_move, R.id.btn_c_folder_move);
        break;
      case R.id.btn_u_change_color:
        //色変更メニューを表示
        folderViewAdapter.getActivity().showColorBox();
        break;
      // While the help flag is true, the description dialog appears first and its buttons start
      // the reader. Once the user has declined further help, the reader starts at once.
      case R.id.btn_u_barcode:
        //バーコードリーダーの起動
        if (loadKeyBarcodeHelp()) {
          //説明を表示
          showBarcodeDescription();
        } else {
          readBarcode();
        }
        break;
      case R.id.tgl_book_save:
        //本の登録・編集エリアの表示切替
        swToggle(R.id.tgl_book_save, R.id.btn_c_book_save);
        break;
      case R.id.tgl_etc:
        //その他のエリアの表示切替
        swToggle(R.id.tgl_etc, R.id.btn_c_etc);
        break;
      case R.id.btn_u_up:
        //出力フォルダを１つ上に更新
        folderViewAdapter.moveUpFolder(null);
        folderViewAdapter.notifyDataSetChanged();
        break;
      case R.id.btn_u_home:
        //出力フォルダをトップに更新
        folderViewAdapter.moveHomeFolder();
        folderViewAdapter.notifyDataSetChanged();
        break;
      // Closing the color box calls the same showColorBox used to open it from btn_u_change_color.
      case R.id.btn_close_colorbox:
        //色変更エリアの表示切替
        folderViewAdapter.getActivity().showColorBox();
        break;
      default:
        break;
    }
  }

  /**
   * トグルの表示切替
   * @param toggleID
   * @param linearID
   */
  private void swToggle(int toggleID, int linearID)
  {
    //すべてのトグルを非表示に変更
    setAllToggleOff(toggleID);

    //クリックされたトグルのエリア表示読替
    ToggleButton toggleButton = folderViewAdapter.getActivity().findViewById(toggleID);
    // Each toggle id is paired with the panel layout it controls; the same four pairs appear in
    // setAllToggleOff.
    LinearLayout linear = folderViewAdapter.getActivity().findViewById(linearID);
    // By the time onClick runs, the ToggleButton has already flipped its checked state, so
    // isChecked gives the new state: checked shows the panel and unchecked hides it.
    if (toggleButton.isChecked()) {
      //クリックした場合、表示する
      linear.setVisibility(View.VISIBLE);
    } else {
      //クリックした場合、非表示にする
      linear.setVisibility(View.GONE);
    }
  }

  /**
   * トグルの表示を全て非表示に初期化
   * @param tID
   */
  private void setAllToggleOff(int tID)
  {
    //IDのマッピング
    HashMap<Integer, Integer> hashMap = new HashMap<>();
    // Maps each of the four toggles to its panel so every panel other than the tapped one can be
    // closed. Afterwards select mode is reset to 0, so any panel switch ends multi-select.
    hashMap.put(R.id.tgl_folder_move, R.id.btn_c_folder_move);
    hashMap.put(R.id.tgl_book_save, R.id.btn_c_book_save);
    hashMap.put(R.id.tgl_book_search, R.id.btn_c_book_search);
    hashMap.put(R.id.tgl_etc, R.id.btn_c_etc);

    //変更対象以外のトグルを非表示に変更
    for (Map.Entry<Integer, Integer> entry : hashMap.entrySet()) {
      // The Integer key is unboxed for comparison with the int id, so values are compared, not
      // object identity.
      if (entry.getKey() != tID) {
        //トグル部分を非表示にする
        ToggleButton toggleButton = folderViewAdapter.getActivity().findViewById(entry.getKey());
        LinearLayout linear = folderViewAdapter.getActivity().findViewById(entry.getValue());
        // Only open panels are closed. setChecked(false) changes the state without firing this
        // click listener, so closing other toggles never recurses into swToggle.
        if (toggleButton.isChecked()) {
          toggleButton.setChecked(false);
          linear.setVisibility(View.GONE);
        }
      }
    }

    //選択モードを通常に戻す
    folderViewAdapter.setSelectMode(0);
  }

  /**
   * フォルダの作成
   */
  private void createFolder()
  {
    // The folder name is entered as free text and is read only when the positive button is
    // pressed.
    MainActivity activity = folderViewAdapter.getActivity();
    final EditText editText = new EditText(activity);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.title_folder_create);
    builder.setMessage(R.string.msg_folder_create);
    //Viewの設定
    builder.setView(editText);
    builder.setPositiveButton(R.string.btn_folder_create_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String folder_name = editText.getText().toString();
        // A name that is empty or only whitespace is ignored and the dialog simply closes.
        // Otherwise the untrimmed text is passed on as the folder name, under the folder currently
        // shown.
        if (folder_name.trim().length() > 0) {
          //フォルダ名が存在する場合、フォルダを追加
          long parent_id = folderViewAdapter.getParentId();
          // A negative return from createFolder counts as failure and leaves the list as it is;
          // zero or more triggers a reload and redraw.
          if (folderViewAdapter.helper.tblFolder.createFolder(parent_id, folder_name) >= 0) {
            //フォルダ作成後、リロード
            folderViewAdapter.reloadFolder();
            //フォルダ作成後、表示を更新
            folderViewAdapter.notifyDataSetChanged();
          }
        }
      }
    });
    // A null listener makes Cancel just dismiss the dialog.
    builder.setNegativeButton(R.string.btn_folder_create_cancel, null);
    builder.show();
  }

  /**
   * 要素の切り取り(データをスタックに保存)
   */
  private void cutElement()
  {
    Context context = folderViewAdapter.getActivity();

    //要素をプッシュ
    int cut_count = folderViewAdapter.pushElements();

    String message;
    // pushElements returns how many selected elements were stored. With zero, only a message
    // appears and select mode stays as it was.
    if (cut_count == 0) {
      //選択項目なしメッセージ
      message = context.getResources().getString(R.string.err_pop_nodata);
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } else {
      //貼り付けメニューの表示
      Button button = folderViewAdapter.getActivity().findViewById(R.id.btn_u_paste);
      // The paste button appears only after a cut that stored at least one element. It is hidden
      // again once a paste places at least one.
      button.setVisibility(View.VISIBLE);

      //切り取りメッセージ
      message = cut_count + " " + context.getResources().getString(R.string.msg_pop_cut_count);
      // The count comes first; for example, cutting 3 elements shows "3 " followed by the
      // msg_pop_cut_count text.
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

      //切り取り完了したら、選択モードをキャンセル
      folderViewAdapter.setSelectMode(0);
    }
  }

  /**
   * 要素の貼り付け
   */
  private void pasteElement()
  {
    Context context = folderViewAdapter.getActivity();

    //要素をポップ
    int paste_count = folderViewAdapter.popElement();

    // popElement returns how many elements were placed. With zero or fewer, nothing changes on
    // screen and no message appears.
    if (paste_count > 0) {
      //貼り付けメニューの非表示
      Button button = folderViewAdapter.getActivity().findViewById(R.id.btn_u_paste);
      button.setVisibility(View.GONE);

      //選択モードに変更
      folderViewAdapter.changeMultiSelectIcon();

      //フォルダをリロード
      folderViewAdapter.reloadFolder();

      //フォルダ表示を更新
      folderViewAdapter.notifyDataSetChanged();

      //取得メッセージ
      String message = paste_count + context.getResources().getString(R.string.msg_pop_paste_count) + " "
          + context.getResources().getString(R.string.msg_pop_complete);
      // Unlike the cut message, no space follows the number: pasting 3 gives "3" directly followed
      // by msg_pop_paste_count, a space, and msg_pop_complete.
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 複数データ削除
   * １．選択データを取得
   * ２．ダイアログを表示
   * ３．項目を選択する
   * ３．削除
   */
  private void deleteMultiData()
  {
    Context context = folderViewAdapter.getActivity();

    //選択したデータを取得
    int delete_count = folderViewAdapter.pushElements();

    // The selection is counted with pushElements, the same call the cut action uses. With nothing
    // selected, a message appears and no dialog opens.
    if (delete_count == 0) {
      //削除対象データが存在しない場合、メッセージを表示して処理終了
      //選択項目なしメッセージ
      String message = context.getResources().getString(R.string.err_pop_nodata);
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    } else {
      //アラートダイアログ表示
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(context.getResources().getString(R.string.title_multi_delete));
      builder.setIcon(R.mipmap.caution);
      String message = context.getResources().getString(R.string.msg_multi_delete_1)
          + "\n\n" + context.getResources().getString(R.string.msg_multi_delete_2)
          + "\n" + context.getResources().getString(R.string.msg_multi_delete_3);
      builder.setMessage(message);
      builder.setPositiveButton(context.getResources().getString(R.string.btn_multi_delete_ok), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // ここに「OK」をタップした時の処理を記述
          MainActivity activity = folderViewAdapter.getActivity();
          // The task receives the adapter's whole current folder list and deletes only the
          // elements in it that are still marked selected.
          ArrayList<Element> data = folderViewAdapter.getFolderData();

          //データ処理の実行
          try {
            // The "start" argument reaches doInBackground but is not read there.
            new DeleteDatasAsyncTask(activity, folderViewAdapter, data).execute("start");
          } catch (Exception e) {
            //例外は無視
          }
        }
      });
      //キャンセルボタン(なにもしないでダイアログを閉じる)
      builder.setNegativeButton(context.getResources().getString(R.string.btn_multi_delete_cancel), null);
      builder.show();
    }
  }

  /**
   * バーコードリーダーの実行
   */
  private void readBarcode()
  {
    //設定のバーコードの種類に応じてリーダーを起動
    if(barcode_reader_type.equals("1")){
      //外部アプリを起動
      readOuterBarcode();
    }else{
      //内部コードを実行
      readInnerBarcode();
    }
  }

  /**
   * 内部プログラムを起動する
   */
  private void readInnerBarcode()
  {
    Activity activity = folderViewAdapter.getActivity();

    //内部プログラムの起動
    Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
    intent.putExtra("AutoFocus", true);
    intent.putExtra("UseFlash", true);
    intent.putExtra("AutoCapture", true);
    try {
      // If the capture activity cannot be resolved, the tap does nothing and no message is shown.
      activity.startActivityForResult(intent, REQUEST_CODE_BARCODE);
    } catch (ActivityNotFoundException e) {
      //処理なし
    }
  }

  /**
   * 外部プログラムを実行する
   */
  private void readOuterBarcode()
  {
    Activity activity = folderViewAdapter.getActivity();

    //外部アプリ起動
    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    // setPackage limits the SCAN intent to the ZXing Barcode Scanner app, so no chooser opens.
    // When that app is absent, startActivityForResult throws ActivityNotFoundException and the
    // catch below handles it.
    intent.setPackage("com.google.zxing.client.android");
    // ONE_D_MODE restricts scanning to one-dimensional barcode formats.
    intent.putExtra("SCAN_MODE", "ONE_D_MODE");
    try {
      // When the scanner app is missing, a dialog offers to open its Play Store page through a
      // market: URI, and the negative button just closes the dialog.
      activity.startActivityForResult(intent, REQUEST_CODE_BARCODE);
    } catch(ActivityNotFoundException e){
      // バーコードリーダーがインストールされていない
      new AlertDialog.Builder(activity)
          .setTitle(R.string.title_scanner_error)
          .setMessage(R.string.msg_scanner_error)
          .setPositiveButton(R.string.btn_scanner_positive, new DialogInterface.OnClickListener(){
            //OKボタンのリスナ
            @Override
            public void onClick(DialogInterface dialog, int which){
              //GooglePlayのbarcodeScanner取得先へ飛ぶ
              Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android");
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              folderViewAdapter.getActivity().startActivity(intent);
            }
          })
          .setNegativeButton(R.string.btn_scanner_negative, new DialogInterface.OnClickListener(){
            //キャンセルボタンのリスナ
            public void onClick(DialogInterface dialog, int which){
              dialog.dismiss();
            }
          }).show();
    }
  }

  /**
   * バーコードの説明ダイアログを表示
   */
  private void showBarcodeDescription()
  {
    Activity activity = folderViewAdapter.getActivity();
    //バーコードの説明
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getResources().getString(R.string.lbl_barcode_title));
    builder.setIcon(R.mipmap.caution);

    //レイアウトの設定
    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    // The layout is inflated without a parent because the dialog attaches it through setView.
    View view = layoutInflater.inflate(R.layout.alert_barcode_description, null, false);

    // Both buttons start the reader. Only the negative button also stores false, so
    // loadKeyBarcodeHelp skips this dialog on later taps.
    builder.setPositiveButton(activity.getResources().getString(R.string.brn_barcode_description_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //バーコードリーダーを実行
        readBarcode();
      }
    });

    builder.setNegativeButton(activity.getResources().getString(R.string.brn_barcode_description_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //今後は説明を表示しない
        saveKeyBarcodeHelp(false);
        //バーコードリーダーを実行
        readBarcode();
      }
    });
    builder.setView(view);

    builder.show();
  }

  /**
   * バーコードヘルプ表示の有無を取得
   * @return
   */
  private Boolean loadKeyBarcodeHelp()
  {
    Activity activity = folderViewAdapter.getActivity();
    // The flag defaults to true, so the help dialog appears on every barcode tap until the
    // negative button stores false.
    Boolean default_help = true;

    //キーを取得
    SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, activity.MODE_PRIVATE);

    //値の取得
    return preferences.getBoolean(BARCODE_HELP_SHOW, default_help);
  }

  /**
   * バーコードヘルプ表示の有無を保存
   * @param view_flg バーコードヘルプ表示の有無
   */
  private void saveKeyBarcodeHelp(Boolean view_flg)
  {
    Activity activity = folderViewAdapter.getActivity();

    //キーを取得
    SharedPreferences preferences = activity.getSharedPreferences(FILE_NAME, activity.MODE_PRIVATE);
    //値を保存
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(BARCODE_HELP_SHOW, view_flg);

    // apply updates the in-memory preferences at once and writes to disk later, so the next
    // loadKeyBarcodeHelp already sees the new value.
    editor.apply();
  }

  /**
   * 書籍登録のイベントリスナ
   */
  public interface BookInputListenerInterface extends EventListener
  {
    public void inputBookData();
  }

  /**
   * Each set method replaces any earlier listener and each remove method clears it. Because
   * onClick checks for null before every callback, a button whose listener is unset does nothing.
   */
  public void setBookInputListener(BookInputListenerInterface listener)
  {
    this.bookInputlistener = listener;
  }
  public void removeBookInputListener()
  {
    this.bookInputlistener = null;
  }

  /**
   * システム内検索のイベントリスナ
   */
  public interface SysSearchListenerInterface extends EventListener
  {
    public void sysSearch();
  }

  public void setSysSearchListener(SysSearchListenerInterface listener)
  {
    this.sysSearchlistener = listener;
  }
  public void removeSysSearchListener()
  {
    this.sysSearchlistener = null;
  }

  /**
   * 並び順のイベントリスナ
   */
  public interface SortOptionListenerInterface extends EventListener
  {
    public void selectSortOption();
  }

  public void setSortOptionListener(SortOptionListenerInterface listener)
  {
    this.sortOptionlistener = listener;
  }
  public void removeSortOptionListener()
  {
    this.sortOptionlistener = null;
  }

  /**
   * koboの検索のイベントリスナ
   */
  public interface KoboSearchListenerInterface extends EventListener
  {
    public void koboSearch();
  }

  public void setKoboSearchListener(KoboSearchListenerInterface listener)
  {
    this.koboSearchlistener = listener;
  }
  public void removeKoboSearchListener()
  {
    this.koboSearchlistener = null;
  }

  /**
   * シンプル新規登録のイベントリスナ
   */
  public interface SimpleNewSearchListenerInterface extends EventListener
  {
    public void simpleNewSearch();
  }

  public void setSimpleNewSearchListener(SimpleNewSearchListenerInterface listener)
  {
    this.simpleNewSearchlistener = listener;
  }
  public void removeSimpleNewSearchListener()
  {
    this.simpleNewSearchlistener = null;
  }

  /**
   * Web検索のイベントリスナ
   */
  public interface WebSearchListenerInterface extends EventListener
  {
    public void webSearch();
  }

  public void setWebSearchListener(WebSearchListenerInterface listener)
  {
    this.webSearchlistener = listener;
  }
  public void removeWebSearchListener()
  {
    this.webSearchlistener = null;
  }

  /**
   * JANコード検索のイベントリスナ
   */
  public interface JancodeSearchListenerInterface extends EventListener
  {
    public void jancodeSearch();
  }

  public void setJancodeSearchListener(JancodeSearchListenerInterface listener)
  {
    this.jancodeSearchlistener = listener;
  }
  public void removeJancodeSearchListener()
  {
    this.jancodeSearchlistener = null;
  }

  /**
   * 情報メニューのイベントリスナ
   */
  public interface ShowFaqListenerInterface extends EventListener
  {
    public void showFaq();
  }

  public void setShowFaqListener(ShowFaqListenerInterface listener)
  {
    this.showFaqlistener = listener;
  }
  public void removeShowFaqListener()
  {
    this.showFaqlistener = null;
  }

  /**
   * 無料版有料版メニューのイベントリスナ
   */
  public interface ShowFreePremiumListenerInterface extends EventListener
  {
    public void showFreePremium();
  }

  public void setShowFreePremiumListener(ShowFreePremiumListenerInterface listener)
  {
    this.showFreePremiumlistener = listener;
  }
  public void removeShowFreePremiumListener()
  {
    this.showFreePremiumlistener = null;
  }

  /**
   * 書籍情報選択のイベントリスナ
   */
  public interface BookSelectedListenerInterface extends EventListener
  {
    /**
     * Calls from this class always pass null, from the select-all and select-none buttons.
     */
    public void selectedBookData(Element data);
  }

  public void setBookSelectedListener(BookSelectedListenerInterface listener)
  {
    this.bookSelectedlistener = listener;
  }
  public void removeBookSelectedListener()
  {
    this.bookSelectedlistener = null;
  }

  /**
   *
   * 複数データを削除する処理
   */
  public class DeleteDatasAsyncTask extends AsyncTask<String, Integer , Long>
  {
    private MainFolderViewAdapter viewAdapter;
    ProgressDialog dialog;
    private ArrayList<Element> data;
    Context context;
    /**
     * Orientation helper built around the activity. onPreExecute locks the orientation and
     * onPostExecute unlocks it.
     */
    private clsOrientationUtil clsOri = null;

    /**
     * コンストラクタ
     * @param context
     * @param viewAdapter
     * @param data
     */
    public DeleteDatasAsyncTask(Context context, MainFolderViewAdapter viewAdapter, ArrayList<Element> data)
    {
      // The context must be an Activity: the constructor casts it for clsOrientationUtil and also
      // uses it for the progress dialog.
      this.context = context;
      this.viewAdapter = viewAdapter;
      this.data = data;

      //画面ローテーションで起動しないようにできるクラスを作成
      clsOri = new clsOrientationUtil((Activity)context);
    }

    @Override
    protected void onPreExecute() {
      //スクリーンロックする
      clsOri.lockOrientation();

      // プログレスダイアログを表示する
      this.dialog = new ProgressDialog(context);
      this.dialog.setTitle(context.getResources().getString(R.string.msg_delete_title));
      this.dialog.setMessage(context.getResources().getString(R.string.msg_delete_execution));
      //進捗ダイアログのスタイルを水平に設定
      this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      //キャンセル不可に設定
      this.dialog.setCancelable(false);
      //選択項目数を最大値に設定
      int cnt = viewAdapter.SelectedCount();
      // The bar's maximum is the adapter's selected count. With 5 selected elements the bar runs
      // from 0 to 5, rising by one per deleted element.
      this.dialog.setMax(cnt);
      this.dialog.setProgress(0);
      this.dialog.show();
    }

    @Override
    protected Long doInBackground(String... voids)
    {
      int cnt = 0;
      long rowid;
      // Runs on a background thread. isCancelled is checked before each element, so a cancel stops
      // between deletions rather than during one.
      Iterator<Element> iterator = this.data.iterator();
      while (iterator.hasNext()) {
        if (isCancelled()) {
          //キャンセル判定
          break;
        }

        //データの取得
        Element element = iterator.next();

        //選択データの場合
        if (element.getSelected()) {
          // cnt counts only selected elements, so the first deletion reports progress 1. Type 0
          // elements are deleted as folders through tblFolder, and every other type as a book
          // through tblBook. Each deleted element is then deselected, and the reload afterwards
          // rebuilds the list from the database.
          cnt++;
          //進捗状況の変更
          publishProgress(cnt);
          //IDの取得
          rowid = element.getId();

          //データに応じてデータ削除処理
          if (element.getType() == 0) {
            //フォルダ情報削除
            viewAdapter.helper.tblFolder.deleteFolderData(rowid);
          } else {
            //書籍情報削除
            viewAdapter.helper.tblBook.deleteBook(rowid);
          }

          //元のデータの選択状態を解除
          element.setSelected(false);
        }
      }

      // The result is always 0, and onPostExecute does not read it.
      return (long)0;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
      // Runs on the UI thread with the latest count from publishProgress and moves the horizontal
      // bar.
      dialog.setProgress(progress[0]);
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled. It restores the select icon,
     * reloads the folder and closes the progress dialog.
     */
    @Override
    protected void onCancelled()
    {
      //選択モードをポップ
      folderViewAdapter.changeMultiSelectIcon();

      //フォルダ再読み込み
      folderViewAdapter.reloadFolder();

      // ダイアログを閉じる
      dialog.dismiss();
    }

    /**
     * Runs on the UI thread after the loop ends. It restores the select icon, reloads the folder
     * so deleted rows disappear, closes the progress dialog and then releases the orientation lock
     * taken in onPreExecute.
     */
    @Override
    protected void onPostExecute(Long result)
    {
      //選択モードをポップ
      folderViewAdapter.changeMultiSelectIcon();

      //フォルダ再読み込み
      folderViewAdapter.reloadFolder();

      // ダイアログを閉じる
      dialog.dismiss();

      //スクリーンロック解除
      clsOri.unlockOrientation();
    }
  }
}
