/*
 * Downloads a database file over HTTPS on a background thread and reports each stage to a
 * DatabaseDownloadListener. startDownload starts a DownloaderTask. Its run method opens the
 * SharedPreferences named by the packagename string and calls download only while the
 * "databasecopyed39" flag is 0. download writes the response to a "_part" file under
 * FileHelper.ecloud_root and renames it. If a database exists at the fixed path checked by
 * fileIsExists, it then runs EncryptMigrate and stores the "databaseEncrypted" flag. Every
 * listener callback arrives on the worker thread, not on the thread that called startDownload.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.store.EncryptMigrate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DatabaseDownload {

	private Context context;
	/**
	 * Assigned in DownloaderTask.run and used again by download to store "databaseEncrypted", so
	 * download relies on run having set it first.
	 */
	private SharedPreferences mPrefs;

	private DownloaderTask downloaderTask;
	/**
	 * Receives every progress and outcome callback and is called without a null check, so the
	 * constructor needs a non-null listener.
	 */
	private DatabaseDownloadListener listener;

	public DatabaseDownload(Context context, DatabaseDownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// Each call starts a new thread and returns at once; results come back only through the
		// listener.
		downloaderTask = new DownloaderTask();
		downloaderTask.start();
	}

	/**
	 * 判断数据库文件是否存在
	 * 
	 * @return
	 */
	public boolean fileIsExists() {
		// Returns true only when the plain database file exists at a fixed path; any exception
		// thrown during the check counts as absent.
		try {
			File f = new File("data/data/cn.wanda.app.gw/databases/csair_ecloud.db");
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same check as fileIsExists, but for the encrypted database file name.
	 */
	public boolean fileIsExistsEnc() {
		try {
			File f = new File("data/data/cn.wanda.app.gw/databases/csair_ecloud_enc.db");
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** 下载异步任务 **/
	private class DownloaderTask extends java.lang.Thread {
		/**
		 * True only after the body has been fully written and the part file renamed; download
		 * clears it before the attempt and again on any exception.
		 */
		private boolean isOk = false;

		public DownloaderTask() {
		};

		@Override
		public void run() {
			// The preferences file name comes from the packagename string resource, so any other
			// reader of these flags must use the same name.
			mPrefs = context.getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
			int copyedVersion38 = mPrefs.getInt("databasecopyed", 0);// 是否拷贝了数据库
			int copyedVersion39 = mPrefs.getInt("databasecopyed39", 0);// 是否拷贝了数据库
			mPrefs.getInt("databaseEncrypted", 0);
			DBLog.write_V39_Mesage("download  6==>" + copyedVersion38);
			DBLog.write_V39_Mesage("download  7==>" + copyedVersion39);
			// Only this key gates the download, and this class never writes it, so every run
			// downloads again until something else sets it.
			if (copyedVersion39 == 0) {
				download();
			}
		}

		/**
		 * 下载file
		 **/
		private void download() {
			try {
				DBLog.write_V39_Mesage("download 9===>download()");
				// Called before any file or network work, so a listener can see onStart followed
				// directly by onError if building the URL or connecting fails.
				listener.onStart();// 开始下载
				String dbUrl = context.getResources().getString(R.string.dbfile_url) + context.getResources().getString(R.string.dbfile_name);
				String ecloud_root = FileHelper.ecloud_root;

				String partName = context.getResources().getString(R.string.dbfile_name) + "_part";

				String fileNamePrefix = context.getResources().getString(R.string.dbfile_name);
				// Bytes go to the "_part" file first, so an interrupted transfer leaves only the
				// part file behind.
				File tempFile = new File(ecloud_root + partName);
				File file = new File(ecloud_root + fileNamePrefix);
				if (file.exists())
					file.exists();
				File root = new File(ecloud_root);
				if (!root.exists()) {
					root.mkdirs();
				}

				URL url = new URL(dbUrl);
				HttpsURLConnection con = null;
				// With retryNumber starting at 1, the loop body runs once; a non-200 reply leaves
				// isOk false and ends the loop.
				int retryNumber = 1;// 下载失败的情况不重试
				isOk = false;
				while (retryNumber > 0) {
					DBLog.write_V39_Mesage("download 10===>");
					retryNumber--;
					con = (HttpsURLConnection) url.openConnection();
					con.setConnectTimeout(10 * 1000);
					con.setReadTimeout(30 * 1000);
					con.setRequestMethod("GET");
					con.setRequestProperty("Accept", "*/*");
					con.setRequestProperty("Accept-Language", "zh-CN");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Connection", "close");
					con.connect();

					if (con.getResponseCode() == 200) {
						DBLog.write_V39_Mesage("download 11===>");
						int fileLen = con.getContentLength();
						InputStream inputStream = con.getInputStream();
						FileOutputStream fs = null;
						try {
							byte[] bs = new byte[1024];
							int len;
							fs = new FileOutputStream(tempFile);
							int downloadLen = 0;
							while ((len = inputStream.read(bs, 0, bs.length)) != -1) {

								fs.write(bs, 0, len);
								downloadLen += len;
								// Percentage of the declared Content-Length: 512 of 2048 bytes
								// gives 512 / 2048 * 100 = 25.
								int curProgress = (int) (Float.valueOf(downloadLen) / fileLen * 100);
								listener.onTransferred(curProgress);
							}
						} finally {
							// Closes the file and then the input stream, and the inner finally
							// disconnects even if a close throws.
							try {
								if (fs != null) {
									fs.close();
								}
								inputStream.close();
							} finally {
								con.disconnect();
							}
						}

						// The part file is renamed to the final name only after both streams are
						// closed.
						tempFile.renameTo(file);// 去掉临时文件的 "_part" 后缀
						isOk = true;
						break;
					} else {
						isOk = false;
					}
				}
				DBLog.write_V39_Mesage("download  isOk==>" + isOk);
				if (con != null) {
					con.disconnect();
				}
				if (isOk) {
					try {
						String packageName = "";
						DBLog.write_V39_Mesage("download  5==>");
						try {
							packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						DBLog.write_V39_Mesage("download  21==>DecrypttWithPsw");
						String PATH = "data/data/" + packageName + "/databases/";
						DBLog.write_V39_Mesage("time  1==>" + NotifyUtil.getCurrentSFMTime());
						DBLog.write_V39_Mesage("time  2==>" + NotifyUtil.getCurrentSFMTime());
						// Deletes the downloaded copy in ecloud_root; the check below looks at the
						// fixed path used by fileIsExists, not at this file.
						File fileOld = new File(ecloud_root + context.getResources().getString(R.string.dbfile_name));
						if (fileOld.exists()) {
							fileOld.delete();
						}
						DBLog.write_V39_Mesage("download  22==> fileIsExists " + fileIsExists());
						// If a database exists there, the listener gets onMigrate, EncryptMigrate
						// runs synchronously on this thread, and the flag is committed before
						// onCopySuccess.
						if (fileIsExists()) {
							DBLog.write_V39_Mesage("download  23==>fileIsExists Migrate");
							DBLog.write_V39_Mesage("time  3==>" + NotifyUtil.getCurrentSFMTime());
							listener.onMigrate();
							new EncryptMigrate(context).migrate();
							DBLog.write_V39_Mesage("time  4==>" + NotifyUtil.getCurrentSFMTime());
							mPrefs.edit().putInt("databaseEncrypted", 1).commit();
							listener.onCopySuccess();
							DBLog.write_V39_Mesage("download  24==>fileIsExists end");
						} else {
							listener.onCopySuccess();
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						listener.onCopyFailure();
					}
					listener.onComplete();
				} else {
					listener.onError();
				}
			} catch (Exception e) {
				this.isOk = false;
				e.printStackTrace();
				listener.onError();// 下载出错
			}
		}

		/** 获取文件名 **/
		private String getFileName(String filename) {
			int index = filename.lastIndexOf('.');
			if (index > 0 && index < filename.length() - 1) {
				return filename.substring(0, index);
			}
			return "";
		}

		/** 获取文件后缀名 **/
		private String getExtension(String filename) {
			int index = filename.lastIndexOf('.');
			if (index > 0 && index < filename.length() - 1) {
				return filename.substring(index).toLowerCase();
			}
			return "";
		}
	}

	/** 下载进度监听接口 **/
	public static interface DatabaseDownloadListener {
		public void onStart();

		public void onTransferred(int progress);

		public void onComplete();

		public void onError();

		public void onMigrate();

		public void onCopySuccess();

		public void onCopyFailure();
	}
}
