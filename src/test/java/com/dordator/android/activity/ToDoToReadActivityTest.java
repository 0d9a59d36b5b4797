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
public class ToDoToReadActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stop() {
		Servers.stop();
	}

	@Test
	public void toDoToReadDone() {
		MessagesTest.tapRow(OaRun.messages(MessagesTest.logIn()), "To-do and to-read");
		Activity todo = Host.follow(5000);
		assertTrue(String.valueOf(todo), todo instanceof ToDoToReadActivity);
		// Waits up to 10 s for the first row's text, since the rows may show only after the screen
		// opens; the second is then checked without waiting.
		assertTrue(Host.runUntil(() -> Host.visibleTexts(todo).contains("请审批：差旅报销单"), 10000));
		assertTrue(Host.visibleTexts(todo).contains("请审批：请假申请"));
	}
}
