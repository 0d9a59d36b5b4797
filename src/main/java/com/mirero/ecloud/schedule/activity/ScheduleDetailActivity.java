/*
 * Shows one schedule's details: title, content, time range, reminder type, creator and a grid of
 * members. onCreate reads the schedule id from the intent, clears the notification with that id,
 * builds the views and only then creates the controller. Each onResume asks the controller to
 * query the schedule and load its members. bindData and loadMember, the ScheduleDetailScreen
 * methods, fill the views. bindData also starts a delayed task that sizes the content text, while
 * onClick and that task share isOpen, the expanded or collapsed state of the content.
 */
package com.mirero.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.ScheduleDetailController;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ScheduleDetailScreen;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDetailActivity extends BaseActivity implements ScheduleDetailScreen,View.OnClickListener {
	public static final String TAG = "ScheduleDetailActivity";
	/**
	 * Request code for ContactViewActivity; if that screen returns RESULT_OK, this activity also
	 * finishes and passes a finish flag to its caller.
	 */
	private static final int USER_IFON = 3; // 查看用户详情
	private MemberGridView memberGridView;
    private ScheduleMemberListAdapter memberListAdapter;
    /**
     * The adapter is built over this same list instance, so loadMember changes it in place rather
     * than replacing it.
     */
    private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
    private ImageButton editButton;
    private ImageButton deleteButton;
    private ImageView chatView;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    private TextView contentText;
    private TextView creatorText;
    private LinearLayout contentView;
    private ScheduleDetailController controller;
    private String scheduleId;
    private ToggleButton moreBtn;
    /**
     * Shared by getTime, which reads every start field before it resets the calendar to the end
     * time.
     */
    private Calendar calendar=Calendar.getInstance();
    /**
     * True while the content shows all its lines; ContentLine reads it to choose between full
     * height and three lines.
     */
    private boolean isOpen=false;
    private int readtag = 1;
    private FrameLayout clock_notice_fl;
    private String[] typeItems;
    /**
     * Holds the last reminder type, set by bindData or the type dialog, and back() returns it in
     * the result intent.
     */
    private int type=0;
    private NotificationManager mNotiManager;
    
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.schedule_detail);
		readtag = getIntent().getIntExtra("readtag", 1);
		scheduleId=getIntent().getStringExtra("schedule_id");
		
		mNotiManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		
		// The id is parsed as a long, so a missing or non-numeric schedule_id throws
		// NumberFormatException here; intValue keeps only the low 32 bits.
		mNotiManager.cancel(Long.valueOf(scheduleId).intValue());
		
		initTitleView();
		initView();
		initMemberView();
		
		// Created after the views exist, because its screen callbacks write into them; onResume
		// and onDestroy rely on it being non-null.
		controller=new ScheduleDetailController(this, this);
		controller.initialize(userid);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in the edit screen show when the user comes back.
		controller.queryScheduleModel(scheduleId);
		controller.loadMember(scheduleId);
	}
	
	private void initTitleView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.scheduleDetail));
	}
	
	@Override
	protected void back() {
		// Returns the schedule id and the current type so the caller can refresh that entry.
		Intent intent = new Intent();
		intent.putExtra("schedule_id", scheduleId);
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestory();
		memberListAdapter.onDestory();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case USER_IFON:
				Intent intent=new Intent();
				intent.putExtra("finish", true);
				setResult(RESULT_OK,intent);
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	private void initView() {
		typeItems = getResources().getStringArray(R.array.schedule_type);
		   titleText=(TextView)findViewById(R.id.title_text);
		   
		   contentText=(TextView)findViewById(R.id.content_text);
		   contentText.setLines(3);
		   contentView=(LinearLayout) findViewById(R.id.content_view);
		   contentView.setOnClickListener(this);
		   contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
		   
		   typeText=(TextView)findViewById(R.id.type_text);
		   creatorText=(TextView)findViewById(R.id.creator_text);
		   clock_notice_fl = (FrameLayout) findViewById(R.id.clock_notice_fl);
		   clock_notice_fl.setOnClickListener(this);
		   moreBtn=(ToggleButton)findViewById(R.id.more_view);
		   moreBtn.setOnClickListener(this);
		   
		   timeText=(TextView)findViewById(R.id.time_text);
		   editButton=(ImageButton)findViewById(R.id.edit_button);
		   editButton.setOnClickListener(this);
		   deleteButton=(ImageButton)findViewById(R.id.delete_button);
		   deleteButton.setOnClickListener(this);
		   chatView=(ImageView)findViewById(R.id.in_chat_view);
		   chatView.setOnClickListener(this);
	}
	
	 private void initMemberView() {
		    memberGridView = (MemberGridView) findViewById(R.id.member_item_gv);
		    memberListAdapter = new ScheduleMemberListAdapter(this,listData);
		    memberGridView.setAdapter(memberListAdapter);
		    memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view,
		          int position, long id) {
		        // Position indexes listData directly, which holds the same items the adapter
		        // shows.
		        ChatMemberModel member = listData.get(position);
		        OrganizationDAO dao = OrganizationDAO.getInstance();

		        // A member missing from the local organization directory has no contact page, so
		        // the tap is ignored.
		        if (dao.getUserShortInfo(member.getUserid()) == null) {// 通讯录中不存在该人员
		          return;
		        }

		        Intent intent = new Intent(ScheduleDetailActivity.this,ContactViewActivity.class);
		        intent.putExtra("userid", Integer.valueOf(member.getUserid()));
		        intent.putExtra("from_tag", "from_chat");
		        startActivityForResult(intent, USER_IFON);
		      }
		    });
		}
	
	@Override
	public void bindData(ScheduleModel schedule) {
		titleText.setText(schedule.getTitle());
		contentText.setText(schedule.getContent());
	    String time=getTime(schedule.getStarttime(),schedule.getEndtime());
	    timeText.setText(time);
	    // Sets the field before the next line declares a local String of the same name, which
	    // shadows it for the rest of the method.
	    type=schedule.getType();
	    String type="提醒  "+ConstantModel.getScheduleType(schedule.getType());
	    typeText.setText(type);
	    creatorText.setText(schedule.getCreatorName()+"  发起");
	    
	    // A new task is started for each bind, because an AsyncTask can run only once.
	    new ContentLine().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// Waits briefly for the text layout, then sizes the content view by its line count
	private class ContentLine extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private void start(){
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// getLineCount returns 0 until the TextView has been laid out, so the task waits
				// 700 ms before measuring.
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the views can be changed here.
			int count= contentText.getLineCount();
		    // More than 8 lines collapse to 3 and show the more button, e.g. 12 lines with isOpen
		    // false shows 3 lines. Fewer show every line with a minimum of 3: 5 lines give
		    // setLines(5), and 1 line gives 3.
		    if (count>8) {
				moreBtn.setVisibility(View.VISIBLE);
				contentText.setMinLines(3);
				contentText.setMaxLines(isOpen ? count : 3);
				contentView.setClickable(true);
				}else {
			    if (count<3) {
			    	count=3;
			    	}
			    moreBtn.setVisibility(View.GONE);
			    contentView.setClickable(false);
			    contentText.setLines(count);
				 }
		}
		
	}
	
	private String getTime(long startTime,long endTime) {
		// Times arrive in seconds and are converted to milliseconds; the long math does not
		// overflow for realistic values.
		calendar.setTimeInMillis(startTime * 1000);
		int smonth = calendar.get(Calendar.MONTH);
		int sday = calendar.get(Calendar.DAY_OF_MONTH);
		int shou = calendar.get(Calendar.HOUR_OF_DAY);
		int smin = calendar.get(Calendar.MINUTE);
		
		calendar.setTimeInMillis(endTime * 1000);
		int emonth = calendar.get(Calendar.MONTH);
		int eday = calendar.get(Calendar.DAY_OF_MONTH);
		int ehou = calendar.get(Calendar.HOUR_OF_DAY);
		int emin = calendar.get(Calendar.MINUTE);
		String time;
		
		// Only month and day are compared, not the year. 09:00 to 10:30 on March 5 gives "03/05
		// 09:00 - 10:30", with the month shifted from 0-based. Any other pair gets both dates, and
		// the two else branches build the same string.
		if (smonth==emonth) {
			if (sday==eday) {
			time=format(smonth+1)+"/"+format(sday)+" "+format(shou)+":"+format(smin)+" - "+format(ehou)+":"+format(emin);
			}else {
			time=format(smonth+1)+"/"+format(sday)+" "+format(shou)+":"+format(smin)+" - "+format(emonth+1)+"/"+format(eday)+" "+format(ehou)+":"+format(emin);
			}
		}else {
			time=format(smonth+1)+"/"+format(sday)+" "+format(shou)+":"+format(smin)+" - "+format(emonth+1)+"/"+format(eday)+" "+format(ehou)+":"+format(emin);
		}
		return time;
		
	}
	
	/**
	 * Pads single-digit values only: 7 gives "07", and 12 stays "12".
	 */
	private String format(int i) {
		String ii=i+"";
		if (ii.length()==1) {
			ii="0"+ii;
		}
		return ii;
	}
	
	@Override
    public void loadMember(ArrayList<ChatMemberModel> members) {
		// Clear and addAll keep the adapter's list instance, so notifyDataSetChanged sees the new
		// members.
		listData.clear();
		listData.addAll(members);
		memberListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.edit_button) {
			Intent intent=new Intent(this,PublishScheduleActivity.class);
			intent.putExtra("schedule_id",scheduleId);
			intent.putExtra("from_tag",2);
			startActivity(intent);
		} else if(v.getId()==R.id.delete_button) {
			controller.deleteSchedule();
		} else if(v.getId()==R.id.in_chat_view) {
			// Chat starts only when the schedule has more than one member.
			if (listData.size()>1) {
				controller.startChat();
			}
		} else if(v.getId()==R.id.clock_notice_fl) {
			creatDialog();
		} else if (v.getId()==R.id.more_view) {
			// The toggle has already flipped its checked state before this listener runs, so
			// isChecked is the new state.
			if (moreBtn.isChecked()) {
				contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
				isOpen=true;
			}else {
				contentText.setMaxLines(3);
				isOpen=false;
			}
		}else if (v.getId()==R.id.content_view) {
			// A tap on the content does the same as the toggle and keeps the button's checked
			// state in step with isOpen.
			if (!isOpen) {
				contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
				isOpen=true;
				moreBtn.setChecked(true);
			}else {
				contentText.setMaxLines(3);
				isOpen=false;
				moreBtn.setChecked(false);
			}
		}
	}
	
	public void creatDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.hint));
		dialog.setItems(typeItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into typeItems and is used directly as the type code. The
				// label is updated at once, without waiting for the controller.
				type=which;
				controller.updateScheduleType(scheduleId, which);
				String str="提醒  "+ConstantModel.getScheduleType(which);
				typeText.setText(str);
				dialog.dismiss();
			}
		});
		// A null listener means Cancel only closes the dialog.
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back(), so the caller always gets the result intent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

}
