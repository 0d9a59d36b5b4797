/*
 * Shows a text editor preloaded with the "content" extra and opens the soft keyboard. On confirm
 * it returns the edited text to the caller under the same "content" key with RESULT_OK. The header
 * is set up through BaseActivity helpers, and both overridden hooks, call and back, hide the
 * keyboard.
 */
package com.mirero.ecloud.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

public class EditContentActivity extends BaseActivity {
	public static final String TAG = "EditContentActivity";

	private EditText contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_content_edit);
		initView();
		showSoftInput();
	}

	private void initView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.add_schedule));
		setBackButtonText(getResources().getString(R.string.cancel));
		setTitleRightButtonSrc(R.drawable.btn_chack_n);

		contentText = (EditText) findViewById(R.id.content_et);
		String content = getIntent().getStringExtra("content");
		contentText.setText(content);
		// Places the cursor after the existing text. The isEmpty check also covers a missing
		// extra, where content is null.
		if (!TextUtils.isEmpty(content) && content.length() > 0)
			contentText.setSelection(content.length());
	}
	
	@Override
	protected void call() {
		// The keyboard is hidden while the view still has a window token, before finish tears the
		// window down.
		hideSoftInput(contentText);
		Intent intent = new Intent();
		intent.putExtra("content", contentText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void back() {
		super.back();
		hideSoftInput(contentText);
	}

	private void showSoftInput() {
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard between shown and hidden rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideSoftInput(View v) {
		InputMethodManager imm;
		// Failures while hiding are logged and do not stop the calling call or back from
		// finishing.
		try {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
