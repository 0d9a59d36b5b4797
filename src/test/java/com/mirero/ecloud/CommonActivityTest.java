/*
 * Checks that turning on message sync from the common settings screen, with zhangsan logged in and
 * the organisation downloaded, stores the value 1 under his id plus "syncvalue".
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class CommonActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan turns on message sync: the IM server takes the setting (Out0029) and it is kept as his. */
	@Test
	public void messageSyncSetting() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity common = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class));
		ToggleButton sync = common.findViewById(R.id.tb_setting_sync_msg);
		// The toggle must start unchecked, or the click would turn sync off instead.
		assertTrue("sync off at first", !sync.isChecked());
		sync.performClick();
		SharedPreferences prefs = common.getSharedPreferences(common.getString(R.string.packagename), Context.MODE_PRIVATE);
		// Polled for up to 10 s rather than read once, since the setting is stored some time after
		// the click.
		assertTrue("sync kept", Host.runUntil(() -> prefs.getInt(ImRun.ZHANGSAN + "syncvalue", 0) == 1, 10000));
		assertTrue(sync.isChecked());
	}
}
