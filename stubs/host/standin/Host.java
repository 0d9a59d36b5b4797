/*
 * Stand-in for the parts of the Android host that Robolectric leaves out: it runs the main looper
 * while the app's own threads (timers, Volley, sockets) work, and launches the activities and
 * services that the app asked Android to start, as the system would.
 */
package standin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {

	private Host() {
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it holds. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Sets the device's clock zone three hours on when the local time is within the given minutes of
	 * the day, as a user near such an hour would (the app shows no ads in its rush hour).
	 */
	public static void clockAwayFrom(int fromMinute, int toMinute) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
		if (minute >= fromMinute && minute < toMinute) {
			int offset = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) + 3 * 3600 * 1000;
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds(offset / 1000)));
		}
	}

	/** Taps the app's icon: the launcher intent of the manifest's launcher activity. */
	public static Activity tapIcon() {
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
		return launch(launch);
	}

	/** Starts an activity as the system does for an explicit intent: create, start, resume. */
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
	}

	/** Runs the looper until the app asks for another activity, then launches it (null if none came). */
	public static Activity follow(long timeoutMs) {
		ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		runUntil(() -> {
			next[0] = app.getNextStartedActivity();
			while (next[0] != null && next[0].getComponent() == null) {
				next[0] = app.getNextStartedActivity();
			}
			return next[0] != null;
		}, timeoutMs);
		return next[0] == null ? null : launch(next[0]);
	}

	/** Starts the services that the app asked for, as the system would. */
	public static List<Service> startRequestedServices() {
		ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		List<Service> started = new ArrayList<>();
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				// an implicit intent (action and package): the service whose filter matches, as the system resolves it
				android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
				if (info == null) {
					throw new IllegalStateException("no service for " + intent);
				}
				intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no service " + intent.getComponent(), e);
			}
		}
		return started;
	}

	/** The texts that a person sees on the activity's screen, top to bottom. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
			CharSequence hint = ((TextView) view).getHint();
			if ((text == null || text.length() == 0) && hint != null) {
				texts.add("[" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
