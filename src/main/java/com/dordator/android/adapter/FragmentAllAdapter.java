/*
 * Backs one list in which contacts fill the first positions and departments follow, so position
 * personsList.size() is the first department. A recycled row is reused only when its tag holds the
 * holder for that row kind. When GlobalPamas.addressBook is "pass_addressbook", a contact row
 * shows a choice marker whose state lives in GlobalPamas.map_all, keyed by position. Taps then
 * pass through changeChoose to AddressBookActivity.changeAddContact with a screen position. In
 * other modes the row shows the mobile number with call and avatar actions. init loads map_all,
 * userID and jobLevel, which selection mode reads.
 */
package com.dordator.android.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.IconBGActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;

import java.util.List;

/**
 * 全部适配器
 */

public class FragmentAllAdapter extends BaseAdapter {

	private List<Dept> deptsList;
	private List<Contact> personsList;
	private Context mContext;
	private LayoutInflater inflater;
	AlertDialog alertDialog;
	/**
	 * Screen position handed to changeAddContact: x from the last touch on a row and y from the
	 * row's location on screen.
	 */
	public int[] pos = {0, 0};
	private List<Integer> idLists;
	private ListView lv;
	/**
	 * Horizontal touch coordinate inside the row, recorded by the touch listener before the click
	 * fires.
	 */
	public int x;
	private ContactDao contactDao;
	private int userID;
	private int jobLevel;

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 * @param deptsList 部门数据
	 * @param personsList 联系人数据
	 */
	public FragmentAllAdapter(Context context, List<Dept> deptsList,
							  List<Contact> personsList, ListView lv) {
		super();
		mContext = context;
		this.deptsList = deptsList;
		this.personsList = personsList;
		contactDao = new ContactDao(mContext);
		this.lv = lv;
	}

	// 初始化
	public void init() {

		// Marks every contact position as not chosen. Entries are keyed by position in the current
		// personsList, not by contact id.
		for (int i = 0; i < personsList.size(); i++) {
			GlobalPamas.map_all.put(i, false);
		}
		// userID and jobLevel stay 0 until this runs. jobLevel also stays 0 when the current user
		// has no contact record.
		userID = LoginInfo.getCurrentUserID(mContext);
		Contact contact = contactDao.queryUserIdData(userID);
		if (contact != null) {
			jobLevel = contact.job_level;
		}
	}

