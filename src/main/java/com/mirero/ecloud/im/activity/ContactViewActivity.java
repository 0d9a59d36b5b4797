/*
 * Shows one contact's profile and lets the user call, text, message, favourite or save that
 * contact. The activity registers itself as the EmployeeScreen of an IMEmployeeViewController. The
 * controller loads the contact and pushes each field back through the setter methods here, while
 * onClick forwards taps to controller actions. The contact id comes from the launching intent or,
 * after recreation, from the saved state, and is shared by the controller and checkForRobot. Views
 * must be bound in initView before the controller is created, because every setter writes to those
 * fields.
 */
package com.mirero.ecloud.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.IMEmployeeViewController;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.ui.EmployeeScreen;

public class ContactViewActivity extends BaseActivity implements EmployeeScreen, View.OnClickListener{


	private ImageView call_button;
	private ImageView sms_button;
	private TextView tv_contact_name;
	private ImageView iv_contact_sex;
	private TextView tv_contact_position;
	private TextView tvAddress;
	private TextView tv_contact_dept;
	private TextView tv_contact_phone;
	private TextView tv_contact_code;
	private TextView tv_contact_tel;
	private TextView tv_contact_email;
	private TextView tv_contact_fax;
	private Button send_msg_button;
	//添加到通讯录
	private Button add_to_book;
	private TextView tvHomeTel;
	private TextView tvEmeTel;

	//拨打页面
	private ImageView calltel_button;
	private RelativeLayout phoneRl;
	private RelativeLayout mobileRl;
	private LinearLayout bottomLayout;

	private ImageView iv_contact_logo;
	private ImageView iv_add_contact;
	
	/**
	 * Mirrors the last state given to setFavorite, so the next tap on the favourite icon starts
	 * from the state currently shown.
	 */
	private boolean isFavorite = false;
	
