/*
 * Checks that a notice opened from the Notices module list is shown in HtmlViewActivity and is
 * marked read on the OA server. The test signs in and taps rows through MessagesTest, waits for
 * the notice title, and taps it. It then finds the page's WebView by walking the window's view
 * tree and checks that the loaded URL ends with message id 4. The servers start once for the class
 * and stop after it.
 */
package com.dordator.android.activity;

import android.app.Activity;

import com.dordator.android.OaRun;
import com.dordator.android.fragment.MessagesTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HtmlViewActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Test
	public void openMessage() {
		MessagesTest.tapRow(OaRun.messages(MessagesTest.logIn()), "Notices");
		Activity list = Host.follow(5000);
		// The list fills from the server after the activity starts, so the title is polled for up
		// to 10 s before the row can be tapped.
		assertTrue(Host.runUntil(() -> Host.visibleTexts(list).contains("年度体检安排"), 10000));
		MessagesTest.tapRow(list, "年度体检安排");
		Activity page = Host.follow(5000);
		assertTrue(String.valueOf(page), page instanceof HtmlViewActivity);
		android.webkit.WebView web = find(page.getWindow().getDecorView());
		// The WebView loads after the activity is created, so the test waits until a URL has been
		// recorded before it compares the path.
		assertTrue(Host.runUntil(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null, 5000));
		assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/web/message/4"));
		// The server's read flag for message 4 is polled rather than read once, because opening
		// the page and reporting it as read need not finish together.
		assertTrue("read on the server", Host.runUntil(() -> standin.oa.OaServer.isRead(4), 5000));
	}

	/**
	 * Depth-first search: it returns the view itself if that is a WebView, otherwise the first
	 * WebView found among its children in order, or null when the tree holds none.
	 */
	private static android.webkit.WebView find(android.view.View v) {
		if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.webkit.WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
