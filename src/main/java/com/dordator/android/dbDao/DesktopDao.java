/*
 * Stores and looks up desktop items through one ORMLite DAO taken from the shared DatabaseHelper
 * when the object is built. Write methods pass objects straight to the DAO, and query methods
 * filter on the parameter, bizModuleID and display-flag columns. Several query methods reduce
 * their result to a boolean, a name or a parameter string. getListDesk first reads the distinct
 * group ids with raw SQL, then runs one query per group, so its output is grouped by
 * group_module_id. Only the constructor and getMessageDesktopAttr let errors escape.
 */
package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the ORMLite DAO for Desktop items. Failures are logged and yield empty lists, null or
 * false.
 */
public class DesktopDao {
	/**
	 * If the no-argument getInstance gives null, the constructor obtains the helper with its
	 * context instead.
	 */
	DatabaseHelper helper = DatabaseHelper.getInstance();

	private Dao<Desktop, Integer> dao;

	/**
	 * A failing findDao is rethrown as IllegalStateException, unlike DeptDao, so no DesktopDao is
	 * built without its DAO.
	 */
	public DesktopDao(Context mContext) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			dao = helper.findDao(Desktop.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void insert(Desktop desktop) {
		try {
			// create inserts unconditionally, while insert(List, int) uses createIfNotExists,
			// which skips an object whose id is already stored.
			dao.create(desktop);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Desktop desktop) {
		try {
			// ORMLite matches the row to change by the object's id field.
			dao.update(desktop);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		// Removes all desktop rows.
		delete();
	}

	public void delete() {
		try {
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Desktop> queryAll() {
		List<Desktop> list = new ArrayList<Desktop>();

		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 查询parameter为101的桌面项名称，没有时返回默认名称
	 */
	public String queryDeskName() {
		Desktop desk = null;

		try {
			// parameter is matched as the text "101". Without a match the default name is
			// returned.
			desk = dao.queryBuilder().where().eq("parameter", "101")
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (desk == null) ? "工作平台" : desk.name;
	}

	/**
	 * 查询是否存在parameter为201的桌面项
	 */
	public boolean queryDeskSchedule() {
		Desktop desk = null;

		try {
			desk = dao.queryBuilder().where().eq("parameter", "201")
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A failed query also yields false, so it cannot be told apart from a missing item.
		return (desk == null) ? false : true;
	}

	/**
	 * 查询是否存在parameter为401的桌面项
	 */
	public boolean queryDeskFirst() {
		Desktop desk = null;

		try {
			// Same lookup as queryDeskSchedule, with the text "401".
			desk = dao.queryBuilder().where().eq("parameter", "401")
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (desk == null) ? false : true;
	}

	/**
	 * 考勤模块（parameter 为 3021）的桌面项，没有时为空列表
	 */
	public List<Desktop> getAttendanceDesk() {
		List<Desktop> list = new ArrayList<Desktop>();

		try {
			// Returns every matching row, not just the first.
			list = dao.queryBuilder().where().eq("parameter", "3021").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询是否存在孔雀待办的桌面项（parameter 为 301）
	 */
	public boolean queryDeskPeacock() {
		Desktop desk = null;

		try {
			desk = dao.queryBuilder().where().eq("parameter", "301")
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (desk == null) ? false : true;
	}

	/**
	 * 根据模块id查询桌面项的parameter，没有该模块时返回null
	 */
	public String queryDeskTopParameter(String bizModuleID) {
		Desktop desk = null;

		try {
			// bizModuleID is compared as the given string here, but as an int in
			// getMessageDesktopAttr.
			desk = dao.queryBuilder().where().eq("bizModuleID", bizModuleID)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null both when no row matches and when the query fails.
		return (desk == null) ? null : desk.parameter;
	}

	/**
	 * A list that is empty inserts nothing.
	 */
	public void insert(List<Desktop> lists, int userID) {
		for (Desktop desktop : lists) {
			// Sets userID on the caller's objects before inserting. A failing item is logged and
			// the rest are still inserted.
			desktop.userID = userID;
			try {
				dao.createIfNotExists(desktop);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public List<Desktop> queryIsShowInDeskTop() {
		List<Desktop> results = new ArrayList<Desktop>();
		try {
			QueryBuilder<Desktop, Integer> queryBuilder = dao.queryBuilder();
			// The flag is compared with the integer 1.
			queryBuilder.where().eq("is_show_in_desktop", 1);
			results = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Same as queryIsShowInDeskTop, but filtered on is_show_setting.
	 */
	public List<Desktop> queryIsShowInSetting() {
		List<Desktop> results = new ArrayList<Desktop>();
		try {
			QueryBuilder<Desktop, Integer> queryBuilder = dao.queryBuilder();
			Where<Desktop, Integer> where = queryBuilder.where();
			where.eq("is_show_setting", 1);
			results = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * 根据bizModuleID查询桌面项，按orderIndex降序取第一条
	 * 
	 * @throws SQLException
	 */
	public Desktop getMessageDesktopAttr(int bizModuleID) throws SQLException {
		// Errors reach the caller here. Returns null when no row has this bizModuleID, otherwise
		// the row with the highest orderIndex.
		Desktop deskTop = new Desktop();
		QueryBuilder<Desktop, Integer> builder = dao.queryBuilder();
		builder.orderBy("orderIndex", false);
		Where<Desktop, Integer> where = builder.where();
		where.eq("bizModuleID", bizModuleID);
		PreparedQuery<Desktop> pq = builder.prepare();
		deskTop = dao.queryForFirst(pq);
		return deskTop;
	}

	public List<List<Desktop>> getListDesk() {
		List<Desktop> data = new ArrayList<Desktop>();
		List<List<Desktop>> ListDesk = new ArrayList<List<Desktop>>();

		try {
			// Builds one inner list per group_module_id, in ascending group order. Each list holds
			// that group's rows with is_show_in_desktop 1.
			GenericRawResults<String[]> rawresult = dao
					.queryRaw("select distinct group_module_id from Dashboard where is_show_in_desktop='1' group by group_module_id order by group_module_id");
			// strings[0] is the only selected column, the group_module_id as text. Each group id
			// costs one more query.
			for (String[] strings : rawresult) {
				data = new ArrayList<Desktop>();
				List<Desktop> groupDesks = dao.queryBuilder().where()
						.eq("is_show_in_desktop", 1).and()
						.eq("group_module_id", strings[0].toString()).query();

				ListDesk.add(groupDesks);
			}

			// The catch path returns the same list, so a failure partway keeps the groups already
			// read.
			return ListDesk;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ListDesk;
	}

}
