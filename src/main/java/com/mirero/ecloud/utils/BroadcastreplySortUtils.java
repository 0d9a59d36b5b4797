/*
 * Reorders lists in place so that entries with a positive reply count come first, each group
 * sorted by name with the default-locale Collator. sortBroadcastReply groups BroadcastReply items
 * by getReplyTotalCount(). sortContact groups DeptElement contacts by the count stored for their
 * id in the map.
 */
package com.mirero.ecloud.utils;

import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.model.BroadcastReply;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BroadcastreplySortUtils {

	public static void sortBroadcastReply(ArrayList<BroadcastReply> datalist) {
		ArrayList<BroadcastReply> haveReplyList = new ArrayList<BroadcastReply>();
		ArrayList<BroadcastReply> withoutReplyList = new ArrayList<BroadcastReply>();
		final Collator myCollator = Collator.getInstance();
		for (BroadcastReply reply : datalist) {

			if (reply.getReplyTotalCount() > 0) {
				haveReplyList.add(reply);
			} else {
				withoutReplyList.add(reply);
			}
		}

		// 排序
		Collections.sort(haveReplyList, new Comparator<BroadcastReply>() {
			public int compare(BroadcastReply o1, BroadcastReply o2) {
				return myCollator.compare(o1.getUsername(), o2.getUsername());
			}
		});

		Collections.sort(withoutReplyList, new Comparator<BroadcastReply>() {
			public int compare(BroadcastReply o1, BroadcastReply o2) {
				return myCollator.compare(o1.getUsername(), o2.getUsername());
			}
		});

		// The caller's list object is refilled rather than replaced: replied users first, then the
		// rest, e.g. [Li(0), Ahn(2), Kim(1)] becomes [Ahn, Kim, Li].
		datalist.clear();
		datalist.addAll(haveReplyList);
		datalist.addAll(withoutReplyList);
	}

	public static void sortContact(ArrayList<DeptElement> deptelementlist,
			HashMap<Integer, Integer> userid_listid_map) {
		ArrayList<DeptElement> haveReplyList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> withoutReplyList = new ArrayList<DeptElement>();
		final Collator myCollator = Collator.getInstance();
		for (DeptElement element : deptelementlist) {

			if (element.getElementType() != DeptElement.CONTACT_TYPE) {
				continue;
			}

			// A contact counts as replied only when its id is in the map with a value above zero;
			// a missing id or a value of 0 puts it in the second group.
			if (userid_listid_map.containsKey(element.getId())
					&& userid_listid_map.get(element.getId()).intValue() > 0) {
				haveReplyList.add(element);
			} else {
				withoutReplyList.add(element);
			}
		}

		// 排序
		Collections.sort(haveReplyList, new Comparator<DeptElement>() {
			public int compare(DeptElement o1, DeptElement o2) {

				return myCollator.compare(o1.getTitle(), o2.getTitle());
			}
		});

		Collections.sort(withoutReplyList, new Comparator<DeptElement>() {
			public int compare(DeptElement o1, DeptElement o2) {
				return myCollator.compare(o1.getTitle(), o2.getTitle());
			}
		});

		// Non-contact elements stay in their old order. Both groups are removed and reinserted at
		// index 0, replied ones last so they end up first, e.g. [dept, c1(0), c2(3)] becomes [c2,
		// c1, dept].
		deptelementlist.removeAll(withoutReplyList);
		deptelementlist.removeAll(haveReplyList);
		deptelementlist.addAll(0, withoutReplyList);
		deptelementlist.addAll(0, haveReplyList);
	}
}
