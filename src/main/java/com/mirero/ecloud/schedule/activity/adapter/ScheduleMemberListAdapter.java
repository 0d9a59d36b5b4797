/*
 * Fills the member grid of a schedule chat with add, delete and blank cells and with member cells
 * that show a name, an avatar and a status badge. An avatar is taken from a soft-reference cache
 * keyed by user id, then from a file, and otherwise falls back to a default status image. Offline
 * types are shown in gray and every avatar gets rounded corners. When the server's album time is
 * newer than the local one, or no local album is found, the member is queued to one background
 * download thread. That thread stores the new update time and signals a handler, which refreshes
 * the list so rows rebind from the saved files. onDestory recycles cached bitmaps and stops the
 * thread.
 */
package com.mirero.ecloud.schedule.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ScheduleMemberListAdapter extends ArrayAdapter<ChatMemberModel> {
	private Context context;
	private LayoutInflater mInflater;
	private UpdateAlbumHandler updateAlbumHandler;
	private DownLoadUserAlbum downLoadUserAlbum;
	/**
	 * A cleared reference simply causes a fresh read from file in showUserAlbum.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

	private boolean isDeleteStatus = false;
	/**
	 * Holds the adapter explicitly and only calls notifyDataSetChanged; the message content is
	 * ignored.
	 */
	static class UpdateAlbumHandler extends Handler {
		private ScheduleMemberListAdapter adapter;

		public UpdateAlbumHandler(ScheduleMemberListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	public ScheduleMemberListAdapter(Context context, List<ChatMemberModel>list) {
		super(context, 0, list);
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Handler() binds to the looper of the constructing thread, so refreshes posted by the
		// download thread run on that thread.
		this.updateAlbumHandler = new UpdateAlbumHandler(this);
	}
	public void setDeleteStatus(boolean isDeleteStatus){
		this.isDeleteStatus=isDeleteStatus;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel model = this.getItem(position);
		ScheduleMemberHolder item;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.im_chat_members_item, null);
			item=new ScheduleMemberHolder(convertView);
			convertView.setTag(item);
		}else{
			item = (ScheduleMemberHolder)convertView.getTag();
		}
		
		// Reset for recycled views; showUserAlbum can show the badge again, and only member rows
		// reach it.
		item.leaveico.setVisibility(View.GONE);
		// item types: 1 add button, 2 delete button, 3 blank cell, otherwise a member
		if(model.getItemtype()==1){
			item.ivDeleteIco.setVisibility(View.GONE);
			item.icon.setImageResource(R.drawable.im_member_add_button_selector);
			item.icon.setVisibility(View.VISIBLE);
			item.title.setText("");
		}else if(model.getItemtype()==2){
			item.ivDeleteIco.setVisibility(View.GONE);
			if(isDeleteStatus){
				item.icon.setVisibility(View.GONE);
			}else{
				item.icon.setVisibility(View.VISIBLE);
			}
			item.icon.setImageResource(R.drawable.im_member_del_button_selector);
			item.title.setText("");
		}else if(model.getItemtype()==3){
			item.ivDeleteIco.setVisibility(View.GONE);
			item.ivEditIcon.setVisibility(View.GONE);
			item.icon.setVisibility(View.GONE);
			item.title.setText("");
		}else{
			if(isDeleteStatus){
				item.ivDeleteIco.setVisibility(View.VISIBLE);
				item.icon.setVisibility(View.GONE);
			}else{
				item.ivDeleteIco.setVisibility(View.GONE);
			}
			item.icon.setVisibility(View.VISIBLE);
	        showNameText(model,item);
	        showUserAlbum(model,item);
		}
		
		return convertView;
	}
	
	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel model, ScheduleMemberHolder item) {
		// A nonzero state draws the name in blue1 and zero draws it in black.
		if(model.getState()!=0){
			item.title.setTextColor(this.context.getResources().getColor(
					R.color.blue1));
		}else{
			item.title.setTextColor(this.context.getResources().getColor(
					R.color.black));
		}
		item.title.setText(model.getUsername());
	}

	private void showUserAlbum(ChatMemberModel model, ScheduleMemberHolder item) {
		int uid = model.getUserid();
		// Local and server album update times for this user, compared below to decide on a
		// download.
		int caUpdateTime=OrganizationDAO.getInstance().getAlbumUpdateTime(uid);
		int saUpdateTime=OrganizationDAO.getInstance().getSerAlbumUpdateTime(uid);
		int state = model.getState();
		
		int onlineType = ECloudApp.i().getUserOnLineType(uid);
		
	    // Without a local update time and with an empty album from FileHelper, the status image is
	    // used and no file read is attempted.
	    if(caUpdateTime == 0 && ( "").equals(FileHelper.getAlbum(uid))){
	    	int res = ImageUtil.getUserStatusRes(uid, model.getSex());
			item.icon.setImageResource(res);
	    }else{
	    	Bitmap bitmap = null;
	    	if(this.imageCache.containsKey(uid)){
	    		// The entry may exist with its bitmap already reclaimed, so null is checked next.
	    		bitmap = this.imageCache.get(uid).get();
	    	}
	    	if(bitmap == null){
	    		bitmap = FileHelper.readUserAlbum(uid, 90, 120,1);
	    		if(bitmap != null){
	    			// The cache keeps the bitmap as read; graying and rounding are applied again
	    			// on every bind.
	    			imageCache.put(uid, new SoftReference<Bitmap>(bitmap));
	    		}
	    	}
	    	if(bitmap == null){
	    		int res = ImageUtil.getUserStatusRes(uid, model.getSex());
				item.icon.setImageResource(res);
	    	}else{
	    		// Online types 0 and 3 are grayed before the radius-10 corners are applied.
	    		if(onlineType == 0 || onlineType == 3){
					bitmap = ImageUtil.getGray(bitmap);
				}
	    		bitmap = ImageUtil.toRoundCorner(bitmap, 10);
    			item.icon.setImageBitmap(bitmap);
	    	}
	    }
		if (saUpdateTime > 0 && FileHelper.isSDCardMounted()) {
			if (saUpdateTime > caUpdateTime || ( "").equals(FileHelper.getAlbum(uid))) {
				// One downloader is reused while it runs; a new thread starts only when none
				// exists or the last one has stopped.
				if (this.downLoadUserAlbum == null
						|| !this.downLoadUserAlbum.isRunning()) {
					this.downLoadUserAlbum = new DownLoadUserAlbum();
					this.downLoadUserAlbum.start();
				}
				// The server time travels in the album field so the thread can save it as the
				// local update time after a successful download.
				model.setAlbum( saUpdateTime+"");
				this.downLoadUserAlbum.notifyRun(model);
			}
		}
		
		// Online type 2 shows the leave badge; otherwise state 1 or 2 shows the phone badge, and
		// every other case keeps the reset hidden badge.
		if (onlineType == 2) {
			item.leaveico.setVisibility(View.VISIBLE);
			item.leaveico.setImageResource(R.drawable.state_leave);
		} else {
			if (state == 1 || state == 2) {
				item.leaveico.setVisibility(View.VISIBLE);
				item.leaveico.setImageResource(R.drawable.state_phone);
			}
		}
		
	}




	
	private class DownLoadUserAlbum extends Thread {
		/**
		 * The queue's own monitor guards it together with downloading; notifyRun and stopRun
		 * notify it to wake run.
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private boolean isRunning;
		private AlbumDownLoad albumDownLoad;
		/**
		 * Ids are never removed, so each user is queued at most once for the life of this thread,
		 * whether the download succeeds or fails.
		 */
		private HashSet<Integer> downloading;
		private OrganizationDAO dao;

		public DownLoadUserAlbum() {
			this.albumDownLoad = new AlbumDownLoad(getContext());
			this.downloading = new HashSet<Integer>();
			this.dao = OrganizationDAO.getInstance();
			this.isRunning = true;
		}

		public void run() {
			Log.v("ScheduleMemberListAdapter", "下载用户头像");
			// Each time the queue is drained a refresh is posted and the thread waits for more
			// members until stopRun is called. One more refresh is posted after the loop.
			while (this.isRunning) {
				ChatMemberModel model;
				synchronized (this.queue) {
					if (this.queue.isEmpty()) {
						// Refreshes the list before each wait, so rows rebind with the albums
						// saved so far.
						updateAlbumHandler.sendEmptyMessage(0);
						try {
							this.queue.wait();
						} catch (InterruptedException e) {
							// An interrupt while waiting ends the loop, and the final refresh
							// below still runs.
							break;
						}
						continue;
					}

					model = this.queue.remove(0);
				}
				// The download runs outside the lock, so notifyRun is not blocked during network
				// work.
				boolean success = this.albumDownLoad.download(
						ECloudApp.i().getLoginInfo().getUserid(), model
								.getUserid(), 1);
				if (success) {
					// The update time is saved only after success; a failure keeps the old time.
					this.dao.saveAlbumUpdateTime(model.getUserid(),
							Integer.parseInt(model.getAlbum()));
				}
				
			}
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		public void notifyRun(ChatMemberModel model) {
			synchronized (this.queue) {
				if (!this.downloading.contains(model.getUserid())) {
					this.downloading.add(model.getUserid());
					this.queue.add(model);
					this.queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return this.isRunning;
		}

		/**
		 * Clearing the flag and notifying under the lock wakes a waiting run, which then leaves
		 * the loop. A download in progress finishes first.
		 */
		public void stopRun() {
			synchronized (this.queue) {
				this.isRunning = false;
				this.queue.notify();
			}
		}

	}
	
	/**
	 * Recycles cached bitmaps that are still live, clears the cache and stops the downloader.
	 * Setting the downloader to null lets a later showUserAlbum start a new thread.
	 */
	public void onDestory() {

		for (SoftReference<Bitmap> bitmap : imageCache.values()) {
			Bitmap bt = bitmap.get();
			if(bt != null && !bt.isRecycled()){
				bt.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if (this.downLoadUserAlbum != null) {
			this.downLoadUserAlbum.stopRun();
		}
		this.downLoadUserAlbum = null;
	}

}
