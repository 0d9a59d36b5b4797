/*
 * Renders platform chat messages in a ListView, using one of five row layouts chosen from the
 * message's direction flag, message type and attachment count. getView inflates a row or reuses
 * one along with its tagged holder, fills the date label through formatTime, and binds news
 * attachments into single or multi slots whose clicks open NewsViewActivity. An attachment image
 * is read from its cached file when that file exists; otherwise an ImageLoadTask thread downloads
 * it, stores the path through PlatFormDao and posts a message to ImageLoadHandler. The handler
 * finds the row if it is still visible and updates its image, progress bar and failure tip. Long
 * clicks on news slots store the attachment index in the ListView's tag before opening the context
 * menu.
 */
package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.NewsViewActivity;
import com.mirero.ecloud.ec.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.ec.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.ec.activity.adapter.holder.ChatItemMultNewsHolder;
import com.mirero.ecloud.ec.activity.adapter.holder.ChatItemSingleNewsHolder;
import com.mirero.ecloud.ec.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class PlatformChatAdapter extends ArrayAdapter<PlatformChat> {
	private LayoutInflater mInflater;
	private PlatFormDao platformDAO;
	/**
	 * formatTime splits this pattern's output on '-' and ' ', so changing the pattern changes what
	 * formatTime can parse.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Month-and-day label shown on single news rows.
	 */
	private final SimpleDateFormat chsdf = new SimpleDateFormat("MM月dd日");
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * builds the adapter, so download results from worker threads are applied to views on that
     * thread.
     */
    private ImageLoadHandler imageLoadHandler;
    private ListView listView;

    public PlatformChatAdapter(Context context, List<PlatformChat> userGroupChats, ListView listView) {
        // Resource id 0 is passed because getView inflates every layout itself.
        super(context, 0, userGroupChats);
        mInflater = LayoutInflater.from(context);
        platformDAO = PlatFormDao.getInstance();
        imageLoadHandler = new ImageLoadHandler(this, listView);
        this.listView = listView;
    }
    
	@Override
	public int getViewTypeCount() {
		// ListView requires each getItemViewType result to lie in the range 0 to 5, and it
		// recycles rows only within the same type.
		return 6;
	}
	
	/**
	 * A flag of 2 maps text to 1 and image to 3. A flag of 1 maps text to 2, news with one
	 * attachment to 4 and news with more than one to 5. For example, flag 1 with "news" and three
	 * attachments gives 5, and every other combination gives 0. getMsgType is dereferenced
	 * directly, so it must not be null.
	 */
	public int getItemViewType(int position){
		PlatformChat plat = getItem(position);
		if(plat.getFromToflag()==2){
			if(plat.getMsgType().equals("text")){
				return 1;
			}else if(plat.getMsgType().equals("image")){
				return 3;
			}
		}else if(plat.getFromToflag()==1){
			if(plat.getMsgType().equals("text")){
				return 2;
			}else if(plat.getMsgType().equals("news")&&(plat.getAttachSize()==1)){
				return 4;
			}else if(plat.getMsgType().equals("news")&&(plat.getAttachSize()>1)){
				return 5;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type == 0){
			// Type 0 rows are never inflated. A recycled convertView is handed back unchanged.
			return convertView != null ? convertView : new View(getContext());
		}
		
		//视图
		View view = null;
		ChatItemHolder holder = null;
		ChatItemTextHolder textHolder = null;
		ChatItemSingleNewsHolder newsHolder = null;
		ChatItemMultNewsHolder multNewsHolder = null;
		ChatItemImageHolder imageHolder = null;
		
		// ListView passes back only a convertView of the same view type, so a reused row's tag
		// always holds the holder class created for that type.
		if (convertView == null) {
			if(type == 1){		//文本信息（来自平台）
				view = mInflater.inflate(R.layout.reader_news_from_text, null);
			}else if(type == 3){		//图片信息（来自平台)
				view = mInflater.inflate(R.layout.reader_news_from_image, null);
			}else if(type == 2){		//文本信息
				view = mInflater.inflate(R.layout.reader_news_text, null);
			}else if(type == 4){		//单条消息
				view = mInflater.inflate(R.layout.reader_news_single_news, null);
			}else if(type == 5){		//多条消息
				view = mInflater.inflate(R.layout.reader_news_mult_news, null);
			}
			
			// Types 1 and 2 use different layouts but share ChatItemTextHolder, so both layouts
			// must provide the views that holder looks up.
			if(type ==1||type ==2){
				textHolder = new ChatItemTextHolder(view);
				view.setTag(textHolder);
				holder = textHolder;
			}else if(type == 3){
				imageHolder = new ChatItemImageHolder(view);
				view.setTag(imageHolder);
				holder = imageHolder;
			}else if(type == 4){
				newsHolder = new ChatItemSingleNewsHolder(view);
				view.setTag(newsHolder);
				holder = newsHolder;
			}else if(type == 5){
				multNewsHolder = new ChatItemMultNewsHolder(view);
				view.setTag(multNewsHolder);
				holder = multNewsHolder;
			}
		} else {
			view = convertView;
			holder = (ChatItemHolder) view.getTag();
		}
   
		// Casting again gives one binding path for both new and reused rows. Type 3 needs no cast
		// because only the base holder's date label is set for it.
		if(type ==1||type ==2){
			textHolder = (ChatItemTextHolder) holder;
		}else if(type == 4){
			newsHolder = (ChatItemSingleNewsHolder)holder;
		}else if(type == 5){
			multNewsHolder = (ChatItemMultNewsHolder)holder;
		}
		
		final PlatformChat chat = getItem(position);
		// The time is multiplied by 1000L because it is in seconds, and the long literal keeps the
		// product from overflowing an int. For example, 1,700,000,000 seconds becomes
		// 1,700,000,000,000 ms.
		Date d = new Date(chat.getChattime()*1000L);
		String chatTime = sdf.format(d);
		chatTime = formatTime(chatTime);
			
		holder.getTvChatDate().setText(chatTime);
		if(type ==1||type ==2){
			textHolder.getTvContent().setText(chat.getContent());
		}else if(type == 4){
			ArrayList<ChatAttachment> attachs = chat.getChatAttachs();
			// An empty attachment list is handed to loadPlatformChatAttach, and index 0 is read
			// right after, so binding depends on that call filling the chat's own list.
			if(attachs.size() == 0){
				this.platformDAO.loadPlatformChatAttach(chat.getId(), attachs);
			}
			ChatAttachment a = attachs.get(0);
			newsHolder.getTvNewsTitle().setText(a.getAttachname());
			newsHolder.getTvNewsContent().setText(a.getAttachdesc());
			String newsDate = chsdf.format(d);
			newsHolder.getTvNewsDate().setText(newsDate);
			// 设置监听
			newsHolder.getNewsLayout().setOnClickListener(
					new SingleNewsOnClick(chat.getPid(), a.getAttachlink()));
			// Writes attachment index 0 into the ListView tag, consumes the long click and opens the
			// context menu itself.
			newsHolder.getNewsLayout().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// 标识位置
					listView.setTag(0);
					v.showContextMenu();
					return true;
				}
			});
			// Sets the photo from the cached file or starts a download, using position so the
			// handler can find this row later.
			this.setSingleNewsImage(newsHolder, a, position);
		}else if(type == 5){
			ArrayList<ChatAttachment> attachs = chat.getChatAttachs();
			if(attachs.size() == 0){
				this.platformDAO.loadPlatformChatAttach(chat.getId(), attachs);
			}
			ChatAttachment a = attachs.get(0);
			// Captured as a final value for the bottom slot's long-click listener.
			final int itemCount = attachs.size();
			multNewsHolder.getTvNewsTitleInImage().setText(a.getAttachname());
			multNewsHolder.getTopSlotLayout().setOnClickListener(new SingleNewsOnClick(chat.getPid(), 
					a.getAttachlink()));
			multNewsHolder.getTopSlotLayout().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// 标识位置
					listView.setTag(0);
					v.showContextMenu();
					return true;
				}
			});
			// ImageLoadHandler finds this slot with findViewWithTag, so the tag must be the same
			// attachment object that the download task sends back.
			multNewsHolder.getTopSlotLayout().setTag(a);
			this.setMultNewsImage(multNewsHolder, a, position);
			// The first attachment fills the top slot, the last fills the bottom slot, and indices
			// 1 through lastIdx-1 go into the middle container. With 4 attachments the middle
			// holds 1 and 2, and with 2 attachments the middle is empty.
			int lastIdx = itemCount - 1;
			ChatAttachment lastA = attachs.get(lastIdx);
			multNewsHolder.getBottomSlotLayout().setTag(lastA);
			this.setMultBottomNews(multNewsHolder.getBottomSlotLayout(), lastA, position);
			multNewsHolder.getBottomSlotLayout().setOnClickListener(new SingleNewsOnClick(chat.getPid(), 
					lastA.getAttachlink()));
			multNewsHolder.getBottomSlotLayout().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// 标识位置
					listView.setTag(itemCount - 1);
					v.showContextMenu();
					return true;
				}
			});
			// 设置中间的附件
			LinearLayout containerLayout = multNewsHolder.getNewsItemContainer();
			// A recycled row may still hold middle slots from another chat, so the container is
			// cleared before new slots are added.
			containerLayout.removeAllViews();
			if(attachs.size() >= 2){
				for(int i = 1; i < lastIdx ; i++){
					a = attachs.get(i);
					View itemView = mInflater.inflate(R.layout.reader_news_item_slot_middle, null);
					// Tagged with its attachment so a finished download can locate this slot.
					itemView.setTag(a);
					this.setMultBottomNews(itemView, a, position);
					// 添加到container
					containerLayout.addView(itemView);
					itemView.setOnClickListener(new SingleNewsOnClick(chat.getPid(), a.getAttachlink()));
					// A final copy of the loop index for the anonymous listener to capture.
					final int slotIdx = i;
					itemView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// 标识位置
							listView.setTag(slotIdx);
							v.showContextMenu();
							return true;
						}
					});
				}
			}
		}
		return view;
	}
	
	/**
	 * Fills the title and cover of a middle or bottom slot. The progress bar is hidden first and
	 * shown again only when a download starts.
	 */
	private void setMultBottomNews(View itemLayout, ChatAttachment a, int position){
		TextView textView = (TextView) itemLayout.findViewById(R.id.title);
		textView.setText(a.getAttachname());
		
		// 图片
		ImageView photo = (ImageView) itemLayout.findViewById(R.id.cover);
		ProgressBar imgloadBar = (ProgressBar) itemLayout.findViewById(R.id.loading_tips);
		imgloadBar.setVisibility(View.GONE);
		
		boolean isImageDownload = false;
		// An empty path, or a path whose file is missing, counts as not downloaded. A task is
		// started only when an attachment URL exists.
		if(!TextUtils.isEmpty(a.getAttachpath())){
			File file = new File(a.getAttachpath());
			if(file.exists()){
				isImageDownload = true;
				photo.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
			}
		}
		
		if(!isImageDownload){
			if(!TextUtils.isEmpty(a.getAttachurl())){
				imgloadBar.setVisibility(View.VISIBLE);
				new ImageLoadTask(a, position).start();
			}
		}
	}
	
	/**
	 * Works like setMultBottomNews but uses the single-news holder's photo and loading bar.
	 */
	private void setSingleNewsImage(ChatItemSingleNewsHolder newsHolder, ChatAttachment a, int position){
		newsHolder.getLoadingBar().setVisibility(View.GONE);
		boolean isImageDownload = false;
		if(!TextUtils.isEmpty(a.getAttachpath())){
			File file = new File(a.getAttachpath());
			if(file.exists()){
				isImageDownload = true;
				newsHolder.getIvNewsPhoto().setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
			}
		}
		if(!isImageDownload){
			if(!TextUtils.isEmpty(a.getAttachurl())){
				newsHolder.getLoadingBar().setVisibility(View.VISIBLE);
				new ImageLoadTask(a, position).start();
			}
		}
	}
	
	/**
	 * Binds the top slot's image in a multi-news row using the multi holder's views.
	 */
	private void setMultNewsImage(ChatItemMultNewsHolder multHolder, ChatAttachment a, int position){
		boolean isImageDownload = false;
		if(!TextUtils.isEmpty(a.getAttachpath())){
			File file = new File(a.getAttachpath());
			if(file.exists()){
				isImageDownload = true;
				multHolder.getIvNewsPhoto().setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
			}
		}
		if(!isImageDownload){
			if(!TextUtils.isEmpty(a.getAttachurl())){
				multHolder.getImgLoadingBar().setVisibility(View.VISIBLE);
				new ImageLoadTask(a, position).start();
			}
		}
	}
	
	
	/**
	 * Expects "yyyy-MM-dd HH:mm". A time of 09:05 on the current day becomes "今天  09:05", and
	 * yesterday's becomes the yesterday string plus "09:05". An earlier day in the current year
	 * drops the year to leave "MM-dd HH:mm", and other years return the input unchanged.
	 */
	private String formatTime(String time) {
		// Input missing '-' or ' ' yields an empty label instead of a parse attempt.
		if (time.indexOf("-") == -1 || time.indexOf(" ") == -1) {
			return "";
		}

		Calendar c = Calendar.getInstance();

		int currentYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 to match the parsed month.
		int currentMonth = c.get(Calendar.MONTH) + 1;
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		// The current values are read first, and then c is moved back one day so it can serve as
		// the yesterday comparison.
		c.add(Calendar.DAY_OF_MONTH, -1);

		int year = Integer.valueOf(time.substring(0, time.indexOf("-")));

		// The month is the text between the first and last '-', and the day is the text between
		// the last '-' and the space.
		int month = Integer.valueOf(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));

		int day = Integer.valueOf(time.substring(time.lastIndexOf("-") + 1, time.indexOf(" ")));

		String timeStr = time.substring(time.indexOf(" ") + 1);

		if ((currentYear == year) && (currentMonth == month) && (currentDay == day)) {
			time = "今天  " + timeStr;
		} else if ((c.get(Calendar.YEAR) == year) && (c.get(Calendar.MONTH) + 1 == month) && (c.get(Calendar.DAY_OF_MONTH) == day)) {

			time = ECloudApp.i().getResources().getString(R.string.yesterday)
					+ timeStr;
		} else if (currentYear == year) {
			time = time.substring(time.indexOf("-") + 1);
		}

		return time;
	}
	
	/**
	 * Static class, so the adapter and ListView it updates are held through explicit fields.
	 */
	private static class ImageLoadHandler extends Handler {
		private PlatformChatAdapter adapter;
		private ListView listView;
		
		public ImageLoadHandler(PlatformChatAdapter adapter, ListView listView) {
			this.adapter = adapter;
			this.listView = listView;
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the adapter position, obj the attachment, and what is 0 on success or 1
			// on failure.
			int position = msg.arg1;
			ChatAttachment a = (ChatAttachment) msg.obj;
			int type = this.adapter.getItemViewType(position);
			int firstItem = listView.getFirstVisiblePosition();
			// Subtracting the first visible position turns the adapter position into a child
			// index. A row scrolled out of view gives null and no update, and its next bind reads
			// the stored path instead.
			View convertView = listView.getChildAt(position - firstItem); 
			if (convertView != null) {
				if (type == 4) {// 单条消息
					ImageView iv = (ImageView) convertView
							.findViewById(R.id.reader_app_item_photo_iv);
					ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.item_loading_pb);
					TextView downloadImgTips = (TextView) convertView
							.findViewById(R.id.download_fail_tips);
					progressBar.setVisibility(View.GONE);
					if (msg.what == 1) {
						downloadImgTips.setVisibility(View.VISIBLE);
					} else {// 加载成功
						downloadImgTips.setVisibility(View.GONE);
						File file = new File(a.getAttachpath());
						if (file.exists()) {
							iv.setImageBitmap(ImageUtil.decodeImage(file
									.getAbsolutePath()));
						}
					}
				}else if(type == 5){
					// findViewWithTag compares tags with equals, matching the slot that getView
					// tagged with this attachment.
					View itemLayout = convertView.findViewWithTag(a);
					if(itemLayout == null){
						return;
					}
					ImageView targetView;
					ProgressBar imgloadBar;
					View imgloadTipsView;
					// The top slot and the other slots use different view ids for their image,
					// progress bar and failure tip.
					if(itemLayout.getId() == R.id.topSlot){// 头部Slot
						targetView = (ImageView) itemLayout.findViewById(R.id.reader_app_item_photo_iv);
						imgloadBar = (ProgressBar) itemLayout.findViewById(R.id.item_loading_pb);
						imgloadTipsView = itemLayout.findViewById(R.id.download_fail_tips);
					}else{
						targetView = (ImageView) itemLayout.findViewById(R.id.cover);
						imgloadBar = (ProgressBar) itemLayout.findViewById(R.id.loading_tips);
						imgloadTipsView = itemLayout.findViewById(R.id.loadimage_fail_tips);
					}
					imgloadBar.setVisibility(View.GONE);
					if (msg.what == 1) {
						imgloadTipsView.setVisibility(View.VISIBLE);
					} else {// 加载成功
						imgloadTipsView.setVisibility(View.GONE);
						File file = new File(a.getAttachpath());
						if (file.exists()) {
							targetView.setImageBitmap(ImageUtil.decodeImage(file
									.getAbsolutePath()));
						}
					}
				}
			}
		}
	}
	
	// 图片加载Task
	private class ImageLoadTask extends Thread{

		private PlatFormDao platformDAO;
		private ChatAttachment attachment;
		private int position;
		
		public ImageLoadTask(ChatAttachment attachment, int position) {
			this.attachment = attachment;
			this.platformDAO = PlatFormDao.getInstance();
			this.position = position;
		}

		@Override
		public void run() {
			// Obtaining the message from imageLoadHandler sets that handler as its target for
			// sendMessage.
			Message msg = imageLoadHandler.obtainMessage();
			msg.arg1 = position;
			HttpsURLConnection conn = null;
			try {
				URL url = new URL(this.attachment.getAttachurl());
				// A URL that does not open an HttpsURLConnection throws on this cast, and the
				// catch below reports it as a failure.
				conn = (HttpsURLConnection) url.openConnection();
				// Connect and read each time out after 30,000 ms.
				conn.setConnectTimeout(1000 * 30);
				conn.setReadTimeout(1000 * 30);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "close");
				conn.connect();

				// Only status 200 counts as success, and any other status clears the path and
				// reports failure.
				if (conn.getResponseCode() == 200) {
					InputStream stream = conn.getInputStream();

					byte[] temp = new byte[1024];

					int i = 0;

					// The file name is the URL text after the last '/', and it is appended
					// directly to FileHelper.wxservice_news.
					String name = getFileName(this.attachment.getAttachurl());

					FileOutputStream fos = new FileOutputStream(
							FileHelper.wxservice_news + name);

					while ((i = stream.read(temp, 0, temp.length)) != -1) {
						fos.write(temp, 0, i);
					}

					fos.close();
					stream.close();
					// The path is set on the same attachment object the adapter binds, so a later
					// getView finds the file, and it is also stored through the DAO.
					this.attachment.setAttachpath(FileHelper.wxservice_news
							+ name);
					this.platformDAO.updatePlatformChatAttach(
							FileHelper.wxservice_news + name,
							attachment.getId());
					msg.what = 0;
				} else {
					msg.what = 1;
					// The path is reset to empty, which the binding methods treat as not
					// downloaded.
					this.attachment.setAttachpath("");
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.attachment.setAttachpath("");
				msg.what = 1;
			}finally{
				if(conn != null){
					conn.disconnect();
				}
			}
			// Set after the try so both success and failure results reach the handler.
			msg.obj = attachment;
			imageLoadHandler.sendMessage(msg);
		}

		private String getFileName(String url) {
			// A URL with no '/' returns the whole string, since lastIndexOf gives -1.
			return url.substring(url.lastIndexOf("/") + 1);
		}
		
	}
    // 单条信息的处理类
	private class SingleNewsOnClick implements View.OnClickListener {
    	/** 文章ID **/
    	private int pid;
    	/** 文章链接 **/
    	private String url;
    	
		/**
		 * Holds the chat's pid and the attachment link passed to NewsViewActivity.
		 */
		public SingleNewsOnClick(int pid, String url) {
			this.pid = pid;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// Both values go into the intent as "pid" and "url" extras and are started from the
			// adapter's context.
			Intent intent = new Intent(PlatformChatAdapter.this.getContext(), NewsViewActivity.class);
			intent.putExtra("pid", this.pid);
			intent.putExtra("url", this.url);
			PlatformChatAdapter.this.getContext().startActivity(intent);
		}
    }
}
