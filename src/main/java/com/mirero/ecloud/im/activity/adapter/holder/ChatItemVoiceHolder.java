/*
 * Voice message row: adds cached lookups of the unheard mark, the duration text and the play area
 * to the shared chat row getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 语音消息
 */
public class ChatItemVoiceHolder extends ChatItemHolder {

	/**
	 * 未听语音标记
	 */
	private ImageView ivNewFlag;

	/**
	 * 语音时长
	 */
	private TextView tvVoiceSize;

	/**
	 * 语音播放区
	 */
	private View voiceLayout;

	public ChatItemVoiceHolder(View view) {
		super(view);
	}

	/**
	 * 未听语音标记
	 */
	public ImageView getIvNewFlag() {
		// The field stays null if the layout lacks ivNewFlag, so callers should check the result
		// before setting its visibility.
		if (ivNewFlag == null) {
			ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
		}
		return ivNewFlag;
	}

	/**
	 * 语音时长
	 */
	public TextView getTvVoiceSize() {
		if (tvVoiceSize == null) {
			tvVoiceSize = (TextView) view.findViewById(R.id.tvVoiceSize);
		}
		return tvVoiceSize;
	}

	/**
	 * 语音播放区
	 */
	public View getVoiceLayout() {
		// Uses the same id, voiceLayout, as the voice broadcast row.
		if (voiceLayout == null) {
			voiceLayout = view.findViewById(R.id.voiceLayout);
		}
		return voiceLayout;
	}
}
