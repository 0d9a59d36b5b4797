/*
 * Drives the login screen against the test servers: a successful sign-in, signing out through the
 * Me screens, a wrong password and empty fields. Screens supplies the login activity, the
 * signed-in main screen and a dialog's texts. clearCache runs around each test so that one test's
 * files and database do not reach the next. After every step that opens a screen, Host.follow
 * returns the activity that was started.
 */
package com.dordator.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dordator.android.OaRun;
import com.dordator.android.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * Both annotations are on one method, so the cache is cleared before each test and again after
	 * it.
	 */
	@Before
	@After
	public void clearCache() {
		Screens.clearCache();
	}

	@Test
	public void logIn() {
		MainActivity main = Screens.signedIn();
		assertNotNull(main);
		// the desktop tiles that the stand-in holds for zhangsan
		main.findViewById(R.id.ll_main_two).performClick();
		// The tiles come from the server after the tab is clicked, so all three names are awaited
		// together for up to 10 s.
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).containsAll(Arrays.asList("Mail", "Approval", "Notices")), 10000));
	}

	@Test
	public void logOut() {
		MainActivity main = Screens.signedIn();
		// The sign-out path: the header's right button opens the Me screen, its bt_my opens the
		// profile, and that screen's quit button must lead back to LoginActivity.
		main.findViewById(R.id.head_bt_right).performClick();
		Activity me = Host.follow(5000);
		me.findViewById(R.id.bt_my).performClick();
		Activity myMessage = Host.follow(5000);
		myMessage.findViewById(R.id.quit).performClick();
		// A longer wait is allowed for the screen that follows sign-out than for the two steps
		// before it.
		Activity next = Host.follow(10000);
		assertTrue(String.valueOf(next), next instanceof LoginActivity);
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		OaRun.signIn(Screens.loginScreen(), "zhangsan", "Zs@000000");
		// The server's own error text must appear in the dialog. The app's title is checked after
		// it, once the dialog is known to be up.
		assertTrue(Host.runUntil(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains("用户名或密码错误"), 15000));
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog()).contains("Sign-in failed"));
	}

	@Test
	public void emptyFieldShowsCodeMessage() {
		LoginActivity login = Screens.loginScreen();
		// With an empty username the dialog is read straight away with no wait. Its texts must
		// equal the title, the username prompt and OK, exactly and in that order.
		OaRun.signIn(login, "", "");
		List<String> noUser = Screens.texts(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(login.getString(R.string.login_etDia_title), login.getString(R.string.login_et_user),
				login.getString(R.string.text_ok)), noUser);
		ShadowDialog.getLatestDialog().dismiss();
		// A condition that never holds turns this into a pause of up to 600 ms between dismissing
		// the first dialog and the second attempt.
		Host.runUntil(() -> false, 600);
		OaRun.signIn(login, "zhangsan", "");
		// With a username but no password, the latest dialog must hold the password prompt.
		assertTrue(Host.runUntil(() -> Screens.texts(ShadowDialog.getLatestDialog()).contains(login.getString(R.string.login_et_pwd)), 2000));
	}
}
