/*
 * Shows the picture selection screen and, on creation, queries the external image store for how
 * many images each bucket_id holds, printing each bucket with its count to standard output.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

public class PictureSelectActivity extends BaseActivity {
	public final static String TAG = "PictureSelectActivity";

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		initView();
		// The count column is aliased as imgcount so that it can be looked up by name below.
		String[] projection = { "bucket_id",
				"count(_display_name) as imgcount" };
		// The selection closes the WHERE clause early to append a GROUP BY on bucket_id
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"1=1 )  group by ( bucket_id", null, "");
		int indexBID = cursor.getColumnIndex("bucket_id");
		int indexImgCount = cursor.getColumnIndex("imgcount");
		// Each row is one bucket because of the grouping. For example, a row with bucket_id 123
		// and imgcount 4 prints as "123:4".
		while (cursor.moveToNext())
		{
			System.out.println(cursor.getString(indexBID) + ":"
					+ cursor.getInt(indexImgCount));
		}
		cursor.close();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
