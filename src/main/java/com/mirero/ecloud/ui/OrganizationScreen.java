/*
 * Callbacks an organisation-tree screen implements: DeptElement query results, a user-status map,
 * and the removal of one DeptElement from frequent contacts, frequent departments or common
 * groups.
 */
package com.mirero.ecloud.ui;

import java.util.ArrayList;
import java.util.Map;

import com.mirero.ecloud.im.activity.DeptElement;

/**
 * The organisation tree, as IMOrganizationController drives it.
 */
public interface OrganizationScreen extends Screen {

	void onQueryResult(ArrayList<DeptElement> results);

	void notifyUserStatus(Map userStatus);

	void removeFreqContact(DeptElement element);

	void removeFreqDept(DeptElement element);

	void removeCommonGroup(DeptElement element);
}
