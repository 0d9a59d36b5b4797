/*
 * Binds broadcast messages to ListView rows. Each item's content type picks a text, image or voice
 * layout, and the row shows the time, receiver and reply counts, a new-reply badge and the send
 * state. Image, voice and type-7 items still flagged 1 are uploaded from getView through Uploader.
 * On success the URL is written to the item and BroadcastDAO and then passed to
 * IMessageSendCallBack. On failure the flag becomes 2 and UploaderHandler marks the row if it is
 * visible. Voice rows drive the shared BroadcastVoicePlayer, and as its callback this adapter
 * resets the row animation and audio mode when playback ends.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.BroadcastReplyActivity;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastChatItemVoiceHolder;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.utils.BroadcastVoicePlayer;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ChatBroadcastAdapter extends ArrayAdapter<BroadcastContentModel> implements BroadcastVoicePlayer.VoiceCallback
{

    //日历对象
    private Calendar calendar = Calendar.getInstance();

    /**
     * Produces the "yyyy-MM-dd HH:mm" text that formatTime later splits at '-' and ' ' positions,
     * so changing this pattern also changes what formatTime parses.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private UploaderHandler uploaderHandler;

    /**
     * Keyed by the local attachment path. A soft reference can be cleared by the garbage
     * collector, so an entry may exist and still yield a null bitmap.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;

    private LayoutInflater mInflater;

    private IMessageSendCallBack messageSend;

    private ListView listView;

    private Context mContext;

    // 生成图片的格式的宽度
    private static int mDstWidth;

    //生成图片的格式的高度
    private static int mDstHeight;

    //播放语音的对象
    private BroadcastVoicePlayer voicePlayer;

    //选中播放的语音对象
    private BroadcastContentModel contentModel;

    //正在播放语音的动画
    private AnimationDrawable animationDrawable;

    /**
     * Its mode is switched when a voice starts, to in-call or ringtone mode, and set back to
     * MODE_NORMAL when playback completes or fails.
     */
    private AudioManager am;

    private BroadcastDAO broadcastDAO;

    /**
     * Implemented by the owner of the adapter, which does the actual network send once any
     * attachment has a URL.
     */
    public interface IMessageSendCallBack
    {
        /**
         * 重新发送消息
         * @param content
         */
        void retrySendMessage(BroadcastContentModel content);

        /**
         * view 监听uploadHandler处理 文件 先上传
         * @param content
         */
        void fileMessageSend(BroadcastContentModel content);

    }

    public ChatBroadcastAdapter(Context context, ArrayList<BroadcastContentModel> objects, ListView listView,
            IMessageSendCallBack messageSend)
    {
        super(context, 0, objects);
        this.listView = listView;
        this.messageSend = messageSend;
        // A Handler built without a Looper is bound to the constructing thread's looper, so upload
        // failures are handled on that thread.
        uploaderHandler = new UploaderHandler(listView, this);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        // These fields are static, so each construction overwrites the thumbnail size for every
        // instance.
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_320);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_128);
        voicePlayer = BroadcastVoicePlayer.getInstance();
        // Registers this adapter so the player reports completion and errors back to
        // onPlayCompletion and onPlayError.
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        broadcastDAO = BroadcastDAO.getInstance();
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {

        // Maps content type to view type: 0 to 1 (text), 1 to 2 (image), 2 to 3 (voice), 7 to 4,
        // and anything else to 0. Every result must stay below getViewTypeCount, which is 5.
        BroadcastContentModel item = getItem(position);
        if (item.getContentType() == 0)
        {
            //文字
            return 1;
        }
        else if (item.getContentType() == 1)
        {
            //图片
            return 2;
        }
        else if (item.getContentType() == 2)
        {
            //语音
            return 3;
        }
        else if (item.getContentType() == 7)
        {
            return 4;
        }
        else
        {
            return 0;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        int type = getItemViewType(position);
        if (type == 0)
        {
            // Type 0 gets an empty view and no holder, and returns early because the code below
            // dereferences the holder.
            return convertView != null ? convertView : new View(getContext());
        }
        BroadcastChatItemHolder chatItemHolder = null;
        if (v == null)
        { // 第一次载入
            if (type == 1 || type == 4)
            {
                v = mInflater.inflate(R.layout.broadcast_text_item, null);
                chatItemHolder = new BroadcastChatItemTextHolder(v);
                v.setTag(chatItemHolder);
            }
            else if (type == 2)
            {
                v = mInflater.inflate(R.layout.broadcast_image_item, null);
                chatItemHolder = new BroadcastChatItemImageHolder(v);
                v.setTag(chatItemHolder);
            }
            else if (type == 3)
            {
                v = mInflater.inflate(R.layout.broadcast_voice_item, null);
                chatItemHolder = new BroadcastChatItemVoiceHolder(v);
                v.setTag(chatItemHolder);
            }

        }
        else
        {
            // ListView recycles views only within the same view type, so the tag is a holder of
            // the class created for this type.
            chatItemHolder = (BroadcastChatItemHolder) v.getTag();
        }

        BroadcastContentModel item = getItem(position);

        //显示时间
        showTime(item.getChattime(), chatItemHolder.getChatdateText());
        chatItemHolder.getReciverText()
                .setText(
                        String.format("%d位接收者,%d位已回复", item.getReciverCount(),
                                item.getReplyCount()));

        // Both indicators are hidden first because a recycled row can still show the previous
        // item's send state.
        chatItemHolder.getPbSending().setVisibility(View.GONE);
        chatItemHolder.getIvMsgSendFail().setVisibility(View.GONE);

        // Flag 4 is set below when an upload starts, so a row keeps its progress bar while
        // uploading as well as while sending.
        if (item.getSendFlag() == 1
                || item.getSendFlag() == 4)
        {
            // 发送中
            chatItemHolder.getPbSending().setVisibility(View.VISIBLE);
        }
        else if (item.getSendFlag() == 2)
        {
            // 发送失败
            chatItemHolder.getIvMsgSendFail().setVisibility(View.VISIBLE);
            // The item is stored on the icon so the click handler reads the row's current item,
            // and the listener is replaced on every bind.
            chatItemHolder.getIvMsgSendFail().setTag(item);
            chatItemHolder.getIvMsgSendFail().setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    BroadcastContentModel data = (BroadcastContentModel) v.getTag();
                    showResendDialog(data);
                }
            });
        }

        if (type == 1)
        {
            // 文本消息
            BroadcastChatItemTextHolder textItemHolder = (BroadcastChatItemTextHolder) chatItemHolder;
            showTextMessage(item.getContent(), textItemHolder.getContentText());
        }
        else if (type == 2)
        {
            // 图片消息
            BroadcastChatItemImageHolder imageItemHolder = (BroadcastChatItemImageHolder) chatItemHolder;
            showImageView(imageItemHolder.getContentView(), item.getAttachment());

            // Only flag 1 reaches this branch. Changing it to 4 before uploading stops later binds
            // of the same item (scrolling, notifyDataSetChanged) from starting a second upload. If
            // a URL already exists, the item goes straight to the send callback.
            if (item.getSendFlag() == 1)
            {
                if (TextUtils.isEmpty(item.getAttachmentUrl()))
                {
                    //没有上传 先上传文件
                    item.setSendFlag(4);
                    new Uploader(item, 0).upload();
                }
                else
                {
                    //已经上传 调用mian发送
                    messageSend.fileMessageSend(item);
                }
            }

        }
        else if (type == 3)
        {
            // 语音消息
            BroadcastChatItemVoiceHolder voiceItemHolder = (BroadcastChatItemVoiceHolder) chatItemHolder;
            // Shows the attachment size followed by a double quote.
            voiceItemHolder.getVoiceSizeText().setText(item.getAttachmentSize() + "\"");
            // The right padding grows 5 px per unit of size, which widens the voice bubble: size 6
            // gives 6*5-10 = 20 px.
            voiceItemHolder.getVoiceSizeText()
                    .setPadding(voiceItemHolder.getVoiceSizeText().getPaddingLeft(),
                            voiceItemHolder.getVoiceSizeText().getPaddingTop(),
                            item.getAttachmentSize() * 5 - 10,
                            voiceItemHolder.getVoiceSizeText().getPaddingBottom());

            // A fresh listener is bound to this row's item on every bind, so a recycled view never
            // plays the previous item.
            VoiceClick onClickListener = new VoiceClick(item);
            voiceItemHolder.getVoiceLayout().setOnClickListener(onClickListener);

            if (item.getSendFlag() == 1)
            {
                if (TextUtils.isEmpty(item.getAttachmentUrl()))
                {
                    //没有上传 先上传文件
                    item.setSendFlag(4);
                    new Uploader(item, 2).upload();
                }
                else
                {
                    //已经上传 调用mian发送
                    messageSend.fileMessageSend(item);
                }
            }
        }
        else if (type == 4)
        {
            BroadcastChatItemTextHolder textItemHolder = (BroadcastChatItemTextHolder) chatItemHolder;
            showTextMessage(item.getContent(), textItemHolder.getContentText());
            // Type 4 shows its text like type 1 but takes the same upload-then-send path as voice,
            // with file type 2.
            if (item.getSendFlag() == 1)
            {
                if (TextUtils.isEmpty(item.getAttachmentUrl()))
                {
                    //没有上传 先上传文件
                    item.setSendFlag(4);
                    new Uploader(item, 2).upload();
                }
                else
                {
                    //已经上传 调用mian发送
                    messageSend.fileMessageSend(item);
                }
            }
        }

        // Tapping the receiver area opens BroadcastReplyActivity, passing the tagged item's chatid
        // and broadcastid.
        chatItemHolder.getReciverLayout().setTag(item);
        chatItemHolder.getReciverLayout().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), BroadcastReplyActivity.class);
                BroadcastContentModel data = (BroadcastContentModel) v.getTag();
                intent.putExtra("chatid", data.getChatid());
                intent.putExtra("broadcastid", data.getBroadcast_id());
                getContext().startActivity(intent);

            }
        });

        // The badge is hidden first for recycled rows. The unread reply count is queried from
        // BroadcastDAO on every bind.
        chatItemHolder.getNewReplyCount().setVisibility(View.GONE);
        int newNum = broadcastDAO.getNewBroadcastReply(Long.valueOf(item.getBroadcast_id()));
        if(newNum>0)
        {
            chatItemHolder.getNewReplyCount().setVisibility(View.VISIBLE);
            chatItemHolder.getNewReplyCount().setText(String.valueOf(newNum));
        }

        return v;
    }

    @Override
    public int getViewTypeCount()
    {
        // Covers view types 0 to 4 returned by getItemViewType.
        return 5;
    }

    /**
     * 设置文字消息
     *
     * @param text
     * @param textView
     */
    private void showTextMessage(String text, TextView textView)
    {
        // Order matters. '&', '<' and '>' are escaped first, before any <br/> or &nbsp; is
        // inserted, so those tags and entities are not escaped again. Each space becomes two
        // non-breaking spaces.
        textView.setText(Html.fromHtml(EmoticonRegexp.findEmoticon(text.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\r", "<br/>")
                .replace("\n", "<br/>").replace(" ", "&nbsp;&nbsp;")),
                imageGetter, null));
    }

    /**
     * 对图片加载 处理
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter()
    {
        @Override
        public Drawable getDrawable(String source)
        {
            Drawable drawable = null;
            // Sources not in the emoticon mapping return null.
            if (ConstantModel.name_face_mapping.containsKey(source))
            {
                int id = ConstantModel.name_face_mapping.get(source);
                drawable = getContext().getResources().getDrawable(id);
                // 必须设置显示的大小
                drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };

    /**
     * 显示图片缩略图
     *
     * @param contentView
     * @param url
     */
    private void showImageView(ImageView contentView, String url)
    {
        Bitmap bm = null;
        // Reading the soft reference can return null after the bitmap has been collected. In that
        // case the image is decoded from the file again, scaled to mDstWidth by mDstHeight.
        if (imageCache.containsKey(url))
        {
            bm = imageCache.get(url).get();
        }
        if (bm == null)
        {
            File file = new File(url);
            bm = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
            if (bm != null)
            {
                imageCache.put(url, new SoftReference<Bitmap>(bm));
            }
        }

        if (bm != null)
        {
            contentView.setImageBitmap(bm);
        }
        else
        {
            // Used whenever the file cannot be decoded, so the row never keeps a recycled bitmap.
            contentView.setImageResource(R.drawable.default_image_icon);
        }

    }

    /**
     * 显示时间
     *
     * @param chatime
     * @param textView
     */
    private void showTime(int chatime, TextView textView)
    {
        // chatime is in seconds. Widening to long before multiplying by 1000 avoids int overflow,
        // which would start after about 2,147,483 seconds.
        String dateTime = sdf.format(new Date(Long.valueOf(chatime) * 1000));
        textView.setText(formatTime(dateTime));
    }

    /**
     * 停止播放语音动画
     */
    private void stopVoicePlay()
    {
        // The row is found from contentModel, the last item started here, not from the player's
        // argument.
        if (null != contentModel)
        {
            if (animationDrawable != null && animationDrawable.isRunning())
            {
                animationDrawable.stop();
            }

            // Converts an adapter position to a child index: position 12 with first visible 10
            // gives child 2. A row that has scrolled off gives null and is skipped.
            int firstIndex = listView.getFirstVisiblePosition();
            int position = getPosition(contentModel);
            View view = listView.getChildAt(position - firstIndex);
            if (view != null)
            {
                ImageView voiceview = (ImageView) view.findViewById(R.id.ivVoiceIco);
                // Puts back the static voice icon that startVoicePlay replaced.
                voiceview.setImageResource(R.drawable.chat_voice_left_playing);
            }
        }

    }

    /**
     * 动态说话
     */
    private void startVoicePlay()
    {
        if (null != contentModel)
        {
            int firstIndex = listView.getFirstVisiblePosition();
            int position = getPosition(contentModel);
            View view = listView.getChildAt(position - firstIndex);
            if (view != null)
            {
                ImageView voiceview = (ImageView) view.findViewById(R.id.ivVoiceIco);
                voiceview.setImageResource(R.drawable.chat_voice_left_anim);
                // The cast needs chat_voice_left_anim to be an animation drawable. It is kept in a
                // field so stopVoicePlay can stop it.
                animationDrawable = (AnimationDrawable) voiceview.getDrawable();
                animationDrawable.start();
            }
        }

    }

    @Override
    public void onPlayCompletion(BroadcastContentModel model)
    {
        // Restores the audio mode that VoiceClick changed before playing.
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();

    }

    @Override
    public void onPlayError(BroadcastContentModel model)
    {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();

    }


    private class VoiceClick implements View.OnClickListener
    {
        private BroadcastContentModel model;

        public VoiceClick(BroadcastContentModel model)
        {
            this.model = model;
        }

        @Override
        public void onClick(View v)
        {
            // Playback needs external storage and a non-empty local file. Either failure only
            // shows a toast.
            if (!FileHelper.isSDCardMounted())
            {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            }
            else
            {
                File file = new File(model.getAttachment());
                if (!file.exists() || file.length() == 0)
                {
                    Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (!TextUtils.isEmpty(model.getAttachment()))
                    {
                        //再次点击，如果在播放，停止
                        if (voicePlayer.isPlaySelf(model))
                        {
                            stopVoicePlay();
                            voicePlayer.stop();
                        }
                        else
                        {
                            //停止前一次语音播放
                            if (voicePlayer.isPlaying())
                            {
                                // Runs before contentModel is reassigned, so the previous row's
                                // animation and icon are reset, not the new one's.
                                stopVoicePlay();
                                voicePlayer.stop();
                            }

                            //是否开启听筒播放
                            SharedPreferences sharepref = getContext().getSharedPreferences(getContext()
                                    .getResources()
                                    .getString(R.string.packagename), Context.MODE_PRIVATE);
                            // The "audioincall" preference picks earpiece-style MODE_IN_CALL.
                            // Otherwise MODE_RINGTONE is used.
                            boolean isIncall = sharepref.getBoolean("audioincall", false);

                            if (isIncall)
                                am.setMode(AudioManager.MODE_IN_CALL);
                            else
                                am.setMode(AudioManager.MODE_RINGTONE);

                            // Must be set before startVoicePlay, which finds the row through
                            // contentModel.
                            contentModel = model;
                            startVoicePlay();
                            voicePlayer.play(model);
                        }
                    }
                }
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param timeValue
     * @return
     */
    private String formatTime(String timeValue)
    {
        // yyyy-MM-dd HH:mm
        if (timeValue.indexOf("-") == -1 || timeValue.indexOf(" ") == -1)
        {
            // Text without a '-' or a space cannot be split, so the row shows an empty time.
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMoth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The current date is read before stepping back one day. After that the calendar holds
        // yesterday, including month and year rollover.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        // For "yyyy-MM-dd HH:mm" the year comes before the first '-', the month between the first
        // and last '-', and the day between the last '-' and the space.
        int itemYear = Integer.valueOf(timeValue.substring(0, timeValue.indexOf("-")));
        int itemMoth = Integer.valueOf(timeValue.substring(timeValue.indexOf("-") + 1, timeValue.lastIndexOf("-")));
        int itemDay = Integer.valueOf(timeValue.substring(timeValue.lastIndexOf("-") + 1, timeValue.indexOf(" ")));

        String time = timeValue.substring(timeValue.indexOf(" ") + 1);
        String formatted;
        // Today gives "今天" plus the time. Yesterday gives the yesterday string plus the time. The
        // same year drops the year, leaving "MM-dd HH:mm". Otherwise the full text is shown.
        if (nowYear == itemYear && nowMoth == itemMoth && nowDay == itemDay)
        {
            formatted = "今天" + "  " + time;
        }
        else if (calendar.get(Calendar.YEAR) == itemYear && calendar.get(Calendar.MONTH) + 1 == itemMoth && calendar.get(Calendar.DAY_OF_MONTH) == itemDay)
        {
            formatted = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
        }
        else if (nowYear == itemYear)
        {
            formatted = timeValue.substring(timeValue.indexOf("-") + 1);
        }
        else
        {
            formatted = timeValue;
        }
        return formatted;
    }

    /**
     * Static, with explicit references to the list and adapter, so failed-upload messages can
     * update the matching visible row.
     */
    static class UploaderHandler extends Handler
    {
        private ListView listView;

        private BroadcastContentModel model;

        private ChatBroadcastAdapter adapter;

        UploaderHandler(ListView listView, ChatBroadcastAdapter adapter)
        {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg)
        {
            final BroadcastContentModel data = (BroadcastContentModel) msg.obj;
            // Stored in a field. The retry click listener below uses this message's own item.
            this.model = data;
            // 先取到 position
            int position = adapter.getPosition(data);
            int status = msg.what;

            // If the row is off screen nothing is done. The item's flag is already 2, so getView
            // shows the failure the next time the row is bound.
            int firstIndex = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstIndex);
            if (view == null)
            { // 看不到当前项
                return;
            }
            switch (status)
            {
                // 1 is the only code handled, matching what Uploader.onError sends.
                case 1: // SendFail
                {
                    final ImageView ivSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
                    ivSendFail.setVisibility(View.VISIBLE);
                    ((ProgressBar) view.findViewById(R.id.pb_sending)).setVisibility(View.GONE);
                    ivSendFail.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            adapter.showResendDialog(data);
                        }
                    });
                }
            }
        }

    }

    /**
     * Uploads one item's local attachment. The fileType given here is passed to FileUploader:
     * getView passes 0 for images and 2 for voice and type 7.
     */
    private class Uploader
    {
        private final BroadcastContentModel model;

        private int fileType = 1;

        public Uploader(BroadcastContentModel model, int fileType)
        {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload()
        {
            FileUploader uploader = new FileUploader(new FileUploader.UploadListener()
            {

                @Override
                public void onTransferred(int percent)
                {
                    // do nothing now.
                }

                // The URL is saved to the item and the database before the send callback, so a
                // later retry or rebind finds it and skips uploading.
                @Override
                public void onSuccess(String fileUrl)
                {
                    // 发送消息
                    model.setAttachmentUrl(fileUrl);
                    // 更新文件发送状态
                    BroadcastDAO.getInstance().updateAttachmentUrl(model.get_id(), fileUrl);
                    //调用mian发送
                    messageSend.fileMessageSend(model);
                }

                // Marks the item failed in memory and in BroadcastDAO, then posts code 1 so the
                // row change runs on the handler's thread.
                @Override
                public void onError()
                {
                    // 更新发送状态为发送失败
                    model.setSendFlag(2);
                    // 更新文件的发送状态为发送失败
                    BroadcastDAO.getInstance()
                            .updateSendStatus(String.valueOf(model.get_id()), 2);
                    // 发送消息，更新图像上的显示内容
                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 1;
                    uploaderHandler.sendMessage(msg);
                }

                @Override
                public void onCancel()
                {
                    // do nothing now.
                }
            }, fileType, getContext());
            // Starts the transfer of the item's local attachment path. The outcome arrives through
            // the listener above.
            uploader.upload(null, model.getAttachment());
        }
    }

    /**
     * @param data
     */
    private void showResendDialog(final BroadcastContentModel data)
    {
        // Builds a custom-styled, cancelable confirmation dialog for resending one failed item.
        View view = View.inflate(getContext(), R.layout.im_dialog, null);
        // 创建自定义样式dialog
        final Dialog confirm = new Dialog(getContext(), R.style.my_dialog);
        confirm.setCancelable(true);
        confirm.getWindow().setGravity(Gravity.CENTER);
        confirm.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        confirm.show();

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView desc = (TextView) view.findViewById(R.id.dialog_content);

        title.setText(mContext.getResources().getString(R.string.resend));
        desc.setText(mContext.getResources().getString(R.string.resendmsg));

        Button no_btn = (Button) view.findViewById(R.id.cancel_btn);
        Button yes_btn = (Button) view.findViewById(R.id.ok_btn);

        no_btn.setText(mContext.getResources().getString(R.string.cancel));
        yes_btn.setText(mContext.getResources().getString(R.string.ok));

        no_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirm.dismiss();
            }
        });
        // Confirming hands the item to retrySendMessage and then closes the dialog. Cancel only
        // closes it.
        yes_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //调用mian发送
                messageSend.retrySendMessage(data);
                confirm.dismiss();
            }
        });

    }

}
