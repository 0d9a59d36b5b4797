package com.mirero.ecloud.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirero.ecloud.AboutActivity;
import com.mirero.ecloud.CommonActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.MoreController;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.MoreScreen;

/*
 * 更多主界面
 */
public class SettingsFragment extends BaseFragment implements MoreScreen,View.OnClickListener {

    private View view;
    private RelativeLayout chatRecordLayout, broadCastLayout, aboutLayout, commonLayout;
    private ChatDAO chatDAO;
    private ToggleButton mTB_Boot;
    private ToggleButton mTB_Sync_Smg;
    private ToggleButton mTB_Phone_Music;
    private ToggleButton mTB_Phone_Shake;

    private ToggleButton mTB_Audio_incall;
    private ToggleButton mTBshowIco;
    private TextView tvNewbroadcast;
    private ImageView ivBroadcast;
    private TextView tvUpgrader;
    private SharedPreferences mPrefs;
    private MoreController moreController;
    private String syncValue;
    
    /**
     * 创建菜单UI...
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /**
         * 监听服务器下载数据库完毕的广播接收器
         * 根据不同的标识，来动态更新UI
         */
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int pCode=intent.getIntExtra("databasecopyedBroadcast",0);
                
                // Codes 1, 2 and 3 rebuild the views, listeners and unread badge; any other code,
                // including 0 when the extra is missing, only shows the copy tip.
                if( (pCode==1) || (pCode==3) || (pCode==2) ){
                    //必须先调用onActivityCreated(null)方法后，才能调用initView()方法
                    SettingsFragment.this.onActivityCreated(null);
                    SettingsFragment.this.initView();
                    SettingsFragment.this.initListener();
                    //更新未读数
                    SettingsFragment.this.onResume(); //update unreadmsgcount...
                }
                
