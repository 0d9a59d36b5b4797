/*
 * Turns each ChatModel into one conversation row. Each row gets an avatar or group icon chosen by
 * chat type and group type, a leave or phone badge, a notify icon, and the subject. It also shows
 * the content with a trailing inline icon chosen by content type, and a relative time label.
 * getView reads the hide-status map taken from the application object. It formats the chat time
 * with sdf and passes the result to formatTime. Inline icons are built by Html.fromHtml, which
 * calls imageGetter to turn each img source back into a drawable.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatRecordAdapter extends ArrayAdapter<ChatModel> {
	private LayoutInflater mInflater;
	/**
	 * The pattern must stay in step with formatTime, which splits its input on the first and last
	 * '-' and the first space.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private PlatFormDao platformDAO;
	private ECloudApp app;
	/**
	 * Maps a chat id to a flag. The notify icon shows only when the id is present and mapped to 1.
	 */
	private HashMap<String, Integer> hideStatus;

	public ChatRecordAdapter(Context context, List<ChatModel> data) {
		super(context, 0, data);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		platformDAO = PlatFormDao.getInstance();

		app = (ECloudApp) context.getApplicationContext();
		hideStatus = app.getHideStatus();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_contact_main_item, null);
			convertView.setTag(new ConversationHolder(convertView));
		}
		ConversationHolder headHolder = (ConversationHolder) convertView.getTag();
		ChatModel model = getItem(position);
		if (model != null) {
			// Rows are recycled, so both icons are hidden first and shown again only by the
			// branches below.
			headHolder.getLeaveIco().setVisibility(View.GONE);
			headHolder.getNotifyicon().setVisibility(View.GONE);
			
			if(hideStatus.containsKey(model.getChatid()) && hideStatus.get(model.getChatid())==1){
				headHolder.getNotifyicon().setVisibility(View.VISIBLE);
			}
			
			if (model.getChattype() == 1) {
				if (model.getGrouptype() == 3) {
					headHolder.getContactLogo().setImageResource(
							R.drawable.group_default);
				}

				else if (model.getGrouptype() == 1) {
					headHolder.getContactLogo().setImageResource(
							R.drawable.face_sgroup_icon);
					// For group type 1 the unread count for the logged-in user comes from the
					// platform DAO. It is written into the model only when positive, so a zero
					// keeps the model's own count.
					int groupUnreadCount = platformDAO
							.getPlatGroupUnReadCount(app.getLoginInfo()
									.getUserid());
					if (groupUnreadCount > 0) {
						model.setUnReadCount(groupUnreadCount);
					}
				}

				else if (model.getGrouptype() == 0) {
					headHolder.getContactLogo().setImageResource(
							R.drawable.service_default_ico);
				}
			} else if (model.getChattype() == 100) {
				headHolder.getContactLogo().setImageResource(
						R.drawable.invalid_group_icon);
			} else if(model.getChattype() == 6){
				if(model.getGrouptype() == 5){
					headHolder.getContactLogo().setImageResource(R.drawable.csair_hot_icon);
				}
				
			} else if (model.getChattype() == 7) {
				int sex = model.getSex();

				int creatorId = model.getCreatorid();

				// An album is read only when its update time is positive. If the read fails or
				// returns null, b stays null and the status resource below is used instead.
				int albumTime = OrganizationDAO.getInstance()
						.getAlbumUpdateTime(creatorId);
				int logintype = app.getUserLogintype(creatorId);
				Bitmap b = null;
				if (albumTime > 0) {
					b = FileHelper.readUserAlbum(creatorId, 90, 120, 1);

					if (b != null) {
						// Login type 0 greys the album before the corners are rounded with radius
						// 10.
						if (logintype == 0) {
							b = ImageUtil.getGray(b);
						}
						b = ImageUtil.toRoundCorner(b, 10);
						headHolder.getContactLogo().setImageBitmap(b);
					}
				}
				if (b == null) {
					int resid = ImageUtil
							.getUserStatusRes(creatorId, sex);
					headHolder.getContactLogo()
							.setImageResource(resid);
				}
				// Online type 2 sets the leave image on the icon, login type 1 or 2 the phone image.
				if (ECloudApp.i().getUserOnLineType(creatorId) == 2) {
					headHolder.getLeaveIco().setVisibility(View.VISIBLE);
					headHolder.getLeaveIco().setImageResource(
							R.drawable.state_leave);
				} else if (logintype == 1 || logintype == 2) {
					headHolder.getLeaveIco().setVisibility(View.VISIBLE);
					headHolder.getLeaveIco().setImageResource(
							R.drawable.state_phone);
				} else {
					headHolder.getLeaveIco().setVisibility(View.GONE);
				}
			}

			else if (model.getChattype() == 0) {
				int sex = model.getSex();

				// For this chat type the chat id must be a decimal integer string, otherwise
				// parseInt throws NumberFormatException.
				int id = Integer.parseInt(model.getChatid());

				int albumTime = OrganizationDAO.getInstance()
						.getAlbumUpdateTime(id);
				int logintype = app.getUserLogintype(id);
				Bitmap b = null;
				if (albumTime > 0) {
					b = FileHelper.readUserAlbum(id, 90, 120, 1);

					if (b != null) {
						if (logintype == 0) {
							b = ImageUtil.getGray(b);
						}
						b = ImageUtil.toRoundCorner(b, 10);
						headHolder.getContactLogo().setImageBitmap(b);
					}
				}
				if (b == null) {
					int resid = ImageUtil.getUserStatusRes(id, sex);
					headHolder.getContactLogo().setImageResource(resid);
				}
				// Same badge rules as the branch above, keyed by the parsed chat id.
				if (ECloudApp.i().getUserOnLineType(id) == 2) {
					headHolder.getLeaveIco().setVisibility(View.VISIBLE);
					headHolder.getLeaveIco().setImageResource(
							R.drawable.state_leave);
				} else if (logintype == 1 || logintype == 2) {
					headHolder.getLeaveIco().setVisibility(View.VISIBLE);
					headHolder.getLeaveIco().setImageResource(
							R.drawable.state_phone);
				} else {
					headHolder.getLeaveIco().setVisibility(View.GONE);
				}
			}
			headHolder.getContactName().setText(model.getSubject());
			headHolder.getContent().setText(model.getContent());
			if (model.getContenttype() == 1) {
				// The img src holds a drawable resource id, which imageGetter parses back into
				// an int.
				headHolder.getContent().append(
						Html.fromHtml("<img src='" + R.drawable.chat_image_icon
								+ "'/>", imageGetter, null));
			} else if (model.getContenttype() == 2) {
				headHolder.getContent().append(
						Html.fromHtml("<img src='" + R.drawable.chat_talk_icon
								+ "'/>", imageGetter, null));
			} else if (model.getContenttype() == 4) {
				headHolder.getContent().append(
						Html.fromHtml(
								"<img src='" + R.drawable.attachment_icon
										+ "'/>", imageGetter, null));
			}
			String time = "";
			// A zero chat time leaves the label empty. The time is in seconds, and the long
			// literal makes the product long before Date takes milliseconds.
			if (model.getChattime() != 0)
				time = formatTime(sdf.format(new Date(model.getChattime() * 1000l)));
			headHolder.getTime().setText(time);
			
			// The unread badge is always hidden here, whatever count the model holds.
			headHolder.getUnReadCount().setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns "" when the text lacks '-' or a space. Otherwise today becomes 今天, two spaces, then
	 * HH:mm, and yesterday becomes the yesterday string followed directly by HH:mm. Another day in
	 * the current year drops the year, leaving MM-dd HH:mm, and any other year keeps the full
	 * text.
	 */
	private String formatTime(String psTime) {
		if(psTime.indexOf("-") == -1 || psTime.indexOf(" ") == -1) {
			return "";
		} else {
			Calendar cal = Calendar.getInstance();
			int yearNow = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to compare it with the parsed month. For
			// example, a parsed "03" becomes 3, and March is read as 2 + 1.
			int monthNow = cal.get(Calendar.MONTH) + 1;
			int dateNow = cal.get(Calendar.DATE);
			// The fields for today are read first. cal is then moved back one day so the second
			// branch can compare against yesterday.
			cal.add(Calendar.DATE, -1);
			int year = Integer.valueOf(psTime.substring(0, psTime
					.indexOf("-")));
			int month = Integer.valueOf(psTime.substring(psTime
					.indexOf("-") + 1, psTime.lastIndexOf("-")));
			int date = Integer.valueOf(psTime.substring(
					psTime.lastIndexOf("-") + 1, psTime
							.indexOf(" ")));
			String hm = psTime.substring(psTime.indexOf(" ") + 1);
			// 如果当天
			if (yearNow == year && monthNow==month && dateNow==date) {
				psTime = "今天" + "  " + hm;
			} else if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.DATE) == date) {
				psTime = ECloudApp.i().getResources().getString(R.string.yesterday) + hm;
			}
			// 如果是同一年
			else if (yearNow == year) {
				psTime = psTime.substring(psTime.indexOf("-") + 1);
			}

			return psTime;
		}
	}

	/**
	 * The img source is a resource id written as text. Bounds are set to the intrinsic size
	 * because the span draws the drawable within its bounds.
	 */
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {

			int id = Integer.parseInt(source);
			Drawable d = getContext().getResources().getDrawable(id);

			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			return d;
		}
	};
}
