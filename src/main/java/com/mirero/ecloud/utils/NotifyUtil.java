/*
 * Process-wide helper for toasts, modal dialogs built from shared layouts, and a few time helpers.
 * getInstance keeps one instance and swaps in the latest Context on each call, so every show call
 * uses whichever Context was passed last. Only one dialog is tracked at a time: each show method
 * gets a new dialog from obtainCommonDialog, which first dismisses the tracked one, and stores it
 * in the field that dismissDialog and isDialogShowing check. A single Toast is reused, so a new
 * message replaces the old text instead of queueing.
 */
package com.mirero.ecloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.component.FloatsWindowView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 提示信息Util
 * 
 */
public class NotifyUtil {

	/** 标记信息 */
	public static final String TAG = "NotifyUtil";

	/** 应用上下文信息 */
	private Context context = null;

	/** WindowManager信息 */
	private WindowManager mWindowMgr = null;

	/** WindowManagerParams信息 */
	private WindowManager.LayoutParams mWindowMgrParams = null;

	/** 悬浮对应WINDOW的View信息 */
	private FloatsWindowView mFloatsWindowView = null;

	// 系统Notification Manager 信息
	private NotificationManager mNotificationManager;

	/** 实例对象 */
	private static NotifyUtil instance = null;

	/** 对话框信息 */
	private Dialog dialog = null;

	/** Toast信息 */
	private Toast toast = null;

	/** 时间信息 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用上下文
	 */
	private NotifyUtil(Context context) {
		this.context = context;
	}

