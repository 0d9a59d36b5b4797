/*
 * Shows one chat image full-screen in an ImageSwitcher, decoding a local file named in the
 * launching intent. For images not opened from a collection, it also loads the chat record from
 * ChatDAO, downloads the original when only a thumbnail is stored, and lets horizontal swipes step
 * to neighbouring images. Download callbacks in downloadListener post messages to
 * ImageDownLoadhandler, which updates the progress bar and image on the handler's thread and may
 * hand the file on to ForwardActivity. model, _id, chat_id, path and mBitmap describe the current
 * image and are rewritten by init, reinit and the handler. The save action writes mBitmap to the
 * media store on a background task.
 */
package com.mirero.ecloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageViewActivity extends BaseActivity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {

	/**
	 * Keys for the intent extras read in init; the IMAGE_SOURCE_TYPE value is compared with
	 * IMAGE_SOURCE_FILE.
	 */
	public static String IMAGE_SOURCE_TAG = "tag";
	public static String IMAGE_SOURCE_TYPE = "type";
	public static String IMAGE_SOURCE_BITMAP = "bitmap";
	public static String IMAGE_SOURCE_FILE = "file";
	public static String IMAGE_SOURCE_URL = "url";
	public static String IMAGE_SOURCE_SOURCE = "source";
	public static String IMAGE_SOURCE_ID = "_id";
	public static String IMAGE_SOURCE_COLLECTION = "_collection";
	public static final String TAG = "ImageViewActivity";

	private Bitmap mBitmap;

	private ImageSwitcher mZoomView;

	private ProgressBar progressBar;

	private String path;

	private String type;

	/**
	 * A value of 1 skips the chat-record lookup, the progress bar and the swipe listener set in
	 * makeView.
	 */
	private int isCollection = 0;

	/**
	 * Compared with FORWARD when a download completes; any non-zero value also makes init report
	 * an already full-size image as complete.
	 */
	private int forwardTag = 0;

	private ChatContentModel model;

	private ChatDAO chatDao;

	private ImageDownload imageDownload;

	private ProgressDialog progressDialog;

	private int screenWidth;

	private float downX;

	private int _id;

	private String chat_id;

	/**
	 * When 1, progress and failure messages only hide the bar, and downloa hides it and returns
	 * without downloading.
	 */
	private int robot_fiag;

	/**
	 * Title given to the media store: the file name first, replaced by the record's attachment
	 * name when a record is found.
	 */
	private String saveTitle = "";

	public static final int FORWARD = 1;

	private ImageDownLoadhandler imageDownLoadhandler;

	/**
	 * Message codes: what 0 carries progress in arg1, what 1 reports failure, and what 2 carries
	 * the downloaded path in obj.
	 */
	private class ImageDownLoadhandler extends Handler {
		private ImageViewActivity imageViewActivity;

		public ImageDownLoadhandler(ImageViewActivity imageViewActivity) {
			this.imageViewActivity = imageViewActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int progress = msg.arg1;
			String path = (String) msg.obj;
			switch (msg.what) {
			case 0:
				if (robot_fiag == 1) {
					progressBar.setVisibility(View.GONE);
					return;
				}
				progressBar.setProgress(progress);
				break;
			case 1:
				if (robot_fiag == 1) {
					progressBar.setVisibility(View.GONE);
					return;
				}
				progressBar.setVisibility(View.GONE);
				Toast.makeText(
						imageViewActivity,
						imageViewActivity.model.getAttachmentName()
								+ ImageViewActivity.this
										.getString(R.string.download_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				// The downloaded file goes through the same downscaling as the initial image.
				imageViewActivity.mBitmap = imageViewActivity.decodeImage(path);
				if (imageViewActivity.mBitmap != null)
					mZoomView
							.setImageDrawable(new BitmapDrawable(mBitmap));
				// Forwarding passes the record's content type, the local path and the attachment
				// size, then closes this viewer.
				if (forwardTag == FORWARD) {
					Intent forwardInt = new Intent(imageViewActivity,
							ForwardActivity.class);
					forwardInt.putExtra("contentType", model.getContenttype());
					forwardInt.putExtra("value", path);
					forwardInt.putExtra("filesize", model.getAttachmentSize());
					startActivity(forwardInt);
					ImageViewActivity.this.finish();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Used as the swipe threshold in onTouch.
		this.screenWidth = dm.widthPixels;
		imageDownLoadhandler = new ImageDownLoadhandler(this);
		init();
	}

	@Override
	protected void call() {
		super.call();
		// Saves whatever bitmap is currently shown, which after a swipe or download is the newest
		// decode.
		saveImage();
	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		setTitleRightButtonSrc(R.drawable.title_btn_save_normal);
		Bundle bundle = this.getIntent().getExtras();
		// The IMAGE_SOURCE_TYPE extra must be present, since type.equals is called on it.
		this.robot_fiag = bundle.getInt("robot_fiag");
		this.isCollection = bundle.getInt(IMAGE_SOURCE_COLLECTION, 0);
		this.forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
		type = bundle.getString(IMAGE_SOURCE_TYPE);
		path = bundle.getString(IMAGE_SOURCE_SOURCE);
		// Only file sources set up mZoomView here; a failed decode shows the default icon instead.
		if (type.equals(IMAGE_SOURCE_FILE)) {
			mBitmap = decodeImage(path);

			mZoomView = (ImageSwitcher) findViewById(R.id.zoomview);
			mZoomView.setFactory(this);
			if (mBitmap != null) {
				mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
			} else {
				mZoomView.setImageResource(R.drawable.default_image_icon);
			}
			saveTitle = new File(path).getName();
		}
		// 如果不是收藏过来的
		if (1 != isCollection) {
			progressBar = (ProgressBar) findViewById(R.id.progress_view);
			progressBar.setMax(100);
			chatDao = ChatDAO.getInstance();
			_id = bundle.getInt(IMAGE_SOURCE_ID, 0);
			// _id defaults to 0 when absent; a null record leaves only the file view.
			model = chatDao.getChatContentModel(_id);
			if (model != null) {
				chat_id = model.getChatid();
				saveTitle = model.getAttachmentName();
				if (model.getIsthumbnail() == 1) {
					downloa();
				} else if (forwardTag != 0) {
					// Calling the listener directly reuses the completion path, so the row is
					// updated and the handler forwards the current path.
					downloadListener.onComplete(path, _id);
				}
			}
		}

	}

	/**
	 * Reloads the view for the record a swipe placed in model; with no model or an empty
	 * attachment it returns and leaves the current image untouched.
	 */
	private void reinit() {
		if (model == null) {
			return;
		}

		if (model.getAttachment()==null||model.getAttachment().length() == 0) {
			return;
		}
		_id = model.getId();
		chat_id = model.getChatid();
		path = model.getAttachment();
		mBitmap = decodeImage(path);
		if (mBitmap != null) {
			mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
		} else {
			mZoomView.setImageResource(R.drawable.default_image_icon);
		}
		saveTitle = model.getAttachmentName();
		if (model.getIsthumbnail() == 1) {
			downloa();
		}
	}

	/*
	 * 保存图片到相册
	 */
	private void saveImage() {

		// Both checks abort with a toast before the dialog is shown, so no dialog is left open.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(ImageViewActivity.this, R.string.no_insert_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2L) {
			Toast.makeText(ImageViewActivity.this, R.string.no_enough_space,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog cannot be cancelled and is dismissed only in onPostExecute.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.saving_photos), false, false);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// insertImage returns the new content URI as a string, or null on failure; the
				// scanner broadcast is sent only for a non-empty result.
				String uriString = MediaStore.Images.Media.insertImage(
						getContentResolver(), mBitmap, saveTitle, "");
				// 通知图库更新
				if (!TextUtils.isEmpty(uriString)) {
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.parse(uriString));
					sendBroadcast(scanIntent);
				}
				return uriString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(ImageViewActivity.this,
							R.string.saved_photos, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImageViewActivity.this,
							R.string.saved_photos_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * 下载缩略图中的原图
	 */
	private void downloa() {
		// Same storage checks as saveImage, made before the thumbnail flag is touched.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(ImageViewActivity.this, R.string.no_insert_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2L) {
			Toast.makeText(ImageViewActivity.this, R.string.no_enough_space,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears the flag on the in-memory record only; the stored row is updated in onComplete.
		model.setIsthumbnail(0);
		if (robot_fiag == 1) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		imageDownload = new ImageDownload(this);
		imageDownload.downLoadImage(model, downloadListener);
	}

	/**
	 * Each callback ignores ids other than the current model's, so a download still running for an
	 * image swiped away cannot change the view or its row.
	 */
	private ImageDownload.DownloadListener downloadListener = new ImageDownload.DownloadListener() {

		@Override
		public void onComplete(String uri, int _id) {
			if (_id != model.getId()) {
				return;
			}
			// The local path is stored before the handler shows it.
			chatDao.updateAttachment(_id + "", uri, 0);
			Message msg = imageDownLoadhandler.obtainMessage(2, uri);
			imageDownLoadhandler.sendMessage(msg);
		}

		@Override
		public void onTransferred(int progress, int _id) {
			if (_id != model.getId()) {
				return;
			}
			// Progress goes in arg1; the handler reads nothing else from this message.
			Message msg = imageDownLoadhandler.obtainMessage(0, progress,
					progress);
			imageDownLoadhandler.sendMessage(msg);
		}

		@Override
		public void onError(int _id) {
			if (_id != model.getId()) {
				return;
			}
			Message msg = imageDownLoadhandler.obtainMessage(1);
			imageDownLoadhandler.sendMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is released only here; bitmaps replaced by reinit or the handler are not
		// recycled.
		if (mBitmap != null)
			mBitmap.recycle();
	}

	/**
	 * Files of 512000 bytes or more decode at half size, then the image is scaled so neither side
	 * exceeds 2048, keeping its aspect ratio. Example: 3000x1000 gives ratio 3, and width drops by
	 * 10 to 2040 with height 680. Returns null if the file cannot be opened or decoded.
	 */
	private Bitmap decodeImage(String path) {
		File file = new File(path);
		long fileSize = file.length();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = fileSize >= 512000L ? 2
				: 1;
		Bitmap raw = null;
		if (fis != null) {
			try {
				raw = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
						options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		if (raw != null) {
			int rawWidth = raw.getWidth();
			int rawHeight = raw.getHeight();
			// The ratio is fixed from the decoded size, so both loops keep the original shape.
			float ratio = rawWidth * 1.f / rawHeight;
			while (rawWidth > 2048) {
				rawWidth = rawWidth - 10;
				rawHeight = (int) (rawWidth * 1.f / ratio);
			}
			while (rawHeight > 2048) {
				rawHeight = rawHeight - 100;
				rawWidth = (int) (rawHeight * ratio);
			}
			// Runs even when no loop changed the size.
			raw = Bitmap.createScaledBitmap(raw, rawWidth, rawHeight, true);
		}
		return raw;
	}

	@Override
	public View makeView() {
		SuperImageView iv = new SuperImageView(this);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		if (1 != isCollection) {
			iv.setLongClickable(true);
			iv.setOnTouchListener(this);
		}
		return iv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			System.out.println("screenWidth===============>>>" + screenWidth);
			System.out.println("screenWidth===============>>>"
					+ (screenWidth / 3.5));
			if (upX - downX > screenWidth / 3.5) {
				ChatContentModel next = chatDao.getChatContentModelNextImage(_id,chat_id, ECloudApp.i().getLoginInfo().getUserid(), false);
				// Animations are set before reinit swaps the drawable, so the switch uses them.
				mZoomView.setInAnimation(this, R.anim.in_from_left);
				mZoomView.setOutAnimation(this, R.anim.out_to_right);
				if (next != null) {
					model = next;
					reinit();
				}
			}
			if (downX - upX > screenWidth / 3.5) {
				mZoomView.setInAnimation(this, R.anim.in_from_right);
				mZoomView.setOutAnimation(this, R.anim.out_to_left);
				ChatContentModel next = chatDao.getChatContentModelNextImage(_id,chat_id, ECloudApp.i().getLoginInfo().getUserid(), true);
				if (next != null) {
					model = next;
					reinit();
				}
			}
			break;
		}
		return false;
	}

	@Override
	protected String getTAG() {
		// Returns the tag constant declared above.
		return TAG;
	}

}
