/*
 * Loads contact lists into the NewContact table and moves them into Contact, either by swapping
 * the two tables or by merging rows by userID. addNewContact splits a list into batches of at most
 * 100, and add writes each batch as one raw SQL insert. The swap path inserts through the DAO
 * inside a batch task, then drops Contact and renames NewContact to take its place. The merge
 * path, joinContactQueryUpdate, updates, adds and removes Contact rows from NewContact, so
 * NewContact must be filled first; clearTable empties NewContact.
 */
package com.callelin.MobileOA.dbDao;

import android.content.Context;
import android.text.TextUtils;

import com.callelin.MobileOA.DBmodel.Contact;
import com.callelin.MobileOA.DBmodel.NewContact;
import com.callelin.MobileOA.db.DatabaseHelper;
import com.callelin.MobileOA.utility.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class NewContactDao {

	DatabaseHelper helper = DatabaseHelper.getInstance();
	/**
	 * Static, so every instance shares the DAO assigned by the most recent constructor call.
	 */
	private static Dao<NewContact, Integer> ndao;

	public NewContactDao(Context mContext) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			ndao = helper.findDao(NewContact.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 转义单引号后加引号，作为SQL字符串字面量
	private static String quote(Object value) {
		// Doubles each single quote and wraps the text in quotes, so O'Neil becomes 'O''Neil'. A
		// null value becomes the quoted text null, so the column receives that string, not SQL
		// NULL; numbers are quoted too.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public void add(final List<NewContact> contacts) {
		StringBuffer sb = new StringBuffer();
		// The column order here must match the placeholder order below. Some fields map to other
		// names: all_name to fullName, person_id_mdm to fullPinYinName, tel to workPhone, mobile
		// to phone and id to userID.
		String ss = "insert into NewContact (updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,deptName,email,firstName,title,workPhone,sign,fullPinYinName,lastName,phone,person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable) ";
		sb.append(ss);
		for (NewContact nc :contacts) {
			// The full name is the last name followed by the first name; a null part is appended
			// as the text null.
			nc.all_name= nc.last_name+nc.first_name;
			// Each contact becomes one select row ending in union all, so the whole batch runs as
			// a single INSERT ... SELECT ... UNION ALL SELECT statement.
			String sql = MessageFormat.format(
					"select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},"+
					"{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23} union all ",
					quote(nc.update_time)
					,quote(nc.addr)
					,quote(nc.all_name)
					,quote(nc.avatar)
					,quote(nc.avatar_big)
					,quote(nc.birthday)
					,quote(nc.delete_time)
					,quote(nc.dept_name)
					,quote(nc.email)
					,quote(nc.first_name)
					,quote(nc.title)
					,quote(nc.tel)
					,quote(nc.sign)
					,quote(nc.person_id_mdm)
					,quote(nc.last_name)
					,quote(nc.mobile)
					,quote(nc.person_code_mdm)
					,quote(nc.job_level)
					,quote(nc.is_delete)
					,quote(nc.status)
					,quote(nc.id)
					,quote(nc.gender)
					,quote(nc.dept_id)
					,quote(nc.unavailable));
			sb.append(sql);
		}
		String subSql = sb.toString();
		// Cuts the trailing union all off the last row; this expects a non-empty list, which
		// addNewContact ensures.
		subSql = subSql.substring(0, subSql.length() - " union all ".length())+";";
		Log.log("QQQQ", "contact_sql＝＝" + subSql);
		try {
			// A failed batch is only logged and printed, so addNewContact goes on to the next
			// batch.
			ndao.executeRaw(subSql);
			Log.log("QQQQ","插入联系人到new表成功"+subSql);
		} catch (SQLException e) {
			Log.log("QQQQ","插入联系人到new表失败");
			e.printStackTrace();
		}
	}

	public void addUpdateContact(final List<NewContact> contacts) throws Exception {
		// All inserts and the table swap run in one callBatchTasks call; any exception propagates
		// to the caller.
		ndao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for(NewContact contact:contacts)
				{
					if(contact!=null)
					{
						String allName;
						// Builds all_name as last name then first name, removing the text null
						// from each part. An empty or null part is skipped, so two empty parts
						// give "".
						if(TextUtils.isEmpty(contact.last_name))
							allName = TextUtils.isEmpty(contact.first_name) ? "" : contact.first_name.replace("null","");
						else if(TextUtils.isEmpty(contact.first_name))
							allName=contact.last_name.replace("null","");
						else
							allName=contact.last_name.replace("null","")+contact.first_name.replace("null","");
						contact.all_name=allName;
						// createIfNotExists skips a contact whose id is already stored in
						// NewContact.
						ndao.createIfNotExists(contact);
					}
				}
				// After the loop, Contact is dropped and NewContact is renamed to Contact, so
				// afterwards no table is named NewContact.
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				ndao.executeRaw("ALTER TABLE NewContact RENAME TO Contact");
				return null;
			}});
	}

	public void addNewContact(List<NewContact> contacts) {

		// Batches of 100 keep each generated statement bounded: 250 contacts are written as
		// [0,100), [100,200) and [200,250). An empty list writes nothing.
		if(contacts.size()<100&&contacts.size()>0) {
			List<NewContact> subContactList = contacts.subList(0, contacts.size());
			add(subContactList);
		}else if(contacts.size()>=100){
			for(int i=0;i<(contacts.size()/100);i++){
				List<NewContact> subContactList = contacts.subList(i*100, (i+1)*100);
				add(subContactList);
			}

			if(contacts.size()%100!=0){
				List<NewContact> subContactList = contacts.subList((contacts.size() / 100) * 100, contacts.size());
				add(subContactList);
			}
		}

	}


	public void clearTable(){

		try {
			// Deletes every row of NewContact but keeps the table itself.
			ndao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public void joinContactQueryUpdate(){

		try {
						// Sets each Contact column from the NewContact row with the same userID.
						// Only Contact rows whose userID appears in NewContact are touched, so
						// each subquery finds a row.
						ndao.updateRaw("update contact set updateTime=(select updateTime from newcontact where newcontact.userID=contact.userID)," +
								"address=(select address from newcontact where newcontact.userID=contact.userID)," +
								"fullName=(select fullName from newcontact where newcontact.userID=contact.userID)," +
								"userIcon=(select userIcon from newcontact where newcontact.userID=contact.userID)," +
								"userIconBig=(select userIconBig from newcontact where newcontact.userID=contact.userID)," +
								"birthday=(select birthday from newcontact where newcontact.userID=contact.userID)," +
								"deleteTime=(select deleteTime from newcontact where newcontact.userID=contact.userID)," +
								"deptName=(select deptName from newcontact where newcontact.userID=contact.userID)," +
								"email=(select email from newcontact where newcontact.userID=contact.userID)," +
								"firstName=(select firstName from newcontact where newcontact.userID=contact.userID)," +
								"title=(select title from newcontact where newcontact.userID=contact.userID)," +
								"workPhone=(select workPhone from newcontact where newcontact.userID=contact.userID)," +
								"sign=(select sign from newcontact where newcontact.userID=contact.userID)," +
								"fullPinYinName=(select fullPinYinName from newcontact where newcontact.userID=contact.userID)," +
								"lastName=(select lastName from newcontact where newcontact.userID=contact.userID)," +
								"phone=(select phone from newcontact where newcontact.userID=contact.userID)," +
								"person_code_mdm=(select person_code_mdm from newcontact where newcontact.userID=contact.userID)," +
								"jobLevel=(select jobLevel from newcontact where newcontact.userID=contact.userID)," +
								"isDelete=(select isDelete from newcontact where newcontact.userID=contact.userID)," +
								"status=(select status from newcontact where newcontact.userID=contact.userID)," +
								"userID=(select userID from newcontact where newcontact.userID=contact.userID)," +
								"gender=(select gender from newcontact where newcontact.userID=contact.userID)," +
								"deptID=(select deptID from newcontact where newcontact.userID=contact.userID)," +
								"unavailable=(select unavailable from newcontact where newcontact.userID=contact.userID) where contact.userID in (select userID from newcontact);");
						// Copies in the NewContact rows whose userID is not yet in Contact,
						// including rows flagged isDelete 1.
						ndao.executeRaw("insert into contact (`updateTime` "
								+" , `address` "
								+" , `fullName` "
								+" , `userIcon` "
								+" , `userIconBig` "
								+" , `birthday` "
								+" , `deleteTime` "
								+" , `deptName` "
								+" , `email` "
								+" , `firstName` "
								+" , `title` "
								+" , `workPhone` "
								+" , `sign` "
								+" , `fullPinYinName` "
								+" , `lastName` "
								+" , `phone` "
								+" , `person_code_mdm` "
								+" , `jobLevel` "
								+" , `isDelete` "
								+" , `status` "
								+" , `userID` "
								+" , `gender` "
								+" , `deptID` "
								+" , `unavailable`) "
								+" select `updateTime` "
								+" , `address` "
								+" , `fullName` "
								+" , `userIcon` "
								+" , `userIconBig` "
								+" , `birthday` "
								+" , `deleteTime` "
								+" , `deptName` "
								+" , `email` "
								+" , `firstName` "
								+" , `title` "
								+" , `workPhone` "
								+" , `sign` "
								+" , `fullPinYinName` "
								+" , `lastName` "
								+" , `phone` "
								+" , `person_code_mdm` "
								+" , `jobLevel` "
								+" , `isDelete` "
								+" , `status` "
								+" , `userID` "
								+" , `gender` "
								+" , `deptID` "
								+" , `unavailable` "
								+" from  newcontact where newcontact.userID not in (select userID from contact)");
						// Runs last, so contacts flagged isDelete '1' are removed whether they
						// were just updated or just inserted.
						ndao.executeRaw("delete from contact where userid in (select userid from newcontact where newcontact.isDelete = '1')");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}


}
