/*
 * Base class for the app's fragments. On creation it loads the logged-in user's id, code and
 * company either from the application's login info or from saved state, and saves them again on
 * rotation or process loss. initHeader binds the shared title bar, sets up click hooks that
 * subclasses override, registers the download-step receiver and the subclass-supplied
 * mDatabaseCopyed receiver, and shows the current organisation-download step. Because of this,
 * subclasses must assign mDatabaseCopyed and call initHeader before ShowTip can run. Activity
 * launches queue slide animations, which onPause applies.
 */
package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.AnimationUtil;
import com.mirero.ecloud.utils.DBLog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {

	/**
	 * The hosting activity, captured in onCreate. Used to register receivers, read resources and
	 * start activities.
	 */
	protected Context context;
	/*头部*/
	protected Button back_button;
	protected ImageButton function_button;
	protected TextView top_title_tv;//顶部标题
	protected ImageView earLogo;//顶部耳朵图标
	/**
	 * Supplied by subclasses before initHeader runs, because initHeader registers it and onDestroy
	 * unregisters it.
	 */
	protected BroadcastReceiver mDatabaseCopyed;
	protected ECloudApp app;
	/**
	 * Login identity kept per fragment and written to the saved-state bundle so it outlives
	 * process recreation.
	 */
	protected int userid;
	protected int companyid;
	protected String usercode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (ECloudApp) context.getApplicationContext();
		// On a fresh start the identity comes from the application's login info. On restore the
		// saved values are also written back into the login info so that other readers see them
		// again.
		if(savedInstanceState==null){
			userid=app.getLoginInfo().getUserid();
			usercode=app.getLoginInfo().getUsercode();
			companyid=app.getLoginInfo().getCompanyid();
		}else{
			userid=savedInstanceState.getInt("userid");
			usercode=savedInstanceState.getString("usercode");
			companyid=savedInstanceState.getInt("companyid");
			app.getLoginInfo().setUserid(userid);
			app.getLoginInfo().setUsercode(usercode);
			app.getLoginInfo().setCompanyid(companyid);
		}
		
		System.out.print("2用户id========>>>>"+app.getLoginInfo().getUserid());
	};
	
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
		        super.onSaveInstanceState(outState);
		        // These keys must match the ones read back in onCreate.
		        outState.putInt("userid", userid);
		        outState.putString("usercode", usercode);
		        outState.putInt("companyid", companyid);
		    }
	
	/***初始化头部***/
	private TextView downloadTip;
	/**
	 * Besides holding the header view, a non-null value marks that initHeader ran and registered
	 * both receivers, which onDestroy relies on.
	 */
	private View view;

	protected void initHeader(View view) {
		this.view = view;
		this.downloadTip = (TextView) view.findViewById(R.id.top_tip_tv);
		this.top_title_tv = (TextView) view.findViewById(R.id.top_title_tv);
		this.earLogo = (ImageView) view.findViewById(R.id.top_ear_logo);
		IntentFilter filter = new IntentFilter("com.mirero.ecloud.im.download.step");
		// Each call to initHeader registers both receivers again. MyFragment calls it again when
		// the database-copied broadcast arrives.
		context.registerReceiver(downloadStepBroadCast, filter);
		IntentFilter filter2 = new IntentFilter("com.mirero.ecloud.im.database.copyed");
		context.registerReceiver(mDatabaseCopyed, filter2);
		back_button = (Button) view.findViewById(R.id.btn_back);
		function_button = (ImageButton) view.findViewById(R.id.function_button);
		if(ECloudApp.i().isLoginAndWait){
			int dbcopyStep = app.dbcopyStep;
	    }
		// Sets the header state right away from the current download step instead of waiting for
		// the next broadcast.
		int ocdStep = app.GetOrgDownloadStep();
		ShowTip(ocdStep);
		if (top_title_tv != null) {
			top_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleCall();
				}
			});
		}
		if (back_button != null) {
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		if (function_button != null) {
			function_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call();
				}
			});
		}
	}

	/**
	 * Empty hooks. Subclasses override call for the right-hand function button and titleCall for
	 * title taps.
	 */
	protected void call() {
	}

	protected void titleCall() {
	}

	protected void starteCloudActivity(Class<?> clazz) {
		startActivity(new Intent(context, clazz));
	}

	
	protected void setTopTitle(int resid) {
		if (top_title_tv != null) {
			top_title_tv.setText(resid);
		}
	}
	
	protected void setTopTitle(String text) {
		if (top_title_tv != null) {
			top_title_tv.setText(text);
		}
	}

	protected void setTitleRightButtonSrc(int resid) {
		if (function_button != null) {
			function_button.setImageResource(resid);
		}
	}

	protected void hiddenFunctionButton() {
		if (function_button != null) {
			function_button.setVisibility(View.INVISIBLE);
		}
	}

	protected void hiddenBackButton() {
		if (back_button != null) {
			back_button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pops the fragment back stack and then also finishes the hosting activity.
	 */
	protected void back() {
		getActivity().getSupportFragmentManager().popBackStack();
		getActivity().finish();
	}

	protected void hiddenEarLogo() {
		if (earLogo != null) {
			earLogo.setVisibility(View.GONE);
		}
	}

	protected void showEarLogo() {
		if (earLogo != null) {
			earLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the transition only when both animation ids were set, as they are after this class
	 * starts an activity.
	 */
	@Override
	public void onPause() {
		// 退出动画，每次设置完后，清除掉 ，以便下次对其设置
		if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
			((Activity) context).overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Set after the launch and used in onPause, when this fragment is covered by the new
		// activity.
		AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when initHeader ran, since only that method registers these receivers.
		if (view != null) {
			context.unregisterReceiver(downloadStepBroadCast);
			context.unregisterReceiver(mDatabaseCopyed);
		}
	}
	/**
	 * Updated from the download broadcast's "listsize" extra and counted down by the timer task.
	 */
	private int listsize = 0;
	/**
	 * Step 0, and any value outside 1 to 4, shows the normal title and function button. Steps 1 to
	 * 3 show a "(n/3)" progress tip, and step 4 shows an update message with no counter.
	 * downloadTip, top_title_tv and function_button are used without null checks, so initHeader
	 * must have bound them first.
	 */
	protected void ShowTip(int _downloadStep) {
		DBLog.write_V39_Mesage("ShowTip====>>" + _downloadStep);
		if (_downloadStep == 0) {
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}else if(_downloadStep == 1 ){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)
					+"\n(1/3)"+context.getResources().getString(R.string.downloading_structure));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(_downloadStep == 2){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n(2/3)"+context.getResources().getString(R.string.downloading_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(_downloadStep == 3){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n(3/3)"+context.getResources().getString(R.string.storing_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else if(_downloadStep == 4){
			downloadTip.setVisibility(View.VISIBLE);
			downloadTip.setText(context.getResources().getString(R.string.please_wait)+"\n"+context.getResources().getString(R.string.updating_contacts));
			top_title_tv.setVisibility(View.INVISIBLE);
			function_button.setVisibility(View.INVISIBLE);
		}else{
			downloadTip.setVisibility(View.GONE);
			top_title_tv.setVisibility(View.VISIBLE);
			function_button.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empty hook. MyFragment calls it with the state from each database-copied broadcast.
	 */
	protected void ShowCopyTip(int state){
		
	}
	
	/***下载进度广播***/
	protected BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.mirero.ecloud.im.download.step")) {
				// Ignores broadcasts that arrive before the header views are bound, so ShowTip
				// does not hit null views.
				if(downloadTip!=null&&top_title_tv!=null){
				// A missing "step" extra defaults to 0, which restores the normal header.
				int downloadStep = intent.getIntExtra("step", 0);
				listsize = intent.getIntExtra("listsize", 0);
				System.out.println("listsize==========>>>"+listsize);
				ShowTip(downloadStep);
				}
			}
		}
	};
	 private Timer timer;
	    /**
	     * Each run counts listsize down by one and posts message 1 to the handler. Starting from
	     * 2, the third run brings it to -1, and the handler then stops the timer.
	     */
	    TimerTask task = new TimerTask() {   
	            @Override   
	            public void run() {   
	            	listsize--;
	            	Message message = new Message();   
	            	message.what = 1;   
	            	handler.sendMessage(message);   

	            }   

	        };   
	    /**
	     * Created without a Looper, so it handles messages on the thread that builds the fragment.
	     * It cancels the timer and clears app.isLoginAndWait once listsize drops below zero.
	     */
	    final Handler handler = new Handler(){
		          @Override   
		          public void handleMessage(Message msg) {   
		              switch (msg.what) {   
		              case 1:  
		            	  if(listsize<0){
		              timer.cancel();
		              app.isLoginAndWait = false;
		            	  System.out.println("listsize==========>>>timer.cancel()" + listsize);
		              }
		                   break;   
		              }   

		          }   

		     }; 
}
