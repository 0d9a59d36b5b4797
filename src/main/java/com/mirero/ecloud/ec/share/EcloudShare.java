/*
 * Shows a dialog with two choices, forwarding to a chat or sharing through another app, and acts
 * on the content given to setShareParams. A tap records the chosen type, closes the dialog, then
 * calls share. Forwarding starts ForwardActivity with the text in the "value" extra. Other sharing
 * sends a plain-text ACTION_SEND through a chooser. Both use the same text: title, body and link
 * joined by newlines, with empty parts skipped.
 */
package com.mirero.ecloud.ec.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ForwardActivity;

/**
 * 服务号消息的分享窗口: 转发到聊天(选择会话后发出), 或交给系统中其他应用分享.
 * 分享的文字由标题、正文与链接组成.
 */
public class EcloudShare extends ShareTool {

	/** 转发到聊天 */
	public static final int SHARE_FORWARD = 0;
	/** 其他应用 */
	public static final int SHARE_SYSTEM = 1;

	/**
	 * The dialog last shown; null after dismiss.
	 */
	private Dialog shareWindow;

	public EcloudShare(Context context) {
		super(context);
	}

	public void setShareParams(ShareModel shareModel) {
		initShare(shareModel);
	}

	/** 显示分享方式的选择窗口 */
	public void showShareWindow() {
		// Any earlier dialog is closed first, so at most one is open.
		dismiss();
		shareWindow = new Dialog(context);
		shareWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createItem(R.string.forwarding, SHARE_FORWARD));
		layout.addView(createItem(R.string.share, SHARE_SYSTEM));
		shareWindow.setContentView(layout);
		shareWindow.setCanceledOnTouchOutside(true);
		shareWindow.show();
	}

	/** 关闭分享窗口 */
	public void dismiss() {
		if (shareWindow != null && shareWindow.isShowing()) {
			shareWindow.dismiss();
		}
		shareWindow = null;
	}

	@Override
	public void share(int type) {
		// Does nothing while no share content is set.
		if (shareModel == null) {
			return;
		}
		String text = getShareText();
		if (type == SHARE_FORWARD) {
			Intent intent = new Intent(context, ForwardActivity.class);
			intent.putExtra("value", text);
			context.startActivity(intent);
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			if (!TextUtils.isEmpty(shareModel.getTitle())) {
				send.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
			}
			send.putExtra(Intent.EXTRA_TEXT, text);
			Intent chooser = Intent.createChooser(send, context.getString(R.string.share));
			// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
			if (!(context instanceof android.app.Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		}
	}

	/** 标题、正文与链接, 各占一行, 空的略去 */
	private String getShareText() {
		StringBuilder sb = new StringBuilder();
		appendLine(sb, shareModel.getTitle());
		appendLine(sb, shareModel.getText());
		appendLine(sb, shareModel.getUrl());
		return sb.toString();
	}

	/**
	 * A newline goes only between non-empty parts: title "A", empty text and url "u" give "A", a
	 * newline, then "u".
	 */
	private static void appendLine(StringBuilder sb, String s) {
		if (TextUtils.isEmpty(s)) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(s);
	}

	private TextView createItem(int textRes, final int type) {
		// 14dp in pixels for this screen; rows get twice that padding on the left and right.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		TextView item = new TextView(context);
		item.setText(textRes);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding * 2, padding, padding * 2, padding);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareMsgType(type);
				dismiss();
				share(type);
			}
		});
		return item;
	}
}
