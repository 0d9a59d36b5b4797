/*
 * Decodes the image file named by the KEY_IMAGE_PATH extra and shows it in a pinch view; a null or
 * empty path leaves the view empty. decodeImage halves each dimension for files of 500 KB or more,
 * then scales the bitmap so that neither side exceeds 2048 pixels, keeping the aspect ratio.
 */
package com.dordator.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dordator.android.R;
import com.dordator.android.view.HXPinchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PinchImageActivity extends BaseFragmentActivity {
	HXPinchImageView imageView;

	public final static String KEY_IMAGE_PATH = "PinchImageActivity.KEY_IMAGE_PATH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinchimage);
		imageView = ((HXPinchImageView) findViewById(R.id.imageview));
		setHeadBackBtn();

		final String path = getIntent().getStringExtra(KEY_IMAGE_PATH);
		if (!TextUtils.isEmpty(path)) {
			imageView.setImageBitmap(decodeImage(path));
			// Returns false, so a long click is not consumed.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}

	}

	/**
	 * Returns null if the file cannot be opened or decoded; the stream is closed in every case
	 * once it has been opened.
	 */
	private Bitmap decodeImage(String path) {
		File imageFile = new File(path);
		long length = imageFile.length();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap resizedBitmap = null;
		int size = 0;
		Bitmap bm;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		// For example, a 600 KB file gets inSampleSize 2 and decodes at half its width and height.
		if (length >= 500 * 1024)
			size = 2;
		else
			size = 1;
		opts.inSampleSize = size;
		// 根据Options来创建bitmap
		try {
			if (fis != null)
				bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
			else
				bm = null;
		} catch (IOException e) {
			e.printStackTrace();
			bm = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float proportion = width * 1.0f / height;
			// Example: a 3000x1500 bitmap has proportion 2.0; width drops in steps of 10 to 2040
			// and height becomes 1020. The next loop then lowers height in steps of 100,
			// recomputing width from the same ratio.
			while (width > 2048) {
				width = width - 10;
				height = (int) (width * 1.0f / proportion);
			}
			while (height > 2048) {
				height = height - 100;
				width = (int) (height * proportion);
			}
			resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
		}
		return resizedBitmap;
	}
}
