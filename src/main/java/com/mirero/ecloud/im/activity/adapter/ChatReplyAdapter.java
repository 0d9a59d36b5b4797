/*
 * Lists chat members with their name and an avatar, and keeps the avatars current in the
 * background. An avatar comes from a soft-reference cache keyed by user id, then from the stored
 * file, then from a status resource. When the server's album version is newer than the local one,
 * or no local file exists, the member is queued on a DownLoadUserAlbum thread. That thread
 * downloads each queued user, stores the new version, and after the queue empties sends one
 * message to UpdateAlbumHandler. The handler calls notifyDataSetChanged, so the rows rebind and
 * read the new files. onDestory recycles cached bitmaps and stops the thread.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChatReplyAdapter extends ArrayAdapter<ChatMemberModel> {
	private LayoutInflater mInflater;
	private Context context;

	private UpdateAlbumHandler updateAlbumHandler;
	private DownLoadUserAlbum downLoadUserAlbum;

	/**
	 * Soft references can be cleared by the garbage collector, so get() may return null even when
	 * the key is present.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

	public ChatReplyAdapter(Context context, List<ChatMemberModel> data) {
		super(context, 0, data);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateAlbumHandler = new UpdateAlbumHandler(ChatReplyAdapter.this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel model = getItem(position);// 源數據
		GroupUserHolder holder;

		// 先判斷有沒有緩存，如果有緩存就直接拿出來，如果沒有就重新創建holder
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.im_chat_reply_item, null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		// Hidden on every bind because recycled rows keep the badge, and showUserAlbum only ever
		// turns it on.
		holder.getMobileIcon().setVisibility(View.GONE);
		showNameText(model, holder);
		showUserAlbum(model, holder.getUserIcon(), holder.getMobileIcon());

		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel model, GroupUserHolder holder) {
		int state = model.getState();
		holder.getUserName().setText(model.getUsername());
	}

	public void showUserAlbum(ChatMemberModel model, ImageView imageView,
			ImageView ivMobile) {
		int id = model.getUserid();
		int localVersion = OrganizationDAO.getInstance().getAlbumUpdateTime(id);
		int remoteVersion = OrganizationDAO.getInstance()
				.getSerAlbumUpdateTime(id);

		int state = model.getState();

		Bitmap b = null;
		int onlineType = ECloudApp.i().getUserOnLineType(id);
		// A local album counts as present when its stored version is non-zero or
		// FileHelper.getAlbum gives a non-empty value.
		if (localVersion != 0 || !"".equals(FileHelper.getAlbum(id))) {
			if (imageCache.containsKey(id)) {
				b = imageCache.get(id).get();
				imageView.setImageBitmap(b);
			}

			// A missing key or a cleared reference both reach here. The file is read again and
			// cached again.
			if (b == null) {
				b = FileHelper.readUserAlbum(id, 90, 120, 1);
				if (b != null) {
					imageCache.put(id, new SoftReference<Bitmap>(b));
				}
			}

			if (b == null) {
				int resid = ImageUtil.getUserStatusRes(id, model.getSex());
				imageView.setImageResource(resid);
			} else {
				// The cache holds the original bitmap, so greying for online type 0 or 3 is
				// applied anew on each bind.
				if (onlineType == 0 || onlineType == 3) {
					b = ImageUtil.getGray(b);
				}

				imageView.setImageBitmap(ImageUtil.toRoundCorner(b, 10));
			}
		} else {
			int resid = ImageUtil.getUserStatusRes(id, model.getSex());
			imageView.setImageResource(resid);
		}

		if (remoteVersion > 0 && FileHelper.isSDCardMounted()) {
			if (remoteVersion > localVersion
					|| "".equals(FileHelper.getAlbum(id))) {
				// A finished thread cannot be restarted, so a new one is made when none exists or
				// run has already emptied the queue and exited.
				if (downLoadUserAlbum == null
						|| !downLoadUserAlbum.isRunning()) {
					downLoadUserAlbum = new DownLoadUserAlbum();
				}
				// The remote version is stored as text so run can parse it and save it after a
				// successful download.
				model.setAlbum(remoteVersion + "");
				downLoadUserAlbum.notifyRun(model);
				// A thread already started just picks up the newly queued model.
				if (downLoadUserAlbum.getState() == Thread.State.NEW) {
					downLoadUserAlbum.start();
				}
			}
		}

		// This user id always shows the bundled drawable, replacing whatever avatar was set above.
		if (model.getUserid() == Integer.valueOf("999996")) {
			imageView.setImageBitmap(ImageUtil.toRoundCorner((BitmapFactory
					.decodeResource(context.getResources(), R.drawable.xiaowan)), 10));
		}

		if (onlineType == 2) {
			ivMobile.setVisibility(View.VISIBLE);
			ivMobile.setImageResource(R.drawable.state_leave);
		} else if (state == 1 || state == 2) {
			ivMobile.setVisibility(View.VISIBLE);
			ivMobile.setImageResource(R.drawable.state_phone);
		}
		// These two ids never show the badge, even when the checks above made it visible.
		if (model.getUserid() == Integer.valueOf("999996")
				|| model.getUserid() == Integer.valueOf("490000")) {
			ivMobile.setVisibility(View.GONE);
		}
	}

	/**
	 * Bitmaps are recycled before the cache is cleared. Nulling the thread field makes the next
	 * showUserAlbum create a fresh thread.
	 */
	public void onDestory() {
		Iterator<SoftReference<Bitmap>> it = imageCache.values().iterator();
		while (it.hasNext()) {
			SoftReference<Bitmap> ref = it.next();
			Bitmap b = ref.get();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}

		downLoadUserAlbum = null;
	}

	// 下載用戶的頭像
	private class DownLoadUserAlbum extends Thread {
		private volatile boolean isRunning;
		private Vector<ChatMemberModel> queue;
		private AlbumDownLoad albumDownLoad;
		private HashSet<Integer> downloading;
		private OrganizationDAO dao;

		public DownLoadUserAlbum() {
			queue = new Vector<ChatMemberModel>();
			albumDownLoad = new AlbumDownLoad(getContext());
			downloading = new HashSet<Integer>();
			dao = OrganizationDAO.getInstance();
			isRunning = true;
		}

		/**
		 * Each pass takes the head of the queue under the lock, then downloads outside it so
		 * notifyRun can keep adding. An empty queue clears isRunning and ends the loop rather than
		 * waiting.
		 */
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");

			while (isRunning) {
				ChatMemberModel model = null;
				synchronized (queue) {
					if (!queue.isEmpty()) {
						model = queue.remove(0);
					} else {
						isRunning = false;
						break;
					}
				}

				ECloudApp app = ECloudApp.i();

				boolean downloaded = albumDownLoad.download(app.getLoginInfo()
						.getUserid(), model.getUserid(), 1);
				if (downloaded) {
					dao.saveAlbumUpdateTime(model.getUserid(), Integer
							.parseInt(model.getAlbum()));
				}
			}

			// Sent once per thread run, including after stopRun. The handler was created in the
			// adapter's constructor, so notifyDataSetChanged runs on that thread's looper.
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		/**
		 * The downloading set drops repeat user ids for the whole life of this thread, even after
		 * that user's download has finished.
		 */
		public void notifyRun(ChatMemberModel model) {
			synchronized (queue) {
				if (!downloading.contains(model.getUserid())) {
					downloading.add(model.getUserid());
					queue.add(model);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * Only ends the loop at its next check, so a download already in progress still completes.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	// 更新用戶頭像
	static class UpdateAlbumHandler extends Handler {
		private ChatReplyAdapter adapter;

		public UpdateAlbumHandler(ChatReplyAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	// 点击头像后跳出用户对应的详细信息
	private class AlbumClick implements View.OnClickListener {

		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(View v) {

			if (OrganizationDAO.getInstance()
					.getUserShortInfo(memberModel.getUserid()) == null) {
				return;
			}

			Intent intent = new Intent(context, ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
			intent.putExtra("from_tag", "from_chat");
			context.startActivity(intent);
		}
	}

}
