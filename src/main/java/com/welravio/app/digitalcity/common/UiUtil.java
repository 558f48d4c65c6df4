/*
 * Builds the app's standard dialogs without showing them, so callers decide when to show and
 * dismiss them. It also shows or hides the soft keyboard through InputMethodManager. The
 * one-argument progress dialog passes the "sending" message to the resource-id overload.
 */
package com.welravio.app.digitalcity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welravio.app.digitalcity.R;

/**
 * The standard dialogs (progress, OK/cancel question, OK notice), returned unshown, and showing
 * or hiding the soft keyboard.
 */
public class UiUtil {

	/**
	 * A spinner shown while a request is being sent.
	 */
	public static Dialog getProgressDialog(Context context) {
		return getProgressDialog(context, R.string.dialog_sending);
	}

	public static Dialog getProgressDialog(Context context, int messageRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		// Indeterminate, so it spins without a percentage. Touching outside doesn't close it, but
		// cancelable is left at its default, so the back key still may.
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(messageRes));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A question with OK and cancel buttons.
	 */
	public static Dialog getDialog(Context context, int titleRes, int messageRes,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(R.string.dialog_ok, positive)
				.setNegativeButton(R.string.dialog_cancel, negative).create();
	}

	/**
	 * A notice with a single OK button.
	 */
	public static Dialog getOkDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, listener).create();
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies the window token that hiding the
			// keyboard needs.
			view = activity.getWindow().getDecorView();
		}
		hideSoftInput(view);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Flags 0 hide the keyboard however it was opened, not only when it was shown implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		// Focus comes first because the input method shows only for the focused view;
		// SHOW_IMPLICIT marks the request as not made explicitly by the user.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
