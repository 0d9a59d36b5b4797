/*
 * Runs a flight picture upload through FlyActivity and FlyUploadActivity against the test servers.
 * The upload screen is reached from the flight list's function button. Pictures come back from
 * PictureFolderActivity as a JSON array of paths in the result extra "paths". The flight fields
 * are filled only after a first submit has shown the missing flight number toast. Success is
 * checked three ways: the toast, a MmtfDAO row for the logged-in user, and the reloaded list row.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.MmtfDAO;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class FlyUploadActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan picks two pictures of a flight, fills in the flight and uploads them; the list shows the flight uploaded. */
	@Test
	public void uploadFlightImages() throws Exception {
		// mountStorage runs first, before the service starts and before the picture files are
		// written.
		ImRun.mountStorage();
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		ActivityController<FlyActivity> flights = Robolectric.buildActivity(FlyActivity.class).setup();
		flights.get().findViewById(R.id.function_button).performClick();
		Activity upload = Host.follow(10000);
		assertTrue("upload screen: " + upload, upload instanceof FlyUploadActivity);
		GridView grid = upload.findViewById(R.id.image_item_gv);
		// Tapping grid cell 0 asks for pictures; startedForResult returns that
		// PictureFolderActivity request so the result can be answered with the same intent.
		grid.performItemClick(null, 0, 0);
		Intent picker = ImRun.startedForResult(upload, PictureFolderActivity.class);
		JSONArray paths = new JSONArray().put(ImRun.picture("seat.png").getPath()).put(ImRun.picture("tag.png").getPath());
		Shadows.shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("paths", paths.toString()));
		// the grid shows the picked pictures (its cell bound as the grid shows it), on the main thread before
		// the upload's thread decodes files: Robolectric's native graphics aborted the JVM when a background
		// thread decoded a file first
		ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iamgeItem);
		assertTrue("picture shown", cell.getDrawable() instanceof BitmapDrawable);

		// btn_cancel acts as submit here; the first press, with the flight number empty, must show
		// 請输入航班号 rather than upload.
		upload.findViewById(R.id.btn_cancel).performClick();
		assertEquals("请输入航班号", ShadowToast.getTextOfLatestToast());
		((EditText) upload.findViewById(R.id.fly_num_view)).setText("cz3101");
		((EditText) upload.findViewById(R.id.airport_view)).setText("can");
		((EditText) upload.findViewById(R.id.board_num_view)).setText("12");
		((EditText) upload.findViewById(R.id.work_id_view)).setText("80231");
		// The second press, with all four fields filled, starts the upload; the screen finishing
		// marks its end, with 20 seconds allowed.
		upload.findViewById(R.id.btn_cancel).performClick();
		assertTrue("upload ended", Host.runUntil(upload::isFinishing, 20000));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// the upload's thread stores the flight as its screen closes; the list reloads when it shows again
		int me = ECloudApp.i().getLoginInfo().getUserid();
		// Waits up to five seconds for MmtfDAO to hold at least one flight for this user id.
		assertTrue("flight stored", Host.runUntil(() -> !MmtfDAO.getInstance().queryMmtf(me).isEmpty(), 5000));
		// pause then resume brings the existing list screen back to the front without rebuilding
		// it, which triggers the reload.
		flights.pause().resume();
		ListView list = flights.get().findViewById(R.id.fly_view);
		assertTrue("flight listed", Host.runUntil(() -> list.getAdapter().getCount() == 1, 10000));
		View row = list.getAdapter().getView(0, null, list);
		// The title ends with the flight number and airport upper-cased and the board number
		// padded to three digits: cz3101, can and 12 become /CZ3101/CAN/BN012.
		assertTrue(((TextView) row.findViewById(R.id.titleItem)).getText().toString().endsWith("/CZ3101/CAN/BN012"));
		// A visible time and a hidden status mark the row as uploaded; imageItem holds one child
		// per picture, two here.
		assertEquals("uploaded, with its time", View.VISIBLE, row.findViewById(R.id.timeItem).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.statusItem).getVisibility());
		assertEquals("its pictures", 2, ((ViewGroup) row.findViewById(R.id.imageItem)).getChildCount());
	}
}
