package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A department of the address book (table Department). Field names are the server's JSON keys;
 * id is stored as deptID, descript as deptName, parent_id as parentID.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_DEPARTMENT)
public class Dept implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int _id;
	@DatabaseField(columnName = BaseConstants.DEPARTMENT_DEPTID)
	public int id;
	/**
	 * 部门名称
	 */
	@DatabaseField(columnName = BaseConstants.DEPARTMENT_DEPTNAME)
	public String descript;
	@DatabaseField(columnName = BaseConstants.DEPARTMENT_PARENTID)
	public int parent_id;
	@DatabaseField(columnName = BaseConstants.DEPARTMENT_ISDELETE)
	public int is_delete;
	/**
	 * 同级排序，升序
	 */
	@DatabaseField(columnName = "orderly")
	public int orderly;

	public Dept() {
	}
}