	public static final String TAG = "ContactViewActivity";
	private EditText nameEdit;
	private EditText phoneEdit;
	private IMEmployeeViewController controller;
	/**
	 * Id of the contact shown; it stays 0 until onCreate reads it, and checkForRobot compares it
	 * with each robot's user id.
	 */
	private int contactid = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.im_contact_view); 
		if(savedInstanceState == null){
			// On first launch the intent must carry an extras bundle, or getExtras returns null; a
			// missing "userid" entry yields 0 from Bundle.getInt.
			contactid = getIntent().getExtras().getInt("userid");
		}else{
			// After recreation the id saved in onSaveInstanceState is used instead of the intent,
			// so the same contact is shown again.
			contactid = savedInstanceState.getInt("contactid");
		}
		// Bind the views first, because the controller reports data through the EmployeeScreen
		// setters and those write to these fields.
		initView();

		controller = new IMEmployeeViewController(this);
		// userid is not declared in this class; it is passed to the controller together with the
		// id of the contact being shown.
		controller.initialize(userid, contactid);
		controller.initData();
		
		// Runs after initData, so any address text the controller has already set can be copied
		// into the robot introduction.
		checkForRobot();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the contact id across recreation; onCreate reads it back under the same
		// "contactid" key.
		outState.putInt("contactid", contactid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the controller created in onCreate, so that controller must not be used after this
		// point.
		controller.destroy();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		initHeader();
		setTopTitle(R.string.dept_lable_view_contact);
		hiddenFunctionButton();
		
		iv_contact_logo = (ImageView)findViewById(R.id.iv_contact_logo);
		iv_contact_logo.setOnClickListener(this);
		iv_add_contact = (ImageView)findViewById(R.id.iv_contact_add);
		iv_add_contact.setOnClickListener(this);
		add_to_book = (Button)findViewById(R.id.add_to_book);
		add_to_book.setOnClickListener(this);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);

		call_button = (ImageView)findViewById(R.id.call_button);
		sms_button = (ImageView)findViewById(R.id.sms_button);
		tv_contact_name = (TextView)findViewById(R.id.tv_contact_name);
		iv_contact_sex = (ImageView)findViewById(R.id.iv_contact_sex);
		tv_contact_position = (TextView)findViewById(R.id.tv_contact_position);
		tvAddress = (TextView)findViewById(R.id.tv_contact_address);
		tv_contact_dept = (TextView)findViewById(R.id.tv_contact_dept);
		tv_contact_phone = (TextView)findViewById(R.id.tv_contact_phone);
		tv_contact_code = (TextView)findViewById(R.id.tv_contact_code);
		tv_contact_tel = (TextView)findViewById(R.id.tv_contact_tel);
		tv_contact_email = (TextView)findViewById(R.id.tv_contact_email);
		tv_contact_fax = (TextView)findViewById(R.id.tv_contact_fax);
		send_msg_button = (Button)findViewById(R.id.send_msg_button);
		tvHomeTel = (TextView)findViewById(R.id.tv_home_tel);
		tvEmeTel = (TextView)findViewById(R.id.tv_emeg_tel);

		calltel_button = (ImageView)findViewById(R.id.calltel_button);
		phoneRl = (RelativeLayout)findViewById(R.id.contact_phone_rl);
		mobileRl = (RelativeLayout)findViewById(R.id.contact_mobile_rl);
		phoneRl.setOnClickListener(this);
		mobileRl.setOnClickListener(this);
		send_msg_button.setOnClickListener(this);
		
	}

	@Override
	public void setUserName(String name) {
		tv_contact_name.setText(name);
	}

	@Override
	public void setSex(int sex) {
		// The argument is a drawable resource id, not a raw sex code; it becomes the background of
		// the sex icon.
		iv_contact_sex.setBackgroundResource(sex);
	}

	@Override
	public void setDept(String dept) {
		if(TextUtils.isEmpty(dept)){
			tv_contact_dept.setText("");
		} else {
			tv_contact_dept.setText(dept);
		}
		
	}

	@Override
	public void setPosition(String position) {
		if(TextUtils.isEmpty(position)){
			tv_contact_position.setText("");
		} else {
			tv_contact_position.setText(position);
		}
		

	}

	 /**
	  * 判断手机号是否为空
	  */
	@Override
	public void setPhone(String phone) {
		// An empty or null number hides both the SMS and call icons, so those actions appear only
		// when a mobile number exists; for example, phone "" leaves an empty label and no icons.
		if(TextUtils.isEmpty(phone)){
			sms_button.setVisibility(View.GONE);
			call_button.setVisibility(View.GONE);
			tv_contact_phone.setText("");			
		} else {
			sms_button.setVisibility(View.VISIBLE);
			call_button.setVisibility(View.VISIBLE);
			tv_contact_phone.setText(phone);
		}
	}

	@Override
	public void setEmail(String email) {
		if(TextUtils.isEmpty(email)){
			tv_contact_email.setText("");
		} else {
			tv_contact_email.setText(email);
		}
		
	}

	@Override
	public void setUserCode(String code) {
		if(TextUtils.isEmpty(code)){
			tv_contact_code.setText("");
		} else {
			tv_contact_code.setText(code);
		}
	}

	@Override
	public void setTel(String tel) {
		// The landline follows the same rule: its call icon shows only when tel is non-empty.
		if(TextUtils.isEmpty(tel)){
			calltel_button.setVisibility(View.GONE);
			tv_contact_tel.setText("");		
		} else {
			calltel_button.setVisibility(View.VISIBLE);
			tv_contact_tel.setText(tel);
		}
	}
	

	@Override
	public void hiddenButton() {
		// Hides the bottom action bar, the send-message button and the favourite icon together;
		// nothing in this class shows them again.
		bottomLayout.setVisibility(View.GONE);				
		send_msg_button.setVisibility(View.GONE);
		iv_add_contact.setVisibility(View.GONE);
				
	}


	@Override
	public void setSign(String sign) {
		if(TextUtils.isEmpty(sign)){
		}
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_contact_logo) {
			controller.viewAlbum();
		} else if (id == R.id.iv_contact_add) {
			// Passes the state last set by setFavorite, for example false for a contact not yet
			// marked as a favourite.
			controller.changeFavorite(isFavorite);
		} else if (id == R.id.contact_phone_rl) {
			// The landline row starts a call only when setTel has put a non-empty number in the
			// label; with an empty label the tap is ignored.
			if(tv_contact_tel.getText().toString() == null 
			|| "".equals(tv_contact_tel.getText().toString())){
				return;
			} else {
				controller.showHomeCall();
			}
		} else if (id == R.id.contact_mobile_rl) {
			// The mobile row follows the same rule, using the label that setPhone filled.
			if(tv_contact_phone.getText().toString() == null 
			|| "".equals(tv_contact_phone.getText().toString())){
				return;
			} else {
				controller.showPhoneCall();
			}
		} else if (id == R.id.send_msg_button) {

			controller.sendMessage();

		} else if (id == R.id.add_to_book) {
			controller.addToBook();
		}
	}

	@Override
	public void setAlbum(Bitmap bm) {
		// The avatar can be set in two ways: from a loaded bitmap here, or from a drawable
		// resource in setAlbumRes.
		iv_contact_logo.setImageBitmap(bm);
	}
	
	@Override
	public void setAlbumRes(int resid){
		iv_contact_logo.setImageResource(resid);
	}

	
	/**
	 * 根据配置隐藏个人信息
	 */
	@Override
	public void hiddenUserInfo(int hiddenInfo) {
		
		// When the flag marks data as hidden, every contact detail and the call and SMS icons are
		// hidden. setPhone and setTel make those icons visible again, so this must run after them
		// or the icons reappear.
		if(app.isDataHidden(hiddenInfo)){
			tv_contact_code.setVisibility(View.GONE);
			tv_contact_tel.setVisibility(View.GONE);
			calltel_button.setVisibility(View.GONE);
			tv_contact_email.setVisibility(View.GONE);
			tv_contact_position.setVisibility(View.GONE);
			tv_contact_phone.setVisibility(View.GONE);
			tvHomeTel.setVisibility(View.GONE);
			tvEmeTel.setVisibility(View.GONE);
			call_button.setVisibility(View.GONE);
			sms_button.setVisibility(View.GONE);
		}
		app.isAllHidden(hiddenInfo);
		// This separate check hides only the send-message button, whether or not the data-hidden
		// branch above ran.
		if(app.isNoSession(hiddenInfo)){
			
			send_msg_button.setVisibility(View.GONE);
			
		}
		
		
	}

	private void hideSoftInput(View view){
		// Hides the soft keyboard for the window that holds the given view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);  
	}
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	public void SetAddress(String address) {
		tvAddress.setText(address);
		
	}

	@Override
	public void setFavorite(boolean favorite) {
		// Updates the icon and isFavorite together, then passes the inverse to the app, so the
		// value is true when the contact is not a favourite.
		if(favorite){
			iv_add_contact.setBackgroundResource(R.drawable.add_contacted);	
			isFavorite = true;
		}else{
			iv_add_contact.setBackgroundResource(R.drawable.add_contact_no);
			isFavorite = false;
		}
		app.SetIsFreqConChanged(!isFavorite);
	}
	
	@Override
	public void changeFavorite(boolean favorite) {
		// Both branches store the state through setFavorite; only the toast differs, for example
		// true shows the added-to-common-contacts tip.
		if(favorite){
			setFavorite(favorite);
			this.displayToastShort(getResources().getString(R.string.add_common_contacts_tip));
		}else{
			setFavorite(favorite);
			this.displayToastShort(getResources().getString(R.string.cancel_common_contacts_tip));
		}
	}

	@Override
	public void setFax(String fax) {
		if(TextUtils.isEmpty(fax)){
			tv_contact_fax.setText("");
		} else {
			tv_contact_fax.setText(fax);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the avatar each time the screen returns to the foreground, not only when it is
		// first created.
		controller.setAlbum();
	}
	@Override
	public Object getUiScreen() {
		// Gives the controller this activity itself as its screen object.
		return this;
	}

	@Override
	public void checkForRobot() {
		//首先检查是不是机器人

		for(RobotUser ru : ECloudApp.i().robotList){
			// Only a contact whose id equals a user id in the app-wide robot list enters the robot
			// branch; the first match ends the method, and with no match the layout stays
			// unchanged.
			if(contactid != ru.getUserId()){
				continue;
			}else{
				 ( (RelativeLayout)findViewById(R.id.rl_robot)).setVisibility(View.VISIBLE);
				 ( (RelativeLayout)findViewById(R.id.rl_position)).setVisibility(View.GONE);
				 ( (RelativeLayout)findViewById(R.id.rl_dept)).setVisibility(View.GONE);
				 ( (RelativeLayout)findViewById(R.id.rl_address)).setVisibility(View.GONE);
				 ( (RelativeLayout)findViewById(R.id.contact_phone_rl)).setVisibility(View.GONE);
				 ( (RelativeLayout)findViewById(R.id.contact_mobile_rl)).setVisibility(View.GONE);
				 ( (RelativeLayout)findViewById(R.id.emegtel_layout)).setVisibility(View.GONE);	
				 ( (RelativeLayout)findViewById(R.id.rl_email_label)).setVisibility(View.GONE);
				 // The separator lines between the hidden rows are hidden as well, so no empty
				 // dividers remain.
				 findViewById(R.id.bg_line1).setVisibility(View.GONE);
				 findViewById(R.id.bg_line2).setVisibility(View.GONE);
				 findViewById(R.id.bg_line3).setVisibility(View.GONE);
				 findViewById(R.id.bg_line4).setVisibility(View.GONE);
				 findViewById(R.id.bg_line5).setVisibility(View.GONE);
				 findViewById(R.id.bg_line6).setVisibility(View.GONE);
				 findViewById(R.id.bg_line7).setVisibility(View.GONE);
				 
				 
				 
				 
				 (	(TextView)findViewById(R.id.tv_contact_robot)).setText(getResources().getString(R.string.user_introduce_lable));
				 // The robot row finally shows the address label's text, so the address set by
				 // SetAddress becomes the robot introduction and replaces the label string set
				 // just before.
				 TextView tv = (TextView)findViewById(R.id.tv_contact_address);
				
				 (	(TextView)findViewById(R.id.tv_contact_robot)).setText(tv.getText());
				 return;
			}
		}
		
		
	}
}
