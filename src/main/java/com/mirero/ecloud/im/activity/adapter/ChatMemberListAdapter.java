/*
 * Fills list cells with chat member entries, where each item's type picks an add button, a delete
 * button, an empty spacer, a member avatar cell, or one of two fixed layouts. Member cells get a
 * name, an avatar and a presence badge. The avatar comes from a soft-reference bitmap cache, the
 * user's album file on disk, or a default status image, chosen by comparing the local and server
 * album update times. setDeleteStatus changes how member cells bind from then on, and onDestory
 * recycles the cached bitmaps when the adapter is torn down.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChatMemberListAdapter extends ArrayAdapter<ChatMemberModel> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Avatar cache keyed by user id. Soft references let the collector reclaim bitmaps under
     * memory pressure, so any get() may return null and callers must fall back to reading the file
     * again.
     */
    private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

    public ChatMemberListAdapter(Context context, List<ChatMemberModel> objects) {
        super(context, 0, objects);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Read only while getView binds a member cell, so after changing it the caller must refresh
     * the list (for example with notifyDataSetChanged) for visible cells to show or hide the
     * delete marker.
     */
    private boolean isDeleteStatus = false;

    public void setDeleteStatus(boolean isDeleteStatus) {
        this.isDeleteStatus = isDeleteStatus;
    }

    /**
     * Two types give the list separate recycle pools, so the type-0 branch of getView is only
     * handed views that carry a ChatMemberHolder tag, never the layouts of types 4 and 5.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Item types 4 and 5 map to view type 1. Every other type (add, delete, spacer, member) maps
     * to 0. Both values must stay below getViewTypeCount.
     */
    public int getItemViewType(int position) {
        ChatMemberModel item = getItem(position);
        if (item.getItemtype() == 4 || item.getItemtype() == 5) {
            return 1;
        }
        return 0;
    }


    /**
     * Type-0 cells reuse convertView through its holder, so every branch must set each child it
     * depends on; otherwise a recycled cell keeps the icon or visibility of its previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatMemberModel item = getItem(position);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ChatMemberHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.im_chat_members_item, null);
                holder = new ChatMemberHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatMemberHolder) convertView.getTag();
            }
            if (item.getItemtype() == 1) {//添加
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.icon.setImageResource(R.drawable.im_member_add_button_selector);
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setText("");
            } else if (item.getItemtype() == 2) {//删除
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.im_member_del_button_selector);
                holder.title.setText("");
            } else if (item.getItemtype() == 3) {//空隙
                holder.leaveico.setVisibility(View.GONE);
                holder.ivDeleteIco.setVisibility(View.GONE);
                holder.ivEditIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.title.setText("");
            } else {//成员头像
                // The delete marker appears on member avatars only, never on the add, delete or
                // spacer cells, which always hide it above.
                if (isDeleteStatus) {
                    holder.ivDeleteIco.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDeleteIco.setVisibility(View.GONE);
                }
                holder.icon.setVisibility(View.VISIBLE);
                showNameText(item, holder);
                showUserAlbum(item, holder);
            }
            // The title colour of a member was reset to gray in showNameText just before this, so
            // a recycled cell turns orange only when ChatDAO.isSelfGroup is true for this chat and
            // user. Items without a username or with an empty chat id are skipped.
            if (item.getUsername() != null && item.getChatid() != null && item.getChatid().length() > 0) {
                if (ChatDAO.getInstance().isSelfGroup(item.getChatid(), item.getUserid())) {
                    holder.title.setTextColor(Color.parseColor("#FF8C00"));
                }
            }
        } else if (viewType == 1) {
            // These layouts have nothing to bind, so a new view is inflated on every call and no
            // holder tag is set.
            if (item.getItemtype() == 4) {//人下
                convertView = mInflater.inflate(R.layout.im_chat_members_item_down, null);
            } else if (item.getItemtype() == 5) {//人上
                convertView = mInflater.inflate(R.layout.im_chat_members_item_up, null);
            }
        }


        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private void showNameText(ChatMemberModel item, ChatMemberHolder holder){
        ECloudApp.i().getUserOnLineType(item.getUserid());
        holder.title.setTextColor(context.getResources().getColor(R.color.search_gray));
        holder.title.setText(item.getUsername());
    }

    /**
     * Picks one of three avatar sources, then sets the presence badge. The sources are a default
     * status image when no album was ever stored, a refresh path when the server's update time is
     * newer, and a cached path otherwise. Both non-default paths try the cache, then the file read
     * at 90 by 120 with rounded corners, then the default image.
     */
    private void showUserAlbum(ChatMemberModel item, ChatMemberHolder holder) {
        //通过userid查询头像是否更新
        int id = item.getUserid();
        int localAlbum = OrganizationDAO.getInstance().getAlbumUpdateTime(id);
        int serverAlbum = OrganizationDAO.getInstance().getSerAlbumUpdateTime(id);


        int state = item.getState();
        int status = ECloudApp.i().getUserOnLineType(id);
        // Without a stored update time and without an album file, there is nothing to show. The
        // user's info is requested with 0 as the second argument, where the refresh branch below
        // passes 1.
        if (localAlbum == 0 && "".equals(FileHelper.getAlbum(id))) {//未更新
            int resId = ImageUtil.getUserStatusRes(id, item.getSex());
            holder.icon.setImageResource(resId);
            // 更新用户信息
            ECloudApp.i().getUserInfo(id, 0);
        } else {
            Bitmap bitmap = null;
            // For example, local 100 and server 120 takes this branch, while local 120 and server
            // 120 takes the cached branch below.
            if (serverAlbum > localAlbum) {//需要更新
                if (imageCache.containsKey(id)) {
                    bitmap = imageCache.get(id).get();
                    // The entry is dropped so later binds don't keep showing the old picture. A
                    // bitmap read from disk in this branch is not put back into the cache.
                    imageCache.remove(id);
                    holder.icon.setImageBitmap(bitmap);
                }
                if (bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(id, 90, 120, 1);
                    if (bitmap != null) {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10f);
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    int resId = ImageUtil.getUserStatusRes(id, item.getSex());
                    holder.icon.setImageResource(resId);
                }
                // 更新用户信息
                ECloudApp.i().getUserInfo(id, 1);
            } else {//不更新
                if (imageCache.containsKey(id)) {
                    bitmap = imageCache.get(id).get();
                    holder.icon.setImageBitmap(bitmap);
                }
                if (bitmap == null) {
                    bitmap = FileHelper.readUserAlbum(id, 90, 120, 1);
                    if (bitmap != null) {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10f);
                        // Only this branch stores the rounded bitmap, so later binds skip both the
                        // disk read and the rounding.
                        imageCache.put(id, new SoftReference<Bitmap>(bitmap));
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    int resId = ImageUtil.getUserStatusRes(id, item.getSex());
                    holder.icon.setImageResource(resId);
                }
            }
        }
        // Online type is checked before device state. For example, status 2 with state 3 shows the
        // away image, not the desktop one, and status 1 with state 3 shows the desktop image.
        if (status == 0 || status == 3) {// 离线
            holder.leaveico.setVisibility(View.VISIBLE);
            holder.leaveico.setImageResource(R.drawable.state_offline);
        } else if (status == 2) {
            holder.leaveico.setVisibility(View.VISIBLE);
            holder.leaveico.setImageResource(R.drawable.state_leave);
        } else if (state == 1 || state == 2) {// 手机在线
            holder.leaveico.setImageResource(R.drawable.state_phone);
            holder.leaveico.setVisibility(View.VISIBLE);
        } else if (state == 3) {//PC端在线
            holder.leaveico.setImageResource(R.drawable.state_pc);
            holder.leaveico.setVisibility(View.VISIBLE);
        } else {
            holder.leaveico.setVisibility(View.GONE);
        }
    }

    /**
     * 回收缓存的头像
     */
    public void onDestory() {
        // Recycles every cached bitmap still reachable. Call this only once the list is no longer
        // drawn, because ImageViews may still reference these bitmaps.
        Iterator<SoftReference<Bitmap>> iterator = imageCache.values().iterator();
        while (iterator.hasNext()) {
            Bitmap recycleBitmap = iterator.next().get();
            if (recycleBitmap != null && !recycleBitmap.isRecycled()) {
                recycleBitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }

    /**
     * 下载线程
     *
     */
    private class DownLoadUserAlbum extends Thread {
        private boolean isRunning;

        private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();

        private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());

        private HashSet<Integer> downloading = new HashSet<Integer>();

        private OrganizationDAO dao = OrganizationDAO.getInstance();

        public DownLoadUserAlbum() {
            super();
        }

        @Override
        public void run() {
            Log.v("ChatMemberListAdapter", "下载用户头像");
            this.isRunning = true;
            while (this.isRunning) {
                ChatMemberModel model = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        break;
                    }
                    model = queue.remove(0);
                }
                if (albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(),
                        model.getUserid(), 1)) {
                    dao.saveAlbumUpdateTime(model.getUserid(), Integer.parseInt(model.getAlbum()));
                }
            }
            Log.v("ChatMemberListAdapter", "结束下载用户头像");
        }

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

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates it. Any message it
     * receives makes the adapter rebind its visible rows there.
     */
    static class UpdateAlbumHandler extends Handler {
        private ChatMemberListAdapter adapter;

        public UpdateAlbumHandler(ChatMemberListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    }

}
