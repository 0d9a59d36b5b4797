package com.mirero.ecloud.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;

import java.io.File;

/**
 * Sends a voice message that is addressed to the robot assistant to its voice service
 * (RobotRequest) on a thread of its own. The listener gets the progress in percent, then
 * onSuccess with the recognized text, or onError when the file is missing, the service cannot be
 * reached or it recognized nothing.
 */
public final class RobotVoiceFileUploader {

	private static final String TAG = "RobotVoiceFileUploader";

	private final FileUploader.UploadListener listener;
	private final int fileType;

	/** fileType 2 is a voice file; the service's address comes from the application's settings, whatever the context. */
	public RobotVoiceFileUploader(FileUploader.UploadListener listener, int fileType, Context context) {
		this.listener = listener;
		this.fileType = fileType;
	}

	/**
	 * Uploads the file at path for the user userid (the logged-in user when null). Each call
	 * runs on a new thread; the listener is called on that thread.
	 */
	public void upload(final String userid, final String path) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				if (!file.exists() || file.length() == 0) {
					listener.onError();
					return;
				}
				String uid = userid;
				if (uid == null) {
					uid = String.valueOf(ECloudApp.i().getLoginInfo().getUserid());
				}
				String contentType = fileType == 2 ? "audio/amr" : "application/octet-stream";
				try {
					String text = RobotRequest.postFile(RobotRequest.CreateVoiceParms(uid, file), file,
							contentType, new RobotRequest.ProgressListener() {
								private int lastPercent = -1;

								@Override
								public void onProgress(long sent, long total) {
									int percent = total > 0 ? (int) (sent * 100 / total) : 100;
									if (percent != lastPercent) {
										lastPercent = percent;
										listener.onTransferred(percent);
									}
								}
							});
					if (TextUtils.isEmpty(text)) {
						listener.onError();
					} else {
						listener.onSuccess(text);
					}
				} catch (Exception e) {
					Log.e(TAG, "upload " + path, e);
					listener.onError();
				}
			}
		}.start();
	}
}
