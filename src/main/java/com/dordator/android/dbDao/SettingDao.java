/*
 * Persists the list of settings as SettingModel rows through an ORMLite DAO from the shared
 * DatabaseHelper, converting to and from the Setting model by copying title, isOpen and
 * orderIndex. deleteSetting clears the whole table and saveSetting inserts one row at a time, so
 * callers can rebuild the list by deleting first and then saving each item.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.SettingModel;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.model.Setting;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<SettingModel, Integer> mSettingDao;
	public SettingDao(Context context){
		try {
			if (helper==null) {
				helper = DatabaseHelper.getInstance(context);
			}
			mSettingDao = helper.findDao(SettingModel.class);
		} catch (SQLException e) {
			throw new IllegalStateException("Could not create the setting DAO", e);
		}
	}
	
	/**
	 * Returns false as soon as any row has this orderIndex, and true when none does or the query
	 * fails. It never reads the stored isOpen value.
	 */
	public boolean getIsOpen(int orderIndex){
		List<SettingModel> items ;
		boolean isOpen = true;
		try {
			items = mSettingDao.queryBuilder().where().eq("orderIndex", orderIndex).query();
			if (items.size()>0) {
				isOpen = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
    /**
     * Returns the number of rows create reports as inserted, or 0 when the insert throws.
     */
    public long saveSetting(Setting item){
    	long createdCount = 0;
    	try {
    		createdCount = mSettingDao.create(putSettingValus(item));
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return createdCount;
    }
    
    
    /**
     * Builds an unsaved model; the id is left for the database to assign.
     */
    public SettingModel putSettingValus(Setting item){
    	SettingModel model = new SettingModel();
        model.title = item.title;
        model.isOpen=item.isOpen;
        model.orderIndex = item.orderIndex;
    	return model;
    }
    
    public int deleteSetting(){
    	int deletedCount=0;
    	try {
    		// The builder has no where clause, so every settings row is deleted.
    		deletedCount = mSettingDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return deletedCount;
    }
    
    /**
     * Copies each stored row into a Setting, including its database _id as id, in the order
     * queryForAll returns them.
     */
    public List<Setting> getSettings(){
    	List<Setting> items = new ArrayList<Setting>();
    	List<SettingModel> models = new ArrayList<SettingModel>();
    	try {
			models = mSettingDao.queryForAll();
			int count = models.size();
			for(int i=0;i<count;i++) {
				SettingModel model = models.get(i);
				Setting item = new Setting();
				item.id=model._id;
				item.title = model.title;
				item.isOpen = model.isOpen;
				item.orderIndex = model.orderIndex;
				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return items;
    }
}
