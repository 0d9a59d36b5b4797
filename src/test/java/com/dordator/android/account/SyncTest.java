package com.dordator.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.utility.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import standin.Host;
import standin.calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Started in startRadicale and destroyed in stopRadicale; storage is the temporary root
	 * holding its config and collections.
	 */
	private static Process radicale;
	private static File storage;

	/** Debian's radicale on a free loopback port, no auth, a temp storage with a calendar of two events. */
	@BeforeClass
	public static void startRadicale() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, which is read and then released for
		// radicale to take.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		storage = Files.createTempDirectory("radicale").toFile();
		// Radicale keeps each user's collections under collection-root; zhangsan, the user the
		// tests store as logged in, gets the work calendar.
		File cal = new File(storage, "collection-root/zhangsan/work");
		cal.mkdirs();
		// The properties mark the collection as an event calendar with a display name and an
		// eight-digit colour; the six-digit and missing colours are covered by later tests.
		write(new File(cal, ".Radicale.props"), "{\"C:supported-calendar-component-set\": \"VEVENT\", \"D:displayname\": \"工作\", \"ICAL:calendar-color\": \"#3366CCFF\", \"tag\": \"VCALENDAR\"}");
		write(new File(cal, "e1.ics"), event("e1", "20261216T090000Z", "20261216T100000Z", "周会"));
		write(new File(cal, "e2.ics"), event("e2", "20261217T140000Z", "20261217T150000Z", "项目评审"));
		File config = new File(storage, "config");
		write(config, "[server]\nhosts = 127.0.0.1:" + port + "\n[auth]\ntype = none\n[rights]\ntype = owner_only\n"
				+ "[storage]\nfilesystem_folder = " + new File(storage, "") + "\n[logging]\nlevel = warning\n");
		radicale = new ProcessBuilder("radicale", "--config", config.getPath()).inheritIO().start();
		// Polls the port every 100 ms for up to 10 seconds. A connection that opens means radicale
		// is listening; past the deadline the loop gives up with an exception.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("radicale did not start");
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("caldav.url", "http://127.0.0.1:" + port + "/");
	}

	@AfterClass
	public static void stopRadicale() throws Exception {
		radicale.destroy();
		radicale.waitFor();
		try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(storage.toPath())) {
			// In reverse order each path comes before its parent, since a parent is a prefix of
			// its children, so every folder is already empty when File.delete reaches it.
			walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	/** The account is added and a sync asked for; the sync adapter brings the two CalDAV events into the phone's calendar. */
	@Test
	public void syncBringsEventsIntoCalendar() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		logIn("zhangsan");
		MyAccountManager manager = new MyAccountManager();
		manager.autoAddAccount(app);
		assertTrue(manager.hasAccount(app));
		// Robolectric records the request without running a sync, so the status count only shows
		// that one was asked for; the adapter is run by hand below.
		manager.requestSync(app);
		String authority = app.getString(R.string.sync_account_provider);
		Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))[0];
		assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);

		// The system binds the sync service and runs its adapter.
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		assertTrue(service.onBind(new Intent("android.content.SyncAdapter")) != null);
		// The adapter is held in a static field, hence get(null), so the test runs the same
		// instance the service binds.
		Field f = SyncService.class.getDeclaredField("syncAdapter");
		f.setAccessible(true);
		((SyncAdapter) f.get(null)).onPerformSync(account, new Bundle(), authority, null, new SyncResult());

		List<String> titles = new ArrayList<>();
		// Polled, since this path does not assume the events are in place when onPerformSync
		// returns; titles refills the same list on each poll.
		assertTrue(Host.runUntil(() -> titles(app, titles).size() == 2, 15000));
		assertTrue(titles.contains("周会"));
		assertTrue(titles.contains("项目评审"));
	}

	/** The sync is done when onPerformSync returns: the events are already in the calendar. */
	@Test
	public void syncIsDoneWhenOnPerformSyncReturns() {
		Context app = RuntimeEnvironment.getApplication();
		syncZhangsan(app);
		assertEquals(2, titles(app, new ArrayList<>()).size());
	}

	/** On a phone in UTC+8 the event given in UTC (DTSTART:20261216T090000Z) keeps its instant. */
	@Test
	public void utcEventKeepsItsTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone changes for this test only and is restored in finally, so later tests run in
		// the host's default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			syncBringsEventsIntoCalendar();
			try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
					new String[]{CalendarContract.Events.DTSTART}, CalendarContract.Events.TITLE + " = ?", new String[]{"周会"}, null)) {
				assertTrue(c.moveToFirst());
				// The epoch milliseconds of e1's UTC start; a shift by the Shanghai offset would
				// show here as 28800000 ms off.
				assertEquals(1797411600000L, c.getLong(0));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A second calendar whose colour the server gives as plain #RRGGBB is created, and its event synced, too. */
	@Test
	public void calendarWithSixDigitColor() throws Exception {
		syncSecondCalendar("home", "\"D:displayname\": \"家庭\", \"ICAL:calendar-color\": \"#3366CC\"", "e3", "20261218", "家长会");
	}

	/** A second calendar that has no colour on the server (an empty calendar-color) is created, and its event synced, too. */
	@Test
	public void calendarWithoutColor() throws Exception {
		syncSecondCalendar("plain", "\"D:displayname\": \"私人\"", "e4", "20261219", "体检");
	}

	/** zhangsan's second calendar (folder, its properties) with one event that day is synced beside the first. */
	private void syncSecondCalendar(String folder, String props, String uid, String day, String title) throws Exception {
		// Adds a collection beside work for the same user; finally deletes it, so the two-event
		// count of the other tests still holds.
		File home = new File(storage, "collection-root/zhangsan/" + folder);
		home.mkdirs();
		write(new File(home, ".Radicale.props"), "{\"C:supported-calendar-component-set\": \"VEVENT\", " + props + ", \"tag\": \"VCALENDAR\"}");
		write(new File(home, uid + ".ics"), event(uid, day + "T090000Z", day + "T100000Z", title));
		try {
			Context app = RuntimeEnvironment.getApplication();
			syncZhangsan(app);
			// Three titles: the work calendar's two events plus this calendar's one.
			assertEquals(3, titles(app, new ArrayList<>()).size());
			assertTrue(titles(app, new ArrayList<>()).contains(title));
		} finally {
			try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(home.toPath())) {
				walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	/** zhangsan signs in, his sync account is added, and one sync runs to its end. */
	private static void syncZhangsan(Context app) {
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		logIn("zhangsan");
		new MyAccountManager().autoAddAccount(app);
		Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))[0];
		// Builds the adapter directly rather than through SyncService, and continues only once
		// onPerformSync has returned.
		new SyncAdapter(app, true).onPerformSync(account, new Bundle(), app.getString(R.string.sync_account_provider), null, new SyncResult());
	}

	/**
	 * Clears and refills the given list with every event title in the provider, so a polling
	 * lambda can reuse one list. A null cursor leaves it empty.
	 */
	private static List<String> titles(Context app, List<String> titles) {
		titles.clear();
		ContentResolver resolver = app.getContentResolver();
		try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
			while (c != null && c.moveToNext()) {
				titles.add(c.getString(0));
			}
		}
		return titles;
	}

	private static String event(String uid, String start, String end, String summary) {
		// CRLF line endings, as iCalendar requires; DTSTAMP is fixed and only UID, start, end and
		// summary vary.
		return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTAMP:20261215T000000Z\r\n"
				+ "DTSTART:" + start + "\r\nDTEND:" + end + "\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
	}

	private static void write(File file, String text) throws Exception {
		// UTF-8, so the Chinese names and summaries reach radicale intact.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Stored as LoginActivity.saveLoginInfo stores a login (the sync reads the current user). */
	private static void logIn(String username) {
		// Sets the in-memory login in Constants and saves the same record as the current user
		// through LoginDao.
		LoginInfo info = new LoginInfo();
		info.userID = 1;
		info.userName = username;
		info.token = "";
		info.isCurrentUser = 1;
		Constants.loginInfo = info;
		new LoginDao(RuntimeEnvironment.getApplication()).createOrupdate(info);
	}
}
