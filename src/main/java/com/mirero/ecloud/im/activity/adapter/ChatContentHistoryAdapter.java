/*
 * Binds chat-history rows in a ListView, choosing a left or right row layout from each message's
 * direction flag and content type, then filling in text with emoticons, images, video covers,
 * voice clips, attachments, notices and read-receipt labels. When a row needs a file it does not
 * have locally, the file is queued on a ChatContentDownLoad that the constructor starts. That
 * downloader's callbacks write to the database and post messages to DownloaderHandler, which
 * updates only the rows still on screen. Voice playback goes through VoicePlayer with this adapter
 * as its callback, and the playing message is tracked so its icon animation can be started and
 * stopped. Decoded bitmaps share one soft-reference cache keyed by user id or file path, and
 * onDestroy recycles them, stops the downloader and stops the player.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemSingleImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ArrayAdapter over the message list and also acts as the downloader's listener and the
 * voice player's callback, so it receives onComplete, onTransferred, onError, onPlayCompletion and
 * onPlayError. The NewApi lint check is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class ChatContentHistoryAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
    //聊天记录的Dao
    private ChatDAO chatDao;
    //聊天用户的dao
    private OrganizationDAO dao;
    //聊天记录所在的ListView
    private final ListView listView;
    //装载ListView的Inflater
    private LayoutInflater mInflater;
    //用来执行下载文件的操作
    private ChatContentDownLoad contentDownLoad;
    //更新下载的文件状态的时候要用到
    private DownloaderHandler downloaderHandler;
    //Voice播放器
    private VoicePlayer voicePlayer;
    //Am 是AudioManger,在播放Audio的时候设置模式用
    private AudioManager am;
    //正在播放语音的ChatContent对象
    private ChatContentModel voiceContentMode;
    //语音播放的动漫播放器(就是播放波纹动漫的图标的播放器)
    private AnimationDrawable animationDrawable;
    //图片缓存
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    //图片显示的目标宽度
    private static int mDstWidth;
    //图片显示的目标高度
    private static int mDstHeight;
    //上下文
    private Context mContext;

    /**
     * Player view of the row most recently started by showVideoMessage; DownloaderHandler keeps
     * its own field of the same kind.
     */
    private TextureVideoView videoView;
    /**
     * One listener shared by every album icon. getView stores the message's user id as the icon's
     * tag before attaching this listener, so the tag is parsed back to an int here.
     */
    private View.OnClickListener albumOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A user the organization store cannot describe gets no contact page, so the click
            // does nothing.
            if (dao.getUserShortInfo(Integer.valueOf(v.getTag()
                    .toString())) == null) {
                return;
            }
            // Opens the contact page with the same id under the extra key "userid".
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", Integer.valueOf(v.getTag()
                    .toString()));
            getContext().startActivity(intent);

        }
    };
    /**
     * Set through initChattype. getView only checks whether it is 1 or 2; those values switch the
     * right-side receipt label from per-message read flags to the count from getYhbyCount.
     */
    private int chatType;

    /**
     * 聊天记录适配器
     */
    public ChatContentHistoryAdapter(Context context,
                                     List<ChatContentModel> objects, ListView listView) {
        // Resource id 0 is passed because getView inflates every row itself and never uses
        // ArrayAdapter's default text view.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        voicePlayer = VoicePlayer.getInstance();
        // Registering here routes onPlayCompletion and onPlayError to this adapter, where the
        // audio mode is reset and the icon animation is stopped.
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        // These sizes are static so the static DownloaderHandler can decode downloaded images at
        // the same target size as showImageMessage; each new adapter overwrites them.
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        mContext = context;
        //下载类的消息处理器 也设置进去
        downloaderHandler = new DownloaderHandler(listView, this);
        // Downloading starts as soon as the adapter exists; onDestroy is where it is stopped.
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        //Downlaoder需要的回调函数 要设置进这个类来
        contentDownLoad.setDownloadListener(this);
        //启动下载
        contentDownLoad.startDownload();
    }

    /**
     * 初始化聊天类型
     *
     * @param chatType
     */
    public void initChattype(int chatType) {
        this.chatType = chatType;
    }


    /**
     * 销毁
     */
    public void onDestroy() {
        //回收缓存中的图片
        for (SoftReference<Bitmap> bitmapSoftReference : imageCache.values()) {
            // A soft reference may already be cleared, so get can return null; such entries are
            // skipped.
            Bitmap bitmap = bitmapSoftReference.get();
            //使用完图片尽快回收，可加快内存的回收速度
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        //通知GC 回收内存,
        System.gc();
        // Clearing after recycling keeps later lookups from handing out recycled bitmaps.
        imageCache.clear();
        if (contentDownLoad != null) {
            contentDownLoad.stopDownload();
        }
        // Nulled after stopping, so the null check above makes a repeated onDestroy skip the stop
        // call.
        contentDownLoad = null;
        if (voicePlayer != null) {
            // Stops any voice clip still playing when the screen is torn down.
            voicePlayer.stop();
        }
    }


    /**
     * getView之前先调用getItemViewType返回中view的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Maps direction and content type to a row type. fromToFlag 2 gives the odd right-side
        // types and 1 gives the even left-side ones: content 0 or 50 is text (1/2), 1 image (3/4),
        // 2 voice (5/6), 4 attachment (7/8), 7 long text (9/10) and 3 video (13/14). Content 100
        // with flag 1 is a notice (11). For example, flag 1 with content 4 yields 8, the left
        // attachment row.
        ChatContentModel model = getItem(position);
        if (model.getFromToFlag() == 2) {
            if (model.getContenttype() == 0 || model.getContenttype() == 50) {
                return 1;
            } else if (model.getContenttype() == 1) {
                return 3;
            } else if (model.getContenttype() == 2) {
                return 5;
            } else if (model.getContenttype() == 4) {
                return 7;
            } else if (model.getContenttype() == 7) {
                return 9;
            } else if (model.getContenttype() == 3) {
                return 13;
            }
        } else if (model.getFromToFlag() == 1) {
            if (model.getContenttype() == 0 || model.getContenttype() == 50) {
                return 2;
            } else if (model.getContenttype() == 1) {
                return 4;
            } else if (model.getContenttype() == 2) {
                return 6;
            } else if (model.getContenttype() == 4) {
                return 8;
            } else if (model.getContenttype() == 7) {
                return 10;
            } else if (model.getContenttype() == 100) {
                return 11;
            } else if (model.getContenttype() == 3) {
                return 14;
            }
        }
        // Any other combination, including content 100 with flag 2, becomes type 0, which getView
        // renders as an empty view.
        return 0;
    }

    /**
     * 获得一个View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //根据每个Item的位置来获得View的类
        int type = getItemViewType(position);
        // Type 0 rows get a bare View. A recycled convertView here is already of type 0, because
        // ListView recycles views per type.
        if (type == 0) {
            return convertView != null ? convertView : new View(getContext());
        }
        View view = null;
        //Item的ListView
        ChatItemHolder chatItemHodler = null;
        //提示Item
        ChatItemNoticeHolder chatItemNoticeHolder = null;
        // New rows are inflated with a null parent and tagged with a holder matching their type,
        // so the recycle branch below can cast the tag back.
        if (convertView == null) {
            //View为空 要根据Type去创建
            if (type == 1)
                view = mInflater.inflate(R.layout.im_chat_item_right_text, null);
            else if (type == 3)
                view = mInflater.inflate(R.layout.im_chat_item_right_image, null);
            else if (type == 5)
                view = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
            else if (type == 7)
                view = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
            else if (type == 9)
                view = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
            else if (type == 11)
                view = mInflater.inflate(R.layout.im_chat_item_notice, null);
            else if (type == 13) {
                view = mInflater.inflate(R.layout.im_chat_item_right_video, null);
            } else if (type == 2)
                view = mInflater.inflate(R.layout.im_chat_item_left_text, null);
            else if (type == 4)
                view = mInflater.inflate(R.layout.im_chat_item_left_image, null);
            else if (type == 6)
                view = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
            else if (type == 8)
                view = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
            else if (type == 10)
                view = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
            else if (type == 14) {
                view = mInflater.inflate(R.layout.im_chat_item_left_video, null);
            } else if (type == 12) {
                view = mInflater.inflate(R.layout.im_chat_item_left_image_text_list, null);
            } else if (type == 15) {
                view = mInflater.inflate(R.layout.im_chat_item_left_singleimgtext, null);
            }
            //除了通知的Item 其它的Item都是差不多的样子
            if (type == 1 || type == 2 || type == 9 || type == 10) {
                // Text and long-text rows on either side share ChatItemTextHolder; the branches
                // below differ in which extra views they touch.
                chatItemHodler = new ChatItemTextHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 3 || type == 4) {
                chatItemHodler = new ChatItemImageHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 5 || type == 6) {
                chatItemHodler = new ChatItemVoiceHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 7 || type == 8) {
                chatItemHodler = new ChatItemAttachHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 13 || type == 14) {
                chatItemHodler = new ChatItemVideoHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 12) {
                chatItemHodler = new ChatItemImageTextHolder(view);
                view.setTag(chatItemHodler);
            } else if (type == 15) {
                chatItemHodler = new ChatItemSingleImageTextHolder(view);
                view.setTag(chatItemHodler);
            } else {
                // Type 11 falls to this branch and gets ChatItemNoticeHolder, which getView uses
                // only for the date and the notice text.
                chatItemNoticeHolder = new ChatItemNoticeHolder(view);
                view.setTag(chatItemNoticeHolder);
            }
        } else {
            //视图存在
            view = convertView;
            // The cast relies on ListView handing back only views of the same type, so a type 11
            // view carries a notice holder and the others a ChatItemHolder.
            if (type == 11) {
                chatItemNoticeHolder = (ChatItemNoticeHolder) view.getTag();
            } else {
                chatItemHodler = (ChatItemHolder) view.getTag();
            }
        }
        final ChatContentModel model = getItem(position);
        //设置头像 名字显示等...
        if (type != 11) {
            // Fills the album icon and, for left-side rows, the presence badge.
            showUserAlbum(model, chatItemHodler, type);
            // albumOnClick parses this user id tag to open the contact page.
            chatItemHodler.getIvUserAlbum().setTag(model.getUserid());
            chatItemHodler.getIvUserAlbum().setOnClickListener(albumOnClick);
            //头像下的名字
            chatItemHodler.getTvUserName().setText(model.getUsername());
            // Rows with an empty date string hide the date label. Visibility is set in both
            // branches because a recycled view keeps whatever the last row set.
            if ("".equals(model.getChatdate()))
                chatItemHodler.getTvChatDate().setVisibility(View.GONE);
            else
                chatItemHodler.getTvChatDate().setVisibility(View.VISIBLE);
            chatItemHodler.getTvChatDate().setText(model.getChatdate());

        } else if (type == 11) {
            if ("".equals(model.getChatdate()))
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            else
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
            chatItemNoticeHolder.getTvChatDate().setText(model.getChatdate());
        }
        // Only right-side rows show send state. sendflag 1 or 4 shows the progress bar, 2 shows
        // the status icon, and any other value leaves both hidden after the reset.
        if (type == 1 || type == 3 || type == 5 || type == 7 || type == 9 || type == 13) {
            chatItemHodler.getSendProgress().setVisibility(View.GONE);
            chatItemHodler.getIvSendStatus().setVisibility(View.GONE);
            if (model.getSendflag() == 1 || model.getSendflag() == 4)
                chatItemHodler.getSendProgress().setVisibility(View.VISIBLE);
            else if (model.getSendflag() == 2)
                chatItemHodler.getIvSendStatus().setVisibility(View.VISIBLE);
        }
        if (type == 1 || type == 2) {
            ChatItemTextHolder itemTextHolder = (ChatItemTextHolder) chatItemHodler;
            if (type == 2) {
                // Left-side text rows hide the receipt icon and drop its click listener, so a
                // recycled view carries none over.
                itemTextHolder.getIvReceipt().setVisibility(View.GONE);
                itemTextHolder.getIvReceipt().setOnClickListener(null);
            }
            showTextMessage(model, itemTextHolder.getTvChatContent());
        } else if (type == 9 || type == 10) {
            ChatItemTextHolder itemTextHolder = (ChatItemTextHolder) chatItemHodler;
            itemTextHolder.getIvloadingBar().setVisibility(View.GONE);
            if (type == 10) {
                itemTextHolder.getIvDownloadStatus().setVisibility(View.GONE);
                // A received long text whose sendflag is 100, the value onError writes after a
                // failed download, shows the retry icon wired to ReLoadMsgListener.
                if (model.getSendflag() == 100) {
                    itemTextHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    itemTextHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
                }
                itemTextHolder.getIvReceipt().setVisibility(View.GONE);
                // Every bind of a received long-text row writes receipt flag 2 for that message id
                // to the database.
                chatDao.updateReceiptFlag(String.valueOf(model.getId()), 2);
            }
            // An empty local path with a remote URL means the text file has not been fetched yet.
            // The content is blanked, and unless the earlier download failed (sendflag 100), the
            // loading bar shows and the download is queued. onComplete later reads the file into
            // the content, and DownloaderHandler renders it.
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                itemTextHolder.getTvChatContent().setText("");
                if (model.getSendflag() != 100) {
                    itemTextHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(model);
                }
            } else {
                showLongTextMessage(model, itemTextHolder.getTvChatContent());
            }
        } else if (type == 12) {
            ChatItemImageTextHolder imageTextHolder = (ChatItemImageTextHolder) chatItemHodler;
            // The article list is parsed from the message content, and a new adapter is built on
            // every bind.
            ArrayList<Article> articles = RobotMessage.parseImageTxtArgs(model.getContent());
            MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles, this.getContext());
            imageTextHolder.getListview().setAdapter(adapter);
            // Called after setAdapter so the inner list already holds its article rows when its
            // height is set from them.
            mListView mlistview = new mListView(mContext);
            mlistview.setListViewHeightBasedOnChildren(imageTextHolder.getListview());
        } else if (type == 15) {


            // Options for the single image-text card: the view is reset before loading, and images
            // are cached in memory and on disk, scaled exactly and shown with a 300 ms fade.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new FadeInBitmapDisplayer(300)).build();


            final ChatItemSingleImageTextHolder singleImageTextHolder = (ChatItemSingleImageTextHolder) chatItemHodler;
            singleImageTextHolder.getTvChatContent().setText(model.getAttachmentName());
            singleImageTextHolder.getTvChatTitle().setText(model.getContent());
            System.out.println("contentModel.getAttachment()===>" + model.getAttachment());

            // getAttachment is used as the image URI here, while the click below opens
            // getAttachmentUrl.
            ImageLoader.getInstance().displayImage(model.getAttachment(), singleImageTextHolder.getTvChatImage(), options);
            singleImageTextHolder.getchatContentCell().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the card opens the attachment URL with an ACTION_VIEW intent,
                    // leaving the system to pick the handler.
                    String url = model.getAttachmentUrl();
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    i.setData(content_url);
                    mContext.startActivity(i);
                }
            });
        } else if (type == 3 || type == 4) {
            // Image rows reset the loading bar and transfer views first, so a recycled row does
            // not keep another message's state.
            ChatItemImageHolder itemImageHolder = (ChatItemImageHolder) chatItemHodler;
            itemImageHolder.getIvloadingBar().setVisibility(View.GONE);
            if (type == 3) {
                itemImageHolder.getIvImageTrans().setVisibility(View.GONE);
                itemImageHolder.getTvImageProgress().setVisibility(View.GONE);
            } else {
                itemImageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                if (model.getSendflag() == 100) {
                    itemImageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    itemImageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
                }
            }
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                // Until the file arrives, the row shows the default icon, and the model is marked
                // with setIsthumbnail(1).
                itemImageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                model.setIsthumbnail(1);
                if (model.getSendflag() != 100) {
                    itemImageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(model);
                }
            } else {
                showImageMessage(model, itemImageHolder);
            }


        } else if (type == 13 || type == 14) {
            // Video rows mirror image rows. They reset their views, show the retry icon for a
            // left-side row with sendflag 100, and queue a download when only the URL is known;
            // otherwise the cover frame is drawn.
            ChatItemVideoHolder itemVideoHolder = (ChatItemVideoHolder) chatItemHodler;
            itemVideoHolder.getIvloadingBar().setVisibility(View.GONE);
            if (type == 13) {
                itemVideoHolder.getIvImageTrans().setVisibility(View.GONE);
                itemVideoHolder.getTvImageProgress().setVisibility(View.GONE);
            } else {
                itemVideoHolder.getIvDownloadStatus().setVisibility(View.GONE);
                if (model.getSendflag() == 100) {
                    itemVideoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    itemVideoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
                }
            }
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                model.setIsthumbnail(1);
                if (model.getSendflag() != 100) {
                    itemVideoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(model);
                }
            } else {
                showVideoImage(model, itemVideoHolder);
            }
        } else if (type == 5 || type == 6) {
            ChatItemVoiceHolder itemVoiceHolder = (ChatItemVoiceHolder) chatItemHodler;
            // The size is shown followed by a double-quote character.
            itemVoiceHolder.getTvVoiceSize().setText(model.getAttachmentSize() + "\"");
            TextView tvVoiceSize = itemVoiceHolder.getTvVoiceSize();
            if (type == 5) {
                // The label's padding grows with the size: right rows pad on the right, left rows
                // on the left. A size of 10 gives 10 * 2 + 30 = 50 pixels.
                tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(), tvVoiceSize.getPaddingTop(), model.getAttachmentSize() * 2 + 30, tvVoiceSize.getPaddingBottom());
            } else if (type == 6) {
                //是接收者的音频
                itemVoiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                itemVoiceHolder.getIvloadingBar().setVisibility(View.GONE);
                // A failed received clip shows the retry icon and hides the new badge. Otherwise
                // the badge shows until listenflag is 1, which VoiceClick sets when the clip is
                // played.
                if (model.getSendflag() == 100) {
                    itemVoiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    itemVoiceHolder.getIvNewFlag().setVisibility(View.GONE);
                    itemVoiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
                } else {
                    int listenflag = model.getListenflag();
                    itemVoiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                }
                tvVoiceSize.setPadding(model.getAttachmentSize() * 2 + 30, tvVoiceSize.getPaddingTop(), tvVoiceSize.getPaddingRight(), tvVoiceSize.getPaddingBottom());
                // Left voice clips are fetched automatically only when the message is not marked
                // failed, the local path is empty and a URL exists.
                if (model.getSendflag() != 100 && TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                    itemVoiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(model);
                }
            }
            // Playback is wired only once a local path exists; otherwise the listener is cleared
            // so a recycled row cannot play another message's clip. DownloaderHandler attaches
            // VoiceClick when a download finishes.
            if (!TextUtils.isEmpty(model.getAttachment())) {
                itemVoiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(model));
            } else {
                itemVoiceHolder.getVoiceLayout().setOnClickListener(null);
            }
        } else if (type == 7 || type == 8) {
            ChatItemAttachHolder itemAttachHolder = (ChatItemAttachHolder) chatItemHodler;
            String attachmentNme = model.getAttachmentName();
            // Formats with two fixed decimals and an optional integer part.
            DecimalFormat df = new DecimalFormat("#.00");
            //显示的大小是M/KB
            float sizeKb = Float.valueOf(model.getAttachmentSize()) / 1024;
            itemAttachHolder.getTvAttachmentDesc().setText(attachmentNme);
            if (sizeKb > 1024) {
                itemAttachHolder.getTvAttachmentDesc().append("(" + df.format(sizeKb / 1024) + "M)");
            } else {
                itemAttachHolder.getTvAttachmentDesc().append("(" + df.format(sizeKb) + "KB)");
            }
            // The icon shows whether a local copy is recorded; AttachmentClick uses the same check
            // to choose between downloading and opening.
            if (!TextUtils.isEmpty(model.getAttachment())) {
                itemAttachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment_ok);
            } else {
                itemAttachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment);
            }
            // A new click listener bound to this row's model replaces whatever a recycled view
            // had.
            itemAttachHolder.getIvAttachmentIco().setOnClickListener(new AttachmentClick(model));
        } else if (type == 11) {
            // A notice whose text contains the row's user name is hidden; otherwise the full
            // content is shown.
            String userName = model.getUsername().toString();
            if (!model.getContent().contains(userName)) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                chatItemNoticeHolder.getTvChatNotice().setText(model.getContent());
            } else {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            }
        }


        //查看此消息是否以读
        if (type != 11 && ((model.getMsgType() == 1) || (model.getReceipt() == 1))) {
            // Rows flagged with msgType 1 or receipt 1 show the receipt label and icon; the label
            // text is set only for right-side rows.
            chatItemHodler.getYhbyView().setVisibility(View.VISIBLE);
            chatItemHodler.getReceiptMessageIcon().setVisibility(View.VISIBLE);
            if ((model.getFromToFlag() == 2)) {
                // For chat types 1 and 2, the label uses getYhbyCount. With msgType 1 the count
                // follows the yhby string. With a receipt, a count of "0" shows read_all, and any
                // other count is followed by unread_receipt.
                if (chatType == 1 || chatType == 2) {
                    if (model.getMsgType() == 1) {
                        chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + model.getYhbyCount());
                    } else if (model.getReceipt() == 1) {
                        if(model.getYhbyCount().equals("0")){
                            chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.read_all));
                        }else {
                            chatItemHodler.getYhbyView().setText(model.getYhbyCount() + mContext.getResources().getString(R.string.unread_receipt));
                        }
                    }
                } else {
                    // For other chat types, readflag alone picks between the read and unread
                    // strings for each of the two kinds.
                    if (model.getReadflag() == 1) {
                        if (model.getMsgType() == 1) {
                            chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
                        } else if (model.getReceipt() == 1) {
                            chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
                        }
                    } else {
                        if (model.getMsgType() == 1) {
                            chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
                        } else if (model.getReceipt() == 1) {
                            chatItemHodler.getYhbyView().setText(mContext.getResources().getString(R.string.unread));
                        }
                    }
                }
            }

        } else {
            // Rows without either flag hide both receipt views, clearing anything a recycled row
            // had shown.
            if (type != 11) {
                if (chatItemHodler.getYhbyView() != null) {
                    chatItemHodler.getReceiptMessageIcon().setVisibility(View.GONE);
                    chatItemHodler.getYhbyView().setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * 获得视频第一帧
     */
    @SuppressLint("NewApi")
    private Bitmap getFirstFrame(String videoPath) {
        // Returns null when no file exists at the path, so callers fall back to the default icon.
        File f = new File(videoPath);
        if (!f.exists()) {
            return null;
        }
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            // setDataSource and frame extraction can throw RuntimeException on unreadable media;
            // that case also yields null.
            m.setDataSource(videoPath);
            return m.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released on every path, including the return of a frame.
            try {
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示视频第一帧
     */
    private synchronized void showVideoImage(final ChatContentModel contentModel,
                                             ChatItemVideoHolder itemVideoHolder) {
        // Any inline player left visible from an earlier playback is hidden before the cover is
        // drawn.
        itemVideoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap tempBitmap = null;
        //内存中取
        if (imageCache.containsKey(contentModel.getAttachment())) {
            tempBitmap = imageCache.get(contentModel.getAttachment()).get();
        }
        //如果内存中没有，则从SD卡中取
        if (tempBitmap == null) {
            if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                tempBitmap = getFirstFrame(contentModel.getAttachment());
            }
            if (tempBitmap != null) {
                imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(tempBitmap));
            }
        }

        if (tempBitmap != null) {
            final int height = tempBitmap.getHeight();
            final int winth = tempBitmap.getWidth();
            // Height over width picks the image view. Above 3.0, for example a 400 x 1500 frame
            // giving 3.75, the cover goes into the normal view; otherwise it goes into the regular
            // icon view.
            double scale = (double) height / winth;
            Log.i("wk", "" + scale);
            if (scale > 3.0) {
                Log.i("wk", "biaozhun3");
                itemVideoHolder.getIvImageIco().setVisibility(View.GONE);
                itemVideoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
                itemVideoHolder.getIvImageIcoNomal().setImageBitmap(tempBitmap);
            } else {
                itemVideoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
                itemVideoHolder.getIvImageIco().setVisibility(View.VISIBLE);
                itemVideoHolder.getIvImageIco().setImageBitmap(tempBitmap);
            }
        } else {
            // Without a frame, the default image icon is shown in the regular view.
            itemVideoHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
            itemVideoHolder.getIvImageIco().setVisibility(View.VISIBLE);
        }
        // The play icon is shown whether or not a frame was found.
        itemVideoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
    }

    /**
     * 显示视频
     */
    private synchronized void showVideoMessage(final ChatContentModel contentModel,
                                               final ChatItemVideoHolder itemVideoHolder) {
        Uri.parse(contentModel.getAttachment());
        // Replaces the cover and play icon with the row's TextureVideoView and starts playback
        // from the local file.
        videoView = itemVideoHolder.getChatPlayerView();
        videoView.setVisibility(View.VISIBLE);
        itemVideoHolder.getIvImageIco().setVisibility(View.GONE);
        itemVideoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
        itemVideoHolder.getVideoPlayerIcon().setVisibility(View.GONE);

        videoView.setDataSource(contentModel.getAttachment());
        videoView.play();
        // When playback ends, showVideoImage restores the cover; nothing is done on prepare.
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
            }

            @Override
            public void onVideoEnd() {
                //播放完毕重新设置封面
                showVideoImage(contentModel, itemVideoHolder);
            }
        });
    }

    private void showUserAlbum(ChatContentModel model, ChatItemHolder itemHolder, int type) {
        String bitmapKey = String.valueOf(model.getUserid());
        Bitmap tempBitmap = null;
        // A nonzero album update time or a non-empty album path from FileHelper means the user has
        // an album to load. Otherwise the status icon for the user id and sex is used.
        int updateTime = dao.getAlbumUpdateTime(model.getUserid());
        int loginType = ECloudApp.i().getUserLogintype(model.getUserid());
        int onLineType = ECloudApp.i().getUserOnLineType(model.getUserid());
        if (updateTime != 0 || !"".equals(FileHelper.getAlbum(model.getUserid()))) {
            // A cached album is set on the view right away and then replaced below by its
            // processed form.
            if (imageCache.containsKey(bitmapKey)) {
                tempBitmap = imageCache.get(bitmapKey).get();
                itemHolder.getIvUserAlbum().setImageBitmap(tempBitmap);
            }
            if (tempBitmap == null) {
                // On a cache miss, the album is read from storage and cached unprocessed, so the
                // gray and rounded versions are rebuilt on each bind.
                tempBitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
                if (tempBitmap != null) {
                    imageCache.put(bitmapKey, new SoftReference<Bitmap>(tempBitmap));
                }
            }
            if (tempBitmap == null) {
                int ico = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex());
                itemHolder.getIvUserAlbum().setImageResource(ico);
            } else {
                // Login type 0 gets a grayscale album before rounding; every other login type is
                // only rounded, with radius 10.
                if (loginType == 0) {
                    Bitmap bitmap=ImageUtil.getGray(tempBitmap);
                    tempBitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
                }else {
                    tempBitmap = ImageUtil.toRoundCorner(tempBitmap, 10.0f);
                }
                itemHolder.getIvUserAlbum().setImageBitmap(tempBitmap);
            }
        } else {
            int ico = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex());
            itemHolder.getIvUserAlbum().setImageResource(ico);
        }
        // Only types 2, 4, 6, 8 and 10 update the presence badge. Online type 2 shows the leave
        // icon, login type 1 or 2 shows the phone icon, and anything else hides it.
        if (type == 2 || type == 4 || type == 6 || type == 8 || type == 10) {
            if (onLineType == 2) {
                itemHolder.getIvLeaveIco().setVisibility(View.VISIBLE);
                itemHolder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
            } else {
                if (loginType == 1 || loginType == 2) {
                    itemHolder.getIvLeaveIco().setVisibility(View.VISIBLE);
                    itemHolder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
                } else {
                    itemHolder.getIvLeaveIco().setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Turns plain message text into HTML. &, < and > are escaped first so user text cannot form
     * tags; only then are line breaks turned into <br/>, which escaping afterwards would have
     * mangled.
     */
    private void showTextMessage(ChatContentModel contentModel, TextView tvChatContent) {
        String content = contentModel.getContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        content = content.replace("\r", "<br/>").replace("\n", "<br/>");

        // Each space becomes two non-breaking spaces, so runs of spaces are not collapsed by the
        // HTML parser.
        content = content.replace(" ", "&nbsp;&nbsp;");
        // EmoticonRegexp rewrites the escaped text before parsing, and imageGetter resolves any
        // img sources in the result.
        String findemoticons = EmoticonRegexp.findEmoticon(content);
        Spanned s = Html.fromHtml(findemoticons, imageGetter, null);
        tvChatContent.setText(s);
    }


    /**
     * Long text gets the same line-break and space handling as short text, but no escaping or
     * emoticon lookup, and it is parsed with no image getter.
     */
    private void showLongTextMessage(ChatContentModel contentModel, TextView tvChatContent) {
        String content = contentModel.getContent().replace("\r", "<br/>").replace("\n", "<br/>");
        content = content.replace(" ", "&nbsp;&nbsp;");
        Spanned s = Html.fromHtml(content, null, null);
        tvChatContent.setText(s);
    }


    /**
     * Click handler for attachment icons: it downloads the file when only a URL is known, or opens
     * the local copy with an intent chosen by file suffix.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;

        public AttachmentClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Both downloading and opening need mounted external storage, so without it the click
            // stops here with a toast.
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                // NetworkUtil reports "none", "mobile" or another value. No network aborts with a
                // toast, mobile data asks for confirmation first, and any other connection
                // downloads at once.
                final String type = NetworkUtil.isNetworkAvailable();
                if (type.equals("none")) {
                    //没有网络,就弹出提示
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                    return;
                } else if (type.equals("mobile")) {
                    //移动网络下先确认再下载附件
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The hint string is formatted with the attachment name.
                    builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint), model.getAttachmentName()));
                    builder.setTitle(mContext.getResources().getString(R.string.hint));
                    builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadChatContent(model);
                                }
                            });
                    builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    downloadChatContent(model);
                }

            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                // If the file at a recorded path has been removed, the click only shows a toast.
                File file = new File(model.getAttachment());
                if (!file.exists()) {
                    Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Suffix groups from resources are checked in a fixed order, and the first match
                // picks the viewer. Images open in ImageViewActivity with the file path and
                // message id, the rest go to OpenFiles intents, and an unmatched suffix shows a
                // toast.
                String end = file.toString();
                //根据文件后缀选择打开方式
                if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
                    Intent intent=new Intent(getContext(), ImageViewActivity.class);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,model.getId());
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
                    Intent intent = OpenFiles.getHtmlFileIntent(file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
                    Intent intent = OpenFiles.getApkFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
                    Intent intent = OpenFiles.getAudioFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
                    Intent intent = OpenFiles.getVideoFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingText))) {
                    Intent intent = OpenFiles.getTextFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
                    Intent intent = OpenFiles.getPdfFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
                    Intent intent = OpenFiles.getWordFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
                    Intent intent = OpenFiles.getExcelFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(end, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
                    Intent intent = OpenFiles.getPPTFileIntent(getContext(), file);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 判断字符串是否以数组中任意一个后缀结尾
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        // Case-sensitive suffix match against each entry; an empty array returns false.
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Queues a download for a message with no local file. It needs mounted storage and a
     * FileHelper.getSDFreeSize result of at least 2, showing a toast otherwise.
     */
    private void downloadChatContent(ChatContentModel chatContentModel) {
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // Messages that already have a local path are left alone, and isDownLoading keeps a
        // message from being queued twice when its row is bound repeatedly.
        if (TextUtils.isEmpty(chatContentModel.getAttachment())) {
            //首先判断是否已经存在与下载队列中，如果存在则不理会，如果没有则增加到下载队列中
            final boolean isDownLoading = contentDownLoad.isDownLoading(chatContentModel);
            System.out.println("isDownLoading:" + isDownLoading);
            if (!isDownLoading) {
                contentDownLoad.addDownload(chatContentModel);
            }
        }
    }


    /**
     * Draws an image row from the cache or from the file, decoded at the static target size; a
     * null decode shows the default icon.
     */
    private void showImageMessage(ChatContentModel contentModel,
                                  ChatItemImageHolder imageHolder) {
        Bitmap tempBitmap = null;
        if (imageCache.containsKey(contentModel.getAttachment())) {
            tempBitmap = imageCache.get(contentModel.getAttachment()).get();
        }
        if (tempBitmap == null) {
            tempBitmap = FileHelper.readImageFile(new File(contentModel.getAttachment()), mDstWidth, mDstHeight);
            if (tempBitmap != null) {
                imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(tempBitmap));
            }
        }

        if (tempBitmap != null) {
            imageHolder.getIvImageIco().setImageBitmap(tempBitmap);
        } else {
            imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }

    }

    /**
     * Called by the downloader when a file is saved; getAttachment on the model is read as the
     * saved file's path.
     */
    @Override
    public void onComplete(ChatContentModel obj) {
        //下载完成之后，更新数据库
        if (obj.getFromToFlag() == 1 && obj.getSendflag() == 100) {
            // A received message previously marked failed (sendflag 100) is reset to 0 in memory
            // and in the database, so its retry icon is gone on the next bind.
            obj.setSendflag(0);
            chatDao.updateSendStatus(String.valueOf(obj.getId()), 0);
        }
        // Long text is not kept as a file. Every line is read and followed by a newline, and the
        // joined text is stored as the content along with the path. The finally block deletes the
        // file whether reading succeeded or not. A read failure reports onError and returns, so no
        // success message is posted.
        if (obj.getContenttype() == 7) {
            //如果是长内容直接把文件内容更新到数据库，并删除文件
            File txt = new File(obj.getAttachment());
            StringBuffer sb = new StringBuffer();
            FileReader fr = null;
            BufferedReader reader = null;
            try {
                fr = new FileReader(txt);
                reader = new BufferedReader(fr);
                String str = null;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                    sb.append("\n");
                }
                obj.setContent(sb.toString());
                chatDao.updateLongContentAttachment(String.valueOf(obj.getId()), obj.getAttachment(), sb.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                onError(obj);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                onError(obj);
                return;
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    txt.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Other types store their path; images pass 1 as the last argument and every other
            // type passes 2.
            if (obj.getContenttype() == 1) {
                chatDao.updateAttachment(String.valueOf(obj.getId()), obj.getAttachment(), 1);
            } else {
                chatDao.updateAttachment(String.valueOf(obj.getId()), obj.getAttachment(), 2);
            }
        }
        // The view update is posted as what 1, so it runs on the handler's thread.
        Message msg = downloaderHandler.obtainMessage();
        msg.obj = obj;
        msg.what = 1;
        downloaderHandler.sendMessage(msg);
    }

    /**
     * Progress is posted as what 2 with the percentage in arg1; only attachment rows display it.
     */
    @Override
    public void onTransferred(int completeRatio, ChatContentModel obj) {
        //在发送进度条上刷新
        Message msg = downloaderHandler.obtainMessage();
        msg.obj = obj;
        msg.arg1 = completeRatio;
        msg.what = 2;
        downloaderHandler.sendMessage(msg);
    }

    @Override
    public void onError(ChatContentModel obj) {
        //下载失败，回复发送标识为未发送
        if (obj.getFromToFlag() == 1 && obj.getContenttype() != 4) {
            // Received messages other than attachments are marked with sendflag 100. getView then
            // shows the retry icon and stops queueing automatic downloads for them. Attachments
            // keep their flag and get a toast in the handler instead.
            obj.setSendflag(100);
            chatDao.updateSendStatus(String.valueOf(obj.getId()), 100);
        }
        Message msg = downloaderHandler.obtainMessage();
        msg.obj = obj;
        msg.what = 3;
        downloaderHandler.sendMessage(msg);
    }

    /**
     * Must exceed every value getItemViewType returns, which here runs from 0 to 14; ListView uses
     * this count to size its per-type recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * Retry handler for a failed download. If the message still lacks a local file, it shows the
     * loading bar of the visible row and queues the download again.
     */
    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                int position = getPosition(contentModel);
                int first = listView.getFirstVisiblePosition();
                View currentView = listView.getChildAt(position - first + 1);
                if (currentView == null) return;
                ProgressBar loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                if (loadingbar != null)
                    loadingbar.setVisibility(View.VISIBLE);
                downloadChatContent(contentModel);
            }
        }
    }


    /**
     * 开始播放时显示语音图标动画
     */
    private void startVoicePlay() {
        // Starts the wave animation on the visible row of voiceContentMode. The child index is the
        // list position minus the first visible position: position 12 with first visible 9 gives
        // child 3.
        if (voiceContentMode != null) {
            View view;
            ImageView voiceIco;
            int first = listView.getFirstVisiblePosition();
            int position = getPosition(voiceContentMode);
            view = listView.getChildAt(position - first);
            voiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);

            // Right-side clips use the right animation. Left-side clips use the left one and also
            // hide the new badge, matching the listen flag VoiceClick has just written.
            if (voiceContentMode.getFromToFlag() == 2) {
                //右边播放
                voiceIco.setImageResource(R.drawable.chat_voice_right_anim);
            } else {
                voiceIco.setImageResource(R.drawable.chat_voice_left_anim);
                ImageView newFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                newFlag.setVisibility(View.GONE);
            }
            // 播放帧动画
            animationDrawable = (AnimationDrawable) voiceIco.getDrawable();
            // The resource set above is cast to AnimationDrawable and kept in animationDrawable so
            // stopVoicePlay can stop it.
            animationDrawable.start();
        }
    }


    /**
     * 当前播放文件的参数,停止播放
     */
    private void stopVoicePlay() {
        // Stops the stored animation and, if the playing message's row is still on screen,
        // restores the static icon for its side.
        if (voiceContentMode != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            View view;
            ImageView voiceIco;
            int first = listView.getFirstVisiblePosition();
            int position = getPosition(voiceContentMode);
            view = listView.getChildAt(position - first);
            if (view != null) {
                voiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
                if (voiceContentMode.getFromToFlag() == 2) {
                    voiceIco.setImageResource(R.drawable.chat_voice_right_playing);
                } else {
                    voiceIco.setImageResource(R.drawable.chat_voice_left_playing);
                }
            }
        }
    }


    /**
     * Toggles playback of one clip: tapping the playing clip stops it, and tapping another stops
     * the current clip and starts this one.
     */
    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(model.getAttachment());
            // A missing or empty file is refused before any player state changes.
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(model.getAttachment())) {
                if (voicePlayer.isPlaySelf(model)) {
                    //当前正在播放的就是这条语音
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    //播放其它语音
                    if (voicePlayer.isPlaying()) {
                        //当前已经在播放音频
                        stopVoicePlay();
                        voicePlayer.stop();
                    }
                    //是否使用听筒模式播放
                    boolean audioInCall = getContext()
                            .getSharedPreferences(getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE)
                            .getBoolean("audioincall", false);
                    // The "audioincall" preference, false by default, selects in-call mode instead
                    // of ringtone mode; onPlayCompletion and onPlayError switch back to normal
                    // mode.
                    if (audioInCall) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }
                    // voiceContentMode is set before startVoicePlay because that method finds the
                    // row to animate from it. The listen flag is written to both the database and
                    // the model, so later binds hide the new badge.
                    voiceContentMode = model;
                    //将这个音频设置已经播放的状态
                    chatDao.updateListenFlag(model.getId());
                    model.setListenflag(1);
                    // The animation starts before play is called on the player.
                    startVoicePlay();
                    voicePlayer.play(model);
                }
            }
        }
    }

    /**
     * Resolves img sources from Html.fromHtml by name through ConstantModel.name_face_mapping;
     * unknown names return null.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int id = ConstantModel.name_face_mapping.get(source);
                d = getContext().getResources().getDrawable(id);
                // Bounds start at 5,5 but end at the intrinsic size, so a 40 x 40 face is drawn in
                // a 35 x 35 area.
                d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            return d;
        }
    };

    /**
     * 下载的时候处理ListView中的消息要用到的Handler
     */
    static class DownloaderHandler extends Handler {

        /**
         * Applies download results to a message's on-screen row. Rows that are not visible are
         * skipped, and getView binds them later from the updated model.
         */
        private ListView listView;
        private ChatContentHistoryAdapter adapter;
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatContentHistoryAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatContentModel obj = (ChatContentModel) msg.obj;
            int type = obj.getContenttype();
            ProgressBar loadingbar;
            ImageView iconImage;
            ImageView downloadStatusIcon;
            TextView tvProgress;
            View currentView = null;
            // The row index is the list position minus the first visible position. getChildAt
            // returns null for a row not on screen, which ends the handling.
            int position = adapter.getPosition(obj);
            int first = listView.getFirstVisiblePosition();
            currentView = listView.getChildAt(position - first);
            //根据消息的位置是否在此显示界面来决定是否该刷新此消息
            if (currentView == null) return;

            // what 1 means success, 2 progress and 3 failure, as posted by onComplete,
            // onTransferred and onError.
            switch (msg.what) {
                // 下载成功的处理
                case 1: {
                    // Received messages hide the retry icon now that the file is present.
                    if (obj.getFromToFlag() == 1) {
                        downloadStatusIcon = (ImageView) currentView.findViewById(R.id.ivDownloadStatus);
                        if (downloadStatusIcon != null)
                            downloadStatusIcon.setVisibility(View.GONE);
                    }
                    // Branches on content type, not row type: 7 long text, 1 image, 3 video, 2
                    // voice, 4 attachment.
                    if (type == 7) {
                        TextView tvLongContent = (TextView) currentView.findViewById(R.id.tvChatContent);
                        loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                        loadingbar.setVisibility(View.GONE);
                        adapter.showLongTextMessage(obj, tvLongContent);
                    } else if (type == 1) {
                        loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                        loadingbar.setVisibility(View.GONE);
                        iconImage = (ImageView) currentView.findViewById(R.id.ivImageIco);
                        // The image is decoded at the adapter's static target size and cached
                        // under its path, as showImageMessage does.
                        Bitmap bitmap = FileHelper.readImageFile(new File(obj.getAttachment()), mDstWidth, mDstHeight);
                        if (bitmap != null) {
                            adapter.imageCache.put(obj.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        iconImage.setImageBitmap(bitmap);
                    } else if (type == 3) {
                        loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                        loadingbar.setVisibility(View.GONE);
                        // Video rows hide the inline player and the normal cover view, then show
                        // the first frame in the regular icon view along with the play icon.
                        videoView = (TextureVideoView) currentView.findViewById(R.id.movieVideoView);
                        videoView.setVisibility(View.GONE);
                        iconImage = (ImageView) currentView.findViewById(R.id.ivImageIco_nomal);
                        iconImage.setVisibility(View.GONE);
                        iconImage = (ImageView) currentView.findViewById(R.id.ivImageIco);
                        Bitmap bitmap;
                        bitmap = adapter.getFirstFrame(obj.getAttachment());
                        if (bitmap != null) {
                            adapter.imageCache.put(obj.getAttachment(), new SoftReference<>(bitmap));
                        }
                        iconImage.setImageBitmap(bitmap);
                        iconImage.setVisibility(View.VISIBLE);
                        currentView.findViewById(R.id.ivVideoPlayerIcon).setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                        loadingbar.setVisibility(View.GONE);
                        FrameLayout voice = (FrameLayout) currentView.findViewById(R.id.voiceLayout);
                        // The voice bubble becomes playable only now that the file exists,
                        // matching the check in getView.
                        voice.setOnClickListener(adapter.new VoiceClick(obj));
                    } else if (type == 4) {
                        // Attachment rows hide the transfer overlay and switch to the downloaded
                        // icon.
                        ImageView attachmentTrans = (ImageView) currentView.findViewById(R.id.ivAttachmentTrans);
                        tvProgress = (TextView) currentView.findViewById(R.id.tvAttachmentProgress);
                        ImageView attachmentIco = (ImageView) currentView.findViewById(R.id.ivAttachmentIco);
                        attachmentTrans.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.GONE);
                        attachmentIco.setImageResource(R.drawable.attachment_ok);
                    }
                    break;
                }
                // Only attachment rows show progress, as the overlay plus a percentage such as
                // 42%.
                case 2:
                    // 刷新进度条
                    if (type == 4) {
                        ImageView attachmentTrans = (ImageView) currentView.findViewById(R.id.ivAttachmentTrans);
                        tvProgress = (TextView) currentView.findViewById(R.id.tvAttachmentProgress);
                        attachmentTrans.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.VISIBLE);
                        tvProgress.setText(msg.arg1 + "%");
                    }
                    break;
                // Attachment failures hide the overlay and show a toast with the attachment name.
                case 3:
                    // 下载失败的处理
                    if (type == 4) {
                        ImageView attachmentTrans = (ImageView) currentView.findViewById(R.id.ivAttachmentTrans);
                        tvProgress = (TextView) currentView.findViewById(R.id.tvAttachmentProgress);
                        attachmentTrans.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), obj.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Other failures hide the loading bar. Received ones also get the retry
                        // icon with a new ReLoadMsgListener, and voice rows hide the new badge
                        // while long-text rows hide the receipt icon.
                        loadingbar = (ProgressBar) currentView.findViewById(R.id.ivloadingBar);
                        if (loadingbar != null)
                            loadingbar.setVisibility(View.GONE);
                        if (obj.getFromToFlag() == 1) {
                            downloadStatusIcon = (ImageView) currentView.findViewById(R.id.ivDownloadStatus);
                            if (downloadStatusIcon != null) {
                                downloadStatusIcon.setVisibility(View.VISIBLE);
                                downloadStatusIcon.setOnClickListener(adapter.new ReLoadMsgListener(obj));
                            }
                            if (type == 2) {
                                ImageView newFlag = (ImageView) currentView.findViewById(R.id.ivNewFlag);
                                if (newFlag != null) {
                                    newFlag.setVisibility(View.GONE);
                                }

                            }
                            if (type == 7) {
                                ImageView receipt = (ImageView) currentView.findViewById(R.id.ivReceipt);
                                if (receipt != null) {
                                    receipt.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When playback finishes, the audio mode returns to normal and the row's icon stops animating.
     */
    @Override
    public void onPlayCompletion(ChatContentModel model) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    /**
     * A playback error is handled like completion, so in-call mode does not stay set.
     */
    @Override
    public void onPlayError(ChatContentModel model) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }
}
