/*
 * Stores and reads a user's message search keywords through an ORMLite DAO from the shared
 * DatabaseHelper. Lookups and deletes key on the userID and keyword columns, and the history list
 * is returned newest first by time. Every method catches SQLException and prints it, returning
 * whatever its local variable held at that point.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageSearchHistoryDao {

    private Dao<MessageSearchHistory, Integer> dao;
    /**
     * Falls back to the context-taking helper lookup in the constructor when this returns null.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();

    public MessageSearchHistoryDao(Context context) {
        try {
            if (helper == null) {
                helper = DatabaseHelper.getInstance(context);
            }
            dao = helper.findDao(MessageSearchHistory.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts the entry, or updates the stored row when one with the same id already exists.
     */
    public void saveMessageSearchHistory(MessageSearchHistory searchHistory) {
        try {
            dao.createOrUpdate(searchHistory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first entry with this user and keyword and deletes that object. The freshly
     * created object is only a placeholder that the query result replaces.
     */
    public void deleteMessageSearchHistory(int userId, String keyWord) {
        try {
            MessageSearchHistory searchHistory = new MessageSearchHistory();
            searchHistory = dao.queryBuilder().where().eq("userID", userId).and().eq("keyword", keyWord).queryForFirst();
            dao.delete(searchHistory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the matching entry, or null when none exists. If the query throws, the blank
     * MessageSearchHistory is returned, so a non-null result does not by itself prove that a row
     * exists.
     */
    public MessageSearchHistory querySearchKeyWordExist(int userId, String keyWord) {
        MessageSearchHistory searchHistory = new MessageSearchHistory();
        try {
            searchHistory = dao.queryBuilder().where().eq("userID", userId).and().eq("keyword", keyWord).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return searchHistory;
    }

    /**
     * Sorts by time descending, so the most recent search comes first.
     */
    public List<MessageSearchHistory> getMessageSearchHistory(int userId) {
        List<MessageSearchHistory> messages = new ArrayList<MessageSearchHistory>();
        try {
            messages = dao.queryBuilder().orderBy("time", false).where().eq("userID", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

}
