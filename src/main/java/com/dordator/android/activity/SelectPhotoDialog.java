/*
 * An activity shown as a full-width bottom sheet that lets the user pick photos from an album or
 * take one with the camera. It reads a photo limit, a mode and size limits from the launching
 * intent. On return it puts the chosen images into the Constants.PHOT folder and passes each one
 * through TakePhoto.getPhoto. It collects the bare file names in pathList and hands them back
 * under "photo_path". The function field is assigned in onClick and must be set before
 * onActivityResult reads it.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dordator.android.R;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.FileOperate;
import com.dordator.android.utility.TakePhoto;
import com.dordator.android.utility.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoDialog extends BaseActivity {
	public final String TAG = "SelectPhotoDialog";
	private Button pickPhotoButton;
	private Button takePhotoButton;
	private final int PHOTO = 1;//拍照
	private final int ALBU = 2;//相册
	TakePhoto function;
	/**
	 * Floor values: initData only ever raises them, so a "picSize" of 50 keeps 100 while 200
	 * becomes 200, and "picWH" works the same way against 800.
	 */
	private int size = 100;//默认大小
	private int wh = 800;//最大宽高
	private int photoNum =0;
	private int picType =ALBU ;//默认从相册选
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_photo);
		overridePendingTransition(R.anim.select_photo_in, R.anim.select_photo_out);
		// Widens the window to the full screen width in pixels.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);
		initData();
		initView();
	}
	private void initView() {
		pickPhotoButton = (Button) findViewById(R.id.pickPhoto);
		takePhotoButton = (Button) findViewById(R.id.takePhoto);
		// Camera-only mode hides the album button; every other picType value shows both.
		if(picType==PHOTO){
			
			pickPhotoButton.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.VISIBLE);
		}else{
			
			pickPhotoButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
		}
	}
	private void initData()
	{
		Intent intent = getIntent();
		photoNum = intent.getIntExtra("photoNum",1);
		// The default is ALBU, so a caller that passes no picType gets both buttons.
		picType = intent.getIntExtra("picType",ALBU);
		int sizeIn = intent.getIntExtra("picSize",0);
		if(sizeIn>size){
			size = sizeIn;
		}
		int whIn = intent.getIntExtra("picWH",0);
		if(whIn>wh){
			wh = whIn;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than a button closes it, playing the opening
		// animation pair in reverse.
		finish();
		overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onClick(int id) {
		super.onClick(id);
		switch (id)
		{
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
			break;
		case R.id.pickPhoto://从相册选取
			// Uses ALBU as the request code so onActivityResult can route the result, and passes
			// photoNum as the selection limit.
			CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, ALBU, photoNum);
			function = new TakePhoto(ALBU);
			break;
		case R.id.takePhoto://拍照
			function = new TakePhoto(PHOTO);
			Intent intent = function.setIntent(this, Constants.PHOT, 0);
			startActivityForResult(intent, PHOTO);
			break;
		
		}
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ALBU://相册
			if (resultCode == RESULT_OK) {
				List<PhotoModel> photoModels = (List<PhotoModel>) data
				.getExtras().getSerializable("photos");
				if(photoModels!=null&&!photoModels.isEmpty()){
					int index = 0;
					for (PhotoModel photoModel : photoModels) {
						String path = photoModel.getOriginalPath();
						// The index suffix keeps names distinct when several copies fall in the
						// same millisecond, for example "<millis>_0.jpg" and "<millis>_1.jpg".
						String name = Long.toString(System.currentTimeMillis()) + "_" + (index++) + ".jpg";
						File file = new File(Constants.PHOT + name);
						FileOperate.copyfile(path, Constants.PHOT + name, false);// 复制文件
						// A name is only recorded if the copy actually produced the file.
						if (file.exists()) {
							addPath(name);
						} 
					}
				}else{
					// An empty selection returns here without setting a result or finishing, so
					// the sheet stays open.
					return;
				}
			}
			break;
		case PHOTO: //拍照

			// The camera branch checks only whether the expected file exists, not resultCode.
			if (new File(function.getFileName()).exists()) {//大小适配
				addPath(function.getName());
			}
			break;
		}
		
		// Results are sent only when at least one name survived addPath; otherwise the caller gets
		// RESULT_CANCELED.
		if(pathList.size()>0){
			Intent i = new Intent();
			i.putStringArrayListExtra("photo_path", pathList);
			setResult(RESULT_OK, i);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	
	/**
	 * Holds file names relative to Constants.PHOT, not full paths.
	 */
	ArrayList<String> pathList = new ArrayList<String>();
	
	private void addPath(String filename) {
		Log.i(TAG, "path-->" + filename);
		if (filename != null) {
			// getPhoto is given the size and dimension limits; a null result shows an error dialog
			// and the name is dropped.
			if(function.getPhoto(filename, size, wh)!=null){
				pathList.add(filename);
			}else{
				showConfirmDialog(null, getString(R.string.text_add_error));
			}
		}
	}
}
