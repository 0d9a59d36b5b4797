/*
 * Plays one local video, named by the "videosrcpath" extra, in a TextureVideoView. It picks a
 * landscape layout with a back button or a portrait layout from the current orientation. Playback
 * starts when the view reports the source prepared, and at the end the source is set again.
 * Pausing shows a play icon; a broadcast receiver records Home presses in shared preferences as
 * isHomeState, which onRestart reads to hide the icon before resetting it.
 */
package com.mirero.ecloud.im.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

/**
 * 视频播放
 * 
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {

	private TextureVideoView mPlayerView;
	private SharedPreferences mPrefs;
	private ImageView ivVideoPlayerIcon;
	MediaController mediaController;
	ImageView video_back_view;
	String playerFilePath = null;
	HomeKeyEventBroadCastReceiver receiver;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = getSharedPreferences(ECloudApp.i().getResources()
				.getString(R.string.packagename), MODE_PRIVATE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.movie_player_view_land);
			// Only the landscape layout wires video_back_view, so onClick checks it for null in
			// portrait.
			video_back_view = (ImageView) findViewById(R.id.video_back_view);
			video_back_view.setOnClickListener(this);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.movie_player_view);
		}
		playerFilePath = getIntent().getStringExtra("videosrcpath");
		mPlayerView = (TextureVideoView) this.findViewById(R.id.movieplayerView);
		ivVideoPlayerIcon = (ImageView) this.findViewById(R.id.ivVideoPlayerIcon);
		mPlayerView.setDataSource(playerFilePath);
		mPlayerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping a playing video closes the screen; tapping a stopped one hides the play
				// icon and loads the source again.
				if (mPlayerView.isPlaying()) {
					finish();
				} else {
					ivVideoPlayerIcon.setVisibility(View.GONE);
					mPlayerView.setDataSource(playerFilePath);
				}
			}
		});
		mPlayerView.setListener(new TextureVideoView.MediaPlayerListener() {

			@Override
			public void onVideoPrepared() {
                mPlayerView.play();
			}

			@Override
			public void onVideoEnd() {
			    // Sets the same source again rather than leaving the view at its end.
			    mPlayerView.setDataSource(playerFilePath);
			}
		});
		// 动态注册广播接收器
		receiver = new HomeKeyEventBroadCastReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	@Override
	protected void onRestart() {
		if (mPlayerView != null) {
			// A restart after a Home press hides the play icon that onPause showed; the flag is
			// then cleared so later restarts keep the icon.
			if (mPrefs.getBoolean("isHomeState", false)) {
				ivVideoPlayerIcon.setVisibility(View.GONE);
			}
		}
		mPrefs.edit().putBoolean("isHomeState", false).commit();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		if (mPlayerView != null && mPlayerView.isPlaying()) {
			mPlayerView.pause();
			ivVideoPlayerIcon.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mPlayerView != null) {
			mPlayerView.stop();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Removes the key so a stale flag does not carry into the next instance that uses this
		// preferences file.
		mPrefs.edit().remove("isHomeState").commit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (video_back_view != null) {
			if (v == video_back_view) {
				onBackPressed();
			}
		}
	}

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the Home reason sets the flag; other reasons, such as recentapps, are
                // ignored.
                if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
                    mPrefs.edit().putBoolean("isHomeState", true)
                            .commit();
                }
            }
        }
    }
}
