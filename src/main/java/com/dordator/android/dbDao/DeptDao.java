/*
 * Reads and writes the Department table of departments through an ORMLite Dao and, for bulk loads,
 * through raw SQL or a compiled SQLite statement. The constructor resolves the shared
 * DatabaseHelper and calls initDao, so every other method depends on dao being set there; if
 * initDao throws, dao stays null. Inserts come in several forms: multi-row raw inserts chunked by
 * addJsonDept, a transactional compiled insert, and batch tasks that create, overwrite or delete
 * by deptID while posting percentage progress to a Handler. Queries look departments up by deptID
 * or list children by parentID.
 */
package com.dordator.android.dbDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.BaseConstants;
import com.dordator.android.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class DeptDao {
	/**
	 * Taken from the no-argument getInstance when the object is built; the constructor replaces it
	 * with the context-based instance when this yields null.
	 */
	DatabaseHelper helper = DatabaseHelper.getInstance();

	protected Dao<Dept, Integer> dao;
	protected Context mContext;
	public final String TAG = "DeptDao";

	public DeptDao(Context mContext) {
		this.mContext = mContext;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			initDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the Dept DAO on the main database. UpdateDeptDao opens it on Contact.db instead.
	 */
	protected void initDao() throws SQLException {
		dao = helper.findDao(Dept.class);
	}

	/**
	 * Builds one statement for all given departments: the column list followed by one select per
	 * department, joined with union all. For two departments it ends as select 'A','1','0','7','2'
	 * union all select 'B','2','0','8','7'; once the trailing separator is cut off. Each value is
	 * quoted before formatting, so MessageFormat inserts plain strings with no number grouping,
	 * and a null name becomes the text null. The list must be non-empty, otherwise the cut eats
	 * into the column list.
	 */
	public void add(List<Dept> depts) {
		StringBuffer sb = new StringBuffer();

		sb.append("insert into "
				+ "Department"
				+ " (deptName,orderly,isDelete,deptID,parentID) ");

		for (Dept dept : depts) {
			// 单引号转义，避免部门名称破坏SQL
			String sql = MessageFormat.format("select {0},{1},{2},{3},{4} union all ", 
					"'" + String.valueOf(dept.descript).replace("'", "''") + "'", 
					"'" + dept.orderly + "'", 
					"'" + dept.is_delete + "'", 
					"'" + dept.id + "'", 
					 "'" + dept.parent_id + "'");
			sb.append(sql);
		}

		String subSql = sb.toString();
		subSql = subSql.substring(0, subSql.length() - " union all ".length());
		subSql += ";";
		Log.log("QQQQ", "sql＝＝" + subSql);

		try {
			// This is a single statement, so on failure no row of this chunk is inserted and the
			// error is only logged.
			dao.executeRaw(subSql);
			Log.log("QQQQ", "插入部门到new表");
		} catch (SQLException e) {
			Log.log("QQQQ", "插入部门到new表失败:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Splits the list into consecutive chunks of at most 100 and passes each to add; an empty list
	 * inserts nothing. For 250 departments it calls add with items 0–99, then 100–199, then the
	 * remainder 200–249.
	 */
	public void addJsonDept(List<Dept> depts) {

			if (depts.size() < 100 && depts.size() > 0) {
				// Sublists are views of depts, so depts must not change size while add runs.
				List<Dept> subDeptList = depts.subList(0, depts.size());
				add(subDeptList);
			} else if (depts.size() >= 100) {
				for (int i = 0; i < depts.size() / 100; i++) {
					List<Dept> subDeptList = depts.subList(i * 100,
							(i + 1) * 100);
					add(subDeptList);
				}
				if (depts.size() % 100 != 0) {
					List<Dept> subDeptList = depts.subList(depts.size()
							/ 100 * 100, depts.size());
					add(subDeptList);
				}
			}

		}

	public void delete() {
		try {
			// With no where clause the delete builder removes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts with one compiled statement reused for each row inside a single transaction. Bind
	 * positions follow this column list (deptID first), which differs from the column order in
	 * add.
	 */
	public void batchInsertDept(List<Dept> depts) {
		// 批量插入使用原生SQL
		String sql = "INSERT INTO " + "Department"
				+ " (deptID ,deptName ,parentID ,isDelete ,orderly)"
				+ " VALUES(?,?,?,?,?)";

		SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement insert = null;
		try {
			insert = db.compileStatement(sql);
			int i = 0;
			for (Dept dept : depts) {
				Log.log("QQQQ", "插入部门:" + i++);
				insert.bindLong(1, dept.id);
				insert.bindString(2, dept.descript);
				insert.bindLong(3, dept.parent_id);
				insert.bindLong(4, dept.is_delete);
				insert.bindLong(5, dept.orderly);
				insert.executeInsert();
			}
			// Reached only if every insert succeeded; if any throws, endTransaction in finally
			// rolls back all rows of this call and the exception propagates to the caller.
			db.setTransactionSuccessful();
		} finally {
			if (insert != null) {
				insert.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Creates each non-null department inside one ORMLite batch; createIfNotExists skips an object
	 * whose id is already stored. A SQLException stops the loop but is caught inside the task, so
	 * the batch still finishes with the departments created before it.
	 */
	public void addDept(final List<Dept> depts) { // 插入部门
		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					int i = 0;
					try {
						for (Dept dept : depts) {
							if (dept != null) {
								Log.i("@", "####新插入部门=" + (i++));
								dao.createIfNotExists(dept);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts the departments in one batch and reports progress to mHandler as message 103 with
	 * arg1 the whole-number percentage. size is the count of items handled by earlier calls and
	 * sum the overall total (greater than 0), as in ContactDao.addContact2.
	 */
	public void addDept2(final List<Dept> depts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						// j counts items across calls: with size 200, sum 1000 and 100 items, j
						// runs 201 to 300 and percent climbs from 20 to 30, one message per
						// whole-percent rise. percent restarts at 0 on each call, so the first
						// item resends the running total once it is above 0.
						int j = size;
						int percent = 0;
						Iterator<Dept> it = depts.iterator();
						while (it.hasNext()) {
							j++;
							Dept dept = it.next();
							if (dept != null) {
								Log.log(TAG, "新插入部门=" + (j - size));
								dao.createIfNotExists(dept);
							}
							// Null entries still advance j, so they count toward progress.
							if (percent < j * 100 / sum) {
								percent = j * 100 / sum;
								sendProgress(mHandler, percent);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes changed departments: a department already stored (by deptID) is overwritten, a new
	 * one is inserted. Progress as in addDept2.
	 */
	public void upDept(final List<Dept> depts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						int j = size;
						int percent = 0;
						Iterator<Dept> it = depts.iterator();
						while (it.hasNext()) {
							j++;
							Dept dept = it.next();
							if (dept != null) {
								Log.log(TAG, (j - size) + "更新部门=" + dept.id);
								// Matches on deptID rather than the ORM id; copying stored._id
								// onto the incoming object makes update overwrite that row instead
								// of adding another.
								Dept stored = dao.queryBuilder().where()
										.eq(BaseConstants.DEPARTMENT_DEPTID, dept.id).queryForFirst();
								if (stored == null)
									dao.createIfNotExists(dept);
								else {
									dept._id = stored._id;
									dao.update(dept);
								}
							}
							if (percent < j * 100 / sum) {
								percent = j * 100 / sum;
								sendProgress(mHandler, percent);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every stored row of each department's deptID. Progress as in addDept2.
	 */
	public void dlDept(final List<Dept> depts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						int j = size;
						int percent = 0;
						Iterator<Dept> it = depts.iterator();
						while (it.hasNext()) {
							Dept dept = it.next();
							j++;
							if (dept != null) {
								// The deptID is passed as a bound string argument rather than
								// spliced into the SQL text.
								dao.executeRaw("delete from Department where deptID = ?",
										String.valueOf(dept.id));
								Log.log(TAG, (j - size) + "删除部门=" + dept.id);
							}
							if (percent < j * 100 / sum) {
								percent = j * 100 / sum;
								sendProgress(mHandler, percent);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void sendProgress(Handler mHandler, int percent) {
		// Takes a Message from the handler's pool, tags it 103 with the percent in arg1 and queues
		// it for the handler's thread.
		Message progressMsg = mHandler.obtainMessage();
		progressMsg.what = 103;
		progressMsg.arg1 = percent;
		mHandler.sendMessage(progressMsg);
	}

	/**
	 * Overwrites rows matched by deptID, one query and one update per department with no batch;
	 * each department must already be stored, as queryDeptWhere ensures before calling.
	 */
	public void updateDept(List<Dept> depts) { // 更新部门列表

		try {
			int i=0;
			for (Dept dept : depts) {
				if (dept != null) {
					Log.i("@", "####更新dept=" + (i++));
					Dept stored = dao.queryBuilder().where()
							.eq("deptID", dept.id).queryForFirst();
					dept._id = stored._id;
					dao.update(dept);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts departments by whether their deptID is already stored, then inserts the new ones in
	 * one batch through addDept and overwrites the rest through updateDept. A SQLException during
	 * the lookups skips both writes.
	 */
	public void queryDeptWhere(List<Dept> depts) {

		List<Dept> addList = new ArrayList<Dept>();
		List<Dept> updateList = new ArrayList<Dept>();

		int i=0;
		int j=0;
		try {
			for (Dept dept : depts) {
				if (dept != null) {
					Dept mDept = new Dept();
					mDept = dao.queryBuilder().where()
							.eq("deptID", dept.id).queryForFirst();
					if (mDept == null) {
						addList.add(dept);
						Log.i("@", "＃＃＃——————增加部门数＝" + (i++));
					} else {
						updateList.add(dept);
						Log.i("@", "＃＃＃——————-------更新部门数＝" + (j++));
					}
				}
			}
			addDept(addList);
			updateDept(updateList);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 按deptID查询，已存在则更新，否则插入
	 * 
	 * @param depts
	 */
	public void queryDeptWhereTransaction(List<Dept> depts) {
		// Same split as queryDeptWhere, but each department is written as soon as it is looked up;
		// no batch or transaction is opened here, so a failure leaves earlier writes in place.
		int i=0;
		int j=0;
		try {
			for (Dept dept : depts) {
				if (dept != null) {
					Dept mDept = new Dept();
					mDept = dao.queryBuilder().where()
							.eq("deptID", dept.id).queryForFirst();
					if (mDept == null) {
						dao.createIfNotExists(dept);
						Log.i("@", "——————增加部门数＝" + (i++));
						Log.i("QQQQ", "增加部门数：" + dept.descript);
					} else {
						Log.i("@", "——————-------更新部门数＝" + (j++));
						Log.i("QQQQ", "更新部门数：" + dept.descript);
						dept._id = mDept._id;
						dao.update(dept);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Removes only the first row found for each deptID, so further copies with that deptID stay,
	 * unlike dlDept.
	 */
	public void deleteWhere(List<Dept> depts) {
		try {
			int i =0;
			for (Dept del_dept : depts) {
				if (del_dept!=null) {
					
					Log.i("@", "####删除dept=" + (i++));
					Log.i("@", "####删除dept=" + (del_dept.descript));
					Dept delete = new Dept();
					delete = dao.queryBuilder().where().eq("deptID", del_dept.id).queryForFirst();
					dao.delete(delete);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据userDeptID查询用户所属部门
	 */

	public Dept getUserDept(int userDeptID) {
		// Returns an empty Dept if the query throws and null if no row has this deptID, so callers
		// see two different results for failure.
		Dept mDept = new Dept();
		try {
			mDept = dao.queryBuilder().where().eq("deptID", userDeptID)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mDept;
	}

	public void deleteJoinTable() {
		try {
			dao.executeRaw("drop table newdepartment");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteSamedate() {
		try {
			// Each run deletes one row per duplicated deptID, the one with the smallest _id: rows
			// 3, 8 and 9 for deptID 5 lose only row 3, so three copies need two runs to leave one.
			dao.executeRaw("delete from department where _id in (select min(_id) as id from department group by deptid having count(deptid)>1)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据parentID展现用户所属部门下的所有子部门
	 */
	public synchronized ArrayList<Dept> getUserDeptAllChildDept(int userDeptID) {
		// Returns only direct children, sorted by orderly ascending, or the empty list on a query
		// error. It is synchronized on this DAO, while getAllDepts runs the same query without
		// that lock.
		ArrayList<Dept> list = new ArrayList<Dept>();
		try {
			list = (ArrayList<Dept>) dao.queryBuilder().orderBy("orderly", true)
					.where().eq("parentID", userDeptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public Dept getHXDept(int HXParentdeptID) {
		// No ordering is set, so which child of this parent comes back is not fixed; the result is
		// null if it has none and an empty Dept on a query error.
		Dept result = new Dept();
		try {
			QueryBuilder<Dept, Integer> builder = dao.queryBuilder();
			Where<Dept, Integer> where = builder.where();
			where.eq("parentID", HXParentdeptID);
			PreparedQuery<Dept> pq = builder.prepare();
			result = dao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Dept> getAllDepts(int HXdeptID) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		try {
			list = (ArrayList<Dept>) dao.queryBuilder().orderBy("orderly", true)
					.where().eq("parentID", HXdeptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
