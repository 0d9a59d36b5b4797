package com.dordator.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.activity.MainActivity;

import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons are shown from files; the legacy mode cannot decode those
public class DesktopTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** Through the login screen (as the splash opens it) to the main screen. */
	static MainActivity logIn() {
		Application app = RuntimeEnvironment.getApplication();
		// the IM service needs its native library, which this host lacks: its binding is refused
		Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommunicationService.class));
		// the login screen as the splash opens it (a second splash in one run would show the ad
		// cached by the first, a GIF whose native library this host lacks)
		Activity screen = Host.launch(new Intent(app, LoginActivity.class));
		assertTrue("login screen", screen instanceof LoginActivity);
		((EditText) screen.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) screen.findViewById(R.id.et_password)).setText("Zs@123456");
		screen.findViewById(R.id.bt_login).performClick();
		Activity main = Host.follow(20000);
		if (main == null) {
			// the contact download after the login may not finish here: go on with the user that
			// LoginActivity stored, as it does on the way to the main screen
			assertTrue("logged in", new LoginDao(screen).getCurrentUser() != null);
			main = Host.launch(new Intent(screen, MainActivity.class));
		}
		assertTrue("main screen: " + main, main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** The desktop shows the stand-in's modules with their badges; a tap opens the module's page. */
	@Test
	public void desktop() {
		MainActivity main = logIn();
		main.findViewById(R.id.ll_main_two).performClick();
		Host.runUntil(() -> Host.visibleTexts(main).contains("Mail"), 5000);
		List<String> texts = Host.visibleTexts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Office", "Mail", "Approval", "Tools", "Schedule")));
		ListView groups = main.findViewById(R.id.desk_lv_module);
		GridView modules = groups.getChildAt(0).findViewById(R.id.desk_gv_module);
		modules.performItemClick(modules.getChildAt(0), 0, 0);
		Activity page = Host.follow(5000);
		assertTrue("module page: " + page, page instanceof HtmlViewActivity);
		assertTrue(Host.visibleTexts(page).contains("Mail"));
	}
}
