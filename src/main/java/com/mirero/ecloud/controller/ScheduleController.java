package com.mirero.ecloud.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.CreatGroupDialog;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Drives the schedule list screen. It binds to CommunicationService for new and deleted schedule
 * notices, and runs every list load on one background LoadThread in the order the requests were
 * queued.
 */
public class ScheduleController {
	
	private Context context;
	private ScheduleScreen screen;
	
	private SharedPreferences mPrefs;
	private ScheduleDAO scheduleDAO;
	private ChatDAO chatDAO;
	private ICommunicationService iCommunicationService;
	private NotificationManager mNotiManager;
	private LoadThread load;
	private int userid;
	private Calendar calendar;
	private int unreadCount=0;
	
	
	
	public ScheduleController(Context context, ScheduleScreen screen){
		calendar= Calendar.getInstance();
		this.context = context;
		this.screen = screen;
		context.bindService(new Intent(context, CommunicationService.class),
					mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void initialize(int userid){
		mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		// This flag stays true while the screen is open, and onDestroy sets it back to false.
		mPrefs.edit().putBoolean("in_schedule_screen", true).commit();
		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 100 is cancelled again in onDestroy.
		mNotiManager.cancel(100);
		this.userid = userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		unreadCount = scheduleDAO.getScheduleUnreadCount(userid);
		// Read tag 0 means unread schedules exist and 1 means none. onScheduleNotice picks its
		// reload mode from this tag.
		if(unreadCount>0){
			screen.setReadTag(0);
		}else
			screen.setReadTag(1);
		// load must be assigned before loadSchedule runs, because every load request goes through
		// it.
		load = new LoadThread();
		load.start();
		loadSchedule();
	}

	/**
	 * Queues a load with start time 0 that includes read schedules, passing the given flushtime
	 * through.
	 */
	public void reLoadSchedule(long flushtime){
			Params params = new Params();
			params.starttime = 0;
			params.userid = userid;
			params.readflag = 1;
			params.flushtime = flushtime;
			load.notify(params);
	}
	
	public void loadSchedule(){
		calendar.setTimeInMillis(System.currentTimeMillis());
		long starttime = getStarttime(calendar);
		Params params = new Params();
		params.starttime = starttime;
		params.userid = userid;
		params.flushtime = 0;
		// With unread schedules, only unread ones are loaded (readflag 0). Otherwise the full list
		// is loaded from today's midnight.
		if(unreadCount > 0)
			params.readflag = 0;
		else 
			params.readflag = 1;
		load.notify(params);
	}
	
	/**
	 * Moves the given calendar to local midnight of its own day and returns epoch seconds. set()
	 * leaves MILLISECOND unchanged, and the division by 1000 drops those leftover milliseconds.
	 */
	public long getStarttime(Calendar calendar){
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(year, month, day, 0, 0, 0);
		return calendar.getTimeInMillis()/1000l;
	}
	
	public long getTodayTime(){
		calendar.setTimeInMillis(System.currentTimeMillis());
		return getStarttime(calendar);
	}
	
	/**
	 * 查询某一天内的全部日程
	 * @param time
	 */
	public void loadDaySchedule(long time){
		Params params = new Params();
		params.starttime = time;
		params.userid = userid;
		params.flushtime = 0;
		params.readflag = 1;//查询全部
		load.notify(params);
	}
	
	/**
	 * 计算某一天的未读数
	 */
	public int getUnReadCount(int year, int month, int day){
		// The day window runs from 00:00 to 23:59 in epoch seconds, a span of 86340. set() leaves
		// SECOND unchanged, so start and end both carry the same leftover seconds.
		calendar.set(year, month, day, 0, 0);
		int start = (int) (calendar.getTimeInMillis()/1000l);
		calendar.set(year, month, day, 23, 59);
		int end = (int)(calendar.getTimeInMillis()/1000l);
		return scheduleDAO.getDayUnRead(start, end, userid);
	}	
	
	public int getDayCount(long time){
		// time is in epoch seconds.
		calendar.setTimeInMillis(time*1000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return getDayCount(year, month, day);
	}
	
	public int getDayCount(int year, int month, int day){
		calendar.set(year, month, day, 0, 0);
		int start = (int) (calendar.getTimeInMillis()/1000l);
		calendar.set(year, month, day, 23, 59);
		int end = (int)(calendar.getTimeInMillis()/1000l);
		return scheduleDAO.getScheduleCount(start, end, userid);
	}
	
	public void onDestroy(){
		// Catching Exception also covers a service that never connected, so the unbind and cleanup
		// below still run.
		try {
			iCommunicationService.unregisterScheduleNotice(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mPrefs.edit().putBoolean("in_schedule_screen", false).commit();
		load.stopTask();
		mNotiManager.cancel(100);
	}
	
	public void startChat(ScheduleModel model){
		int[] smembers = scheduleDAO.getMemberid(model.getScheduleId());
		// Fewer than two members means the schedule only involves this user.
		if(smembers.length < 2){
			Toast.makeText(context, "你自己的日程提醒，不能发起会话哦!", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean exist =chatDAO.existChat(model.getChatid(),userid);
		if(!exist){
			Intent intent = new Intent(context, CreatGroupDialog.class);
			intent.putExtra("schedule_id", model.getScheduleId());
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", model.getTitle());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", 1);
			context.startActivity(intent);
		}
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private IScheduleNoticeCallback.Stub mCallback = new IScheduleNoticeCallback.Stub() {

		@Override
		public void onScheduleNotice(String scheduleId) throws RemoteException {
			// Runs on a binder thread and only queues work. The list view reloads from today. The
			// day view reloads from one second before the first shown schedule's start, or from
			// today if nothing is shown.
			if(screen.getReadTag() == 0){
				loadSchedule();
			}else{
				long qtime = 0;
				if(screen.getScheduleModels().size()>0)
					qtime = screen.getScheduleModels().get(0).getStarttime();
				else
					qtime = getTodayTime();
				loadDaySchedule(qtime - 1);
			}
		}

		@Override
		public void onScheduleDeleteNotice(String scheduleid)
				throws RemoteException {
			// Removes every shown model with this id, not just the first.
			Iterator<ScheduleModel> iterator = screen.getScheduleModels().iterator();
			while(iterator.hasNext()){
				ScheduleModel model = iterator.next();
				if(model.getScheduleId().equals(scheduleid))
					iterator.remove();
			}
			screen.notifyChanged();
		}
	};
	
	/**
	 * Single worker that serves queued Params first in, first out. Each load starts from a copy of
	 * the screen's current models, lets the DAO fill it, and hands it back to the screen. The load
	 * runs after the queue lock is released, so callers of notify do not wait for it.
	 */
	private class LoadThread extends Thread{
		private boolean isRunning = true;
		ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();
		private Vector<Params> queue = new Vector<Params>();
		public LoadThread(){
			
		}
		@Override
		public void run() {
			while(isRunning){
				Params params = null;
				synchronized (queue) {
					if(queue.isEmpty()){
						if(isRunning){
							try {
								queue.wait();
							} catch (InterruptedException e) {
								break;
							}
						}
						else
							break;
					}
					
					// Waking to an empty queue ends the thread. This is how stopTask stops it.
					if(!queue.isEmpty()){
						params = queue.remove(0);
					}else{
						isRunning = false;
					}
				}
				if(params != null){
					list.clear();
					list.addAll(screen.getScheduleModels());
					scheduleDAO.loadSchedule(params.starttime, params.readflag, params.flushtime, params.userid, list);
					screen.loadSchedule(list);
				}
			}
		}
		
		/**
		 * Overloads Object.notify(). This version queues a request and wakes the worker.
		 */
		public void notify(Params params){
			synchronized (queue){
				queue.add(params);
				queue.notify();
			} 
		}
		
		public void stopTask(){
			synchronized (queue){
				isRunning = false;
				queue.notify();
			}
		}
	}
	
	/**
	 * A readflag of 1 loads all schedules, as in loadDaySchedule. Start times are in epoch
	 * seconds.
	 */
	public class Params{
		public long starttime;
		public long endtime;
		public int userid;
		public int readflag;
		public long flushtime;
	}
	
}
