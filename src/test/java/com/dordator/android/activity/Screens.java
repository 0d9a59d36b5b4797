package com.dordator.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.android.OaRun;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** What the start and log-in tests share: the login screen, signing in, a dialog's texts. */
final class Screens {

	private Screens() {
	}

	/**
	 * As a new process: the app fixes its cache folder (Constants.CACHE_STORE_PATH) once per class
	 * load and keeps one DatabaseHelper, so an earlier test's files and database would outlive it.
	 */
	static void clearCache() {
		Utils.deleteFile(Constants.CACHE_STORE_PATH);
		try {
			Field helper = DatabaseHelper.class.getDeclaredField("databaseHelper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen the start opens for a new user (StartTest comes there from the icon). */
	static LoginActivity loginScreen() {
		return (LoginActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** Signs the stand-in user in and follows the app to the main screen (null if it never came). */
	static MainActivity signedIn() {
		OaRun.holdIm();
		OaRun.signIn(loginScreen(), "zhangsan", "Zs@123456");
		Activity next = Host.follow(30000);
		return next instanceof MainActivity ? (MainActivity) next : null;
	}

	static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
