/*
 * Turns a batch of pushed messages into status-bar notifications, one for each message whose
 * module has notifications switched on in SettingDao and has a desktop entry in DesktopDao. The
 * constructor loads the preferences, the current user ID and both DAOs, and send then walks the
 * list and calls createNotification for each message that qualifies. createNotification keeps an
 * unread counter per user and module in SharedPreferences and puts it in the title. It posts under
 * the module ID, so a newer message for the same module replaces the older notification, and only
 * the call flagged to vibrate adds sound, lights and a broadcast.
 */
package com.dordator.android.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.SettingDao;
import com.dordator.android.model.MessagePush;

import java.sql.SQLException;
import java.util.List;

/**
 * 管理状态通知栏的工具类
 */
public class NotificationUtil {

	private List<MessagePush> pushs;
	private Context context;
	/**
	 * Same preferences file that SPUtil reads and writes; here it holds the unread counters.
	 */
	private SharedPreferences sp;
	/**
	 * Read once in the constructor, so every counter key this instance writes uses that user ID.
	 */
	private int userID;
	private SettingDao dao;
	private DesktopDao deskTopDao;
	private final String TAG = "NotificationUtil";

	public NotificationUtil(Context context, List<MessagePush> pushs) {
		this.pushs = pushs;
		this.context = context;
		sp = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
		userID = LoginInfo.getCurrentUserID(context);
		dao = new SettingDao(context);
		deskTopDao = new DesktopDao(context);
	}

	/**
	 * 发送状态通知栏
	 */
	public void send() {
		for (int i = 0; i < pushs.size(); i++) {
			int moduleID = pushs.get(i).data.get("m").intValue();
			// 通知设置没关闭
			if (SettingIsOpen(moduleID)) {
				Desktop deskObj = null;
				try {
					// On a lookup failure the trace is printed and deskObj stays null, so the
					// message is skipped.
					deskObj = deskTopDao.getMessageDesktopAttr(moduleID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (deskObj != null) {
					String msg = pushs.get(i).message;
					// Alerting is tied to the last list position, not to the last notification
					// actually shown: if the final message is filtered out, no notification in the
					// batch vibrates or rings.
					boolean vibrate = (i == pushs.size() - 1); // 最后一条时，震动
					createNotification(moduleID, msg, deskObj.getName(), deskObj.type, vibrate);
				}
			}
		}
	}

	public boolean SettingIsOpen(int moduleID) {
		return dao.getIsOpen(moduleID);
	}

	/**
	 * 创建状态通知栏
	 * 
	 * @param moduleID
	 *            当前Message的模块id
	 * @param msg
	 *            Message内容
	 * @param moduleName
	 *            当前Message模块的名称
	 * @param typeID
	 *            当前Message的类型
	 * @param vibrate
	 *            是否提示（震动、声音、灯光）
	 */
	@SuppressWarnings("deprecation")
	public void createNotification(int moduleID, String msg, String moduleName, int typeID, boolean vibrate) {
		Log.log(TAG, "moduleID=" + moduleID + ";msg=" + msg + ";moduleName=" + moduleName + ";typeID=" + typeID
				+ ";userID=" + userID + ";vib=" + vibrate);
		// Counter key is "sp_module_num" + userID + moduleName, e.g. user 7 and module Mail give
		// sp_module_num7Mail; the value is incremented and committed before the title is built, so
		// the third unread message shows 3.
		int count = sp.getInt("sp_module_num" + userID + moduleName, 0);
		sp.edit().putInt("sp_module_num" + userID + moduleName, ++count).commit();
		// 获取系统提供的notification manager
		NotificationManager notManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知栏的标题
		String contentTitle = "\u60a8\u6709" + count + "\u6761" + moduleName + "\u672a\u8bfb\u6d88\u606f";
		Intent targetIntent = new Intent();
		targetIntent.setClass(context, MainActivity.class);
		// Built with the same format as the counter key so the opened activity can reset exactly
		// that count; the two must stay in step.
		String tag = "sp_module_num" + userID + moduleName;
		targetIntent.putExtra("Notification_TAG", tag);// 每种消息忽略后它的个数将被清零
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 通知栏点击后转到的动作
		PendingIntent pendingIntent = PendingIntent.getActivity(context, moduleID, targetIntent, 0);
		Notification notification;

		NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context);
		compatBuilder.setSmallIcon(R.drawable.app_icon).setContentTitle(contentTitle).setContentText(msg)
				.setContentIntent(pendingIntent).setAutoCancel(true);// 点击之后，通知栏自动消失
		notification = compatBuilder.build();

		// 设置震动、提示音和灯光

		if (vibrate) {
			// Waits 0 ms, vibrates 200 ms, pauses 300 ms, vibrates 200 ms.
			notification.vibrate = new long[] { 0, 200, 300, 200 };
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// 广播通知收到新消息
			Intent intent = new Intent();
			// Sent only when vibrate is true, so listeners hear about new messages once, from the
			// call that alerts.
			intent.setAction("action_message_receiver");
			context.sendBroadcast(intent);
		}
		// 发送通知
		notManager.notify(moduleID, notification);
	}
}
