package com.mirero.ecloud.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records one voice message from the microphone into an AMR file: measureStart when the talk
 * button is pressed, measureStop when it is let go. The caller decides afterwards whether the
 * file is sent or deleted.
 */
public class VoiceRecorder {

	private static final String TAG = "VoiceRecorder";

	private final String path;
	private MediaRecorder recorder;

	public VoiceRecorder(String path) {
		this.path = path;
	}

	/** Starts recording into the file; a failure to start leaves no recorder running. */
	public void measureStart() {
		if (recorder != null) {
			return;
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(TAG, "录音启动失败", e);
			release();
		}
	}

	/** Stops the recording and closes the file. */
	public void measureStop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded (the button was let go at once).
			Log.e(TAG, "录音停止失败", e);
		}
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
