package com.dordator.android.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordator.android.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHtmlViewActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Before
	@After
	public void clearCache() {
		Screens.clearCache();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Taps the tile or row that shows this text, as a finger does. */
	private static void tap(View view) {
		View v = view;
		while (v != null) {
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			v = parent instanceof View ? (View) parent : null;
		}
	}

	/** The desktop's schedule tile opens the schedule's web container on the module's page. */
	@Test
	public void scheduleFromDesktop() {
		MainActivity main = Screens.signedIn();
		main.findViewById(R.id.ll_main_two).performClick();
		assertTrue(Host.runUntil(() -> withText(main.getWindow().getDecorView(), "Schedule") != null, 10000));
		tap(withText(main.getWindow().getDecorView(), "Schedule"));
		Activity page = Host.follow(5000);
		assertTrue(String.valueOf(page), page instanceof ScheduleHtmlViewActivity);
		assertTrue(page.getIntent().getBooleanExtra("schedule_list", false));
		android.webkit.WebView web = page.findViewById(R.id.wv_content);
		assertTrue(Host.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 5000));
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/web/module/3011"));
	}
}
