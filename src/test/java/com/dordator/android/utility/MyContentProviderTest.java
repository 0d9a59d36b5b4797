/*
 * Robolectric test of the app's content provider after lisi signs in: a contact query by IM id
 * must return exactly one row with the matching user id, a department query by id must return its
 * name, and a URI under an unknown segment must return null.
 */
package com.dordator.android.utility;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dordator.android.OaRun;
import com.dordator.android.activity.LoginActivity;
import com.dordator.android.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyContentProviderTest {

	/**
	 * Paths are appended as segment/id, as in Contact/1003.
	 */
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
		OaRun.holdIm();
		// Starts at the login screen directly instead of from the icon.
		OaRun.signIn(Host.launch(new Intent(app, LoginActivity.class)), "lisi", "Ls@123456");
		// Up to 30 s for the sign-in, including the contact sync, to reach the main screen.
		assertTrue(Host.follow(30000) instanceof MainActivity);

		// try-with-resources closes each cursor; moveToFirst is false on an empty result, which
		// fails the test.
		try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + "Contact/1003"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(103, c.getInt(c.getColumnIndexOrThrow("userID")));
			assertEquals(1, c.getCount());
		}
		try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + "Department/5"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("移动开发组", c.getString(c.getColumnIndexOrThrow("deptName")));
		}
		// No cursor comes back for an unknown segment, so there is nothing to close.
		assertNull(app.getContentResolver().query(Uri.parse(BASE + "Other/5"), null, null, null, null));
	}
}
