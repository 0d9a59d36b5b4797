/*
 * Shows every image of one MediaStore folder in a grid and lets the user tick up to five files.
 * Selected paths live in selectMap, keyed by file path; it starts from the JSON "paths" extra, so
 * choices made in other folders still count toward the limit. The adapter reports ticks through
 * selectedPicture and reads the count through getSelectCount. The button labelled OK returns the
 * selection as a JSON array string, while back returns nothing.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.mirero.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片预览
 * 
 * 
 */
public class PictureFolderPreviewActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback {
	public static final String TAG="PictureFolderPreviewActivity";
	private GridView gvPreview;
	private TextView tvTitle;
	private Button backButton,cancelButton;
	private PictureFloderPreviewAdapter adapter;
	private String folder;
	private ArrayList<PictureFolderItem> pictrueList;
	private String selectPaths;
	/**
	 * Only the keys matter: values stay true because unticked paths are removed rather than set to
	 * false.
	 */
	private Map<String, Boolean> selectMap = new HashMap<String, Boolean>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictrue_folder_preview);
        initView();
   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the screen closes without a result and the folder list
				// stays open; HashMap iteration means the returned array need not follow the tick
				// order.
				if (selectMap.size()>0) {
					JSONArray array = new JSONArray();	
					for(Map.Entry<String, Boolean> entry:selectMap.entrySet()){
						array.put(entry.getKey());
					}
					Intent intent = new Intent();
					intent.putExtra("paths", array.toString());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					finish();
				}
			}
		});
		
		Intent intent = getIntent();
		folder = intent.getStringExtra("folder");
		tvTitle.setText(folder);
		selectPaths =  intent.getStringExtra("paths");
		JSONArray array;
		try {
			array = new JSONArray(selectPaths);
			for(int i =0;i<array.length();i++){
				selectMap.put(array.getString(i), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		pictrueList = new ArrayList<PictureFolderItem>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME +"=?", new String[]{folder}, MediaStore.Images.Media._ID +" desc");
		while(cursor.moveToNext()){
			PictureFolderItem item = new PictureFolderItem();
			item.setImageid(cursor.getLong(0));
			item.setFilePath(cursor.getString(1));
			// Files selected earlier come back ticked when this folder is shown.
			if (selectMap.containsKey(item.getFilePath())) {
				item.setSelected(true);
				selectMap.put(item.getFilePath(), true);
			}
			pictrueList.add(item);
		}
		cursor.close();
		
		// The label counts picks across all folders against the limit, e.g. three picks made
		// elsewhere show "(3/5)" here before any tick.
		cancelButton.setText(getResources().getString(R.string.ok)+"("+selectMap.size()+"/5)");
		gvPreview = (GridView) findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictrueList,gvPreview);
		adapter.setCallback(this);
		gvPreview.setAdapter(adapter);
	}

	@Override
	public void selectedPicture(boolean isChecked, String filePath,CheckBox checkBox) {
		if (isChecked) {
			selectMap.put(filePath, isChecked);
		}else{
			selectMap.remove(filePath);
		}
		// The path is added first and removed again if that breaks the limit: with five selected,
		// a sixth tick makes the size 6, so that path is removed and its box unchecked, leaving
		// 5/5; unticking only lowers the size, so this branch never fires then.
		if (selectMap.size()>5) {
			selectMap.remove(filePath);
			checkBox.setChecked(false);
		}
		cancelButton.setText(getResources().getString(R.string.ok)+"("+selectMap.size()+"/5)");
	}

	@Override
	public int getSelectCount() {
		return selectMap.size();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
}
