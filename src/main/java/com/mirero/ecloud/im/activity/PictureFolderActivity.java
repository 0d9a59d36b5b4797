/*
 * Lists device image folders from MediaStore with their picture counts and a cover image, and
 * opens PictureFolderPreviewActivity for a tapped folder. The "paths" extra, a JSON array of files
 * already chosen, is passed through to the preview, and the selection the preview returns is
 * relayed straight back to this activity's caller. The folder query runs on the main thread in
 * initView, with one extra query per folder to find its cover.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.PictureFloderAdapter;
import com.mirero.ecloud.model.PictureFolder;

import java.util.ArrayList;

/**
 * 图片文件夹列表
 * 
 * 点击文件夹进入该文件夹的图片预览
 * 
 */
public class PictureFolderActivity extends BaseActivity {
	public static final String TAG="PictureFolderActivity";
	private GridView gvMedia;
	private Button backButton,cancelButton;
	private TextView tvTitle;
	private PictureFloderAdapter adapter;
	private ArrayList<PictureFolder> folderList;
	private String paths;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_folder);
        paths = getIntent().getStringExtra("paths");
        initView();
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, ends this screen with the preview's paths; a
		// cancelled preview leaves the folder list open.
		if (resultCode==RESULT_OK) {
			String paths = data.getStringExtra("paths");
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is created in initView during onCreate, so it exists by the time onDestroy runs.
		adapter.onDestroy();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(R.string.picture_select_label);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);
		
		folderList = new ArrayList<PictureFolder>();
		// 按文件夹分组统计图片数量
		String[] columns = new String[]{ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,"count("+MediaStore.Images.Media.DISPLAY_NAME+") as imgcount"};
		// The selection closes the parenthesis the provider wraps around it and appends a GROUP
		// BY, so the query yields one row per bucket name with its image count aliased as
		// imgcount.
		String selections = "1=1 )  group by ( "+MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		// Grouped rows are ordered by date added, newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns, selections, null,MediaStore.Images.Media.DATE_ADDED +" desc");
		int totalIndex = cursor.getColumnIndex("imgcount");
		int folderIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		
		while(cursor.moveToNext()){
			PictureFolder folder = new PictureFolder();
			folder.setName(cursor.getString(folderIndex));
			folder.setCount(cursor.getInt(totalIndex));
			// Grouping is by display name, so folders sharing a name in different locations appear
			// as one row whose cover is the highest _ID across them.
			folder.setImageid(getFirstImage(cursor.getString(folderIndex)));
			folderList.add(folder);
		}
		cursor.close();
		
		gvMedia = (GridView) findViewById(R.id.media_gv);
		adapter = new PictureFloderAdapter(this, folderList,gvMedia);
		gvMedia.setAdapter(adapter);
		gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PictureFolderActivity.this,PictureFolderPreviewActivity.class);
				// Only the folder display name is passed, so the preview looks its images up by
				// that name again.
				intent.putExtra("folder", folderList.get(position).getName());
				intent.putExtra("paths", paths);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Returns the largest _ID among images whose bucket name matches, or 0 when none match; the
	 * loop stops after the first row, which the descending order makes the largest.
	 */
	private long getFirstImage(String folder){
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME +"=?", new String[]{folder},MediaStore.Images.Media._ID +" desc");
		long imgid = 0;
		while(cursor.moveToNext()){
			imgid =cursor.getLong(0);
			break;
		}
		cursor.close();
		return imgid;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
