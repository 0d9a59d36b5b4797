/*
 * Shows the general settings screen and applies each choice. Font size and font are picked from
 * list dialogs and stored as indexes in the app config, which onDestroy saves for the logged-in
 * user. The audio toggle is written straight to shared preferences. The sync toggle goes through
 * MoreController and is saved or rolled back only when setMessageSyncMode gets a result. Other
 * rows open the chat background, language and chat record screens, or refresh contacts after a
 * network check and confirmation. initView must run before initData, which uses the preferences
 * and arrays it loads.
 */
package com.mirero.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.controller.MoreController;
import com.mirero.ecloud.ec.activity.adapter.SelectListAdapter;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.MoreScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用设置
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener,MoreScreen {

	public static final String TAG = "CommonActivity";

	private ToggleButton mTB_Sync_Smg;
	private ToggleButton mTB_Audio_incall;
	private RelativeLayout chatRecordLayout;
	private RelativeLayout refreshContactLayout;
	private RelativeLayout chat_bg_layout;
	private RelativeLayout language_bg_layout;
	private RelativeLayout font_size_layout;
	private RelativeLayout font_layout;

	private TextView fontSize;
	private TextView font;
	private ECloudApp app = ECloudApp.i();
    private SharedPreferences mPrefs;
	private MoreController moreController;
	/**
	 * The value last requested by the sync toggle, "1" or "0". It is null until the toggle is
	 * first clicked, and setMessageSyncMode compares against it to decide what to save.
	 */
	private String syncValue;
	/**
	 * Display labels; the config stores an index into these arrays, so its font and font size
	 * values must stay within their bounds.
	 */
	private String[] fontArray;
	private String[] fontSizeArray;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.wanxin_setting);
		context=this;
		initView();
		initData();
	}
	
	private void initView() {
		
		font_size_layout = (RelativeLayout) findViewById(R.id.font_size_layout);
		font_size_layout.setOnClickListener(this);
		font_layout = (RelativeLayout) findViewById(R.id.font_layout);
		font_layout.setOnClickListener(this);
		chat_bg_layout = (RelativeLayout) findViewById(R.id.chat_bg_layout);
		chat_bg_layout.setOnClickListener(this);
		language_bg_layout = (RelativeLayout) findViewById(R.id.language_bg_layout);
		language_bg_layout.setOnClickListener(this);
		chatRecordLayout=(RelativeLayout) findViewById(R.id.setting_chat_record);
		chatRecordLayout.setOnClickListener(this);
		refreshContactLayout=(RelativeLayout) findViewById(R.id.setting_refresh_contact);
		refreshContactLayout.setOnClickListener(this);
		
		
		mTB_Sync_Smg = (ToggleButton) findViewById(R.id.tb_setting_sync_msg);
		mTB_Audio_incall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
		mTB_Sync_Smg.setOnClickListener(this);
		mTB_Audio_incall.setOnClickListener(this);
		
		fontSize=(TextView) findViewById(R.id.font_size_set);
		font=(TextView) findViewById(R.id.font_set);
		// The file name is the packagename string resource, the same file ChatSettingActivity
		// writes its background to.
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		// This activity is passed in as the controller's MoreScreen; the controller is released in
		// onDestroy.
		moreController = new MoreController(this, this);
		fontArray=getResources().getStringArray(R.array.setting_font);
		fontSizeArray=getResources().getStringArray(R.array.setting_font_size);
		// Any intent carrying the wangxin extra hides the language row, whatever the extra's
		// value.
		if(getIntent().hasExtra("wangxin")){
			language_bg_layout.setVisibility(View.GONE);	
		}
	}

	private void initData(){

		boolean isAudio_incall = mPrefs.getBoolean("audioincall", false);
		// Sync state is per user, under userid plus syncvalue, stored as an int where 1 means on;
		// the audio setting uses one key for all users.
		int sync_value=mPrefs.getInt(userid + "syncvalue", 0);
		//当选择为已打开时
		if (sync_value==1) {
			mTB_Sync_Smg.setChecked(true);
		} else {
			mTB_Sync_Smg.setChecked(false);
		}
		mTB_Audio_incall.setChecked(isAudio_incall);
		// Labels come from indexing the arrays with the stored config indexes; a stored font size
		// of 1 shows fontSizeArray[1].
		fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
		font.setText(fontArray[app.getConfigInfo().getFont()]);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.font_size_layout:
			showFontSizeDialog();
			break;
		case R.id.font_layout:
			showFontDialog();
			break;
		case R.id.chat_bg_layout:
			starteCloudActivity(ChatSettingActivity.class);			
			break;
		case R.id.language_bg_layout:
			starteCloudActivity(LanguageSettingActivity.class);			
			break;
		case R.id.tb_setting_sync_msg:
			// The toggle has already flipped when onClick runs, so its new state is what gets
			// requested; preferences are left untouched until setMessageSyncMode reports back.
			boolean isSyncChecked=((ToggleButton) v).isChecked();
			if(isSyncChecked){
				syncValue="1";
				//通知service要同步消息
				moreController.setSync("1");
			}else{
				syncValue="0";
				moreController.setSync("0");
			}
			break;
		case R.id.tb_setting_audio_incall:
			boolean isAudio_incall = ((ToggleButton) v).isChecked();
			if (isAudio_incall) {
				mPrefs.edit().putBoolean("audioincall", true).commit();
			} else {
				mPrefs.edit().putBoolean("audioincall", false).commit();
			}
			break;
		case R.id.setting_chat_record:
			starteCloudActivity(ChatRecordActivity.class);
			break;
		case R.id.setting_refresh_contact:
			// Without a network the refresh is refused before any dialog is shown.
			if(!NetworkUtil.isNetworkAvaliable(context)){
				Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_LONG).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					R.string.txt_setting_refresh_contact));
			//判断当前处于何种网络
			if(NetworkUtil.isNetworkAvailable().equals("mobile")){
				builder.setMessage(getResources().getString(
						R.string.confirm_refresh_contact_not_wifi));
			}else{
				builder.setMessage(getResources().getString(
						R.string.confirm_refresh_contact));
			}
			
			builder.setPositiveButton(
					getResources()
							.getString(R.string.refresh_contact_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The refresh runs only after the user confirms; the cancel button
							// just closes the dialog.
							moreController.refreshContacts();
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.cancel), null);
			builder.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * A result of 0 counts as success: the requested value is saved per user and the toggle is set
	 * to match. Any other result sets the toggle back to the opposite of the request and saves
	 * nothing. Relies on syncValue having been set by a toggle click first.
	 */
	@Override
	public void setMessageSyncMode(int result) {
		//根据result 更新UI
		if(result==0){

			//修改本地提示的数据,当选择为已打开时
			if(syncValue.equals("1")){
				mPrefs.edit().putInt(userid+"syncvalue", 1).commit();
				mTB_Sync_Smg.setChecked(true);
			}else if(syncValue.equals("0")){
				mPrefs.edit().putInt(userid+"syncvalue", 0).commit();
				mTB_Sync_Smg.setChecked(false);
			}
		}else{
			if(syncValue.equals("1")){
				//设置失败，还原按钮状态
				mTB_Sync_Smg.setChecked(false);
			}else if(syncValue.equals("0")){
				mTB_Sync_Smg.setChecked(true);
			}

		}
		
	}
	
	
	/**
	 * Builds one holder per label and marks the one at the current config index. A tap stores the
	 * tapped position in the config, refreshes the label and closes the dialog. The holder list is
	 * filled after the adapter is built but before setAdapter, so the adapter sees every item.
	 */
	public void showFontSizeDialog(){
		View contentView = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog=new Dialog(context,R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(contentView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		
		TextView title=(TextView) contentView.findViewById(R.id.dialog_title);
		title.setText(R.string.wanxin_setting_font_size);
		ListView lv=(ListView) contentView.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> holders=new ArrayList<SelectItemHolder>();
		final SelectListAdapter adapter=new SelectListAdapter(this, holders);
		for(String s:fontSizeArray){
			holders.add(new SelectItemHolder(s, false));
		}
		// The stored index must lie within the array, or get throws IndexOutOfBoundsException.
		holders.get(app.getConfigInfo().getFontSize()).setSelected(true);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				app.getConfigInfo().setFontSize(position);
				fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same flow as showFontSizeDialog, using the font labels and the config font index.
	 */
	public void showFontDialog(){
		View contentView = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog=new Dialog(context,R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(contentView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title=(TextView) contentView.findViewById(R.id.dialog_title);
		title.setText(R.string.wanxin_setting_font);
		ListView lv=(ListView) contentView.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> holders=new ArrayList<SelectItemHolder>();
		final SelectListAdapter adapter=new SelectListAdapter(this, holders);
		for(String s:fontArray){
			holders.add(new SelectItemHolder(s, false));
		}
		holders.get(app.getConfigInfo().getFont()).setSelected(true);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				app.getConfigInfo().setFont(position);
				font.setText(fontArray[app.getConfigInfo().getFont()]);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开activity时持久化最新配置
		OrganizationDAO.getInstance().saveConfigInfo(app.getLoginInfo().getUserid());
		moreController.destroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		// Returns null; no screen object is supplied.
		return null;
	}

}
