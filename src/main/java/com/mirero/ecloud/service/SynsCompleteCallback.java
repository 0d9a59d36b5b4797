package com.mirero.ecloud.service;

/**
 * Told by the contact sync threads (DeptSync, EmployeeDeptSync, ChangeEmployeeSync, hideDeptSync)
 * when their download has been saved.
 */
public interface SynsCompleteCallback {

	/** The last sync of the contact update chain has saved its data. */
	void onSynsComplete();

	/** The hidden-department sync has saved its data. */
	void onSysnHideComplete();
}
