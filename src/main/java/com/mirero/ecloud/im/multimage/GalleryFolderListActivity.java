/*
 * Shows every image and video in one media folder, named by the "folderName" extra, as a checkable
 * grid, and returns the chosen file paths to the caller. onCreate fills listData from the image
 * store and then the video store before it builds the adapter, because the adapter reads the item
 * ids once at construction. listData is shared: the adapter flips each item's selected flag, and
 * this activity adds the chosen files' sizes into imageSize and refreshes the counts. Preview
 * screens get the items and return changes, which are merged back by image id. Every send path
 * ends in a result that carries the selected paths under "paths".
 */
package com.mirero.ecloud.im.multimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListActivity extends BaseActivity implements
		GalleryFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private String TAG = "MultImage";
	private GalleryFolderListAdapter adapter;
	private GridView gridView;
	private CheckBox originCheckBox; // 原图显示box
	private Button previewButton, sendButton; // 预览和发送按钮
	private String folderName;
	/**
	 * Running byte total of the selected files. It is updated on each select and deselect rather
	 * than recomputed, and it is also passed to the preview screen and shown on the original-size
	 * box.
	 */
	private long imageSize = 0; // 选择图片总大小
	/**
	 * The adapter holds this same list by reference. Images come first and videos after, each
	 * group newest id first, and the selection state lives on its items.
	 */
	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_list_layout);
		// Order matters: both loads must fill listData before initView, since the adapter copies
		// the ids when it is built.
		loadImage();
		loadVideo();
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		// The header send action starts unclickable and becomes clickable in onImageSelect once
		// something is selected.
		funTextButton.setClickable(false);
		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (Button) findViewById(R.id.pic_preview);
		sendButton = (Button) findViewById(R.id.pic_send);
		gridView = (GridView) findViewById(R.id.gallery_list_gridview);
		adapter = new GalleryFolderListAdapter(this, listData, gridView);
		gridView.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * Both the header send action and the send button land here. It collects the paths of selected
	 * items in list order and closes with RESULT_OK; with nothing selected the list is empty.
	 */
	@Override
	protected void call() {
		ArrayList<String> selectedPath = MuiltImageUtil
				.getSelectedPath(listData);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("paths", selectedPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Queries the external image store for this folder, newest id first. A null folder name
	 * matches rows whose bucket name is null and passes no selection args; otherwise the name
	 * binds to the placeholder.
	 */
	private void loadImage() {
		folderName = getIntent().getStringExtra("folderName");
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (folderName == null ? " is null" : "=?"),
				folderName == null ? null : new String[] { folderName }, MediaStore.Images.Media._ID
						+ " desc");
		// Each row becomes a new item holding its store id and file path.
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			String filePath = cursor.getString(1);
			PictureFolderItem item = new PictureFolderItem();
			item.setImageid(id);
			item.setFilePath(filePath);
			listData.add(item);
		}
		cursor.close();
		// The header shows selected count over a maximum capped at MAX_SELECT: 30 items give a
		// maximum of 9, and 4 items give 4.
		int maxSize = listData.size();
		maxSize = maxSize > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT
				: maxSize;
		setFunctionText(String.format("发送(%d/%d)",
				MuiltImageUtil.getSelectedCount(listData), maxSize));
	}

	/**
	 * Runs the same query against the video store and appends its rows after the images. The
	 * header text it sets replaces the one from loadImage and now counts both kinds.
	 */
	private void loadVideo() {
		folderName = getIntent().getStringExtra("folderName");
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA },
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME + (folderName == null ? " is null" : "=?"),
				folderName == null ? null : new String[] { folderName }, MediaStore.Video.Media._ID
						+ " desc");
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			String filePath = cursor.getString(1);
			PictureFolderItem item = new PictureFolderItem();
			item.setImageid(id);
			item.setFilePath(filePath);
			listData.add(item);
		}
		cursor.close();
		int maxSize = listData.size();
		maxSize = maxSize > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT
				: maxSize;
		setFunctionText(String.format("发送(%d/%d)",
				MuiltImageUtil.getSelectedCount(listData), maxSize));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the adapter's thumbnail caches and recycles the bitmaps still held in them.
		adapter.clearCache();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Redraws the footer from listData and imageSize. With 3 of 20 items selected, preview gets
	 * "(3)" and send gets "(3/9)"; with none selected, send is hidden and preview gets the
	 * disabled background.
	 */
	private void refreshFunctionView() {
		int selectedCount = MuiltImageUtil.getSelectedCount(listData);
		int maxCount = listData.size();
		maxCount = maxCount > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT
				: maxCount;
		String preview = getResources().getString(R.string.img_preview);
		if (selectedCount > 0) {
			preview += String.format("(%d)", selectedCount);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(getResources().getString(R.string.chat_lable_send)
                    + String.format("(%d/%d)",selectedCount, maxCount));
			previewButton
					.setBackgroundResource(R.drawable.button_image_enable);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			previewButton
					.setBackgroundResource(R.drawable.button_image_disable);
		}
		previewButton.setText(preview);
		// The box label shows the running size total, or the bare label when the total is zero.
		originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
	}

	/**
	 * The adapter calls this after it has already set the item's flag, so the count includes this
	 * click. Selecting a tenth item gives 10, which is over MAX_SELECT's 9, so the choice is
	 * undone on both the item and its box and imageSize is left alone.
	 */
	@Override
	public void onImageSelect(boolean isSelect, int index, CheckBox box) {
		PictureFolderItem item = listData.get(index);
		int selectedCount = MuiltImageUtil.getSelectedCount(listData);
		if (selectedCount > MuiltImageUtil.MAX_SELECT) {
			box.setChecked(false);
			item.setSelected(false);
			Toast.makeText(this,
					"最多只能选择" + MuiltImageUtil.MAX_SELECT + "张略图",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Size is added or removed per click, so the total stays right only while each select is
		// matched by its deselect.
		item.setSelected(isSelect);
		if (isSelect) {
			imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
		} else {
			imageSize -= MuiltImageUtil.calculateImageSize(item.getFilePath());
		}
		// Uses the count read above, which already reflects this click, so deselecting the last
		// item makes send unclickable.
		funTextButton.setClickable(selectedCount != 0);
		refreshFunctionView();
	}

	/**
	 * Merges a preview result. Each returned item is matched to listData by image id, imageSize
	 * changes only where the flag differs, and then the flag is copied over.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int type = data.getIntExtra("type", 0);
			List<PictureFolderItem> changeList = data.getParcelableArrayListExtra("changeData");
			if (changeList != null) {
				for (PictureFolderItem item : changeList) {
					for (PictureFolderItem litem : listData) {
						if (litem.getImageid() == item.getImageid()) {
							if (litem.isSelected() != item.isSelected()) {
								if (item.isSelected()) {
									imageSize += MuiltImageUtil.calculateImageSize(litem.getFilePath());
								} else {
									imageSize -= MuiltImageUtil.calculateImageSize(litem.getFilePath());
								}
							}
							litem.setSelected(item.isSelected());
						}
					}
				}
				adapter.notifyDataSetChanged();
				// SEND_IMGS returns the selection straight away, like call(). Any other type only
				// refreshes this screen.
				if (type == PicturePreviewActivity.SEND_IMGS) {
					ArrayList<String> selectedPath = MuiltImageUtil
							.getSelectedPath(listData);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", selectedPath);
					setResult(RESULT_OK, intent);
					finish();
				}
				refreshFunctionView();
			}
		}
	}

	/**
	 * Opens the preview at the tapped cell with the whole list, so it covers every item. Request
	 * code 0 routes the result to onActivityResult.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(GalleryFolderListActivity.this,
				PicturePreviewActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("imageSize", imageSize);
		intent.putParcelableArrayListExtra("listData",
				(ArrayList<? extends Parcelable>) listData);
		startActivityForResult(intent, 0); // 查看大图

	}

	/**
	 * The send button returns the selection at once. The preview button instead opens the preview
	 * with only the selected items, and does nothing when none are selected.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send) {
			call();
		} else {
			List<PictureFolderItem> selected = new ArrayList<PictureFolderItem>();
			for (PictureFolderItem item : listData) {
				if (item.isSelected()) {
					selected.add(item);
				}
			}
			if (selected.size() == 0) {
				return;
			}
			// 跳转到查看大图
			Intent intent = new Intent(GalleryFolderListActivity.this,
					PicturePreviewActivity.class);
			intent.putParcelableArrayListExtra("listData",
					(ArrayList<? extends Parcelable>) selected);
			intent.putExtra("imageSize", imageSize);
			startActivityForResult(intent, 0);
		}
	}

}
