/*
 * Shows one saved favourite in full. It loads a ChatFavoriteModel by the "id" extra and picks one
 * of seven content panels from its message type: text, image, voice, file, single image-text,
 * video or image-text list. A CollectionContentDownLoad started in initData reports progress and
 * completion through the listener callbacks. Those callbacks write file paths to ChatDAO and post
 * messages to DownloaderHandler, which updates the panels through static view fields. Voice
 * playback uses the shared VoicePlayer, whose callbacks reset the audio mode and stop the speaker
 * animation. An action sheet offers deleting the item, which returns RESULT_OK with the original
 * "number" extra, or forwarding it through ForwardActivity.
 */
package com.mirero.ecloud.im.collection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.im.activity.adapter.MutiImageTextAdapter;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.ScreenshotRegexp;
import com.mirero.ecloud.utils.StringUtil;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 点击收藏内容某条时显示的收藏详细内容界面
 *
 */
@SuppressLint("NewApi")
public class ChatCollectionDetailsActivity extends BaseActivity implements CollectionContentDownLoad.CollectionDownloadListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, VoicePlayer.VoiceCallback {

    /**
     * Returned by getTAG to BaseActivity.
     */
    public static final String TAG = "ChatCollectionDetailsActivity";

    private ImageView ivUserAlbum, ivVoiceIco;
    private RelativeLayout collectionAttachContentCell;
    private RelativeLayout collectionImageTextContentCell;
    private FrameLayout collectionVideoContentCell;
    private TextView tvUserName, tvCollectDate, tvListUserName;
    private TextView tvChatDate, tvContent_text, tvVoiceSize, tvImageTextInfo, tvImageTextTitle;

    private ImageView ivAttachmentIco, ivImageIco_nomal;
    private TextView tvAttachmentDesc;
    private ProgressBar ivloadingBar;
    private TextView tvAttachmentSize;
    /**
     * Static, like the other view fields marked static below, so the static nested
     * DownloaderHandler can reach them directly. initView reassigns them on every onCreate.
     */
    private static TextView tvAttachmentProgress;

    private static LinearLayout lltextContent;   //文本
    private static ImageView ivImageIco;       //图片
    private static LinearLayout voiceLayout;

    private String chatId = "";
    /**
     * Row id of the favourite in ChatDAO, from the "id" extra (0 when absent). It is used to load,
     * reload for forwarding, and delete the record.
     */
    private int _id = 0;
    /**
     * Handed back unchanged in the result of finishActivity after a delete; -1 when the caller
     * sent no "number" extra.
     */
    private int number = -1;
    /**
     * Minute-precision format used for both the send time and the collect time lines.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private LinearLayout collectionImageTextListCell; // 多图文列表

    private AudioManager am;
    private static ProgressBar bar;
    /**
     * Keeps the model loaded by initData so it stays reachable after onCreate.
     */
    protected ChatFavoriteModel tempModel;
    private CollectionContentDownLoad contentDownLoad;
    private AnimationDrawable animationDrawable;
    /**
     * Bitmaps keyed either by the sender id as a string (avatars) or by a local file path (images
     * and video first frames). SoftReference lets the collector reclaim entries, so every get()
     * may return null. It is recreated in onCreate and its bitmaps are recycled in onDestroy.
     */
    private static HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Created in initData on the main thread, so the no-argument Handler constructor binds it to
     * the main looper and download callbacks reach the views there.
     */
    private Handler downloaderHandler;
    /**
     * Decode bounds for image favourites. They are set only in the image branch of initData and
     * read again by DownloaderHandler when a downloaded image arrives.
     */
    private static int mDstWidth;
    private static int mDstHeight;
    /**
     * The voice model that VoiceClick last started. startVoicePlay and stopVoicePlay only touch
     * the speaker icon when it is non-null.
     */
    private ChatFavoriteModel voiceContentMode;
    private static TextureVideoView mPlayerView;
    private static ImageView ivImageIcoNomal, videoPlayerIcon;

    private VoicePlayer voicePlayer;

