package com.yy.framework.core.ui.dialog.frame;

import android.content.Context;

import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;

/**
 * A window's view of the dialogs over it.
 */
public class DialogLinkManager {

    public DialogLinkManager(Context context) {
    }

    public boolean isDialogShowing() {
        return YYDialog.hasDialogShowing();
    }
}
