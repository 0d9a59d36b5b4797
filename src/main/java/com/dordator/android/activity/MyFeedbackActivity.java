/*
 * Collects a feedback text and up to five photos and sends them as one JSON string. Photos picked
 * in SelectPhotoDialog come back through onActivityResult as file names under Constants.PHOT. Each
 * one is decoded into a thumbnail in the fd_image row, and its raw bytes are Base64-encoded into
 * arr_icon. On send, feedBack wraps the text and arr_icon into obj_feed, and sendFeed passes its
 * string form to a MyFeedbackLogic subclass. That subclass's callbacks close the wait dialog,
 * report the result and clear obj_feed, while iconNum counts thumbnails to cap further picks.
 */
package com.dordator.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.Logic.MyFeedbackLogic;
import com.dordator.android.R;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的反馈
 */
public class MyFeedbackActivity extends BaseActivity {

	private LinearLayout l_back; // 返回
	private EditText fd_et;
	private TextView fb_num;
	private ImageView add_icon;
	private LinearLayout fd_image;

	/**
	 * Request body built by feedBack; both result callbacks in sendFeed set it back to null.
	 */
	private JSONObject obj_feed;

	private final int REQUEST_CODE_SELECT_PHOTO = 100;

	/**
	 * Base64 strings of the added photos, in the order they were added; nothing here empties it,
	 * so a send carries every photo picked so far.
	 */
	private JSONArray arr_icon;
	
	/**
	 * Number of thumbnails added; together with maxNum it limits how many more photos the picker
	 * may return.
	 */
	private int iconNum = 0;

	private final int maxNum = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		((TextView) findViewById(R.id.head_tv_title))
				.setText(getString(R.string.feedback_title));

		// init looks up views in the layout, so it has to run after setContentView.
		init();
		
		isNeedLogin = false;
	}

	private void init() {
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);

		fd_et = (EditText) findViewById(R.id.fb_et);
		fb_num = (TextView) findViewById(R.id.fb_num);
		fb_num.setText("0/300");
		add_icon = (ImageView) findViewById(R.id.add_icon);
		fd_image = (LinearLayout) findViewById(R.id.fb_icon);

		arr_icon = new JSONArray();

		fd_et.setOnKeyListener(onKeyListener);
		fd_et.addTextChangedListener(mTextWatcher);

	}

	@Override
	protected void onClick(int viewId) {
		switch (viewId) {
		case R.id.add_icon: {
			// Example: with 3 thumbnails shown, the picker gets photoNum 2; once 5 are shown, only
			// the limit dialog appears.
			if(iconNum<maxNum){
				Intent intent = new Intent(MyFeedbackActivity.this, SelectPhotoDialog.class);
				intent.putExtra("photoNum", maxNum - iconNum);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
			}else{
				showConfirmDialog(null,getString(R.string.feedback_dia_addIcon));
			}

		}
			break;

		case R.id.send: {
			String fd_info = fd_et.getText().toString();
			// Text made only of whitespace counts as empty and is not sent.
			if (fd_info == null || fd_info.trim().equals("")) {
				showConfirmDialog(null,
						getString(R.string.feedback_dia_et));
			} else {
				feedBack(fd_info);
			}
		}
			break;

		case R.id.head_bt_back:
			hideKeyboard();
			finish();
			break;

		default:
			break;
		}
	}

	// 反馈
	private void sendFeed(String info) {
		// Both overridden callbacks call super first, then dismiss the wait dialog that feedBack
		// opened before this request.
		MyFeedbackLogic Logic = new MyFeedbackLogic(getApplicationContext()) {

			@Override
			public void feedError(RequestBaseResult result) {
				super.feedError(result);
				MyFeedbackActivity.this.dismissDialog();
				MyFeedbackActivity.this.dealErrorMsg(MyFeedbackActivity.this.getString(R.string.text_send_error), result, false);
				obj_feed = null;
			}

			@Override
			public void feed() {
				super.feed();
				MyFeedbackActivity.this.dismissDialog();
				MyFeedbackActivity.this.showConfirmFinishDialog(MyFeedbackActivity.this.getString(R.string.text_send_ok));
				obj_feed = null;
			}
		};

		Logic.feedBack(info);
	}

	public void addArrIcon(String fileName) {
		File imageFile = new File(Constants.PHOT + fileName);
		// If the file is missing or reading fails, arr_icon is left unchanged; addImageView still
		// shows and counts the thumbnail.
		if (imageFile.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(imageFile);
				// The file is read with a single read call into a buffer sized by available(),
				// then encoded as Base64 text.
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				is.close();
				String icon = Base64.encodeToString(bytes, Base64.DEFAULT);
				arr_icon.put(icon);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void feedBack(String info) {
		showWaitDialog(getString(R.string.text_send_loading));
		try {
			// Produces {"content": text, "icon": [...]}; "icon" is an empty array when no photos
			// were added.
			obj_feed = new JSONObject();
			obj_feed.accumulate("content", info);
			obj_feed.accumulate("icon", arr_icon);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The wait dialog is already showing at this point, so either callback can close it.
		sendFeed(obj_feed.toString());
	}

	// 添加图片
	public void addImageView(String fileName, Bitmap mBitmap) {
		ImageView IcinView = new ImageView(MyFeedbackActivity.this);
		// The thumbnail takes the add button's current measured size, so both are the same size in
		// the row.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				add_icon.getWidth(), add_icon.getHeight());
		para.rightMargin = 5;
		IcinView.setLayoutParams(para);
		IcinView.setImageBitmap(mBitmap);
		// The photo is encoded before the view is attached; iconNum goes up whether or not
		// encoding succeeded.
		addArrIcon(fileName);
		fd_image.addView(IcinView);
		iconNum++;
	}

	private void addBitmap2ImageView(String path) {
		// An empty path is skipped silently; a file that cannot be decoded shows an error dialog
		// and is not counted.
		if (!TextUtils.isEmpty(path)) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(Constants.PHOT + path);
			if (bitmap != null) {
				addImageView(path, bitmap);
			} else {
				showConfirmDialog(null,
						getString(R.string.text_add_error));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_PHOTO
				&& resultCode == RESULT_OK) {
			ArrayList<String> imgPaths = new ArrayList<String>();
			// "photo_path" holds names relative to Constants.PHOT; they are handled in order, and
			// each adds one thumbnail.
			imgPaths = data
					.getStringArrayListExtra("photo_path");
			if (imgPaths != null) {
				for (int i = 0; i < imgPaths.size(); i++) {
					addBitmap2ImageView(imgPaths.get(i));
				}
			}
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The counter shows the current length against 300, e.g. 301 characters show
			// "301/300"; every change made while over 300 shows the warning dialog again.
			int number = s.length();
			fb_num.setText(number + "/" + 300);
			if (s.length() > 300) {
				showConfirmDialog(null,
						getString(R.string.feedback_dia_et_limit));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 隐藏键盘
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ENTER key-down is consumed (returns true) and hides the soft keyboard; every
			// other key event returns false and is left to the EditText.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mInputMethodManager.isActive()) {
						mInputMethodManager
								.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}
	};
}
