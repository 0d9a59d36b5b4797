/*
 * Shows one grid cell per media folder, built from MediaStore image and video queries, and passes
 * compressed copies of the chosen images back to its caller. onCreate fills listData before
 * iniView hands it to GalleryFolderAdapter. Tapping a folder opens GalleryFolderListActivity for a
 * result. The "paths" list that comes back is compressed into imageSavePath on a background task.
 * The new paths are then returned to this activity's caller as "paths" with RESULT_OK, and the
 * activity finishes.
 */
package com.mirero.ecloud.im.multimage;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String TAG = "MultImage";
	/**
	 * Holds one entry per distinct folder display name; the first row seen for each name supplies
	 * the cover path and id.
	 */
	private List<GalleryFolderModel> listData = new ArrayList<GalleryFolderModel>();
	private GalleryFolderAdapter adapter;

	private ProgressDialog pd;
	private String imageSavePath = "";
	private GridView gridView;
	private final static int REQUEST_CODE = 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_layout);

		// Images are queried before videos, so a folder that holds both keeps an image row as its
		// cover.
		loadImageFolder();
		loadVideoFolder();

		// Must follow both queries, because the adapter reads the list when it is built.
		iniView();

	}

	private void iniView() {
		initHeader();
		setTopTitle(getResources().getString(
				R.string.picture_select_label));
		hiddenFunctionButton();
		gridView = (GridView) findViewById(R.id.gallery_gridview);
		adapter = new GalleryFolderAdapter(this, listData, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		String chatid = getIntent().getStringExtra("chatid");

		// If the "chatid" extra is absent, chatid is null and String.format writes it as "null".
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode,
				chatid);
	}

	private void loadImageFolder() {
		String[] cols = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA }; // 显示字段，以便取得图片的父目录

		ContentResolver resolver = getContentResolver();

		// Sorted newest first, so the row kept for each folder is its most recently added item.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

		// A null cursor leaves the list with no image folders; the video query still runs.
		if (cursor == null) {
			return;
		}

		int bucketId_idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
		int bucketName_idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

		int id_idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		int datapath_idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		int disname_idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

		while (cursor.moveToNext()) {
			GalleryFolderModel item = new GalleryFolderModel();
			String foldername = cursor.getString(bucketName_idx);
			String imagepath = cursor.getString(datapath_idx);
			String imgcount = String.valueOf(cursor.getInt(disname_idx));
			long imageid = cursor.getLong(id_idx);

			item.setFolderName(foldername);
			item.setImgCount(imgcount);
			item.setImgPath(imagepath);
			item.setImageid(imageid);
			// Rows are matched by display name only, so two buckets with the same name merge into
			// one cell.
			if (!contains(listData, item)) {
				this.listData.add(item);
			}

		}
		// Closed only after the loop; the early return above happens before any cursor exists.
		cursor.close();
	}

	private void loadVideoFolder() {

		String[] cols = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA }; // 显示字段，以便取得视频的父目录

		ContentResolver resolver = getContentResolver();

		// Same row handling as loadImageFolder, but the cursor reads the video table.
		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");

		if (cursor == null) {
			return;
		}

		int bucketId_idx = cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
		int bucketName_idx = cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);

		int id_idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
		int datapath_idx = cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
		int disname_idx = cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);

		while (cursor.moveToNext()) {
			GalleryFolderModel item = new GalleryFolderModel();
			String foldername = cursor.getString(bucketName_idx);
			String imagepath = cursor.getString(datapath_idx);
			String imgcount = String.valueOf(cursor.getInt(disname_idx));
			long imageid = cursor.getLong(id_idx);

			item.setFolderName(foldername);
			item.setImgCount(imgcount);
			item.setImgPath(imagepath);
			item.setImageid(imageid);
			// A video row is added only for a folder name that no image row has claimed.
			if (!contains(listData, item)) {
				this.listData.add(item);
			}
		}
		cursor.close();
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so every row without a folder name falls into a
	 * single entry.
	 */
	private boolean contains(List<GalleryFolderModel> listData,
			GalleryFolderModel item) {
		boolean found = false;
		for (GalleryFolderModel model : listData) {
			if (TextUtils.equals(model.getFolderName(), item.getFolderName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other request code, or with a cancelled pick, leave this activity open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			final ArrayList<String> imageFiles = data
					.getStringArrayListExtra("paths");
			// Compression runs off the main thread, and a progress dialog is shown meanwhile.
			new ImageCompressTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, imageFiles);

		}

	}

	private class ImageCompressTask extends
			AsyncTask<List<String>, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the field so onPostExecute can dismiss the same dialog.
			pd = new ProgressDialog(GalleryActivity.this);
			pd.setMessage(GalleryActivity.this
					.getResources().getString(
							R.string.waiting_for_handling_pics));
			pd.show();

		}

		@Override
		protected List<String> doInBackground(List<String>... params) {
			List<String> list = params[0];
			ArrayList<String> rstList = new ArrayList<String>();
			for (String file : list) {
				// Each picked file is compressed into imageSavePath, and whatever the call returns
				// is added in order, one entry per input.
				String rst = MuiltImageUtil.compressImageFile(file,
						imageSavePath, 3);
				rstList.add(rst);
			}
			return rstList;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			pd.dismiss();
			Intent it = new Intent();

			// The cast holds because doInBackground always builds an ArrayList.
			it.putStringArrayListExtra("paths", (ArrayList<String>) result);
			GalleryActivity.this.setResult(RESULT_OK, it);
			// Finishing hands the compressed paths to this activity's caller.
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes listData directly, which matches the adapter's getCount.
		GalleryFolderModel model = listData.get(position);
		String folderName = model.getFolderName();

		Intent it = new Intent(GalleryActivity.this,
				GalleryFolderListActivity.class);
		it.putExtra("folderName", folderName);

		this.startActivityForResult(it, REQUEST_CODE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the loader's shared cache and recycles the cached video frames.
		adapter.onDestroy();
	}

	@Override
	protected String getTAG() {
		
		return TAG;
	}

}
