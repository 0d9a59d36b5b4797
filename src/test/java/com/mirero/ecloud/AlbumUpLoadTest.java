package com.mirero.ecloud;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mirero.ecloud.service.CommunicationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class AlbumUpLoadTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** The cropped picture comes back to the profile: it goes to the IM file server, then the IM server takes the new album time; a contact can fetch it. */
	@Test
	public void avatarUpload() throws Exception {
		ImRun.mountStorage();
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity profile = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
		Bitmap cropped = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		// the crop screen's answer (request code 3, the picture in "data"), as the host delivers it
		Method result = UserInfoActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(profile, 3, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertTrue("waiting dialog", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue("album set", Host.runUntil(() -> !wait.isShowing(), 20000));
		assertNull("failure toast", ShadowToast.getTextOfLatestToast());
		// a contact's client (lisi) fetches zhangsan's new picture from the file server
		assertTrue("album downloaded", new com.mirero.ecloud.utils.AlbumDownLoad(profile).download(1002, ImRun.ZHANGSAN, 0));
	}
}
