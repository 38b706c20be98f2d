/*
 * Checks the game table's public calls under Robolectric. Each test inserts rows into dat_game,
 * and into dat_folder where needed, with plain SQL through the helper, then compares the table's
 * answers with fixed values. Inserted games sit in the top folder, parent -1, unless a test moves
 * them.
 */
package com.ixvelio.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The public calls of DbTblDatBook, on rows inserted with plain SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTblDatBookTest
{
  DbHelper helper;
  DbTblDatBook tbl;

  @Before
  public void setUp()
  {
    helper = new DbHelper(RuntimeEnvironment.getApplication());
    // Folder data is prepared the same way the app does it at startup.
    helper.tblFolder.createInitialData();
    tbl = helper.tblBook;
  }

  /** Inserts a game with title, hardware, label; returns its id. */
  long game(String title, String hardware, String label)
  {
    return insert("INSERT INTO dat_game (parent_id, title, hardware, label) VALUES (-1, ?, ?, ?)", title, hardware, label);
  }

  long insert(String sql, Object... values)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sql, values);
    // last_insert_rowid belongs to a connection, so it is read on the same db that ran the insert.
    return DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
  }

  String query(String sql)
  {
    return DatabaseUtils.stringForQuery(helper.getReadableDatabase(), sql, null);
  }

  @Test
  public void nameInmodeAndColumnDataOfOneGame()
  {
    long id = insert("INSERT INTO dat_game (parent_id, title, inmode, hardware) VALUES (-1, 'Zelda', 'barcode', 'Switch')");
    assertEquals("Zelda", tbl.getBookName(id));
    assertEquals("barcode", tbl.getBookInmode(id));
    assertEquals("Switch", tbl.getBookColumnData(id, "hardware"));
    // One past the inserted id has no row, and the name comes back as an empty string.
    assertEquals("", tbl.getBookName(id + 1));
  }

  @Test
  public void deleteBookReturnsTheCountLessOne()
  {
    long id = game("a", "", "");
    // deleteBook returns one less than the rows removed: 0 for the one game, -1 once it is gone.
    assertEquals(0, tbl.deleteBook(id));
    assertEquals(-1, tbl.deleteBook(id));
    assertEquals(0, (int) tbl.getBookTotalCount());
  }

  @Test
  public void changeParentOfElementsMovesGamesOnly()
  {
    long id = game("a", "", "");
    insert("INSERT INTO dat_folder (parent_id, name) VALUES (-1, 'f')");
    SQLiteDatabase db = helper.getWritableDatabase();
    // Both elements carry the game's id, but only the type 1 element counts for this table, so one
    // row moves to parent 7 and the folder keeps -1.
    int moved = tbl.changeParent(db, 7, new ArrayList<>(Arrays.asList(new Element(1, id, ""), new Element(0, id, ""))));
    assertEquals(1, moved);
    assertEquals("7", query("SELECT parent_id FROM dat_game"));
    assertEquals("-1", query("SELECT parent_id FROM dat_folder"));
  }

  @Test
  public void changeParentOfOneGame()
  {
    long id = game("a", "", "");
    assertTrue(tbl.changeParent(id, 3));
    assertEquals("3", tbl.getBookColumnData(id, "parent_id"));
  }

  @Test
  public void idFromJanFindsOtherGamesOnly()
  {
    long id = insert("INSERT INTO dat_game (parent_id, title, jan) VALUES (-1, 'a', '4901')");
    assertEquals(id, tbl.getIdFromJan("4901", -1));
    // Passing the game's own id as the second argument skips it, so its own code finds nothing and
    // gives 0.
    assertEquals(0, tbl.getIdFromJan("4901", id));
    assertEquals(0, tbl.getIdFromJan("4902", -1));
  }

  @Test
  public void groupingModesLeaveBlanksOutMostUsedFirst()
  {
    for (String mode : new String[]{"b", "a", "c", "c", ""}) {
      insert("INSERT INTO dat_game (parent_id, title, inmode) VALUES (-1, 't', ?)", mode);
    }
    // Counts are c 2, a 1, b 1 plus one blank; the blank drops, the most used comes first and
    // equal counts follow name order, giving c, a, b.
    assertEquals(Arrays.asList("c", "a", "b"), tbl.loadGroupingModeData());
  }

  @Test
  public void groupingHardwareCountsAndKeepsTheFiftyMostUsed()
  {
    for (int i = 0; i < 51; i++) {
      game("t", "hw" + (100 + i), "");
    }
    game("t", "PS4", "");
    game("t", "PS4", "");
    game("t", "", "");
    List<String> list = tbl.loadGroupingHardwareData();
    // There are 52 distinct non-blank hardware names (51 generated plus the doubled one), and only
    // fifty are kept.
    assertEquals(50, list.size());
    // Each entry is the count right-aligned, a counter word and a full-width space, then the name;
    // the doubled name leads with 2, and ties follow name order, so hw100 comes next.
    assertEquals("    2本　PS4", list.get(0));
    assertEquals("    1本　hw100", list.get(1));
  }

  @Test
  public void groupingLabelsStripSpacesAndKeepTheFiftyMostUsed()
  {
    game("t", "", "S I E");
    game("t", "", "SIE　");
    game("t", "", "SIE");
    for (int i = 0; i < 50; i++) {
      game("t", "", "lb" + (100 + i));
    }
    List<String> list = tbl.loadGroupingLabelData();
    assertEquals(50, list.size());
    // Three spellings that differ only by ordinary and full-width spaces merge into one label
    // counted 3.
    assertEquals("    3本　SIE", list.get(0));
  }

  @Test
  public void totalCountOfTheShelf()
  {
    game("a", "", "");
    game("b", "", "");
    assertEquals(2, (int) tbl.getBookTotalCount());
  }

  @Test
  public void simpleNewItemsSplitHardwareAndNeedThreeGames()
  {
    for (int i = 0; i < 3; i++) {
      game("t", "PS4/Switch", "L");
    }
    game("t", "PS4", "L");
    game("t", "PS:5", "L");
    game("t", "PS:5", "L");
    game("t", "PS:5", "L:x");
    game("t", "Xbox", "L");
    game("t", "Xbox", "L");
    // A slash-joined hardware counts toward each part, so the first part reaches 4 with the single
    // game and the second 3. Pairs under three games are left out, and the colon in label L:x
    // keeps that game from counting with label L.
    assertEquals(new HashSet<>(Arrays.asList("PS4:L:4", "Switch:L:3")), new HashSet<>(tbl.loadHardwareDataForSimpleNewItem()));
    game("t", "PS:5", "L");
    // The third matching game lifts the colon-named hardware to three, and its colon comes back as
    // a semicolon so the entry still splits into three fields.
    assertTrue(tbl.loadHardwareDataForSimpleNewItem().contains("PS;5:L:3"));
  }

  @Test
  public void updateBdateSqlFillsEmptyPurchaseDatesFromCreation()
  {
    insert("INSERT INTO dat_game (parent_id, title, c_dtm) VALUES (-1, 'a', '2026/01/02 10:11:12')");
    insert("INSERT INTO dat_game (parent_id, title, c_dtm, bdate) VALUES (-1, 'b', '2026/01/02 10:11:12', '2025/12/31')");
    helper.getWritableDatabase().execSQL(tbl.createSqlUpdateBdate());
    // An empty purchase date takes the date part of c_dtm, and one already set is left alone.
    assertEquals("2026/01/02", query("SELECT bdate FROM dat_game WHERE title='a'"));
    assertEquals("2025/12/31", query("SELECT bdate FROM dat_game WHERE title='b'"));
  }
}
