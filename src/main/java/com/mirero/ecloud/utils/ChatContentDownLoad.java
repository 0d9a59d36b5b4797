/*
 * Downloads chat attachments on one background thread and reports progress, success or failure to
 * a ContentDownloadListener. startDownload() must run before addDownload(). addDownload() records
 * the model's id in runStatus, so a repeat request for that id is ignored until the worker clears
 * it after the attempt. The worker takes models in arrival order and builds the URL and target
 * path from the content type and robot flag. It writes to a "_part" file and renames it once the
 * body is read. Static helpers query a token on the server and build the signed query suffixes
 * these URLs use.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class ChatContentDownLoad {

	private DownloaderTask downloaderTask;
	private ContentDownloadListener listener;
	/**
	 * Holds the ids that are queued or downloading; it is read and written under this object's
	 * lock, including by the worker.
	 */
	private HashSet<Integer> runStatus = new HashSet<Integer>();
	private Context context;
	private boolean isrotbotfile = false;
	public ChatContentDownLoad(Context context, LoginInfo loginInfo) {
		this.context = context;
		this.loginInfo = loginInfo;
	}

	public interface ContentDownloadListener {
		void onComplete(ChatContentModel model);

		void onTransferred(int percent, ChatContentModel model);

		void onError(ChatContentModel model);
	}

	private LoginInfo loginInfo;

	public void startDownload() {

		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	public void stopDownload() {

		if (downloaderTask != null) {
			downloaderTask.stopDownload();
			// The flag is checked only between downloads, so it does not cut short a download
			// already under way; interrupt() also breaks a pending wait().
			downloaderTask.interrupt();
		}
	}

	public synchronized void addDownload(ChatContentModel model) {
		if (!runStatus.contains(model.getId())) {
			runStatus.add(model.getId());

			downloaderTask.notifyDownload(model);
		}
	}

	public synchronized boolean isDownLoading(ChatContentModel model) {
		if (runStatus.contains(model.getId())) {

			return true;
		}
		return false;
	}

	public void setDownloadListener(ContentDownloadListener listener) {
		this.listener = listener;
	}

	private class DownloaderTask extends Thread {

		private Vector<ChatContentModel> queue;
		private boolean isRunning = true;

		public DownloaderTask() {
			queue = new Vector<ChatContentModel>();
		}

		@Override
		public void run() {
			ChatContentModel model = null;
			// The queue monitor guards both the list and isRunning, and wait() releases it until
			// notifyDownload() or stopDownload() calls notify(). After waking, isRunning is
			// checked again, so a stop ends the loop even if items remain; an empty queue leaves
			// model null.
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (isRunning)
							try {
								queue.wait();

							} catch (InterruptedException e) {
								break;
							}
						else
							break;
					}
					if (isRunning) {
						model = queue.isEmpty() ? null : queue.remove(0);
					} else {
						break;
					}

				}
				if (model != null) {
					download(model);
				}
			}
		}

		public void notifyDownload(ChatContentModel model) {
			synchronized (queue) {
				queue.add(model);
				queue.notify();
			}
		}

		public void stopDownload() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

		private void download(ChatContentModel model) {
			try {
				isrotbotfile = false;
				// Gives the lowercased extension, e.g. "Photo.JPG" gives ".jpg"; names with no
				// dot, only a leading dot, or a trailing dot give "".
				String fileExitName = getExtension(model.getAttachmentName());
				String tmpName, fileName;
				// Robot files are stored under their attachment name and others under their
				// attachment URL token, each plus the extension; the "_part" name holds the data
				// until the rename.
				if (model.getRobot_flag() == 1) {
					tmpName = model.getAttachmentName() + fileExitName + "_part";
					fileName = model.getAttachmentName() + fileExitName;
				} else {
					tmpName = model.getAttachmentUrl() + fileExitName + "_part";
					fileName = model.getAttachmentUrl() + fileExitName;
				}

				int contarttype = model.getContenttype();
				int size = 0, type = 0;
				String urlpath, dirpath;
				File targetfile;
				File downloadfile;
				if (contarttype == 1) {
					type = model.getIsthumbnail() == 0 ? 1 : 2;
					urlpath = (model.getRobot_flag() == 1) ? model
							.getAttachmentUrl() : context
							.getResources().getString(R.string.imagedownload_url)
									+ "/?token="
									+ model.getAttachmentUrl()
									+ "&type="
									+ type
									+ new_newUrlSuffix_down();
					dirpath = String.format(FileHelper.ECLOUD_IMAGE,
							loginInfo.getUsercode(), model.getChatid());
					targetfile = new File(dirpath + tmpName);
					downloadfile = new File(dirpath + fileName);

				} else {
					if (model.getRobot_flag() == 1) {
						urlpath = model.getAttachmentUrl();
					} else if (model.getContenttype() == 0
							&& model.getRobot_flag() == 0 && model
							.getAttachmentUrl().contains("http://")) {
						urlpath = model.getAttachmentUrl();
						// 外部链接文件，下载时不校验响应头
						isrotbotfile = true;
					} else {
						urlpath = context
							.getResources().getString(R.string.filedownload_url)
									+ "/?token="
									+ model.getAttachmentUrl()
									+ new_newUrlSuffix_down();
					}
					if (contarttype == 2) {
						dirpath = String.format(FileHelper.ECLOUD_VOICE,
								loginInfo.getUsercode(), model.getChatid());
						targetfile = new File(dirpath + tmpName);
						downloadfile = new File(dirpath + fileName);
					} else if (contarttype == 3) {
						dirpath = String.format(FileHelper.ECLOUD_VIDEO,
								loginInfo.getUsercode(), model.getChatid());
						targetfile = new File(dirpath + tmpName);
						downloadfile = new File(dirpath + fileName);
					} else {
						// General files share a per-user directory under the plain attachment
						// name, so a clash tries numbered names: "Report.PDF" already present
						// gives "Report(1).pdf", then "(2)", up to "(19)". If all of those exist,
						// the "(19)" name is used.
						dirpath = String.format(FileHelper.ECLOUD_FILE,
								loginInfo.getUsercode());
						tmpName = model.getAttachmentName() + "_part";
						fileName = model.getAttachmentName();
						targetfile = new File(dirpath + tmpName);
						downloadfile = new File(dirpath + fileName);
						if (downloadfile.exists()) {
							for (int i = 1; i < 20; i++) {
								String newName = getFileName(fileName) + "(" + i
										+ ")" + fileExitName;
								downloadfile = new File(dirpath + newName);
								if (!downloadfile.exists()) {
									break;
								}
							}
						}
					}
				}

				File dirfile = new File(dirpath);
				// Canonical paths resolve ".." and links first, so a part or final file that would
				// land outside the target directory fails the download through the catch block.
				if (!isInDirectory(dirfile, targetfile)
						|| !isInDirectory(dirfile, downloadfile)) {
					throw new IOException("Attachment path outside download directory");
				}
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				HttpURLConnection http = null;
				FileOutputStream fos = null;
				boolean downloadOk = false;

				URL imgurl = new URL(urlpath);

				// Makes at most two attempts. A non-200 code or a failed header check moves on to
				// the next one, and the previous connection is disconnected before reopening.
				for (int i = 0; i < 2; i++) {
					if (http != null) {
						http.disconnect();
					}
					http = (HttpURLConnection) imgurl.openConnection();
					http.setConnectTimeout(10000);
					http.setReadTimeout(30000);
					http.setRequestMethod("GET");
					http.setRequestProperty("Accept", "*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Charset", "UTF-8");
					http.setRequestProperty("Connection", "close");
					http.connect();
					int rsCode = http.getResponseCode();
					if (rsCode == 200) {

						// Service downloads count only when Content-Type is exactly
						// application/octet-stream and a Content-Disposition header is present.
						if (model.getRobot_flag() != 1&&!isrotbotfile) {
							String contentType = http.getHeaderField("Content-Type");
							if (TextUtils.isEmpty(contentType)
									|| !contentType.equals("application/octet-stream")) {
								continue;
							}

							String disposition = http
									.getHeaderField("Content-Disposition");
							if (TextUtils.isEmpty(disposition)) {
								continue;
							}
							Pattern p = Pattern
									.compile(".*filename=(.*)");
							Matcher m = p.matcher(disposition.toLowerCase());
							if (m.find()) {
								URLDecoder.decode(m.group(1));
							}

						}

						// getContentLength() is -1 when the length is unknown, so no progress is
						// reported then. Otherwise float division keeps the fraction: 512 of 2048
						// bytes gives 25.
						size = http.getContentLength();
						InputStream is = http.getInputStream();
						try {
						byte[] buffer = new byte[1024];
						int len = -1;
						int sum = 0;

						fos = new FileOutputStream(targetfile);
						while ((len = is.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, len);
							sum += len;
							if (size > 0) {
								final int percent = (int) (Float.valueOf(sum) / size * 100);
								listener.onTransferred(percent, model);
							}
						}
						} finally {
							// The nested finally blocks close the input stream even if closing the
							// file stream throws.
							try {
								if (fos != null) {
									fos.close();
								}
							} finally {
								is.close();
							}
						}

						targetfile.renameTo(downloadfile);
						model.setAttachment(downloadfile.getAbsolutePath());
						downloadOk = true;
						isrotbotfile =  false;
						break;
					} else {
						DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + rsCode);
					}
					downloadOk = false;

				}

				if (http != null) {
					http.disconnect();
				}

				// runStatus is cleared under the outer object's lock, the same one addDownload()
				// holds, so the id can be queued again after either outcome.
				if (!downloadOk) {
					listener.onError(model);
					synchronized (ChatContentDownLoad.this) { runStatus.remove(model.getId()); }
				} else {
					// 下载成功
					listener.onComplete(model);
					synchronized (ChatContentDownLoad.this) { runStatus.remove(model.getId()); }
				}

			} catch (Exception e) {
				e.printStackTrace();
				listener.onError(model);
				synchronized (ChatContentDownLoad.this) { runStatus.remove(model.getId()); }
			}
		}

		/**
		 * Appending a trailing separator keeps a sibling such as "/a/images2" from passing for
		 * "/a/images".
		 */
		private boolean isInDirectory(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		private String getExtension(String filename) {
			int index = filename.lastIndexOf('.');
			return (index > 0 && index < filename.length() - 1) ? filename
					.substring(index).toLowerCase() : "";
		}

		private String getFileName(String filename) {
			int index = filename.lastIndexOf('.');
			return (index > 0 && index < filename.length() - 1) ? filename
					.substring(0, index) : filename;
		}
	}

	/**
	 * Asks the file service whether a token is available (act=q); only a 200 response returns
	 * true. The loop runs once. Any exception gives false, including a ClassCastException if the
	 * configured URL is not https.
	 */
	public static boolean isFileValidInServer(String filePath) {
		try {
			String url = ECloudApp
					.i()
					.getResources()
					.getString(R.string.filedownload_url)
					+ "/?token="
					+ filePath
					+ "&act=q"
					+ new_newUrlSuffix_down();
			URL imgurl = new URL(url);
			HttpsURLConnection urlconn = null;
			for (int i = 1; i > 0; i--) {
				urlconn = (HttpsURLConnection) imgurl.openConnection();
				urlconn.setConnectTimeout(10 * 1000);
				urlconn.setReadTimeout(30 * 1000);
				urlconn.setRequestMethod("GET");
				urlconn.setRequestProperty("Accept", "*/*");
				urlconn.setRequestProperty("Accept-Language", "zh-CN");
				urlconn.setRequestProperty("Charset", "UTF-8");
				urlconn.setRequestProperty("Connection", "close");
				urlconn.connect();
				int rsCode = urlconn.getResponseCode();
				if (rsCode == 200) {
					if (urlconn != null) {
						urlconn.disconnect();
					}
					return true;
				} else {
					DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + filePath
							+"http Response Code:" + rsCode);
				}

			}
			if (urlconn != null) {
				urlconn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a signed suffix starting "&uid=" with a millisecond timestamp. The timestamp is the
	 * server time in seconds times 1000 plus the elapsedRealtime() delta from the app's stored
	 * value, e.g. 1000 s and 2500 ms gives 1002500. The MD5 key covers data, uid, time, a new GUID
	 * and a fixed salt.
	 */
	public static String newUrlSuffix(String data) {
		String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String ctime = ""
				+ (ECloudApp.i().getServerCurrentTime()
						* 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i()
						.getElapsedRealtime()));
		String guid = Encript.getGUID(); // UUID
		String mdkey = Encript.md5(data + uid + ctime + guid + "YOUR_URL_SIGN_SALT")
				.toLowerCase();

		String signature = "&uid=" + uid;
		signature += "&t=" + ctime;
		signature += "&guid=" + guid;
		signature += "&mdkey=" + mdkey;
		return signature;
	}

	/**
	 * Uses a seconds timestamp, where the elapsed delta is divided by 1000, e.g. 1000 s and 2500
	 * ms gives 1002. Without an upload token the file is described by MD5, name, size and type;
	 * with one, the token replaces those. The MD5 key covers only uid, time, GUID and salt.
	 */
	public static String new_newUrlSuffix(String filepath, String filename,
			long filesize, int type, String uploadToken) {
		String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
		File file = new File(filepath);
		String filemd5 = Encript.getFileMD5(file).toLowerCase();

		String ctime = "" + (ECloudApp.i().getServerCurrentTime() + ((SystemClock
				.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000));
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(
				uid + ctime + guid + "YOUR_URL_SIGN_SALT").toLowerCase();
		String url;
		if (uploadToken == null) {
			url = "userid=" + uid;
			url += "&filemd5=" + filemd5;
			url += "&filename=" + filename;
			url += "&filesize=" + filesize;
			url += "&type=" + type;
			url += "&t=" + ctime;
			url += "&guid=" + guid;
			url += "&mdkey=" + mdkey;
		} else {
			url = "userid=" + uid;
			url += "&token=" + uploadToken;
			url += "&type=" + type;
			url += "&t=" + ctime;
			url += "&guid=" + guid;
			url += "&mdkey=" + mdkey;
		}
		return url;
	}

	/**
	 * Uses the same seconds timestamp and key as new_newUrlSuffix, but begins with "&" so it can
	 * follow an existing token parameter.
	 */
	public static String new_newUrlSuffix_down() {
		String uid = "" + ECloudApp.i().getLoginInfo().getUserid();

		String ctime = "" + (ECloudApp.i().getServerCurrentTime() + ((SystemClock
				.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000));
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(
				uid + ctime + guid + "YOUR_URL_SIGN_SALT").toLowerCase();
		String url;

		url = "&userid=" + uid;
		url += "&t=" + ctime;
		url += "&guid=" + guid;
		url += "&mdkey=" + mdkey;
		return url;
	}
}
