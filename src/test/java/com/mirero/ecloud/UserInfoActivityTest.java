/*
 * Checks editing the signature on zhangsan's profile, and what happens around it. Lisi logs in and
 * sends zhangsan a text first, so zhangsan has a recent chat with him. The profile is then opened
 * and its seed gender checked. The new signature is entered in the edit dialog and sent. The test
 * waits for the progress dialog to appear and close, then checks the shown text. It also checks
 * that an over-long phone number is cut to 11 characters in its edit box, and that lisi receives
 * the edit notice with the new signature. `editText` finds the input field inside a dialog's view
 * tree.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.util.Arrays;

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

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class UserInfoActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * zhangsan's profile shows the sex of the seed's gender 1 (female). zhangsan edits the signature:
	 * the IM server takes it (In0030), the waiting dialog closes, and lisi, with whom zhangsan has a
	 * recent chat, is told (Out0093 -> In0095). A mobile number longer than the edit box's 11
	 * characters opens the edit box, cut to 11.
	 */
	@Test
	public void editSignature() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
		ImRun.zhangsanWithOrg(service);
		lisi.sendText(ImRun.ZHANGSAN, "你好");
		// The wait ends once the stored chat list for zhangsan is non-empty. Without that chat,
		// lisi would not be among those told of the edit.
		assertTrue("recent chat", Host.runUntil(() -> !ChatDAO.getInstance().getTenChat(ImRun.ZHANGSAN).isEmpty(), 10000));

		Activity profile = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
		assertEquals("zhangsan's seed gender 1", "Female", ((TextView) profile.findViewById(R.id.tv_user_sex)).getText().toString());
		profile.findViewById(R.id.tv_sign).performClick();
		// This wait is not asserted. If no AlertDialog appears, the cast on the next line fails
		// instead.
		Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(edit.getWindow().getDecorView()).setText("今天在公司");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The progress dialog is captured first, and its `isShowing()` then turns false once the
		// server has answered.
		assertTrue("waiting dialog", Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue("edit answered", Host.runUntil(() -> !wait.isShowing(), 10000));
		// Null means no toast was shown at all, so the edit reported no failure.
		assertNull("failure toast", ShadowToast.getTextOfLatestToast());
		assertEquals("今天在公司", ((TextView) profile.findViewById(R.id.tv_sign)).getText().toString());
		((UserInfoActivity) profile).setPhone("+8613800000001");
		profile.findViewById(R.id.user_phone_edit_layout).performClick();
		assertEquals("phone edit box", "+8613800000", editText(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView()).getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// `await` waits up to 10000 ms for lisi's callback and returns its arguments. Lisi is
		// closed before the asserts run.
		Object[] notice = lisi.await("onUserInfoEditNotice", 10000);
		lisi.close();
		assertNotNull("lisi told", notice);
		// The notice carries zhangsan's id, 8 and the new signature, in that order.
		assertEquals(Arrays.asList(ImRun.ZHANGSAN, 8, "今天在公司"), Arrays.asList(notice));
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null if the tree has
	 * none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
