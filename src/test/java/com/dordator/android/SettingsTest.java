package com.dordator.android;

import android.app.Activity;
import android.widget.SeekBar;

import com.dordator.android.activity.LanguageActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.activity.SetFontActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatars are shown from files; the legacy mode cannot decode those
public class SettingsTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	private static Activity openSettings() {
		Activity me = MeTest.openMe(DesktopTest.logIn());
		me.findViewById(R.id.bt_set).performClick();
		Activity set = Host.follow(5000);
		assertTrue("settings: " + set, set instanceof MySetActivity);
		return set;
	}

	/** Choosing Chinese in the settings brings the main screen back in Chinese. */
	@Test
	public void language() {
		Activity set = openSettings();
		set.findViewById(R.id.language).performClick();
		Activity language = Host.follow(5000);
		assertTrue("language: " + language, language instanceof LanguageActivity);
		language.findViewById(R.id.language_china).performClick();
		language.findViewById(R.id.head_tv_right).performClick();
		Activity main = Host.follow(5000);
		assertTrue("main: " + main, main instanceof MainActivity);
		Host.runUntil(() -> false, 500);
		assertTrue(Host.visibleTexts(main).toString(), Host.visibleTexts(main).contains("通讯录"));
	}

	/** The largest font size is kept and the main screen comes back with it. */
	@Test
	public void fontSize() {
		Activity set = openSettings();
		set.findViewById(R.id.set_font_scale).performClick();
		Activity font = Host.follow(5000);
		assertTrue("font: " + font, font instanceof SetFontActivity);
		SeekBar bar = font.findViewById(R.id.seekbar_set_font);
		bar.setProgress(90);
		((SeekBar.OnSeekBarChangeListener) font).onStopTrackingTouch(bar);
		font.findViewById(R.id.head_tv_right).performClick();
		Activity main = Host.follow(5000);
		assertTrue("main: " + main, main instanceof MainActivity);
		assertEquals(1.3f, main.getResources().getConfiguration().fontScale, 0.001f);
	}
}
