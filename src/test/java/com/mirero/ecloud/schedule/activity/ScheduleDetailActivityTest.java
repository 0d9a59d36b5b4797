package com.mirero.ecloud.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dordator.android.R;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.wheelview.WheelView;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ScheduleDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION, shadows = standin.ShadowWallpaperManager.class)
public class ScheduleDetailActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** zhangsan publishes a schedule with lisi, then deletes it from its details; lisi is told, the schedule is gone. */
	@Test
	public void deleteSchedule() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.Peer lisi = new ImRun.Peer();
		try {
			assertNotNull("no main screen", ImRun.oaLogin("zhangsan", "Zs@123456"));
			assertTrue("zhangsan IM login", ImRun.imOnline(service));
			assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
			assertTrue("organisation loaded", ImRun.orgDownloaded());

			Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class));
			list.findViewById(R.id.function_button).performClick();
			Activity publish = Host.launch(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
			((EditText) publish.findViewById(R.id.reminder_title_et)).setText("项目评审");
			WheelView year = publish.findViewById(R.id.startyearView);
			year.setCurrentItem(year.getCurrentItem() + 1);
			GridView members = publish.findViewById(R.id.member_item_gv);
			assertTrue("member grid", Host.runUntil(() -> addItem(members) >= 0, 5000));
			int add = addItem(members);
			members.performItemClick(members.getAdapter().getView(add, null, members), add, add);
			ShadowActivity shadow = Shadows.shadowOf(publish);
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data",
					"[{\"userid\":" + lisi.userId + ",\"username\":\"李四\"}]"));
			publish.findViewById(R.id.function_button).performClick();
			Object[] created = lisi.await("onCreatScheduleNotice", 15000);
			assertNotNull("lisi got no schedule notice", created);
			String id = ((ScheduleModel) created[0]).getScheduleId();
			int me = ECloudApp.i().getLoginInfo().getUserid();
			assertTrue("schedule stored", Host.runUntil(() -> ScheduleDAO.getInstance().queryScheduleByID(id, me) != null, 5000));

			Activity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
					.putExtra("schedule_id", id));
			Host.runUntil(() -> false, 300);
			detail.findViewById(R.id.delete_button).performClick();
			Object[] deleted = lisi.await("onDeleteScheduleNotice", 10000);
			assertNotNull("lisi not told of the delete", deleted);
			assertEquals(id, ((String) deleted[1]).trim());
			assertTrue("details close", Host.runUntil(detail::isFinishing, 10000));
			assertNull("schedule deleted", ScheduleDAO.getInstance().queryScheduleByID(id, me));
		} finally {
			lisi.close();
		}
	}

	/** The grid's "add member" cell (item type 1); -1 while it is not shown. */
	private static int addItem(GridView grid) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof ChatMemberModel && ((ChatMemberModel) item).getItemtype() == 1) {
				return i;
			}
		}
		return -1;
	}
}
