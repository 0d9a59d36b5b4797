/*
 * Drives the attendance module with simulated device state: a phone's Build values, a light
 * sensor, location permissions and a GPS fix at given coordinates. openSignIn sets the fix, signs
 * in, opens the Attendance module and waits until the sign button is enabled and the location list
 * is visible. Tests then tap and check either the screens that follow or the OA server's record,
 * read back over HTTP by firstRecord. Each test that taps sign uses its own user, and the tests
 * that sign in zhangsan never tap it.
 */
package com.dordator.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.R;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.utility.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** The run's device looks like a phone: a phone's Build, a light sensor. */
	@Before
	public void phone() {
		// These are set before each test because emulatorIsRefused switches the product to an
		// emulator's value. The other tests need the phone values so that the attendance screen
		// offers sign-in.
		ShadowBuild.setManufacturer("HUAWEI");
		ShadowBuild.setBrand("HUAWEI");
		ShadowBuild.setModel("ELE-AL00");
		ShadowBuild.setDevice("HWELE");
		ShadowBuild.setProduct("ELE-AL00");
		ShadowBuild.setHardware("kirin980");
		ShadowBuild.setFingerprint("HUAWEI/ELE-AL00/HWELE:10/HUAWEIELE-AL00/10.1.0.162C00:user/release-keys");
		Context app = RuntimeEnvironment.getApplication();
		// Registered on the shadow SensorManager, so a lookup of a light sensor in the app finds
		// one.
		Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		// Granted up front, so the app's checks for fine and coarse location permission succeed
		// without any screen asking for them.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Inside the scope of 总部一号楼 (300 m): the sign-in is recorded by the OA server. */
	@Test
	public void signInInsideScopeIsRecorded() {
		Button sign = openSignIn("lisi", "Ls@123456", 39.9897, 116.4812);
		sign.performClick();
		// The record is polled until its location names the scope. Only then is its sign field
		// checked to be 1.
		assertTrue(Host.runUntil(() -> "总部一号楼".equals(firstRecord().get("location").getAsString()), 10000));
		assertEquals(1, firstRecord().get("sign").getAsInt());
	}

	/** Kilometres away: the app refuses, saying why, and nothing reaches the server. */
	@Test
	public void signInOutsideScopeIsRefused() {
		Button sign = openSignIn("wangwu", "Ww@123456", 40.0500, 116.6000);
		sign.performClick();
		// Nothing is awaited here. A fixed 1 s passes so that the refusal dialog, if there is one,
		// has been shown before the checks.
		Host.runUntil(() -> false, 1000);
		assertNotNull("no refusal", ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TextView why = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		assertEquals(why.getContext().getString(R.string.signin_not_in_scope), why.getText().toString());
		// The first slot's id staying 0 is how this test sees that no sign-in reached the server.
		assertEquals(0, firstRecord().get("id").getAsInt());
	}

	/** An emulator's Build: the screen says so and offers no sign-in. */
	@Test
	public void emulatorIsRefused() {
		MainActivity main = OaRun.logIn("zhangsan", "Zs@123456");
		// The product changes after login and before the module opens, so only the attendance
		// screen sees an emulator's Build.
		ShadowBuild.setProduct("sdk_gphone64_x86_64");
		Activity screen = OaRun.openModule(main, "Attendance");
		Host.runUntil(() -> false, 500);
		// The refusal shows as no sign button on the screen, together with a dialog that is
		// showing.
		assertEquals(null, screen.findViewById(R.id.btn_sign_in));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A remark on today's sign-in: AttendanceMarkActivity from the record's row; the OA server stores it on that record. */
	@Test
	public void markIsStoredOnTheRecord() {
		Button sign = openSignIn("zhaoliu", "Zl@123456", 39.9897, 116.4812);
		sign.performClick();
		// the row shows the sign-in once the app has read the records again
		AttendanceListItem row = screen(sign).findViewById(R.id.item_record_first);
		TextView address = row.findViewById(R.id.tv_address);
		assertTrue(address.getText().toString(), Host.runUntil(() -> "总部一号楼".equals(address.getText().toString()), 10000));
		// Tapping the record's row must start AttendanceMarkActivity for that record, whose
		// address label carries the same location.
		row.performClick();
		Activity mark = Host.follow(5000);
		assertTrue("mark screen: " + mark, mark instanceof AttendanceMarkActivity);
		assertEquals("总部一号楼", ((TextView) mark.findViewById(R.id.tv_record_address)).getText().toString());
		((EditText) mark.findViewById(R.id.et_mark)).setText("外出拜访客户");
		mark.findViewById(R.id.btn_save).performClick();
		// Saving is done once the mark screen finishes. The new mark and the unchanged location
		// are then both read back from the server.
		assertTrue(Host.runUntil(mark::isFinishing, 10000));
		assertEquals("外出拜访客户", firstRecord().get("mark").getAsString());
		assertEquals("总部一号楼", firstRecord().get("location").getAsString());
	}

	/** My position on the map: ShowLocationActivity shows the location whose scope the user is in. */
	@Test
	public void myLocationIsShownOnTheMap() {
		Button sign = openSignIn("sunqi", "Sq@123456", 39.9897, 116.4812);
		// No sign tap here: the position alone must fall in a location's scope for the map screen
		// to name it.
		screen(sign).findViewById(R.id.btn_my_location).performClick();
		Activity map = Host.follow(5000);
		assertTrue("map screen: " + map, map instanceof ShowLocationActivity);
		assertNotNull(map.findViewById(R.id.mapview));
		assertEquals("总部一号楼", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
	}

	/** The statistics tab opens the OA server's statistics page (the app config's ATTENDANCE_STATISTICS) in its web view. */
	@Test
	public void statisticsTabOpensTheStatisticsPage() {
		Button sign = openSignIn("zhangsan", "Zs@123456", 39.9897, 116.4812);
		Activity screen = screen(sign);
		screen.findViewById(R.id.layout_statistics).performClick();
		// Idling the main looper runs the tab switch, so the statistics page's WebView can be
		// found right after.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		WebView web = screen.findViewById(R.id.wv_content);
		assertNotNull("no statistics page", web);
		assertTrue(Host.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 5000));
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/1.0/attendance/showstatistics"));
		// The sign button is no longer shown once the statistics tab is open, which confirms that
		// the tab really switched.
		assertFalse(sign.isShown());
	}

	/**
	 * Casts the view's context back to the attendance screen that holds the sign button.
	 */
	private static Activity screen(View view) {
		return (Activity) view.getContext();
	}

	/**
	 * The host's position is (lat, lng); the user logs in and taps the desktop's attendance module;
	 * the sign button waits for the records, the locations and the position.
	 */
	private static Button openSignIn(String username, String password, double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		// The GPS fix is set on the shadow LocationManager before login, so it is in place by the
		// time the attendance screen asks for a position.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The screen must be AttendanceMainActivity and must hold the sign-in fragment's button,
		// or the test stops here with a message.
		Activity screen = OaRun.openModule(OaRun.logIn(username, password), "Attendance");
		assertTrue("attendance screen: " + screen, screen instanceof AttendanceMainActivity);
		Button sign = screen.findViewById(R.id.btn_sign_in);
		assertNotNull("no sign-in fragment", sign);
		View locations = screen.findViewById(R.id.lv_location);
		assertTrue("sign button stays disabled or no locations",
				Host.runUntil(() -> sign.isEnabled() && locations.getVisibility() == View.VISIBLE, 10000));
		return sign;
	}

	/** Today's first-sign-in slot of the logged-in user as the OA server holds it. */
	private static JsonObject firstRecord() {
		// Uses the token in Constants.loginInfo, so it reads the records of whoever openSignIn
		// last signed in. Index 0 of recordlist is the first sign-in slot.
		return call("GET", "/1.0/attendance/getrecord", Constants.loginInfo.token, null).getAsJsonArray("recordlist").get(0).getAsJsonObject();
	}

	/**
	 * A minimal HTTP client for the OA server. It sets the method and a simulate header, adds the
	 * access token and a UTF-8 JSON body when they are given, and parses the reply as a JSON
	 * object. Any failure becomes IllegalStateException, including an error status on which
	 * getInputStream throws, so the test fails at the call.
	 */
	private static JsonObject call(String method, String path, String token, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18680" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("simulate", "1");
			if (token != null) {
				c.setRequestProperty("access_token", token);
			}
			if (body != null) {
				// setDoOutput has to come before getOutputStream, or the connection refuses to
				// write a body.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
