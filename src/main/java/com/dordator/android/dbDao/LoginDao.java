/*
 * Keeps login records through an ORMLite DAO from the shared DatabaseHelper, and rethrows a failed
 * lookup of that DAO as IllegalStateException. Writes go through createOrUpdate or update, both
 * keyed by id. Reads select rows by the isCurrentUser flag, optionally narrowed by userName or by
 * excluding a userID. getToken and getCookie return fields of the first flagged row. No ordering
 * is set, so when several rows carry the flag, the single-row methods take whichever one the
 * database returns first.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes LoginInfo rows. The active login is the first row with isCurrentUser = 1.
 */
public class LoginDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();

	private Dao<LoginInfo, Integer> loginDao;

	/**
	 * If the no-argument getInstance gives null, the context is used to obtain the helper.
	 */
	public LoginDao(Context mContext) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			loginDao = helper.findDao(LoginInfo.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void createOrupdate(LoginInfo loginInfo) {
		try {
			// Inserts, or updates the row whose id matches.
			loginDao.createOrUpdate(loginInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only changes an existing row with the same id, whereas createOrupdate also inserts when none
	 * exists.
	 */
	public void update(LoginInfo loginInfo) {
		try {
			loginDao.update(loginInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The query is userID <> ? AND isCurrentUser = 1. The result is empty when nothing matches or
	 * the query fails.
	 */
	public List<LoginInfo> getOtherLoginUser(int userID) {
		List<LoginInfo> result = new ArrayList<LoginInfo>();
		try {
			QueryBuilder<LoginInfo, Integer> builder = loginDao.queryBuilder();
			Where<LoginInfo, Integer> where = builder.where();
			where.ne("userID", userID);
			where.and();
			where.eq("isCurrentUser", 1);
			PreparedQuery<LoginInfo> pq = builder.prepare();
			result = loginDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<LoginInfo> getAllLoginInfo() {
		List<LoginInfo> info = new ArrayList<LoginInfo>();

		try {
			info = loginDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;

	}

	/**
	 * Needs both an exact userName match and the current flag. It returns null when the name has
	 * no flagged row or the query fails.
	 */
	public LoginInfo getLoginUser(String userName) {
		LoginInfo result = null;
		try {

			QueryBuilder<LoginInfo, Integer> builder = loginDao.queryBuilder();
			Where<LoginInfo, Integer> where = builder.where();
			where.eq("userName", userName);
			where.and();
			where.eq("isCurrentUser", 1);
			PreparedQuery<LoginInfo> pq = builder.prepare();
			result = loginDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public LoginInfo getCurrentUser() {
		LoginInfo info = new LoginInfo();

		try {
			// Returns null when no row is flagged current. An empty LoginInfo is returned only
			// after an SQLException.
			info = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;

	}

	public String getToken() {
		LoginInfo info = new LoginInfo();

		try {
			// After an SQLException, the LoginInfo created above stays in place, so its token
			// field is returned instead of null.
			info = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns null when no user is flagged current, so callers must handle a missing token.
		return (info != null ? info.token : null);

	}

	public String getCookie() {
		// Starting from null makes a failed query return null, unlike getToken.
		LoginInfo info = null;
		try {
			info = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (info != null ? info.cookie : null);
	}

	/**
	 * Runs the same query as getCurrentUser, but also yields null when the query fails.
	 */
	public LoginInfo queryLoginData() {
		LoginInfo result = null;
		try {
			result = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (result == null) ? null : result;
	}

}
