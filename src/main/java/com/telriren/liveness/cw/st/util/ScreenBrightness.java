/*
 * Raises the current window's brightness to 200 of 255 and keeps the screen on, after saving the
 * system brightness, and later reapplies that saved value.
 */
package com.telriren.liveness.cw.st.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightness {

  private int originalBrightness;
  private Activity activity;

  public void boostBrightness(final Activity activity) {
    this.activity = activity;
    // The activity must be stored first because the system value is read through its content
    // resolver.
    originalBrightness = readSystemBrightness();
    applyBrightness(200);
  }

  public void restoreBrightness() {
    applyBrightness(originalBrightness);
    // Clearing the activity makes any later restore call a no-op.
    activity = null;
  }

  private int readSystemBrightness() {
    if (activity != null) {
      // Falls back to 125 when the system setting is missing.
      return Settings.System.getInt(activity.getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS, 125);
    }
    return 0;
  }

  private void applyBrightness(int brightness) {
    if (activity != null) {
      final Window window = activity.getWindow();
      final WindowManager.LayoutParams layoutParams = window.getAttributes();
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // The window override takes a fraction, so 200 becomes 200 / 255 ≈ 0.78.
      layoutParams.screenBrightness = brightness / 255f;
      window.setAttributes(layoutParams);
    }
  }

}
