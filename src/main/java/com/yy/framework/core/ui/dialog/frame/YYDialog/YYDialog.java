/*
 * Base dialog that records every shown instance in a process-wide list of weak references, so
 * other code can ask whether any dialog is up or dismiss them all. show() registers the dialog and
 * makes sure cancel and dismiss wrappers are installed. On dismiss, the wrapper removes the dialog
 * from the list, runs the global listener and then the per-dialog listener, and posts
 * N_DIALOG_DISMISS. The global listeners and the show/hide callback are static and shared by every
 * instance, and the list methods synchronize on the class.
 */
package com.yy.framework.core.ui.dialog.frame.YYDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.yy.base.logger.MLog;
import com.yy.base.utils.ImeUtil;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YYDialog extends Dialog {
	private static final String TAG = "YYDialog";
    /**
     * Weak references let a dialog be collected while still listed; every loop skips cleared
     * entries, and no method here removes them.
     */
    private static ArrayList<WeakReference<Dialog>> sDialogs = new ArrayList<WeakReference<Dialog>>();
	private static DialogInterface.OnCancelListener sCancelListener;
	private static DialogInterface.OnDismissListener sDismissListener;
	private static OnDialogShowCallback sOnDialogShowCallback;
	/**
	 * When set by outside code, hasDialogShowing reports true without looking at the list.
	 */
	private static boolean sOtherPopShowing = false;

	public static void setOtherPopShowing(boolean showing) {
		sOtherPopShowing = showing;
	}

	/**
	 * Stays -1 until setDialogID is called.
	 */
	private int dialogId = -1;

	public YYDialog(@NonNull Context cnt) {
		super(cnt);
		removeWindowBackground();
	}

	public YYDialog(@NonNull Context cnt, @StyleRes int themeResId) {
		super(cnt, themeResId);
		removeWindowBackground();
	}

	protected YYDialog(@NonNull Context cnt, boolean cancelable,
                       @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(cnt, cancelable, cancelListener);
		removeWindowBackground();
	}

	/**
	 * Makes the window background transparent and centers the dialog.
	 */
	private void removeWindowBackground() {
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setGravity(Gravity.CENTER);
		}
	}

	public interface MyOnCancelListener extends OnCancelListener {}

	private OnCancelListener mCancelListener;
	@Override
	public void setOnCancelListener(@Nullable final OnCancelListener listener) {
		// The getter returns this raw listener, not the wrapper handed to the platform.
		mCancelListener = listener;
		// The wrapper runs the global listener first, then the caller's.
		super.setOnCancelListener(new MyOnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (sCancelListener != null) {
					sCancelListener.onCancel(dialog);
				}
				if (null != listener) {
					listener.onCancel(dialog);
				}
			}
		});
	}

	public OnDismissListener getDismisslistener() {
		return mDismissListener;
	}

	public OnCancelListener getCancellistener() {
		return mCancelListener;
	}

	private OnDismissListener mDismissListener;

	@Override
	public void setOnDismissListener(@Nullable final OnDismissListener listener) {
		// As with cancel, getDismisslistener returns the caller's listener rather than the
		// wrapper.
		mDismissListener = listener;
		// Order on dismiss: leave the registry, run the global listener, run the caller's
		// listener, then broadcast N_DIALOG_DISMISS.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteShowDialog(YYDialog.this);
				if (sDismissListener != null) {
					sDismissListener.onDismiss(dialog);
				}
				if (null != listener) {
					listener.onDismiss(dialog);
				}
				NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_DIALOG_DISMISS));
			}
		});
	}

	@Override
	public void show() {
		// Registration happens before super.show(). An exception from show is logged, not
		// rethrown, and takes the dialog out of the registry again.
		YYDialog.addShowDialog(this);
		// The no-op listeners force the wrappers to be installed; without the dismiss wrapper,
		// dismissing would leave the dialog listed and skip the global listener and the
		// notification.
		if (mDismissListener == null) {
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {}
			});
		}
		if (mCancelListener == null){
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}
		try {
			super.show();
		} catch (Exception e) {
			MLog.error(TAG, e);
			deleteShowDialog(this);
		}
	}

	/**
	 * Reaches a dialog only through its wrapper, so it applies to every YYDialog once show() or a
	 * setter has run.
	 */
	public static void setGlobalDialogCancelListener(OnCancelListener sCancelListener) {
		YYDialog.sCancelListener = sCancelListener;
	}

	public static void setGlobalDialogDismissListener(OnDismissListener sDismissListener) {
        YYDialog.sDismissListener = sDismissListener;
    }

	public static void setOnDialogShowCallback(OnDialogShowCallback callback) {
		YYDialog.sOnDialogShowCallback = callback;
	}

	public static OnCancelListener getGlobalListener() {
		return sCancelListener;
	}

	public static OnDismissListener getGlobalDismissListener() {
		return sDismissListener;
	}

    /**
     * Duplicates are detected by identity and added only once, but onDialogShow fires on every
     * call, duplicates included.
     */
    public static synchronized void addShowDialog(Dialog dialog) {
		boolean exist = false;
		Dialog itemDialog = null;
		for (WeakReference<Dialog> item : sDialogs) {
			itemDialog = item.get();
			if (itemDialog != null && itemDialog == dialog) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			sDialogs.add(new WeakReference<Dialog>(dialog));
		}
		if (sOnDialogShowCallback != null) {
			sOnDialogShowCallback.onDialogShow(dialog);
		}
	}

	/**
	 * Removes the first live matching entry and stops. onDialogHide fires even when the dialog was
	 * not listed, for example after a failed show.
	 */
	public static synchronized void deleteShowDialog(Dialog dialog) {
		Dialog itemDialog = null;
		for (WeakReference<Dialog> item : sDialogs) {
			itemDialog = item.get();
			if (itemDialog != null && itemDialog == dialog) {
				sDialogs.remove(item);
				break;
			}
		}
		if (sOnDialogShowCallback != null) {
			sOnDialogShowCallback.onDialogHide(dialog);
		}
	}

	/**
	 * A listed dialog counts only while isShowing() is true, so one registered just before
	 * super.show() returns false until its window is up.
	 */
	public static synchronized boolean hasDialogShowing() {
    	if (sOtherPopShowing) {
			MLog.info(TAG, "has other popWindow showing");
    		return true;
		}
		Dialog itemDialog = null;
		for (WeakReference<Dialog> item : sDialogs) {
			itemDialog = item.get();
			if (itemDialog != null && itemDialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dismisses each live, showing dialog; the hidden ones stay listed.
	 */
	public static synchronized void hideAllDialog() {
		Dialog itemDialog = null;
		for (WeakReference<Dialog> item : sDialogs) {
			itemDialog = item.get();
			if (itemDialog != null && itemDialog.isShowing()) {
				itemDialog.dismiss();
			}
		}
	}

	@Override
	public void dismiss() {
		// Hides the soft keyboard while the focused EditText is still attached, before the window
		// goes away.
		View curfocus = getCurrentFocus();
		if (curfocus instanceof EditText) {
			ImeUtil.hideIME(getContext(), curfocus);
		}
		super.dismiss();
	}

	public interface OnDialogShowCallback {
		public void onDialogShow(Dialog dialog);

		public void onDialogHide(Dialog dialog);
	}

	public void setDialogID(int id) {
		this.dialogId = id;
	}

	public int getDialogId() {
		return this.dialogId;
	}
}
