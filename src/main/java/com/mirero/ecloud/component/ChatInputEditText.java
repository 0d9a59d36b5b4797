/*
 * Intercepts the context-menu paste: when a listener is set, it reads the first clipboard item
 * and, if that item marks a copied image or audio clip, hands its text to the listener instead of
 * inserting it. A copied video is swallowed with no action, and anything else falls through to the
 * normal EditText paste.
 */
package com.mirero.ecloud.component;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框: 粘贴从聊天中复制的图片或语音时, 不把文字贴进输入框, 而是交给界面去发送该文件.
 * 复制时剪贴板的标签 "copy-image" 带图片路径, "copy-audio" 带 "路径;时长";
 * 旧平台用文字前缀 "ecloud-copy-image:" / "ecloud-copy-audio:" 表示同样内容.
 */
public class ChatInputEditText extends EditText {

	public interface IPasteMimeFileSend {
		/** 粘贴图片, 参数是图片的本地路径 */
		void onPasteImage(String imagePath);

		/** 粘贴语音, 参数是 "路径;时长" */
		void onPasteAudio(String audio);
	}

	private static final String LABEL_IMAGE = "copy-image";
	private static final String LABEL_AUDIO = "copy-audio";
	private static final String LABEL_VIDEO = "copy-video";
	private static final String PREFIX_IMAGE = "ecloud-copy-image:";
	private static final String PREFIX_AUDIO = "ecloud-copy-audio:";
	private static final String PREFIX_VIDEO = "ecloud-copy-video:";

	private IPasteMimeFileSend pasteImageSend;

	public ChatInputEditText(Context context) {
		super(context);
	}

	public ChatInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPasteImageSend(IPasteMimeFileSend pasteImageSend) {
		this.pasteImageSend = pasteImageSend;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Because of the short-circuit order, pasteFile never runs without a listener, so even
		// marked clips are then pasted as plain text.
		if (id == android.R.id.paste && pasteImageSend != null && pasteFile()) {
			return true;
		}
		return super.onTextContextMenuItem(id);
	}

	/**
	 * 剪贴板里是复制的图片/语音/视频时处理掉并返回 true, 普通文字返回 false(照常粘贴)
	 */
	private boolean pasteFile() {
		ClipboardManager clipboard = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return false;
		}
		ClipData clip = clipboard.getPrimaryClip();
		// Only the first item of the clip is examined; a first item with no text returns false and
		// leaves the default paste.
		if (clip == null || clip.getItemCount() == 0) {
			return false;
		}
		CharSequence text = clip.getItemAt(0).getText();
		if (text == null) {
			return false;
		}
		String value = text.toString();
		ClipDescription description = clip.getDescription();
		CharSequence label = description == null ? null : description.getLabel();
		// Labels are checked before text prefixes, so a labelled clip is passed on whole; the
		// label comparison is exact and case-sensitive.
		if (label != null && LABEL_IMAGE.equals(label.toString())) {
			pasteImageSend.onPasteImage(value);
			return true;
		}
		if (label != null && LABEL_AUDIO.equals(label.toString())) {
			pasteImageSend.onPasteAudio(value);
			return true;
		}
		if (label != null && LABEL_VIDEO.equals(label.toString())) {
			// 视频不能通过粘贴发送, 也不把路径贴进输入框
			return true;
		}
		// Prefixed text is passed on with the prefix stripped: "ecloud-copy-image:x.jpg" reaches
		// onPasteImage as "x.jpg".
		if (value.startsWith(PREFIX_IMAGE)) {
			pasteImageSend.onPasteImage(value.substring(PREFIX_IMAGE.length()));
			return true;
		}
		if (value.startsWith(PREFIX_AUDIO)) {
			pasteImageSend.onPasteAudio(value.substring(PREFIX_AUDIO.length()));
			return true;
		}
		// Returning true consumes the paste, so the video marker text never reaches the input box.
		if (value.startsWith(PREFIX_VIDEO)) {
			return true;
		}
		return false;
	}
}
