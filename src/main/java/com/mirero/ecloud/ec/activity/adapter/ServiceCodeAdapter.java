/*
 * Displays Platform entries in a ListView row by row, filling each recycled row with a title, a
 * description and a logo. A logo comes from the platform's local image path when that file exists.
 * Otherwise the row shows a default icon, and a background thread downloads the image URL into the
 * logo folder. That thread stores the new path on the Platform and through PlatFormDao, then posts
 * the Platform to a Handler. The Handler finds the row now showing that Platform, if it is on
 * screen, and decodes the saved file into it.
 */
package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ServiceCodeAdapter extends ArrayAdapter<Platform> {

	/**
	 * Holds only the most recently started download thread; each new download replaces this
	 * reference.
	 */
	private ImageLoadTask imageLoadTask;
	private Context context;
	/**
	 * Built in the constructor without an explicit Looper, so it delivers download results on the
	 * thread that constructed the adapter.
	 */
	private ImageLoadHandler imageLoadHandler;
	
	public ServiceCodeAdapter(Context context, List<Platform> platforms, ListView listView) {
		super(context, 0, platforms);
		this.context = context;
		imageLoadHandler = new ImageLoadHandler(this, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Platform platform = getItem(position);
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// three child views are cached in a tag holder; recycled rows read them back from the tag
		// instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service_code_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.service_code_item_text);
			holder.content = (TextView) convertView
					.findViewById(R.id.service_code_item_introduce);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.service_code_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(platform.getTitle());
		holder.content.setText(platform.getDesc());
		setServiceLogo(holder, platform);
		return convertView;
	}

	/**
	 * 设置公众号logo
	 */
	private void setServiceLogo(ViewHolder holder, Platform platform) {
		// A readable local file always wins, and the network is never touched for that row; an
		// empty path or a file that no longer exists falls through to the download branch.
		if (!TextUtils.isEmpty(platform.getImgpath())) {
			File file = new File(platform.getImgpath());
			if (file.exists()) {
				holder.imageView.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
				return;
			}
		}
		// The default is set before any download starts, so a recycled row does not keep showing
		// the previous platform's logo while the new one loads.
		holder.imageView.setImageResource(R.drawable.service_default_ico);
		if (!TextUtils.isEmpty(platform.getImgurl())) {
			imageLoadTask = new ImageLoadTask(platform);
			imageLoadTask.start();
		}
	}
	
	/**
	 * 下载公众号logo
	 */
	private class ImageLoadTask extends Thread {

		private PlatFormDao platformDAO;
		private Platform platform;
		
		public ImageLoadTask(Platform platform) {
			this.platform = platform;
			platformDAO = PlatFormDao.getInstance();
		}
		
		@Override
		public void run() {
			HttpsURLConnection conn = null;
			InputStream inStream = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(platform.getImgurl());
				// The cast assumes an https URL; any other scheme throws ClassCastException, which
				// the catch below prints, and the row keeps the default icon.
				conn = (HttpsURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "close");
				conn.connect();
				// Only status 200 saves a file; any other status ends the thread silently, with no
				// path stored and no message sent.
				if(conn.getResponseCode() == 200){
					inStream = conn.getInputStream();
					byte[] bt = new byte[1024];
					int len = 0;
					// The local name is the last URL segment, so two platforms whose URLs end in
					// the same name write to the same file.
					String fileName = getFileName(platform.getImgurl());
					fos = new FileOutputStream(FileHelper.wxservice_logo + fileName);
					while((len = inStream.read(bt, 0, 1024)) != -1){
						fos.write(bt, 0, len);
					}
					fos.close();
					inStream.close();
					// The path is set on the in-memory Platform so the next getView for it loads
					// the file directly, and it is also persisted by platform id.
					platform.setImgpath(FileHelper.wxservice_logo + fileName);
					platformDAO.updateServiceLogo(FileHelper.wxservice_logo + fileName,platform.getId());
					
					// The Handler ignores what and only reads obj, the Platform whose path was
					// just filled in.
					Message msg = imageLoadHandler.obtainMessage();
					msg.what = 0;
					msg.obj = platform;
					imageLoadHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so streams opened before an exception are still
				// closed and the connection is released.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		
		/**
		 * 获取名字
		 */
		private String getFileName(String urlStr) {
			return urlStr.substring(urlStr.lastIndexOf("/") + 1);
		}
	}
	
	private static class ImageLoadHandler extends Handler {

		private ServiceCodeAdapter adapter;
		private ListView listView;
		
		public ImageLoadHandler(ServiceCodeAdapter adapter, ListView listView) {
			this.adapter = adapter;
			this.listView = listView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Platform platform = (Platform) msg.obj;
			// The adapter position is converted to a child index of the visible rows: position 12
			// with first visible row 10 gives child 2. A row scrolled off screen, or a Platform
			// not found by getPosition (-1), gives an index out of range, so getChildAt returns
			// null and nothing is drawn.
			int position = adapter.getPosition(platform);
			int firstPosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - firstPosition);
			if (view != null) {
				ImageView imageView = (ImageView) view.findViewById(R.id.service_code_item_img);
				File file = new File(platform.getImgpath());
				if (file.exists()) {
					imageView.setImageBitmap(ImageUtil.decodeImage(file
							.getAbsolutePath()));
				}
			}
		}
		
	}
	
	/**
	 * Caches a row's three child views in its tag; getView fills it once per inflated row.
	 */
	public class ViewHolder {
		private TextView title;
		private TextView content;
		private ImageView imageView;
	}
}
