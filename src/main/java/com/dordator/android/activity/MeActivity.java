/*
 * Builds the personal menu screen: it shows the logged-in user's name, login name and avatar, then
 * connects each menu row to the screen it opens. init loads the user's Contact through ContactDao
 * by Constants.loginInfo.userID. The avatar is decoded from the cache directory when that file
 * exists; otherwise iconDefault picks an image by gender. Some rows are hidden depending on
 * GlobalPamas.COMPANY. The profile row is started for result with request code 12, and a reply
 * with result code 10 closes this screen too.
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
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;

public class MeActivity extends BaseActivity {
	private ImageView myIcon;
	private TextView myName;
	private TextView loginName;
	private ContactDao dao;
	/**
	 * Contact of the logged-in user, loaded in init and read again by iconDefault, so it must be
	 * set before iconDefault runs.
	 */
	private Contact entity;
	private LinearLayout mPer;
	private LinearLayout mCollect;
	private LinearLayout mAbout;
	private LinearLayout mHelp;
	private LinearLayout mSet;
	private LinearLayout mFeedback;
	private LinearLayout mScan;
	private LinearLayout mZxFile; // 传输助手
	private LinearLayout mZoom; // 我的会议
	/**
	 * Set only for a non-blank avatar name: the cache directory constant with the avatar name
	 * appended directly, with no separator added between them.
	 */
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fourth);
		dao = new ContactDao(this);
		init();

		isNeedLogin = false;
	}

	private void init() {
		setHeadBackBtn();
		setHeadTitle(getString(R.string.fourth_title));

		myIcon = (ImageView) findViewById(R.id.my_icon);
		myName = (TextView) findViewById(R.id.my_name);
		loginName = (TextView) findViewById(R.id.my_loginName);

		entity = dao.queryUserIdData(Constants.loginInfo.userID);
		// The displayed name is built from last_name and first_name by Utils.jointName, in that
		// argument order.
		String name = Utils.jointName(entity.last_name,
				entity.first_name);
		myName.setText(name);

		// A null, empty or whitespace-only avatar name goes straight to the default image without
		// touching the file system.
		if (entity.avatar == null || entity.avatar.trim().equals("")) {
			iconDefault();
		} else {
			path = Constants.CACHE_STORE_PATH
					+ entity.avatar;
			File f = new File(path);
			// 加载本地图片
			if (f.exists()) {
				Bitmap b = BitmapFactory.decodeFile(path);
				// If the file exists but cannot be decoded, decodeFile gives null and the
				// ImageView keeps whatever the layout set; the gender default is applied only when
				// the file is absent.
				if (b != null) {
					myIcon.setImageBitmap(b);
				}
			} else {
				// 加载默认头像
				iconDefault();
			}
		}

		loginName.setText(Constants.loginInfo.userName);
		mPer = (LinearLayout) findViewById(R.id.bt_my);
		mPer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyMessageActivity.class );
				// Request code 12 pairs with onActivityResult, which finishes this screen when
				// MyMessageActivity replies with result code 10.
				startActivityForResult(intent, 12);

			}
		});
		mCollect = (LinearLayout) findViewById(R.id.bt_collect);
		mCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyCollectActivity.class);
				startActivity(intent);
			}
		});
		mAbout = (LinearLayout) findViewById(R.id.bt_about);
		mAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(app, MyAboutActivity.class);
				startActivity(mainIntent);
			}
		});
		mHelp = (LinearLayout) findViewById(R.id.bt_help);
		mHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(app, HtmlViewActivity.class);
				// A language value of 1 selects the help page with "/en" appended; every other
				// value uses the base help URL.
				if (GlobalPamas.language == 1) {
					mainIntent
							.putExtra("gotoURL", GlobalPamas.HELP_URL + "/en");
				} else {
					mainIntent.putExtra("gotoURL", GlobalPamas.HELP_URL);
				}
				mainIntent.putExtra("moduleName",
						getString(R.string.text_help));
				// The page title comes from the string resource, and the extra "help" flag is set
				// to true for HtmlViewActivity.
				mainIntent.putExtra("help", true);
				startActivity(mainIntent);
			}
		});
		mSet = (LinearLayout) findViewById(R.id.bt_set);
		mSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MySetActivity.class);
				startActivity(intent);

			}
		});

		mFeedback = (LinearLayout) findViewById(R.id.bt_feedback);
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, MyFeedbackActivity.class);
				startActivity(intent);
			}
		});

		mScan = (LinearLayout) findViewById(R.id.bt_scan);
		mScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(app, CaptureActivity.class);
				// Started for result with request code 0, which onActivityResult does not act on.
				startActivityForResult(intent, 0);
			}
		});

		mZxFile = (LinearLayout) findViewById(R.id.bt_zx_file);
		// When COMPANY is "1", the file-helper row is hidden and gets no listener. Otherwise a tap
		// launches IMManager's file helper.
		if (!GlobalPamas.COMPANY.equals("1")) {
			mZxFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IMManager.getInstance().launchFileHelper();
				}
			});
		} else {
			mZxFile.setVisibility(View.GONE);
		}
		/**
		 * 我的会议
		 */
		mZoom = (LinearLayout) findViewById(R.id.bt_zoom);
		// Hidden unconditionally right after lookup. The listener below still opens the meeting
		// URL with typeID 101 if the row is ever shown.
		mZoom.setVisibility(View.GONE);
		mZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(app, HtmlViewActivity.class);
				mainIntent.putExtra("gotoURL",
						GlobalPamas.MY_MEETING_URL);
				mainIntent.putExtra("source", getString(R.string.my_zoom));
				mainIntent
						.putExtra("typeID", 101);
				startActivity(mainIntent);
			}
		});

		// COMPANY "5" additionally hides the scan and favourites rows; their listeners stay
		// attached.
		if(GlobalPamas.COMPANY.equals("5")){
			mScan.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair request 12, result 10 is handled. Any Throwable from finish() is caught
		// and printed rather than propagated.
		if (requestCode == 12 && resultCode == 10) {
			try {
				finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void iconDefault() {
		// Gender 0 picks the boy image, 1 the girl image, and any other value the neutral image.
		if (entity.gender == 0) {
			myIcon.setImageResource(R.drawable.default_boy);
		} else if (entity.gender == 1) {
			myIcon.setImageResource(R.drawable.default_girl);
		} else {
			myIcon.setImageResource(R.drawable.default_no_sex);
		}
	}
}
