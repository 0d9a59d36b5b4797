/*
 * Keeps a user's saved favourites in the local database through an ORMLite DAO. It lists them
 * newest first, checks for an existing entry by detailUrl and user, adds and deletes entries, and
 * repairs entries whose id is 0 or null. The Context kept by the constructor supplies the current
 * user for the repair query. SQL errors are printed, not thrown.
 */
package com.callelin.MobileOA.dbDao;

import android.content.Context;

import com.callelin.MobileOA.DBmodel.LoginInfo;
import com.callelin.MobileOA.DBmodel.MyCollectEntity;
import com.callelin.MobileOA.db.DatabaseHelper;
import com.callelin.MobileOA.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCollectDao {

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MyCollectEntity, Integer> MyCollectEntityDao;
	/**
	 * Used only by oldMycollct, to read the current user ID.
	 */
	private Context mContext;

	public MyCollectDao(Context mContext) {
		this.mContext = mContext;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			MyCollectEntityDao = helper.findDao(MyCollectEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MyCollectEntity> getMyCollect(String userId) {
		List<MyCollectEntity> list = new ArrayList<>();
		try {
			// Filters toUserID by the String argument and sorts by collectionTime, newest first.
			list = MyCollectEntityDao.queryBuilder()
					.orderBy("collectionTime", false).where()
					.eq("toUserID", userId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 验证数据库中有没这条
	 * 
	 * @param mEntity
	 * @return
	 */
	public Boolean verifyMyCollect(MyCollectEntity mEntity) {

		Boolean collect = false;
		try {
			List<MyCollectEntity> list = MyCollectEntityDao.queryBuilder()
					.where().eq("detailUrl", mEntity.detailUrl).and()
					.eq("toUserID", mEntity.toUserID).query();
			// Returns true when no stored row has this detailUrl for this user and false when one
			// does; it also returns false if the query throws.
			if (list.size() > 0) {
				collect = false;
			} else {
				collect = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return collect;
	}

	/**
	 * 收藏功能----存储数据
	 * 
	 * @param mEntity
	 */
	public void setMyCollect(MyCollectEntity mEntity) {
		try {
			// create always inserts a new row; verifyMyCollect is where an existing entry is
			// checked for.
			MyCollectEntityDao.create(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param
	 */
	public void deleteMyCollect(List<MyCollectEntity> mEntity) {
		try {
			// Deletes the given entities and logs how many rows were removed.
			int dd = MyCollectEntityDao.delete(mEntity);
			Log.log("AAA", "删除条数：" + dd);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param
	 */
	public void deleteMyCollect(MyCollectEntity mEntity) {
		int dd;
		try {
			// Loads every row that matches both id and toUserID and deletes that list, so rows
			// sharing the same id and user are all removed.
			dd = MyCollectEntityDao.delete(MyCollectEntityDao.queryBuilder()
					.where().eq("id", mEntity.id).and()
					.eq("toUserID", mEntity.toUserID).query());
			Log.log("AAA", "删除条数：" + dd);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 找出数据库中老版本的收藏消息
	 * 
	 * @return
	 */
	public List<MyCollectEntity> oldMycollct() {
		List<MyCollectEntity> mEntit = new ArrayList<MyCollectEntity>();
		try {
			QueryBuilder<MyCollectEntity, Integer> queryBuilder = MyCollectEntityDao
					.queryBuilder();
			// Selects the current user's rows whose id is 0 or NULL: the OR of those two tests is
			// ANDed with the user test.
			Where<MyCollectEntity, Integer> where = queryBuilder.where();
			where.and(
					where.eq("toUserID", LoginInfo.getCurrentUserID(mContext)),
					where.eq("id", 0).or().isNull("id"));
			mEntit = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mEntit;
	}

	/**
	 * 本地数据库更新老版本收藏数据
	 * 
	 * @param
	 */
	public void updateMycollect(MyCollectEntity mEntity) {
		try {
			// Writes the entity's fields back to its stored row.
			MyCollectEntityDao.update(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 本地数据库更新老版本收藏数据
	 * 
	 * @param
	 */
	public void updateOldMycollect(MyCollectEntity mEntity) {
		MyCollectEntity mcEntity;
		try {
			mcEntity=MyCollectEntityDao.queryBuilder()
					.where()
					.eq("detailUrl", mEntity.detailUrl)
					.and()
					.eq("toUserID", mEntity.toUserID)
					.queryForFirst();
			// Copies the incoming id onto the stored row found by detailUrl and user. With no
			// match, nothing is updated.
			if (mcEntity != null) {
				mcEntity.id=mEntity.id;
				MyCollectEntityDao.update(mcEntity);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放Dao引用
	 */
	public void close() {
		// Drops the DAO reference, so this object can no longer run queries after the call.
		MyCollectEntityDao = null;
	}
}
