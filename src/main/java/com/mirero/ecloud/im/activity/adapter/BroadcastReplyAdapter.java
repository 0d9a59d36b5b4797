/*
 * Shows one row per user who replied to a broadcast: the name colored by login type, a reply-count
 * badge, and a status icon that the user's album replaces when one exists. Albums are read through
 * FileHelper and kept in a per-adapter map of soft references keyed by user id. Memory pressure
 * can clear those references, and the next bind then reads the file again. The first inflated
 * row's name colors are saved so recycled rows can be restored after being tinted.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.BroadcastReply;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class BroadcastReplyAdapter extends ArrayAdapter<BroadcastReply> {

	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<>();
	private ColorStateList defaultNameColors;
	public BroadcastReplyAdapter(Context context, List<BroadcastReply> broadcastReplyList) {
		super(context, 0, 0, broadcastReplyList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastReplyHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.broadcast_reply_item, null);
			holder = new BroadcastReplyHolder(convertView);
			// Captured once from a freshly inflated row, before any tint, so it holds the layout's
			// own colors.
			if (defaultNameColors == null) {
				defaultNameColors = holder.getTvUserName().getTextColors();
			}
			convertView.setTag(holder);
		} else {
			holder = (BroadcastReplyHolder) convertView.getTag();
		}
		
		BroadcastReply broadcastReply = getItem(position);
		showNameText(broadcastReply, holder);
		int replyTotal = broadcastReply.getReplyTotalCount();
		int replyNewCount = broadcastReply.getReplyNewCount();
		//显示消息条数
		if (replyTotal > 0) {
			holder.getTvReplyCount().setText(String.valueOf(replyTotal));
			holder.getTvReplyCount().setVisibility(View.VISIBLE);
		} else {
			holder.getTvReplyCount().setVisibility(View.GONE);
		}
		
		//有新消息则显示新消息条数
		if (replyNewCount > 0) {
			holder.getTvReplyCount().setText(String.valueOf(replyNewCount));
			holder.getTvReplyCount().setBackgroundResource(R.drawable.transparent_bg);
		} else {
			//使用黑色
			holder.getTvReplyCount().setBackgroundResource(R.drawable.transparent_bg_black);
		}
		
		int userIconId = ImageUtil.getUserStatusRes(broadcastReply.getUserid(), broadcastReply.getSex());
		//设置是否离开
		int onlineType = ECloudApp.i().getUserOnLineType(broadcastReply.getUserid());
		// onlineType 2 swaps in the leave icon, with sex 0 choosing the lady variant.
		if (onlineType == 2) {
			userIconId = broadcastReply.getSex() == 0 ? R.drawable.lady_leave : R.drawable.man_leave;
		}
		holder.getIvUserLogo().setImageResource(userIconId);
		// Runs after the status icon is set, so an album, when found, overwrites it.
		showUserAlbum(broadcastReply, holder);
		return convertView;
	}
	
	/**
	 * 显示名称并设置颜色
	 */
	private void showNameText(BroadcastReply broadcastReply, BroadcastReplyHolder holder) {
		// Any non-zero login type tints the name blue1. A zero restores the saved default, because
		// a recycled view may still be tinted from another user.
		if (ECloudApp.i().getUserLogintype(broadcastReply.getUserid()) != 0) {
			holder.getTvUserName().setTextColor(getContext().getResources().getColor(R.color.blue1));
		} else if (defaultNameColors != null) {
			holder.getTvUserName().setTextColor(defaultNameColors);
		}
		holder.getTvUserName().setText(broadcastReply.getUsername());
	}
	
	private void showUserAlbum(BroadcastReply broadcastReply, BroadcastReplyHolder holder) {
		int userId = broadcastReply.getUserid();
		long lastTime = OrganizationDAO.getInstance().getAlbumUpdateTime(userId);
		// Albums are used only when the user has a positive update time and a non-empty album
		// path.
		if (lastTime > 0 && !"".equals(FileHelper.getAlbum(userId))) {
		    Bitmap bmp = null;
		    if (imageCache.containsKey(userId)) {
		        // A cache hit is shown as stored and then replaced by a rounded copy below. A
		        // cleared reference gives null and falls through to a fresh read.
		        bmp = imageCache.get(userId).get();
		        holder.getIvUserLogo().setImageBitmap(bmp);
		    }
		    if (null == bmp) {
		        bmp = FileHelper.readUserAlbum(userId, 90, 120, 1);
		        if (null != bmp) {
		            imageCache.put(userId, new SoftReference<Bitmap>(bmp));
		        }
		    }
		    if (null != bmp) {
		        // The cache holds the unrounded bitmap, so rounding runs again on every bind.
		        bmp = ImageUtil.toRoundCorner(bmp, 10f);
		        holder.getIvUserLogo().setImageBitmap(bmp);
		    }
		}
	}
}
