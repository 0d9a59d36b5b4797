/*
 * Keeps a per-user list of collected items, keyed by recipient toUserID and detailUrl, through an
 * ORMLite DAO from the shared DatabaseHelper. verifyMyCollect is the duplicate check to run before
 * setMyCollect inserts. oldMycollct and updateOldMycollect work together: the first finds the
 * current user's rows whose id is 0 or null, and the second copies a new id onto the row stored
 * under the same detailUrl and user. The constructor keeps the context for oldMycollct's
 * current-user lookup. close drops the DAO reference, so the instance must not be used afterwards.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCollectDao {
    public final String TAG = "MyCollectDao";
    DatabaseHelper helper = DatabaseHelper.getInstance();
    private Dao<MyCollectEntity, Integer> MyCollectEntityDao;
    private Context mContext;

    public MyCollectDao(Context mContext) {

        this.mContext = mContext;
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(mContext);
            }
            MyCollectEntityDao = helper.findDao(MyCollectEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the user's collected items, most recently collected first, or an empty list if the
     * query fails.
     */
    public List<MyCollectEntity> getMyCollect(String toUserID) {
        List<MyCollectEntity> entities = new ArrayList<MyCollectEntity>();
        try {
            QueryBuilder<MyCollectEntity, Integer> queryBuilder = MyCollectEntityDao.queryBuilder();
            queryBuilder.orderBy("collectionTime", false);
            Where<MyCollectEntity, Integer> where = queryBuilder.where();
            where.eq("toUserID", toUserID);
            entities = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Returns true only when no row with the same detailUrl and toUserID exists. It returns false
     * both when a duplicate is found and when the query fails, so an error blocks saving the item.
     */
    public Boolean verifyMyCollect(MyCollectEntity item) {
        Boolean able = true;
        try {
            QueryBuilder<MyCollectEntity, Integer> builder = MyCollectEntityDao.queryBuilder();
            Where<MyCollectEntity, Integer> where = builder.where();
            where.eq("detailUrl", item.detailUrl);
            where.and();
            where.eq("toUserID", item.toUserID);
            List<MyCollectEntity> list = builder.query();
            if (list.size() > 0) {
                return !able;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return able;
    }

    /**
     * Plain insert with no duplicate check; callers are expected to use verifyMyCollect first.
     */
    public void setMyCollect(MyCollectEntity item) {
        try {
            MyCollectEntityDao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the given objects by their ORM identity and logs how many rows were removed.
     */
    public void deleteMyCollect(List<MyCollectEntity> item) {
        int deletedCount;
        try {
            deletedCount = MyCollectEntityDao.delete(item);
            Log.log(TAG, "删除条数：" + deletedCount);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only rows whose id and toUserID both match the item, by first querying them and then
     * deleting the resulting list.
     */
    public void deleteMyCollect(MyCollectEntity item) {
        int deletedCount;
        try {
            QueryBuilder<MyCollectEntity, Integer> query = MyCollectEntityDao.queryBuilder();
            Where<MyCollectEntity, Integer> where = query.where();
            where.eq("id", item.id);
            where.and();
            where.eq("toUserID", item.toUserID);
            deletedCount = MyCollectEntityDao.delete(query.query());
            Log.log(TAG, "删除条数：" + deletedCount);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MyCollectEntity> oldMycollct() {
        List<MyCollectEntity> list = new ArrayList<MyCollectEntity>();
        try {
            QueryBuilder<MyCollectEntity, Integer> queryBuilder = MyCollectEntityDao.queryBuilder();
            Where<MyCollectEntity, Integer> where = queryBuilder
                    .where();
            where.and(where.eq("toUserID", LoginInfo.getCurrentUserID(mContext)), where.eq("id", 0).or().isNull("id"));
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateMycollect(MyCollectEntity mycollect) {
        try {
            MyCollectEntityDao.update(mycollect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locates the stored row by detailUrl and user, copies the caller's id onto it and saves it.
     * It does nothing when no such row exists.
     */
    public void updateOldMycollect(MyCollectEntity mycollect) {
        try {
            MyCollectEntity stored = MyCollectEntityDao.queryBuilder().where().eq("detailUrl", mycollect.detailUrl).and().eq("toUserID", mycollect.toUserID).queryForFirst();
            if (stored == null) {
                return;
            }
            stored.id = mycollect.id;
            MyCollectEntityDao.update(stored);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        MyCollectEntityDao = null;
    }
}
