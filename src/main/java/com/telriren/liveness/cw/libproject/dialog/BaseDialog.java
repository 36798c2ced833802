/*
 * Shows a layout in a Dialog without a title and keeps its root view.
 */
package com.telriren.liveness.cw.libproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title whose content is the given layout.
 */
public class BaseDialog extends Dialog {

    private final View rootView;

    public BaseDialog(Context context, int layoutResId) {
        super(context);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(rootView);
    }

    public View getRootView() {
        return rootView;
    }
}
