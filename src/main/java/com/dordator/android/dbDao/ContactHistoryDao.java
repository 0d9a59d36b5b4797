/*
 * Stores and queries contact-search history per user and keyword through an ORMLite DAO taken from
 * the shared DatabaseHelper. Saving copies the given entry into a fresh object, then updates it
 * when ch.id is positive or creates a new row otherwise. The other methods look rows up by userID
 * and keyword, change a row's time, delete one row, or list a user's history by time, newest text
 * value first.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactHistoryDao {

	private Dao<ContactHistory, Integer> dao;

	DatabaseHelper helper = DatabaseHelper.getInstance();

	public final String TAG = "ContactHistoryDao";

	public ContactHistoryDao(Context context) {
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(context);
			dao = helper.findDao(ContactHistory.class);
		} catch (SQLException s) {
			// A failed DAO lookup becomes an unchecked IllegalStateException, so construction
			// itself fails.
			throw new IllegalStateException(s);
		}
	}

	public long saveContactSearchHistory(ContactHistory ch) {
		ContactHistory history = new ContactHistory();
		// The copy carries count, keyword, userID and time but not id, which is set separately for
		// the update path.
		history = getHistory(ch);
		if (ch.id>0) {
			try {
				history.id = ch.id;
				dao.update(history);
				Log.log(TAG, "update()改变时间一运行");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				dao.create(history);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 whether the row was updated, created or neither.
		return 0;

	}

	public ContactHistory getHistory(ContactHistory ch) {
		ContactHistory history = new ContactHistory();
		history.count = ch.count;
		history.keyword = ch.keyword;
		history.userID = ch.userID;
		history.time = ch.time;
		Log.log(TAG, "点击item时ch.timt==" + history.time);

		return history;
	}

	public int deleteContactSearchHistory(int userid, String keyword) {
		int deletedCount = 0;

		ContactHistory ch = new ContactHistory();
		try {
			ch = dao.queryBuilder().where().eq("userID", userid).and().eq("keyword", keyword)
					.queryForFirst();
			// Deletes only the first row matching both userID and keyword.
			deletedCount = dao.delete(ch);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deletedCount;

	}

	public void updateContactHistoryTime(String time, int userid, String keyword) {

		ContactHistory ch = null;
		try {
			ch = new ContactHistory();
			ch = dao.queryBuilder().where().eq("keyword", keyword).and().eq("userID", userid)
					.queryForFirst();
			if (ch != null) {
				// Only the first matching row gets the new time.
				ch.time = time;
				dao.update(ch);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<ContactHistory> querySearchKeyWordExist_contact(int userid, String keyword) {
		List<ContactHistory> ch = new ArrayList<ContactHistory>();
		try {
			ch = dao.queryBuilder().where().eq("userID", userid).and().eq("keyword", keyword).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ch;
	}

	public ContactHistory querySearchkey(int userid, String keyword) {
		ContactHistory ch = new ContactHistory();
		try {
			ch = dao.queryBuilder().where().eq("userID", userid).and().eq("keyword", keyword)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ch;
	}

	public List<ContactHistory> getCantactSearchHistor(int userid) {
		List<ContactHistory> ch = new ArrayList<ContactHistory>();
		try {
			// time is assigned from a String in updateContactHistoryTime, so the descending sort
			// follows text order.
			ch = dao.queryBuilder().orderBy("time", false).where().eq("userID", userid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ch;
	}
}
