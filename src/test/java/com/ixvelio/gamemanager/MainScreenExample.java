package com.ixvelio.gamemanager;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the main screen shows.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample
{
  @Test
  public void start()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.list_folder);
    System.out.println("title: " + activity.getTitle());
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      System.out.println("row: " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
    }
  }
}
