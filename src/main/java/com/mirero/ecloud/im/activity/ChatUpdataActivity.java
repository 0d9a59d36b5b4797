/*
 * Edits a group's title under a live length limit of MAX_COUNT units, where ASCII characters count
 * as half. onCreate reads groupid and subject, fills the edit box, then creates
 * UpdateChatController and initializes it with the group and user ids. The title-bar button (call)
 * rejects an empty name, goes back on an unchanged one, and otherwise shows a progress dialog and
 * sends the new subject. The controller answers through onUpdateFinish, which stores the name in
 * ChatDAO and OrganizationDAO and finishes with it as the result, or through onError, which shows
 * a toast. mTextWatcher trims any overflow after each edit and refreshes the counter.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.UpdateChatController;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.UpdateChatScreen;

/***
 * 编辑群组标题
 *
 */
public class ChatUpdataActivity extends BaseActivity implements
		UpdateChatScreen {

	public static final String TAG = "ChatUpdataActivity";

	// 群组名称
	private EditText chat_name_view;
	/**
	 * subject is the title received in the intent. call compares the input with it, and back
	 * returns it unchanged.
	 */
	private String subject,groupid;
	private UpdateChatController controller;
	private ProgressDialog progressDialog;
	private TextView fontCountTv;
	//允许的最大字数
	private static final int MAX_COUNT = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_chat_update_name_screen);

		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		subject = intent.getStringExtra("subject");

		initView();

		controller = new UpdateChatController(this, this);
		controller.initialize(groupid, userid);
	}

	private void initView() {
		initHeader();
		setTitleRightButtonSrc(R.drawable.btn_chack_n);
		setTopTitle(getResources().getString(R.string.chat_update_name_lable));
		chat_name_view = (EditText) findViewById(R.id.chat_name_et);
		fontCountTv = (TextView) findViewById(R.id.fontcount_textview);
		// 设置标题光标放在最后
		chat_name_view.setSelection(chat_name_view.getText().length(),
				chat_name_view.getText().length());

		// The text is set before the watcher is attached, so the initial subject is not trimmed.
		// setLeftCount then shows its weighted count.
		chat_name_view.setText(subject);
        chat_name_view.addTextChangedListener(mTextWatcher);  
		chat_name_view.setSelection(chat_name_view.length());
		setLeftCount();
	}

	@Override
	protected void call() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String name = chat_name_view.getText().toString().trim();
		// The name is trimmed first, so whitespace-only input counts as empty.
		if (name.length() == 0) {
			displayToastShort("请输入群组标题");
		} else if (!name.equals(subject)) {
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.updateTheme), false, false);
			// The progress dialog stays up until onUpdateFinish or onError dismisses it.
			controller.sendUpdateSubject(name);
		} else {
			back();
		}
	}

	private void setLeftCount() {
		// Shows the rounded weighted count from calculateLength against the fixed 15.
		fontCountTv.setText(String.valueOf(getInputCount())+"/15字");
	}

	/**
	 * 计算输入内容的字数
	 * @return 返回字数
	 */
	private long getInputCount() {
		return calculateLength(chat_name_view.getText().toString());
	}
	/**
	 * 计算内容的字数，ASCII字符按半个字计算
	 */
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 add 0.5, and every other code, including 0, 127 and CJK
		// characters, adds 1. Math.round rounds halves up: "ab中" gives 0.5+0.5+1 = 2, and "abc"
		// gives 1.5, which becomes 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int charCode = (int) c.charAt(i);
			if (charCode > 0 && charCode < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	@Override
	protected void back() {
		// Returns the original subject, since nothing was sent to the server on this path.
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("subject", subject);
		setResult(Activity.RESULT_OK, intent);
		try {
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is released together with the activity.
		controller.destroy();
	}

	@Override
	public void onUpdateFinish(final String groupname) {
		// Both database writes run on whichever thread invokes this callback. Only the dialog, the
		// result and finish are posted to the UI thread.
		ChatDAO.getInstance().updateChatSubject(groupname,0, groupid, userid);

		// 更新群组共卯表数据.不考虑线程问题
		OrganizationDAO.getInstance().updateCommonGroupName(userid, groupid,
				groupname);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null)
					progressDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("subject", groupname);
				setResult(Activity.RESULT_OK, intent);
				// The result carries groupname from the controller, while the local subject field
				// takes the trimmed text from the box.
				subject = chat_name_view.getText().toString().trim();	
				finish();
			}
		});
	}

	@Override
	public void onError(final String errMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(ChatUpdataActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
	
	/**
	 * The cursor range is captured at the start of afterTextChanged so the trimming loop can
	 * delete just before the cursor.
	 */
	private int editStart;  
	private int editEnd;  
	private TextWatcher mTextWatcher = new TextWatcher() {  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            /** 
             * s 
             *            改变前的字符串内容 
             * start 
             *            改变的开始位置 
             * count 
             *            改变的原内容中，被替换的字符串的长度 
             * after 
             *            改变后，新内容中的字符串的长度 
             */  
        }  
  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
            /** 
             * s 
             *            改变后的字符串内容 
             * start 
             *            改变的开始位置 
             * before 
             *            改变前，原内容中被替换的字符串的长度 
             * count 
             *            新内容中改变的字符串的长度 
             */ 
        }  
  
        public void afterTextChanged(Editable s) {  
        	editStart = chat_name_view.getSelectionStart();  
            editEnd = chat_name_view.getSelectionEnd();  
            // The watcher is detached while s.delete runs, so the deletions do not re-enter
            // afterTextChanged. It is re-attached once trimming ends.
            chat_name_view.removeTextChangedListener(mTextWatcher);  
            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度  
            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1  
            while (calculateLength(s.toString()) > MAX_COUNT) {  
                // Deletes the character just before the cursor and moves the cursor back one, or
                // deletes the last character when the cursor is at the start, repeating until the
                // whole text is within MAX_COUNT. For example, typing a 16th CJK character at the
                // end deletes that character again.
                if (editStart > 0) {
                    s.delete(editStart - 1, editEnd);  
                    editStart--;  
                    editEnd--;  
                } else {
                    s.delete(s.length() - 1, s.length());
                }
            }  
            // The cursor goes back to the position adjusted by the deletions, or stays at
            // editStart when the end was trimmed instead.
            chat_name_view.setSelection(editStart);  
            chat_name_view.addTextChangedListener(mTextWatcher);  
            // The counter is refreshed only after trimming, so it never shows a count above the
            // limit.
            setLeftCount();
        }  
    };  
}
