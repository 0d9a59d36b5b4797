package com.dordator.android;

import android.app.Activity;

import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MySetActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;
import standin.oa.OaServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatars are shown from files; the legacy mode cannot decode those
public class ReloginTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** When the server has ended the session, the next request's session error leads back to the login screen. */
	@Test
	public void endedSessionReturnsToLogin() {
		Activity set = MeTest.openFromMe(R.id.bt_set, "settings", MySetActivity.class);

		OaServer.endSessions("zhangsan");
		set.findViewById(R.id.hx_im_lock).performClick();
		Dialogs.showing("登录已过期", 5000); // the server's message
		Dialogs.tap(set.getString(R.string.text_ok));
		Activity login = Host.follow(5000);
		assertTrue("login: " + login, login instanceof LoginActivity);
	}
}
