/*
 * Closes the soft keyboard of the window that holds the given view, through the platform input
 * method service, passing no hide flags.
 */
package com.yy.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeUtil {

    /**
     * Hides the soft keyboard of the view's window.
     */
    public static void hideIME(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
