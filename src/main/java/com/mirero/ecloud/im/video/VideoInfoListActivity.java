/*
 * Lets the user pick one .mp4 found anywhere under FileHelper.ecloud_root from a thumbnail grid
 * and returns its absolute path in the "paths" extra with RESULT_OK. onCreate must scan before
 * building views, because the adapter is handed the list that loadImage fills. Selection lives in
 * each VideoInfoItem's selected flag: the adapter sets it on a checkbox click, and onImageSelect
 * enforces the MAX_SELECT limit and updates the buttons. The send button calls call(), which reads
 * that flag back to build the result.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.MuiltImageUtil;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表activity
 * 
 */
public class VideoInfoListActivity extends BaseActivity implements
		VideoFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private String TAG = "VideoFolderListActivity";
	private VideoFolderListAdapter adapter;
	private CheckBox originCheckBox;
	private Button sendButton;
	private Button previewButton;
	private long imageSize = 0;
	private String folderName;
	private GridView gridView;
	private List<VideoInfoItem> allVideoList = null;
	// 最多传的个数
	private int MAX_SELECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_list_layout);
		loadImage();
		initView();
	}

	/** 初始化view视图 */
	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		funTextButton.setClickable(false);
		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (Button) findViewById(R.id.pic_preview);
		sendButton = (Button) findViewById(R.id.pic_send);
		gridView = (GridView) findViewById(R.id.gallery_list_gridview);

		adapter = new VideoFolderListAdapter(this, allVideoList, gridView);
		gridView.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);
		previewButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		sendButton.setText(getResources().getString(
				R.string.chat_lable_send));
		previewButton.setOnClickListener(this);
		previewButton.setText(R.string.content1);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void call() {
		// Gets the last selected item's path, or null when none is selected; since onImageSelect
		// reverts any selection past MAX_SELECT of 1, at most one item is selected here.
		String path = getSelectedPath(allVideoList);
		Intent intent = new Intent();
		intent.putExtra("paths", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 得到选中视频的路径
	 * 
	 * @param videoInfoItems
	 * @return
	 */
	private String getSelectedPath(List<VideoInfoItem> videoInfoItems) {
		String selectedPath = null;
		for (VideoInfoItem item : videoInfoItems) {
			if (item.isSelected()) {
				selectedPath = item.getFilePath();
			}
		}
		return selectedPath;
	}

	/** 加载文件列表 */
	private void loadImage() {
		folderName = this.getResources().getString(R.string.video_select_label);
		allVideoList = new ArrayList<VideoInfoItem>();
		// When the root does not exist or is not a directory, listFiles returns null and the list
		// stays empty, giving an empty grid.
		getVideoFile(allVideoList, new File(FileHelper.ecloud_root));
	}

	/*
	 * 递归收集目录下的文件
	 */
	private void getVideoFile(final List<VideoInfoItem> list, File file) {
		// The filter is used only for its side effects. Matching files are appended to list and
		// the returned array is discarded. The extension is taken from the last dot, so a name
		// such as "a.b.mp4" yields ".mp4" and is matched. Directories are scanned recursively.
		file.listFiles(new FileFilter() {
			public boolean accept(File file) {
				String filePath = file.getName();
				int i = filePath.lastIndexOf('.');
				if (i != -1 && !file.isDirectory()) {
					String extension = filePath.substring(i);
					if (extension.equalsIgnoreCase(".mp4")) {
						VideoInfoItem videoInfoItem = new VideoInfoItem();
						videoInfoItem.setFilePath(file.getAbsolutePath());
						list.add(videoInfoItem);
						return true;
					}
					return false;
				} else if (file.isDirectory()) {
					getVideoFile(list, file);
				}

				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the cached thumbnails once the activity is torn down.
		adapter.destory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void refreshFunctionView() {
		// Shows send once anything is selected; with nothing selected it becomes INVISIBLE, unlike
		// the GONE set in initView.
		if (getSelectedCount(allVideoList) > 0) {
			previewButton.setBackgroundResource(R.drawable.button_image_enable);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			previewButton
					.setBackgroundResource(R.drawable.button_image_disable);
		}
		originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
	}

	private int getSelectedCount(List<VideoInfoItem> imageItems) {
		int selectedCount = 0;
		for (VideoInfoItem imageItem : imageItems) {
			if (imageItem.isSelected()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	@Override
	public void onImageSelect(boolean isChecked, int position, CheckBox checkbox) {
		VideoInfoItem item = allVideoList.get(position);
		// The adapter has already set this item's flag, so the count includes it. With one video
		// selected, checking a second gives 2, which exceeds MAX_SELECT of 1, so the second is
		// unchecked again and a toast is shown.
		int selectedCount = getSelectedCount(allVideoList);
		if (selectedCount > MAX_SELECT) {
			checkbox.setChecked(false);
			item.setSelected(false);
			Toast.makeText(
					this,
					ECloudApp.i().getResources()
							.getString(R.string.most_can_only_choose)
							+ MAX_SELECT
							+ ECloudApp.i().getResources()
									.getString(R.string.video_number),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Within the limit, the flag is set from the checkbox, matching what the adapter
			// already stored.
			item.setSelected(isChecked);
		}
		// After an uncheck the count excludes the item, so unchecking the only selection gives 0
		// and disables the header button.
		boolean clickable = selectedCount == 0 ? false : true;
		funTextButton.setClickable(clickable);
		refreshFunctionView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View view) {
		// Any click other than send, here the preview button, removes the selected items from the
		// list itself, not from disk, and redraws the grid.
		if (view.getId() == R.id.pic_send) {
			call();
			return;
		}
		List<VideoInfoItem> tempList = new ArrayList<VideoInfoItem>();
		for (VideoInfoItem videoInfoItem : allVideoList) {
			if (videoInfoItem.isSelected()) {
				tempList.add(videoInfoItem);
			}
		}
		if (tempList.size() == 0) {
			return;
		}
		// The adapter holds this same list, so notifyDataSetChanged shows the shorter grid.
		allVideoList.removeAll(tempList);
		tempList.clear();
		adapter.notifyDataSetChanged();
	}

}
