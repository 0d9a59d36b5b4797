/*
 * Lists chat members with a name, an avatar, an optional formatted time and a status badge, and
 * tapping the avatar opens the contact view. Avatars come from a soft-reference cache or the album
 * file, and are grayed when the user is offline. When the server's album time is newer than the
 * local one, or the file is missing, the member is queued on a background download thread. When
 * that thread finishes, it messages UpdateAlbumHandler, which calls notifyDataSetChanged on the
 * handler's thread so rows rebind and read the new files. onDestory recycles the cached bitmaps
 * and stops the thread.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChatReaderListAdapter extends ArrayAdapter<ChatMemberModel> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holds the plain bitmaps read from disk. Rounding and graying are applied on each bind, so
     * one cached entry serves both the online and offline look.
     */
    private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

    /**
     * The pattern must match formatTime, which splits the string on '-' and ' '. The formatter is
     * used only through getView.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ChatReaderListAdapter(Context context, List<ChatMemberModel> objects) {
        super(context, 0, objects);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created before any download thread exists, because the thread posts to it when it
        // finishes.
        updateAlbumHandler = new UpdateAlbumHandler(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupUserHolder holder;
        ChatMemberModel item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chat_reader_item, null);
            holder = new GroupUserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupUserHolder) convertView.getTag();
        }
        // Hidden on every bind because showUserAlbum only ever makes it visible, and recycled rows
        // would otherwise keep the previous member's badge.
        holder.getMobileIcon().setVisibility(View.GONE);

        showNameText(item, holder);
        showUserAlbum(item, holder.getUserIcon(), holder.getMobileIcon());

        showTimeText(item, holder);

        // A new listener per bind captures this row's item, so a recycled row opens the member it
        // currently shows.
        holder.getUserIconBg().setOnClickListener(new AlbumClick(item));

        return convertView;
    }

    /**
     * 显示时间
     */
    private void showTimeText(ChatMemberModel item, GroupUserHolder holder) {
        // The time is in seconds and is multiplied by 1000L into milliseconds for Date. Zero or
        // negative values hide the time view.
        if (item.getTime() > 0) {

            String time = sdf.format(new Date(item.getTime() * 1000L));
            time = formatTime(time);
            holder.getUserSign().setText(time);
            holder.getUserSign().setVisibility(View.VISIBLE);
        } else {
            holder.getUserSign().setVisibility(View.GONE);
        }

    }

    /**
     * Takes text shaped as "yyyy-MM-dd HH:mm" and shortens it. Today becomes the today string plus
     * "HH:mm", yesterday becomes the yesterday string plus "HH:mm", and any other day this year
     * drops the year, leaving "MM-dd HH:mm". Earlier years keep the full text. Text without '-' or
     * ' ' becomes empty.
     */
    private String formatTime(String time) {

        if (time.indexOf("-") == -1 || time.indexOf(" ") == -1) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The current fields are read before this, so the same Calendar can then answer the
        // yesterday comparison, including across a month or year boundary.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        int year = Integer.valueOf(time.substring(0, time.indexOf("-")));
        // Calendar months start at 0, hence the +1 above. Here the month is the text between the
        // first and last '-', and the day runs from the last '-' to the space.
        int month = Integer.valueOf(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));
        int day = Integer.valueOf(time.substring(time.lastIndexOf("-") + 1, time.indexOf(" ")));
        String hour = time.substring(time.indexOf(" ") + 1);
        String result = time;
        if (currentYear == year && currentMonth == month && currentDay == day) {
            result = ECloudApp.i().getResources().getString(R.string.today) + hour;
        } else if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month && calendar.get(Calendar.DAY_OF_MONTH) == day) {
            result = ECloudApp.i().getResources().getString(R.string.yesterday) + hour;
        } else if (currentYear == year) {
            result = time.substring(time.indexOf("-") + 1);
        }
        return result;
    }

    @SuppressLint("ResourceAsColor")
    private void showNameText(ChatMemberModel item, GroupUserHolder holder) {

        item.getState().intValue();
        holder.getUserName().setText(item.getUsername());
    }

    public void showUserAlbum(ChatMemberModel item, ImageView ivIcon, ImageView ivMobile) {
        Bitmap bitmap = null;
        //通过userid查询头像是否更新
        int id = item.getUserid();
        int localAlbum = OrganizationDAO.getInstance().getAlbumUpdateTime(id);
        int serverAlbum = OrganizationDAO.getInstance().getSerAlbumUpdateTime(id);

        int state = item.getState();
        // 获得在线状态
        int status = ECloudApp.i().getUserOnLineType(id);
        // No stored update time and no file means the default status image is shown. The download
        // check below still runs, so a newer server album can replace it.
        if (localAlbum == 0 && "".equals(FileHelper.getAlbum(id))) {//未更新
            int resId = ImageUtil.getUserStatusRes(id, item.getSex());
            ivIcon.setImageResource(resId);
        } else {

            if (imageCache.containsKey(id)) {
                bitmap = imageCache.get(id).get();

                // A cleared soft reference yields null here, and the code falls through to read
                // the file.
                ivIcon.setImageBitmap(bitmap);
            }
            if (bitmap == null) {
                bitmap = FileHelper.readUserAlbum(id, 90, 120, 1);
                if (bitmap != null) {
                    imageCache.put(id, new SoftReference<Bitmap>(bitmap));

                }
            }
            if (bitmap == null) {
                int resId = ImageUtil.getUserStatusRes(id, item.getSex());
                ivIcon.setImageResource(resId);

            } else {
                // 离线时显示灰色头像
                if (status == 0 || status == 3) {
                    // Offline means online type 0 or 3. The gray copy is built on each bind and
                    // never cached.
                    ivIcon.setImageBitmap(ImageUtil.toRoundCorner(ImageUtil.getGray(bitmap), 10f));

                } else {
                    ivIcon.setImageBitmap(ImageUtil.toRoundCorner(bitmap, 10f));
                }
            }
        }
        //检查是否未更新头像并且手机有存储卡
        if (serverAlbum > 0 && FileHelper.isSDCardMounted()) {
            // The download is queued when the server time is newer or the file is missing. For
            // example, server 120 with local 100 queues, while server 120 with local 120 and an
            // existing file does not.
            if (serverAlbum > localAlbum || "".equals(FileHelper.getAlbum(id))) {
                if (downLoadUserAlbum == null) {
                    downLoadUserAlbum = new DownLoadUserAlbum();
                } else if (!downLoadUserAlbum.isRunning()) {
                    downLoadUserAlbum = new DownLoadUserAlbum();
                }
                // The thread parses this back into a number and saves it as the local update time
                // after a successful download.
                item.setAlbum(serverAlbum + "");
                downLoadUserAlbum.notifyRun(item);
                // notifyRun runs before start so the new thread finds at least one item and does
                // not exit at once.
                if (downLoadUserAlbum.getState() == Thread.State.NEW) {
                    downLoadUserAlbum.start();
                }
            }
        }

        // Away (status 2) overrides device state. State 1 or 2 shows the phone image.
        if (status == 2) {
            ivMobile.setVisibility(View.VISIBLE);
            ivMobile.setImageResource(R.drawable.state_leave);

        } else if (state == 1 || state == 2) {// 手机在线
            ivMobile.setVisibility(View.VISIBLE);
            ivMobile.setImageResource(R.drawable.state_phone);
        }

    }

    /**
     * 回收缓存的头像并停止下载线程
     */
    public void onDestory() {
        Iterator<SoftReference<Bitmap>> iterator = imageCache.values().iterator();
        while (iterator.hasNext()) {
            Bitmap recycleBitmap = iterator.next().get();
            if (recycleBitmap != null && !recycleBitmap.isRecycled()) {
                recycleBitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();


        // Stopping only ends the loop after the current download. Clearing the field makes the
        // next showUserAlbum create a new thread.
        if (downLoadUserAlbum != null) {
            downLoadUserAlbum.stopRun();
        }

        downLoadUserAlbum = null;
    }

    private DownLoadUserAlbum downLoadUserAlbum;

    /**
     * 下载线程
     *
     */
    private class DownLoadUserAlbum extends Thread {
        /**
         * Volatile because the UI thread reads it through isRunning while the worker clears it. It
         * is set in the constructor so a created but not yet started thread already counts as
         * running and is not replaced.
         */
        private volatile boolean isRunning;

        private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();

        private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());

        private HashSet<Integer> downloading = new HashSet<Integer>();

        private OrganizationDAO dao = OrganizationDAO.getInstance();

        public DownLoadUserAlbum() {
            super();
            this.isRunning = true;
        }

        @Override
        public void run() {
            Log.v("ChatMemberListAdapter", "下载用户头像");
            // Takes the queue from the front one item at a time and ends when the queue is empty,
            // marking itself not running so the adapter starts a new thread for later requests.
            while (this.isRunning) {
                ChatMemberModel model = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        this.isRunning = false;
                        break;
                    }
                    model = queue.remove(0);
                }
                // The download runs outside the lock, so notifyRun can keep adding items while a
                // file is fetched.
                if (albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(),
                        model.getUserid(), 1)) {
                    dao.saveAlbumUpdateTime(model.getUserid(), Integer.parseInt(model.getAlbum()));
                }
            }
            // Sent however the loop ended, including after stopRun, so the list rebinds and reads
            // any newly saved files.
            updateAlbumHandler.sendEmptyMessage(0);
            Log.v("ChatMemberListAdapter", "结束下载用户头像");
        }

        /**
         * The downloading set is never cleared, so each user id is queued at most once per thread
         * instance.
         */
        public void notifyRun(ChatMemberModel model) {
            synchronized (queue) {
                if (!this.downloading.contains(model.getUserid())) {
                    this.downloading.add(model.getUserid());
                    queue.add(model);
                    queue.notify();
                }
            }
        }

        public boolean isRunning() {
            return this.isRunning;
        }

        public void stopRun() {
            synchronized (queue) {
                this.isRunning = false;
                queue.notify();
            }
        }
    }

    private UpdateAlbumHandler updateAlbumHandler;

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates it, here the one
     * constructing the adapter. notifyDataSetChanged therefore runs there and not on the download
     * thread.
     */
    static class UpdateAlbumHandler extends Handler {
        private ChatReaderListAdapter adapter;

        public UpdateAlbumHandler(ChatReaderListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    }

    private class AlbumClick implements View.OnClickListener {

        private ChatMemberModel memberModel;

        public AlbumClick(ChatMemberModel memberModel) {
            super();
            this.memberModel = memberModel;
        }

        @Override
        public void onClick(View v) {
            // Opens the contact view only when OrganizationDAO has short info for the user.
            // Otherwise the tap does nothing.
            if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
                return;
            }

            Intent intent = new Intent(context, ContactViewActivity.class);
            intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
            intent.putExtra("from_tag", "from_chat");
            context.startActivity(intent);
        }
    }

}
