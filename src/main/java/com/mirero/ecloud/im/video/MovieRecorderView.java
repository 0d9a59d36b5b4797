package com.mirero.ecloud.im.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍摄小视频: 显示摄像头预览, record 开始录制到指定目录下的新文件, 每秒计时,
 * 录满最长时间后自动停止并通知 OnRecordFinishListener.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "MovieRecorderView";

	/** 最长录制时间(秒) */
	private static final int RECORD_MAX_TIME = 10;
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private Timer mTimer;
	private File mVecordFile;
	/** 已录制的秒数 */
	private int mTimeCount;
	private OnRecordFinishListener mOnRecordFinishListener;

	public MovieRecorderView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 开始录制
	 *
	 * @param listener 录满最长时间时的回调
	 * @param dirPath 视频保存目录
	 */
	public void record(OnRecordFinishListener listener, String dirPath) {
		stop();
		mOnRecordFinishListener = listener;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		mVecordFile = new File(dir, name);
		mTimeCount = 0;
		try {
			if (mCamera == null) {
				openCamera();
			}
			initRecord();
		} catch (Exception e) {
			Log.e(TAG, "record failed", e);
			releaseRecord();
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				if (mTimeCount >= RECORD_MAX_TIME) {
					stop();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish();
					}
				}
			}
		}, 1000, 1000);
	}

	/** 停止录制(未在录制时不做任何事) */
	public synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有有效数据
				Log.w(TAG, "stop: " + e.getMessage());
			}
			releaseRecord();
		}
	}

	/** 已录制的秒数 */
	public int getTimeCount() {
		return mTimeCount;
	}

	/** 本次录制的视频文件路径 */
	public String getVecordFile() {
		return mVecordFile == null ? null : mVecordFile.getAbsolutePath();
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null) {
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.lock();
			} catch (RuntimeException e) {
				Log.w(TAG, "lock: " + e.getMessage());
			}
		}
	}

	private void openCamera() throws IOException {
		mCamera = Camera.open();
		if (mCamera == null) {
			return;
		}
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	private void freeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
		} catch (Exception e) {
			Log.e(TAG, "camera unavailable", e);
			freeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		freeCamera();
	}
}
