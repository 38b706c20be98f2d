/*
 * lockOrientation fixes the activity at its current screen orientation, and unlockOrientation lets
 * the sensor choose it again.
 */
package com.ixvelio.gamemanager;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 画面の向きを固定・解除する
 */
public class clsOrientationUtil
{
  private Activity activity;

  public clsOrientationUtil(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * 今の画面の向きのまま固定する
   */
  public void lockOrientation()
  {
    // LOCKED keeps whatever orientation the screen has at this moment.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
  }

  /**
   * センサーに従って向きを変えるように戻す
   */
  public void unlockOrientation()
  {
    // SENSOR lets the device's rotation decide again.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }
}
