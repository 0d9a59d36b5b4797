/*
 * Opens a file from the CTX folder on external storage in an installed app chosen by its suffix.
 * openFile checks that the file exists, tests its lower-cased name against ten suffix lists held
 * as string-array resources, gets an Intent from the matching OpenFiles factory and starts it. A
 * missing file, an unmatched name or a failed start each show a short toast instead.
 */
package com.mirero.ecloud.brower;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;

/**
 * 用系统中相应的应用打开浏览器下载的附件(保存在外部存储的 CTX 目录下), 按文件扩展名选择类型.
 */
public class OpenFile {

	public void openFile(String fileName, Context context) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CTX/", fileName);
		if (!file.exists()) {
			Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Lower-casing here and lower-casing each suffix in endsWithAny makes matching
		// case-insensitive, e.g. Report.PDF matches a pdf entry.
		String name = file.getName().toLowerCase();
		Intent intent;
		// Lists are tried in this order and the first match wins, so a suffix listed in two
		// categories opens as the earlier one.
		if (endsWithAny(name, context, R.array.fileEndingImage)) {
			intent = OpenFiles.getImageFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingWebText)) {
			intent = OpenFiles.getHtmlFileIntent(file);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (endsWithAny(name, context, R.array.fileEndingPackage)) {
			intent = OpenFiles.getApkFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingAudio)) {
			intent = OpenFiles.getAudioFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingVideo)) {
			intent = OpenFiles.getVideoFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingText)) {
			intent = OpenFiles.getTextFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingPdf)) {
			intent = OpenFiles.getPdfFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingWord)) {
			intent = OpenFiles.getWordFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingExcel)) {
			intent = OpenFiles.getExcelFileIntent(context, file);
		} else if (endsWithAny(name, context, R.array.fileEndingPPT)) {
			intent = OpenFiles.getPPTFileIntent(context, file);
		} else {
			Toast.makeText(context, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the resource array on every call and stops at the first matching suffix; an empty
	 * array gives false.
	 */
	private static boolean endsWithAny(String name, Context context, int arrayRes) {
		for (String end : context.getResources().getStringArray(arrayRes)) {
			if (name.endsWith(end.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
