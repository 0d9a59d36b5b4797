package com.dordator.android;

import android.support.v4.widget.DrawerLayout;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The host draws no frames under Robolectric: a drawer's slide advances only frame by frame here. */
final class Drawers {

	private Drawers() {
	}

	/** Plays half a second of frames (the drawer computes its slide on each draw). */
	static void slide(DrawerLayout drawer) {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		ShadowLooper.idleMainLooper();
	}
}
