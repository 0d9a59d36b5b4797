/*
 * Edits one profile field, status or address, chosen by the "title" extra and starting from the
 * "text" extra. Saving sends the edited text together with the other field's stored value from the
 * local contact row through MyProfileUpdateLogic. On success it returns both values to the caller
 * with result code 1 and finishes. A live counter shows the text length against 40.
 */
package com.dordator.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.MyProfileUpdateLogic;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.RequestBaseResult;

/**
 * 发布——状态和地址
 * 
 **/
public class MyPublishActivity extends BaseActivity {

	private TextView publish, et_long, et_restrict;
	private EditText et_publish;
	private LinearLayout back;

	private String titleName, text, text_et;

	private ContactDao dao;
	private int userID;
	private Contact entity;

	/**
	 * Used only for the "/40" label; the input length is not checked against it in this class.
	 */
	final int restrict = 40;// 要求字符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new ContactDao(this);
		// Both extras are required: init calls text.equals, and onClick compares titleName.
		titleName = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");

		setContentView(R.layout.activity_publish);

		((TextView) findViewById(R.id.head_tv_title)).setText(titleName);
		init();
		
		isNeedLogin = false;
	}

	@SuppressLint("ResourceAsColor")
	private void init() {

		et_long = (TextView) findViewById(R.id.et_long);
		et_restrict = (TextView) findViewById(R.id.et_restrict);
		et_publish = (EditText) findViewById(R.id.et_publish);
		et_publish.addTextChangedListener(mTextWatcher);

		back = (LinearLayout) findViewById(R.id.head_bt_back);
		publish = (TextView) findViewById(R.id.head_tv_right);

		et_restrict.setText("/" + restrict);

		// Placeholder or blank text becomes a hint with the counter at "0"; real text is set as
		// content, which fires the watcher and updates the counter.
		if (text.equals(getString(R.string.contact_zanwu_msg))
				|| text.trim().equals("")) {
			et_publish.setHint(text);
			et_long.setText("0");
		} else {
			et_publish.setText(text);
			// Moves the cursor to the end of the text.
			et_publish.setSelection(text.length());// 将光标移至文字末尾
		}

		back.setVisibility(View.VISIBLE);
		publish.setVisibility(View.VISIBLE);
		publish.setText(getString(R.string.text_save));

		// The stored row supplies the field that is not being edited, so a save does not blank it.
		userID = LoginInfo.getCurrentUserID(this);
		entity = dao.queryUserIdData(userID);

		back.setOnClickListener(clickListener);
		publish.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Blank input is sent as "".
			text_et = et_publish.getText().toString();
			if (text_et == null || text_et.trim().equals("")) {
				text_et = "";
			}
			if (v.getId() == R.id.head_bt_back) {
				finish();
			}

			if (v.getId() == R.id.head_tv_right) {

				// Status save: the edited text becomes sign, and the stored address is kept, with
				// null or blank changed to "".
				if (titleName.equals(getString(R.string.contact_status_title))) {
					if (entity.addr == null || entity.addr.trim().equals("")) {
						entity.addr = "";
					}

					publish(text_et, entity.addr);
				}

				// Address save: the stored status is kept, and the edited text becomes addr.
				if (titleName.equals(getString(R.string.contact_site_title))) {
					if (entity.sign == null || entity.sign.trim().equals("")) {
						entity.sign = "";
					}

					publish(entity.sign, text_et);
				}

			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int number = s.length();
			et_long.setText(number + "");
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 发布
	 */
	private void publish(final String sign, final String addr) {
		MyProfileUpdateLogic Logic = new MyProfileUpdateLogic(
				getApplicationContext()) {
			@Override
			public void updatePf() {
				super.updatePf();
				Toast.makeText(MyPublishActivity.this.getApplicationContext(),
						MyPublishActivity.this.getString(R.string.toast_save_finish),
						Toast.LENGTH_SHORT).show();

				// Blank values go back as the placeholder text, so MyMessageActivity's labels show
				// it directly.
				String sign_value = MyPublishActivity.this.getString(R.string.contact_zanwu_msg);
				String addr_value = MyPublishActivity.this.getString(R.string.contact_zanwu_msg);
				if (sign != null && !sign.trim().equals("")) {
					sign_value = sign;
				}
				if (addr != null && !addr.trim().equals("")) {
					addr_value = addr;
				}
				Intent in = new Intent();
				in.putExtra("sign", sign_value);
				in.putExtra("addr", addr_value);
				// Result code 1 is the value MyMessageActivity checks before reading the extras.
				MyPublishActivity.this.setResult(1, in);

				MyPublishActivity.this.finish();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// On failure only an error is shown; the screen stays open so the user can retry.
				MyPublishActivity.this.dealErrorMsg(MyPublishActivity.this.getString(R.string.toast_save_failed), result,
						false);
			}

		};

		Logic.updateProfile(userID, sign, addr);
	}

}