	@Override
	public int getCount() {

		// Contacts come first, then departments. For example, 3 contacts and 2 departments give 5
		// rows, and positions 3 and 4 map to departments 0 and 1.
		return personsList.size() + deptsList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= personsList.size()) {
			return deptsList.get(position - personsList.size());
		} else {
			return personsList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Publishes this adapter's ListView through GlobalPamas.Lv_all on every getView call.
		GlobalPamas.Lv_all=lv;
		inflater = LayoutInflater.from(mContext);
		if (position >= personsList.size()) {
			ViewHolderDept holder;
			// A recycled view is kept only when its tag holds a ViewHolderDept. Person rows and
			// untagged views are replaced by a fresh inflation.
			if (convertView == null || convertView.getTag() == null || convertView.getTag() instanceof ViewHolderPerson) {
				holder = new ViewHolderDept();
				convertView = inflater.inflate(R.layout.contacts_dept_item, null);
				holder.iv_depts_icon = (ImageView) convertView.findViewById(R.id.iv_depts_icon);
				holder.tv_depts_des = (TextView) convertView.findViewById(R.id.tv_depts_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDept) convertView.getTag();
			}
			final Dept dept = deptsList.get(position - personsList.size());
			final String des = dept.descript;
			holder.tv_depts_des.setText(des);
		} else {
			final ViewHolderPerson holder;
			final Contact contact = personsList.get(position);
			if (convertView == null || convertView.getTag() == null || convertView.getTag() instanceof ViewHolderDept) {
				holder = new ViewHolderPerson();
				convertView = inflater.inflate(R.layout.contact_listview_item, null);
				holder.iv_contact_icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
				holder.iv_add_contact = (ImageView) convertView.findViewById(R.id.iv_add_contact);
				holder.iv_sex_icon = (ImageView) convertView.findViewById(R.id.iv_sex_icon);
				holder.iv_call_phone = (ImageView) convertView.findViewById(R.id.iv_call_phone);
				holder.tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
				holder.tv_contact_mobile = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
				holder.tv_contact_title = (TextView) convertView.findViewById(R.id.tv_contact_title);
				holder.ll_person = (LinearLayout) convertView.findViewById(R.id.ll_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPerson) convertView.getTag();
			}
			holder.iv_contact_icon.setImageResource(R.drawable.moren);
			// 加载头像
			holder.iv_contact_icon.setTag(contact.avatar);
			final ImageView iv = holder.iv_contact_icon;
			final String icon = contact.avatar;
			// A gender-based placeholder is set first. It is replaced by "moren" when avatar is
			// missing, empty or the text "null", and by the loaded image otherwise.
			if (contact.gender == 0) {
				iv.setImageResource(R.drawable.default_boy);
			} else if (contact.gender == 1) {
				iv.setImageResource(R.drawable.default_girl);
			} else {
				iv.setImageResource(R.drawable.default_no_sex);
			}
			if (icon == null || icon.equals("null") || TextUtils.isEmpty(icon)) {
				iv.setImageResource(R.drawable.moren);
			} else {
				ImageUtils.loadPathIcon("FragmentAll", icon, iv, contact.gender);
			}
			String last_name = contact.last_name; // 姓氏
			String first_name = contact.first_name; // 名字
			final String mobile = contact.mobile;
			final String fullName = Utils.jointName(last_name, first_name);
			contact.all_name = fullName;
			holder.tv_contact_name.setText(fullName);
			// Concatenating with "" turns a null title into the text "null", which the check then
			// treats as empty.
			String title = "" + contact.title;
			if (title == null || title.equals(null + "") || title.equals("")) {
				holder.tv_contact_title.setText("");
			} else {
				holder.tv_contact_title.setText("" + title);
			}
			if (contact.gender == 0) {
				holder.iv_sex_icon.setVisibility(View.VISIBLE);
				holder.iv_sex_icon.setImageResource(R.drawable.sex_boy);
			} else if (contact.gender == 1) {
				holder.iv_sex_icon.setVisibility(View.VISIBLE);
				holder.iv_sex_icon.setImageResource(R.drawable.sex_girl);
			} else {
				holder.iv_sex_icon.setVisibility(View.INVISIBLE);
			}

			// In selection mode the phone button is hidden and the mobile field is shown but left
			// empty.
			if (GlobalPamas.addressBook.equals("pass_addressbook")) {
				holder.iv_add_contact.setVisibility(View.VISIBLE);
				holder.iv_call_phone.setVisibility(View.GONE);
				holder.tv_contact_mobile.setVisibility(View.VISIBLE);
				holder.tv_contact_mobile.setText("");
				final ImageView iv_add_contact = holder.iv_add_contact;
				// Any contact whose id is in GlobalPamas.ids is forced to chosen. getView only
				// ever sets true here; clearing happens in changeChoose.
				for (int i = 0; i < GlobalPamas.ids.size(); i++) {
					if (contact.id == GlobalPamas.ids.get(i)) {
						GlobalPamas.map_all.put(position, true);
					}
				}

				// Contacts outside level_Min to level_Max get no visible marker, and the click
				// handler ignores them.
				if (contact.job_level > GlobalPamas.level_Max || contact.job_level < GlobalPamas.level_Min) {
					iv_add_contact.setVisibility(View.INVISIBLE);
				}
				// Unboxes map_all's value for this position, so init must already have filled it.
				if (GlobalPamas.map_all.get(position)) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
				} else {
					iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				}

				// Ids in listNoCheck show bt_choose_n and cannot be toggled. The same list is
				// later counted by changeChoose against the limit.
				idLists = GlobalPamas.listNoCheck;
				if (idLists != null) {
					for (int i = 0; i < idLists.size(); i++) {
						if (idLists.contains(contact.id)) {
							iv_add_contact.setImageResource(R.drawable.bt_choose_n);
						}
					}
				}
				if (GlobalPamas.AB_IS_SLT_USER && (contact.id == userID)) {
					iv_add_contact.setImageResource(R.drawable.bt_choose_n);
				}
				// With rangeFlag "range", judgeJobLevel returns the contact's level when it is at
				// least jobLevel plus range, so those rows and the current user are locked. For
				// example, jobLevel 3 and range "2" lock a level-5 contact but not a level-4 one.
				// range must parse as an int, or Integer.parseInt throws NumberFormatException.
				if (GlobalPamas.rangeFlag.equals("range")) {
					int rang = Integer.parseInt(GlobalPamas.range);
					int level = judgeJobLevel(jobLevel, contact.job_level, rang);
					if (contact.job_level == level || contact.id == userID) {
						iv_add_contact.setImageResource(R.drawable.bt_choose_n);
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after x is recorded.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						x = (int) event.getX();
						return false;
					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Repeats each lock from the display pass, so a row shown as locked does
						// not reach changeChoose.
						if (contact.job_level > GlobalPamas.level_Max || contact.job_level < GlobalPamas.level_Min) {
							return;
						}
						if (idLists != null) {
							for (int i = 0; i < idLists.size(); i++) {
								if (idLists.contains(contact.id)) {
									return;
								}
							}
						}
						if (GlobalPamas.rangeFlag.equals("range")) {
							int rang = Integer.parseInt(GlobalPamas.range);
							int level = judgeJobLevel(jobLevel, contact.job_level, rang);
							if (contact.job_level == level || contact.id == userID) {
								return;
							}
						}
						if (GlobalPamas.AB_IS_SLT_USER && (contact.id == userID)) {
							return;
						}
						changeChoose(position, contact, iv_add_contact, v, 0);
					}
				});
			} else {
				// A mobile that is null, the text "null" or blank hides both the call button and
				// the number.
				if (mobile == null || mobile.equals(null + "") || mobile.trim().equals("")) {

					holder.iv_call_phone.setVisibility(View.INVISIBLE);
					holder.tv_contact_mobile.setVisibility(View.INVISIBLE);
					holder.tv_contact_mobile.setText("");
				} else {
					holder.iv_call_phone.setVisibility(View.VISIBLE);
					holder.tv_contact_mobile.setVisibility(View.VISIBLE);
					holder.tv_contact_mobile.setText(mobile);
				}
				holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The call dialog exists only when the host is MainActivity; in any other
						// host the tap does nothing.
						if(mContext instanceof MainActivity){
							((MainActivity)mContext).showDialogPhone(mobile);

						}
					}
				});

				holder.iv_contact_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The avatar screen opens only from MainActivity and only for a non-blank
						// avatar. The whole Contact is passed, so it must be Serializable or
						// Parcelable.
						if (mContext instanceof MainActivity) {
							if (contact.avatar == null || contact.avatar.trim().equals("")) {

							} else {
								Intent intent = new Intent(mContext, IconBGActivity.class);
								intent.putExtra("icon", contact);
								mContext.startActivity(intent);
							}
						}
					}

				});
			}

		}
		return convertView;
	}

	/**
	 * 更改选中状态
	 * 
	 * @param position 位置
	 * @param contact 联系人数据
	 * @param iv_add_contact 加号视图
	 * @param v 点击的视图
	 */
	private void changeChoose(int position, Contact contact, final ImageView iv_add_contact, View v,
			int status) {
		// Blocks further taps on this row for 500 ms. The position is marked chosen before
		// AddressBookActivity decides whether this tap adds or removes. In any other host it
		// simply stays true.
		disableViewForSeconds(v); // 禁止点击500毫秒
		GlobalPamas.map_all.put(position, true);
		if (mContext instanceof AddressBookActivity) {
			AddressBookActivity ab = (AddressBookActivity) mContext;
			// With status 0, x comes from the recorded touch and only y from the row's screen
			// location; any other status uses the row's full location.
			int[] pos = { 0, 0 };
			v.getLocationOnScreen(pos);
			if (status == 0) {
				this.pos[0] = x;
				this.pos[1] = pos[1];
			} else {
				this.pos = pos;
			}
			// isHave reports whether the contact is already selected. If it is, the tap removes
			// it, passing "-" to changeAddContact.
			boolean isHave = ab.isHave(contact.id);
			String contactName = Utils.jointName(contact.last_name, contact.first_name);
			if (isHave) {
				GlobalPamas.map_all.put(position, false);
				iv_add_contact.setImageResource(R.drawable.bt_choose_f);
				ab.changeAddContact(contactName, contact.id, contact.person_id_mdm, contact.avatar,
						contact.gender, "-",
						this.pos, lv);
			} else {
				// For transmit "im", the tap is refused once ZxMaxNum is no more than the
				// listNoCheck and ids counts together. For example, a limit of 10 with 3 locked
				// and 7 chosen ids shows the limit dialog. idLists here is the listNoCheck value
				// last read in getView and must be non-null.
				if (GlobalPamas.transmit.equals("im") && GlobalPamas.ZxMaxNum <= idLists.size()
						+ GlobalPamas.ids.size()) {
					// 超出人数上限时弹出提示框，不再调用 changeAddContact
					GlobalPamas.map_all.put(position, false);
					createDialog(mContext.getString(R.string.text_zx_limit));
					return;
				} else {
					iv_add_contact.setImageResource(R.drawable.bt_choose_t);
					ab.changeAddContact(contactName, contact.id, contact.person_id_mdm, contact.avatar,
							contact.gender, "+", this.pos, lv);
				}
			}
		}
	}

	/**
	 * 禁止点击一段时间
	 * @param v 视图
	 */
	public void disableViewForSeconds(final View v) {
		// new Handler() binds to the calling thread's Looper, so the view is re-enabled on that
		// thread 500 ms later.
		v.setClickable(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				v.setClickable(true);
			}
		}, 500);
	}

	/**
	 * 创建对话框
	 * @param msg 信息
	 */
	public void createDialog(String msg) { // 跳出自定义对话框
		// Only AddressBookActivity can show the message; in any other host it is dropped.
		if (mContext instanceof AddressBookActivity) {
			((AddressBookActivity) mContext).showConfirmDialog(msg);
		}
	}

	class ViewHolderPerson {
		TextView tv_contact_name;// 联系人名字
		TextView tv_contact_title;// 联系人职务
		TextView tv_contact_mobile;// 手机号
		ImageView iv_contact_icon;// 头像
		ImageView iv_sex_icon;// 性别图标
		ImageView iv_call_phone;// 呼叫
		ImageView iv_add_contact;// 添加联系人
		LinearLayout ll_person;// 条目
	}

	class ViewHolderDept {
		ImageView iv_depts_icon;// 部门列表头像
		TextView tv_depts_des;// 部门名字
	}

	/**
	 *  判断选择集团跨公司选人的等级范围
	 *  int startLevel  等级查找的开始等级
     *  int clickPosLevel 当前点击到iD的等级
     *  int value         限制等级的范围
     *  return 超出范围时返回 clickPosLevel（不可选），否则返回 -1
	 * **/
	public int judgeJobLevel(int startLevel,int clickPosLevel,int value){
		// For example, with startLevel 3 and value 2, clickPosLevel 5 returns 5 and clickPosLevel
		// 4 returns -1.
		if(clickPosLevel >= (startLevel + value)){
			return clickPosLevel;
		}else {
			return -1;
		}
	}
}
