/*
 * Provides the shared behaviour of the app's screens. onCreate checks the invalid-user flag,
 * registers the activity in ECloudApp.activityList, and loads or restores the user id, user code
 * and company id, which onSaveInstanceState writes back. initHeader wires the optional header
 * views to the overridable back, call and titleCall hooks, and most setters null-check their view
 * so a layout may omit it. onResume and onStop keep ECloudApp.activitys in step with getTAG and
 * send CommunicationService a BACKGROUND or FOREGROUND action. startActivity,
 * startActivityForResult and finish record a slide animation that onPause applies.
 */
package com.mirero.ecloud;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.AnimationUtil;

/**
 * 基础Activity
 *
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Button back_button;
	protected ImageButton function_button;
	protected Button funTextButton;
	protected ImageView funImageTextButton;
	protected TextView top_title_tv;
	
	//这里主要用于Activity被系统回收时,保存用户id，企业id和用户code，
	//便于系统回收后便于恢复数据
	protected int userid;
	protected String usercode;
	protected int companyid;
	protected ECloudApp app;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        String TAG = getResources().getString(R.string.packagename);
        // Uses the preferences named by the packagename string. When "invaliduser" is set the
        // activity finishes at once. In that case userid, usercode and companyid stay unset, and
        // the activity is not added to activityList.
        app = (ECloudApp) getApplicationContext();
        boolean invalid = getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("invaliduser", false);
        if(invalid){
        	finish();
        }else{
        	ECloudApp.activityList.addFirst(this);
            // A null bundle means a fresh start, so the ids come from the app's login info.
            // Otherwise the saved ids are also copied back into the login info, so code reading
            // ECloudApp sees them after the activity is recreated from saved state.
            if (savedInstanceState == null) {
            	userid = app.getLoginInfo().getUserid();
        		usercode = app.getLoginInfo().getUsercode();
        		companyid = app.getLoginInfo().getCompanyid();
			} else {
				userid = savedInstanceState.getInt("userid");
	    		usercode = savedInstanceState.getString("usercode");
	    		companyid = savedInstanceState.getInt("companyid");
	    		app.getLoginInfo().setUserid(userid);
	    		app.getLoginInfo().setUsercode(usercode);
	    		app.getLoginInfo().setCompanyid(companyid);
			}
        }        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("userid", userid);
	    outState.putString("usercode", usercode);
	    outState.putInt("companyid", companyid);
	}
	
	/**
	 * 初始化头,放在setContentView的后面
	 */
	protected void initHeader() {
		// A subclass layout may lack any header view, and only views that are found get a
		// listener. The function button, text button and image text button all route to call().
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		back_button = (Button) findViewById(R.id.btn_back);
		function_button = (ImageButton) findViewById(R.id.function_button);
		funTextButton = (Button) findViewById(R.id.function_text_button);
		funImageTextButton = (ImageView) findViewById(R.id.function_image_text_button);
		
		if (null != top_title_tv) {
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleCall();
				}
			});
		}
		
		if (null != back_button) {
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		if (null != function_button) {
			function_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
				}
			});
		}
		if (null != funTextButton) {
			funTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
				}
			});
		}
		if (null != funImageTextButton) {
			funImageTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
				}
			});
		}
		
	}
	
	protected void setBackButtonText(String btnName) {
		// Unlike the other setters, this one has no null check, so it needs a layout with btn_back
		// and initHeader to have run.
		back_button.setText(btnName);
	}
	
	protected void hiddenFunctionButton(){
		if (null != function_button) {
			// INVISIBLE keeps the button's space in the header, so the title does not shift.
			function_button.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void showFunctionButton(){
		if (null != function_button) {
			function_button.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hiddenFunctionImageTextButton(){
		if (null != funImageTextButton) {
			funImageTextButton.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void showFunctionImageTextButton(){
		if (null != funImageTextButton) {
			funImageTextButton.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setFunctionImageTextButtonSrc(int resID){
		if (null != funImageTextButton) {
			funImageTextButton.setBackgroundResource(resID);
		}
	}
	
	protected void hiddenBackButton(){
		if (null != back_button) {
			back_button.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 返回时的方法，想让返回时干事请在子Activity中重写该方法
	 */
	protected void back() {
		BaseActivity.this.finish();
	}
	
	/**
	 * 点击中间title方法，如有需求，重写titleCall这个方法
	 */
	protected void titleCall() {
		
	}
	
	/**
	 * 想让右侧按钮点击时干事请在子Activity中重写该方法
	 */
	protected void call() {
		
	}
	
	protected void setTopTitle(String title) {
		if (null != top_title_tv) {
			top_title_tv.setText(title);
		}
	}
	
	protected void setTopTitle(int resId) {
		if (null != top_title_tv) {
			top_title_tv.setText(resId);
		}
	}
	
	protected void setBackButtonSrc(int resId) {
		if (null != back_button) {
			back_button.setBackgroundResource(resId);
		}
	}
	
	/**
	 * 右侧按钮设置图片
	 * @param resId
	 */
	protected void setTitleRightButtonSrc(int resId) {
		if (null != function_button) {
			function_button.setImageResource(resId);
		}
	}
	
	protected void setFunctionText(String str){
		if (null != funTextButton) {
			// Setting the text also makes the text button visible. setFunctionBackGround does the
			// same.
			funTextButton.setVisibility(View.VISIBLE);
			funTextButton.setText(str);
		}
	}
	
	protected void setFunctionBackGround(int resId){
		if (null != funTextButton) {
			funTextButton.setVisibility(View.VISIBLE);
			funTextButton.setBackgroundResource(resId);
		}
	}
	
	protected void hiddenFunctionText(){
		if (null != funTextButton) {
			// GONE, unlike the other hide methods, removes the text button's space from the
			// header.
			funTextButton.setVisibility(View.GONE);
		}
	}
	
	protected void starteCloudActivity(Class<?> cls) {
	    Intent intent = new Intent(this, cls);
	    startActivity(intent);
	}
	
	protected void starteCloudActivity(Class<?> cls, Bundle bundle) {
	    Intent intent = new Intent(this, cls);
	    intent.putExtras(bundle);
	    startActivity(intent);
	}
	
	protected void displayToastShort(String message) {
		Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	
	protected void displayToastLong(String message) {
		Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with addFirst in onCreate. Activities finished for an invalid user were never
	    // added, so there is nothing to remove for them.
	    ECloudApp.activityList.remove(this);
	}
	
	@Override
	public void finish() {
		// Records the closing slide before super.finish, and onPause applies it.
		AnimationUtil.setLayout(R.anim.in_from_left, R.anim.out_to_right);
        super.finish();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Each resumed screen adds its getTAG value, and onStop removes it again.
	    ECloudApp.activitys.add(getTAG());
	    
	    if (ECloudApp.activitys.size() > 0) {
	    	Intent serviceBG = new Intent(this.getApplicationContext(),
	    			CommunicationService.class);
			serviceBG.setAction("com.mirero.ecloud.communication.BACKGROUND");
			this.startService(serviceBG);			
		}
	}
	
	@Override
	protected void onPause() {
		// Applies the pair only when both ids are set, then clears them so a later pause with no
		// new launch or finish does not repeat the animation.
		if(AnimationUtil.ANIM_IN!=0 && AnimationUtil.ANIM_OUT!=0){
			super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();		
	}
	
	@Override
	protected void onStop() {	
		super.onStop();
		ECloudApp.activitys.remove(getTAG());
	     
		// When the last tracked screen stops, the service gets the FOREGROUND action.
		if (ECloudApp.activitys.size() == 0) {
			Intent serviceFG = new Intent(this.getApplicationContext(),
					CommunicationService.class);
			serviceFG.setAction("com.mirero.ecloud.communication.FOREGROUND");
			this.startService(serviceFG);
		}
	}
	
	/**
	 * Each subclass returns the entry it adds to and removes from ECloudApp.activitys.
	 */
	protected abstract String getTAG();
	
	@Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Set after the launch call. This activity's onPause runs next and applies it as the
        // pending transition.
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }
	 
}
