package com.dordator.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.adapter.MyFragmentPagerAdapter;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.fragment.FragmentDone;
import com.dordator.android.fragment.FragmentToDo;
import com.dordator.android.fragment.FragmentToRead;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.DisplayUtil;
import com.dordator.android.utility.Log;

import java.util.ArrayList;

/**
 * Three tab pages for to do, to read and done. Unread counts load on a worker thread, and the
 * handler then builds the pages on the main thread.
 */
public class ToDoToReadActivity extends BaseFragmentActivity {
	private final static String TAG = "ToDoToReadActivity";
	private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
	public static ViewPager mPager;
	private MyFragmentPagerAdapter mPagerAdapter;
	private TextView tvToDo;
	private TextView tvToRead;
	private TextView tvDone;

	private int todoCount = 0;
	private int toreadCount = 0;
	private TextView todoBadge;
	private TextView toReadBadge;
	private int userID;

	/**
	 * A count from 1 to 99 is shown as is, above 99 it shows "99+", and 0 or below hides the
	 * badge.
	 */
	public void setShowToDoCount(int todoCount) {
		if (todoCount > 0 && todoCount < 100) {
			todoBadge.setVisibility(View.VISIBLE);
			todoBadge.setText(todoCount + "");
		} else if (todoCount > 99) {
			todoBadge.setVisibility(View.VISIBLE);
			todoBadge.setText("99+");
		} else {
			todoBadge.setVisibility(View.GONE);
		}
	}
	public void setShowToReadCount(int toreadCount) {
		if (toreadCount > 0 && toreadCount < 100) {
			toReadBadge.setVisibility(View.VISIBLE);
			toReadBadge.setText(toreadCount + "");
		} else if (toreadCount > 99) {
			toReadBadge.setVisibility(View.VISIBLE);
			toReadBadge.setText("99+");
		} else {
			toReadBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts are read off the main thread. Type 1 is to do and type 2 is to read. The fields are
	 * written before CASE_INIT_FIRST is posted, so the handler reads finished values.
	 */
	public class InitUnreadCountThread extends Thread {
		@Override
		public void run() {
			Log.log(TAG, "重新加载未读数据条数");
			MessageOperateDao dao = new MessageOperateDao(ToDoToReadActivity.this);
			todoCount = dao.allToDoUnreadCount(1, userID);
			toreadCount = dao.allToDoUnreadCount(2, userID);

			handler.sendEmptyMessage(CASE_INIT_FIRST);
		}
	}

	private int currIndex = 0;

	private ImageView ivBottomLine;

	private int offset = 0;

	private int position_one;

	private int position_two;

	private static final int CASE_INIT_FIRST = 30;
	private static final int CASE_REFRESH_SUC = 10;
	private static final int CASE_REFRESH_ERR = 20;

	/**
	 * Every message is passed to all three methods, and each one acts only on its own what value.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			initDataResult(msg);
			refreshSuccess(msg);
			refreshErr(msg);
			return true;
		}
	});

	/**
	 * Fresh fragments are built each time. The first call creates the adapter. Later calls swap
	 * the list and return to currIndex.
	 */
	public void initDataResult(Message msg) {
		if (msg.what == CASE_INIT_FIRST) {
			Log.log(TAG, "重新加载界面数据");
			Fragment todofragment = new FragmentToDo();
			Fragment toreadFragment = new FragmentToRead();
			Fragment havetodoFragment = new FragmentDone();
			fragmentsList.clear();
			fragmentsList.add(todofragment);
			fragmentsList.add(toreadFragment);
			fragmentsList.add(havetodoFragment);
			if (mPagerAdapter == null) {
				Log.log(TAG, "初始界面");
				mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
				mPager.setAdapter(mPagerAdapter);
			} else {
				Log.log(TAG, "重新更新界面");
				mPagerAdapter.setFragments(fragmentsList);
				mPagerAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(currIndex);
			}
			setShowToDoCount(todoCount);
			setShowToReadCount(toreadCount);
			dismissDialog();
		}
	}

	/**
	 * Saves the push time for this user when one is given, then reloads the counts.
	 */
	public void refreshSuccess(Message msg) {
		if (msg.what == CASE_REFRESH_SUC) {

			if (msg.obj != null)
				saveData("msg_push_time" + userID, msg.obj.toString());

			Log.log(TAG, "保存数据成功回调");
			new InitUnreadCountThread().start();
		}
	}
	public void refreshErr(Message msg) {
		if (msg.what == CASE_REFRESH_ERR) {
			dismissDialog();
			dealErrorMsg("", (RequestBaseResult) msg.obj, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_todo_toread);
		// The dialog shown here is closed by initDataResult or refreshErr.
		showWaitDialog("加载中...");

		userID = LoginInfo.getCurrentUserID(this);

		InitTextView();
		// InitWidth must run before InitViewPager, because the page listener moves the line
		// between offset, position_one and position_two.
		InitWidth();
		InitViewPager();
		// 不需要进入界面判断
		isNeedLogin = false;
	}

	private void InitTextView() {
		tvToDo = (TextView) findViewById(R.id.tv_tab_todo);
		tvToRead = (TextView) findViewById(R.id.tv_tab_toread);
		tvDone = (TextView) findViewById(R.id.tv_tab_done);
		todoBadge = (TextView) findViewById(R.id.tv_todo_badge);
		toReadBadge = (TextView) findViewById(R.id.tv_toread_badge);

		tvToDo.setOnClickListener(new MyOnClickListener(0));
		tvToRead.setOnClickListener(new MyOnClickListener(1));
		tvDone.setOnClickListener(new MyOnClickListener(2));
		((TextView) findViewById(R.id.head_tv_title)).setText("待办待阅");
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(2);
				finish();
			}
		});
	}

	/**
	 * The back key gives the same result code 2 as the header back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		new InitUnreadCountThread().start();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
				}
				break;
			}
			// currIndex must be updated only after the start position has been picked from the old
			// value.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}

	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		int bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.log(TAG, "cursor imageview width=" + bottomLineWidth);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The offset centres the line in a third of the screen using the layout width, before that
		// width is replaced by 50dp. For example, 1080 px with a width of 150 gives (360 - 150) /
		// 2 = 105.
		offset = (int) ((screenW / 3.0 - bottomLineWidth) / 2);
		bottomLineWidth = DisplayUtil.dip2px(ToDoToReadActivity.this, 50);
		int bottomLineHight = DisplayUtil.dip2px(ToDoToReadActivity.this, 3);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bottomLineWidth, bottomLineHight);

		lp.setMargins(offset, 0, offset, 0);

		ivBottomLine.setLayoutParams(lp);
		// Each tab is a third of the screen, so 1080 px gives 360 and 720.
		position_one = (int) (screenW / 3.0);
		position_two = position_one * 2;
	}
}
