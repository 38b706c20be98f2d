/*
 * Checks the folder table's public calls under Robolectric, on a small tree built in setUp: folder
 * A at the top with B inside it, and C at the top. Tests insert games with plain SQL where they
 * need them. Results are compared by id, name, path and row count.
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
import java.util.LinkedHashMap;

/**
 * The public calls of DbTblDatFolder, on rows inserted with plain SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTblDatFolderTest
{
  DbHelper helper;
  DbTblDatFolder tbl;
  /**
   * Ids of the three folders from setUp.
   */
  long a, b, c;

  /** Folders A > B and C at the top. */
  @Before
  public void setUp()
  {
    helper = new DbHelper(RuntimeEnvironment.getApplication());
    helper.tblFolder.createInitialData();
    tbl = helper.tblFolder;
    a = folder(-1, "A");
    b = folder(a, "B");
    c = folder(-1, "C");
  }

  long folder(long parent, String name)
  {
    return insert("INSERT INTO dat_folder (parent_id, name) VALUES (?, ?)", parent, name);
  }

  long game(long parent, String title, String hardware, String label)
  {
    return insert("INSERT INTO dat_game (parent_id, title, hardware, label) VALUES (?, ?, ?, ?)", parent, title, hardware, label);
  }

  long insert(String sql, Object... values)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sql, values);
    return DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
  }

  long count(String table)
  {
    return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
  }

  @Test
  public void initialDataAddsNothingOnceTheTableHasRows()
  {
    tbl.createInitialData();
    // Only the three folders from setUp exist, so the second createInitialData call added no
    // folder rows.
    assertEquals(3, count("dat_folder"));
  }

  @Test
  public void parentOfAFolder()
  {
    assertEquals(a, tbl.getParentParentId(b));
    assertEquals(-1, tbl.getParentParentId(a));
    // An unknown id gives -1, the same as a folder at the top.
    assertEquals(-1, tbl.getParentParentId(99));
  }

  @Test
  public void nameOfAFolder()
  {
    assertEquals("B", tbl.getFolderName(b));
    assertEquals("", tbl.getFolderName(99));
  }

  @Test
  public void pathListRunsFromTheTopDown()
  {
    long b2 = folder(b, "B");
    LinkedHashMap<Long, String> path = tbl.getPathListFromId(b2);
    // Keys are ids, so a repeated name at a deeper level keeps its own entry; the order runs from
    // the top down to the given folder.
    assertEquals(Arrays.asList(a, b, b2), new ArrayList<>(path.keySet()));
    assertEquals(Arrays.asList("A", "B", "B"), new ArrayList<>(path.values()));
    // The top folder itself has no path entries.
    assertTrue(tbl.getPathListFromId(-1).isEmpty());
  }

  @Test
  public void pathOfAFolderAndOfTheTop()
  {
    assertEquals("/A/B", tbl.getPathFromId(b));
    assertEquals("/", tbl.getPathFromId(-1));
  }

  @Test
  public void ancestorIsSelfParentOrTopButNotAnUnrelatedFolder()
  {
    // isIdAncestor(x, y) gives 0 when y is x, one of x's ancestors or the top -1, and 1 otherwise,
    // even when y lies below x.
    assertEquals(0, tbl.isIdAncestor(b, b));
    assertEquals(0, tbl.isIdAncestor(b, a));
    assertEquals(0, tbl.isIdAncestor(b, -1));
    assertEquals(1, tbl.isIdAncestor(b, c));
    assertEquals(1, tbl.isIdAncestor(a, b));
  }

  @Test
  public void createFolderStoresNameParentAndTime()
  {
    long id = tbl.createFolder(c, "New");
    assertEquals("New", tbl.getFolderName(id));
    assertEquals(c, tbl.getParentParentId(id));
    String dtm = DatabaseUtils.stringForQuery(helper.getReadableDatabase(), "SELECT c_dtm FROM dat_folder WHERE _id=" + id, null);
    // c_dtm is stored as text in yyyy/MM/dd HH:mm:ss form.
    assertTrue(dtm, dtm.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
  }

  @Test
  public void deleteFolderRemovesTheWholeTree()
  {
    game(a, "in A", "", "");
    game(b, "in B", "", "");
    long kept = game(c, "in C", "", "");
    // 4 counts A, B and the game in each; C and its game remain.
    assertEquals(4, tbl.deleteFolderData(a));
    assertEquals(1, count("dat_folder"));
    assertEquals("in C", helper.tblBook.getBookName(kept));
    assertEquals(1, count("dat_game"));
  }

  @Test
  public void changeParentOfElementsMovesFoldersOnly()
  {
    long g = game(-1, "g", "", "");
    SQLiteDatabase db = helper.getWritableDatabase();
    // Only the folder element moves; the game element is skipped, so its parent stays -1.
    assertEquals(1, tbl.changeParent(db, c, new ArrayList<>(Arrays.asList(new Element(0, a, ""), new Element(1, g, "")))));
    assertEquals(c, tbl.getParentParentId(a));
    assertEquals("-1", helper.tblBook.getBookColumnData(g, "parent_id"));
  }

  @Test
  public void countBookInFolderCountsDirectGamesOnly()
  {
    game(a, "x", "", "");
    game(b, "y", "", "");
    // The game in B is not counted for A, so only direct children count.
    assertEquals(1, tbl.countBookInFolder(a));
    assertEquals(0, tbl.countBookInFolder(c));
  }

  @Test
  public void foldersInBookAttrMatchHardwareLabelAndTitleWithTheTopAsMinusOne()
  {
    game(a, "Dragon Quest XI S", "PS4", "");
    game(-1, "Mario", "Switch", "Nintendo");
    game(c, "Tetris", "GB", "");
    // A slash-joined hardware matches each part, finding the game at the top and the one in A; the
    // top folder is keyed -1 and comes first.
    assertEquals(Arrays.asList(-1L, a), new ArrayList<>(tbl.getFoldersInBookAttr("PS4/Switch", "", "", "").keySet()));
    // Label matching ignores spaces, and the top folder's value is a fixed label, not a row name.
    assertEquals("　>> トップフォルダ(ホーム)", tbl.getFoldersInBookAttr("", "Nin tendo", "", "").get(-1L));
    // A hardware value of one space matches nothing.
    assertTrue(tbl.getFoldersInBookAttr(" ", "", "", "").isEmpty());
  }

  @Test
  public void foldersInBookAttrTitleRule()
  {
    game(a, "Dragon Quest XI S", "", "");
    game(c, "Mario", "", "");
    // four characters are too short, five to ten are used whole
    assertTrue(tbl.getFoldersInBookAttr("", "", "Mari", "").isEmpty());
    // Map values are the folder names.
    assertEquals("C", tbl.getFoldersInBookAttr("", "", "Mario", "").get(c));
    assertTrue(tbl.getFoldersInBookAttr("", "", "DragonQueX", "").isEmpty());
    // past ten characters only the first nine are searched, spaces left out
    assertEquals("A", tbl.getFoldersInBookAttr("", "", "Dragon Quest XX", "").get(a));
    // The last argument is matched against the stored reading, which these inserts leave unset, so
    // the same kind of text finds nothing there.
    assertTrue(tbl.getFoldersInBookAttr("", "", "", "DragonQuestXX").isEmpty());
  }
}
