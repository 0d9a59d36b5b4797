package com.dordator.android.utility;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.dordator.android.R;
import com.dordator.android.activity.LoginActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyContentProviderTest {

	private static final String BASE = "content://com.callelin.MobileOA.MyContentProvider/";

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** After the login's contact sync, the IM part reads a person by IM id and a department by id. */
	@Test
	public void queryContactAndDept() {
		Application app = RuntimeEnvironment.getApplication();
		// the IM is another part (its service needs the vendor's native library): it stays unbound here
		Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommunicationService.class));
		Activity login = Host.launch(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.et_username)).setText("lisi");
		((EditText) login.findViewById(R.id.et_password)).setText("Ls@123456");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(Host.follow(30000) instanceof MainActivity);

		try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + "Contact/1003"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(103, c.getInt(c.getColumnIndexOrThrow("userID")));
			assertEquals(1, c.getCount());
		}
		try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + "Department/5"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("移动开发组", c.getString(c.getColumnIndexOrThrow("deptName")));
		}
		assertNull(app.getContentResolver().query(Uri.parse(BASE + "Other/5"), null, null, null, null));
	}
}
