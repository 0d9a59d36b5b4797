/*
 * Refreshes the local contact and department tables on a background thread, choosing between two
 * paths from a stored flag. The first run loads a bundled asset snapshot through temporary
 * NewContact and NewDept tables. Later runs download changes since the last saved time, stage them
 * in the same temporary tables, merge them into the main tables, then refresh the saved common
 * entries. Progress is shared through GlobalPamas.updateAddressInt (1 running, 0 done, 2 failed)
 * and reported by handler message 8 on success or 65 on failure, or by an "updataAddress"
 * broadcast when no handler was given. All saved state lives in the "huaxiaSP" preferences file.
 */
package com.callelin.MobileOA.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;

import com.callelin.MobileOA.DBmodel.Common;
import com.callelin.MobileOA.DBmodel.Contact;
import com.callelin.MobileOA.DBmodel.NewContact;
import com.callelin.MobileOA.DBmodel.NewDept;
import com.callelin.MobileOA.app.GlobalPamas;
import com.callelin.MobileOA.db.DatabaseHelper;
import com.callelin.MobileOA.dbDao.CommonDao;
import com.callelin.MobileOA.dbDao.ContactDao;
import com.callelin.MobileOA.dbDao.DeptDao;
import com.callelin.MobileOA.dbDao.NewContactDao;
import com.callelin.MobileOA.dbDao.NewDeptDao;
import com.callelin.MobileOA.model.NewUpdatedAll;
import com.callelin.MobileOA.model.UPContactsJsonParseEntity;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 通讯录的更新
 */
public class UpdateContactDeptThread extends Thread {
    private Context mContext;
    private CommonDao commonDao;
    private ContactDao contactDao;
    /**
     * Holds the result of queryCommon while updateCommon walks the saved common entries.
     */
    private List<Common> list;
    private Handler handler;
    /**
     * Only the single-argument constructor sets this to 1; it is cleared after the broadcast is
     * sent, so each thread broadcasts at most once.
     */
    private int needAddressBroadcast = 0;//标记是否需要发送广播

    /**
     * 无Handler时，完成后发送广播
     *
     * @param mContext
     */
    public UpdateContactDeptThread(Context mContext) {
        this.mContext = mContext;
        // Marks an update as running; the update paths later set it to 0 on success or 2 on
        // failure.
        GlobalPamas.updateAddressInt = 1;
        // With no handler to notify, completion is announced by broadcast instead.
        needAddressBroadcast = 1;
    }

    /**
     * 完成后通过Handler通知
     *
     * @param mContext
     * @param handler
     */
    public UpdateContactDeptThread(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        // The broadcast flag stays 0 here, so completion is reported only through the handler.
        GlobalPamas.updateAddressInt = 1;
    }

    @Override
    public void run() {
        // isUpdateDB is false until updateDB succeeds once, so a first run does the full
        // replacement and later runs the incremental update.
        if (getSaveBooleanData("isUpdateDB", false)) {
            //更新
            update();
        } else {
            //替换
            updateDB();
        }

    }

    /**
     * 替换
     */
    private void updateDB() {
        try {
            long t1 = System.currentTimeMillis();
            // 首先创建newContact表和newDept表
            DatabaseHelper helper =
                    DatabaseHelper.getInstance();
            // The helper singleton may not exist yet, so it is created from the context.
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            // The staging tables must exist before the DAOs below insert into them.
            TableUtils.createTableIfNotExists(helper.getConnectionSource(),
                    NewContact.class);
            TableUtils.createTableIfNotExists(helper.getConnectionSource(),
                    NewDept.class);
            // 读取assets中的通讯录数据
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the whole "all" asset into memory in 1 KB chunks; the stream is closed in
            // finally even when a read fails.
            InputStream in = mContext.getAssets().open("all", AssetManager.ACCESS_BUFFER);
            try {
                byte[] b = new byte[1024];
                int len = 0;
                while (true) {
                    len = in.read(b);
                    if (len == -1) {
                        break;
                    }
                    baos.write(b, 0, len);
                    baos.flush();

                }
            } finally {
                in.close();
            }
            // The bytes are decoded as UTF-8 and parsed into the persons and depts lists the DAOs
            // consume.
            String json = new String(baos.toByteArray(), "utf-8");
            UPContactsJsonParseEntity result = null;
            baos.close();
            Gson g = new Gson();
            result = g.fromJson(json,
                    UPContactsJsonParseEntity.class);
            NewContactDao ncontactDao = new NewContactDao(mContext);
            NewDeptDao ndeptDao = new NewDeptDao(mContext);
            ncontactDao.addUpdateContact(result.persons);
            ndeptDao.addUpdateDept(result.depts);
            // 删除临时的NewContact表和NewDept表
            TableUtils.dropTable(helper.getConnectionSource(),
                    NewContact.class, true);
            TableUtils.dropTable(helper.getConnectionSource(),
                    NewDept.class, true);
            // 保存time，更新时用到
            saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
            //不需要替换
            saveData("isUpdateDB", true);
            long t2 = System.currentTimeMillis();
            long t = t2 - t1;
            Log.log("UUUUUUUUUUU", "替换数据库CCCCCC" + t);
            // Success: clears the running state, then notifies through the handler and, when
            // flagged, the broadcast.
            GlobalPamas.updateAddressInt = 0;
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
            //发送通讯录更新广播
            if (needAddressBroadcast == 1) {
                Intent intent = new Intent();
                intent.setAction("updataAddress");
                mContext.sendBroadcast(intent);
                needAddressBroadcast = 0;
            }


        } catch (Exception e) {
            // A failure before the flags are saved leaves isUpdateDB false, so the next run
            // repeats the replacement.
            if (handler != null) {
                handler.sendEmptyMessage(65);
            }
            GlobalPamas.updateAddressInt = 2;
            e.printStackTrace();

        }
    }

