/*
 * Wraps an ORMLite DAO for Contact rows. The DAO is taken once from the shared DatabaseHelper in
 * the constructor, and the class offers bulk loading, incremental sync, profile writes and
 * lookups. Bulk loading goes through addJsonContact, which cuts a list into chunks of at most 100
 * and hands each chunk to add, which builds one multi-row INSERT ... SELECT ... UNION ALL
 * statement. addContact2, upContact and dlContact run inside callBatchTasks and send message 103
 * to a Handler with a percentage in arg1. They count from an offset size toward a total sum, so
 * one sync can be split across several calls. Most methods print SQL errors and return null, 0 or
 * an empty list.
 */
package com.dordator.android.dbDao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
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

public class ContactDao {

	protected Dao<Contact, Integer> dao;
	protected Context mContext;
	/**
	 * Starts from the parameterless getInstance; the constructor falls back to the Context
	 * overload only when that returns null.
	 */
	private DatabaseHelper helper = DatabaseHelper.getInstance();
	public final String TAG = "ContactDao";

	public ContactDao(Context mContext) {
		this.mContext = mContext;
		try {
			if (helper == null)
				helper = DatabaseHelper.getInstance(mContext);
			// An SQLException from initDao is only printed, and dao then stays unset.
			initDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void initDao() throws SQLException {
		dao = helper.findDao(Contact.class);
	}

	// 已生成表，删除
	public void deleteJoinTable() {
		try {
			dao.executeRaw("drop table newcontact");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteSamedate() {

		try {
			// The subquery takes the smallest _id of each userid that occurs more than once, so
			// one call removes one row per duplicated userid: for userid 7 on rows 3, 9 and 12,
			// only row 3 goes.
			dao.executeRaw("delete from contact where _id in (select min (_id) as id from contact group by userid having count(userid)>1)");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chunks never exceed 100 rows. For 250 contacts the loop adds [0,100) and [100,200), then the
	 * remainder adds [200,250). For exactly 100 the loop runs once and the remainder is 0, and an
	 * empty list adds nothing. The chunks are subList views of the caller's list.
	 */
	public void addJsonContact(List<Contact> contactlist) {
		// 每批最多100条
		if (contactlist.size() < 100 && contactlist.size() > 0) {
			List<Contact> addcontact = contactlist.subList(0, contactlist.size());
			add(addcontact);
		} else if (contactlist.size() >= 100) {
			for (int i = 0; i < contactlist.size() / 100; i++) {
				List<Contact> addcontact = contactlist.subList(i * 100, (i + 1) * 100);
				add(addcontact);
			}
			if (contactlist.size() % 100 != 0) {
				List<Contact> addcontact = contactlist
						.subList(contactlist.size() / 100 * 100, contactlist.size());
				add(addcontact);
			}
		}
	}

	// 使用ormlite
	public void addContact(final List<Contact> contacts) {

		try {
			// Runs the whole loop through callBatchTasks as one batch.
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// An SQLException ends the loop at the failing contact and is only printed, so
					// callBatchTasks sees a normal return.
					try {
						int j = 0;
						Iterator it = contacts.iterator();
						while (it.hasNext()) {
							Contact contact = (Contact) it.next();
							if (contact != null) {
								// all_name is rebuilt from last and first name before each insert.
								contact.all_name = Utils.jointName(contact.last_name, contact.first_name);
								Log.log(TAG, "新插入联系人=" + j);
								// createIfNotExists skips a contact whose id field already matches
								// a stored row.
								dao.createIfNotExists(contact);
								j++;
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
	 * size is the number of rows already handled by earlier calls, and sum is the total across all
	 * calls. sum must be non-zero, since it divides the progress.
	 */
	public void addContact2(final List<Contact> contacts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						int j = size;
						int percent = 0;
						Iterator it = contacts.iterator();
						while (it.hasNext()) {
							// j advances before the null check, so null entries still move the
							// progress on.
							j++;
							Contact contact = (Contact) it.next();
							if (contact != null) {
								contact.all_name = Utils.jointName(contact.last_name, contact.first_name);
								Log.log(TAG, "新插入联系人=" + (j - size));
								dao.createIfNotExists(contact);
							}
							// Message 103 is sent only when the whole-number percentage goes up.
							// percent starts at 0 on each call, so the first row always reports.
							if (percent < j * 100 / sum) {
								// With size 200 and sum 400, the first row gives j=201 and
								// 201*100/400=50, so 50 is sent. j=202 still gives 50 and sends
								// nothing, and j=204 sends 51.
								percent = j * 100 / sum;
								Message progressMsg = mHandler.obtainMessage();
								progressMsg.what = 103;
								progressMsg.arg1 = percent;
								mHandler.sendMessage(progressMsg);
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
	 * Works as an upsert keyed on userID: contact.id is matched against the stored userID column,
	 * and each contact is inserted or overwritten. Progress is reported as in addContact2.
	 */
	public void upContact(final List<Contact> contacts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						int j = size;
						int percent = 0;
						Iterator it = contacts.iterator();
						while (it.hasNext()) {
							j++;
							Contact contact = (Contact) it.next();
							if (contact != null) {
								contact.all_name = Utils.jointName(contact.last_name, contact.first_name);
								Log.log(TAG, (j - size) + "更新联系人=" + contact.id);
								Contact existing = new Contact();
								// Only the first row with this userID is taken as the existing
								// record.
								existing = dao.queryBuilder().where().eq("userID", contact.id).queryForFirst();
								if (existing == null)
									dao.createIfNotExists(contact);
								else {
									// Copies the stored _id into the incoming object, so update
									// writes over that row instead of adding one.
									contact._id = existing._id;
									dao.update(contact);
								}
							}
							if (percent < j * 100 / sum) {
								percent = j * 100 / sum;
								Message progressMsg = mHandler.obtainMessage();
								progressMsg.what = 103;
								progressMsg.arg1 = percent;
								mHandler.sendMessage(progressMsg);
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
	 * Deletes every row whose userid equals contact.id, one raw statement per contact. Progress is
	 * counted as in addContact2.
	 */
	public void dlContact(final List<Contact> contacts, final int size, final int sum,
			final Handler mHandler) {

		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					try {
						int j = size;
						int percent = 0;
						Iterator it = contacts.iterator();
						while (it.hasNext()) {
							Contact contact = (Contact) it.next();
							// j advances for null entries too, so the percentage still reaches the
							// end of this call's share.
							j++;
							if (contact != null) {
								String sql = "delete from contact where userid = " + contact.id;
								dao.executeRaw(sql);
								Log.log(TAG, (j - size) + "删除联系人=" + contact.id);
							}
							if (percent < j * 100 / sum) {
								percent = j * 100 / sum;
								Message progressMsg = mHandler.obtainMessage();
								progressMsg.what = 103;
								progressMsg.arg1 = percent;
								mHandler.sendMessage(progressMsg);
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

	// 转为SQL字符串常量，单引号加倍转义
	private static String quote(Object value) {
		// Wraps the value in single quotes and doubles any quote inside it: O'Neil becomes
		// 'O''Neil'. A null value becomes the text null inside quotes, because of String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public void add(List<Contact> contacts) {
		StringBuffer buffer = new StringBuffer();
		// Lists 26 columns whose order must match the placeholders {0}..{25} and the argument
		// order in the format call below.
		buffer.append(
				"insert into Contact (updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,")
				.append("deptName,email,firstName,title,workPhone,sign,fullPinYinName,lastName,phone,")
				.append("person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable,zx_id,orderby) ");
		// Each contact adds one "select ... union all " fragment, so a whole chunk goes in as a
		// single INSERT ... SELECT.
		String formatSQL = "select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25} union all ";
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact contact = (Contact) it.next();
			contact.all_name = Utils.jointName(contact.last_name, contact.first_name);
			// Every argument is already a String from quote, so MessageFormat puts it in as it
			// stands and applies no number formatting.
			buffer.append(MessageFormat.format(formatSQL, quote(contact.update_time),
					quote(contact.addr), quote(contact.all_name), quote(contact.avatar),
					quote(contact.avatar_big), quote(contact.birthday),
					quote(contact.delete_time), quote(contact.dept_name),
					quote(contact.email), quote(contact.first_name), quote(contact.title),
					quote(contact.tel), quote(contact.sign),
					quote(contact.person_id_mdm), quote(contact.last_name),
					quote(contact.mobile), quote(contact.person_code_mdm),
					quote(contact.job_level), quote(contact.is_delete),
					quote(contact.status), quote(contact.id), quote(contact.gender),
					quote(contact.dept_id), quote(contact.unavailable),
					quote(contact.zx_id), quote(contact.orderby)));
		}
		String contact_sql = buffer.toString();
		// Cuts the last 11 characters, the trailing " union all ". addJsonContact only calls this
		// with non-empty chunks.
		contact_sql = contact_sql.substring(0, contact_sql.length() - 11);
		contact_sql = contact_sql + ";";

		Log.log(TAG, "contact_sql＝＝" + contact_sql);
		try {
			// A failure is logged and printed, not thrown to the caller.
			dao.executeRaw(contact_sql);
			Log.log(TAG, "插入联系人到new表成功" + contact_sql);
		} catch (SQLException e) {
			Log.log(TAG, "插入联系人到new表失败");
			e.printStackTrace();
		}

	}

	/**
	 * 获取用户部门
	 * 
	 * @param userId
	 *            用户标识
	 */
	public int getUserDept(String userId) {
		Contact contact = null;
		try {
			contact = dao.queryBuilder().where().eq("userID", userId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns 0 both when no row matches and when the query fails.
		return (contact != null) ? contact.dept_id : 0;
	}

	/**
	 * 部门全体人员
	 */
	@SuppressLint("UseValueOf")
	public ArrayList<Contact> getUserDeptAllPerson(int deptID) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		try {
			// Sorts by orderby ascending, then jobLevel descending, then person_code_mdm
			// ascending. On an SQLException the empty list is returned.
			list = (ArrayList) dao.queryBuilder().orderBy("orderby", true).orderBy("jobLevel", false)
					.orderBy("person_code_mdm", true).where().eq("deptID", deptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public long insertProfile(MyProfileEntity entity) {
		long lastId = 0;
		try {
			// ORMLite's create returns the number of rows created (1 on success), so lastId holds
			// that count, not a row id.
			lastId = dao.create(getProfileVales(null, entity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lastId;
	}

	/**
	 * Copies the profile fields onto contact, or onto a fresh Contact when it is null. delete_time
	 * is set to an empty string and all_name is rebuilt. _id is not touched, so an update needs a
	 * contact that already holds its stored _id.
	 */
	public Contact getProfileVales(Contact contact, MyProfileEntity entity) {
		if (contact == null) {
			contact = new Contact();
		}
		contact.id = entity.id;

		contact.first_name = entity.first_name;
		contact.last_name = entity.last_name;
		contact.avatar = entity.avatar;
		contact.dept_id = entity.dept_id;
		contact.dept_name = entity.dept_name;
		contact.title = entity.title;
		contact.gender = entity.gender;
		contact.mobile = entity.mobile;
		contact.tel = entity.tel;
		contact.sign = entity.sign;
		contact.addr = entity.addr;
		contact.email = entity.email;
		contact.birthday = entity.birthday;
		contact.delete_time = "";

		contact.all_name = Utils.jointName(entity.last_name, entity.first_name);
		contact.is_delete = entity.is_delete;
		contact.job_level = entity.job_level;
		contact.status = entity.status;
		contact.update_time = entity.update_time;
		contact.person_id_mdm = entity.person_id_mdm;
		contact.person_code_mdm = entity.person_code_mdm;
		contact.unavailable = entity.unavailable;
		contact.zx_id = entity.zx_id;
		contact.orderby = entity.orderby;
		return contact;
	}

	public void updateProfile(Contact contact, MyProfileEntity entity) {
		try {
			dao.update(getProfileVales(contact, entity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改签名/地址
	 * 
	 * @param sign
	 *            签名
	 * @param addr
	 *            地址
	 */
	public void updateProfile(String sign, String addr) {
		try {
			// Finds the row of the logged-in user through LoginDao; if no such row exists, nothing
			// is written.
			Contact contact = queryUserIdData(new LoginDao(mContext).queryLoginData().userID);
			if (contact != null) {
				contact.sign = sign;
				contact.addr = addr;
				dao.update(contact);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Contact queryUserIdData(int userId) {
		Contact contact = null;
		try {
			contact = dao.queryBuilder().where().eq("userID", userId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contact;
	}

	public Contact queryUserNameData(String userName) {
		Contact contact = null;
		try {
			contact = dao.queryBuilder().where().eq("fullPinYinName", userName).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contact;
	}

	public List<Contact> getContactSearchResultPerson(String key) {
		// Builds a pattern that matches the key's characters in order with anything between them:
		// "abc" becomes "%a%b%c%".
		char[] keyarray = key.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < keyarray.length; i++) {
			if (i == 0)
				buffer.append("%" + keyarray[i] + "%");
			else
				buffer.append(keyarray[i] + "%");
		}
		String like = buffer.toString();
		Log.log(TAG, "like=" + like);
		List<Contact> contacts = new ArrayList<Contact>();
		try {
			// A row matches if the pattern fits its pinyin name, phone, department name or full
			// name. Results are sorted by jobLevel descending, then person_code_mdm ascending.
			contacts = dao.queryBuilder().orderBy("jobLevel", false).orderBy("person_code_mdm", true)
					.where().like("fullPinYinName", like).or().like("phone", like).or()
					.like("deptName", like).or().like("fullName", like).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	public Contact getContactAttr(final int userID) throws SQLException {
		// userID 0 returns null without a query. Unlike most methods here, an SQLException reaches
		// the caller.
		if (userID == 0)
			return null;
		QueryBuilder<Contact, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("userID", userID);
		PreparedQuery<Contact> preparedQuery = queryBuilder.prepare();
		return dao.queryForFirst(preparedQuery);
	}

	public Contact getZXContact(final int zx_id) {
		QueryBuilder<Contact, Integer> queryBuilder = dao.queryBuilder();
		Where<Contact, Integer> where = queryBuilder.where();
		Contact contact = null;
		try {
			where.eq("zx_id", zx_id);
			PreparedQuery<Contact> preparedQuery = queryBuilder.prepare();
			contact = dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * 根据字符串查询
	 * 
	 * @param columns
	 *            列名
	 * @param values
	 *            值
	 * @throws SQLException
	 */
	public Contact getContactAttrFromString(final String columns, final String values)
			throws SQLException {
		QueryBuilder<Contact, Integer> queryBuilder = dao.queryBuilder();
		// columns is used as the column name and values is compared as a string. An SQLException
		// reaches the caller.
		queryBuilder.where().eq(columns, values);
		PreparedQuery<Contact> preparedQuery = queryBuilder.prepare();

		return dao.queryForFirst(preparedQuery);
	}

}
