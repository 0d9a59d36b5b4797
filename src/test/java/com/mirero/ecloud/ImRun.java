package com.mirero.ecloud;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.dordator.android.R;
import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;

/**
 * The IM runs of the tests: the host's part (creating the CommunicationService that the app binds
 * and starts), the OA login from the program's start, and a second IM user on its own connection
 * through the app's own client classes (ECloudMessenger, Out0021/Out0061/Out0064, In0022/In0063).
 * Test classes that use it need @Config(instrumentedPackages = SOCKET_SESSION): in the sandbox
 * System.loadLibrary is a no-op for instrumented classes, and SocketSession loads the cipher's native
 * library, whose work the DataProvider stand-in does in Java.
 */
public final class ImRun {

	public static final String SOCKET_SESSION = "com.mirero.ecloud.communication.net.SocketSession";

	private ImRun() {
	}

	/** The host creates the service that the app binds (BIND_AUTO_CREATE). */
	public static ServiceController<CommunicationService> prepareService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CommunicationService.class), service.get().onBind(null));
		return service;
	}

	/** From the icon to the main screen: the OA login with the given user; null if it is not reached. */
	public static Activity oaLogin(String user, String password) {
		Activity screen = Host.tapIcon();
		while (screen != null && !screen.getClass().getSimpleName().equals("LoginActivity")) {
			screen = Host.follow(15000);
		}
		if (screen == null) {
			return null;
		}
		((EditText) screen.findViewById(R.id.et_username)).setText(user);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		screen.findViewById(R.id.bt_login).performClick();
		return Host.follow(20000);
	}

	/** Starts the prepared service when the app asks for it; true once the app is logged in to the IM. */
	public static boolean imOnline(ServiceController<CommunicationService> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		if (!Host.runUntil(() -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 15000)) {
			return false;
		}
		service.withIntent(started[0]).startCommand(0, 1);
		return Host.runUntil(() -> ECloudApp.i().isConnect(), 20000);
	}

	/** A second IM user on its own connection (IM server stand-in at 127.0.0.1:18600). */
	public static final class Peer {
		public final List<ChatMessage> received = new CopyOnWriteArrayList<ChatMessage>();
		public volatile int userId;
		private volatile int loginResult = -1;
		private final ECloudMessenger messenger = new ECloudMessenger();

		public Peer() {
			messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(
					CommunicationEvent.class.getClassLoader(), new Class<?>[] { CommunicationEvent.class },
					(proxy, method, args) -> {
						if (method.getName().equals("onLogin")) {
							if ((Integer) args[0] == 0) {
								userId = ((com.mirero.ecloud.model.Employee) args[1]).getUserid();
							}
							loginResult = (Integer) args[0];
						} else if (method.getName().equals("onMessageReceive")) {
							ChatMessage m = (ChatMessage) args[0];
							received.add(m);
							messenger.send(new Out0064(m.getSenderId(), m.getMessageId(), m.getNetId()));
						}
						return null;
					}));
		}

		/** Logs in (the RSA key the app's service keeps must be loaded first); true on success. */
		public boolean login(String user, String password) {
			if (!messenger.start("127.0.0.1", 18600)) {
				return false;
			}
			messenger.send(new Out0021(user, password, ECloudApp.i().getCurrentVersion()));
			Host.runUntil(() -> loginResult >= 0, 10000);
			return loginResult == 0;
		}

		/** Sends a text to a user. */
		public void sendText(int to, String text) {
			int now = (int) (System.currentTimeMillis() / 1000L);
			long messageId = ((long) userId << 32) | (now & 0xFFFFFFFFL);
			Out0061 out = new Out0061(userId, messageId, 0, text, now, 0, 1, 0, 0L);
			out.setReceiver(to);
			messenger.send(out);
		}

		public boolean receivedText(String text) {
			for (ChatMessage m : received) {
				if (text.equals(m.getMessage())) {
					return true;
				}
			}
			return false;
		}

		public void close() {
			messenger.stop();
		}
	}
}
