/*
 * Holds one row of the folder list: its kind (0 folder, 1 game), its database id and its shown
 * name, plus a selection flag; only the flag can change after construction.
 */
package com.ixvelio.gamemanager;

/**
 * フォルダ一覧の1行（フォルダまたはゲーム）
 */
public class Element
{
  /** 種類 0:フォルダ 1:ゲーム */
  private int type;
  /** ID */
  private long id;
  /** 名前 */
  private String name;
  /** 選択状態 */
  private boolean selected = false;

  public Element(int type, long id, String name)
  {
    this.type = type;
    this.id = id;
    this.name = name;
  }

  public int getType()
  {
    return type;
  }

  public long getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public boolean getSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
}
