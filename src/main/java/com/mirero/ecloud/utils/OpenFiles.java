/*
 * Builds ACTION_VIEW intents that open a file in another app according to its MIME type. Every
 * kind but HTML goes through viewIntent, which uses a FileProvider content URI with a read grant
 * from Android 7 on and a plain file URI before that. Audio and video intents also carry the
 * extras oneshot and configchange, both set to 0.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intents that open a received or saved file in an app for its kind. From Android 7 on a file is
 * handed over through the app's FileProvider (&lt;package&gt;.fileprovider) with read permission.
 */
public class OpenFiles {

	public static Intent getHtmlFileIntent(File file) {
		// The file path becomes the path of a content URI under the fixed authority
		// com.android.htmlfileprovider, and no category, task flag or permission grant is added
		// here.
		Uri uri = Uri.parse(file.toString()).buildUpon()
				.encodedAuthority("com.android.htmlfileprovider").scheme("content")
				.encodedPath(file.toString()).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "text/html");
		return intent;
	}

	public static Intent getImageFileIntent(Context context, File file) {
		return viewIntent(context, file, "image/*");
	}

	public static Intent getPdfFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/pdf");
	}

	public static Intent getTextFileIntent(Context context, File file) {
		return viewIntent(context, file, "text/plain");
	}

	public static Intent getAudioFileIntent(Context context, File file) {
		Intent intent = viewIntent(context, file, "audio/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(Context context, File file) {
		Intent intent = viewIntent(context, file, "video/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getWordFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/msword");
	}

	public static Intent getExcelFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.ms-powerpoint");
	}

	public static Intent getApkFileIntent(Context context, File file) {
		return viewIntent(context, file, "application/vnd.android.package-archive");
	}

	private static Intent viewIntent(Context context, File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed so the intent can be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Android 7 and later reject file URIs handed to other apps, so the file goes through
			// the provider registered as the package name plus .fileprovider; getUriForFile throws
			// when the file lies outside that provider's configured paths.
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, type);
		return intent;
	}
}
