package com.dordator.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.dbDao.LoginDao;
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
		ShadowBuild.setManufacturer("HUAWEI");
		ShadowBuild.setBrand("HUAWEI");
		ShadowBuild.setModel("ELE-AL00");
		ShadowBuild.setDevice("HWELE");
		ShadowBuild.setProduct("ELE-AL00");
		ShadowBuild.setHardware("kirin980");
		ShadowBuild.setFingerprint("HUAWEI/ELE-AL00/HWELE:10/HUAWEIELE-AL00/10.1.0.162C00:user/release-keys");
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Inside the scope of 总部一号楼 (300 m): the sign-in is recorded by the OA server. */
	@Test
	public void signInInsideScopeIsRecorded() {
		String token = logIn("lisi");
		Button sign = openSignIn(39.9897, 116.4812);
		sign.performClick();
		assertTrue(Host.runUntil(() -> "总部一号楼".equals(firstRecord(token).get("location").getAsString()), 10000));
		assertEquals(1, firstRecord(token).get("sign").getAsInt());
	}

	/** Kilometres away: the app refuses and nothing reaches the server. */
	@Test
	public void signInOutsideScopeIsRefused() {
		String token = logIn("wangwu");
		Button sign = openSignIn(40.0500, 116.6000);
		sign.performClick();
		Host.runUntil(() -> false, 1000);
		assertNotNull("no refusal", ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, firstRecord(token).get("id").getAsInt());
	}

	/** An emulator's Build: the screen says so and offers no sign-in. */
	@Test
	public void emulatorIsRefused() {
		logIn("zhangsan");
		ShadowBuild.setProduct("sdk_gphone64_x86_64");
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = Host.launch(new Intent(app, AttendanceMainActivity.class));
		Host.runUntil(() -> false, 500);
		assertEquals(null, screen.findViewById(R.id.btn_sign_in));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The host's position is (lat, lng); the attendance screen is opened and its sign button waits for data and position. */
	private static Button openSignIn(double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Activity screen = Host.launch(new Intent(app, AttendanceMainActivity.class));
		Button sign = screen.findViewById(R.id.btn_sign_in);
		assertNotNull("no sign-in fragment", sign);
		assertTrue("sign button stays disabled", Host.runUntil(sign::isEnabled, 10000));
		return sign;
	}

	/** A session from the OA server, stored as LoginActivity.saveLoginInfo and modifiedOtherLoginInfo store it; gives its token. */
	private static String logIn(String username) {
		JsonObject r = call("POST", "/simulate/load", null, "{\"username\":\"" + username + "\"}");
		LoginInfo info = new LoginInfo();
		info.userID = r.get("user_id").getAsInt();
		info.userName = r.get("username").getAsString();
		info.token = r.get("access_token").getAsString();
		info.tokenExpire = r.get("token_expires_in").getAsString();
		JsonObject c = r.getAsJsonArray("cookie").get(0).getAsJsonObject();
		info.cookie = c.get("key").getAsString() + "=" + c.get("value").getAsString() + ";";
		info.cookieExpire = r.get("cookie_expires_in").getAsString();
		info.isCurrentUser = 1;
		Constants.loginInfo = info;
		LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
		dao.createOrupdate(info);
		// as LoginActivity.modifiedOtherLoginInfo: only this user stays current
		java.util.List<LoginInfo> others = dao.getOtherLoginUser(info.userID);
		for (int i = 0; others != null && i < others.size(); i++) {
			others.get(i).isCurrentUser = 0;
			dao.update(others.get(i));
		}
		return info.token;
	}

	/** Today's first-sign-in slot as the OA server holds it. */
	private static JsonObject firstRecord(String token) {
		return call("GET", "/1.0/attendance/getrecord", token, null).getAsJsonArray("recordlist").get(0).getAsJsonObject();
	}

	private static JsonObject call(String method, String path, String token, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18680" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("simulate", "1");
			if (token != null) {
				c.setRequestProperty("access_token", token);
			}
			if (body != null) {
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
