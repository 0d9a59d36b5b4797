/*
 * Shows a menu dialog at the bottom of the screen with three items built in code: delete, forward
 * and cancel. Delete and forward close the dialog and then report their index constant to the
 * caller's callback. Cancel, a touch outside and the back key cancel the dialog, which reaches the
 * cancel listener instead. showSheet returns the dialog it has already shown, so callers can
 * dismiss it themselves.
 */
package com.mirero.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 从屏幕底部弹出的操作菜单(收藏详情): 删除、转发、取消.
 * 选择一项时调用 OnActionSheetSelected.onClick(该项的序号), 取消时调用 OnCancelListener.
 */
public class ActionSheet {

	/** 删除 */
	public static final int INDEX_DELETE = 0;
	/** 转发 */
	public static final int INDEX_FORWARD = 2;

	/**
	 * Receives INDEX_DELETE or INDEX_FORWARD, never the cancel item.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * Private, so the class is used only through its static method.
	 */
	private ActionSheet() {
	}

	/**
	 * The callback may not be null, because it is called with no check once delete or forward is
	 * tapped. The cancel listener may be null, in which case cancelling does nothing more.
	 */
	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// The listeners below capture this local, which is why it is final.
		final Dialog dialog = new Dialog(context);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Items are added top to bottom in the order delete, forward, cancel.
		layout.addView(createItem(context, R.string.delete_lable, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first closes the sheet before the callback runs, so the callback can
				// open another dialog without the sheet still on top.
				dialog.dismiss();
				actionSheetSelected.onClick(INDEX_DELETE);
			}
		}));
		// Reports INDEX_FORWARD, which is 2, not its position 1, so callers must compare with the
		// constants.
		layout.addView(createItem(context, R.string.forwarding, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				actionSheetSelected.onClick(INDEX_FORWARD);
			}
		}));
		layout.addView(createItem(context, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so the cancel listener set below is called.
				dialog.cancel();
			}
		}));

		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// getWindow can return null, and the bottom placement and full width are applied only when
		// it does not.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// A touch outside cancels the dialog, with the same effect as the cancel item.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	private static TextView createItem(Context context, int textRes, View.OnClickListener listener) {
		// Converts 14 dp to pixels for the current screen; for example, at density 2.0 this is 28
		// px, and the int cast drops any fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		TextView item = new TextView(context);
		item.setText(textRes);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		// Text size is given in sp, so it follows the user's font scale.
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		item.setOnClickListener(listener);
		return item;
	}
}
