/*
 * Runs a search screen whose faded mask image covers the list while the search field is focused
 * and empty. Typing hides the mask and shows the clear button; emptying the field brings the mask
 * back. Touching the mask takes focus off the field, hides the keyboard and removes the mask.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;

import java.util.ArrayList;

public class ChatCollectionSearchActivity extends BaseActivity implements View.OnClickListener, ChatCollectionScreen {
	public static final String TAG = "ChatCollectionSearchActivity";
	private ImageView ivSearchMask;
	private ImageView lvClear; // 清除搜索内容按钮
	private EditText searchEditText; // 搜索录入
	private LinearLayout ll_collection_label;
	private BottomRefreshListView lvCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_collection_search);
		initCollectionListView();
	}

	private void initCollectionListView() {
		ll_collection_label = (LinearLayout) findViewById(R.id.ll_collection_label);
		lvCollection = (BottomRefreshListView) findViewById(R.id.lv_collection);
		lvClear = (ImageView) findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) findViewById(R.id.ivSearchMask);
		searchEditText = (EditText) findViewById(R.id.et_search);

		// Returning true consumes the touch, so it never reaches the list under the mask.
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hiddenSearchMask();
				return true;
			}
		});

		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still receives the touch and takes focus.
				showSearchMask();
				return false;
			}
		});

		lvClear.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String data = s.toString();
				// Empty text shows the clear-free state and re-shows the mask; any text hides the
				// mask and offers the clear button.
				if (data == null || "".equals(data)) {
					lvClear.setVisibility(View.GONE);
					showSearchMask();
				} else {
					lvClear.setVisibility(View.VISIBLE);
					ivSearchMask.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The keyboard is hidden only when the field could take focus, but the mask is removed in
	 * every case.
	 */
	private void hiddenSearchMask() {
		if (searchEditText.requestFocus()) {
			searchEditText.clearFocus();
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		ivSearchMask.setVisibility(View.GONE);
	}

	/**
	 * The mask fades in only when the field is focused, the mask is currently gone and the text is
	 * empty, so repeated touches don't restart the animation.
	 */
	private void showSearchMask() {
		if (searchEditText.requestFocus()) {
			if (ivSearchMask.getVisibility() == View.GONE) {
				String content = searchEditText.getText().toString();
				if (TextUtils.isEmpty(content)) {
					ivSearchMask.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
					ivSearchMask.startAnimation(animation);
				}
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void loadComplete(int commandId, int currentPage, ArrayList<ChatFavoriteModel> result) {
	}

	@Override
	public void onClick(View v) {

	}

}
