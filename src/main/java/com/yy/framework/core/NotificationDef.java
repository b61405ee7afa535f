package com.yy.framework.core;

public class NotificationDef {
    /**
     * Sent by YYDialog when a dialog is dismissed.
     */
    public static final int N_DIALOG_DISMISS = 1;
}
