/*
 * Shows one chat message, which may be text, voice or image, above two swipeable tabs that list
 * the members who have read it and those who have not. onCreate reads chatid, msgid and _id from
 * the intent and builds the header, the tab indicator, the content views, the pager and then the
 * list adapters, in that order. It then hands these ids to ChatReaderController and receives the
 * message and member data through the ChatReaderScreen methods. Voice playback goes through the
 * shared VoicePlayer; the voiceLayout tag flag and the VoiceCallback methods keep the animated
 * icon and the audio mode in step with it.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ChatReaderController;
import com.mirero.ecloud.im.activity.adapter.ChatReaderListAdapter;
import com.mirero.ecloud.im.activity.adapter.ReaderPageAdapter;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatReaderScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.VoicePlayer;

import java.io.File;
import java.util.ArrayList;

public class ChatReaderActivity extends BaseActivity 
				implements ChatReaderScreen, VoicePlayer.VoiceCallback, View.OnClickListener {

	public static final String TAG = "ChatReaderActivity";
	
	private ViewPager mPager;
	/**
	 * Pages in fixed order: index 0 is the read tab and index 1 the unread tab, which the
	 * PageOnClickListener indices and the onPageSelected cases depend on.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private View readView;
	private View noReadView;
	private TextView readTabActivity;
	private TextView noReadTabActivity;
	private ImageView ivBottomLine;
	private int bottomLineWidth;
	/**
	 * Page selected last; onPageSelected compares against it to choose which way the indicator
	 * slides.
	 */
	private int currIndex = 0;
	
	/**
	 * Left margin that centres the indicator under the first tab; position_one is the x where the
	 * second tab starts, half the screen width.
	 */
	private int offset = 0;
	private int position_one;  
    
	private ChatReaderController controller;
	
	private LinearLayout contentLayout;
	private TextView contentText;
	private FrameLayout voiceLayout;
	private ImageView voiceIcon;
	private ProgressBar voiceLoagingBar;
	private TextView voiceSizeText;
	private FrameLayout imageLayout;
	private ImageView imageIcon;
	private ProgressBar imageLoagingBar;
	private AnimationDrawable animationDrawable;
	private VoicePlayer voicePlayer;
	private AudioManager am;
	
	private ListView readListView;
	private ChatReaderListAdapter readerListAdapter;
	private ArrayList<ChatMemberModel> readList = new ArrayList<ChatMemberModel>();
	
	private ListView noReadListView;
	private ChatReaderListAdapter noReaderListAdapter;;
	private ArrayList<ChatMemberModel> noReadList = new ArrayList<ChatMemberModel>();
	
	private String chatid;
	private String msgid;
	/**
	 * Falls back to 0 when the intent carries no "_id" extra.
	 */
	private int _id;
	/**
	 * Set by setMessageText and null until then; onClick and onDestroy read it.
	 */
	private ChatContentModel model;
	
	/**
	 * Bounds the image preview is decoded to, read from dimension resources in pixels.
	 */
	private int mDstWidth;
	private int mDstHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reader);
		
		chatid = getIntent().getStringExtra("chatid");
		msgid = getIntent().getStringExtra("msgid");
		_id = getIntent().getIntExtra("_id", 0);
		
		mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height);
		
		initHeaderView();
		// initWidth has to find ivBottomLine before the page listener can animate it, and
		// initPagerView has to inflate the tab views before initLists looks up the list views
		// inside them.
		initWidth();
		initContentView();
		initPagerView();
		initLists();
		
		// Created only after every view exists, so data handed back through the screen methods
		// finds its views ready.
		controller = new ChatReaderController(this, this);
		controller.initialize(userid, chatid, msgid, _id);
		
		voicePlayer = VoicePlayer.getInstance();
		// VoicePlayer is a single shared instance, so this replaces any callback registered
		// earlier; onDestroy clears it again.
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
		voicePlayer.setVoiceCallback(null);
		// Playback is stopped and the audio mode reset only when this message is the one playing,
		// so other playback carries on.
		if(voicePlayer.isPlaySelf(model)){
			voicePlayer.stop();
			am.setMode(AudioManager.MODE_NORMAL);
		}
	}

	private void initHeaderView(){
		initHeader();
		setTopTitle(getResources().getString(R.string.read_list));
		hiddenFunctionButton();
	}
	private void initWidth(){
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // Read from the layout params, so the indicator needs a fixed pixel width for the offset
        // arithmetic below.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        double screenWidth = dm.widthPixels;
        // Example: on a 1080 px screen with a 200 px line, offset is (540 - 200) / 2 = 170 and
        // position_one is 540.
        offset = (int) ((screenWidth / 2.0 - bottomLineWidth) / 2);
        position_one = (int) (screenWidth / 2.0); 
        
        readTabActivity = (TextView) findViewById(R.id.read_view);
        readTabActivity.setOnClickListener(new PageOnClickListener(0));
        // gray1 marks the selected tab and gray the other; onPageSelected swaps the two.
        readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
        noReadTabActivity = (TextView) findViewById(R.id.no_read_view);
        noReadTabActivity.setOnClickListener(new PageOnClickListener(1));
	}
	private void initContentView(){
		contentLayout = (LinearLayout) findViewById(R.id.content_text_layout);
		voiceLayout = (FrameLayout) findViewById(R.id.voice_layout);
		// the tag holds whether the voice message is currently playing
		voiceLayout.setTag(false);
		voiceLayout.setOnClickListener(this);
		imageLayout = (FrameLayout) findViewById(R.id.image_layout);
		imageLayout.setOnClickListener(this);
		
		contentText = (TextView) findViewById(R.id.content_text);
		voiceIcon = (ImageView) findViewById(R.id.ivVoiceIco);
		voiceLoagingBar = (ProgressBar) findViewById(R.id.ivloadingBar_voice);
		voiceSizeText = (TextView) findViewById(R.id.tvVoiceSize);
		
		imageIcon = (ImageView) findViewById(R.id.ivImageIco);
		imageLoagingBar = (ProgressBar) findViewById(R.id.ivloadingBar_image);
	}
	
	
	public class PageOnClickListener implements View.OnClickListener{
		/**
		 * Page index this tab label switches the pager to.
		 */
		private int index = 0;
		public PageOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	private void initLists(){
		readListView =(ListView) readView.findViewById(R.id.im_chat_read_list_lv);
		readerListAdapter = new ChatReaderListAdapter(this, readList);
		readListView.setAdapter(readerListAdapter);
		
		noReadListView =(ListView) noReadView.findViewById(R.id.im_chat_no_read_list_lv);
		noReaderListAdapter = new ChatReaderListAdapter(this, noReadList);
		noReadListView.setAdapter(noReaderListAdapter);
	}
	
	
	private void initPagerView(){
		mPager = (ViewPager) findViewById(R.id.reader_pager);
		LayoutInflater inflater = getLayoutInflater();
		readView = inflater.inflate(R.layout.im_chat_read_tab, null);
		noReadView = inflater.inflate(R.layout.im_chat_no_read_tab, null);
		viewList.add(readView);
		viewList.add(noReadView);

		ReaderPageAdapter mPagerAdapter = new ReaderPageAdapter(viewList);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void notifyDataChanged(ArrayList<ChatMemberModel> readlist, ArrayList<ChatMemberModel> noReadlist) {
		// Refills the same list objects the adapters were built with, so the adapters keep valid
		// references; clearing first stops repeated updates from piling up duplicates.
		readList.clear();
		readList.addAll(readlist);
		noReadList.clear();
		noReadList.addAll(noReadlist);
		readerListAdapter.notifyDataSetChanged();
		noReaderListAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void setReadCount(int readCount, int noReadCount) {
		// Produces labels such as the read string followed by "(3)".
		readTabActivity.setText(getResources().getString(R.string.readed)+"("+readCount+")");
		noReadTabActivity.setText(getResources().getString(R.string.unread)+"("+noReadCount+")");
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
            case 0:
                if (currIndex == 1) {
                    // Going back to page 0 slides the line from position_one to 0, so from x 540
                    // to 0 in the example above.
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    
                    readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
            		noReadTabActivity.setBackgroundColor(getResources().getColor(R.color.gray));
                }
                break;
            case 1:
                if (currIndex == 0) {
                    // Going to page 1 slides the line from offset to position_one, from 170 to 540
                    // in the example.
                    animation = new TranslateAnimation(offset, position_one, 0, 0);
                    
                    readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray));
            		noReadTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
                }
                break;
            }
            // Updated before the animation runs so the next selection compares against this page.
            currIndex = position;
            // Fill-after leaves the line at the end position instead of snapping back when the 500
            // ms animation ends.
            animation.setFillAfter(true);
            animation.setDuration(500);
            ivBottomLine.startAnimation(animation);
        }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
    }

	@Override
	public void setMessageText(ChatContentModel model) {
		this.model = model;
		// Content type 0 shows text, 2 voice and 1 image; any other value leaves the view
		// visibilities as they were.
		if(model.getContenttype() == 0){
			contentLayout.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			contentText.setText(model.getContent());
		}else if(model.getContenttype() == 2){
			contentLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			this.voiceSizeText.setText(model.getAttachmentSize()+"\"");
			// Right padding grows with the attachment size, so a size of 10 gives 10 * 5 - 10 = 40
			// px and longer clips take wider bubbles.
			voiceSizeText.setPadding(voiceSizeText.getPaddingLeft(), 
					voiceSizeText.getPaddingTop(), 
					(model.getAttachmentSize()*5) - 10,
					voiceSizeText.getPaddingBottom());
		}else if(model.getContenttype() == 1){
			contentLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			showImageMessage(model,imageIcon);
		}
	}

	
	private void showImageMessage(ChatContentModel model, ImageView v){
		// Decodes the attachment file within the destination bounds; a null bitmap means it could
		// not be read, and the default icon is shown instead.
		Bitmap bitmap = FileHelper.readImageFile(new File(model.getAttachment()), 
				mDstWidth, mDstHeight);
		if(bitmap != null){
			v.setImageBitmap(bitmap);
		}else{
			v.setImageResource(R.drawable.default_image_icon);
		}
	}
	
	private void startVoicePlay(){
		voiceIcon.setImageResource(R.drawable.chat_voice_left_anim);
		// The drawable has to be fetched after setImageResource, because the animation resource
		// becomes the view's drawable only then.
		animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
		animationDrawable.start();
	}
	private void stopVoicePlay(){
		// Guarded because stopVoicePlay can run before any animation was started.
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		voiceIcon.setImageResource(R.drawable.chat_voice_left_playing);
	}
	
	@Override
	public void onPlayCompletion(ChatContentModel model) {
		// Completion and error both restore the normal audio mode, the idle icon and the idle tag,
		// so the next click starts playback again.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
		voiceLayout.setTag(false);
	}

	@Override
	public void onPlayError(ChatContentModel model) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
		voiceLayout.setTag(false);
	}
	
	private void playingVoice(ChatContentModel model) {
		// onClick has already set the playing icon and tag, so each early return here has to undo
		// both.
		if(!FileHelper.isSDCardMounted()){
			Toast.makeText(this, "SD卡未装载", Toast.LENGTH_SHORT).show();
			stopVoicePlay();
			voiceLayout.setTag(false);
			return;
		}
		File file = new File(model.getAttachment());
		// A missing file and a zero-length file are both treated as absent.
		if(!file.exists() || (file.exists() && file.length()==0)){
			Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
			stopVoicePlay();
			voiceLayout.setTag(false);
			return;
		}
		if(!TextUtils.isEmpty(model.getAttachment())){
			// A click on the message already playing only stops it; otherwise any other playback
			// is stopped first so that one clip plays at a time.
			if(voicePlayer.isPlaySelf(model)){
				stopVoicePlay();
				voicePlayer.stop();
			}else{
				if(voicePlayer.isPlaying()){
					stopVoicePlay();
					voicePlayer.stop();
				}
				// Reads the "audioincall" flag from preferences named by the packagename string;
				// true routes sound through MODE_IN_CALL, false or unset uses MODE_RINGTONE.
				boolean haveEarphone = getSharedPreferences(getResources().getString(R.string.packagename), 
						Context.MODE_PRIVATE).getBoolean("audioincall", false);
				if(haveEarphone){
					am.setMode(AudioManager.MODE_IN_CALL);
				}else{
					am.setMode(AudioManager.MODE_RINGTONE);
				}
				// The message is marked as listened in ChatDAO before playback starts, so the mark
				// is stored even if playback later fails.
				ChatDAO.getInstance().updateListenFlag(model.getId());
				startVoicePlay();
				voicePlayer.play(model);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.voice_layout){
			// Tag false means idle: the icon animation and the flag are set first, and
			// playingVoice undoes them if the file cannot be played. Tag true stops playback
			// directly.
			if((Boolean)voiceLayout.getTag() == false){
				startVoicePlay();
				voiceLayout.setTag(true);
				playingVoice(model);
			}else{
				stopVoicePlay();
				voiceLayout.setTag(false);
				voicePlayer.stop();
			}
		}else if(v.getId() == R.id.image_layout){
			// Opens the full image viewer on the local attachment path and passes the message id
			// along.
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
			startActivity(intent);
		}
	}

	@Override
	protected String getTAG() {
		return "ChatReaderActivity";
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

}
