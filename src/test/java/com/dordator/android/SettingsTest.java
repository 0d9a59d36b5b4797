package com.dordator.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.SettingDao;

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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	/**
	 * Reaches the settings screen with MeTest's helper and the bt_set button, the same way
	 * ReloginTest does.
	 */
	private static Activity openSettings() {
		return MeTest.openFromMe(R.id.bt_set, "settings", MySetActivity.class);
	}

	/** Choosing Chinese in the settings brings the main screen back in Chinese. */
	@Test
	public void language() {
		Activity set = openSettings();
		set.findViewById(R.id.language).performClick();
		Activity language = Host.follow(5000);
		assertTrue("language: " + language, language instanceof LanguageActivity);
		language.findViewById(R.id.language_china).performClick();
		// The choice takes effect only through the header's right button, which leads to a main
		// screen again.
		language.findViewById(R.id.head_tv_right).performClick();
		Activity main = Host.follow(5000);
		assertTrue("main: " + main, main instanceof MainActivity);
		// Used as a plain wait, so the main screen has settled before its texts are read.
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
		// setProgress does not call onStopTrackingTouch, so the test calls it on the screen, which
		// implements the listener. The assertion below ties progress 90 to a fontScale of 1.3.
		bar.setProgress(90);
		((SeekBar.OnSeekBarChangeListener) font).onStopTrackingTouch(bar);
		font.findViewById(R.id.head_tv_right).performClick();
		Activity main = Host.follow(5000);
		assertTrue("main: " + main, main instanceof MainActivity);
		assertEquals(1.3f, main.getResources().getConfiguration().fontScale, 0.001f);
	}

	/** The IM switch is turned on through the stand-in and kept once it answers. */
	@Test
	public void imOnOff() {
		Activity set = openSettings();
		// On the waits below, the default is chosen so that a missing key never passes.
		// getBoolean(key, was) gives was until the switch writes the opposite. The second wait's
		// default !was fails until the key holds was again.
		boolean was = set.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).getBoolean("is_open_hxIM", false);
		set.findViewById(R.id.hx_im_lock).performClick();
		assertTrue(Host.runUntil(() -> set.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE)
				.getBoolean("is_open_hxIM", was) != was, 5000));
		// Spaces the two taps apart before the switch is turned back.
		Host.runUntil(() -> false, 600);
		set.findViewById(R.id.hx_im_lock).performClick();
		assertTrue(Host.runUntil(() -> set.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE)
				.getBoolean("is_open_hxIM", !was) == was, 5000));
	}

	/** Clearing the cache empties the app's cache folder after the user confirms. */
	@Test
	public void clearCache() throws Exception {
		Activity set = openSettings();
		File cached = new File(set.getCacheDir(), "page.html");
		// createNewFile gives false if the file is already there, so this also checks that the
		// folder started without it.
		assertTrue(cached.createNewFile());
		set.findViewById(R.id.clearAll).performClick();
		Dialogs.tap(set.getString(R.string.text_yes));
		// The file is checked only after the success dialog has shown.
		Dialogs.showing(set.getString(R.string.setting_dia_clear_ok), 5000);
		assertFalse(cached.exists());
	}

	/** Updating the address book downloads the stand-in's archive and imports it. */
	@Test
	public void updateAddressBook() {
		Activity set = openSettings();
		set.findViewById(R.id.updateAddress).performClick();
		Dialogs.showing(set.getString(R.string.setting_dia_updateAddress_ok), 20000);
		// The import is judged by a single row, the contact with user id 102.
		assertTrue(new ContactDao(set).queryUserIdData(102) != null);
	}

	/** A module's message switch turned off is sent when the drawer closes and kept as the server accepted it. */
	@Test
	public void messageModuleSwitches() {
		Activity set = openSettings();
		set.findViewById(R.id.messageBtn).performClick();
		// The drawer list fills after the tap, so both its presence and at least two rows are
		// awaited. The test takes child 1 as the row of the first module that queryIsShowInSetting
		// returns.
		assertTrue("switches", Host.runUntil(() -> set.findViewById(R.id.sliding_right_listView) != null
				&& ((ListView) set.findViewById(R.id.sliding_right_listView)).getChildCount() > 1, 3000));
		ListView list = set.findViewById(R.id.sliding_right_listView);
		String module = new DesktopDao(set).queryIsShowInSetting().get(0).module_id;
		list.getChildAt(1).findViewById(R.id.msg_setting_switch).performClick();
		// Slides the drawer, presses its back button, and slides it again; the switch is expected
		// to be sent on the close.
		Drawers.slide(set.findViewById(R.id.dl_setting));
		set.findViewById(R.id.ll_work_right).findViewById(R.id.head_bt_back).performClick();
		Drawers.slide(set.findViewById(R.id.dl_setting));
		// Exactly one stored setting means only the turned-off module was kept, and its getIsOpen
		// must then read false.
		assertTrue("kept", Host.runUntil(() -> new SettingDao(set).getSettings().size() == 1, 5000));
		assertFalse(new SettingDao(set).getIsOpen(Integer.parseInt(module)));
	}
}
