/*
 * Fills rows that list chats as forward targets: each row gets the chat subject and an icon chosen
 * by chat type. Group chats use a default group icon, replaced by a rounded composite built from
 * members when one can be made. One-to-one chats use the friend's stored avatar, grayed by online
 * state, or a status resource when no avatar exists. Member lists and group names come from
 * ChatDAO on every bind, on the calling thread.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.ForwardItemHolder;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends ArrayAdapter<ChatModel> {
	private LayoutInflater mInflater;
	private Context mContext;
	private ECloudApp app;
	public ForwardAdapter(Context context, List<ChatModel> datas) {
		super(context, 0, datas);
		mContext = context;
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application object supplies online state and is passed to the group icon builder.
		app = (ECloudApp) context.getApplicationContext();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ForwardItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_forward_item, null);
			itemHolder = new ForwardItemHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ForwardItemHolder) convertView.getTag();
		}

		ChatModel chatModel = getItem(position);
		// Hidden at the start of every bind so a recycled row never keeps it.
		itemHolder.getLeaveIco().setVisibility(View.GONE);
		itemHolder.getItemName().setText(chatModel.getSubject());

		if (chatModel.getChattype() == 1) {
			// The default icon is set first so it stays when the grouptype is not 3 or the
			// composite icon comes back null.
			itemHolder.getItemIcon().setImageResource(R.drawable.group_default);
			if (chatModel.getGrouptype() == 3) {
				ArrayList<ChatMemberModel> list = ChatDAO.getInstance()
						.loadChatMember(chatModel.getChatid());
				// Builds one icon from the loaded members, then rounds its corners with radius 10.
				Bitmap bit = ImageUtil.createCGroupIcon(list, app);
				if (bit != null) {
					bit = ImageUtil.toRoundCorner(bit, 10f);
					itemHolder.getItemIcon().setImageBitmap(bit);
				}
			}
		} else if (chatModel.getChattype() == 2) {
			ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
			// loadFGroupMember fills the passed list rather than returning one.
			ChatDAO.getInstance().loadFGroupMember(chatModel.getChatid(), list);
			itemHolder.getItemIcon().setImageResource(R.drawable.group_default);
			Bitmap bit = ImageUtil.createCGroupIcon(list, app);
			if (bit != null) {
				bit = ImageUtil.toRoundCorner(bit, 10f);
				itemHolder.getItemIcon().setImageBitmap(bit);
			}
			// A missing subject is looked up and written into the model, and the name text is
			// updated with the looked-up name.
			if (chatModel.getSubject() == null || chatModel.getSubject().equals("")) {
				chatModel.setSubject(ChatDAO.getInstance().getFGroupName(
						chatModel.getChatid()));
				itemHolder.getItemName().setText(chatModel.getSubject());
			}
		} else if (chatModel.getChattype() == 0) {
			// For one-to-one chats the chat id holds the friend's numeric id; Integer.parseInt
			// throws NumberFormatException if it is not numeric.
			int friendId = Integer.parseInt(chatModel.getChatid());
			OrganizationDAO.getInstance().getAlbumUpdateTime(friendId);
			app.getUserLogintype(friendId);
			int onlineType = app.getUserOnLineType(friendId);
			// Reads the friend's stored avatar with arguments 90, 120 and 1; a null result leads
			// to the status resource below.
			Bitmap bit = FileHelper.readUserAlbum(friendId, 90, 120, 1);
			if (bit != null) {
				// offline (0) or away (3) users get a gray avatar
				if(onlineType == 0 || onlineType == 3)
					bit = ImageUtil.getGray(bit);
				bit = ImageUtil.toRoundCorner(bit,10f);
				itemHolder.getItemIcon().setImageBitmap(bit);
			}
			// 没有头像时显示默认头像
			if (bit == null) {
				// The fallback resource is picked from the friend id and the chat's sex value.
				int icon_id = ImageUtil.getUserStatusRes(friendId, chatModel.getSex());
				itemHolder.getItemIcon().setImageResource(icon_id);
			}
			// Friend id 999996 always gets the bundled xiaowan image, overriding any avatar or
			// fallback set above; Integer.valueOf is unboxed here, so this compares numbers.
			if (friendId == Integer.valueOf("999996")) {
				Resources res = mContext.getResources();  
		        Bitmap userIcon = BitmapFactory.decodeResource(res, R.drawable.xiaowan);
		        bit = ImageUtil.toRoundCorner(userIcon, 10f);
				itemHolder.getItemIcon().setImageBitmap(bit);
			}
			if (friendId == Integer.valueOf("999996") ||
					friendId == Integer.valueOf("490000")) {
				itemHolder.getLeaveIco().setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	


}
