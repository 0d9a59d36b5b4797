/*
 * Downloads an update package from a URL in an AsyncTask and shows its progress in notification
 * 130. The constructor posts the progress notification and marks the app as downloading.
 * doInBackground writes the body to ecloud.apk under FileHelper.ecloud_root and returns 0 on
 * success or 1 on any exception. onPostExecute clears the downloading flag, then either opens the
 * installer for the file or replaces the notification with a failure one.
 */
package com.mirero.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAppAsycTask extends AsyncTask<Void, Integer, Integer> {
	private String upgradeurl;
	private NotificationManager mNotiManager;
	private Notification notification;
	private String title;
	/**
	 * Last percentage drawn on the notification, so repeats can be skipped.
	 */
	private int currentProgress;

	public UpdateAppAsycTask(String upgradeurl, Context context, String title) {
		super();
		this.upgradeurl = upgradeurl;
		this.title = title;
		mNotiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_notificatioin, context
				.getResources().getString(R.string.downloading_feixin),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent();
		// A timestamp action makes this intent differ from earlier ones, so it does not match an
		// existing PendingIntent.
		notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent contentIntent = PendingIntent.getActivity(
				ECloudApp.i(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.apk_download_view);
		// Clears any earlier notification 130 before posting this one.
		mNotiManager.cancel(130);
		mNotiManager.notify(130, notification);
		ECloudApp.i().setDownloadapk(true);

	}

	@Override
	protected Integer doInBackground(Void... voids) {
		int result = 1;
		File file = null;
		URLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(upgradeurl);
			connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.connect();
			// 获取文件大小
			int fileLength = connection.getContentLength();
			// 输入流
			is = new BufferedInputStream(connection.getInputStream());

			File dir = new File(FileHelper.ecloud_root);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 输出的文件流
			file = new File(FileHelper.ecloud_root + "ecloud.apk");
			if (file.exists()) {
				file.delete();
			}
			os = new FileOutputStream(file);
			byte[] bufferbyte = new byte[1024];

			// A long, so updateTotalSize * 100 can't overflow; an int would overflow past about 21
			// MB.
			long updateTotalSize = 0;
			// 每次读取的byte数
			int length;
			while ((length = is.read(bufferbyte)) != -1) {
				updateTotalSize += length;
				// getContentLength returns -1 when the size is unknown, and then no progress is
				// published. 400,000 of 1,000,000 bytes gives 40.
				if (fileLength > 0) {
					publishProgress((int) (updateTotalSize * 100 / fileLength));
				}
				os.write(bufferbyte, 0, length);
			}

			os.flush();
			os.close();
			is.close();
			// Becomes 0 only after the whole body is written; an exception earlier leaves 1, and
			// the finally block deletes the partial file.
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			if (result != 0 && file != null && file.exists()) {
				file.delete();
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Many 1024-byte reads report the same percentage. Only a multiple of 5 that differs from
		// the last one redraws, so 40 redraws once and 41 to 44 are skipped.
		if(values[0] > 0 && values[0] % 5 == 0){
			if (currentProgress == values[0]) {
				return;
			} else {
				currentProgress = values[0];
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, values[0], false);
				mNotiManager.notify(130, notification);
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		ECloudApp.i().setDownloadapk(false);
		// Any other result counts as success.
		if (result == 1) {
			Notification notification = new Notification(
					R.drawable.ic_notificatioin, ECloudApp.i().getResources()
							.getString(R.string.download_feixin_fail),
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent notificationIntent = new Intent();
			notification.contentIntent = PendingIntent.getActivity(
					ECloudApp.i(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView = new RemoteViews(ECloudApp.i()
					.getPackageName(), R.layout.apk_download_view);
			mNotiManager.cancel(130);
			mNotiManager.notify(130, notification);
			return;
		} else {
			File file = new File(FileHelper.ecloud_root+"ecloud.apk");
			Intent i = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the activity is started from the application context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			ECloudApp.i().startActivity(i);
			mNotiManager.cancel(130);
		}
	}

}
