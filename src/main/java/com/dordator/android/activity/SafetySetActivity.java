/*
 * Gesture-lock settings screen. The saved "gesturelock" value decides whether the switch starts on
 * or off ("-1" is off) and whether the extra rows are shown. The switch and each row launch
 * GestureLockActivity with a "gesturelock_sort" code, and onActivityResult updates the switch
 * image, sort and row visibility from the result code. RESULT_OK opens a right-hand drawer holding
 * FragmentSlidingDeskTop, and closing it calls updateSetting. Back closes an open drawer before
 * leaving.
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordator.android.R;
import com.dordator.android.fragment.FragmentSlidingDeskTop;

// 安全设置
public class SafetySetActivity extends BaseFragmentActivity {
	/**
	 * 101 while the lock is off and 102 while it is on; sent as the sort extra when the switch is
	 * tapped.
	 */
	private int sort = 0;
	private ImageView is_lock;
	private String answer;
	private LinearLayout gesture_set;
	private RelativeLayout gesture_update, gesture_forget, gesture_desktop;
	private FragmentSlidingDeskTop slidingDeskTop;
	private DrawerLayout dl_gesrure;
	/**
	 * Every GestureLockActivity launch shares this request code, so outcomes are told apart only
	 * by resultCode.
	 */
	private static final int INTENT_ON_OFF_REQUESTCODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safetyset);
		isNeedLogin = false;
		setHeadTitle(getString(R.string.gesture_title_set));
		setHeadBackBtn();
		init();
	}

	private void init() {
		answer = getSaveStringData("gesturelock", "-1");

		dl_gesrure = (DrawerLayout) findViewById(R.id.dl_gesrure);
		gesture_set = (LinearLayout) findViewById(R.id.gesture_set);
		gesture_update = (RelativeLayout) findViewById(R.id.gesture_update);// 修改手势密码
		gesture_forget = (RelativeLayout) findViewById(R.id.gesture_forget);// 忘记手势密码
		gesture_desktop = (RelativeLayout) findViewById(R.id.gesture_desktop);// 桌面应用
		is_lock = (ImageView) findViewById(R.id.is_lock);
		// "-1" is the default returned when nothing is saved, so no stored gesture reads as off.
		if (answer.equals("-1")) {
			sort = 101;
			is_lock.setBackgroundResource(R.drawable.switch_off);
			gesture_set.setVisibility(View.GONE);
		} else {
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);
		}

		is_lock.setOnClickListener(l);
		gesture_update.setOnClickListener(l);
		gesture_forget.setOnClickListener(l);
		gesture_desktop.setOnClickListener(l);

		// Locked closed, so it cannot be swiped open; open() still opens it from code.
		dl_gesrure.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_gesrure.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {

			}

			@Override
			public void onDrawerClosed(View v) {
				// slidingDeskTop is set by open(), the only path here that opens the locked
				// drawer.
				slidingDeskTop.updateSetting();
			}
		});
	}

	/**
	 * Builds a new fragment each time, puts it in ll_desktop_right, then slides the drawer in.
	 */
	public void open() {
		slidingDeskTop = new FragmentSlidingDeskTop();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_desktop_right, slidingDeskTop).commit();
		dl_gesrure.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_gesrure.closeDrawer(Gravity.RIGHT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ON_OFF_REQUESTCODE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Posts -1 to h instead of calling open() directly, so the drawer opens on a later
				// pass of the message loop after this callback returns.
				h.sendEmptyMessage(-1);
				break;
			// The click flipped the switch image in advance; cancelling restores the image that
			// matches sort.
			case Activity.RESULT_CANCELED:
				if (sort == 102) {
					is_lock.setBackgroundResource(R.drawable.switch_on);
				} else {
					is_lock.setBackgroundResource(R.drawable.switch_off);
				}
				break;
			// Results 101 and 103 both leave the lock on; 102 turns it off.
			case 101:// 设置
				Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);// 按钮改成打开状态
				gesture_set.setVisibility(View.VISIBLE);
				break;
			case 102:// 关闭
				sort = 101;
				is_lock.setBackgroundResource(R.drawable.switch_off);// 按钮改成关闭状态
				gesture_set.setVisibility(View.GONE);
				break;
			case 103:
				Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);// 按钮改成打开状态
				gesture_set.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				open();
			}
		};
	};

	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SafetySetActivity.this, GestureLockActivity.class);
			switch (v.getId()) {
			case R.id.is_lock:// 关闭或者打开手势密码
				// Flips the image before the result arrives; RESULT_CANCELED flips it back.
				if (sort == 102) {// currentStatus
					is_lock.setBackgroundResource(R.drawable.switch_off);
				} else {
					is_lock.setBackgroundResource(R.drawable.switch_on);
				}
				intent.putExtra("gesturelock_sort", sort);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_update:// 重新设置手势
				// 103 re-sets the gesture; 104 opens the desktop option with gesturelock_iscb
				// false.
				intent.putExtra("gesturelock_sort", 103);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_forget:// 忘记手势
				showConfirmDialog(getString(R.string.gesture_forget));
				break;
			case R.id.gesture_desktop:// 桌面应用
				intent.putExtra("gesturelock_sort", 104);
				intent.putExtra("gesturelock_iscb", false);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed either way: it closes the drawer if open, otherwise finishes.
			if (dl_gesrure.isDrawerOpen(Gravity.RIGHT)) { // 如果抽屉开着的 把抽屉关上
				close();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
