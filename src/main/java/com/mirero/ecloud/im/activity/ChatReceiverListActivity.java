/*
 * Shows who has and has not read one chat message, with the message time on top, in two member
 * grids. onCreate reads the message keys from the Intent, builds both grids over readList and
 * noReadList, and starts a ChatReaderController; the controller reports back through
 * notifyDataChanged, setReadCount and setMessageText. Taps on special grid items set isAll or
 * isAllUnread on the controller and reload, while taps on members open ContactViewActivity. Voice
 * playback goes through the shared VoicePlayer, switching the AudioManager mode around it.
 * onDestroy releases the adapters, the album observer, the player callback and the controller.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.ChatReaderController;
import com.mirero.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatInfoScreen;
import com.mirero.ecloud.ui.ChatReaderScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.VoicePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChatReceiverListActivity extends BaseActivity
        implements ChatInfoScreen, ChatReaderScreen, View.OnClickListener, VoicePlayer.VoiceCallback {
    /**
     * Returned by getTAG for BaseActivity.
     */
    public static final String TAG = "ChatReceiverListActivity";

    /**
     * Keys of the message being inspected, filled from Intent extras in onCreate; chatid, msgid
     * and _id are passed to controller.initialize.
     */
    private String chatid;
    private String msgid;
    private int chattype;
    private String chattime;
    private int _id;
    /**
     * The grid without the suffix lists unread members (noReadList); the grid ending in 1 lists
     * read members (readList), each with its own progress bar below.
     */
    private MemberGridView member_receipt_GridView;
    private MemberGridView member_receipt_GridView1;
    private ProgressBar chat_info_more_receipt_Progress;
    private ProgressBar chat_info_more_receipt_Progress1;
    private TextView tv_receipt_unread;
    private TextView tv_receipt_read;
    private TextView receipt_message_time;
    private LinearLayout contentLayout;
    private TextView contentText;
    private LinearLayout ll_receipt_time_tv;
    private LinearLayout ll_tv_receipt_unread;
    private LinearLayout ll_tv_receipt_read;
    private View line_read_view;
    private ChatDAO chatDAO;
    private ArrayList<ChatContentModel> chatList = new ArrayList<ChatContentModel>();
    private int mDstHeight;
    private int mDstWidth;
    /**
     * While true, tapping a member in either grid does not open the contact page.
     */
    private boolean isDeleteStatus = false;
    private HashSet<Integer> contentid;
    private ChatReaderController controller;
    private ChatMemberListAdapter noReadListAdapter;
    private ChatMemberListAdapter readListAdapter;
    /**
     * isAll belongs to the read grid and isAllUnread to the unread grid; each is copied to the
     * controller before loadReader is called.
     */
    private boolean isAll = false;
    private boolean isAllUnread = false;
    /**
     * Message last given by setMessageText; voice and image clicks use it, and onDestroy uses it
     * to decide whether to stop the player.
     */
    private ChatContentModel model;

    private FrameLayout voiceLayout;
    private ImageView voiceIcon;
    private ProgressBar voiceLoagingBar;
    private TextView voiceSizeText;
    private FrameLayout imageLayout;
    private ImageView imageIcon;
    private ProgressBar imageLoagingBar;
    private VoicePlayer voicePlayer;
    /**
     * Request code used when ContactViewActivity is started from either grid.
     */
    private static final int USER_IFON = 3;
    private AlbumContentObserver albumDownListener;
    /**
     * AlbumContentObserver posts to this handler when album content changes, and any message makes
     * both grids redraw from their adapters.
     */
    private Handler albumUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            noReadListAdapter.notifyDataSetChanged();
            readListAdapter.notifyDataSetChanged();
        }

    };

    private AudioManager am;

    /**
     * The adapters hold these exact list objects, so notifyDataChanged refills them in place
     * instead of assigning new lists.
     */
    private ArrayList<ChatMemberModel> readList = new ArrayList<ChatMemberModel>();
    private ArrayList<ChatMemberModel> noReadList = new ArrayList<ChatMemberModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_receiver_list);

        // Missing string extras arrive as null, and missing chattype or _id default to 0.
        chatid = getIntent().getStringExtra("chatid");
        msgid = getIntent().getStringExtra("msgid");
        chattype = getIntent().getIntExtra("chattype", 0);
        chattime = getIntent().getStringExtra("chattime");
        _id = getIntent().getIntExtra("_id", 0);

        chatDAO = ChatDAO.getInstance();
        // Target size in pixels for decoding attachment images in showImageMessage.
        mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height);

        contentid = new HashSet<Integer>();
        initHeaderView();
        initContentView();
        // Grids and adapters are built before the controller is created, so the views and adapters
        // its callbacks touch exist before loading starts.
        initUnreadGridView();
        initReadGridView();
        controller = new ChatReaderController(this, this);
        controller.initialize(userid, chatid, msgid, _id);
        // VoicePlayer is a shared instance; registering this activity routes completion and error
        // events here until onDestroy clears it.
        voicePlayer = VoicePlayer.getInstance();
        voicePlayer.setVoiceCallback(this);
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        // notifyForDescendants is true, so changes to URIs under the album URI also reach the
        // observer.
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noReadListAdapter != null) {
            noReadListAdapter.onDestory();
        }
        if (readListAdapter != null) {
            readListAdapter.onDestory();
        }
        getContentResolver().unregisterContentObserver(albumDownListener);
        // Playback is stopped only when the player reports this activity's message as its own
        // item, so audio started for another message keeps playing.
        if (model != null && voicePlayer.isPlaySelf(model)) {
            voicePlayer.stop();
        }
        // Clears the callback so the shared player does not call into a destroyed activity.
        voicePlayer.setVoiceCallback(null);
        controller.destroy();

    }

    /**
     * 初始化头部View
     */
    private void initHeaderView() {
        initHeader();
        setTopTitle(getResources().getString(R.string.receiver_list));
        hiddenFunctionButton();
    }

    /**
     * 初始化内容view
     */
    private void initContentView() {
        ll_receipt_time_tv = (LinearLayout) findViewById(R.id.tv_receipt_time_ll);
        receipt_message_time = (TextView) findViewById(R.id.tv_receipt_message_time);
        receipt_message_time.setText(chattime);
        contentLayout = (LinearLayout) findViewById(R.id.content_text_layout);
        voiceLayout = (FrameLayout) findViewById(R.id.voice_layout);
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

        ll_receipt_time_tv.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
    }

    private void initUnreadGridView() {
        member_receipt_GridView = (MemberGridView) findViewById(R.id.member_item_gv_receipt);
        chat_info_more_receipt_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress_receipt);
        tv_receipt_unread = (TextView) findViewById(R.id.tv_receipt_unread);
        ll_tv_receipt_unread = (LinearLayout) findViewById(R.id.ll_receipt_unread_tv);

        noReadListAdapter = new ChatMemberListAdapter(this, noReadList);
        member_receipt_GridView.setAdapter(noReadListAdapter);
        member_receipt_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item types 1 and 2 do nothing, 3 calls resetMemberView (empty here), 4 sets
                // isAllUnread true and reloads, 5 sets it false and reloads, and any other type is
                // a member entry.
                ChatMemberModel info1 = noReadList.get(position);
                if (info1.getItemtype() == 1 || info1.getItemtype() == 2) {
                    // nothing to do for these item types
                } else if (info1.getItemtype() == 3) {
                    resetMemberView();
                } else if (info1.getItemtype() == 4) {
                    // The progress bar is hidden again as soon as loadReader returns.
                    chat_info_more_receipt_Progress.setVisibility(View.VISIBLE);
                    isAllUnread = true;

                    // The unread grid drives isAllUnread/setIsAllUnread, and the read grid drives
                    // isAll/setIsAll. Keep the pairs apart.
                    controller.setIsAllUnread(isAllUnread);
                    controller.loadReader();
                    chat_info_more_receipt_Progress.setVisibility(View.GONE);
                } else if (info1.getItemtype() == 5) {
                    isAllUnread = false;
                    controller.setIsAllUnread(isAllUnread);
                    controller.loadReader();
                } else {

                    if (!isDeleteStatus){
                        // Members unknown to OrganizationDAO are skipped, so no contact page opens
                        // for them.
                        if (OrganizationDAO.getInstance().getUserShortInfo(info1.getUserid()) == null) {
                            return;
                        }
                        Intent intent = new Intent(ChatReceiverListActivity.this, ContactViewActivity.class);
                        intent.putExtra("userid", Integer.valueOf(info1.getUserid()));
                        intent.putExtra("from_tag", "from_chat");
                        startActivityForResult(intent, USER_IFON);
                    }

                }
            }
        });
    }

    private void initReadGridView() {
        member_receipt_GridView1 = (MemberGridView) findViewById(R.id.member_item_gv_receipt1);
        chat_info_more_receipt_Progress1 = (ProgressBar) findViewById(R.id.chat_info_more_Progress_receipt1);
        tv_receipt_read = (TextView) findViewById(R.id.tv_receipt_read);
        ll_tv_receipt_read = (LinearLayout) findViewById(R.id.ll_receipt_read_tv);
        line_read_view = findViewById(R.id.line_read_view);

        readListAdapter = new ChatMemberListAdapter(this, readList);
        member_receipt_GridView1.setAdapter(readListAdapter);
        member_receipt_GridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same dispatch as the unread grid, except that types 4 and 5 drive isAll and the
                // read grid's progress bar.
                ChatMemberModel info = readList.get(position);
                if (info.getItemtype() == 1 || info.getItemtype() == 2) {
                    // nothing to do for these item types
                } else if (info.getItemtype() == 3) {
                    resetMemberView();
                } else if (info.getItemtype() == 4) {
                    chat_info_more_receipt_Progress1.setVisibility(View.VISIBLE);
                    isAll = true;
                    controller.setIsAll(isAll);
                    controller.loadReader();
                    chat_info_more_receipt_Progress1.setVisibility(View.GONE);
                } else if (info.getItemtype() == 5) {
                    isAll = false;
                    controller.setIsAll(isAll);
                    controller.loadReader();
                } else {
                    if (!isDeleteStatus){
                        if (OrganizationDAO.getInstance().getUserShortInfo(info.getUserid()) == null) {
                            return;
                        }
                        Intent intent = new Intent(ChatReceiverListActivity.this, ContactViewActivity.class);
                        intent.putExtra("userid", Integer.valueOf(info.getUserid()));
                        intent.putExtra("from_tag", "from_chat");
                        startActivityForResult(intent, USER_IFON);
                    }

                }
            }
        });
    }

    @Override
    public void quitGroup() {
    }

    @Override
    public void removeMember() {
    }

    @Override
    public void setTop(boolean istop) {
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setHideStatusView(int hideStatus, boolean isTop) {
    }

    @Override
    public void updateGridView() {
    }

    @Override
    public List<ChatMemberModel> getListData() {
        // Returns no member list; this screen keeps its lists only for its own adapters.
        return null;
    }

    @Override
    public void setAddContact(boolean canaddcontact, boolean canaddblacklist) {
    }

    @Override
    public Object getUiScreen() {
        // The controller gets this activity as its UI screen object.
        return this;
    }

    @Override
    public void notifyDataChanged(ArrayList<ChatMemberModel> readlist,
                                  ArrayList<ChatMemberModel> unreadlist) {
        // Each group's header is hidden when its list is empty; for example, read empty and unread
        // non-empty hides the divider, but read empty and unread empty shows it again, because the
        // unread branch runs last.
        readList.clear();
        readList.addAll(readlist);
        if (readlist.size() == 0) {
            ll_tv_receipt_read.setVisibility(View.GONE);
            line_read_view.setVisibility(View.GONE);
        } else {
            ll_tv_receipt_read.setVisibility(View.VISIBLE);
            line_read_view.setVisibility(View.VISIBLE);
        }
        noReadList.clear();
        noReadList.addAll(unreadlist);
        if (unreadlist.size() == 0) {
            ll_tv_receipt_unread.setVisibility(View.GONE);
            line_read_view.setVisibility(View.VISIBLE);
        } else {
            ll_tv_receipt_unread.setVisibility(View.VISIBLE);
        }

        // Both adapters are notified only after both lists are refilled, so neither grid draws a
        // half-updated state.
        noReadListAdapter.notifyDataSetChanged();
        readListAdapter.notifyDataSetChanged();

    }

    @Override
    public void setReadCount(int readcount, int unreadcount) {
        // Labels combine the localized word and the count, e.g. readcount 3 gives the readed
        // string followed by "(3)".
        tv_receipt_read.setText(getResources().getString(R.string.readed) + "(" + readcount
                + ")");
        tv_receipt_unread.setText(getResources().getString(R.string.unread) + "("
                + unreadcount + ")");
    }

    @Override
    public void setMessageText(ChatContentModel result) {
        // The message is stored before any branch, so voice and image clicks use it even for
        // content types not handled below.
        model = result;
        // Only type 0 fills contentText; types 0, 1 and 2 all leave the text, voice and image
        // layouts hidden, as initContentView set them, and other types change no views.
        if (result.getContenttype() == 0) {
            contentLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            contentText.setText(result.getContent());
        }

        else if (result.getContenttype() == 2) {
            contentLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }

        else if (result.getContenttype() == 1) {
            contentLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes the attachment file scaled to mDstWidth by mDstHeight; when decoding yields null the
     * default image icon is shown.
     */
    private void showImageMessage(ChatContentModel model, ImageView imageView) {
        String downfilePath = model.getAttachment();
        File file = new File(downfilePath);
        Bitmap bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_image_icon);
        }
    }

    private AnimationDrawable animationDrawable;

    /**
     * The animated icon's drawable is kept so stopVoicePlay can stop that same animation.
     */
    private void startVoicePlay() {
        voiceIcon.setImageResource(R.drawable.chat_voice_left_anim);
        animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
        animationDrawable.start();
    }

    /**
     * The animation is stopped only if it is running, then the icon is reset to the static image
     * in either case.
     */
    private void stopVoicePlay() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        voiceIcon.setImageResource(R.drawable.chat_voice_left_playing);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.voice_layout) {
            // The tag holds the toggle state, set to false in initContentView; it is cast to
            // Boolean, so it must never be null or another type.
            boolean isPlaying = (Boolean) voiceLayout.getTag();
            if (!isPlaying) {
                startVoicePlay();
                voiceLayout.setTag(true);
                playingVoice(model);
            } else {
                stopVoicePlay();
                voiceLayout.setTag(false);
                voicePlayer.stop();
            }
        } else if (v.getId() == R.id.image_layout) {
            // Opens the full image viewer on the local attachment file of the current message,
            // passing its id.
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
            intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
            intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
            startActivity(intent);
        }

    }

    private void playingVoice(ChatContentModel model) {
        // The steps are: SD card mounted, attachment file present and non-empty, path not empty;
        // any failure returns before the audio mode is changed.
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(this, "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(model.getAttachment());
        if (!file.exists() || file.length() == 0) {
            Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(model.getAttachment())) {
            return;
        }
        // Calling again for the message already playing stops it, so the same entry point works as
        // a toggle.
        if (voicePlayer.isPlaySelf(model)) {
            stopVoicePlay();
            voicePlayer.stop();
            return;

        }
        // Any other message's playback is stopped first, so only one voice plays at a time.
        if (voicePlayer.isPlaying()) {
            stopVoicePlay();
            voicePlayer.stop();
        }
        // The audioincall flag in the preferences named by the packagename string picks
        // MODE_IN_CALL when true and MODE_RINGTONE otherwise; onPlayCompletion and onPlayError set
        // MODE_NORMAL again.
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        boolean audioincall = settings.getBoolean("audioincall", false); // 判断是否为听筒播放
        if (audioincall) {
            am.setMode(AudioManager.MODE_IN_CALL);
        } else {
            am.setMode(AudioManager.MODE_RINGTONE);
        }

        // The message is marked as listened in ChatDAO before playback begins, even if the player
        // then fails.
        ChatDAO.getInstance().updateListenFlag(model.getId());
        startVoicePlay();
        // 开始播放
        voicePlayer.play(model);

    }

    @Override
    public void onPlayCompletion(ChatContentModel model) {
        // Completion and error are handled the same way: normal audio mode, static voice icon.
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    @Override
    public void onPlayError(ChatContentModel model) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    /**
     * Called for item type 3 from both grids; its body is empty, so those taps change nothing.
     */
    private void resetMemberView() {
    }
}
