/*
 * Checks that a service account's news opens in the app's article screen and that the page's "read
 * all" link works. Zhangsan opens the 行政服务 chat, and the server publishes one news item holding
 * two articles, shown as a single row. The test taps the first article and checks the loaded
 * address. It fetches that page over HTTP, takes the address passed to the page's `readAllContext`
 * script call, and invokes the same JavaScript interface method directly. It then checks that the
 * whole-text screen loads that address with zhangsan's user id and that the server returns the
 * full text.
 */
package com.mirero.ecloud.ec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.R;
import com.mirero.ecloud.ImRun;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.service.CommunicationService;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Servers;
import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = ImRun.SOCKET_SESSION)
public class NewsViewActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * 行政服务 publishes two articles while zhangsan is in its chat; the first opens its page, and the
	 * page's "read all" link opens the whole text.
	 */
	@Test
	public void openNewsAndReadAll() throws Exception {
		ServiceController<CommunicationService> service = ImRun.prepareService();
		ImRun.zhangsanWithOrg(service);

		Activity chat = ImRun.openServiceAccount("行政服务");

		ImServer.publishNews(9001);
		ListView rows = chat.findViewById(R.id.listview);
		// Both articles arrive as one news row, so the count must be exactly 1.
		assertTrue("news arrived", Host.runUntil(() -> rows.getAdapter().getCount() == 1, 10000));
		assertEquals("news", ((PlatformChat) rows.getAdapter().getItem(0)).getMsgType());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("新办公楼下周一启用", ((TextView) row.findViewById(R.id.title_textview_in_image)).getText().toString());
		// The first article's title sits over its image, and the second one's sits in the row's
		// bottom slot.
		assertEquals("会议室预订规则调整", ((TextView) row.findViewById(R.id.bottomSlot).findViewById(R.id.title)).getText().toString());

		// The top slot is the first article.
		row.findViewById(R.id.topSlot).performClick();
		Activity news = Host.follow(10000);
		assertTrue("article: " + news, news instanceof NewsViewActivity);
		assertEquals("行政服务", ((TextView) news.findViewById(R.id.top_title_tv)).getText().toString());
		WebView page = news.findViewById(R.id.wvNews);
		String url = Shadows.shadowOf(page).getLastLoadedUrl();
		// The id passed to `publishNews` appears in the article path.
		assertEquals("https://127.0.0.1:18610/news/9001/1", url);

		// the page's "阅读全文" link calls the app's Ecloud.readAllContext with the whole text's address
		Matcher link = Pattern.compile("Ecloud\\.readAllContext\\('([^']+)'\\)").matcher(fetch(url));
		assertTrue("read-all link", link.find());
		Object ecloud = Shadows.shadowOf(page).getJavascriptInterface("Ecloud");
		// The method is looked up on the registered interface object and called as the page's
		// script would call it. `setAccessible` allows the call even when the object's class is
		// not public.
		Method readAll = ecloud.getClass().getMethod("readAllContext", String.class);
		readAll.setAccessible(true);
		readAll.invoke(ecloud, link.group(1));
		Activity all = Host.follow(10000);
		assertTrue("whole text: " + all, all instanceof ReadAllContextActivity);
		String allUrl = Shadows.shadowOf((WebView) all.findViewById(R.id.wvNews)).getLastLoadedUrl();
		// The screen appends a query starting with zhangsan's user id, and more parameters follow
		// after "&".
		assertTrue(allUrl, allUrl.startsWith(link.group(1) + "?userid=" + ImRun.ZHANGSAN + "&"));
		assertTrue("whole text served", fetch(allUrl).contains("新办公楼位于园区东侧"));
	}

	/**
	 * Reads the whole response body as UTF-8 text. The try-with-resources block closes the stream.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
