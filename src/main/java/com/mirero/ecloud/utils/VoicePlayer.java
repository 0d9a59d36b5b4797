package com.mirero.ecloud.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays the voice message of a chat (its attachment file) through one shared MediaPlayer, so only
 * one clip plays at a time. The screen that set the callback last is told when the clip ends or
 * fails. A collected message (ChatFavoriteModel) is a ChatContentModel too and plays the same way.
 */
public class VoicePlayer {

	private static final String TAG = "VoicePlayer";

	private MediaPlayer mMediaPlayer = null;
	private VoiceCallback voiceCallback = null;
	private ChatContentModel contentMode;
	private boolean isPlaying;

	private VoicePlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
		mMediaPlayer.setOnErrorListener(audioPlayError);
	}

	private static class VoicePlayerHolder {
		private static final VoicePlayer INSTANCE = new VoicePlayer();
	}

	public static synchronized VoicePlayer getInstance() {
		return VoicePlayerHolder.INSTANCE;
	}

	public void setVoiceCallback(VoiceCallback voiceCallback) {
		this.voiceCallback = voiceCallback;
	}

	/** Plays the attachment of the message, stopping any clip that is playing. */
	public void play(ChatContentModel contentMode) {
		if (isPlaying) {
			stop();
		}
		FileInputStream fin = null;
		try {
			isPlaying = true;
			this.contentMode = contentMode;
			mMediaPlayer.reset();
			File file = new File(contentMode.getAttachment());
			fin = new FileInputStream(file);
			mMediaPlayer.setDataSource(fin.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			mMediaPlayer.reset();
			isPlaying = false;
			Log.e(TAG, "播放音频文件出错", e);
			if (voiceCallback != null) {
				voiceCallback.onPlayError(contentMode);
			}
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		if (isPlaying) {
			isPlaying = false;
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/** Whether the clip of this message (the same attachment file) is the one playing. */
	public boolean isPlaySelf(ChatContentModel contentMode) {
		if (!isPlaying || this.contentMode == null || contentMode == null) {
			return false;
		}
		if (this.contentMode == contentMode) {
			return true;
		}
		return !TextUtils.isEmpty(contentMode.getAttachment())
				&& contentMode.getAttachment().equals(this.contentMode.getAttachment());
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isPlaying = false;
			if (voiceCallback != null) {
				voiceCallback.onPlayCompletion(contentMode);
			}
		}
	};

	private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			isPlaying = false;
			mMediaPlayer.reset();
			if (voiceCallback != null) {
				voiceCallback.onPlayError(contentMode);
			}
			return true;
		}
	};

	public interface VoiceCallback {
		void onPlayCompletion(ChatContentModel contentMode);

		void onPlayError(ChatContentModel contentMode);
	}
}
