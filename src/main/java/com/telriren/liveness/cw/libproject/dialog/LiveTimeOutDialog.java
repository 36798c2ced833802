package com.telriren.liveness.cw.libproject.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells its listener which view of the layout was clicked; every view with an id counts.
 */
public class LiveTimeOutDialog extends BaseDialog implements View.OnClickListener {

    public static final int SHOW_CENTER = 1;

    private OnDialogClickListener onDialogClickListener;

    public LiveTimeOutDialog(Context context, int layoutResId) {
        super(context, layoutResId);
        listenToClicks(getRootView());
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }

    /**
     * Shows the dialog in the middle of the screen for SHOW_CENTER, at the bottom otherwise.
     */
    public void show(int position) {
        if (getWindow() != null) {
            getWindow().setGravity(position == SHOW_CENTER ? Gravity.CENTER : Gravity.BOTTOM);
        }
        show();
    }

    @Override
    public void onClick(View view) {
        if (onDialogClickListener != null) {
            onDialogClickListener.onDialogClick(this, view.getId());
        }
    }

    private void listenToClicks(View view) {
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenToClicks(group.getChildAt(i));
            }
        }
    }
}
