/*
 * Catches exceptions that reach no other handler, shows a crash toast, appends the stack trace to
 * a daily log file and ends the process. If the user is still logged in and more than two
 * activities are tracked in ECloudApp.activityList, it first schedules WelcomeActivity to start a
 * second later. Otherwise it sends the STOP action to CommunicationService. init must be given a
 * context before any crash, since the toast, alarm and service calls use it.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The single eagerly created instance that getInstance returns.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private final static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
	}

	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		handleException(ex);
		try
        {
			// Gives the toast, shown on its own looper thread, time to appear before the process
			// is killed.
			Thread.sleep(1500);
			//未注销且已打开多个页面时，重启应用
	        if(!ECloudApp.i().isLogout() && ECloudApp.activityList.size()>2){
				// 退出后，重启应用
				Intent intent = new Intent();
				intent.setClassName("com.mirero.ecloud", "com.mirero.ecloud.WelcomeActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_CANCEL_CURRENT replaces any restart intent still pending from an earlier
				// crash.
				PendingIntent restartIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
	        }else{
	        	//停止通讯服务
        		Intent serviceIntent=new Intent(mContext,CommunicationService.class);
            	serviceIntent.setAction("com.mirero.ecloud.communication.STOP");
        		mContext.startService(serviceIntent);
	        }
	        //销毁全部Activity
	        for(Activity activity : ECloudApp.activityList){
        		if(activity!=null){
        			activity.finish();
        		}	
	        }
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 自定义错误处理,提示用户并把错误信息保存到本地文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		ex.printStackTrace();
		// 使用Toast提示程序出错
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, R.string.crash_hint,
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}

		}.start();
		saveCrashInfo2File(ex);
		return true;
	}

	private void saveCrashInfo2File(Throwable ex) {
		//保存到SD卡上的日志文件
		boolean sdcardExist = FileHelper.isSDCardMounted();
        if(sdcardExist){
        	try{
		        StringWriter stackTrace = new StringWriter();  
		        ex.printStackTrace(new PrintWriter(stackTrace));
				StringBuilder info=new StringBuilder();
				info.append(new Date()).append("\n").append(stackTrace.toString()).append("\n");
				// One file per day under ecloud_root, named with the yyyy-MM-dd format plus
				// -bug.log. FileWriter in append mode adds each crash after earlier ones, and any
				// write failure is ignored.
				File file = new File(FileHelper.ecloud_root, dayFormat.format(Calendar.getInstance().getTime()) +"-bug.log");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileWriter fw = new FileWriter(file, true);
				fw.write(info.toString());
				fw.flush();
				fw.close();
        	}catch(Exception e){
        		
        	}
        }
	}

}
