/*
 * Synchronises the local contact and department tables with server changes on a background thread.
 * run calls update, which reads the last sync time from shared preferences, downloads the changes
 * made since then, runs deleteSamedate on both DAOs, parses the JSON and hands the four update and
 * delete lists to the DAOs with shared progress offsets. Only after those calls succeed is the
 * server's new time stored and updateCommon called to refresh or drop the saved common-contact
 * rows. The handler, if one was given, receives 104 on any failure in update and 105 when
 * updateCommon finishes.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.model.UpdatedAll;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.util.EntityUtils;

/** 
 * 
 * @Description:后台静默更新联系人，部门数据
 *
 */
public class UpdateContactDeptThread extends Thread {
	// 上下文
	private Context mContext;
	/**
	 * Optional: every send is null-checked, so passing null runs the sync without any
	 * notifications.
	 */
	private Handler handler;
	private final String TAG = "UpdateContactDeptThread";
	public UpdateContactDeptThread(Context mContext, Handler handler) {
		super();
		this.mContext = mContext;
		this.handler=handler;
	}

	/**
	 * Runs on the new thread after start(), which keeps the network download and the database
	 * writes off the caller's thread.
	 */
	@Override
	public void run() {
		update();
	}

	public void update() {
		// The stored time limits the request to changes since the last successful sync. On the
		// first run the default time is used instead.
		String timeAll = getSaveStringData("update_contact_time",
				GlobalPamas.DEFALUT_TIME);
		Log.log(TAG, Utils.getCurrentTime2() + "更新联系人下载开始,timeAll=" + timeAll);
		try {
			String url = GlobalPamas.ContactUpDate_URL + timeAll;
			String jsonString = EntityUtils.toString(
					ConnectUtils.getHttpEntity(mContext, url), "UTF-8");
			Log.log(TAG, "2更新联系人下载成功,长度为：" + (float) jsonString.length() / 1024f
					/ 1024f + "M");
			Log.log(TAG, "开始时间=" + Utils.getCurrentTime2());

			ContactDao updateContactDao = new ContactDao(mContext);
			DeptDao updateDeptDao = new DeptDao(mContext);
			updateContactDao.deleteSamedate();
			updateDeptDao.deleteSamedate();

			Gson gson = new Gson();
			UpdatedAll updetedall = gson.fromJson(jsonString,
					UpdatedAll.class);
			List<Contact> upContacts = updetedall.updates.persons;
			List<Dept> upDepts = updetedall.updates.depts;
			// A list missing from the JSON makes size() throw, which falls into the catch and
			// reports 104.
			int updataContactCount=upContacts.size();
			int updateDeptCount=upDepts.size();
			Log.log(TAG, "4插入upadate的Contact表：" + updataContactCount+"__"+ "插入update的Dept表成功添加数据："+updateDeptCount);
			
			List<Contact> dlContacts = updetedall.deletes.persons;
			List<Dept> dlDepts = updetedall.deletes.depts;
			int deleteContactCount=dlContacts.size();
			int deleteDeptCount=dlDepts.size();
			Log.log(TAG, "4插入delete的Contact表：" +deleteContactCount+"__"+ "插入delete的Dept表成功添加数据："+deleteDeptCount);
			
			// The total and each starting offset let the four DAO calls report one continuous
			// progress run. For example, 3 updated persons, 2 deleted persons, 4 updated depts and
			// 1 deleted dept give a total of 10 and offsets of 0, 3, 5 and 9.
			int allCount=updataContactCount+updateDeptCount+deleteContactCount+deleteDeptCount;
			updateContactDao.upContact(upContacts,0,allCount,handler);
			updateContactDao.dlContact(dlContacts,updataContactCount,allCount,handler);
			updateDeptDao.upDept(upDepts,deleteContactCount+updataContactCount,allCount,handler);
			updateDeptDao.dlDept(dlDepts,updataContactCount+deleteContactCount+updateDeptCount,allCount,handler);
			Log.log(TAG, "6删除Contact表与Dept表");


			// Saved only after all four DAO calls return, so an earlier failure keeps the old time
			// and the next run requests the same changes again.
			saveData("update_contact_time", updetedall.time);
			Log.log(TAG, "结束时间=" + Utils.getCurrentTime2());
			Log.log(TAG, "7保存更新时间:" + updetedall.time);
			updateCommon();
		} catch (Exception e) {
			if(handler!=null)
				handler.sendEmptyMessage(104);
			e.printStackTrace();
			Log.log(TAG, "更新失败"+e);
		}
	}

	/**
	 * Each call reopens the private preferences file named huaxiaSP. Every save and get helper
	 * below goes through it.
	 */
	public final SharedPreferences getSP() {
		return mContext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes synchronously on the calling thread.
	 */
	public final void saveData(String KEY, String VALUE) {
		getSP().edit().putString(KEY, VALUE).commit();
	}

	public final void saveData(String KEY, int VALUE) {
		getSP().edit().putInt(KEY, VALUE).commit();
	}

	public final void saveData(String KEY, boolean VALUE) {
		getSP().edit().putBoolean(KEY, VALUE).commit();
	}

	public final void saveData(String KEY, float VALUE) {
		getSP().edit().putFloat(KEY, VALUE).commit();
	}

	public final void saveData(String KEY,  long VALUE) {
		getSP().edit().putLong(KEY, VALUE).commit();
	}

	public final String getSaveStringData(String KEY, String defalutValue) {
		return getSP().getString(KEY, defalutValue);
	}

	public final int getSaveIntData(String KEY, int defalutValue) {
		return getSP().getInt(KEY, defalutValue);
	}

	public final boolean getSaveBooleanData(String KEY, boolean defalutValue) {
		return getSP().getBoolean(KEY, defalutValue);
	}

	public final float getSaveFloatData(String KEY, float defalutValue) {
		return getSP().getFloat(KEY, defalutValue);
	}

	public final long getSaveLongData(String KEY, long defalutValue) {
		return getSP().getLong(KEY, defalutValue);
	}
	
	/***************************更新常用表********************************/
	private List<Common> list;
	/**
	 * The list and both DAOs are recreated on every updateCommon call.
	 */
	private CommonDao commonDao;
	private ContactDao contactDao;
	/**
	 * 更新常用
	 */
	public void updateCommon() {
		commonDao = new CommonDao(mContext);
		contactDao=new ContactDao(mContext);
		// Each saved common row is matched to the contact table by its user id.
		list=commonDao.queryCommon();
		if(list!=null){
		for (int i = 0; i < list.size(); i++) {
			int userId=list.get(i).id;
			int commonId=list.get(i).detail_common_id;
			int tableId=list.get(i)._id;
			Contact contact=contactDao.queryUserIdData(userId);
			if(contact==null){
				// The contact no longer exists, so the common row keyed by detail_common_id is
				// deleted.
				commonDao.delete(commonId);
			}else{
				// The row is rebuilt from the fresh contact. Its own _id is copied back so that
				// updateDate receives the existing row's id.
				Common common=commonDao.data(contact, commonId);
				common._id=tableId;
				commonDao.updateDate(common);
				Log.log(TAG,"id为"+userId+"的人更新:"+contact.all_name);
				Log.log(TAG,"id为"+userId+"的人common中更新:"+common.all_name);
			}
		}
		}else{
			Log.log(TAG,"list为null更新时list为null");
		}
		// Sent after the loop even when the list is null, so a listener learns that the refresh
		// ended.
		if(handler!=null)
			handler.sendEmptyMessage(105);
	}
}
