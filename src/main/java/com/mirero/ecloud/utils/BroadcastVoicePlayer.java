/*
 * Plays a broadcast item's local audio attachment through one MediaPlayer, which a lazily created
 * singleton owns and reuses. play() stops any current item, points the player at the attachment
 * file and starts it. The completion and error listeners report through the VoiceCallback and
 * clear the playing flag. isPlaying and the last model given to play() are the state that stop()
 * and isPlaySelf() read. A callback should be set before play(): both listeners and play()'s error
 * path call it without a null check.
 */
package com.mirero.ecloud.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.mirero.ecloud.model.BroadcastContentModel;

import java.io.File;
import java.io.FileInputStream;

public class BroadcastVoicePlayer {

	private MediaPlayer mMediaPlayer = null;
	private VoiceCallback voiceCallback = null;
	private BroadcastContentModel contentMode;
	private boolean isPlaying;

	private BroadcastVoicePlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
		mMediaPlayer.setOnErrorListener(audioPlayError);
	}

	/**
	 * The holder class is loaded on the first getInstance() call, so the player and its
	 * MediaPlayer are created once, at that moment.
	 */
	private static class VoicePlayerHolder {
		private static final BroadcastVoicePlayer INSTANCE = new BroadcastVoicePlayer();
	}

	public static synchronized BroadcastVoicePlayer getInstance() {
		return VoicePlayerHolder.INSTANCE;
	}

	public void setVoiceCallback(VoiceCallback voiceCallback) {
		this.voiceCallback = voiceCallback;
	}

	public void play(BroadcastContentModel contentMode) {
		if (isPlaying) {
			stop();
		}
		FileInputStream fin = null;
		try {
			isPlaying = true;
			this.contentMode = contentMode;
			// reset() returns the reused player to its idle state, so setDataSource() is accepted
			// after an earlier item.
			mMediaPlayer.reset();
			File file = new File(contentMode.getAttachment());
			fin = new FileInputStream(file);
			mMediaPlayer.setDataSource(fin.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			fin.close();
		} catch (Exception e) {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ignored) {
				}
			}
			mMediaPlayer.reset();
			isPlaying = false;
			Log.e("VoicePlayer", "播放音频文件出错", e);
			voiceCallback.onPlayError(contentMode);
		}
	}

	public void stop() {
		if (isPlaying) {
			try {
				// The flag is cleared before stop(), so it is false even when the player throws
				// IllegalStateException.
				isPlaying = false;
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	// 是否播放的为本数据
	public boolean isPlaySelf(BroadcastContentModel contentMode) {
		// contentMode is set whenever isPlaying is true, because play() sets both and its catch
		// clears the flag again on failure.
		if (isPlaying && this.contentMode.equals(contentMode)) {
			return true;
		}
		return false;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			voiceCallback.onPlayCompletion(contentMode);
			isPlaying = false;
		}
	};

	private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mMediaPlayer.reset();
			voiceCallback.onPlayError(contentMode);
			isPlaying = false;
			return false;
		}
	};

	public interface VoiceCallback {
		void onPlayCompletion(BroadcastContentModel contentMode);

		void onPlayError(BroadcastContentModel contentMode);
	}
}
