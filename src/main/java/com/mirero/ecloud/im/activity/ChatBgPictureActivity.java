/*
 * Previews the image named by the "photo_path" extra, scaled down and rotated by the degree
 * ImageUtil reads from the file. On the use button it writes the image as a JPEG into the
 * FileHelper.ecloud_album directory and returns that path to the caller as the "path" result
 * extra. The placeholder icon stays when the path is empty or decoding fails.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;

public class ChatBgPictureActivity extends BaseActivity {

	public static final String TAG = "PictureActivity";
	private SuperImageView pictureview;
	private String photopath;
	private Button useBtn;
	private Bitmap mBitmap;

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
		if (!TextUtils.isEmpty(photopath)) {
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			int degree = ImageUtil.readPictureDegree(photopath);
			if(degree > 0) {
				mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}

			if (mBitmap != null) {
				pictureview.setImageBitmap(mBitmap);
			} else {
				pictureview.setImageResource(R.drawable.default_image_icon);
			}
		} else
			pictureview.setImageResource(R.drawable.default_image_icon);
		useBtn = (Button) findViewById(R.id.use_btn);
		useBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call();
			}
		});
	}
	@Override
	protected void call() {
		super.call();
		// With no decoded bitmap the screen stays open and no result is set.
		if (mBitmap == null) {
			return;
		}
		// The compressed copy is written next to the source under a millisecond-timestamp name and
		// copied into the album under the same name. The temporary file is then deleted, so the
		// returned path points at the album copy.
		String directory_temp = new File(photopath).getParent();
		String fileName = System.currentTimeMillis() + ".jpg";
		String path = ImageUtil.compressImage(mBitmap, directory_temp, fileName);

		String destFilePath = FileHelper.ecloud_album + fileName;

		File destFile = new File(FileHelper.ecloud_album);
		// mkdirs creates the album directory and any missing parents before the copy.
		if(!destFile.exists()) {
			destFile.mkdirs();
		}

		FileHelper.copyFile(path, destFilePath);

		Intent intent = new Intent(this, ChatSettingActivity.class);
		intent.putExtra("path", destFilePath);
		setResult(RESULT_OK, intent);

		//删除临时文件
		destFile = new File(path);
		destFile.delete();

        this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's pixels when the activity goes away.
		if (mBitmap != null)
			mBitmap.recycle();
	}
	@Override
	protected String getTAG() {
		return TAG;
	}
}
