/*
 * Previews a photo named by the "photo_path" extra and, when the user confirms, writes a
 * compressed copy beside it and returns that copy's path. The preview bitmap is loaded scaled down
 * by getSmallBitmap, rotated by the degree readPictureDegree reports, and kept in mBitmap, which
 * call later compresses and onDestroy recycles.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;

/**
 * 图片预览，确认后压缩并返回图片路径
 * 
 * 
 */
public class PictureActivity extends BaseActivity {
	public static final String TAG="PictureActivity";
	private SuperImageView pictureview;
	private Button useBtn;
	private Bitmap mBitmap;
	private String photopath;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_picture_screen);
        initView();
   }

	private void initView() {
		 initHeader();
		 setTopTitle(R.string.main_label_imageview);
		 hiddenFunctionButton();
		 photopath = getIntent().getStringExtra("photo_path");
		 pictureview = (SuperImageView) findViewById(R.id.pictureview);
		 pictureview.setImageResource(R.drawable.default_image_icon);
		 // A missing path or a failed decode leaves the default placeholder image.
		 if(!TextUtils.isEmpty(photopath)){
			 mBitmap = ImageUtil.getSmallBitmap(photopath);
	         int digree=ImageUtil.readPictureDegree(photopath);
	         if(digree>0){
	        	 mBitmap=ImageUtil.adjustPhotoRotation(mBitmap, digree);
	         }
		     if(mBitmap!=null){
		    	 pictureview.setImageBitmap(mBitmap);
		     }else{
		    	 pictureview.setImageResource(R.drawable.default_image_icon);
		     }
		 }else{
			 pictureview.setImageResource(R.drawable.default_image_icon);
		 }
		 useBtn = (Button)findViewById(R.id.use_btn);
		 useBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				call(); 
			}
		});
	}
	
	@Override
	protected void call() {
		super.call();
		// With no path, the screen stays open and no result is set.
		if(TextUtils.isEmpty(photopath)){
			return;
		}
        File file = new File(photopath);
        String sdpath = file.getParent();
        // The copy goes into the source file's folder, named by the current time in milliseconds
        // plus ".jpg".
        String picturepath = System.currentTimeMillis() + ".jpg";
		String path = ImageUtil.compressImage(mBitmap,sdpath,picturepath);
		Intent intent = new Intent(this,ChatActivity.class);
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		// The source photo is deleted after the compressed copy is written, so the caller receives
		// the new file and the original is gone.
		file.delete();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled here, after call has finished compressing it.
		if(mBitmap != null){
			mBitmap.recycle();
		} 
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
