/*
 * Plays one audio file whose path arrives in the KEY_FILE_PATH extra, with play and stop buttons
 * that swap visibility to show whether playback is running. playVoice builds a fresh MediaPlayer
 * on each tap, stopPlay and onDestroy release it, and the completion listener swaps the buttons
 * back when playback ends on its own.
 */
package com.dordator.android.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dordator.android.R;

public class HXAudioPlayerActivity extends BaseFragmentActivity {

    /**
     * string 音频文件路径
     */
    public static final String KEY_FILE_PATH = "HXAudioPlayerActivity.KEY_FILE_PATH";

    /**
     * May be null or empty; playVoice then shows a message instead of playing.
     */
    private String path;

    /**
     * Holds at most one player; null before the first play and after any release.
     */
    MediaPlayer player;

    private ImageButton ib_play;
    private ImageButton ib_stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audioplayer);

        ib_play = (ImageButton) findViewById(R.id.ib_play);
        ib_stop = (ImageButton) findViewById(R.id.ib_stop);
        ib_play.setOnClickListener(myClickListener);
        ib_stop.setOnClickListener(myClickListener);

        setHeadBackBtn();

        path = getIntent().getStringExtra(KEY_FILE_PATH);

    }

    View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_play://播放
                    playVoice();
                    break;
                case R.id.ib_stop://停止
                    stopPlay();
                    break;
            }
        }
    };

    /**
     * 播放音频
     */
    private void playVoice() {

        if (TextUtils.isEmpty(path)) {
            showConfirmDialog(getString(R.string.htmlview_no_openFile_msg2));
            return;
        }

        try {
            // Releasing the earlier instance first keeps a repeated play from leaving an old
            // player alive.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare() is synchronous, so the file is opened on the UI thread; a failure here or
            // in setDataSource lands in the catch below.
            player.prepare();

            player.start();//开始播放

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ib_play.setVisibility(View.VISIBLE);
                    ib_stop.setVisibility(View.GONE);
                }
            });

            ib_play.setVisibility(View.GONE);
            ib_stop.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // The half-built player is released and cleared so stopPlay and onDestroy never act on
            // it.
            if (player != null) {
                player.release();
                player = null;
            }
            showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_msg2));
        }

    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Stops if still playing, releases the player, then restores the buttons.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        ib_play.setVisibility(View.VISIBLE);
        ib_stop.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
