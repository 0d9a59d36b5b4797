package com.dordator.android.dbDao;

import android.content.Context;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.db.ContactSQLiteOpenHelper;

import java.sql.SQLException;

/**
 * ContactDao on the Contact table of "Contact.db" (ContactSQLiteOpenHelper), the copy the daily
 * address-book update writes into before it is copied back into the main database. deleteSamedate,
 * upContact and dlContact are ContactDao's, run on that copy.
 */
public class UpdateContactDao extends ContactDao {

	public UpdateContactDao(Context mContext) {
		super(mContext);
	}

	@Override
	protected void initDao() throws SQLException {
		dao = ContactSQLiteOpenHelper.getInstance(mContext).findDao(Contact.class);
	}
}
