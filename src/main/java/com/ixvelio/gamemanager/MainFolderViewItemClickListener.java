/*
 * Handles taps on folder-view items according to the adapter's select mode. In mode 0, a type 0
 * element (a folder) is opened one level down and any other element goes to the edit listener. In
 * every other mode, the tapped element's selection is flipped, the view redrawn and the selection
 * listener notified. Both listeners are optional and skipped when null.
 */
package com.ixvelio.gamemanager;

import android.view.View;
import android.widget.AdapterView;

import java.util.EventListener;

/**
 * フォルダをクリックした場合のイベント
 */
public class MainFolderViewItemClickListener implements AdapterView.OnItemClickListener
{
  /** フォルダ表示を管理するオブジェクト */
  private MainFolderViewAdapter folderViewAdapter = null;
  /** 書籍をエディットするイベント */
  private BookEdit2ListenerInterface bookEditlistener = null;
  /** 書籍選択をするイベント */
  private BookSelected2ListenerInterface bookSelectedlistener = null;

  /**
   * コンストラクタ
   * @param folderViewAdapter
   */
  public MainFolderViewItemClickListener(MainFolderViewAdapter folderViewAdapter)
  {
    //メンバ変数設定
    this.folderViewAdapter = folderViewAdapter;
  }

  /**
   * フォルダクリック処理
   * @param parent
   * @param view
   * @param position
   * @param id
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The cast assumes the adapter's getItem returns an Element for every position.
    Element data = (Element)folderViewAdapter.getItem(position);
    if (folderViewAdapter.getSelectMode() == 0) {
      //通常モード
      if (data.getType() == 0) {
        //フォルダの場合、次の階層に移動
        folderViewAdapter.moveDownFolder(data);
        folderViewAdapter.notifyDataSetChanged();
      } else {
        //本情報の場合、本情報の編集を依頼
        if(null != bookEditlistener){
          bookEditlistener.editBookData(data);
        }
      }
    } else {
      //複数選択モードの場合
      //選択状態を変更
      data.setSelected(!data.getSelected());

      //フォルダ表示を更新
      folderViewAdapter.notifyDataSetChanged();

      //選択・解除状況を連携
      if(null != bookSelectedlistener){
        // The element passed here already carries its new selection state, since it was flipped
        // before this call.
        bookSelectedlistener.selectedBookData(data);
      }
    }
  }

  /**
   * ブックエディットのイベントリスナ
   */
  public interface BookEdit2ListenerInterface extends EventListener
  {
    public void editBookData(Element data);
  }

  public void setBookEdit2Listener(BookEdit2ListenerInterface listener)
  {
    this.bookEditlistener = listener;
  }
  public void removeBookEdit2Listener()
  {
    this.bookEditlistener = null;
  }

  /**
   * ブック選択リスナ
   */
  public interface BookSelected2ListenerInterface extends EventListener
  {
    public void selectedBookData(Element data);
  }

  public void setBookSelected2Listener(BookSelected2ListenerInterface listener)
  {
    this.bookSelectedlistener = listener;
  }
  public void removeBookSelected2Listener()
  {
    this.bookSelectedlistener = null;
  }
}
