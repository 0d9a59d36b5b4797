/*
 * Checks the advanced filter of the new-chat picker against synced organisation data. The test
 * waits for ranks and regions to reach OrganizationDAO, opens the picker from the chats tab, and
 * applies one rank selection after another through dialogs; the expected lists show that tapping a
 * chosen rank again clears it. A region is then set on a separate screen and handed back. choose
 * taps dialog items by label, and assertListed polls people(), which clicks department rows, until
 * the listed contact ids match.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.store.OrganizationDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ContactSelectAdvancedSearchTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan's new-chat picker, 筛选: the rank 高级 lists sunqi, who sits directly in the top-level
	 * department 总公司; the rank 中级 lists zhangsan and wangwu; the region 中国/广东省/深圳市 lists wangwu.
	 */
	@Test
	public void rankAndRegionListTheirPeople() {
		Activity main = ImRun.zhangsanWithOrg(ImRun.prepareService());
		int company = ECloudApp.i().getLoginInfo().getCompanyid();
		// Waits until OrganizationDAO holds ranks for the login's company and non-empty regions
		// for getRegion(company, 0) before the picker is opened.
		assertTrue("ranks and regions synced", Host.runUntil(() -> !OrganizationDAO.getInstance().getRank(company).isEmpty()
				&& !OrganizationDAO.getInstance().getRegion(company, 0).isEmpty(), 10000));
		ImRun.chatsTab(main);
		main.findViewById(R.id.function_button).performClick();
		Activity picker = Host.follow(10000);
		picker.findViewById(R.id.filter_button).performClick();
		// The filter button must switch the ViewPager to page index 1, where searchListView shows
		// the filtered people.
		assertEquals("advanced page", 1, ((ViewPager) picker.findViewById(R.id.viewpager)).getCurrentItem());
		ListView results = picker.findViewById(R.id.searchListView);

		picker.findViewById(R.id.tv_rank).performClick();
		choose("高级");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With 高级 alone, only id 1005 is expected.
		assertListed(results, 1005);

		picker.findViewById(R.id.tv_rank).performClick();
		// The reopened dialog still holds 高级, so tapping it again takes it out and 中级 goes in,
		// giving ids 1001 and 1003.
		choose("高级");
		choose("中级");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertListed(results, 1001, 1003);

		picker.findViewById(R.id.tv_rank).performClick();
		// Tapping 中级 again clears it, so the region chosen next is what narrows the list.
		choose("中级");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((ViewGroup) picker.findViewById(R.id.search_layout)).getChildAt(2).performClick();
		// The tap on search_layout's third child starts the region screen, taken here as the next
		// started activity.
		Activity region = Host.follow(10000);
		((View) region.findViewById(R.id.tv_country).getParent()).performClick();
		choose("中国");
		((View) region.findViewById(R.id.tv_state).getParent()).performClick();
		choose("广东省");
		((View) region.findViewById(R.id.tv_city).getParent()).performClick();
		choose("深圳市");
		// Country, state and city rows sit in one container; its last child is tapped to finish
		// the choice before ImRun.returnResult hands it to the picker.
		ViewGroup rows = (ViewGroup) region.findViewById(R.id.tv_city).getParent().getParent();
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		ImRun.returnResult(picker, region);
		assertListed(results, 1003);
	}

	/** Taps the item of that name in the dialog that is showing. */
	private static void choose(String item) {
		// Always reads the latest alert dialog, so it must be called while the dialog just opened
		// is still the newest.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared through String.valueOf, so adapters holding non-String items
			// match on their toString text.
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		// A missing label fails here with its name, instead of later as a wrong result list.
		throw new AssertionError("no item " + item);
	}

	/** Waits until the results, their departments opened, list exactly these people. */
	private static void assertListed(ListView results, Integer... users) {
		Set<Integer> expected = new HashSet<>(Arrays.asList(users));
		// listed is a one-slot array so the lambda can keep the last snapshot; after a timeout
		// assertEquals then shows what the list actually held.
		Object[] listed = new Object[1];
		Host.runUntil(() -> expected.equals(listed[0] = people(results)), 10000);
		assertEquals(expected, listed[0]);
	}

	/** Opens the result's departments row by row: the ids of the people listed. */
	private static Set<Integer> people(ListView results) {
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			DeptElement row = (DeptElement) results.getAdapter().getItem(i);
			// Department rows whose isFold() is false are clicked. The bound getCount() is read
			// again on each pass, so rows the click inserts at once are visited in the same walk;
			// otherwise the next poll from assertListed sees them.
			if (row.getElementType() == DeptElement.DEPT_TYPE && !row.isFold()) {
				results.performItemClick(null, i, i);
			} else if (row.getElementType() == DeptElement.CONTACT_TYPE) {
				ids.add(row.getId());
			}
		}
		return ids;
	}
}
