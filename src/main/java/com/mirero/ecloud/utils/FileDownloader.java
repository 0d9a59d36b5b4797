/*
 * Downloads one file over HTTPS into a local directory on a background thread and reports
 * progress, completion or failure through an optional DownloadListener. The constructor picks the
 * base URL from string resources, and download appends fileurl to it. The saved name is fileurl,
 * or saveFileName, plus an extension taken from the Content-Disposition header. resolveTarget
 * checks that this path stays inside savePath before anything is written. Set the listener and id
 * before calling download, because the worker thread reads them while it runs.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** 文件下载 **/
public final class FileDownloader {

	private String fileurl;
	private String savePath;
	private String saveFileName;
	/**
	 * The base URL that fileurl is appended to; each constructor sets it.
	 */
	private String fileHttp = "";
	private DownloadListener listener;
	/**
	 * Returned unchanged with each progress and completion callback.
	 */
	private int _id;

	/**
	 * With a type, the image URL gets a query ending in "key=", so the request becomes
	 * imagedownload_url?type=<type>&key=<fileurl>.
	 */
	public FileDownloader(String fileurl, String savePath, int type, Context context) {
		this.fileurl = fileurl;
		this.savePath = savePath;
		fileHttp = context.getResources().getString(R.string.imagedownload_url) + "?" + "type=" + type + "&" + "key=";

	}

	public FileDownloader(String fileurl, String savePath, Context context) {
		this.fileurl = fileurl;
		this.savePath = savePath;
		fileHttp = context.getResources().getString(R.string.filedownload_url);

	}

	/**
	 * When saveFileName is non-null, it replaces fileurl as the base of the saved name.
	 */
	public FileDownloader(String fileurl, String savePath, String saveFileName, Context context) {
		this.fileurl = fileurl;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
		fileHttp = context.getResources().getString(R.string.filedownload_url);

	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setId(int id) {
		this._id = id;
	}

	/** 开始下载 **/
	public void download() {
		// The directory is created on the calling thread before the worker starts.
		File dirAtt = new File(savePath);
		if (!dirAtt.exists()) {
			dirAtt.mkdirs();
		}
		new Thread() {

			@Override
			public void run() {
				URL url;
				HttpsURLConnection conn = null;
				try {
					url = new URL(fileHttp + fileurl);
					conn = (HttpsURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
					conn.setRequestProperty("Accept-Language", "zh-CN");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Connection", "close");
					conn.connect();
					if (conn.getResponseCode() == 200) {
						int fileLen = conn.getContentLength();
						int downloadLen = 0;
						// The extension comes from the server's file name, lowercased; if there is
						// no usable dot it is empty, so the saved name is just fileurl.
						String extension = FileDownloader.getExtension(FileDownloader.this.getFileName(conn));
						if (extension == null) {
							extension = "";
						}
						String fileName = FileDownloader.this.fileurl + extension;
						if (saveFileName != null)
							fileName = saveFileName + extension;
						File target = FileDownloader.this.resolveTarget(fileName);
						InputStream inputStream = conn.getInputStream();
						try {
							byte[] bs = new byte[1024];
							int len;
							FileOutputStream fs = new FileOutputStream(target);
							try {
								while ((len = inputStream.read(bs, 0, bs.length)) != -1) {

									fs.write(bs, 0, len);
									downloadLen += len;
									// Progress is reported only when Content-Length is known and
									// positive; 300 of 1200 bytes gives 25.
									if (listener != null && fileLen > 0) {
										int curProgress = (int) (Float.valueOf(downloadLen) / fileLen * 100);
										listener.onTransferred(curProgress, _id);
									}

								}
							} finally {
								fs.close();
							}
						} finally {
							inputStream.close();
						}
						if (listener != null) {
							// The reported path is savePath plus the name, not the canonical path
							// that was actually written.
							listener.onComplete(savePath + fileName, _id);
						}
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError();// 下载出错
					}
				} finally {
					// Runs on every path, after the listener callbacks.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		}.start();
	}

	/**
	 * Rejects names that would leave savePath. With savePath "/sdcard/att/", base is the canonical
	 * parent of "/sdcard/att/_", which is "/sdcard/att", and the prefix becomes "/sdcard/att/". A
	 * name "../x" resolves to "/sdcard/x", fails the prefix test and throws, which ends in
	 * onError.
	 */
	private File resolveTarget(String fileName) throws IOException {
		File base = new File(savePath + "_").getCanonicalFile().getParentFile();
		File target = new File(savePath + fileName).getCanonicalFile();
		if (base == null) {
			throw new IOException("Invalid save path: " + savePath);
		}
		String prefix = base.getPath();
		if (!prefix.endsWith(File.separator)) {
			prefix = prefix + File.separator;
		}
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return target;
	}

	/**
	 * Falls back to a random UUID plus ".tmp" when the header is absent or has no filename=. The
	 * header is lowercased first, and the greedy leading .* keeps the text after the last
	 * "filename=". "attachment; filename=Report%20A.PDF" gives "report a.pdf" after URL decoding.
	 */
	private String getFileName(HttpURLConnection conn) {
		String filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			String regex = ".*filename=(.*)";
			Pattern pattern;
			pattern = Pattern.compile(regex);
			disposition = disposition.toLowerCase();
			Matcher m = pattern.matcher(disposition);
			if (m.find()) {
				filename = m.group(1);
			}
		}
		return URLDecoder.decode(filename);
	}

	/** 获取文件后缀名 **/
	public static String getExtension(String filename) {
		int index = filename.lastIndexOf('.');
		if (index > 0 && index < filename.length() - 1) {
			return filename.substring(index).toLowerCase();
		}
		return null;
	}

	/**
	 * Callbacks run on the download thread.
	 */
	public static interface DownloadListener {
		public void onTransferred(int progress, int id);

		public void onComplete(String filePath, int id);

		public void onError();
	}
}
