package com.dordator.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.dbDao.LoginDao;
import com.mirero.ecloud.service.CommunicationService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** The program's way in for the OA jobs' tests: the login screen, the main screen, a desktop module. */
public final class OaRun {

	private OaRun() {
	}

	/** Through the login screen (as the splash opens it) to the main screen. */
	public static MainActivity logIn(String username, String password) {
		holdIm();
		return logIn(Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), username, password);
	}

	/** From this login screen to the main screen. */
	public static MainActivity logIn(Activity screen, String username, String password) {
		signIn(screen, username, password);
		Activity main = Host.follow(20000);
		if (main == null) {
			// the contact download after the login may not finish here: go on as LoginActivity does
			assertTrue("logged in", new LoginDao(screen).getCurrentUser() != null);
			main = Host.launch(new Intent(screen, MainActivity.class));
		}
		assertTrue("main screen: " + main, main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** The IM service needs its native library, which this host lacks: its binding is refused, the OA goes on without it. */
	public static void holdIm() {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommunicationService.class));
	}

	/** Fills the login screen's name and password and taps its button. */
	public static void signIn(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
	}

	/** The main screen once its messages tab shows the stand-in's newest notice (关于国庆节放假的通知). */
	public static MainActivity messages(MainActivity main) {
		assertTrue(Host.runUntil(() -> Host.visibleTexts(main).contains("关于国庆节放假的通知"), 10000));
		return main;
	}

	/** Taps the desktop module shown as name (FragmentSecond, DeskTopListAdapter); gives the screen it opens. */
	public static Activity openModule(MainActivity main, String name) {
		main.findViewById(R.id.ll_main_two).performClick();
		assertTrue(name, Host.runUntil(() -> Host.visibleTexts(main).contains(name), 10000));
		ListView groups = main.findViewById(R.id.desk_lv_module);
		for (int g = 0; g < groups.getChildCount(); g++) {
			GridView modules = groups.getChildAt(g).findViewById(R.id.desk_gv_module);
			for (int i = 0; i < modules.getChildCount(); i++) {
				View tile = modules.getChildAt(i);
				if (texts(tile).contains(name)) {
					modules.performItemClick(tile, i, i);
					return Host.follow(5000);
				}
			}
		}
		throw new AssertionError("no module " + name);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString().trim());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
