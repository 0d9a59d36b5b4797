package com.mirero.ecloud.im.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * 在列表中也能播放的视频视图(TextureView + MediaPlayer).
 * setDataSource 打开文件并异步准备; play 在准备好后开始播放(未准备好时等准备完成再播放);
 * 准备好与播放结束时通知 MediaPlayerListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "TextureVideoView";

	public interface MediaPlayerListener {
		/** 视频已准备好, 可以播放 */
		void onVideoPrepared();

		/** 视频播放结束 */
		void onVideoEnd();
	}

	private enum State {
		IDLE, PREPARING, PREPARED, PLAYING, PAUSED, END
	}

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mPath;
	private State mState = State.IDLE;
	/** play 在准备完成前被调用 */
	private boolean mPlayPending;
	private MediaPlayerListener mListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		this.mListener = listener;
	}

	/**
	 * 打开视频文件并开始准备. 之前打开的视频被关闭.
	 */
	public void setDataSource(String path) {
		releasePlayer();
		mPath = path;
		mPlayPending = false;
		if (mSurface != null) {
			openVideo();
		}
	}

	public void play() {
		if (mMediaPlayer != null && (mState == State.PREPARED || mState == State.PAUSED
				|| mState == State.END)) {
			mMediaPlayer.start();
			mState = State.PLAYING;
			mPlayPending = false;
		} else if (mState != State.PLAYING) {
			mPlayPending = true;
			if (mMediaPlayer == null && mSurface != null) {
				openVideo();
			}
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mState == State.PLAYING) {
			mMediaPlayer.pause();
			mState = State.PAUSED;
		}
		mPlayPending = false;
	}

	public void stop() {
		mPlayPending = false;
		releasePlayer();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mState == State.PLAYING;
	}

	private void openVideo() {
		if (mPath == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setSurface(mSurface);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mState = State.PREPARED;
				if (mListener != null) {
					mListener.onVideoPrepared();
				}
				if (mPlayPending) {
					play();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mState = State.END;
				if (mListener != null) {
					mListener.onVideoEnd();
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				fitVideo(width, height);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play error " + what + "," + extra + ": " + mPath);
				mPlayPending = false;
				releasePlayer();
				return true;
			}
		});
		try {
			mMediaPlayer.setDataSource(mPath);
			mState = State.PREPARING;
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			releasePlayer();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			releasePlayer();
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot open " + mPath, e);
			releasePlayer();
		}
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			if (mState == State.PLAYING || mState == State.PAUSED) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = State.IDLE;
	}

	/** 按视频宽高比居中显示, 不拉伸 */
	private void fitVideo(int videoWidth, int videoHeight) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
		float sx = videoWidth * scale / viewWidth;
		float sy = videoHeight * scale / viewHeight;
		Matrix matrix = new Matrix();
		matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
		setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mPath != null && mMediaPlayer == null) {
			openVideo();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		releasePlayer();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
