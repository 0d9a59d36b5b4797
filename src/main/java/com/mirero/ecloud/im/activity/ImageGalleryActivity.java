/*
 * Shows the image_gallery_plugin layout with no logic of its own; getTAG reports its log tag.
 */
package com.mirero.ecloud.im.activity;

import android.os.Bundle;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

public class ImageGalleryActivity extends BaseActivity {
	public static final String TAG = "ImageGalleryActivity";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_plugin);
    }

	@Override
	protected String getTAG() {
		return TAG;
	}
}
