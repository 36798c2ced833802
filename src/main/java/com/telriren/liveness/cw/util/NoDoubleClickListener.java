/*
 * Forwards a click only when more than 1000 ms have passed since the last forwarded click;
 * suppressed clicks do not restart the timer.
 */
package com.telriren.liveness.cw.util;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long deltaTime = currentTime - lastClickTime;
        // lastClickTime starts at 0, so the first click always passes.
        if (deltaTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }
}
