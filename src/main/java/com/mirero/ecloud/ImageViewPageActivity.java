/*
 * Shows the images of one chat in a swipeable pager and offers saving to the gallery or
 * forwarding. When an entry is still a thumbnail, it downloads the full image first. init reads
 * the intent extras, loads the chat record by id, builds the page list from ChatDAO and jumps to
 * the page whose attachment matches the source path. Download callbacks reach downloadListener,
 * which posts messages to ImageDownLoadhandler. On completion the handler reloads the list,
 * rebuilds the adapter and, when forwardTag equals FORWARD, opens ForwardActivity and finishes.
 * The field model follows the current page and is shared by the listener, the handler and the
 * forward action.
 */
package com.mirero.ecloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.component.PinchImageView;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.im.video.VideoInfoListActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageDownload;
import com.mirero.ecloud.utils.ImageDownload.DownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ImageViewPageActivity extends BaseActivity implements
		OnLongClickListener {

	private interface LoadfileInfListener {
		void loadcomplete();
	}

	/**
	 * Intent extra keys read in init. The type, source, tag, _id and _collection keys are the ones
	 * this class reads; IMAGE_SOURCE_FILE is the type value that makes init decode the source path
	 * into mBitmap.
	 */
	public static String IMAGE_SOURCE_URL = "url";
	public static String IMAGE_SOURCE_BITMAP = "bitmap";
	public static String IMAGE_SOURCE_FILE = "file";
	public static String IMAGE_SOURCE_TYPE = "type";
	public static String IMAGE_CHAT_ID = "chat_id";
	public static String IMAGE_SOURCE_ID = "_id";
	public static String IMAGE_SOURCE_TAG = "tag";
	public static String IMAGE_SOURCE_COLLECTION = "_collection";
	public static String IMAGE_SOURCE_SOURCE = "source";
	private RelativeLayout base_relativeLayout;
	private Button more_button;
	public static final String TAG = "ImageViewPageActivity";
	private String saveTitle = "";
	/**
	 * Read from IMAGE_SOURCE_TAG with a default of 0. Any non-zero value makes init treat an
	 * already full-size image as downloaded, and a value equal to FORWARD makes the handler open
	 * ForwardActivity after the download and finish this screen.
	 */
	private int forwardTag = 0;
	private Bitmap mBitmap;
	private ViewPager viewPager;
	private ProgressDialog progressDialog;
	private ImageDownload imageDownload;
	private ProgressBar progressBar;
	private int screenWidth;
	private float downX;
	private String type;
	private ChatDAO chatDao;
	private ChatContentModel model;
	private int _id;
	private String chat_id;
	/**
	 * A value of 1 skips the chat-record lookup and any download, so chat_id, _id and model keep
	 * their defaults.
	 */
	private int isCollection = 0;
	private List<ChatContentModel> allImageList = null;
	/**
	 * Index of the page to show first. It stays 0 when no entry's attachment matches the source
	 * path.
	 */
	private int position = 0;
	private ImageDownLoadhandler imageDownLoadhandler;
	private String imagesource;
	private LoadfileInfListener loadfileInfListener = new LoadfileInfListener() {

		@Override
		public void loadcomplete() {
			System.out.println("viewpage=========>>loadcomplete===============>>>");
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewpage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Created on the main thread, so handleMessage runs there and may touch progressBar and
		// viewPager.
		imageDownLoadhandler = new ImageDownLoadhandler(this);
		init();
	}

	@Override
	protected void call() {
		super.call();
		saveImage();
	}

	private void init() {
		initHeader();
		base_relativeLayout = (RelativeLayout) findViewById(R.id.base_relativeLayout);
		more_button = (Button) findViewById(R.id.more_button);
		more_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pushIntent = new Intent(ImageViewPageActivity.this, VideoInfoListActivity.class);
				pushIntent.putExtra("fromimage", 1);
				pushIntent.putExtra("chat_id", chat_id);
				pushIntent.putExtra("_id", _id);
				startActivityForResult(pushIntent, REPLY);
			}
		});

		base_relativeLayout.setVisibility(View.GONE);
		setTopTitle(R.string.main_label_imageview);
		setTitleRightButtonSrc(R.drawable.title_btn_save_normal);
		Bundle bundle = getIntent().getExtras();
		forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
		type = bundle.getString(IMAGE_SOURCE_TYPE);
		isCollection = bundle.getInt(IMAGE_SOURCE_COLLECTION, 0);
		imagesource = bundle.getString(IMAGE_SOURCE_SOURCE);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Decodes the whole source image into mBitmap, which is the bitmap saveImage writes. The
		// file name becomes the save title but is replaced by the attachment name when the chat
		// record is found.
		if (type.equals(IMAGE_SOURCE_FILE)) {
			mBitmap = decodeImage(imagesource);
			saveTitle = new File(imagesource).getName();
		}
		more_button.setVisibility(View.GONE);
		chatDao = ChatDAO.getInstance();
		if (1 != isCollection) {
			progressBar = (ProgressBar) findViewById(R.id.progress_view);
			progressBar.setMax(100);
			_id = bundle.getInt(IMAGE_SOURCE_ID, 0);
			model = chatDao.getChatContentModel(_id);
			if (null != model) {
				chat_id = model.getChatid();
				saveTitle = model.getAttachmentName();
				// A thumbnail starts the full download. Otherwise, with a non-zero forwardTag, the
				// completion callback is called directly with the local source so the handler's
				// reload and forward path still runs.
				if(model.getIsthumbnail() == 1){
					downloa(model);
				}else {
					if (forwardTag != 0) {
						downloadListener.onComplete(imagesource, _id);
					}
				}
			}
		}
		// The loop has no break, so the last entry whose attachment equals imagesource sets
		// position. For example, with matches at indexes 1 and 4, the pager opens at 4.
		allImageList = chatDao.getChatContentModelImage(chat_id, ECloudApp.i()
				.getLoginInfo().getUserid());
		for (int i = 0; i < allImageList.size(); i++) {
			Log.i(TAG, "viewpage============>>>allImageList:"+allImageList.get(i).getAttachment());
			Log.i(TAG, "viewpage============>>>imagesource:"+imagesource);
			if (allImageList.get(i).getAttachment().equals(imagesource)) {
				position = i;
			}

		}
		setAdapter(allImageList);
		Log.i(TAG, "viewpage============>>>position:"+position);
		viewPager.setCurrentItem(position);
		viewPager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Keeps model on the visible page, so the forward action and the id filter
						// in downloadListener refer to it. Selecting a thumbnail page starts its
						// download.
						model=allImageList.get(arg0);
						if(model.getIsthumbnail() == 1){
							downloa(model);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}
	
	
	
	/**
	 * Each page is a PinchImageView showing the decoded attachment of dataList at that index.
	 * Views removed in destroyItem go into viewCache and are reset before reuse, so only a few
	 * views exist however long the list is.
	 */
	private void setAdapter(List<ChatContentModel> allImageList){
		final List<ChatContentModel> dataList=allImageList;
		final LinkedList<PinchImageView> viewCache = new LinkedList<PinchImageView>();
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PinchImageView imageView = null;
				if (viewCache.size() > 0) {
					imageView = viewCache.remove();
					imageView.reset();
				} else {
					imageView = new PinchImageView(ImageViewPageActivity.this);
				}
				String url=dataList.get(position).getAttachment();
				// Decodes synchronously, on the thread running instantiateItem, each time a page
				// is created or recreated.
				imageView.setImageBitmap(decodeImage(url));
				imageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						setLongClick(v);
						return false;
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				PinchImageView imageView = (PinchImageView) object;
				container.removeView(imageView);
				viewCache.add(imageView);
			}
		});
	}

	/**
	 * Builds a three-item dialog from the long-pressed page. Item 0 saves, item 1 forwards and the
	 * last only closes the dialog, because every choice ends in dismiss.
	 */
	private void setLongClick(View v) {
		View linearlayout = View.inflate(v.getContext(), R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(v.getContext(), R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(linearlayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView)linearlayout.findViewById(R.id.dialog_title);
		title.setText("图片");
		ListView listview = (ListView)linearlayout.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				v.getContext(),R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
        adapter.add("保存");
        adapter.add("转发");
        adapter.add(v.getContext().getResources().getString(R.string.cancel));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
            public void onItemClick(AdapterView<?> parent,
            		View view, int position, long id) {
            
                if (position == 0) {
                	saveImage();
                } else if (1 == position) {
                	Intent intent = new Intent(ImageViewPageActivity.this, ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					// Forwards imagesource, the path the screen was opened with, not the
					// attachment of the page being shown.
					intent.putExtra("value", imagesource);
					intent.putExtra("filesize",model.getAttachmentSize());
					startActivity(intent);
                }

                dialog.dismiss();
            }
        });
	}

	/**
	 * Aborts with a toast when external storage is not mounted or FileHelper reports free size
	 * below 2. Otherwise it shows a non-cancelable progress dialog and writes mBitmap off the main
	 * thread.
	 */
	private void saveImage() {
		if (!FileHelper.isSDCardMounted()){
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.saving_photos), false, false);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// insertImage returns null when MediaStore could not store the image, and that
				// selects the fallback branch below.
				String saveUrl = MediaStore.Images.Media.insertImage(
						getContentResolver(), mBitmap, saveTitle, "");
				File file = null;
				String DIRECTORY_DCIM = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath();
		        String album = DIRECTORY_DCIM +"/Camera";
				
				// Fallback: writes the JPEG into DCIM/Camera and broadcasts a media scan for that
				// file. It returns the URI of the album directory, and an IOException returns
				// null.
				if (saveUrl == null) {
					try {
						savePictureToPhoto(mBitmap, saveTitle, album);
						 Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					       file = new File(album);
					        Uri localUri = Uri.fromFile(new File(album, saveTitle));
					        localIntent.setData(localUri);
					        sendBroadcast(localIntent);
					} catch (IOException e) {
						return null;
					}
					return Uri.fromFile(file).toString();
				}else{
					 Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				        localIntent.setData(Uri.parse(saveUrl));
				        sendBroadcast(localIntent);
				        return saveUrl;
				}
				
				
			}

			@Override
			protected void onPostExecute(String saveUrl) {
				super.onPostExecute(saveUrl);
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only a null or empty result counts as failure, so either branch's non-empty URI
				// gives the success toast.
				if (!TextUtils.isEmpty(saveUrl)) {
					Toast.makeText(ImageViewPageActivity.this,
							R.string.saved_photos, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImageViewPageActivity.this,
							R.string.saved_photos_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute();
	}

	/**
	 * Forwards ImageDownload callbacks to the handler as messages: what 0 with the progress in
	 * arg1, 1 for an error, 2 with the saved path in obj.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onComplete(String path, int id) {
			// Drops callbacks for any record other than the current model, so a download started
			// for a page the user has left no longer drives the progress bar.
			if (id != model.getId()) {
				return;
			}
			// Stores the downloaded path for the record before the message is sent, so the list
			// reload in message 2 can find it by path.
			chatDao.updateAttachment(String.valueOf(id), path, 0);
			Message message = imageDownLoadhandler.obtainMessage(2, path);
			imageDownLoadhandler.sendMessage(message);
		}

		@Override
		public void onTransferred(int progress, int id) {
			if (id != model.getId()) {
				return;
			}
			
			Message message = imageDownLoadhandler.obtainMessage(0, progress,
					progress);
			imageDownLoadhandler.sendMessage(message);
		}

		@Override
		public void onError(int id) {
			if (id != model.getId()) {
				return;
			}
			Message message = imageDownLoadhandler.obtainMessage(1);
			imageDownLoadhandler.sendMessage(message);

		}
	};
	/**
	 * Applies the same storage checks as saveImage, then shows the progress bar and starts a
	 * download reporting to downloadListener.
	 */
	private void downloa(ChatContentModel model){
		if (!FileHelper.isSDCardMounted()){
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears the thumbnail flag on the in-memory entry first, so selecting the same page again
		// does not start a second download.
		model.setIsthumbnail(0);
		progressBar.setVisibility(View.VISIBLE);
		imageDownload = new ImageDownload(this);
		imageDownload.downLoadImage(model, downloadListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mBitmap) {
			mBitmap.recycle();
		}
	}

	/**
	 * Reads the file through its descriptor with purgeable, unshared-temp options. It returns null
	 * when the file cannot be opened or decoded, and otherwise a bitmap no larger than 2048 px on
	 * either side.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap decodeImage(String attachment) {
		Bitmap bmp = null;
		File f = new File(attachment);
		// File.length() gives 0 for a missing file, which selects sample size 1 before the open
		// fails.
		long size = f.length();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inTempStorage = new byte[32 * 1024];

		// Files of 512000 bytes or more decode at half width and half height. For example, a
		// 600000-byte 4000x3000 JPEG decodes as 2000x1500.
		if (size >= 500 * 1024)
			opt.inSampleSize = 2;
		else
			opt.inSampleSize = 1;
		
		try {
			if (fis != null)
				bmp = BitmapFactory
						.decodeFileDescriptor(fis.getFD(), null, opt);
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
		if(bmp==null)
			return bmp;
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		// Width-to-height ratio, reused by both loops below to rebuild the other side.
		float scale = width * 1.0f / height;

		// shrink step by step, keeping the aspect ratio, until both sides fit in 2048 px
		while(width>2048){
			width=width-10;
			height=(int) (width*1.0f/scale);
		}
		while(height>2048){
			height=height-100;
			width=(int) (height*scale);
		}
		// Always rescales, even when both sides were already within bounds, which returns a
		// filtered copy of the same size.
		bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		
		return bmp;
	}
	/**
	 * REPLY is the request code for the more_button activity. FORWARD is the forwardTag value that
	 * triggers forwarding after a download.
	 */
	protected static final int REPLY = 1;
	public static final int FORWARD = 1;

	@Override
	protected String getTAG() {
		return TAG;
	}
	/**
	 * Runs on the main thread and holds the activity reference passed in onCreate. msg.arg1 and
	 * msg.obj are read for every message, but only what 0 uses the progress and only what 2 uses
	 * the path.
	 */
	private class ImageDownLoadhandler extends Handler {
		private ImageViewPageActivity imageViewActivity;

		public ImageDownLoadhandler(ImageViewPageActivity imageViewActivity) {
			this.imageViewActivity = imageViewActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int progress = msg.arg1;
			String imagePath = (String) msg.obj;
			switch (msg.what) {
			case 0:// 更新进度条
				imageViewActivity.progressBar.setProgress(progress);
				break;
			// Hides the progress bar and shows the current model's attachment name followed by the
			// failure text.
			case 1:
				imageViewActivity.progressBar.setVisibility(View.GONE);
				Toast.makeText(
						imageViewActivity,
						imageViewActivity.model.getAttachmentName()
								+ getString(R.string.download_fail),
						Toast.LENGTH_SHORT).show();

				break;
			// Reloads the image list so the new path is included, then picks the last entry
			// matching the downloaded path, rebuilds the pager and moves to that page.
			case 2:
				imageViewActivity.progressBar.setVisibility(View.GONE);
				allImageList = chatDao.getChatContentModelImage(chat_id,
						ECloudApp.i().getLoginInfo().getUserid());
				for (int i = 0; i < allImageList.size(); i++) {
					if (allImageList.get(i).getAttachment().equals(imagePath)) {
						position = i;
					}
				}
				setAdapter(allImageList);
				viewPager.setCurrentItem(position);
				if (imageViewActivity.forwardTag == FORWARD) {//转发
					Intent intent = new Intent(imageViewActivity, ForwardActivity.class);
					intent.putExtra("contentType",imageViewActivity.model.getContenttype());
					intent.putExtra("value", imagePath);
					intent.putExtra("filesize",imageViewActivity.model.getAttachmentSize());
					startActivity(intent);
					finish();
				}
			}
		}

		

	}

	/**
	 * Builds the same three-item dialog as setLongClick. Returning false leaves the long press
	 * unconsumed.
	 */
	@Override
	public boolean onLongClick(final View v) {
		View linearlayout = View.inflate(v.getContext(), R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(v.getContext(), R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(linearlayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView)linearlayout.findViewById(R.id.dialog_title);
		title.setText("图片");
		ListView listview = (ListView)linearlayout.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				v.getContext(),R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
        adapter.add("保存");
        adapter.add("转发");
        adapter.add(v.getContext().getResources().getString(R.string.cancel));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
            public void onItemClick(AdapterView<?> parent,
            		View view, int position, long id) {
            
                if (position == 0) {
                	saveImage();
                } else if (1 == position) {
                	Intent intent = new Intent(ImageViewPageActivity.this, ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					intent.putExtra("value", imagesource);
					intent.putExtra("filesize",model.getAttachmentSize());
					startActivity(intent);
                }

                dialog.dismiss();
            }
        });
		return false;
	}
	
	/**
	 * Creates the directory if needed, then rejects a picName whose canonical path falls outside
	 * dirPath, for example one containing "..", with an IOException. Otherwise it writes the
	 * bitmap as JPEG at quality 80, replacing any existing file of that name.
	 */
	public static void savePictureToPhoto(Bitmap bitmap, String picName, String dirPath)throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File saveFile = new File(dirPath, picName);
		String basePath = dir.getCanonicalPath();
		// Appending the separator stops a sibling directory whose name merely starts with the same
		// prefix from passing the startsWith check.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!saveFile.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid picture name: " + picName);
		}
		if (!saveFile.exists()) {
			saveFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(saveFile));
		try {
			bitmap.compress(CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}

	}
	
}
