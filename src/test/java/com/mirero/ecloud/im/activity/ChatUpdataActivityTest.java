package com.mirero.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.communication.protocol.outgoing.Out0051;
import com.mirero.ecloud.store.ChatDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class ChatUpdataActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * Renaming a new group from its group info: the server takes the name and group info shows it;
	 * a rename by another member is stored too.
	 */
	@Test
	public void renameGroup() {
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			Activity chat = ImRun.openNewGroup(lisi);
			Activity info = ImRun.openChatInfo(chat);
			info.findViewById(R.id.chat_group_rename).performClick();
			Activity rename = Host.follow(10000);
			assertTrue("rename screen: " + rename, rename instanceof ChatUpdataActivity);
			// a name over the 15-character limit is cut back to it
			EditText name = rename.findViewById(R.id.chat_name_et);
			name.setText("一二三四五六七八九十一二三四五六七");
			assertEquals("一二三四五六七八九十一二三四五", name.getText().toString());
			((EditText) rename.findViewById(R.id.chat_name_et)).setText("项目群");
			rename.findViewById(R.id.function_button).performClick();
			assertTrue("renamed", Host.runUntil(rename::isFinishing, 15000));
			ImRun.returnResult(info, rename);
			assertEquals("项目群", ((TextView) info.findViewById(R.id.group_name_tv)).getText().toString());
			// lisi renames it while zhangsan has another chat open: the stored name follows
			String groupId = chat.getIntent().getStringExtra("chatid");
			ImRun.openChat(lisi);
			lisi.send(new Out0051(lisi.userId, groupId, "新项目群", 0));
			assertTrue("renamed by lisi", Host.runUntil(() -> "新项目群".equals(ChatDAO.getInstance().getChatSubject(groupId)), 10000));
		} finally {
			lisi.close();
		}
	}
}
