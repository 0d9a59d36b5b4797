package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.db.ContactSQLiteOpenHelper;

import java.sql.SQLException;

/**
 * DeptDao on the Department table of "Contact.db" (ContactSQLiteOpenHelper), the copy the daily
 * address-book update writes into before it is copied back into the main database. deleteSamedate,
 * upDept and dlDept are DeptDao's, run on that copy.
 */
public class UpdateDeptDao extends DeptDao {

	public UpdateDeptDao(Context mContext) {
		super(mContext);
	}

	@Override
	protected void initDao() throws SQLException {
		dao = ContactSQLiteOpenHelper.getInstance(mContext).findDao(Dept.class);
	}
}