    private mListView lv_muti_image_text;
    private MutiImageTextAdapter adapter = null;
    private  AlertDialog dialog;
    /**
     * Sender id copied from the model in initData and used by albumOnClick; -1 until then.
     */
    protected int senderId = -1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_collect_details);

        Intent intent = getIntent();
        // The extras are read before initData, which needs _id to load the record.
        _id = intent.getIntExtra("id", 0);
        number = intent.getIntExtra("number", -1);

        // Must exist before initData runs, because showUserAlbum and showVideoImage read it during
        // the first layout pass.
        imageCache = new HashMap<String, SoftReference<Bitmap>>();

        initHeaderView();
        initView();
        initData();

        // Registering this activity routes onPlayCompletion and onPlayError here. Playback can
        // only begin from a VoiceClick, so setting this after initData is early enough.
        voicePlayer = VoicePlayer.getInstance();
        voicePlayer.setVoiceCallback(this);
        // Used by VoiceClick to pick earpiece or ringtone mode, and by the playback callbacks to
        // go back to MODE_NORMAL.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle(R.string.collection_detail);
        hiddenFunctionText();
        setTitleRightButtonSrc(R.drawable.title_btn_collection_img);
        setBackButtonText(getString(R.string.collection));
    }

    private void initView() {
        ivUserAlbum = (ImageView) this.findViewById(R.id.ivUserAlbum);
        tvUserName = (TextView) this.findViewById(R.id.tvUserName);
        tvChatDate = (TextView) this.findViewById(R.id.tvChatDate);
        lltextContent = (LinearLayout) this.findViewById(R.id.ll_textContent);
        ivImageIco = (ImageView) this.findViewById(R.id.ivImageIco);
        voiceLayout = (LinearLayout) this.findViewById(R.id.voiceLayout);
        tvCollectDate = (TextView) this.findViewById(R.id.tvCollectDate);
        collectionAttachContentCell = (RelativeLayout) this.findViewById(R.id.chatContentCell);
        collectionImageTextContentCell = (RelativeLayout) this.findViewById(R.id.collection_ContentCell);
        collectionVideoContentCell = (FrameLayout) this.findViewById(R.id.chatVideoContentCell);
        collectionImageTextListCell = (LinearLayout) this.findViewById(R.id.ll_collection_image_text_list);
        tvVoiceSize = (TextView) this.findViewById(R.id.tvVoiceSize);
        ivAttachmentIco = (ImageView) this.findViewById(R.id.ivAttachmentIco);
        tvAttachmentDesc = (TextView) this.findViewById(R.id.tvAttachmentDesc);
        tvAttachmentSize = (TextView) this.findViewById(R.id.tvAttachmentSize);
        tvAttachmentProgress = (TextView) this.findViewById(R.id.tvAttachmentProgress);
        bar = (ProgressBar) this.findViewById(R.id.progressbar_chat_item_file);
        tvImageTextInfo = (TextView) this.findViewById(R.id.collection_image_text_info_tv);
        tvImageTextTitle = (TextView) this.findViewById(R.id.collection_image_text_title_tv);
        ivImageIco_nomal = (ImageView) this.findViewById(R.id.collection_ivImageIco_nomal);
        ivloadingBar = (ProgressBar) this.findViewById(R.id.ivloadingBar);
        mPlayerView = (TextureVideoView) this.findViewById(R.id.movieVideoView);
        ivImageIcoNomal = (ImageView) this.findViewById(R.id.ivImageIco_nomal);
        videoPlayerIcon = (ImageView) this.findViewById(R.id.ivVideoPlayerIcon);

        ivVoiceIco = (ImageView) this.findViewById(R.id.ivVoiceIco);
        tvListUserName = (TextView) this.findViewById(R.id.tvListName);
        lv_muti_image_text = (mListView) this.findViewById(R.id.muti_image_text_lv);

    }

    private void initData() {
        // Loads the favourite by _id; the rest of initData dereferences the result without a null
        // check.
        ChatFavoriteModel model = ChatDAO.getInstance().getCollectionContentModel(_id);
        tempModel = model;
        // The downloader reports to this activity through onComplete, onTransferred and onError.
        // Those callbacks forward work to downloaderHandler.
        contentDownLoad = new CollectionContentDownLoad(this, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
        // The handler keeps the activity as its Context and casts it back to call showTextMessage
        // and getFirstFrame.
        downloaderHandler = new DownloaderHandler(model, this);
        
        // Each branch below makes exactly one of the seven content panels visible and hides the
        // other six, then fills it. A msg_type matching no branch leaves the layout's default
        // visibility.
        int msgType = model.getMsg_type();
        if (msgType == 0 || msgType == 7) {
            // 文本、长文本
            lltextContent.setVisibility(View.VISIBLE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            collectionAttachContentCell.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.GONE);
            showTextMessage(model, lltextContent);
        } else if (msgType == 1) {
            // 图片
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            collectionAttachContentCell.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.GONE);
            ivImageIco.setOnClickListener(new ChatCellClickListener(model));
            // Both bounds come from the same dimension, so the image is decoded to fit a square
            // box.
            mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_320);
            mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_320);
            // Decodes the local copy scaled to the bounds. A null result, such as when the file is
            // not there yet, leaves the ImageView as the layout set it, and DownloaderHandler
            // fills it after download.
            Bitmap bmp = FileHelper.readImageFile(new File(model.getFileattachment()), mDstWidth, mDstHeight);
            if (bmp != null) {
                ivImageIco.setImageBitmap(bmp);
            }
        } else if (msgType == 2) {
            // 语音
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            collectionAttachContentCell.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.GONE);
            showVoiceMessage(model);
        } else if (msgType == 4) {
            // 文件
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionAttachContentCell.setVisibility(View.VISIBLE);
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.GONE);
            showActtachMessage(model);
        } else if (msgType == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionAttachContentCell.setVisibility(View.GONE);
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.VISIBLE);
            collectionImageTextListCell.setVisibility(View.GONE);
            showImageTextMessage(model);
        } else if (msgType == 3) {
            // 视频
            collectionVideoContentCell.setVisibility(View.VISIBLE);
            collectionAttachContentCell.setVisibility(View.GONE);
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.GONE);
            showVideoMessage(model);
        } else if (msgType == RobotMessage.IMAGE_TEXT_TYPE) {
            collectionVideoContentCell.setVisibility(View.GONE);
            collectionAttachContentCell.setVisibility(View.GONE);
            lltextContent.setVisibility(View.GONE);
            ivImageIco.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            collectionImageTextContentCell.setVisibility(View.GONE);
            collectionImageTextListCell.setVisibility(View.VISIBLE);
            showImageTextList(model);
        }

        // 显示头像
        showUserAlbum(model, ivUserAlbum, 0);
        // Saved in a field because albumOnClick runs later and has no access to the model.
        senderId = model.getSerder();
        ivUserAlbum.setOnClickListener(albumOnClick);

        // The group id names the chat the item was collected from. It is only looked up when it is
        // non-empty, not "0" and longer than 8 characters, so an id like "12345" falls back to the
        // sender's name.
        String source = model.getGroupid();
        String title = "";
        if (source != null && !source.equals("") && !source.equals("0") && source.length() > 8) {
            ChatModel chat = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(), source);
            if (null != chat) {
                title = chat.getSubject();
            } else {
                // When no chat row exists for the current user, the subject is looked up by group
                // id alone.
                title = ChatDAO.getInstance().getChatSubject(source);
            }
        }
        tvUserName.setText(model.getUsername());
        // Send time is stored as seconds in a string. Integer.valueOf parses it, and the long
        // multiply turns it into milliseconds, so "60" becomes 60000 ms. A non-numeric value
        // throws NumberFormatException.
        tvChatDate.setText(sdf.format(new Date(Integer.valueOf(model.getSendtime()) * 1000l)));
        if (title != null && !title.equals("") && !title.equals("0")) {
            // Long titles are cut so the source fits on the line. A 14-character title keeps its
            // first 12 characters, while a 13-character one is shown whole.
            if (title.length() >= 14) {
                title = title.substring(0, 12);
            }
            // The run of tabs pushes the source label away from the collect time on the same
            // TextView.
            tvCollectDate.setText("收藏于" + sdf.format(new Date(Integer.valueOf(model.getUpdatetime()) * 1000l)) + "\t\t\t\t\t\t\t\t来源：" + title);
        } else {
            // With no usable chat title, the sender's user name stands in as the source.
            tvCollectDate.setText("收藏于" + sdf.format(new Date(Integer.valueOf(model.getUpdatetime()) * 1000l)) + "\t\t\t\t\t\t\t\t来源：" + model.getUsername());
        }
    }

    /**
     * 多图文
     */
    private void showImageTextList(ChatFavoriteModel model) {
        // For list favourites the articles are parsed out of the stored message text, not read
        // from separate fields.
        ArrayList<Article> articles = RobotMessage.parseImageTxtArgs(model.getMessage());
        adapter = new MutiImageTextAdapter(articles, this);
        lv_muti_image_text.setAdapter(adapter);
        new mListView(this).setListViewHeightBasedOnChildren(lv_muti_image_text);

    }
    /**
     * 视频
     */
    private void showVideoMessage(ChatFavoriteModel model) {
    	 
        // The loading bar is hidden up front; the preview is the first frame of the local file or
        // a default icon.
        ivloadingBar.setVisibility(View.GONE);
        showVideoImage(model);
        collectionVideoContentCell.setOnClickListener(new ChatCellClickListener(model));
    }

    /**
     * 单图文
     */
    private void showImageTextMessage(final ChatFavoriteModel contentModel) {
        // Resets the view before loading, caches in memory and on disk, scales exactly, decodes as
        // ARGB_8888 and fades in over 300 ms.
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                                // 设置图片在下载前是否重置，复位
                        .cacheOnDisc(true)
                                // 设置下载的图片是否缓存在SD卡中        
                        .cacheInMemory(true)
                                // 设置下载的图片是否缓存在内存中  
                        .imageScaleType(ImageScaleType.EXACTLY)  // 缩放模式
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                                // 设置图片的解码配置
                        .displayer(new FadeInBitmapDisplayer(300))  // 淡入显示
                        .build();
        // For single image-text favourites the model fields play other roles. The file name holds
        // the description (cut to 35 by StringUtil.getStrSub), the message holds the title,
        // fileattachment holds the image URL given to ImageLoader, and fileurl holds the link
        // opened on click.
        tvImageTextInfo.setText(StringUtil.getStrSub(35, contentModel.getFileName()));
        tvImageTextTitle.setText("\t" + contentModel.getMessage());
        System.out.println("contentModel.getAttachment()===>" + contentModel.getFileattachment());
        ImageLoader.getInstance().displayImage(contentModel.getFileattachment(), ivImageIco_nomal, options);
        // Opens the stored link with a plain ACTION_VIEW intent, leaving the choice of app to the
        // system.
        collectionImageTextContentCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileurl = contentModel.getFileurl();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(fileurl);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * 文件
     */
    private void showActtachMessage(ChatFavoriteModel model) {
        // The file icon is chosen from the file name, so its extension decides the picture.
        String name = model.getFileName();
        Log.i("ChatCollectionAdapter", "name=" + name);
        ivAttachmentIco.setImageResource(ImageUtil.getFileIcon(name, app));

        DecimalFormat decimalFormat = new DecimalFormat("#.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足  
        // filelen is bytes as a string; dividing by 1024 gives KB. For example, "2048000" gives
        // 2000 KB, above 1024, so it shows "1.95MB". "512" gives 0.5 KB, which "#.00" renders as
        // ".50", so a "0" is prefixed to show "0.50KB".
        float size = Float.valueOf(model.getFilelen()) / 1024;
        tvAttachmentDesc.setText(name);
        if (size > 1024) {
            tvAttachmentSize.setText(decimalFormat.format(size / 1024) + "MB");
        } else if (size < 1) {
            tvAttachmentSize.setText("0" + decimalFormat.format(size) + "KB");
        } else {
            tvAttachmentSize.setText(decimalFormat.format(size) + "KB");
        }
        // The label reflects only whether a local path is recorded; the file itself is checked on
        // click.
        if (model.getFileattachment() == null || TextUtils.isEmpty(model.getFileattachment())) {
            tvAttachmentProgress.setText(R.string.chat_content_file_undown);
        } else {
            tvAttachmentProgress.setText(R.string.chat_content_file_down);
        }
        collectionAttachContentCell.setOnClickListener(new AttachmentClick(model));
    }
    /**
     * Opens a downloaded attachment with an app chosen by its suffix, or starts the download when
     * only a URL is known.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatFavoriteModel model;

        public AttachmentClick(ChatFavoriteModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (FileHelper.isSDCardMounted() == false) {
                Toast.makeText(ChatCollectionDetailsActivity.this, "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }

            // The open branch is taken when a local path exists or when there is no URL. It acts
            // only if the path is non-empty, so with both empty a click does nothing.
            if (!TextUtils.isEmpty(model.getFileattachment()) || TextUtils.isEmpty(model.getFileurl())) {
                if (!TextUtils.isEmpty(model.getFileattachment())) {
                    File file = new File(model.getFileattachment());
                    if (!file.exists()) {
                        Toast.makeText(ChatCollectionDetailsActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The whole path is the string tested, so only its ending matters for the
                    // suffix checks below.
                    String ending = file.toString();
                    try {
                        // The suffix groups are tried in this order and the first match wins.
                        // Image files take no action from this cell.
                        if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingImage))) {
                            return;
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingWebText))) {
                            Intent webIntent = OpenFiles.getHtmlFileIntent(file);
                            startActivity(webIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingPackage))) {
                            Intent apkIntent = OpenFiles.getApkFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(apkIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingAudio))) {
                            Intent audioIntent = OpenFiles.getAudioFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(audioIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingVideo))) {
                            Intent videoIntent = OpenFiles.getVideoFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(videoIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingText))) {
                            Intent textIntent = OpenFiles.getTextFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(textIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingPdf))) {
                            Intent audioIntent = OpenFiles.getPdfFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(audioIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingWord))) {
                            Intent audioIntent = OpenFiles.getWordFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(audioIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingExcel))) {
                            Intent audioIntent = OpenFiles.getExcelFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(audioIntent);
                        } else if (checkEndsWithInStringArray(ending, getResources().getStringArray(R.array.fileEndingPPT))) {
                            Intent audioIntent = OpenFiles.getPPTFileIntent(ChatCollectionDetailsActivity.this, file);
                            startActivity(audioIntent);
                        } else {
                            Toast.makeText(ChatCollectionDetailsActivity.this, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any failure while building or starting an intent, including no app able
                        // to handle it, gets the same toast as an unknown suffix.
                        Toast.makeText(ChatCollectionDetailsActivity.this, "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // isNetworkAvailable returns a type string. "none" blocks the download, "mobile"
                // asks first, and any other value downloads at once.
                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(ChatCollectionDetailsActivity.this, "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatCollectionDetailsActivity.this);
                        // The hint string is formatted with the file name, so the resource must
                        // hold a single %s-style placeholder.
                        builder.setMessage(String.format(ChatCollectionDetailsActivity.this.getResources().getString(R.string.network_type_hint), model.getFileName()));
                        builder.setTitle(ChatCollectionDetailsActivity.this.getResources().getString(R.string.hint));
                        builder.setPositiveButton(ChatCollectionDetailsActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                downloadCollectionContent(model);
                            }
                        });
                        builder.setNegativeButton(ChatCollectionDetailsActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        downloadCollectionContent(model);
                    }
                }
            }
        }
    }

	/**
	 * Opens the sender's contact page, but only for senders OrganizationDAO knows. Any running
	 * voice playback is stopped first, so the icon animation does not keep going while another
	 * screen is shown.
	 */
	private View.OnClickListener albumOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
    		if (null == OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(senderId)))
    			return;
    		if (voicePlayer != null) {
    			voicePlayer.stop();
    			stopVoicePlay();
    		}

    		Intent intent = new Intent(ChatCollectionDetailsActivity.this, ContactViewActivity.class);
    		intent.putExtra("userid", senderId);
    		startActivity(intent);
        }
    };

    /**
     * 显示语音
     * @param contentModel
     */
    private void showVoiceMessage(ChatFavoriteModel contentModel) {

        // For voice, filelen holds the duration in seconds, shown with a trailing double quote
        // mark.
        tvVoiceSize.setText(contentModel.getFilelen() + "\"");
        // Left padding grows with duration, so the bubble widens: 10 seconds gives 10*2+30 = 50
        // pixels. filelen must parse as an integer here.
        tvVoiceSize.setPadding(Integer.valueOf(contentModel.getFilelen()) * 2 + 30, tvVoiceSize.getPaddingTop(), tvVoiceSize.getPaddingRight(),
                tvVoiceSize.getPaddingBottom());
        // A clip known only by URL gets no listener until it is downloaded, and neither does one
        // with no path and no URL. Only a recorded local path enables playback.
        if (TextUtils.isEmpty(contentModel.getFileattachment()) && !TextUtils.isEmpty(contentModel.getFileurl())) {
            // 尚未下载，不设置点击
        } else if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
            voiceLayout.setOnClickListener(new VoiceClick(contentModel));
        } else {

            voiceLayout.setOnClickListener(null);
        }
    }
    
    /**
     * Toggles playback of one voice clip through the shared VoicePlayer and swaps the speaker icon
     * between static and animated.
     */
    private class VoiceClick implements View.OnClickListener {
        private ChatFavoriteModel model;

        public VoiceClick(ChatFavoriteModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (FileHelper.isSDCardMounted() == false) {
                Toast.makeText(ChatCollectionDetailsActivity.this, "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            File voiceFile = new File(model.getFileattachment());
            // A zero-length file counts as missing, so a partly written download is not handed to
            // the player.
            if (!voiceFile.exists() || voiceFile.length() == 0) {
                Toast.makeText(ChatCollectionDetailsActivity.this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(model.getFileattachment())) {
                // A second tap on the clip that is already playing stops it rather than restarting
                // it.
                if (voicePlayer.isPlaySelf(model)) {
                    // 当前正在播放自己
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    // Another clip playing is stopped first, so only one plays and its icon is
                    // reset.
                    if (voicePlayer.isPlaying()) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    }
                    // The "audioincall" preference in the package-named SharedPreferences routes
                    // audio to the earpiece via MODE_IN_CALL; otherwise MODE_RINGTONE is used.
                    // Both callbacks below set MODE_NORMAL again.
                    boolean iscall = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getBoolean("audioincall", false);
                    if (iscall) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }
                    // Must be set before startVoicePlay, which does nothing while voiceContentMode
                    // is null.
                    voiceContentMode = model;
                    // Marks the clip as listened on the in-memory model only; nothing here writes
                    // the flag back to ChatDAO.
                    model.setListenflag(1);
                    startVoicePlay();
                    voicePlayer.play(model);
                }
            }
        }
    }
    
    @Override
    protected void call() {
        ActionSheet.showSheet(this, this, this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles every cached bitmap that is still reachable and not already recycled. It then
        // empties the map, so a later showUserAlbum cannot hand out a recycled bitmap.
        Iterator<SoftReference<Bitmap>> iterator = imageCache.values().iterator();
        while (iterator.hasNext()) {
            SoftReference<Bitmap> bmpRef = iterator.next();
            Bitmap bmp = bmpRef.get();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        System.gc();
        imageCache.clear();

        // Stops the shared player and the downloader, so no callback lands on this activity after
        // it is gone.
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (null != contentDownLoad) {
            contentDownLoad.stopDownload();
        }
    }

    /**
     * Sets the sender's avatar, preferring the cache and then the album file, with a status icon
     * as fallback.
     */
    private void showUserAlbum(ChatFavoriteModel chatModel, ImageView userAlbumView, int index) {
        String userid = String.valueOf(chatModel.getSerder());
        Bitmap bmp = null;
        // An update time of 0 together with an empty album path means there is no picture, so the
        // status-based default icon is shown instead of reading a file.
        int isUpdateAlbum = OrganizationDAO.getInstance().getAlbumUpdateTime(chatModel.getSerder());
        int loginType = ECloudApp.i().getUserLogintype(chatModel.getSerder());
        ECloudApp.i().getUserOnLineType(chatModel.getSerder());
        //判断是否需要更新头像
        if (isUpdateAlbum == 0 && "".equals(FileHelper.getAlbum(chatModel.getSerder()))) {
            bmp = null;
            userAlbumView.setImageResource(ImageUtil.getUserStatusRes(chatModel.getSerder(), chatModel.getUserSex()));
        } else {
            //如果头像不为空判断文件是否存在 
            if (imageCache.containsKey(userid)) {
                // A cleared soft reference yields null here, which falls through to reading the
                // file again below.
                bmp = imageCache.get(userid).get();
                userAlbumView.setImageBitmap(bmp);
            }
            if (bmp == null) {
                // Reads the album at 90 by 120 and caches it under the sender id, so a later call
                // in this activity reuses it.
                bmp = FileHelper.readUserAlbum(chatModel.getSerder(), 90, 120, 1);
                if (bmp != null) {
                    imageCache.put(userid, new SoftReference<Bitmap>(bmp));
                }
            }
            if (bmp == null) {
                //如果故障bmp加载错误，重新显示默认头像
                userAlbumView.setImageResource(ImageUtil.getUserStatusRes(chatModel.getSerder(), chatModel.getUserSex()));
            } else {
                // A login type of 0 shows the avatar in grey. Either way, corners are rounded with
                // radius 10.
                userAlbumView.setImageBitmap(loginType == 0 ? ImageUtil.toRoundCorner(ImageUtil.getGray(bmp), 10) : ImageUtil.toRoundCorner(bmp, 10));
            }
        }

        //修改为小湾头像
        if (chatModel.getSerder() == (Integer.valueOf("999996")).intValue()) {
            // The sender with id 999996 always shows R.drawable.xiaowan, overriding whatever was
            // set above.
            userAlbumView.setImageBitmap(ImageUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.xiaowan), 10));
        }
    }
    
    
    
    private void showTextMessage(ChatFavoriteModel chatModel, LinearLayout llTxtContent) {

        // Looked up inside the text panel field rather than the llTxtContent argument; every call
        // passes that same layout.
        tvContent_text = (TextView) lltextContent.findViewById(R.id.textContent_tv);

        String message = "";

        // Robot replies skip HTML escaping: "[/wx]，" markers are removed and emoticon codes
        // converted directly. Plain messages are escaped first so user text cannot inject markup
        // into Html.fromHtml.
        if (chatModel.getContent().contains("robotResponse")) {
            String str = chatModel.getMessage();
            if (str.contains("[/wx]，")) {
                str = str.replace("[/wx]，", "");
            }
            message = EmoticonRegexp.atoNormal(EmoticonRegexp.findEmoticon(str));
        } else {
            // '&' must be escaped first; otherwise the '&' in the entities made by the later
            // replacements would be escaped again. For example "a<b" becomes "a&lt;b", not
            // "a&amp;lt;b". Line breaks become <br> only after escaping, so the tags survive
            // Html.fromHtml.
            message = EmoticonRegexp.findEmoticon(chatModel.getMessage().replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>"));
        }
        // findImages fills this map with screenshot references found in the message and returns
        // the message with them taken out. Each value is a file name.
        HashMap<String, String> m = new HashMap<String, String>();
        message = ScreenshotRegexp.findImages(message, m);
        if (m.size() != 0) {
            Iterator<Map.Entry<String, String>> iter = m.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String fileName = entry.getValue();

                ImageView imageview = new ImageView(this);
                // A fixed 320 by 320 pixel box, not dp, showing a default icon until ImageLoader
                // replaces it.
                imageview.setLayoutParams(new LinearLayout.LayoutParams(320, 320));
                imageview.setImageDrawable(ECloudApp.i().getResources().getDrawable(R.drawable.default_image_icon));

                DisplayImageOptions options =
                        new DisplayImageOptions.Builder()
                                .resetViewBeforeLoading(true)
                                        // 设置图片在下载前是否重置，复位
                                .cacheOnDisc(true)
                                        // 设置下载的图片是否缓存在SD卡中        
                                .cacheInMemory(true)
                                        // 设置下载的图片是否缓存在内存中  
                                .imageScaleType(ImageScaleType.EXACTLY)  // 缩放模式
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                        // 设置图片的解码配置
                                .displayer(new FadeInBitmapDisplayer(300))  // 淡入显示
                                .build();
                // The token is the file name without its extension, so "shot.jpg" gives
                // token=shot, followed by type=1 and the signed suffix. A name with no dot makes
                // lastIndexOf return -1 and substring throw.
                String url = ECloudApp.i().getResources().getString(R.string.imagedownload_url) + "/?token=" + fileName.substring(0, fileName.lastIndexOf(".")) + "&type=1" + new_newUrlSuffix_down();
                ImageLoader.getInstance().displayImage(url, imageview, options);

                // Each screenshot is appended after the views already in the text panel, so it
                // sits below the text view in the layout order.
                this.addView(llTxtContent, imageview);

            }
        }

        Log.i("", "message===>>>" + message);
        // Font size setting 1 to 4 maps to 17, 21, 25 and 29 sp, four apart. Zero or any other
        // value keeps the size from the layout.
        int size = app.getConfigInfo().getFontSize();
        if (size > 0) {
            if (size == 1) {
                tvContent_text.setTextSize(17);
            } else if (size == 2) {
                tvContent_text.setTextSize(21);
            } else if (size == 3) {
                tvContent_text.setTextSize(25);
            } else if (size == 4) {
                tvContent_text.setTextSize(29);
            }
        }
        // Setting 1 selects serif and 2 monospace; every other value keeps sans-serif normal.
        int font = app.getConfigInfo().getFont();
        Typeface tf =
                Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

        if (font == 1) {
            tf =
                    Typeface.create(Typeface.SERIF,
                            Typeface.NORMAL);
        } else if (font == 2) {
            tf =
                    Typeface.create(Typeface.MONOSPACE,
                            Typeface.NORMAL);
        }
        tvContent_text.setTypeface(tf);
        // The text view is made non-clickable, so taps on it do not react.
        tvContent_text.setClickable(false);

        // imageGetter turns <img> sources left by emoticon conversion into drawables; unknown
        // sources render without an image.
        tvContent_text.setText(Html.fromHtml(message, imageGetter, null));
    }

    //取消
    @Override
    public void onCancel(DialogInterface dialog) {
        showToast("取消");

    }

    @Override
    public void onClick(int index) {
        // Index 0 deletes and index 2 forwards; every other index does nothing.
        switch (index) {
            case 0:
                showDeleteDialog();
                break;
            case 2:
                // 转发
                ChatFavoriteModel model = ChatDAO.getInstance().getCollectionContentModel(_id);

                // The model is reloaded from ChatDAO, so forwarding uses the stored record rather
                // than the copy shown on screen.
                Intent forwardIntent = new Intent(ChatCollectionDetailsActivity.this, ForwardActivity.class);
                // Robot replies forward their raw content and are sent as type 0. Text types
                // forward the message, and every other type forwards the local file path.
                if (model.getContent().contains("robotResponse")) {
                    forwardIntent.putExtra("value", model.getContent());
                    model.setMsg_type(0);
                } else if (model.getMsg_type() == 0 || model.getMsg_type() == 7) {
                    forwardIntent.putExtra("value", model.getMessage());
                } else {
                    forwardIntent.putExtra("value", model.getFileattachment());
                }
                forwardIntent.putExtra("contentType", model.getMsg_type());
                // A missing length is sent as the string "0", otherwise as an Integer parsed from
                // filelen, so the "filesize" extra's type depends on the branch.
                if (model.getFilelen() == null) {
                    forwardIntent.putExtra("filesize", "0");
                } else {
                    forwardIntent.putExtra("filesize", Integer.valueOf(model.getFilelen()));
                }
                forwardIntent.putExtra("name", model.getFileName());
                forwardIntent.putExtra("url", model.getFileurl());
                startActivity(forwardIntent);

                break;
        }
    }
    //显示删除确认对话框
    private void showDeleteDialog() {
        // Deleting needs confirmation. The positive button removes the row by _id and closes with
        // a result, while the negative button only closes the dialog.
        new ChooseDialog.Builder(this)
                .setContent(R.string.confirm_collection_delete)
                .setTitle(R.string.hint_position)
                .setPositiveBtn(R.string.delete_lable, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                    @Override
                    public void onClick() {
                        ChatDAO.getInstance().deleteCollectionContent(_id);
                        finishActivity();
                    }
                })
                .setNegativeBtn(R.string.cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                    @Override
                    public void onClick() {
                    }
                })
                .build().show();
    }

    private void showToast(CharSequence str) {
        Toast.makeText(ChatCollectionDetailsActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    private void finishActivity() {
        // Hands "number" back with RESULT_OK, so the caller can tell which entry was removed.
        Intent intent = new Intent();
        intent.putExtra("number", number);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Maps emoticon names to drawables through ConstantModel.name_face_mapping. Unknown names
     * return null, and Html.fromHtml then shows no picture for them.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int resourceId = ConstantModel.name_face_mapping.get(source);
                drawable = getApplicationContext().getResources().getDrawable(resourceId);
                // Bounds start at 5,5, so the drawn face is inset and 5 pixels smaller than its
                // intrinsic size on each axis.
                drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            return drawable;
        }
    };
    
    /**
     * Shows the video preview in place of the player. It tries the cached first frame, then
     * extracts one from the local file, then falls back to a default icon, and always shows the
     * play icon on top.
     */
    private synchronized void showVideoImage(ChatFavoriteModel contentModel) {
        mPlayerView.setVisibility(View.GONE);
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getFileattachment())) {
            bitmap = imageCache.get(contentModel.getFileattachment()).get();
        }
        // A frame is only extracted when a local path exists; the result is cached by that path
        // for the next call.
        if (bitmap == null) {
            if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
                bitmap = getFirstFrame(contentModel.getFileattachment());
            }
            if (bitmap != null) {
                imageCache.put(contentModel.getFileattachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        // Frames more than three times taller than wide are logged separately, but both branches
        // show the frame the same way.
        if (bitmap != null) {
            double ratioLimit = 3;
            double ratio = 0;
            double width = 0;
            double height = 0;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            ratio = height / width;
            Log.i("wk", "" + ratio);
            if (ratio > ratioLimit) {
                Log.i("wk", "biaozhun3");
                ivImageIcoNomal.setVisibility(View.VISIBLE);
                ivImageIcoNomal.setImageBitmap(bitmap);
            } else {
                ivImageIcoNomal.setVisibility(View.VISIBLE);
                ivImageIcoNomal.setImageBitmap(bitmap);
            }
        } else {
            ivImageIcoNomal.setImageResource(R.drawable.default_image_icon);
            ivImageIcoNomal.setVisibility(View.VISIBLE);
        }

        videoPlayerIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * 获取第一帧
     *
     * @param path
     * @return 文件不存在时返回 null
     */
    @SuppressLint("NewApi")
    private Bitmap getFirstFrame(String path) {
        // Returns null for a missing file or one the retriever cannot read, letting callers fall
        // back to a default icon.
        if (!(new File(path)).exists())
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time argument, MediaMetadataRetriever picks a representative frame rather
            // than strictly the first one.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released in every case, including after a successful return.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Swaps the preview for the in-page player and starts playback of the local file.
     */
    private synchronized void playVideoMessage(ChatFavoriteModel contentModel) {
        Uri.parse(contentModel.getFileattachment());
        mPlayerView.setVisibility(View.VISIBLE);
        ivImageIcoNomal.setVisibility(View.GONE);
        videoPlayerIcon.setVisibility(View.GONE);
        mPlayerView.setDataSource(contentModel.getFileattachment());
        mPlayerView.play();
        // The listener is attached after play() starts. When playback ends, onVideoEnd calls
        // showVideoImage, which hides the player and brings the preview back.
        mPlayerView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoEnd() {
                showVideoImage(contentModel);
            }

            @Override
            public void onVideoPrepared() {

            }
        });
    }
	@Override
	public void onPlayCompletion(ChatContentModel contentModel) {
		// Undoes the earpiece or ringtone mode VoiceClick set, then stops the speaker animation.
		am.setMode(AudioManager.MODE_NORMAL);
	    stopVoicePlay();
	}
	
	@Override
    public void onPlayError(ChatContentModel contentModel) {
        // Same cleanup as on completion, so a failed clip does not leave the audio mode changed.
        am.setMode(AudioManager.MODE_NORMAL);

        stopVoicePlay();
    }
	
	/**
	 * Stops the animation if it is running and puts back the static speaker icon.
	 */
	private void stopVoicePlay() {
        if (voiceContentMode != null) {

            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
        }
    }
    
    private void startVoicePlay() {
        if (voiceContentMode != null) {
            ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
            // The drawable must be an AnimationDrawable for this cast, so the chat_voice_left_anim
            // resource has to stay an animation list.
            animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Case-sensitive suffix test that stops at the first match. "a.pdf" matches an array holding
     * ".pdf", a path ending in ".PDF" does not, and an empty array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }
    
    /**
     * Null-guarded wrapper so a missing container or view is skipped instead of throwing.
     */
    private void addView(ViewGroup vg, View v) {
        if (vg == null || v == null) {
            return;
        }
        vg.addView(v);
    }
    
    /**
     * 获取Url后缀Bitmap下载使用
     */
    public static String new_newUrlSuffix_down() {
        // Builds the signed query suffix for image downloads: user id, adjusted time, a fresh GUID
        // and an MD5 key over the three plus a fixed string.
        String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
        long t = ECloudApp.i().getServerCurrentTime();
        // Estimates current server time from the server time recorded earlier plus the seconds
        // elapsed since. 90000 ms of elapsed realtime adds 90 to t.
        long r = (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000;
        t += r;
        String tt = t + "";
        String guid = Encript.getGUID();
        // The key is lowercased hex, so its case does not depend on what Encript.md5 returns.
        String md5_b = Encript.md5(userid + tt + guid + "SALT_PLACEHOLDER");
        md5_b = md5_b.toLowerCase();

        String url = "&userid=" + userid;
        url += "&t=" + tt;
        url += "&guid=" + guid;
        url += "&mdkey=" + md5_b;

        return url;
    }


    private void downloadCollectionContent(ChatFavoriteModel model) {
        // Checks run in order: storage mounted, enough free space as FileHelper.getSDFreeSize
        // measures it, already downloaded, already downloading. Only then is the model queued.
        if (FileHelper.isSDCardMounted() == false) {
            Toast.makeText(this, "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(this, "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }

        // A local file that is not a thumbnail counts as complete, so nothing is fetched again.
        if (!TextUtils.isEmpty(model.getFileattachment()) && model.getIsthumbnail() == 0) {
            return;
        }
        // Asks the downloader whether this model is already in progress, so repeated taps do not
        // queue it twice.
        boolean isStart = contentDownLoad.isDownLoading(model);
        System.out.println("isDownLoading:" + isStart);
        if (isStart) {
            return;
        }
        contentDownLoad.addDownload(model);
    }
    
    @Override
    public void onComplete(ChatFavoriteModel obj) {
        // Long text arrives as a file. Its lines are joined with "\n" into the message, saved to
        // ChatDAO, and the file is deleted once reading ends.
        if (obj.getMsg_type() == 7) {
            // 长文本：读入内容后删除临时文件
            File f = new File(obj.getFileattachment());
            StringBuffer sb = new StringBuffer();
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine drops line endings, so each line gets "\n" back, including a
                    // trailing one after the last line.
                    sb.append(line).append("\n");
                }

                obj.setMessage(sb.toString());
                ChatDAO.getInstance().updateLongContentFilePath(String.valueOf(obj.getMsg_id()), obj.getFileattachment(), sb.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The delete runs in finally, so the file is removed even when reading fails. An
                // IOException from close skips the delete.
                try {
                    if (fr != null)
                        fr.close();
                    if (br != null)
                        br.close();
                    f.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (obj.getMsg_type() == 1) {
            // Images record their path with flag 0, while every other non-text type below uses
            // flag 2.
            ChatDAO.getInstance().updateFilePath(String.valueOf(obj.getMsg_id()), obj.getFileattachment(), 0);
        } else {
            ChatDAO.getInstance().updateFilePath(String.valueOf(obj.getMsg_id()), obj.getFileattachment(), 2);
            if (obj.getMsg_type() == 4) {

                ChatDAO.getInstance().updateFilePath(String.valueOf(obj.getMsg_id()), obj.getFileattachment(), 2);
            }
        }

        // UI work is not done here; the completed model goes to the handler with what = 1.
        Message message = downloaderHandler.obtainMessage();
        message.obj = obj;
        message.what = 1;
        downloaderHandler.sendMessage(message);
    }
    //下载进度
    @Override
    public void onTransferred(int precent, ChatFavoriteModel obj) {
        // Progress goes to the handler as what = 2, with the percent in arg1.
        Message message = downloaderHandler.obtainMessage();
        message.obj = obj;
        message.arg1 = precent;
        message.what = 2;
        downloaderHandler.sendMessage(message);
    }    
    @Override
    public void onError(ChatFavoriteModel model) {

    }
    //下载处理显示操作
    static class DownloaderHandler extends Handler {
        /**
         * Applies download events to the views: what 1 is completion, 2 is progress and 3 resets a
         * file to undownloaded. Each message carries the model in obj, and the handler runs on the
         * looper it was created on.
         */
        private ChatFavoriteModel model;
        private Context context;

        DownloaderHandler(ChatFavoriteModel model, Context context) {
            this.model = model;
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFavoriteModel obj = (ChatFavoriteModel) msg.obj;
            int type = obj.getMsg_type();
            // Each case acts by the message model's type, not by the model field held by this
            // handler.
            switch (msg.what) {
                case 1:
                    // Re-renders the text panel from the message just read from the long-text
                    // file.
                    if (type == 7) {
                        ((ChatCollectionDetailsActivity) context).showTextMessage(obj, lltextContent);
                    } else if (type == 1) {
                        Bitmap bmp = null;
                        // Decodes the new image with the bounds set in initData and caches it
                        // under its path. The ImageView gets the result even when it is null.
                        bmp = FileHelper.readImageFile(new File(obj.getFileattachment()), mDstWidth, mDstHeight);
                        if (bmp != null) {
                            imageCache.put(obj.getFileattachment(), new SoftReference<Bitmap>(bmp));
                        }
                        if (ivImageIco != null) {
                            ivImageIco.setImageBitmap(bmp);
                        }
                    } else if (type == 3) {
                        // Shows the first frame of the downloaded video as its preview, with the
                        // play icon back on top.
                        mPlayerView.setVisibility(View.GONE);
                        Bitmap bitmap = ((ChatCollectionDetailsActivity) context).getFirstFrame(obj.getFileattachment());
                        if (bitmap != null) {
                            imageCache.put(obj.getFileattachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        ivImageIcoNomal.setImageBitmap(bitmap);
                        ivImageIcoNomal.setVisibility(View.VISIBLE);
                        videoPlayerIcon.setVisibility(View.VISIBLE);
                    } else if (type == 2) {

                    } else if (type == 4) {

                        tvAttachmentProgress.setText(R.string.chat_content_file_down);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), obj.getFileName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();

                    }
                    break;
                // Only file favourites show progress: the bar becomes visible and takes the
                // percent from arg1.
                case 2:
                    if (type == 4) {
                        tvAttachmentProgress.setText(R.string.chat_content_file_downing);
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(msg.arg1);
                    }
                    break;
                // Puts the file cell back to undownloaded, hides the bar, and names the path in a
                // failure toast.
                case 3:
                    if (type == 4) {
                        tvAttachmentProgress.setText(R.string.chat_content_file_undown);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), obj.getFileattachment() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }  
    /**
     * Link span that draws grey while pressed and blue otherwise, underlined on a white
     * background; setPressed switches the state.
     */
    class MyURLSpan extends ClickableSpan {

        private boolean mIsPressed;
        private int mPressedBackgroundColor;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private String str;
        private ChatFavoriteModel contentModel;

        MyURLSpan(String s, ChatFavoriteModel cModel) {
            str = s;
            contentModel = cModel;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The pressed flag is only read at draw time, so the text must be redrawn after
            // setPressed for the colour to change.
            ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);
            ds.bgColor = Color.WHITE;
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View v) {

        }
    }  
    
    /**
     * Handles taps on the image and video cells. Images open in ImageViewActivity from the local
     * file, and videos open in an external player.
     */
    class ChatCellClickListener implements View.OnClickListener {
        private ChatFavoriteModel contentModel;
        private ChatItemVideoHolder holder;

        public ChatCellClickListener(ChatFavoriteModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (contentModel.getMsg_type() == 1) {
                if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
                    Intent imgIntent = new Intent(ChatCollectionDetailsActivity.this, ImageViewActivity.class);
                    imgIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    imgIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, contentModel.getFileattachment());
                    // Passes the collection flag 1 so ImageViewActivity knows the image came from
                    // a favourite.
                    imgIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_COLLECTION, 1);
                    startActivity(imgIntent);
                }
            }
            if (contentModel.getMsg_type() == 3) {
                // Video opening requires mounted storage, and it is attempted when a local path
                // exists or no URL is known.
                if (FileHelper.isSDCardMounted() == false) {
                    Toast.makeText(ChatCollectionDetailsActivity.this, "SD卡未装载", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(contentModel.getFileattachment()) || TextUtils.isEmpty(contentModel.getFileurl())) {
                    File videoFile = new File(contentModel.getFileattachment());
                    Intent mediaIntent = OpenFiles.getVideoFileIntent(ChatCollectionDetailsActivity.this, videoFile);
                    startActivity(mediaIntent);
                }
            }
        }
    }


	
}