	/**
	 * Formats the current local time on a 24-hour clock, e.g. 14:05:09.
	 */
	public static String getCurrentSFMTime() {
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * 获取NotifyUtil的对象实例
	 * 
	 * @return 对象实例
	 */
	public static NotifyUtil getInstance(Context context) {
		// Not synchronized, so it is meant to be called from one thread; the instance keeps a
		// reference to the Context passed in until a later call replaces it.
		if (instance == null) {
			instance = new NotifyUtil(context);
		} else {
			instance.setContext(context);
		}

		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 显示Toast提示信息(Toast.LENGTH_LONG)
	 * 
	 * @param resid
	 *            提示信息的资源id
	 */
	public void showToast(int resid) {
		showToast(resid, Toast.LENGTH_LONG);
	}

	/**
	 * 显示Toast提示信息
	 * 
	 * @param resid
	 *            提示信息的资源id
	 * @param duration
	 *            信息显示的时间
	 */
	public void showToast(int resid, int duration) {
		// With no Context the message is dropped without an error.
		if (context == null) {
			return;
		}
		showToast(context.getResources().getString(resid), duration);
	}

	/**
	 * 显示Toast提示信息
	 * 
	 * @param text
	 *            提示的信息
	 * @param duration
	 *            信息显示的时间
	 */
	public void showToast(String text, int duration) {
		if (context == null) {
			return;
		}
		// The Toast is built once with the Context current at that moment; later calls only change
		// its text and show it again, so a Context swapped in afterwards does not reach an
		// existing toast.
		if (null == toast) {
			toast = Toast.makeText(context, text, duration);
		}
		toast.setText(text);
		toast.show();
	}

	/**
	 * 显示Toast提示信息(Toast.LENGTH_LONG)
	 * 
	 * @param text
	 *            提示的信息
	 */
	public void showToast(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示带确定按钮的AlertDialog
	 * 
	 * @param content
	 *            提示内容
	 * @param okText
	 *            确定按钮显示文本
	 * @param onClickListener
	 *            确定按钮监听
	 */
	public void showAlertDialog(String content, String okText, View.OnClickListener onClickListener) {
		// A finishing Activity cannot host a new window and showing a dialog on it would fail, so
		// the call does nothing instead.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);

		// 初始化变量
		TextView contentInfo = (TextView) contentView.findViewById(R.id.content);
		contentInfo.setText(content);

		Button sure = (Button) contentView.findViewById(R.id.sure);
		sure.setText(okText);
		// With no listener the button only closes the dialog through dismissDialog, which acts on
		// whichever dialog is tracked when the click happens.
		if (onClickListener == null) {
			onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		sure.setOnClickListener(onClickListener);

		dialog.setContentView(contentView);
		// Not cancelable, so neither the back key nor a touch outside closes it; the button is the
		// only way to close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 显示带确定按钮的ConfirmDialog
	 * 
	 * @param content
	 *            提示内容
	 * @param okText
	 *            确定按钮显示文本
	 * @param onclickListener
	 *            确定按钮监听
	 */
	public void showConfirmDialog(String content, String okText, View.OnClickListener onclickListener) {
		// Same steps as showAlertDialog, but it inflates the confirm layout instead.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);

		// 初始化变量
		TextView contentInfo = (TextView) contentView.findViewById(R.id.content);
		contentInfo.setText(content);

		Button sure = (Button) contentView.findViewById(R.id.sure);
		sure.setText(okText);
		if (onclickListener == null) {
			onclickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		sure.setOnClickListener(onclickListener);

		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 显示带确定和取消按钮的ConfirmDialog
	 * 
	 * @param content
	 *            提示内容
	 * @param okText
	 *            确定按钮显示文本
	 * @param cancelText
	 *            取消按钮显示文本
	 * @param onokListener
	 *            确定按钮监听
	 * @param onCancelListener
	 *            取消按钮监听
	 */
	public void showConfirmDialog(String content, String okText, String cancelText, View.OnClickListener onokListener,
			View.OnClickListener onCancelListener) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		dialog = obtainCommonDialog();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);

		// 初始化变量
		TextView contentInfo = (TextView) contentView.findViewById(R.id.content);
		contentInfo.setText(content);

		Button sure = (Button) contentView.findViewById(R.id.sure);
		sure.setText(okText);
		if (onokListener == null) {
			onokListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		sure.setOnClickListener(onokListener);

		// The cancel button follows the same rule as the ok button: with no listener it only
		// closes the dialog.
		Button cancel = (Button) contentView.findViewById(R.id.cancel);
		cancel.setText(cancelText);
		if (onCancelListener == null) {
			onCancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		cancel.setOnClickListener(onCancelListener);

		// Unlike the one-button dialogs, this one stays cancelable, so the back key or an outside
		// touch closes it without calling either listener.
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * 显示带确定和取消按钮的ConfirmDialog
	 * 
	 * @param canceledOnTouchOutside
	 *            点击dialog之外区域时dialog是否消失
	 * @param content
	 *            提示内容
	 * @param okText
	 *            确定按钮显示文本
	 * @param cancelText
	 *            取消按钮显示文本
	 * @param onokListener
	 *            确定按钮监听
	 * @param onCancelListener
	 *            取消按钮监听
	 */
	public void showConfirmDialog(boolean canceledOnTouchOutside, String content, String okText, String cancelText,
			View.OnClickListener onokListener, View.OnClickListener onCancelListener) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}

		// With false, obtainCommonDialog does not enable closing on outside touches and leaves the
		// theme's default in place, while the back key can still cancel.
		dialog = obtainCommonDialog(canceledOnTouchOutside);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);

		// 初始化变量
		TextView contentInfo = (TextView) contentView.findViewById(R.id.content);
		contentInfo.setText(content);

		Button sure = (Button) contentView.findViewById(R.id.sure);
		sure.setText(okText);
		if (onokListener == null) {
			onokListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		sure.setOnClickListener(onokListener);

		Button cancel = (Button) contentView.findViewById(R.id.cancel);
		cancel.setText(cancelText);
		if (onCancelListener == null) {
			onCancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		}
		cancel.setOnClickListener(onCancelListener);

		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * 关闭对话框
	 */
	public void dismissDialog() {
		// Does nothing when no dialog was created or it is already hidden; the reference is kept,
		// so isDialogShowing reports false afterwards.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 对话框是否已显示
	 * 
	 * @return 对话框正在显示时为true
	 */
	public boolean isDialogShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * 获取公共的Dialog(将dialog大小设置为屏幕宽度), 点击dialog之外区域时dialog消失
	 * 
	 * @return 公共的Dialog
	 */
	public Dialog obtainCommonDialog() {
		return obtainCommonDialog(true);
	}

	/**
	 * 获取公共的Dialog(将dialog大小设置为屏幕宽度)
	 * 
	 * @param canceledOnTouchOutside
	 *            点击dialog之外区域时dialog是否消失
	 * 
	 * @return 公共的Dialog
	 */
	public Dialog obtainCommonDialog(boolean canceledOnTouchOutside) {
		// Returns null for a finishing Activity; callers that skip their own isFinishing check
		// must handle that.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return null;
			}
		}

		// Closes the previously tracked dialog first, so replacing one dialog with another does
		// not leave two stacked.
		dismissDialog();

		Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);

		//设置点击dialog外面区域dialog是否消失 
		if (canceledOnTouchOutside) {
			dialog.setCanceledOnTouchOutside(true);
		}

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWindowAnimations(R.anim.common_dialog);

		// The attributes are read, changed and written back with setAttributes so the new width
		// reaches the window.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		int[] size = new int[2];
		// Only size[0] is used, as the width; the height keeps what the window and layout decide.
		UiHelper.getInstance(context).getScreenSize(size);//设置dialog的宽度为屏幕宽度
		layoutParams.width = size[0];

		dialog.getWindow().setAttributes(layoutParams);

		return dialog;
	}

	public void hiddenStatusbar() {
		// Cancels only this app's notification with id 1; other notifications stay.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}

	/**
	 * 初始化悬浮窗口的WINDOW参数
	 */
	private void initParams() {
		// 取得屏幕信息
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		mWindowMgrParams.x = dm.widthPixels - 136;// 设置悬浮窗口显示位置
		mWindowMgrParams.y = 300;// 设置悬浮窗口显示位置

		mWindowMgrParams.width = 136;
		mWindowMgrParams.height = 136;
	}

	/**
	 * ts is taken as Unix seconds; elapsed milliseconds are divided by 60 with integer division,
	 * then by 1000.0f, and rounded up, so any part of a minute counts: 61 s ago gives 61000 / 60 =
	 * 1016, then 1.016, then 2.
	 */
	public static long getBeforeMinute(int ts) {
		// 假设ts是一个时间戳,单位是秒

		StringBuffer sb = new StringBuffer();

		// Widens the int to long so m * 1000 is computed in long arithmetic and cannot overflow
		// int.
		long m = Long.parseLong(String.valueOf(ts));

		float secondRead = (System.currentTimeMillis() - (m * 1000)) / 60 / 1000.0f;
		return (long) Math.ceil(secondRead);
	}

	public static long getBeforeSecond(int ts) {
		// 假设ts是一个时间戳,单位是秒

		StringBuffer sb = new StringBuffer();

		long m = Long.parseLong(String.valueOf(ts));

		// Long division truncates before ceil runs, so 1999 ms elapsed gives 1; a ts in the future
		// gives zero or a negative count.
		long secondRead = (System.currentTimeMillis() - (m * 1000)) / 1000;
		return (long) Math.ceil(secondRead);
	}
}