    /**
     * 更新
     */
    public void update() {
        Log.log("QQQQ", "1,更新联系人下载开始");
        // 获取上次更新时间
        String timeAll = getSaveStringData("update_contact_time", GlobalPamas.LAST_IMPORT_DB_TIME);

        Log.log("QQQQ", "timeAll=" + timeAll);
        // The saved time is appended as the date query parameter, so the server returns only
        // changes after it.
        String update_contacts_url = GlobalPamas.BASE_URL
                + "/contact/updated?date=" + timeAll;

        try {
            HttpEntity entity = ConnectUtils.getHttpEntity(update_contacts_url);
            // The whole response is held as one string before parsing.
            String json = EntityUtils.toString(entity, "UTF-8");
            // Logs character count in megabytes: 2,097,152 characters gives 2.0M.
            Log.log("QQQQ", "2更新联系人下载成功,长度为：" + (json.length() / 1024f) / 1024f + "M");
            DatabaseHelper helper = DatabaseHelper.getInstance();
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            ContactDao contactDao = new ContactDao(mContext);
            DeptDao deptDao = new DeptDao(mContext);
            // These cleanup calls on the main DAOs run before the staging tables are created and
            // filled.
            contactDao.deleteJoinTable();
            deptDao.deleteJoinTable();
            contactDao.deleteSamedate();
            deptDao.deleteSamedate();
            // A table creation failure reports the error and returns without merging or saving a
            // new time.
            try {
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), NewContact.class);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), NewDept.class);
                Log.log("QQQQ", "3创建NewContact表和NewDept表成功");

            } catch (SQLException e) {
                if (handler != null) {
                    handler.sendEmptyMessage(65);
                }
                GlobalPamas.updateAddressInt = 2;
                e.printStackTrace();
                return;
            }

            Gson g = new Gson();
            // The response carries an updates section and a deletes section, each with persons and
            // depts, plus the server time.
            NewUpdatedAll updatedAll = g.fromJson(json, NewUpdatedAll.class);
            // 1.更新插入upadate的NewContact表及NewDept表
            List<NewContact> updatePersons = updatedAll.updates.persons;
            List<NewDept> updateDepts = updatedAll.updates.depts;

            Log.log("QQQQ", "4插入upadate的NewContact表：" + updatePersons.size()
                    + "__插入update的NewDept表成功添加数据：" + updateDepts.size());
            // 2.更新插入delete的NewContact表及NewDept表
            List<NewContact> isDeletePersons = updatedAll.deletes.persons;
            List<NewDept> isDeleteDepts = updatedAll.deletes.depts;

            Log.log("QQQQ", "4插入delete的NewContact表：" + isDeletePersons.size()
                    + "__插入delete的NewDept表成功添加数据：" + isDeleteDepts.size());

            NewContactDao ncontactDao = new NewContactDao(mContext);
            NewDeptDao ndeptDao = new NewDeptDao(mContext);
            // Updated and deleted records go into the same staging tables; the join calls below
            // then apply them to the main tables.
            ncontactDao.addNewContact(updatePersons);
            ndeptDao.addNewDept(updateDepts);
            ncontactDao.addNewContact(isDeletePersons);
            ndeptDao.addNewDept(isDeleteDepts);
            // 3.更新插入数据
            ncontactDao.joinContactQueryUpdate();
            ndeptDao.joinDeptQueryUpdate();

            Log.log("QQQQ", "5更新数据成功到Contact表Dept表");
            // 4.删除newContact表和newDept表
            TableUtils.dropTable(helper.getConnectionSource(),
                    NewContact.class, true);
            TableUtils.dropTable(helper.getConnectionSource(),
                    NewDept.class, true);
            Log.log("QQQQ", "6删除Contact表与Dept表");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA);// 设置时间格式
            // Records the local completion moment in yyyyMMddHHmmss form under a separate key from
            // the server time.
            String cTime2 = sdf.format(new Date());
            saveData("updateContactTime", cTime2);


            // The server-supplied time becomes the next request's date; it is saved only after the
            // merge succeeded.
            saveData("update_contact_time", updatedAll.time);
            Log.log("QQQQ", "7保存更新时间:" + updatedAll.time);

            // updateCommon also sends the success notification for this path.
            updateCommon();
        } catch (Exception e) {
            // On failure updateContactTime is reset to a fixed value while update_contact_time is
            // left unchanged, so the next run asks from the same point.
            if (handler != null) {
                handler.sendEmptyMessage(65);
            }
            GlobalPamas.updateAddressInt = 2;
            Log.log("QQQQ", "更新失败");
            saveData("updateContactTime", "20150101000000");
            Log.log("UpdateThread", e);

        }

    }

    /**
     * 获取shareperference对象
     */
    public final SharedPreferences getSP() {
        // Every saved value goes to the private preferences file "huaxiaSP".
        return mContext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
    }

    /**
     * 数据保存
     */
    public final void saveData(String key, String data1) {
        // commit() writes synchronously, which blocks only this worker thread; its boolean result
        // is ignored.
        getSP().edit().putString(key, data1).commit();
    }

    public final void saveData(String key, int data1) {
        getSP().edit().putInt(key, data1).commit();
    }

    public final void saveData(String key, boolean data1) {
        getSP().edit().putBoolean(key, data1).commit();
    }

    public final void saveData(String key, float data1) {
        getSP().edit().putFloat(key, data1).commit();
    }

    public final void saveData(String key, long data1) {
        getSP().edit().putLong(key, data1).commit();
    }


    /**
     * 数据获取
     */
    public final String getSaveStringData(String key, String nullData) {
        // Returns nullData when the key is absent; like the other getters, it reads the key with
        // one fixed type.
        String data = getSP().getString(key, nullData);
        return data;
    }

    public final int getSaveIntData(String key, int nullData) {
        int data = getSP().getInt(key, nullData);
        return data;
    }

    public final boolean getSaveBooleanData(String key, boolean nullData) {
        boolean data = getSP().getBoolean(key, nullData);
        return data;
    }

    public final float getSaveFloatData(String key, float nullData) {
        float data = getSP().getFloat(key, nullData);
        return data;
    }

    public final long getSaveLongData(String key, long nullData) {
        long data = getSP().getLong(key, nullData);
        return data;
    }

    /**
     * Re-copies each saved common entry from its current Contact row so it matches the merged
     * data, then reports success for the incremental path.
     */
    public void updateCommon() {
        commonDao = new CommonDao(mContext);
        contactDao = new ContactDao(mContext);
        list = commonDao.queryCommon();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int userid = list.get(i).id;
                int common_id = list.get(i).detail_common_id;
                int d = list.get(i)._id;
                // Looks up the refreshed contact by the entry's user id; the entry is rebuilt from
                // it together with detail_common_id.
                Contact contact = contactDao.queryUserIdData(userid);
                Common common = commonDao.data(contact, common_id);
                // Keeping the entry's own _id makes updateDate overwrite the existing row instead
                // of adding one.
                common._id = d;
                commonDao.updateDate(common);
                Log.log("id为" + userid + "的人", "更新:" + contact.sign);

                Log.log("id为" + userid + "的人", "common中更新:" + common.sign);

            }
        } else {
            Log.log("list为null", "更新时list为null");
        }
        // Runs after the loop and also when the list is null, so success is reported either way.
        GlobalPamas.updateAddressInt = 0;
        if (handler != null) {
            handler.sendEmptyMessage(8);
        }
        //发送通讯录更新广播
        if (needAddressBroadcast == 1) {
            Intent in = new Intent();
            in.setAction("updataAddress");
            mContext.sendBroadcast(in);
            needAddressBroadcast = 0;
        }
    }

}
