/*
 * Drives the contacts tab against the test servers: the address-book sync done at login,
 * department browsing with breadcrumb and back, search and its history, details, frequent contacts
 * and the server's job-level limit. logIn signs zhangsan in and returns the main screen.
 * contactsTab clicks the third tab and waits for 张三, and list and tapRow work on the one contact
 * ListView. Checks read the app's database through its DAO classes as well as the screen.
 * lisiChangesSign writes to the OA server directly, as another user's phone would.
 */
package com.dordator.android.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MySetActivity;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** The login screen, zhangsan signs in: the contact sync runs, then the main screen. */
	public static MainActivity logIn() {
		OaRun.holdIm();
		OaRun.signIn(Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), "zhangsan", "Zs@123456");
		Activity main = Host.follow(30000);
		assertTrue("main screen: " + main, main instanceof MainActivity);
		return (MainActivity) main;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.linkman_listview_all_common);
	}

	/**
	 * Builds the row's view from the adapter and passes it to performItemClick with its position
	 * and id, as a real tap would. It then pauses up to 500 ms for the screen to react.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Host.runUntil(() -> false, 500);
	}

	/** The contacts tab: the user's department (技术部) with its people and the sub-department in scope. */
	private static MainActivity contactsTab() {
		return contactsTab(logIn());
	}

	private static MainActivity contactsTab(MainActivity main) {
		main.findViewById(R.id.ll_main_three).performClick();
		// The wait's result is ignored. If 张三 never appears, the test's own checks fail later.
		Host.runUntil(() -> Host.visibleTexts(main).contains("张三"), 5000);
		return main;
	}

	/** The login's full reload (isall, versionnum, the zip) fills the Contact and Department tables. */
	@Test
	public void syncContacts() {
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		// Each line reads a different table filled by the sync: contact 102 is in department 5,
		// department 5 is 移动开发组, and the department lookup for "101" gives 2.
		assertEquals(5, new ContactDao(app).queryUserIdData(102).dept_id);
		assertEquals("总经理", new ContactDao(app).queryUserIdData(105).title);
		assertEquals("移动开发组", new DeptDao(app).getUserDept(5).descript);
		assertEquals(2, new ContactDao(app).getUserDept("101"));
	}

	@Test
	public void browseDepartments() {
		MainActivity main = contactsTab();
		List<String> texts = Host.visibleTexts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("技术部", "张三", "移动开发组")));
		// 王五 must be absent at the top level. 李四 shows only after 移动开发组 is tapped, which proves
		// that the tap went into the sub-department.
		assertFalse(texts.contains("王五"));
		tapRow(list(main), 1); // 移动开发组
		assertTrue(Host.visibleTexts(main).contains("李四"));
	}

	/** In 移动开发组 the breadcrumb's 技术部 is tapped: the header follows, and back then goes up to 总公司. */
	@Test
	public void backAfterBreadcrumb() {
		MainActivity main = contactsTab();
		tapRow(list(main), 1); // 移动开发组
		((LinearLayout) main.findViewById(R.id.layout_bread)).getChildAt(1).performClick(); // 技术部
		Host.runUntil(() -> false, 500);
		TextView current = main.findViewById(R.id.contact_currendepart);
		assertEquals("技术部", current.getText().toString());
		main.findViewById(R.id.rl_back).performClick();
		Host.runUntil(() -> false, 500);
		// Back from 技术部 goes to its parent 总公司, not to 移动开发组 where the user came from, so back
		// follows the breadcrumb's level.
		assertEquals("总公司", current.getText().toString());
	}

	@Test
	public void searchContacts() {
		MainActivity main = contactsTab();
		EditText search = main.findViewById(R.id.linkman_history_track_record_auto);
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.runUntil(() -> false, 300);
		// An empty search must add no history entry for user 101.
		assertTrue(new ContactHistoryDao(main).getCantactSearchHistor(101).isEmpty());
		search.setText("李四");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("13800000002"), 5000));
		// After a real search, the first entry of 101's history holds the keyword.
		assertEquals("李四", new ContactHistoryDao(main).getCantactSearchHistor(101).get(0).keyword);
	}

	@Test
	public void contactDetails() {
		MainActivity main = contactsTab();
		tapRow(list(main), 0); // 张三
		Activity details = Host.follow(5000);
		assertTrue(String.valueOf(details), details instanceof ContactsDetailsActivity);
		List<String> texts = Host.visibleTexts(details);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张三", "软件工程师", "13800000001")));
	}

	@Test
	public void frequentContacts() {
		MainActivity main = contactsTab();
		tapRow(list(main), 1); // 移动开发组
		tapRow(list(main), 0); // 李四
		Activity details = Host.follow(5000);
		CommonDao common = new CommonDao(details);
		details.findViewById(R.id.contact_collect).performClick();
		// The collect button's effect is polled in the frequent-contacts table for user 102.
		assertTrue(Host.runUntil(() -> common.queryBool(102), 5000));
		((RadioButton) main.findViewById(R.id.linkman_radiobuttton_common)).setChecked(true);
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("李四"), 5000));
		Host.runUntil(() -> false, 600); // the screen drops a second tap within 500 ms
		details.findViewById(R.id.contact_collect).performClick();
		// The second tap, made after the 600 ms gap, must take 102 back out of the table.
		assertTrue(Host.runUntil(() -> !common.queryBool(102), 5000));
	}

	/** The server lets the user see job levels 5 and up (levelAuth): 李四 (level 4) does not open, nor after the next start's automatic sign-in. */
	@Test
	public void levelAuthLimitsDetails() {
		// The try/finally puts the levels back, so later tests in the class see every level again.
		OaServer.setLevelAuth(5, 99);
		try {
			lisiDoesNotOpen(contactsTab());
			// the next start is a new process: the limits are back at their defaults, and the splash signs in by itself
			GlobalPamas.level_Max = Integer.MAX_VALUE;
			GlobalPamas.level_Min = Integer.MIN_VALUE;
			Host.tapIcon();
			Activity next = Host.follow(30000);
			assertTrue(String.valueOf(next), next instanceof MainActivity);
			MainActivity again = contactsTab((MainActivity) next);
			assertTrue(Host.visibleTexts(again).contains("移动开发组"));
			lisiDoesNotOpen(again);
		} finally {
			OaServer.setLevelAuth(0, 99); // the seed's
		}
	}

	private static void lisiDoesNotOpen(MainActivity main) {
		tapRow(list(main), 1); // 移动开发组
		tapRow(list(main), 0); // 李四
		// No activity starts within 1 s, so follow returns null.
		assertEquals(null, Host.follow(1000));
	}

	/** What another person's phone sends: lisi logs in there and changes his signature. */
	private static void lisiChangesSign(String sign) throws Exception {
		// Signs lisi in through the simulate load endpoint and takes access_token from its JSON
		// reply. It then PUTs a new sign and address to lisi's profile. The 200 check makes a
		// failed write fail here rather than in a later wait.
		String base = System.getProperty("oa.base.url");
		HttpURLConnection login = (HttpURLConnection) new URL(base + "/simulate/load").openConnection();
		login.setRequestMethod("POST");
		login.setRequestProperty("simulate", "1");
		login.setDoOutput(true);
		login.getOutputStream().write("{\"username\":\"lisi\"}".getBytes(StandardCharsets.UTF_8));
		String token = JsonParser.parseReader(new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8))
				.getAsJsonObject().get("access_token").getAsString();
		HttpURLConnection put = (HttpURLConnection) new URL(base + "/1.0/my/profile").openConnection();
		put.setRequestMethod("PUT");
		put.setRequestProperty("access_token", token);
		put.setDoOutput(true);
		put.getOutputStream().write(("{\"sign\":\"" + sign + "\",\"addr\":\"上海\"}").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, put.getResponseCode());
	}

	/** Settings, "update address book": the kept zip is loaded again, then the incremental update brings the change. */
	@Test
	public void updateAddressBook() throws Exception {
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		// The change is made after login's sync, so the app's database gets it only if the update
		// button fetches it.
		lisiChangesSign("出差中");
		Activity settings = Host.launch(new Intent(app, MySetActivity.class));
		settings.findViewById(R.id.updateAddress).performClick();
		// 102's sign is polled because the update runs without blocking the click. dept_id staying
		// 5 shows that the reload kept the rest of the record.
		assertTrue(Host.runUntil(() -> "出差中".equals(new ContactDao(app).queryUserIdData(102).sign), 10000));
		assertEquals(5, new ContactDao(app).queryUserIdData(102).dept_id);
	}
}
