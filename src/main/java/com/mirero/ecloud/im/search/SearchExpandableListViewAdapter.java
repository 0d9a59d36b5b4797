/*
 * Supplies an ExpandableListView of search results. Group headers come from fatherList, and each
 * child is a list of ChatModel matches that belong to one conversation. getChildView draws a row
 * from the first model: an avatar picked by chat type and group type, the title, the matched text
 * tinted with key, and unread marks. Tapping the row opens either the full match list or the chat
 * itself. Drawing a row also reads DAOs, the controller and the app's hide-status map. It can
 * request group or user info and can store a changed group name.
 */
package com.mirero.ecloud.im.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchExpandableListViewAdapter extends
		BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	private List<String> fatherList;

	/**
	 * Indexed [group][child]. Each innermost list holds the matches for one conversation.
	 */
	private ArrayList<ArrayList<ArrayList<ChatModel>>> childList;
	private ECloudApp app;
	/**
	 * Maps a chat id to a status taken from the app. Status 1 shows the notify icon and marks
	 * unread messages with a "[n]" prefix instead of the number badge.
	 */
	private HashMap<String, Integer> hideStatus = null;

	private PlatFormDao platformDAO;

	private Context mContext;

	private ConversationController mController;

	/**
	 * The search text. It is used for highlighting and passed on to SearchResultListActivity.
	 */
	private String key;

	private ExpandableListView listView;

	private Context context;

	public SearchExpandableListViewAdapter(Context context,
			List<String> fatherList, ArrayList<ArrayList<ArrayList<ChatModel>>> childList, ConversationController controller, String key, ExpandableListView listView) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (ECloudApp) context.getApplicationContext();
		platformDAO = PlatFormDao.getInstance();
		hideStatus = app.getHideStatus();
		this.context = context;
		this.listView = listView;
		this.fatherList = fatherList;
		this.childList = childList;
		mContext = context;
		this.mController = controller;
		this.key = key;
	}

	@Override
	public int getGroupCount() {
		// At most two groups are reported. For example, three titles give 2, so childList needs at
		// least as many entries as the count returned.
		if (fatherList.size() > 1) {
			return 2;
		} else if (fatherList.size() == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, reported as stable.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		// A new header view is inflated on every call, and convertView is not reused.
		View view = View.inflate(parent.getContext(), R.layout.search_list_father_item, null);
		TextView tv = (TextView) view.findViewById(R.id.share_title);
		tv.setText(fatherList.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Each row is inflated fresh, so no state carries over from a recycled row.
		convertView = mInflater.inflate(R.layout.im_recent_chat_item, null);
		RelativeLayout tempLayout = (RelativeLayout) convertView
				.findViewById(R.id.im_recent_chat_item_rv);
		ImageView iv_notifyicon = (ImageView) convertView
				.findViewById(R.id.iv_notifyicon);
		ImageView iv_icon = (ImageView) convertView
				.findViewById(R.id.contact_logo_iv);
		TextView tv_title = (TextView) convertView
				.findViewById(R.id.contact_name_tv);
		TextView tv_desc = (TextView) convertView
				.findViewById(R.id.tv_lastChatContent);
		TextView tv_date = (TextView) convertView
				.findViewById(R.id.contact_time_tv);
		TextView tv_sum = (TextView) convertView
				.findViewById(R.id.contact_unread_tv);
		ImageView iv_newnotice = (ImageView) convertView
				.findViewById(R.id.iv_newnotice);
		ArrayList<ChatModel> models = childList.get(groupPosition).get(childPosition);

		// A null or empty match list returns a blank row with no click handler.
		if ((models == null) || (models.size() == 0)) {
			return convertView;
		}
		ChatModel model = models.get(0);
		tempLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With more than one match, the whole list and key go to SearchResultListActivity.
				// With exactly one match, ChatActivity opens straight away with that model's
				// subject, chat id, chat type and content.
				if (models.size() > 1){
					Intent intent = new Intent(context, SearchResultListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("models", models);
					bundle.putString("key", key);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else if (models.size() > 0) {
					ChatModel model = models.get(0);

					Intent intent = new Intent(context.getApplicationContext(),
							ChatActivity.class);
					intent.putExtra("subject", model.getSubject());
					intent.putExtra("chatid", model.getChatid());
					intent.putExtra("chattype", model.getChattype());
					intent.putExtra("content", model.getContent());
					context.startActivity(intent);
				}
			}
		});

		if (model != null) {

			iv_notifyicon.setVisibility(View.GONE);
			// Stays 0 unless hideStatus holds 1 for this chat id. The unread display further down
			// reads it.
			int hasNotifySign = 0;//默认不显示 提示图标
			String pid = model.getChatid();
			if (hideStatus.containsKey(pid)) {
				int status = hideStatus.get(pid);
				if (status == 1) {
					iv_notifyicon.setVisibility(View.VISIBLE);
					hasNotifySign = 1;//显示提示图标，表示未读消息不以数字的方式提示了，需要以【新消息】的方式提示
				}

			}
			// For chat type 1 with group type 3, a composite avatar is built from the stored
			// members. Group info is requested when the controller's timespan for the chat is
			// older than its create time. Group type 1 replaces the unread count with the platform
			// group count for the logged-in user, where 0 or below becomes 0.
			if (model.getChattype() == 1) {

				if (model.getGrouptype() == 3) { // 新建群聊默认使用群组头像
					iv_icon.setImageResource(R.drawable.group_default);

					if (mController.getGroupTimespan(model
							.getChatid()) < model.getCreateTime()) {

						mController.getGroupInfo(model.getChatid(),
								model.getCreateTime());
					}
					ArrayList<ChatMemberModel> groupMembers = ChatDAO
							.getInstance()
							.loadChatMember(model.getChatid());
					Bitmap bitmap = ImageUtil.createCGroupIcon(
							groupMembers, app);

					if (bitmap != null) {
						iv_icon.setImageBitmap(ImageUtil
								.toRoundCorner(bitmap, 10));
					}
				} else if (model.getGrouptype() == 1) { // 公众号 的群发消息
					iv_icon.setImageResource(R.drawable.face_sgroup_icon);
					int count = platformDAO.getPlatGroupUnReadCount(app
							.getLoginInfo().getUserid());
					if (count > 0) {
						model.setUnReadCount(count);
					} else {
						model.setUnReadCount(0);
					}
				} else if (model.getGrouptype() == 0) {
					iv_icon.setImageResource(R.drawable.service_default_ico);
				}

			} else if (model.getChattype() == 2) { // 会话群聊
				// Chat type 2 builds the avatar from the stored group members. It then takes the
				// stored group name as the subject and writes it back when it differs from the
				// model's subject.
				ArrayList<ChatMemberModel> groupMembers = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(model.getChatid(),
						groupMembers);

				Bitmap bitmap = ImageUtil.createCGroupIcon(groupMembers,
						app);

				if (bitmap != null) {
					iv_icon.setImageBitmap(ImageUtil.toRoundCorner(bitmap,
							10));
				}

				String name = ChatDAO.getInstance().getFGroupName(
						model.getChatid());

				if (!name.equals(model.getSubject())) {
					ChatDAO.getInstance().updateGroupName(model.getChatid(),
							name);
				}
				model.setSubject(name);
			} else if (model.getChattype() == 100) { // 无效群聊
				iv_icon.setImageResource(R.drawable.invalid_group_icon);
			} else if (model.getChattype() == 6) {
				if (model.getGrouptype() == 5) {
					iv_icon.setImageResource(R.drawable.csair_hot_icon);
				}
			} else if (model.getChattype() == 7) {
				// Chat type 7 uses the creator's stored album when its update time is above 0.
				// Otherwise it falls back to the status icon picked by user id and sex.
				int userId = model.getCreatorid();
				OrganizationDAO orgDao = OrganizationDAO.getInstance();
				int albumUpdateTime = orgDao.getAlbumUpdateTime(userId);
				app.getUserLogintype(userId);
				app.getUserOnLineType(userId);
				Bitmap bitmap = null;
				if (albumUpdateTime > 0) {
					bitmap = FileHelper.readUserAlbum(userId, 90, 120, 1);
					if (bitmap != null) {
						bitmap = ImageUtil.toRoundCorner(bitmap, 10);
						iv_icon.setImageBitmap(bitmap);
					}
				} 
				if (bitmap == null) {
					iv_icon.setImageResource(ImageUtil.getUserStatusRes(
							userId, model.getSex()));
				}
			} else if (model.getChattype() == 0) {//单聊
				try {

					// The chat id is read as a user id. A non-numeric id throws, is caught and
					// logged below, and leaves the icon as already set.
					int userId = Integer.parseInt(model.getChatid());

					OrganizationDAO orgDao = OrganizationDAO.getInstance();
					int albumUpdateTime = orgDao.getAlbumUpdateTime(userId);
					int serverAlbumUpdateTime = orgDao
							.getSerAlbumUpdateTime(userId);
					app.getUserLogintype(userId);
					app.getUserOnLineType(userId);
					Bitmap bitmap = null;
					// The album is read when the local update time is set or an album path exists.
					// A newer server time requests user info with 1, and no album requests it with
					// 0.
					if (albumUpdateTime > 0 || !"".equals(FileHelper.getAlbum(userId))) {// 头像存在
						bitmap = FileHelper.readUserAlbum(userId, 90, 120,1);

						if (bitmap != null) {
							bitmap = ImageUtil.toRoundCorner(bitmap, 10);
							iv_icon.setImageBitmap(bitmap);
						}
						if (serverAlbumUpdateTime > albumUpdateTime) {// 有更新
							ECloudApp.i().getUserInfo(userId, 1);
						}
					} else {// 默认头像

						ECloudApp.i().getUserInfo(userId, 0);

					}
					if (bitmap == null)
						iv_icon.setImageResource(ImageUtil.getUserStatusRes(userId, model.getSex()));

					// This one user id always gets the built-in rounded avatar, replacing whatever
					// was set above.
					if (userId == Integer.valueOf("999996")) { // 小万头像
						iv_icon.setImageBitmap(ImageUtil
								.toRoundCorner(BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.xiaowan), 10));
					}
				} catch (Exception e) {
					e.printStackTrace();
					DBLog.write_V39_Mesage("converstionadapter chat single exception==> " + e.getMessage());
				}

			}

			tv_title.setText(model.getSubject());

			if(models.size() > 1){
				// With several matches the description shows their count. For example, 4 fills
				// related_chat_records with "4".
				tv_desc.setText(String.format(mContext.getString(R.string.related_chat_records), String.valueOf(models.size())));
			} else{
				String msg=model.getContent();
				if (!TextUtils.isEmpty(msg)) {
					// The match is case-insensitive. For example, key "ab" in "xABy" gives
					// fromIndex 1 and endIndex 3, so "AB" turns green.
					int fromIndex = msg.toLowerCase().indexOf(key.toLowerCase());
					if (fromIndex >= 0){
						int endIndex = fromIndex + key.length();
						SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN); // 指定部分文字颜色
						ssb.setSpan(colorSpan, fromIndex, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_desc.setText(ssb);
					}
					else{
						// When key is not found, the whole message is tinted green.
						SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN); // 指定部分文字颜色
						ssb.setSpan(colorSpan, 0, msg.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_desc.setText(ssb);
					}
				} else {
					tv_desc.setText("");
				}
			}

			// The date is never shown in search rows, and both unread marks start hidden.
			tv_date.setVisibility(View.INVISIBLE);

			tv_sum.setVisibility(View.GONE);
			iv_newnotice.setVisibility(View.GONE);
			if (model.getUnReadCount() > 0){

				// With the notify sign, the new-notice icon shows and the count is put in front of
				// the description text. For example, 5 unread gives "[5]…".
				if (hasNotifySign == 1){ //显示【新消息】
					iv_newnotice.setVisibility(View.VISIBLE);
					String content = tv_desc.getText().toString();
					tv_desc.setText(String.format("[%d]%s", model.getUnReadCount(), content));

				}
				else{
					tv_sum.setVisibility(View.VISIBLE);
					int sum = model.getUnReadCount();
					// Counts above 99 are capped. For example, 150 shows "99+" and 42 shows "42".
					if(sum > 99){
						tv_sum.setText("99+");
					}else{
						tv_sum.setText(sum+"");
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
