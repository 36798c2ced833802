package com.telriren.liveness.cw.libproject.dialog;

import android.app.Dialog;

public interface OnDialogClickListener {

    /**
     * @param viewId id of the clicked view in the dialog's layout
     */
    void onDialogClick(Dialog dialog, int viewId);
}
