/*
 * Performs the same contact and department sync as UpdateContactDeptThread, but synchronously on
 * whichever thread calls update, and it writes through UpdateContactDao and UpdateDeptDao. update
 * reads the last sync time, downloads and parses the changes, and passes the four lists to the
 * DAOs with shared progress offsets. It stores the new time only when all of that succeeds. Unlike
 * the threaded version, update does not call updateCommon; a caller runs that separately to
 * refresh or remove saved common-contact rows. Status messages 104 (failure) and 105 (common
 * refresh done) go to a handler bound to the main looper.
 */
package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.UpdateContactDao;
import com.dordator.android.dbDao.UpdateDeptDao;
import com.dordator.android.model.UpdatedAll;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.util.EntityUtils;

public class UpdateContactDeptThread2 {
	// 上下文
	private Context mContext;
	/**
	 * Bound to the main looper in the constructor, so messages are queued on the main thread
	 * whichever thread sends them.
	 */
	Handler handler;
	private final String TAG = "UpdateContactDeptThread";
	public UpdateContactDeptThread2(Context mContext) {
		super();
		this.mContext = mContext;
		handler=new Handler(Looper.getMainLooper());//主线程中调用  
	}



	/**
	 * Blocks for the whole download and for all the database writes. Call it from a background
	 * thread, because Android rejects network access on the main thread.
	 */
	public void update() {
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

			UpdateContactDao updateContactDao = new UpdateContactDao(mContext);
			UpdateDeptDao updateDeptDao = new UpdateDeptDao(mContext);
			updateContactDao.deleteSamedate();
			updateDeptDao.deleteSamedate();

			Gson gson = new Gson();
			UpdatedAll updetedall = gson.fromJson(jsonString,
					UpdatedAll.class);
			List<Contact> upContacts = updetedall.updates.persons;
			List<Dept> upDepts = updetedall.updates.depts;
			int updataContactCount=upContacts.size();
			int updateDeptCount=upDepts.size();
			Log.log(TAG, "4插入upadate的Contact表：" + updataContactCount+"__"+ "插入update的Dept表成功添加数据："+updateDeptCount);
			
			List<Contact> dlContacts = updetedall.deletes.persons;
			List<Dept> dlDepts = updetedall.deletes.depts;
			int deleteContactCount=dlContacts.size();
			int deleteDeptCount=dlDepts.size();
			Log.log(TAG, "4插入delete的Contact表：" +deleteContactCount+"__"+ "插入delete的Dept表成功添加数据："+deleteDeptCount);
			
			// The offsets make the four DAO calls share one progress range. With 3 updated
			// persons, 2 deleted persons, 4 updated depts and 1 deleted dept, the total is 10 and
			// the calls start at 0, 3, 5 and 9.
			int allCount=updataContactCount+updateDeptCount+deleteContactCount+deleteDeptCount;
			updateContactDao.upContact(upContacts,0,allCount,new Handler(Looper.getMainLooper()));
			updateContactDao.dlContact(dlContacts,updataContactCount,allCount,handler);
			updateDeptDao.upDept(upDepts,deleteContactCount+updataContactCount,allCount,handler);
			updateDeptDao.dlDept(dlDepts,updataContactCount+deleteContactCount+updateDeptCount,allCount,handler);
			Log.log(TAG, "6删除Contact表与Dept表");

			// Stored only once every DAO call has returned, so any earlier failure keeps the old
			// time and the same changes are requested next time.
			saveData("update_contact_time", updetedall.time);
			Log.log(TAG, "结束时间=" + Utils.getCurrentTime2());
			Log.log(TAG, "7保存更新时间:" + updetedall.time);
		} catch (Exception e) {
			if(handler!=null)
				handler.sendEmptyMessage(104);
			Log.log(TAG, "更新失败"+e);
		}
	}
	/**
	 * Not called by update. It reads contacts through ContactDao rather than through the
	 * UpdateContactDao that update writes to.
	 */
	public void updateCommon() {
		CommonDao commonDao = new CommonDao(mContext);
		ContactDao contactDao=new ContactDao(mContext);
		List<Common> list=commonDao.queryCommon();
		if(list!=null){
		for (int i = 0; i < list.size(); i++) {
			int userId=list.get(i).id;
			int commonId=list.get(i).detail_common_id;
			int tableId=list.get(i)._id;
			Contact contact=contactDao.queryUserIdData(userId);
			// 联系人已不存在时删除对应常用记录
			if(contact==null){
				commonDao.delete(commonId);
				continue;
			}
			// Copying the old _id onto the rebuilt row makes updateDate work on the existing
			// common record.
			Common common=commonDao.data(contact, commonId);
			common._id=tableId;
			commonDao.updateDate(common);
			Log.log(TAG,"id为"+userId+"的人更新:"+contact.all_name);
			Log.log(TAG,"id为"+userId+"的人common中更新:"+common.all_name);
		}
		}else{
			Log.log(TAG,"list为null更新时list为null");
		}
		// Sent after the loop even when the list is null, so the main thread hears that the
		// refresh finished.
		if(handler!=null)
			handler.sendEmptyMessage(105);
	}

	/**
	 * Uses the same private huaxiaSP file as the threaded version, so both classes share the
	 * update_contact_time key.
	 */
	public final SharedPreferences getSP() {
		return mContext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
	}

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
}
