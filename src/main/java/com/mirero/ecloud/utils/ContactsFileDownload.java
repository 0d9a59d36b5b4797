package com.mirero.ecloud.utils;

import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.UserDept;

import java.util.ArrayList;

/**
 * Download of the organisation files (departments, users, department users). The service listens
 * through DownloadListener: each batch read from a file is handed over, and a null batch marks the
 * end of that kind of data.
 */
public class ContactsFileDownload {

	public interface DownloadListener {

		/** A try of the download, counting retries. */
		void onTransferred(int retry);

		void onComplete();

		/** A batch of changed users, null at the end. */
		void onUserData(ArrayList<ChangeEmployee> userData);

		/** A batch of departments, null at the end. */
		void onDeptData(ArrayList<DeptInfo> deptData);

		/** A batch of department users, null at the end. */
		void onDeptUserData(ArrayList<UserDept> userDeptData);

		void onError();

		void onCopySuccess();

		void onCopyFailure();
	}
}
