/*
 * Reads and writes the Common table, which holds copies of contact rows kept per login, through
 * the DAO cached by DatabaseHelper. Most lookups, and every row created through data, are scoped
 * to Constants.loginInfo.userID, so that login info must be set before these methods are called.
 * Rows with no owner (login_id NULL or 0) are taken over by the current login through
 * queryLoginBool or oldDate. Outside the constructor, SQL failures are printed rather than thrown,
 * and the methods then return empty lists, false or a blank Common.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommonDao {
	private Dao<Common, Integer> dao;
	public final String TAG = "CommonDao";
	/**
	 * Read when the object is built. It is null if no DatabaseHelper exists yet, and the
	 * constructor then creates one from the given context.
	 */
	DatabaseHelper helper = DatabaseHelper.getInstance();
	public CommonDao(Context context){
		try {
			if(helper == null){
				helper = DatabaseHelper.getInstance(context);
			}
			dao = helper.findDao(Common.class);
		} catch (SQLException e) {
			// A failed DAO lookup is rethrown unchecked, so construction either yields a usable
			// dao or fails.
			throw new IllegalStateException(e);
		}
	}
	/**
	 * True when at least one row has column userID equal to ucId for the current login. A failed
	 * query leaves the list empty and yields false.
	 */
	public Boolean queryBool(int ucId){
		Boolean isCommon = false;
		List<Common> list = new ArrayList<Common>();
		try {
			list = dao.queryBuilder().where()
					.eq("userID", ucId).and()
					.eq("login_id", Constants.loginInfo.userID)
					.query();
			Log.log(TAG, "queryBool()内查询得到list==" + list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list.size() > 0){
			isCommon =true;
		}else{
			isCommon =false;
		}
		return isCommon;
	}
	public void queryLoginBool(){
		List<Common> list = new ArrayList<Common>();
		try {
			// Selects the rows with no owner and stamps each with the current login's userID, one
			// update per row. The first failed update ends the loop.
			list = dao.queryBuilder().where()
					.isNull("login_id").or().eq("login_id", 0)
					.query();
			Log.log(TAG, "queryBool()内查询得到list==" + list.size());
			if(list.size() > 0){
				for(Common common:list){
					common.login_id = Constants.loginInfo.userID;
					dao.update(common);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void deleteCommon(Common common,int detail_common_id){
		try {
			dao.delete(common);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void delete(int detail_common_id){
		try {
			Common common = new Common();
			// Only the first matching row for this login is deleted. queryForFirst yields null
			// when no row matches.
			common = dao.queryBuilder().where()
					.eq("detail_common_id", detail_common_id).and()
					.eq("login_id", Constants.loginInfo.userID)
					.queryForFirst();
			dao.delete(common);
			Log.log(TAG, "通过detail_common_id删除常用联系人==" + detail_common_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void addCommon(Contact contact, int detail_common_id){
		Common common =new Common();
		common = data(contact,detail_common_id);
		try{
			dao.create(common);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	public Common data(Contact contact, int detail_common_id){
		Common common = new Common();
		common.person_id_mdm = contact.person_id_mdm;
		common.addr = contact.addr;
		// Removes every occurrence of the text "null"; for example, "Wangnull" becomes "Wang".
		// all_name must not be null here.
		common.all_name = contact.all_name.replace("null", "");
		common.avatar = contact.avatar;
		common.avatar_big = contact.avatar_big;
		common.birthday = contact.birthday;
		common.delete_time = contact.delete_time;
		common.dept_id = contact.dept_id;
		common.dept_name = contact.dept_name;
		common.email = contact.email;
		common.first_name = contact.first_name;
		common.gender = contact.gender;
		common.id = contact.id;
		common.is_delete = contact.is_delete;
		common.job_level = contact.job_level;
		common.last_name = contact.last_name;
		common.mobile = contact.mobile;
		common.person_code_mdm = contact.person_code_mdm;
		common.sign = contact.sign;
		common.status = contact.status;
		common.tel = contact.tel;
		common.title = contact.title;
		common.unavailable = contact.unavailable;
		common.update_time = contact.update_time;
		common.detail_common_id = detail_common_id;
		common.login_id = Constants.loginInfo.userID;
		return common;
	}
	public List<Common> queryCommon(){
		List<Common> list = new ArrayList<Common>();
		try {
			// Rows are sorted by jobLevel descending, then by person_code_mdm ascending. An empty
			// list comes back on failure.
			list = dao.queryBuilder()
					.orderBy("jobLevel", false)
					.orderBy("person_code_mdm", true)
					.where().eq("login_id", Constants.loginInfo.userID)
					.query();
			Log.log(TAG, "查询常用联系人==" + list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public Common getCommon(int id) {
		// The blank Common is returned only when the query throws; a query with no match returns
		// null.
		Common common = new Common();
		try {
			common = dao.queryBuilder().where().eq("userID", id)
					.and().eq("login_id", Constants.loginInfo.userID)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return common;
	}
	public List<Common> oldCommon(){
		List<Common> list= new ArrayList<Common>();
		try {
			QueryBuilder<Common,Integer> queryBuilder 
			= dao.queryBuilder();
			// Builds (login_id = user AND detail_common_id = 0) OR (login_id = user AND
			// detail_common_id IS NULL), which selects this login's rows that have no detail id
			// yet.
			Where<Common, Integer> where = queryBuilder.where();
			where.or(
					where.and(where.eq("login_id",Constants.loginInfo.userID), 
							where.eq("detail_common_id",0)), 
							where.and(where.eq("login_id",Constants.loginInfo.userID), 
									where.isNull("detail_common_id")));
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<Common> oldDate(){
		List<Common> list= new ArrayList<Common>();
		try {
			list = dao.queryBuilder().where()
					.isNull("login_id").or().eq("login_id", 0)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Unlike queryLoginBool, each update has its own catch, so one failure does not stop the
		// rest. The returned rows carry the new login_id.
		for(int i = 0;i < list.size();i++){
			Common common = new Common();
			common = list.get(i);
			common.login_id = Constants.loginInfo.userID;
			try {
				dao.update(common);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public void updateDate(Common common){
		try {
			dao.update(common);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
