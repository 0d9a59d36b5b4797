/*
 * Run by Start under Robolectric: the launcher intent, then each screen that the app goes on to.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() {
		Activity screen = Host.tapIcon();
		while (screen != null) {
			show(screen);
			screen = Host.follow(15000);
		}
	}

	private static void show(Activity activity) {
		Host.runUntil(() -> false, 500);
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : Host.visibleTexts(activity)) {
			System.out.println("   " + text);
		}
	}
}
