/*
 * The program's start on this machine (README's start command): it starts the stand-in servers on
 * loopback, then has Robolectric do what Android does when the user taps the app's icon, and prints
 * what each screen shows.
 */
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {

	private Start() {
	}

	public static void main(String[] args) throws Exception {
		Servers.start();
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		Servers.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
