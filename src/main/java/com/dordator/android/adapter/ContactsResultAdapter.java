/*
 * Binds contact search results to list rows in one of two modes, chosen by a shared global flag.
 * In address-book picking mode, each row shows a choose icon whose state comes from shared global
 * selection data: chosen ids, blocked ids, job-level bounds and an optional level range. Tapping
 * an allowed row toggles that contact in the hosting AddressBookActivity, with a start point built
 * from the last touch. Otherwise rows show the mobile number with a call button, and an avatar
 * that opens a full view. init must run after the result list is set and before rows bind.
 */
package com.dordator.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.IconBGActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.util.List;

public class ContactsResultAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount and getView read this list directly, so it must be set through the constructor,
	 * setResultData or setPersonsList before the adapter is attached.
	 */
	public List<Contact> personsList;
	private String name, title;
	private ListView lv;
	ImageView nwImage;
	public final String TAG = "ContactsResultAdapter";

	/**
	 * A value of 1 shows only the title in the subtitle line, and 2 shows department plus title.
	 * Any other value leaves the subtitle text as it was.
	 */
	private int type;
	private ContactDao contactDao;
	private int userID;
	private int jobLevel;// 当前登录用户的职级
	private List<Integer> idLists;
	/**
	 * X coordinate of the last touch on a picking-mode row. The touch listener records it before
	 * the click fires, and changeChoose uses it as the horizontal start point.
	 */
	public int x;

	public ContactsResultAdapter(Context context, int type) {
		this.context = context;
		this.type = type;

		contactDao = new ContactDao(context);
	}

	public ContactsResultAdapter(Context context, List<Contact> list, int type,
			ListView lv) {
		this.context = context;
		this.personsList = list;
		this.type = type;
		this.lv = lv;
		contactDao = new ContactDao(context);
	}

	public void setResultData(List<Contact> persons) {
		personsList = persons;
	}

	public List<Contact> getPersonsList() {
		return personsList;
	}

	public void setPersonsList(List<Contact> personsList) {
		this.personsList = personsList;
	}

	// 初始化登录用户id，并将选中状态置为false
	public void init() {
		userID = LoginInfo.getCurrentUserID(context);
		// Keys are row positions, not contact ids, so the map must be rebuilt whenever the result
		// list changes. getView unboxes these values, so every position needs an entry.
		for (int i = 0; i < personsList.size(); i++) {
			GlobalPamas.map_search.put(i, false);
		}
		// 根据用户登录id，获取当前登录用户的职级
		Contact contact = contactDao.queryUserIdData(userID);
		if (contact != null) {
			jobLevel = contact.job_level;
		}
	}

	@Override
	public int getCount() {
		return personsList.size();
	}

	@Override
	public Object getItem(int position) {
		return personsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		final Contact contact = personsList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_listview_item, null);
			holder.nwImage = (ImageView) convertView
					.findViewById(R.id.iv_contact_icon);
			holder.iv_add_contact = (ImageView) convertView
					.findViewById(R.id.iv_add_contact);
			holder.linkman_sex_imageview = (ImageView) convertView
					.findViewById(R.id.iv_sex_icon);
			holder.linkman_name_textview = (TextView) convertView
					.findViewById(R.id.tv_contact_name);
			holder.linkman_tel_textview = (TextView) convertView
					.findViewById(R.id.tv_contact_mobile);
			holder.iv_call_phone = (ImageView) convertView
					.findViewById(R.id.iv_call_phone);
			holder.linkman_title_textview = (TextView) convertView
					.findViewById(R.id.tv_contact_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		name = Utils.jointName(contact.last_name, contact.first_name);
		holder.linkman_name_textview.setText(name);
		title = contact.title;
		if (type == 1) {
			// The literal text "null" counts as no title. For example, title "Manager" in
			// department "Sales" shows "Manager" in mode 1 and "Sales--Manager" in mode 2.
			if (TextUtils.isEmpty(title) || title.equals("null")) {
				holder.linkman_title_textview.setText("");
			} else {
				holder.linkman_title_textview.setText("" + title);
			}
		} else if (type == 2) {
			if (TextUtils.isEmpty(title) || title.equals("null")) {
				holder.linkman_title_textview.setText(contact.dept_name);
			} else {
				holder.linkman_title_textview.setText("" + contact.dept_name
						+ "--" + title);
			}
		}
		// 设置性别
		holder.linkman_sex_imageview.setVisibility(View.VISIBLE);
		if (contact.gender == 0) {
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_boy);
		} else if (contact.gender == 1) {
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_girl);
		} else {
			holder.linkman_sex_imageview.setVisibility(View.INVISIBLE);
		}
		// 设置默认头像，再按地址加载头像
		final ImageView iconView = holder.nwImage;
		String url = contact.avatar;
		iconView.setTag(url);
		// The gender-based default is set before the remote load starts, so a recycled row never
		// keeps the previous contact's picture. The load is skipped for null, empty or "null"
		// URLs.
		if (contact.gender == 0) {
			iconView.setImageResource(R.drawable.default_boy);
		} else if (contact.gender == 1) {
			iconView.setImageResource(R.drawable.default_girl);
		} else {
			iconView.setImageResource(R.drawable.default_no_sex);
		}
		if (url != null && !url.equals("null") && !TextUtils.isEmpty(url)) {
			ImageUtils.loadPathIcon("FragmentContactSearch", url, iconView,
					contact.gender);
		}
		// 添加联系人
		boolean passAddressBook = GlobalPamas.addressBook
				.equals("pass_addressbook");
		// In picking mode the phone line shows person_id_mdm instead of the mobile number, and the
		// call button is hidden.
		if (passAddressBook) {
			// 判断联系人是否选中
			for (int i = 0; i < GlobalPamas.ids.size(); i++) {
				// Marks this position selected if the contact's id is already among the chosen
				// ids. getView only ever sets positions to true here and never clears them.
				if (contact.id == GlobalPamas.ids.get(i)) {
					GlobalPamas.map_search.put(position, true);
				}
			}
			final ImageView iv_add_contact = holder.iv_add_contact;
			holder.iv_add_contact.setVisibility(View.VISIBLE);
			holder.iv_call_phone.setVisibility(View.GONE);
			holder.linkman_tel_textview.setVisibility(View.VISIBLE);
			holder.linkman_tel_textview.setText(contact.person_id_mdm);

			// Contacts whose job level falls outside level_Min..level_Max get no choose icon, and
			// the click handler below ignores them too.
			if (contact.job_level > GlobalPamas.level_Max
					|| contact.job_level < GlobalPamas.level_Min) {
				iv_add_contact.setVisibility(View.GONE);
			}
			// 选择状态，设置默认值
			if (GlobalPamas.map_search.get(position)) {
				iv_add_contact.setImageResource(R.drawable.bt_choose_t);
			} else {
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
			}
			idLists = GlobalPamas.listNoCheck;
			if (idLists != null) {
				for (int i = 0; i < idLists.size(); i++) {
					if (idLists.contains(contact.id)) {
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
			}
			if (GlobalPamas.AB_IS_SLT_USER) {
				if (contact.id == userID) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}
			}
			// 级别范围限制
			if (GlobalPamas.rangeFlag.equals("range")) {
				// Example with current level 3 and range 2: a level-5 contact gets 5 back and is
				// blocked, while a level-4 contact gets -1 and stays choosable.
				final int range = Integer.parseInt(GlobalPamas.range);
				if (contact.job_level == judgeJobLevel(jobLevel,
						contact.job_level, range) || contact.id == userID) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}
			}
			// Returning false lets the click still be delivered after the x position is recorded.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x = (int) event.getX();
					Log.log("ContactsResultAdapter", x + "xxx");
					return false;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click repeats the display rules above, so taps on rows shown as blocked
					// or hidden do nothing.
					if (contact.job_level > GlobalPamas.level_Max
							|| contact.job_level < GlobalPamas.level_Min) {
						return;
					}
					if (idLists != null) {
						for (int i = 0; i < idLists.size(); i++) {
							if (idLists.contains(contact.id)) {
								return;
							}
						}
					}
					if (GlobalPamas.AB_IS_SLT_USER && contact.id == userID) {
						return;
					}
					if (GlobalPamas.rangeFlag.equals("range")) {
						final int range = Integer.parseInt(GlobalPamas.range);
						if (contact.job_level == judgeJobLevel(jobLevel,
								contact.job_level, range)
								|| contact.id == userID) {
							return;
						}
					}
					changeChoose(position, contact, iv_add_contact, v, 0);

				}
			});
		} else {

			// A null, blank or literal "null" mobile hides both the number and the call button but
			// keeps their space.
			if (contact.mobile == null
					|| contact.mobile.equals(null + "")
					|| contact.mobile.trim().equals("")) {
				holder.iv_call_phone.setVisibility(View.INVISIBLE);
				holder.linkman_tel_textview.setVisibility(View.INVISIBLE);
				holder.linkman_tel_textview.setText("");
			} else {
				holder.iv_call_phone.setVisibility(View.VISIBLE);
				holder.linkman_tel_textview.setVisibility(View.VISIBLE);
				holder.linkman_tel_textview.setText(contact.mobile);
			}
			holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Calling and avatar viewing act only when the context is MainActivity. The
					// avatar view also needs a non-blank avatar, and the whole contact is passed
					// as the "icon" extra.
					if (context instanceof MainActivity) {
						((MainActivity) context)
								.showDialogPhone(contact.mobile);
					}

				}
			});
			holder.nwImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context instanceof MainActivity) {
						if (contact.avatar != null
								&& !contact.avatar.trim().equals("")) {
							Intent intent = new Intent(context,
									IconBGActivity.class);
							intent.putExtra("icon", contact);
							context.startActivity(intent);
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Start point handed to changeAddContact. List taps fill it in place with the touch x and the
	 * row's screen y.
	 */
	public int[] pos = new int[] { 0, 0 };
	private void changeChoose(int position, Contact contact,
			ImageView iv_add_contact, View v, int isContact) {
		// Blocks further taps on the row for 500 ms, so a quick double tap cannot toggle twice.
		disableViewForSeconds(v);
		// The position is marked selected up front. It is reset to false if the contact turns out
		// to be already chosen or the limit is reached.
		GlobalPamas.map_search.put(position, true);
		AddressBookActivity activity = null;
		if (context instanceof AddressBookActivity) {
			activity = ((AddressBookActivity) context);
			int[] pos2 = new int[]{0,0};
			v.getLocationOnScreen(pos2);
			if (isContact ==0){//listview
				pos[0] = x;
				pos[1] = pos2[1];
			}else {
				// Other callers use the view's own screen position, and pos then points to this
				// new array instead of the old one.
				pos = pos2;
			}
			// isHave decides the toggle: an already chosen contact is removed with "-", and any
			// other contact is added with "+".
			boolean ishave = activity.isHave(contact.id);
			String item_name = Utils.jointName(contact.last_name,
					contact.first_name);
			if (ishave) {
				GlobalPamas.map_search.put(position, false);
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				activity.changeAddContact(item_name, contact.id,
						contact.person_id_mdm, contact.avatar, contact.gender,
						"-", pos, lv);
			} else {
				// In "im" mode, blocked plus chosen ids are capped. For example, ZxMaxNum 10 with
				// 2 blocked and 8 chosen gives 10 <= 10, so the dialog shows and nothing is added.
				if (GlobalPamas.transmit.equals("im")) {
					int noCheckCount = idLists == null ? 0 : idLists.size();
					if (GlobalPamas.ZxMaxNum <= (noCheckCount + GlobalPamas.ids
							.size())) {
						GlobalPamas.map_search.put(position, false);
						createDialog(context
								.getString(R.string.text_zx_limit));
						return;
					} else {
						iv_add_contact.setImageResource(R.drawable.bt_choose_t);
						activity.changeAddContact(item_name, contact.id,
								contact.person_id_mdm, contact.avatar,
								contact.gender, "+", pos, lv);
					}
				} else {
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
					activity.changeAddContact(item_name, contact.id,
							contact.person_id_mdm, contact.avatar,
							contact.gender, "+", pos, lv);
				}
			}
		}
	}
	// 短时间内禁止重复点击
		public void disableViewForSeconds(final View v) {
			v.setClickable(false);
			// The Handler binds to the calling thread's looper, which is the main thread for click
			// callbacks, so re-enabling runs there after 500 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setClickable(true);
				}
			}, 500);
		}
	public void createDialog(String message) {
		if (context instanceof AddressBookActivity) {
			((AddressBookActivity) context).showConfirmDialog(message);
		}
	}

	/**
	 * 用户之间级别差判断
	 */
	public int judgeJobLevel(int logJobLevel, int jobLevel, int range) {

		// Returns the contact's level when it is at least the current user's level plus range, and
		// -1 otherwise. Callers compare the result to the contact's level, so a match means the
		// contact is out of range.
		if (jobLevel >= (logJobLevel + range)) {
			return jobLevel;
		}
		return -1;
	}

	static class ViewHolder {
		private ImageView nwImage;
		private ImageView linkman_sex_imageview;
		private ImageView iv_add_contact, iv_call_phone;
		private TextView linkman_name_textview;// 名称
		private TextView linkman_tel_textview;// 手机
		private TextView linkman_title_textview;
	}
}
