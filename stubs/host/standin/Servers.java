/*
 * Starts and stops the stand-in servers (stubs/) on loopback, at the ports that the app's settings name.
 */
package standin;

public final class Servers {

	private Servers() {
	}

	public static void start() throws Exception {
		standin.oa.OaServer.start(18680);
		standin.im.ImServer.start(18600);
		standin.im.ImFileServer.start(18610);
	}

	public static void stop() {
		standin.oa.OaServer.stop();
		standin.im.ImServer.stop();
		standin.im.ImFileServer.stop();
	}
}