                ShowCopyTip(pCode);
            }
        };
        
    }

    /**
     * UI
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.im_more_main, container,false);
		
		chatRecordLayout = (RelativeLayout) view.findViewById(R.id.setting_chat_record);
		broadCastLayout = (RelativeLayout) view.findViewById(R.id.broadcastLayout);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		commonLayout = (RelativeLayout) view.findViewById(R.id.common_layout);
		

		commonLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		chatRecordLayout.setOnClickListener(this);
		broadCastLayout.setOnClickListener(this);
		
		
		// initView must run after inflation, because every lookup goes through the inflated view.
		initView();
		initListener();
	
		
		return view;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The upgrade label is only ever made visible, here and in showUpgrade, and never hidden
	    // again.
	    if(app.isHasUpgrade()){
	        tvUpgrader.setVisibility(View.VISIBLE);
	    }
	}
	
    private void initView() {
        
        this.initHeader(view);
        this.hiddenFunctionButton();
        this.hiddenBackButton();
        this.setTopTitle(R.string.main_lable_more);
        
        mTB_Boot = (ToggleButton) view.findViewById(R.id.tb_setting_boot);
        mTB_Sync_Smg = (ToggleButton) view.findViewById(R.id.tb_setting_sync_msg);
        mTB_Phone_Music = (ToggleButton) view.findViewById(R.id.tb_setting_phone_music);
        mTB_Phone_Shake = (ToggleButton) view.findViewById(R.id.tb_setting_phone_shake);
        mTB_Audio_incall = (ToggleButton) view.findViewById(R.id.tb_setting_audio_incall);
        mTBshowIco = (ToggleButton) view.findViewById(R.id.tb_setting_show_ico);
        tvNewbroadcast = (TextView) view.findViewById(R.id.tvNewbroadcast);
        ivBroadcast=(ImageView) view.findViewById(R.id.ivBroadcast);
        
        tvUpgrader = (TextView) view.findViewById(R.id.tvUpgrader);
        
        chatDAO = ChatDAO.getInstance();
        // A new controller is created each time initView runs, including on each rebuild from the
        // database broadcast.
        moreController = new MoreController(context, this);
        
    }
    
    private void initListener() {
        mTB_Boot.setOnClickListener(this);
        mTB_Sync_Smg.setOnClickListener(this);
        mTB_Phone_Music.setOnClickListener(this);
        mTB_Phone_Shake.setOnClickListener(this);
        mTB_Audio_incall.setOnClickListener(this);
        mTBshowIco.setOnClickListener(this);
        
        // All plain switch settings share one preferences file, named by the packagename string
        // resource.
        mPrefs = context.getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        
        // Defaults apply until the user first toggles a switch; every switch starts on except
        // audio in call.
        boolean ringbyphoneMusic = mPrefs.getBoolean("playbytang", true);
        boolean ringBPhoneShake = mPrefs.getBoolean("playbyshake", true);
        boolean boot = mPrefs.getBoolean("boot", true);
        boolean audioinCall = mPrefs.getBoolean("audioincall", false);
        boolean showIco = mPrefs.getBoolean("showIcon", true);
        
        // The key is the user id followed by "syncvalue", so each user keeps a separate setting;
        // only a stored 1 checks the toggle, and a missing key reads as 0.
        int value = mPrefs.getInt(String.valueOf(userid)+"syncvalue", 0);
        if(value == 1){
            mTB_Sync_Smg.setChecked(true);
        }else{
            mTB_Sync_Smg.setChecked(false);
        }
        
        mTBshowIco.setChecked(showIco);
        mTB_Boot.setChecked(boot);
        mTB_Phone_Music.setChecked(ringbyphoneMusic);
        mTB_Phone_Shake.setChecked(ringBPhoneShake);
        mTB_Audio_incall.setChecked(audioinCall);
        
    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        
        // While the app is logging in or copying the database the badge is left as it is; the
        // database broadcast calls onResume again after the copy, which refreshes it.
        if( ECloudApp.i().isLoginAndWait ){
			return; //系统忙着登录或者拷贝数据库 这里不响应消息
		}
        
        //更新未读数
        int unReadnodifycount = chatDAO.getNewBroadcastCount(app.getLoginInfo().getUserid());
        
        // The new-broadcast text and the broadcast icon are never both visible: a count above zero
        // shows the text, and zero shows the icon.
        if( unReadnodifycount > 0 ){
        	tvNewbroadcast.setVisibility(View.VISIBLE);
        	ivBroadcast.setVisibility(View.GONE);
        }else{
        	tvNewbroadcast.setVisibility(View.GONE);
        	ivBroadcast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        
        //系统处于数据库更新状态的时候，拦截点击事件...
		if( ECloudApp.i().isLoginAndWait ){
			return; //系统忙着登录或者拷贝数据库 这里不响应消息
		}
        
        int vid=v.getId();
		if (vid == R.id.setting_chat_record) {
			// 跳转到聊天记录界面...
			starteCloudActivity(ChatRecordActivity.class);

		} else if (vid == R.id.broadcastLayout) {
			// 跳转到通知界面...
			starteCloudActivity(BroadcastActivity.class);

		} else if (vid == R.id.about_layout) {
			// 跳转到关于界面...
			starteCloudActivity(AboutActivity.class);

		} else if (vid == R.id.common_layout) {
			// 跳转到常用设置界面...
			starteCloudActivity(CommonActivity.class);
		}else if (vid == R.id.tb_setting_boot) {
            // The stored flag always matches the toggle's state after the click, and commit writes
            // it before returning.
            if(((ToggleButton)v).isChecked()){
                mPrefs.edit().putBoolean("boot", true).commit();
            }else{
                mPrefs.edit().putBoolean("boot", false).commit();
            }
        }else if(vid==R.id.tb_setting_sync_msg){
            if(((ToggleButton)v).isChecked()){
                // syncValue records the requested state so that setMessageSyncMode can either keep
                // or undo the toggle once the controller reports back; the preference is not
                // written here.
                syncValue = "1";
                moreController.setSync("1");
            }else{
                syncValue = "0";
                moreController.setSync("0");
            }
            
        }else if(vid==R.id.tb_setting_phone_music){
            if(((ToggleButton)v).isChecked()){
                mPrefs.edit().putBoolean("playbytang", true).commit();
            }else{
                mPrefs.edit().putBoolean("playbytang", false).commit();
            }
        }else if(vid==R.id.tb_setting_phone_shake){
            if(((ToggleButton)v).isChecked()){
                mPrefs.edit().putBoolean("playbyshake", true).commit();
            }else{
                mPrefs.edit().putBoolean("playbyshake", false).commit();
            }
        }else if(vid==R.id.tb_setting_audio_incall){
            if(((ToggleButton)v).isChecked()){
                mPrefs.edit().putBoolean("audioincall", true).commit();
            }else{
                mPrefs.edit().putBoolean("audioincall", false).commit();
            }
        }else if (vid == R.id.tb_setting_show_ico){
            if(((ToggleButton)v).isChecked()){
                mPrefs.edit().putBoolean("showIcon", true).commit();
            }else{
                mPrefs.edit().putBoolean("showIcon", false).commit();
            }
        }
    }
    
    /**
     * 消息同步的回调接口
     */
    @Override
    public void setMessageSyncMode(int mode) {
        
        // Mode 0 means the sync change succeeded, so the per-user value is stored and the toggle
        // kept; any other mode flips the toggle back to the state before the click, and nothing is
        // stored.
        if(mode==0){
            //success
            if(syncValue.equals("1")){
                mPrefs.edit().putInt(String.valueOf(userid)+"syncvalue", 1).commit();
                mTB_Sync_Smg.setChecked(true);
            }else if (syncValue.equals("0")){
                mPrefs.edit().putInt(String.valueOf(userid)+"syncvalue", 0).commit();
                mTB_Sync_Smg.setChecked(false);
            }
        }else{
            if(syncValue.equals("1")){
                mTB_Sync_Smg.setChecked(false);
            }else if (syncValue.equals("0")){
                mTB_Sync_Smg.setChecked(true);
            }
        }
    }

    public void showUpgrade() {
        tvUpgrader.setVisibility(View.VISIBLE);
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

}
