/*
 * Saves, finds, deletes and lists message search keywords through an ORMLite DAO taken from the
 * shared DatabaseHelper. Every lookup matches the userID column against the method's moduleId or
 * moduleID argument, and SQL errors are printed rather than thrown.
 */
package com.callelin.MobileOA.dbDao;

import android.content.Context;

import com.callelin.MobileOA.DBmodel.MessageSearchHistory;
import com.callelin.MobileOA.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageSearchHistoryDao {
	
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MessageSearchHistory, Integer> dao;
	
	public MessageSearchHistoryDao(Context mContext) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			dao = helper.findDao(MessageSearchHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void saveMessageSearchHistory(MessageSearchHistory messageSearchHistory){
		try {
			// createOrUpdate either inserts the entry or overwrites the stored one, depending on
			// the entity's id.
			dao.createOrUpdate(messageSearchHistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteMessageSearchHistory(int moduleId,String keyWord){
		try {
			MessageSearchHistory messageSearchHistory=new MessageSearchHistory();
			// Finds the first entry with this userID value and keyword and deletes that entry.
			messageSearchHistory=dao.queryBuilder()
					.where()
					.eq("userID", moduleId)
					.and()
					.eq("keyword", keyWord)
					.queryForFirst();
			dao.delete(messageSearchHistory);
				
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回是否有相关搜索记录
	 * @return
	 */
//当前搜索关键词是否已存在
	public MessageSearchHistory querySearchKeyWordExist(int moduleID,String keyWord){
		MessageSearchHistory messageSearchHistory=new MessageSearchHistory();
		try {
			// Yields null when no entry matches; the empty object created above is returned only
			// when the query throws.
			messageSearchHistory=dao.queryBuilder()
					.where()
					.eq("userID", moduleID)
					.and()
					.eq("keyword", keyWord)
					.queryForFirst();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messageSearchHistory;
	}
	
	/**
	 * 获取用户搜索历史
	 * @return
	 */
	public List<MessageSearchHistory> getMessageSearchHistory(int moduleId){
		List<MessageSearchHistory> list=new ArrayList<>();
		try {
			// Lists the entries newest first by the time column.
			list=dao.queryBuilder()
					.orderBy("time", false)
					.where()
					.eq("userID", moduleId)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}

}
