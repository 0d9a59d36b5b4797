/*
 * Voice broadcast row: adds cached lookups of the voice play area and the duration text to the
 * shared broadcast row getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 语音广播
 */
public class BroadcastChatItemVoiceHolder extends BroadcastChatItemHolder {

	/**
	 * 语音播放区
	 */
	private View voiceLayout;

	/**
	 * 语音时长
	 */
	private TextView voiceSizeText;

	public BroadcastChatItemVoiceHolder(View view) {
		super(view);
	}

	/**
	 * 语音播放区
	 */
	public View getVoiceLayout() {
		// Returned as a plain View, because callers only need it for layout or click handling.
		if (voiceLayout == null) {
			voiceLayout = view.findViewById(R.id.voiceLayout);
		}
		return voiceLayout;
	}

	/**
	 * 语音时长
	 */
	public TextView getVoiceSizeText() {
		// Cached after the first lookup, the same as the other getters.
		if (voiceSizeText == null) {
			voiceSizeText = (TextView) view.findViewById(R.id.tvVoiceSize);
		}
		return voiceSizeText;
	}
}
