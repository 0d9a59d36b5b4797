/*
 * Downloads one user's avatar with an HTTPS GET to the albumdownload_url resource and writes the
 * body under FileHelper.ecloud_album. The file is kept only if ImageUtil.resizeBitmap can decode
 * it at 90 by 120. download keeps url, albumUrl and http in instance fields and overwrites them on
 * each call. Each failure logs a reason and returns false.
 */
package com.mirero.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 头像下载类
 * 
 */
public class AlbumDownLoad {

	private static final String TAG = "AlbumDownLoad";
	private Context context;

	private URL url;
	private String albumUrl;
	private HttpsURLConnection http;

	public AlbumDownLoad(Context context) {
		this.context = context;
	}

	/**
	 * 头像下载
	 * 
	 * @param userid
	 *            请求用户的ID/登录用户的ID
	 * @param albumid
	 *            请求头像的ID
	 * @return 是否下载成功
	 */
	public boolean download(int userid, int albumid, int isbig) {
		// The query string carries both ids, the CRC8.getCrc8 value of their decimal concatenation
		// (userid 12 with albumid 3 gives "123"), and isbig as type.
		String crcValue = CRC8.getCrc8("" + userid + albumid);
		albumUrl = context.getResources().getString(
				R.string.albumdownload_url)
				+ "?srcid=" + userid + "&dstid=" + albumid + "&rc=" + crcValue
				+ "&type=" + isbig;

		try {
			url = new URL(albumUrl);
			// 打开Http连接
			http = (HttpsURLConnection) url.openConnection();

			// 设置https连接超时5s
			http.setConnectTimeout(5000);
			// 请求方式
			http.setRequestMethod("GET");
			// 设置提示请求头信息
			http.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
			http.setRequestProperty("Accept-Language", "zh-CN");
			http.setRequestProperty("Charset", "UTF-8");
			http.setRequestProperty("Connection", "close");

			// 连接
			http.connect();
			int responseCode = http.getResponseCode();
			// 判断https返回码，成功为200
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				// 获取https输入流，即文件流
				InputStream is = http.getInputStream();
				byte[] buf = new byte[1024];
				int num = 0;
				String savePath = null;
				// When isbig is 0 the file is named by the bare albumid; any other value adds a
				// "small" prefix, so albumid 45 with isbig 1 is saved as ecloud_album + "small45".
				if (isbig == 0) {
					savePath = FileHelper.ecloud_album + albumid;
				} else {
					savePath = FileHelper.ecloud_album + "small" + albumid;
				}
				// 存储到本地的文件
				try {
					// The nested finally blocks close the file stream before the network stream,
					// even when a read or write throws.
					FileOutputStream outStream = new FileOutputStream(savePath);
					try {
						while ((num = is.read(buf, 0, buf.length)) != -1) {
							outStream.write(buf, 0, num);
						}
					} finally {
						outStream.close();
					}
				} finally {
					is.close();
				}

				File file = new File(savePath);
				if (file.exists()) {

					// A file that cannot be decoded is deleted, so no unreadable avatar stays on
					// disk. The decoded bitmap serves only as that check and is recycled at once.
					Bitmap albumBitmap = ImageUtil.resizeBitmap(file, 90, 120);
					if (albumBitmap == null) {
						file.delete();
						Log.i(TAG, "头像下载失败:无法转成头像文件");
						return false;
					}
					albumBitmap.recycle();
					Log.i(TAG, "头像下载成功");
					return true;
				} else {
					Log.i(TAG, "头像下载失败:下载文件不存在");
					return false;
				}
			} else {
				Log.i(TAG, "头像下载失败:服务器返回错误码");
				return false;
			}
		} catch (Exception e) {
			Log.i(TAG, "头像下载失败:未知错误码");
			return false;
		} finally {
			// Runs after each of the returns above as well as after a caught exception.
			http.disconnect();
		}
	}
}
