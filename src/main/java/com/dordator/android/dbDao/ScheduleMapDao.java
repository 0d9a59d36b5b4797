/*
 * Maps a schedule id to its ScheduleMap row through an ORMLite DAO from the shared DatabaseHelper,
 * using the DAO's id for create-or-update, delete and lookup. SQL errors are printed and
 * swallowed, so callers cannot tell a failure from an empty result.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.ScheduleMap;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class ScheduleMapDao {
    private Dao<ScheduleMap, Integer> dao;
    DatabaseHelper helper = DatabaseHelper.getInstance();

    public ScheduleMapDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(ScheduleMap.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void createOrUpdate(final ScheduleMap scheduleMap) {
        try {
            dao.createOrUpdate(scheduleMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByScheduleId(int scheduleId) {
        try {
            // Treats scheduleId as the primary key; deleting an id that does not exist removes
            // nothing.
            dao.deleteById(scheduleId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public ScheduleMap selectByScheduleId(int scheduleId) {
        try {
            return dao.queryForId(scheduleId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
