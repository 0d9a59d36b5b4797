package com.dordator.android.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.MeTest;
import com.dordator.android.R;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyProfileRequest;
import com.dordator.android.requestclient.NewcgListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the profile shows the avatar from a file
public class MyPublishActivityTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** My profile: the status edited and saved reaches the stand-in and shows on the profile. */
	@Test
	public void editMyStatus() {
		Activity profile = MeTest.openFromMe(R.id.bt_my, "profile", MyMessageActivity.class);
		profile.findViewById(R.id.ll_status).performClick();
		Activity publish = Host.follow(5000);
		assertTrue("publish: " + publish, publish instanceof MyPublishActivity);
		EditText field = publish.findViewById(R.id.et_publish);
		assertEquals("认真工作", field.getText().toString());
		field.setText("出差中");
		publish.findViewById(R.id.head_tv_right).performClick();
		assertTrue("saved", Host.runUntil(publish::isFinishing, 5000));
		// the result goes back to the profile as the system gives it
		ShadowActivity shadow = Shadows.shadowOf(publish);
		Shadows.shadowOf(profile).receiveResult(publish.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		assertEquals("出差中", ((TextView) profile.findViewById(R.id.sign)).getText().toString());
		// the stand-in keeps it: my profile as the app reads it
		String[] got = {null};
		new MyProfileRequest(profile).myProfileGet("t", new NewcgListener() {
			@Override
			public void handlerSuccess(String json) {
				got[0] = json;
			}

			@Override
			public void handlerError(RequestBaseResult error) {
				got[0] = "error " + error;
			}
		});
		assertTrue(Host.runUntil(() -> got[0] != null, 5000));
		assertTrue(got[0], got[0].contains("\"sign\":\"出差中\""));
	}
}
