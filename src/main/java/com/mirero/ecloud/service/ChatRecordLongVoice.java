package com.mirero.ecloud.service;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Records a long voice message for the chat window. The recording goes to an AMR file in the
 * chat's voice folder; every SEGMENT_SECONDS the running file is closed and handed to the callback
 * as one voice message and a new file is started, so a long talk arrives as a series of messages.
 * stopRecodeVoice sends what was recorded since the last segment (at least one second).
 */
public class ChatRecordLongVoice {

	/** Longest single voice message, in seconds. */
	private static final int SEGMENT_SECONDS = 60;

	public interface SendVoiceCallback {
		void sendVoice(String path, int second, String fileName);
	}

	private final String savePath;
	private final SendVoiceCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private File currentFile;
	private long startTime;
	private boolean recording = false;

	private final Runnable segmentRunnable = new Runnable() {
		@Override
		public void run() {
			if (recording) {
				finishSegment();
				startSegment();
			}
		}
	};

	public ChatRecordLongVoice(String savePath, SendVoiceCallback callback) {
		this.savePath = savePath;
		this.callback = callback;
	}

	public void startRecordVoice() {
		if (recording) {
			return;
		}
		recording = true;
		startSegment();
	}

	public void stopRecodeVoice() {
		if (!recording) {
			return;
		}
		recording = false;
		handler.removeCallbacks(segmentRunnable);
		finishSegment();
	}

	/** Releases the recorder; a recording in progress is dropped, not sent. */
	public void destory() {
		handler.removeCallbacks(segmentRunnable);
		recording = false;
		releaseRecorder();
	}

	/** Ends the recording when the chat window closes; a recording in progress is sent. */
	public void close() {
		stopRecodeVoice();
		releaseRecorder();
	}

	private void startSegment() {
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		currentFile = new File(dir, System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(currentFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			handler.postDelayed(segmentRunnable, SEGMENT_SECONDS * 1000L);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			recording = false;
			releaseRecorder();
			if (currentFile.exists()) {
				currentFile.delete();
			}
			currentFile = null;
		}
	}

	private void finishSegment() {
		if (recorder == null || currentFile == null) {
			return;
		}
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded.
			stopped = false;
		}
		releaseRecorder();
		File file = currentFile;
		currentFile = null;
		if (stopped && seconds >= 1 && file.exists()) {
			callback.sendVoice(file.getAbsolutePath(), seconds, file.getName());
		} else if (file.exists()) {
			file.delete();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
