/*
 * Shows the logged-in user's profile, read from the local contact table by
 * Constants.loginInfo.userID, and lets the user edit status or address or log out. The status and
 * address rows open MyPublishActivity with request code 123, passing a title and the current text.
 * A result code of 1 brings back "sign" and "addr", which replace both labels. Logout depends on
 * GlobalPamas.COMPANY, and every path then calls userQuit, resets the GlobalPamas position state,
 * sets result 10 and calls relogin.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;

/**
 * 我的
 * 
 **/
public class MyMessageActivity extends BaseActivity {
	public final String TAG = "MyMessageActivity";

	private LinearLayout l_back;// 返回
	private TextView userName, loginName, job, dept, sign, arrd, mobile, mail,
			quit;
	private ImageView myIcon;
	private LinearLayout status, site;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		// dao has to exist before init, which queries it first.
		dao = new ContactDao(this);

		((TextView) findViewById(R.id.head_tv_title)).setText(getString(R.string.contacts_title));
			
		init();
		
		isNeedLogin = false;
	}

	private void init() {
		// init reads entity's fields directly, so the current user must have a row in the contact
		// table.
		entity = dao.queryUserIdData(Constants.loginInfo.userID);
					
		userName = (TextView) findViewById(R.id.per_name);
		loginName = (TextView) findViewById(R.id.login_name);
		job = (TextView) findViewById(R.id.per_job);
		dept = (TextView) findViewById(R.id.per_dept);
		sign = (TextView) findViewById(R.id.sign);
		arrd = (TextView) findViewById(R.id.addr);
		mobile = (TextView) findViewById(R.id.mobile);
		mail = (TextView) findViewById(R.id.mail);
		quit = (TextView) findViewById(R.id.quit);

		l_back = (LinearLayout) findViewById(R.id.head_bt_back);

		status = (LinearLayout) findViewById(R.id.ll_status);
		site = (LinearLayout) findViewById(R.id.ll_site);

		// 默认头像
		myIcon = (ImageView) findViewById(R.id.per_icon);
		// Gender 0 and 1 choose the boy and girl default images, and any other value the no-gender
		// one; a cached avatar found below replaces it.
		if(entity.gender == 0){
			myIcon.setImageResource(R.drawable.default_yuan_boy);
		}else if(entity.gender == 1){
			myIcon.setImageResource(R.drawable.default_yuan_girl);
		}else{
			myIcon.setImageResource(R.drawable.default_yuan_no_sex);
		}

		// avatar is a file name under Constants.CACHE_STORE_PATH; it is used only when that file
		// exists and is shown through ImageUtils.toRoundCorner with 100.
		if (entity.avatar != null && !entity.avatar.trim().equals("")) {
			File file = new File(Constants.CACHE_STORE_PATH + entity.avatar);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(Constants.CACHE_STORE_PATH
						+ entity.avatar);
				Bitmap roundbp = null;		
				roundbp = ImageUtils.toRoundCorner(getApplicationContext(),
						bitmap, 100);
				myIcon.setImageBitmap(roundbp);
			}
		}

		String name = Utils.jointName(entity.last_name, entity.first_name);
		userName.setText(name);

		loginName.setText(Constants.loginInfo.userName);

		// A literal "null" string counts as empty for title, department, mobile and email, but not
		// for status and address.
		if (entity.title != null && !entity.title.toString().trim().equals("")
				&& !entity.title.toString().trim().equals("null")) {
			job.setText(entity.title);
		} else {
			job.setText("");
		}

		if (entity.dept_name != null
				&& !entity.dept_name.toString().trim().equals("")
				&& !entity.dept_name.toString().trim().equals("null")) {
			setDeptList();
		} else {
			dept.setText("");
		}

		// Empty status and address show contact_zanwu_msg, the same text that MyPublishActivity
		// treats as no value and turns into a hint.
		if (entity.sign != null && !entity.sign.toString().trim().equals("")) {
			sign.setText(entity.sign);
		} else {
			sign.setText(getString(R.string.contact_zanwu_msg));
		}

		if (entity.addr != null && !entity.addr.toString().trim().equals("")) {
			arrd.setText(entity.addr);
		} else {
			arrd.setText(getString(R.string.contact_zanwu_msg));
		}

		// Missing mobile and email use contact_zanwu instead of contact_zanwu_msg.
		if (entity.mobile != null
				&& !entity.mobile.toString().trim().equals("")
				&& !entity.mobile.toString().trim().equals("null")) {
			mobile.setText(entity.mobile);
		} else {
			mobile.setText(getString(R.string.contact_zanwu));
		}

		if (entity.email != null && !entity.email.toString().trim().equals("")
				&& !entity.email.toString().trim().equals("null")) {
			mail.setText(entity.email);
		} else {
			mail.setText(getString(R.string.contact_zanwu));
		}

		l_back.setVisibility(View.VISIBLE);

		// One listener serves all four views and dispatches on the view id.
		l_back.setOnClickListener(clickListener);
		quit.setOnClickListener(clickListener);

		status.setOnClickListener(clickListener);
		site.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.head_bt_back) {
				finish();
			}

			else if (v.getId() == R.id.ll_status) {
				// The label text, placeholder included, is passed as "text"; both edit rows use
				// request code 123 and tell the fields apart by the "title" extra.
				value = sign.getText().toString();

				Intent intent = new Intent(MyMessageActivity.this,
						MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_status_title));
				intent.putExtra("text", value);
				startActivityForResult(intent, 123);

			} else if (v.getId() == R.id.ll_site) {
				value = arrd.getText().toString();

				Intent intent = new Intent(MyMessageActivity.this,
						MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_site_title));
				intent.putExtra("text", value);
				startActivityForResult(intent, 123);

			} else if (v.getId() == R.id.quit) {
				// Company "1" skips the IM logout; any exception from it is swallowed, so the rest
				// of logout still runs.
				if (!GlobalPamas.COMPANY.equals("1")) {
					// 退出聊天
					try {
						IMManager.getInstance().imLogout(
								Constants.loginInfo.userName, true);
						app.getLoginInfo().setUserid(0);
					} catch (Exception e) {
					}
				}
				// Only companies "1", "2" and "3" remove stored accounts; an exception here is
				// printed and logout continues.
				if (GlobalPamas.COMPANY.equals("1")
						|| GlobalPamas.COMPANY.equals("2")
						|| GlobalPamas.COMPANY.equals("3")) {

					try {
						MyAccountManager mgr = new MyAccountManager();
						mgr.removeAccounts(MyMessageActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Sessions are closed first, then userQuit, then the shared GlobalPamas positions
				// are reset, before result 10 is set and relogin is called.
				userQuit();
				GlobalPamas.deptID = 0;
				GlobalPamas.changeId = 0;
				GlobalPamas.click_position = -1;
				GlobalPamas.scroll_right_position = 0;
				GlobalPamas.scroll_position = 0;

				setResult(10);
				relogin();
			}
		}
	};

	/**
	 * Holds the decoded avatar before it is rounded.
	 */
	private Bitmap bitmap = null;
	private ContactDao dao;
	private Contact entity;
	private String value = "";

	// 部门
	private void setDeptList() {
		// Builds a path by walking parent_id upward until getUserDept returns null. Example:
		// "Sales" under "East" under "HQ", whose parent is not found, gives "HQ>East>Sales". Any
		// literal "null" text, such as a null descript, is then stripped.
		DeptDao dao = new DeptDao(this);
		// The user's own department row must exist, since its parent_id is read directly.
		Dept dept_child = dao.getUserDept(entity.dept_id);
		int id = dept_child.parent_id; // 上级节点id

		StringBuffer name_tree = new StringBuffer(entity.dept_name); // 部门
		boolean moreAncestors = true;
		while (moreAncestors) {
			Dept dept_Parent = dao.getUserDept(id);
			if (null == dept_Parent) {
				dept.setText(name_tree.toString().replace("null", ""));
				moreAncestors = false;
			} else {
				id = dept_Parent.parent_id;
				name_tree.insert(
						0,
						dept_Parent.descript + ">");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both labels are overwritten because MyPublishActivity always returns both "sign" and
		// "addr".
		if (requestCode == 123 && resultCode == 1) {
			sign.setText(data.getStringExtra("sign"));
			arrd.setText(data.getStringExtra("addr"));
		}
	}

}
