/*
 * These tests drive MainActivity under Robolectric against the app database that a separate
 * DbHelper also opens, and they check that both see the same rows. Each test writes folders and
 * games through the helper before start(), because the activity fills its list during setup and
 * only picks up later writes on reload or navigation. UI steps go through click, press, answer and
 * pick, and each of these idles the main looper so that work posted by a listener has run before
 * the asserts. Parent id -1 places a row at the top level, as every test that seeds a top-level
 * row shows.
 */
package com.ixvelio.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelio.gamemanager.camera.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen, through MainActivity as the app starts it: the buttons and the list, then the
 * listeners it implements.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  /**
   * Made fresh for each test; seeding writes go through it and deletes and moves are read back
   * through it.
   */
  DbHelper helper;
  MainActivity activity;
  ListView list;

  @Before
  public void setUp()
  {
    // Only the database is opened here; building the activity is left to start() so that each test
    // can seed rows first.
    helper = new DbHelper(RuntimeEnvironment.getApplication());
  }

  void start()
  {
    // setup() takes the activity through create, start and resume, so the list already holds the
    // top folder's rows when it is looked up.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    list = activity.findViewById(R.id.list_folder);
  }

  long folder(long parent, String name)
  {
    return helper.tblFolder.createFolder(parent, name);
  }

  void game(long parent, String title)
  {
    // Raw SQL fills only parent_id and title. On an empty table SQLite gives rowids from 1 in
    // insertion order, and later tests depend on this when they read a game back by id.
    helper.getWritableDatabase().execSQL("INSERT INTO dat_game (parent_id, title) VALUES (?, ?)", new Object[]{parent, title});
  }

  void click(int id)
  {
    activity.findViewById(id).performClick();
    // Without the idle, work a click posts to the main looper, such as a dialog or a list refresh,
    // would not have run yet when the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void tap(int position)
  {
    // Passing no row view is enough for the list's item listener, and the position doubles as the
    // row id.
    list.performItemClick(null, position, position);
  }

  /**
   * Reads back each row as the adapter renders it, with a null convertView so every row is built
   * fresh. Folder rows end in "/", which is how the asserts tell folders from games.
   */
  List<String> rows()
  {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
    }
    return rows;
  }

  AlertDialog dialog()
  {
    // Dialogs stay reachable here after they are dismissed, so tests that care whether one is open
    // check isShowing() on it.
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  void answer(String text)
  {
    ((EditText) shadowOf(dialog()).getView()).setText(text);
    // Assumes the latest dialog's custom view is the EditText itself, as in the name, title and
    // search prompts.
    press(AlertDialog.BUTTON_POSITIVE);
  }

  void press(int which)
  {
    dialog().getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  int visibility(int id)
  {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void startListsFoldersThenGamesOfTheTopFolder()
  {
    // The game is added first and B before A, yet folders come first and in name order. "inside"
    // belongs to B, so it is not a top-level row.
    game(-1, "Zelda");
    long a = folder(-1, "B");
    folder(-1, "A");
    game(a, "inside");
    start();
    assertEquals(Arrays.asList("A/", "B/", "Zelda"), rows());
    assertEquals("/", activity.getTitle().toString());
  }

  @Test
  public void newFolderAppearsAndBlankNameDoesNothing()
  {
    start();
    click(R.id.btn_u_folder_plus);
    // A name of only spaces is refused, so the list stays empty.
    answer("   ");
    assertEquals(0, rows().size());
    click(R.id.btn_u_folder_plus);
    answer("Switch");
    assertEquals(Arrays.asList("Switch/"), rows());
  }

  @Test
  public void openFolderUpHomeAndReload()
  {
    long a = folder(-1, "A");
    folder(a, "A1");
    start();
    tap(0);
    assertEquals("/A", activity.getTitle().toString());
    tap(0);
    assertEquals("/A/A1", activity.getTitle().toString());
    // Up from /A/A1 goes back to /A. The game written after that shows only once reload re-reads
    // the folder.
    click(R.id.btn_u_up);
    assertEquals(Arrays.asList("A1/"), rows());
    game(a, "new game");
    click(R.id.btn_u_reload);
    assertEquals(Arrays.asList("A1/", "new game"), rows());
    tap(0);
    click(R.id.btn_u_home);
    assertEquals("/", activity.getTitle().toString());
    assertEquals(Arrays.asList("A/"), rows());
  }

  @Test
  public void prevAndNextStopAtTheEndsAndAtTheTop()
  {
    folder(-1, "A");
    folder(-1, "B");
    start();
    // At the top level next has no sibling to move to, so the path stays "/".
    click(R.id.btn_u_next);
    assertEquals("/", activity.getTitle().toString());
    tap(0);
    // A is the first folder by name, so prev stays on it. From B, the last one, next stays as
    // well.
    click(R.id.btn_u_prev);
    assertEquals("/A", activity.getTitle().toString());
    click(R.id.btn_u_next);
    assertEquals("/B", activity.getTitle().toString());
    click(R.id.btn_u_next);
    assertEquals("/B", activity.getTitle().toString());
  }

  @Test
  public void counterSwitchesTheGameCountOnAndOff()
  {
    long a = folder(-1, "A");
    game(a, "x");
    game(a, "y");
    start();
    click(R.id.btn_u_counter);
    // With the counter on, a folder row reads "A/ (2)", since A holds two games.
    assertEquals("A/ (2)", rows().get(0));
    click(R.id.btn_u_counter);
    assertEquals("A/", rows().get(0));
  }

  @Test
  public void multiSelectFlipsRowsSelectsAllAndNoneAndCancels()
  {
    folder(-1, "A");
    game(-1, "g");
    start();
    click(R.id.btn_u_multi_select);
    assertEquals(View.VISIBLE, visibility(R.id.btn_u_cut));
    tap(1);
    assertEquals(1, selected().size());
    tap(1);
    assertEquals(0, selected().size());
    click(R.id.btn_u_select_all);
    assertEquals(2, selected().size());
    click(R.id.btn_u_select_non);
    assertEquals(0, selected().size());
    click(R.id.btn_u_select_all);
    click(R.id.btn_u_cancel);
    assertEquals(0, selected().size());
    assertEquals(View.GONE, visibility(R.id.btn_u_cut));
    tap(0);
    assertEquals("/A", activity.getTitle().toString());
  }

  /**
   * Collects the adapter's items whose selected flag is set.
   */
  List<Element> selected()
  {
    List<Element> selected = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Element data = (Element) list.getAdapter().getItem(i);
      if (data.getSelected()) {
        selected.add(data);
      }
    }
    return selected;
  }

  @Test
  public void cutShowsPasteAndNothingSelectedGivesMessage()
  {
    game(-1, "g");
    start();
    click(R.id.btn_u_multi_select);
    // A cut with nothing selected only shows the no-data toast and leaves paste hidden.
    click(R.id.btn_u_cut);
    assertEquals(activity.getString(R.string.err_pop_nodata), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, visibility(R.id.btn_u_paste));
    tap(0);
    click(R.id.btn_u_cut);
    assertEquals(View.VISIBLE, visibility(R.id.btn_u_paste));
    // The toast puts the cut count before the message text: "1 " plus msg_pop_cut_count.
    assertEquals("1 " + activity.getString(R.string.msg_pop_cut_count), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void pasteMovesCutRowsButNeverAFolderIntoItselfOrBelow()
  {
    long a = folder(-1, "A");
    folder(a, "A1");
    game(-1, "g");
    start();
    click(R.id.btn_u_multi_select);
    // Select all takes A and g. The cut is followed by opening A and then A1, so the paste target
    // is a folder below A.
    click(R.id.btn_u_select_all);
    click(R.id.btn_u_cut);
    tap(0);
    tap(0);
    // Paste hides its button even though A was refused as a move into its own descendant.
    click(R.id.btn_u_paste);
    // A stays where it was; only the game moved into A1
    assertEquals(Arrays.asList("g"), rows());
    assertEquals(View.GONE, visibility(R.id.btn_u_paste));
    click(R.id.btn_u_home);
    assertEquals(Arrays.asList("A/"), rows());
  }

  @Test
  public void pasteOfAFolderIntoItselfMovesNothing()
  {
    folder(-1, "A");
    start();
    click(R.id.btn_u_multi_select);
    tap(0);
    click(R.id.btn_u_cut);
    tap(0);
    // Pasting A into A moves nothing, and the paste button stays visible.
    click(R.id.btn_u_paste);
    assertEquals(View.VISIBLE, visibility(R.id.btn_u_paste));
    assertEquals("/A", activity.getTitle().toString());
    assertEquals(0, rows().size());
  }

  @Test
  public void deleteRemovesSelectedFoldersWithAllTheyHoldAndGames()
  {
    long a = folder(-1, "A");
    long a1 = folder(a, "A1");
    game(a1, "deep");
    folder(-1, "B");
    game(-1, "g");
    start();
    click(R.id.btn_u_multi_select);
    click(R.id.btn_u_trashbox);
    assertEquals(activity.getString(R.string.err_pop_nodata), ShadowToast.getTextOfLatestToast());
    tap(0);
    // The rows are A/, B/ and g, so positions 0 and 2 select folder A and game g.
    tap(2);
    click(R.id.btn_u_trashbox);
    // The executor is swapped in before the dialog is confirmed, so the background delete queued
    // by the positive button waits until runAll(). The idle after it then delivers the result to
    // the list.
    PausedExecutorService executor = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(executor);
    press(AlertDialog.BUTTON_POSITIVE);
    executor.runAll();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("B/"), rows());
    // A total of 0 shows that the game two levels down, in A1, went with A, and g went too. The
    // empty name for A1 shows that the subfolder row itself is gone.
    assertEquals(0, (int) helper.tblBook.getBookTotalCount());
    assertEquals("", helper.tblFolder.getFolderName(a1));
  }

  @Test
  public void onlyOnePanelIsOpenAtATime()
  {
    start();
    // Opening the etc panel closes the folder-move panel, and a second tap on the same toggle
    // closes it.
    click(R.id.tgl_folder_move);
    assertEquals(View.VISIBLE, visibility(R.id.btn_c_folder_move));
    click(R.id.tgl_etc);
    assertEquals(View.VISIBLE, visibility(R.id.btn_c_etc));
    assertEquals(View.GONE, visibility(R.id.btn_c_folder_move));
    click(R.id.tgl_etc);
    assertEquals(View.GONE, visibility(R.id.btn_c_etc));
  }

  @Test
  public void colorBoxOpensSetsTheListColourAndCloses()
  {
    start();
    click(R.id.btn_u_change_color);
    assertEquals(View.VISIBLE, visibility(R.id.colorbox));
    // Takes the colour box's second child as the swatch, and expects the list background to take
    // on the swatch's background colour.
    View swatch = ((ViewGroup) activity.findViewById(R.id.colorbox)).getChildAt(1);
    swatch.performClick();
    assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), ((ColorDrawable) list.getBackground()).getColor());
    click(R.id.btn_close_colorbox);
    assertEquals(View.GONE, visibility(R.id.colorbox));
  }

  @Test
  public void barcodeHelpUntilDismissedForGoodThenTheBuiltInReader()
  {
    start();
    // While the help flag is unset, the barcode button first shows a help dialog, and OK starts
    // the built-in reader.
    click(R.id.btn_u_barcode);
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals(BarcodeCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    click(R.id.btn_u_barcode);
    assertTrue(dialog().isShowing());
    press(AlertDialog.BUTTON_NEGATIVE);
    shadowOf(activity).getNextStartedActivity();
    click(R.id.btn_u_barcode);
    assertFalse(dialog().isShowing());
    Intent reader = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(BarcodeCaptureActivity.class.getName(), reader.getComponent().getClassName());
  }

  @Test
  public void externalScannerMissingGivesTheStoreDialog()
  {
    // Value "1" selects the external scanner app. It is written before the activity is built.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("ini_value_barcode_reader", "1").commit();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Setting BARCODE_HELP_VIEW to false in "main.dat" skips the help dialog, so the button goes
    // straight to the scanner.
    activity.getSharedPreferences("main.dat", 0).edit().putBoolean("BARCODE_HELP_VIEW", false).commit();
    // With activity checking on, an intent that no activity resolves throws. This makes the
    // scanner app count as missing, and the error dialog appears.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    click(R.id.btn_u_barcode);
    assertEquals(activity.getString(R.string.title_scanner_error), shadowOf(dialog()).getTitle().toString());
    // Checking is turned off again so that the store intent from OK is recorded rather than
    // thrown.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void powerClosesTheScreen()
  {
    start();
    click(R.id.btn_u_power);
    // finish() has been called, but the lifecycle has not yet reached onDestroy.
    assertTrue(activity.isFinishing());
    assertFalse(activity.isDestroyed());
  }

  // ---- the listeners MainActivity implements ----

  void pick(int item)
  {
    // Clicks an entry of the latest list dialog, then idles so that the choice takes effect.
    shadowOf(dialog()).clickOnItem(item);
    shadowOf(Looper.getMainLooper()).idle();
  }

  List<String> items()
  {
    List<String> items = new ArrayList<>();
    for (CharSequence item : shadowOf(dialog()).getItems()) {
      items.add(item.toString());
    }
    return items;
  }

  @Test
  public void bookPlusStoresANonBlankTitleInTheFolderShown()
  {
    long a = folder(-1, "A");
    start();
    tap(0);
    click(R.id.btn_u_book_plus);
    answer(" ");
    assertEquals(0, rows().size());
    click(R.id.btn_u_book_plus);
    answer("Mario Kart");
    assertEquals(Arrays.asList("Mario Kart"), rows());
    // It is the first book in an empty table, so its id is 1, and its parent is the folder shown,
    // A.
    assertEquals(a, Long.parseLong(helper.tblBook.getBookColumnData(1, "parent_id")));
  }

  @Test
  public void tapOnAGameMovesItToAFolderHoldingSimilarGames()
  {
    long a = folder(-1, "A");
    helper.tblBook.createBook(a, "Other", "", "PS4", "");
    long id = helper.tblBook.createBook(-1, "Dragon Quest", "", "PS4", "");
    start();
    // Rows are A/ and Dragon Quest. In the dialog for the game, entry 1 names A, which already
    // holds another PS4 game, and picking it moves the game there.
    tap(1);
    assertEquals("Dragon Quest", shadowOf(dialog()).getTitle().toString());
    assertEquals("A", items().get(1));
    pick(1);
    assertEquals(Arrays.asList("A/"), rows());
    assertEquals(String.valueOf(a), helper.tblBook.getBookColumnData(id, "parent_id"));
  }

  @Test
  public void selectionChangesShowTheCountInTheTitle()
  {
    game(-1, "x");
    game(-1, "y");
    start();
    click(R.id.btn_u_multi_select);
    tap(0);
    // While rows are selected, the title shows the count. Cancel brings back the folder path.
    assertEquals(activity.getString(R.string.fmt_selected_count, 1), activity.getTitle().toString());
    click(R.id.btn_u_select_all);
    assertEquals(activity.getString(R.string.fmt_selected_count, 2), activity.getTitle().toString());
    click(R.id.btn_u_cancel);
    assertEquals("/", activity.getTitle().toString());
  }

  @Test
  public void systemSearchOpensAFolderWhoseGamesMatchOrSaysNone()
  {
    long a = folder(-1, "A");
    folder(a, "B");
    helper.tblBook.createBook(a, "Zelda Breath", "", "", "");
    start();
    click(R.id.btn_u_search);
    answer("Tetris");
    assertEquals(activity.getString(R.string.msg_search_nodata), ShadowToast.getTextOfLatestToast());
    click(R.id.btn_u_search);
    answer("Zelda");
    // Only A holds a matching game, so B, which is empty, is not offered.
    assertEquals(Arrays.asList("A"), items());
    pick(0);
    assertEquals("/A", activity.getTitle().toString());
  }

  @Test
  public void sortByRegistrationOrName()
  {
    folder(-1, "B");
    folder(-1, "A");
    start();
    click(R.id.btn_u_sort_down);
    // Entry 1 sorts by registration order, so B, created first, leads. Entry 0 sorts by name.
    pick(1);
    assertEquals(Arrays.asList("B/", "A/"), rows());
    click(R.id.btn_u_sort_down);
    pick(0);
    assertEquals(Arrays.asList("A/", "B/"), rows());
  }

  @Test
  public void simpleNewStoresTheChosenHardwareAndLabelOrSaysTheListIsEmpty()
  {
    start();
    click(R.id.btn_u_simple_new_search);
    assertEquals(activity.getString(R.string.msg_simple_new_nodata), ShadowToast.getTextOfLatestToast());
    for (int i = 0; i < 3; i++) {
      helper.tblBook.createBook(-1, "g" + i, "", "PS4", "SIE");
    }
    click(R.id.btn_u_simple_new_search);
    // Each entry reads hardware:label:count, here three PS4 games from SIE. After the pick, the
    // new title is stored as book 4 with that hardware and label.
    assertEquals(Arrays.asList("PS4:SIE:3"), items());
    pick(0);
    answer("New");
    assertEquals("PS4", helper.tblBook.getBookColumnData(4, "hardware"));
    assertEquals("SIE", helper.tblBook.getBookColumnData(4, "label"));
  }

  @Test
  public void koboAndWebSearchStartTheirIntents()
  {
    start();
    click(R.id.btn_u_kobo_search);
    answer("ドラクエ");
    // The query is percent-encoded as UTF-8 in the store's search URL.
    assertEquals("https://www.kobo.com/jp/ja/search?query=%E3%83%89%E3%83%A9%E3%82%AF%E3%82%A8",
        shadowOf(activity).getNextStartedActivity().getDataString());
    click(R.id.btn_u_web);
    answer("zelda");
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
    assertEquals("zelda", web.getStringExtra(SearchManager.QUERY));
  }

  @Test
  public void faqAndFreePremiumShowTheirInformation()
  {
    start();
    click(R.id.btn_u_show_faq);
    assertEquals(activity.getString(R.string.fmt_version, activity.getString(R.string.app_name), "1.0"),
        shadowOf(dialog()).getMessage().toString());
    click(R.id.btn_u_free_premium);
    assertEquals(activity.getString(R.string.msg_free_premium), shadowOf(dialog()).getMessage().toString());
  }

  @Test
  public void janOfAStoredGameOpensItAndAnUnknownOneIsStoredWithTheCode()
  {
    helper.tblBook.createBook(-1, "Known", "4988", "", "");
    start();
    click(R.id.btn_u_jancode);
    // A stored JAN opens that game's dialog. An unknown JAN instead asks for a title and stores a
    // new book under that code, here as id 2.
    answer("4988");
    assertEquals("Known", shadowOf(dialog()).getTitle().toString());
    click(R.id.btn_u_jancode);
    answer("4900");
    answer("Unknown");
    assertEquals(2, helper.tblBook.getIdFromJan("4900", -1));
  }

  @Test
  public void scannedCodeGoesTheJanPathAndCancelDoesNothing()
  {
    start();
    activity.getSharedPreferences("main.dat", 0).edit().putBoolean("BARCODE_HELP_VIEW", false).commit();
    click(R.id.btn_u_barcode);
    Intent reader = shadowOf(activity).getNextStartedActivityForResult().intent;
    // A cancelled scan leaves no dialog at all.
    shadowOf(activity).receiveResult(reader, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowAlertDialog.getLatestDialog());
    // An OK result carrying SCAN_RESULT takes the same path as a typed JAN. The unknown code asks
    // for a title, and the new book gets id 1.
    shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4977"));
    shadowOf(Looper.getMainLooper()).idle();
    answer("Scanned");
    assertEquals(1, helper.tblBook.getIdFromJan("4977", -1));
  }
}
