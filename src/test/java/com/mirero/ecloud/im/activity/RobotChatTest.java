/*
 * Covers the robot chat reached through the organisation list. openRobotChat is shared with
 * RobotQuestionTest and RobotVoiceTest. It logs zhangsan in, waits for the robot menu to be
 * stored, walks from the organisation row to the contact card and on to the chat, and waits for
 * the greeting. knowledgeMenu then picks an entry from the popup menu. shows searches the rows
 * that ChatRows.of renders for a substring.
 */
package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.RobotDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class RobotChatTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** The robot greets; its knowledge menu lists the categories; picking IT服务 brings that category's questions. */
	@Test
	public void knowledgeMenu() {
		Activity chat = openRobotChat();
		ListView list = chat.findViewById(R.id.listview);
		chat.findViewById(R.id.function_text_button).performClick();
		ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pmenulist);
		// The popup is read from the application's latest popup window; three entries are
		// expected, and index 1 is the entry for IT服务.
		assertTrue("menu: " + menu.getAdapter().getCount(), menu.getAdapter().getCount() == 3);
		menu.performItemClick(null, 1, 1);
		// Both the category heading and one of its questions must appear within 15 seconds; on
		// failure the message lists the rows.
		assertTrue("answer: " + ChatRows.of(list), Host.runUntil(() -> shows(list, "IT服务的常见问题") && shows(list, "忘记密码怎么办"), 15000));
	}

	/** zhangsan from the organisation's robot row through its card to the robot chat, which shows the robot's greeting. */
	static Activity openRobotChat() {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);
		// The robot menu for "999996" must be in RobotDAO before the organisation screen opens.
		assertTrue("robot menu stored", Host.runUntil(() -> RobotDAO.getInstance().getRobotMenu("999996") != null, 10000));
		// Host.launch starts OrganizationActivity directly rather than through a tab.
		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		// the app runs in the device's language, English: the robot's row is "iRobot"
		ImRun.openOrgRow(org.findViewById(R.id.lv_deptview), "iRobot");
		Activity card = Host.follow(10000);
		assertTrue("card: " + card, card instanceof ContactViewActivity);
		// Each hop is checked for its activity type, so a wrong screen fails at its own step.
		card.findViewById(R.id.send_msg_button).performClick();
		Activity chat = Host.follow(10000);
		assertTrue("robot chat: " + chat, chat instanceof ChatActivity);
		ListView list = chat.findViewById(R.id.listview);
		assertTrue("greeting: " + ChatRows.of(list), Host.runUntil(() -> shows(list, "您好，我是小万"), 15000));
		return chat;
	}

	static boolean shows(ListView list, String text) {
		for (String row : ChatRows.of(list)) {
			// contains, not equals: a row matches when the text is anywhere in it, for example
			// after the 您问小万： prefix.
			if (row.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
