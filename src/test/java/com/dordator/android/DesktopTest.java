/*
 * Logs in, switches to the desktop tab, and checks that the module group names appear. It then
 * checks that tapping the first module of the first group opens the web page screen showing
 * "Mail". Servers runs once for the whole class.
 */
package com.dordator.android;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Servers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons are shown from files; the legacy mode cannot decode those
public class DesktopTest {

	@BeforeClass
	public static void up() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void down() {
		Servers.stop();
	}

	/** The desktop shows the stand-in's modules with their badges; a tap opens the module's page. */
	@Test
	public void desktop() {
		MainActivity main = OaRun.logIn("zhangsan", "Zs@123456");
		main.findViewById(R.id.ll_main_two).performClick();
		// The desktop content arrives after the tab switch, so this waits for "Mail"; its result
		// is not asserted here because containsAll checks the texts next.
		Host.runUntil(() -> Host.visibleTexts(main).contains("Mail"), 5000);
		List<String> texts = Host.visibleTexts(main);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Office", "Mail", "Approval", "Tools", "Schedule")));
		ListView groups = main.findViewById(R.id.desk_lv_module);
		// Each row of the group list holds its own GridView of modules; performItemClick on child
		// 0 at position 0 acts as a tap on the first module without any touch events.
		GridView modules = groups.getChildAt(0).findViewById(R.id.desk_gv_module);
		modules.performItemClick(modules.getChildAt(0), 0, 0);
		Activity page = Host.follow(5000);
		assertTrue("module page: " + page, page instanceof HtmlViewActivity);
		assertTrue(Host.visibleTexts(page).contains("Mail"));
	}
}
