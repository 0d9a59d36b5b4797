/*
 * Reorders contact lists in place by presence, using ECloudApp for each user's login type and
 * online type, and can move robot contacts to the top. Only CONTACT_TYPE elements are grouped;
 * other elements keep their relative order after all contacts. Both sort methods also store the
 * login type on each contact through setStatus().
 */
package com.mirero.ecloud.utils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.model.RobotUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSortUtils {
	/**
	 * 根据在线状态进行排序 在线的放在最前面 离线的放在最后面
	 * 
	 */
	public static void sortContact(ArrayList<DeptElement> deptelementlist) {

		ArrayList<DeptElement> onlineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> offlineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> russellonlineList = new ArrayList<DeptElement>();
		Collator.getInstance();

		for (DeptElement element : deptelementlist) {
			if (element.getElementType() != DeptElement.CONTACT_TYPE) {
				continue;
			}

			int type = ECloudApp.i().getUserLogintype(element.getId());
			element.setStatus(type);

			int russell_status = ECloudApp.i().getUserOnLineType(element.getId()); // 在线状态
			// Login type 0 means offline here. For anyone else, online type 2 selects the middle
			// group. Nothing sorts within the groups, so each keeps its original relative order.
			if (type == 0) {
				offlineList.add(element);
			} else {
				if (russell_status == 2) {
					russellonlineList.add(element);
				} else {
					onlineList.add(element);
				}
			}
		}

		deptelementlist.removeAll(offlineList);
		deptelementlist.removeAll(onlineList);
		deptelementlist.removeAll(russellonlineList);

		// Inserting at index 0 in reverse order leaves online contacts first, then online type 2,
		// then offline, then non-contacts.
		deptelementlist.addAll(0, offlineList);
		deptelementlist.addAll(0, russellonlineList);
		deptelementlist.addAll(0, onlineList);
		onlineList.clear();
		offlineList.clear();
		russellonlineList.clear();
	}

	public static void sortContactForSearch(ArrayList<DeptElement> deptelementlist) {

		ArrayList<DeptElement> onlineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> offlineList = new ArrayList<DeptElement>();
		final Collator myCollator = Collator.getInstance();

		for (DeptElement element : deptelementlist) {
			if (element.getElementType() != DeptElement.CONTACT_TYPE) {
				continue;
			}

			int type = ECloudApp.i().getUserLogintype(element.getId());
			element.setStatus(type);

			ECloudApp.i().getUserOnLineType(element.getId());
			// Here only the login type decides the group; each group is then sorted by title with
			// the default-locale Collator.
			if (type == 0) {
				offlineList.add(element);
			} else {

				onlineList.add(element);

			}
		}

		// 排序
		Collections.sort(onlineList, new Comparator<DeptElement>() {
			public int compare(DeptElement o1, DeptElement o2) {

				return myCollator.compare(o1.getTitle(), o2.getTitle());
			}
		});

		Collections.sort(offlineList, new Comparator<DeptElement>() {
			public int compare(DeptElement o1, DeptElement o2) {
				return myCollator.compare(o1.getTitle(), o2.getTitle());
			}
		});

		deptelementlist.removeAll(offlineList);
		deptelementlist.removeAll(onlineList);
		deptelementlist.addAll(0, offlineList);
		deptelementlist.addAll(0, onlineList);
		onlineList.clear();
		offlineList.clear();
	}

	/**
	 * 把机器人放在最前面
	 */
	public static void popRobotContact(ArrayList<DeptElement> deptelementlist) {

		// Walking robotList backwards and moving each match to index 0 leaves robots in robotList
		// order, e.g. robots [r1, r2] give [r1, r2, ...]. A robot with no matching contact is
		// skipped.
		for (int i = ECloudApp.i().robotList.size() - 1; i >= 0; --i) {
			RobotUser robotUser = ECloudApp.i().robotList.get(i);
			for (DeptElement element : deptelementlist) {
				if (element.getElementType() != DeptElement.CONTACT_TYPE) {
					continue;
				}

				if (element.getId() == robotUser.getUserId()) {
					deptelementlist.remove(element);
					deptelementlist.add(0, element);
					// The break must follow the move: continuing the for-each after remove and add
					// would make its iterator throw ConcurrentModificationException.
					break;
				}

			}
		}
	}

}
