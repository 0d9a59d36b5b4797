/*
 * Static helpers that build and show CustomAlertDialog instances. createAlertDialog sets up a
 * builder with the message, title, loading flag and buttons, always non-cancelable.
 * showAlertDialog builds that dialog and shows it at once, and showConfirmDialog wraps
 * showAlertDialog for a single OK button with no title.
 */
package com.dordator.android.utility;

import android.content.Context;

import com.dordator.android.R;
import com.dordator.android.view.CustomAlertDialog;

public class UIUtil {

	/**
	 * @see 单个按钮，无标题的Dialog
	 */
	public static void showConfirmDialog(final Context context, String message) {
		// The labels array holds one string, so the dialog gets a single button; every callback is
		// empty, so pressing it runs no code of the caller's.
		showAlertDialog(context, false, null, message, new String[] { context.getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
			}

			@Override
			public void neutralButtonClick() {
			}

			@Override
			public void negativeButtonClick() {
			}
		});
	}

	/**
	 * 提示框
	 */
	public static void showAlertDialog(final Context context, boolean isLoading, String title, String msg, final String[] buttons,
			final CustomAlertDialog.DialogButtonClickListener buttonClickListener) {
		CustomAlertDialog.Builder builder = createAlertDialog(context, isLoading, title, msg, buttons, buttonClickListener);
		builder.createDialog().show();
	}

	/**
	 * @see 提示框
	 * @param context
	 *            Context
	 * @param msg
	 *            String
	 * @param buttons
	 *            String[]
	 * @return Builder
	 */
	public static CustomAlertDialog.Builder createAlertDialog(final Context context, boolean isLoading, String title, String msg, final String[] buttons,
			final CustomAlertDialog.DialogButtonClickListener buttonClickListener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		// Applied to every dialog from these helpers, the loading variant included.
		builder.setCancelable(false);
		builder.addButton(buttons, buttonClickListener);
		return builder;
	}
}
