/*
 * Binds a list of Common records to contact rows in a list view, each row showing a name, a mobile
 * number, a title line, a gender mark and an avatar. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, then binds the current record's values into it. Taps on the
 * phone icon and on the avatar are handled only when the context is MainActivity: the first opens
 * its phone dialog, and the second opens IconBGActivity with the record converted by
 * Common2Contact. displayType, fixed at construction, chooses how the title line is built.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.activity.IconBGActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;

import java.util.List;

/**
 *@desc 我的常用 适配器
 */
public class FragmentCommonAdapter extends BaseAdapter{

	/**
	 * Backing list for every count, item and view lookup. With the two-argument constructor it
	 * stays null until setResultData or setPersonsList supplies it, and getCount needs it set.
	 */
	public List<Common> personsList;
	ImageView nwImage;
	/**
	 * title and name are scratch values overwritten on each getView call and hold nothing between
	 * rows.
	 */
	private String title;
	private String name;

	private Context context;
	/**显示模式1:职位, 2:部门--职位 */
	private int displayType;

	public void setResultData(List<Common> result) {
		personsList = result;
	}


	public List<Common> getPersonsList() {
		return personsList;
	}

	public void setPersonsList(List<Common> personsList) {
		this.personsList = personsList;
	}

	public FragmentCommonAdapter(Context context, int displayType) {
		super();
		this.context = context;
		this.displayType = displayType;
	}

	public FragmentCommonAdapter(Context context, List<Common> personsList, int displayType) {
		super();
		this.context = context;
		this.personsList = personsList;
		this.displayType = displayType;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Fetched before the recycling branch so the click listeners below can capture this row's
		// record as a final variable.
		final Common common = personsList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_listview_item, null);
			holder.nwImage = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
			holder.iv_add_contact = (ImageView) convertView.findViewById(R.id.iv_add_contact);
			holder.linkman_sex_imageview = (ImageView)convertView.findViewById(R.id.iv_sex_icon);
			holder.linkman_name_textview = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.linkman_tel_textview = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
			holder.iv_call_phone =(ImageView) convertView.findViewById(R.id.iv_call_phone);
			holder.linkman_title_textview = (TextView) convertView.findViewById(R.id.tv_contact_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//电话拨打监听
		holder.iv_call_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Listeners are set again on every call because a recycled row must act on the
				// record it now shows, not the one it was built for. Taps are ignored when the
				// context is not MainActivity.
				if (context instanceof MainActivity) {
					((MainActivity)context).showDialogPhone(common.mobile);
				}
			}
		});
		holder.nwImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(context instanceof MainActivity) {
					// The large-icon screen opens only when an avatar path exists, so a blank or
					// whitespace-only path does nothing.
					if(common.avatar != null && !common.avatar.trim().equals("")) {
						Intent intent = new Intent(context,IconBGActivity.class);
						intent.putExtra("icon",Common2Contact(common));
						context.startActivity(intent);
					}
				}
			}
		});
		//名字
		name = Utils.jointName(common.last_name, common.first_name);
		holder.linkman_name_textview.setText(name);
		//电话
		if(common.mobile == null || common.mobile.equals(null + "") || common.mobile.trim().equals("")) {
			// A mobile that is null, the text "null" (what null + "" produces) or only blanks
			// hides both the phone icon and the number. INVISIBLE keeps their space in the layout,
			// and the text is cleared so a recycled row shows no old number.
			holder.iv_call_phone.setVisibility(View.INVISIBLE);
			holder.linkman_tel_textview.setVisibility(View.INVISIBLE);
			holder.linkman_tel_textview.setText("");
		} else {
			holder.iv_call_phone.setVisibility(View.VISIBLE);
			holder.linkman_tel_textview.setVisibility(View.VISIBLE);
			holder.linkman_tel_textview.setText(common.mobile);
		}
		//添加到通讯录
		holder.iv_add_contact.setVisibility(View.GONE);
		//职位
		title = common.title;
		// Mode 1 shows the title alone, or nothing when the title is empty or "null". Mode 2
		// prefixes the department: dept_name "Sales" with title "Manager" gives "Sales--Manager",
		// and with no title it gives just "Sales".
		if(displayType == 1) {
			if(TextUtils.isEmpty(title) || title.equals("null")) {
				holder.linkman_title_textview.setText("");
			} else {
				holder.linkman_title_textview.setText(title + "");
			}
		} else if (displayType == 2) {
			if(TextUtils.isEmpty(title) || title.equals("null")) {
				holder.linkman_title_textview.setText(common.dept_name);
			}else {
				holder.linkman_title_textview.setText(common.dept_name+"--" + title);
			}
		}
		//性别
		if (common.gender == 0) {
			// Gender 0 and 1 pick the two marks; any other value hides the mark.
			holder.linkman_sex_imageview.setVisibility(View.VISIBLE);
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_boy);
		}else if (common.gender == 1) {
			holder.linkman_sex_imageview.setVisibility(View.VISIBLE);
			holder.linkman_sex_imageview.setImageResource(R.drawable.sex_girl);
		}else {
			holder.linkman_sex_imageview.setVisibility(View.INVISIBLE);
		}

		ImageView imageView = holder.nwImage;
		//图片
		String path = common.avatar;
		// The view is tagged with its path, and the gender default is set first so a recycled row
		// does not keep the previous avatar.
		imageView.setTag(path);
		if (common.gender == 0) {
			imageView.setImageResource(R.drawable.default_boy);
		}
		else if (common.gender == 1){
			imageView.setImageResource(R.drawable.default_girl);
		}
		else {
			imageView.setImageResource(R.drawable.default_no_sex);
		}

		// The loader runs only for a path that is non-null, non-empty and not the text "null";
		// otherwise the default set above stays.
		if (path != null && !path.equals("null") && !TextUtils.isEmpty(path)) {
			ImageUtils.loadPathIcon("FragmentCommon", path, imageView, common.gender);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView linkman_sex_imageview;
		private TextView linkman_name_textview;
		private TextView linkman_tel_textview;
		private TextView linkman_title_textview;
		private ImageView nwImage;//头像
		private ImageView iv_add_contact;//添加联系人按钮
		private ImageView iv_call_phone; //拨打电话
	}

	/**
	 * Copies each field of the Common record into a new Contact for the avatar screen. all_name
	 * must be non-null, and every "null" inside it is removed, so "nullSmith" becomes "Smith".
	 */
	public Contact Common2Contact(Common common){
		Contact contact = new Contact();
		contact.additional_01 = common.additional_01;
		contact.additional_02 = common.additional_02;
		contact.additional_03 = common.additional_03;
		contact.title_id = common.title_id;
		contact.dept_id_mdm = common.dept_id_mdm;
		contact.person_id_mdm = common.person_id_mdm;
		contact.addr = common.addr;
		contact.all_name = common.all_name.replace("null","");
		contact.avatar= common.avatar;
		contact.avatar_big= common.avatar_big;
		contact.birthday= common.birthday;
		contact.delete_time= common.delete_time;
		contact.dept_id= common.dept_id;
		contact.dept_name= common.dept_name;
		contact.email= common.email;
		contact.first_name= common.first_name;
		contact.gender= common.gender;
		contact.id= common.id;
		contact.is_delete= common.is_delete;
		contact.job_level= common.job_level;
		contact.last_name= common.last_name;
		contact.mobile= common.mobile;
		contact.person_code_mdm= common.person_code_mdm;
		contact.sign= common.sign;
		contact.status= common.status;
		contact.tel= common.tel;
		contact.title= common.title;
		contact.unavailable= common.unavailable;
		contact.update_time= common.update_time;
		return contact;
	}


}
