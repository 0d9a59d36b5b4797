/*
 * Maps one row of the frequent-contact table through ORMLite. The row has three columns of its
 * own: the local key, the server entry id and the owning login. The person columns after them
 * reuse Contact's column constants, so a Contact can be copied into it field by field. Contact's
 * zx_id and orderby have no counterpart here and are lost in such a copy.
 */
package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A frequent contact (table FrequentContact): a copy of the person's Contact row, plus the
 * server's id of the frequent-contact entry (detail_common_id) and the user whose list it belongs
 * to (login_id). Person columns are named as in the Contact table.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_FREQUENTCOTACT)
public class Common {

	/**
	 * Local key the database assigns when the row is created through its DAO; it stays 0 in an
	 * object that has not been stored yet.
	 */
	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int _id;
	/**
	 * 常用联系人记录在服务器端的id
	 */
	@DatabaseField(columnName = "detail_common_id")
	public int detail_common_id;
	/**
	 * 所属登录用户
	 */
	@DatabaseField(columnName = "login_id")
	public int login_id;

	/**
	 * Server id of the person, kept in the same userID column that Contact.id uses, whereas
	 * detail_common_id identifies the frequent-contact entry itself.
	 */
	@DatabaseField(columnName = BaseConstants.CONTACT_USER_ID)
	public int id;
	@DatabaseField(columnName = BaseConstants.CONTACT_FULLNAME)
	public String all_name;
	@DatabaseField(columnName = BaseConstants.CONTACT_FIRST_NAME)
	public String first_name;
	@DatabaseField(columnName = BaseConstants.CONTACT_LAST_NAME)
	public String last_name;
	@DatabaseField(columnName = BaseConstants.CONTACT_DEPT_ID)
	public int dept_id;
	@DatabaseField(columnName = BaseConstants.CONTACT_DEPT_NAME)
	public String dept_name;
	@DatabaseField(columnName = "dept_id_mdm")
	public String dept_id_mdm;
	@DatabaseField(columnName = BaseConstants.CONTACT_TITLE)
	public String title;
	@DatabaseField(columnName = "title_id")
	public String title_id;
	@DatabaseField(columnName = BaseConstants.CONTACT_SIGN)
	public String sign;
	@DatabaseField(columnName = BaseConstants.CONTACT_PHONE)
	public String mobile;
	@DatabaseField(columnName = BaseConstants.CONTACT_WORK_PHONE)
	public String tel;
	@DatabaseField(columnName = BaseConstants.CONTACT_EMAIL)
	public String email;
	@DatabaseField(columnName = BaseConstants.CONTACT_ADDRESS)
	public String addr;
	@DatabaseField(columnName = BaseConstants.CONTACT_USERICON)
	public String avatar;
	@DatabaseField(columnName = BaseConstants.CONTACT_USERICONBIG)
	public String avatar_big;
	@DatabaseField(columnName = "birthday")
	public String birthday;
	/**
	 * Same coding as Contact.gender.
	 */
	@DatabaseField(columnName = BaseConstants.CONTACT_GENDER)
	public int gender;
	@DatabaseField(columnName = BaseConstants.CONTACT_JOBLEVEL)
	public int job_level;
	@DatabaseField(columnName = BaseConstants.CONTACT_STATUS)
	public int status;
	@DatabaseField(columnName = BaseConstants.CONTACT_ISDELETE)
	public int is_delete;
	@DatabaseField(columnName = BaseConstants.CONTACT_DELETETIME)
	public String delete_time;
	@DatabaseField(columnName = BaseConstants.CONTACT_UPDATETIME)
	public String update_time;
	@DatabaseField(columnName = BaseConstants.CONTACT_UNAVAILABLE)
	public int unavailable;
	@DatabaseField(columnName = BaseConstants.CONTACT_PERSON_CODE_MDM)
	public String person_code_mdm;
	/**
	 * Holds the login name, as in Contact, although the column constant speaks of a full pinyin
	 * name.
	 */
	@DatabaseField(columnName = BaseConstants.CONTACT_FULLPINYINNAME)
	public String person_id_mdm;
	@DatabaseField(columnName = "additional_01")
	public String additional_01;
	@DatabaseField(columnName = "additional_02")
	public String additional_02;
	@DatabaseField(columnName = "additional_03")
	public String additional_03;

	/**
	 * ORMLite builds objects for query results through this no-argument constructor and then fills
	 * in the fields.
	 */
	public Common() {
	}
}
