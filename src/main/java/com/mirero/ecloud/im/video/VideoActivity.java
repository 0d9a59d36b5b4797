/*
 * Records a short video by press-and-hold on a text view, or lets the user pick an existing one,
 * and returns the chosen path to the caller in the "videopath" extra. A press starts
 * MovieRecorderView recording with the folder from the "videosFilePath" extra. Sliding up off the
 * view cancels and deletes the clip, and releasing keeps it only when the recorder's time count
 * exceeds 1. Keeping a clip, or the recorder's own finish callback, posts message 1 to the
 * handler, which announces the file to the media scanner and then finishes with the result. The
 * isFinish flag blocks finishing after state has been saved, until the next resume.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.io.File;

public class VideoActivity extends BaseActivity {

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

	public static final String TAG = "VideoActivity";
	private MovieRecorderView mRecorderView;
	private Button mPostive;
	private Button mCancel;
	private TextView mShootTv;
	private String videopath = "";
	/**
	 * Cleared in onSaveInstanceState and set again in onResume; finishActivity and onBackPressed
	 * only finish while it is true.
	 */
	private boolean isFinish = true;
	private boolean isplayering = false;
	/**
	 * Hint toast for the current press; while it is non-null, showUntilCancel keeps re-showing it,
	 * so each exit path cancels and nulls it.
	 */
	private Toast toast_press;
	private float downY;
	private int screenWidth;
	private ImageView video_back_view;
	private String videoFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_video_item);
		videoFilePath = getIntent().getStringExtra("videosFilePath");
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mHandler = new Handler();
		screenWidth = outMetrics.heightPixels;
		mShootTv = (TextView) findViewById(R.id.shoot_text);
		mShootTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toast_press = Toast.makeText(ECloudApp.i(),
							R.string.towards_remove_cancel, Toast.LENGTH_LONG);
					toast_press.setGravity(Gravity.CENTER, 0, 200);
					// Re-shows the long toast every second so the hint stays up for the whole
					// press.
					showUntilCancel();
					mRecorderView
							.record(
									new MovieRecorderView.OnRecordFinishListener() {
										@Override
										public void onRecordFinish() {
											// The callback goes through the handler, so
											// finishActivity runs on the thread that created the
											// activity.
											handler.sendEmptyMessage(1);
										}
									}, videoFilePath);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 手指上滑超出按钮即取消录制
					if (event.getY() < -30) {
						toast_press.setText(R.string.undo_cancel);
						toast_press.setDuration(1000);
						showUntilCancel();
						if (mRecorderView.getVecordFile() != null) {
							new File(mRecorderView.getVecordFile()).delete();
						}
						mRecorderView.stop();
					}

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (toast_press != null) {
						toast_press.cancel();
						toast_press = null;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (toast_press != null) {
						toast_press.cancel();
						toast_press = null;
					}
					// A release with no file on disk, as after a slide-up cancel that deleted it,
					// does nothing more.
					if (new File(mRecorderView.getVecordFile()).exists()) {
						if (mRecorderView.getTimeCount() > 1) {
							handler.sendEmptyMessage(1);
						} else {
							if (mRecorderView.getVecordFile() != null) {
								new File(mRecorderView.getVecordFile())
										.delete();
							}
							mRecorderView.stop();
							Toast toast = Toast.makeText(ECloudApp.i(),
									R.string.recording_time_is_too_short,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				}
				return false;
			}
		});

		mCancel = (Button) findViewById(R.id.cancel_button);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectVideoIntent = new Intent(VideoActivity.this,
						VideoInfoListActivity.class);
				// Request code 0 is matched in onActivityResult, which forwards the picked path.
				startActivityForResult(selectVideoIntent, 0);
			}
		});

	}

	private Handler mHandler;

	/**
	 * Shows the toast and reposts itself after 1000 ms; the loop ends only once toast_press is
	 * null or onDestroy clears mHandler's callbacks.
	 */
	private void showUntilCancel() {
		if (null == toast_press) {
			return;
		}
		toast_press.show();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				showUntilCancel();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stops recording and blocks finishActivity until onResume sets the flag again.
		isFinish = false;
		mRecorderView.stop();

	}

	@Override
	public void onPause() {
		super.onPause();
		isplayering = false;
	}

	@Override
	public void onDestroy() {
		if (toast_press != null) {
			toast_press.cancel();
			toast_press = null;
		}
		// Drops the pending showUntilCancel runnable so it cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Asks the media scanner to scan the recorded file so it shows up for
				// other apps.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://"
								+ mRecorderView.getVecordFile())));
				finishActivity();
				break;

			}
		}
	};

	protected static final int REPLY = 0;

	private void finishActivity() {
		if (isFinish) {
			if (toast_press != null) {
				toast_press.cancel();
				toast_press = null;
			}
			// Stops the recorder before reading its file path; while isFinish is false the whole
			// method does nothing and the activity stays open.
			mRecorderView.stop();
			videopath = mRecorderView.getVecordFile();
			Intent intent = new Intent();
			intent.putExtra("videopath", videopath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Reached when VideoInfoListActivity returns RESULT_OK; its "paths" extra is passed back
	 * unchanged as "videopath".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			mRecorderView.stop();
			String path = intent.getStringExtra("paths");
			Intent intent1 = new Intent();
			intent1.putExtra("videopath", path);
			setResult(RESULT_OK, intent1);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (isFinish) {
			finish();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
