package com.dordator.android.activity;

import android.app.Application;
import android.content.ComponentName;

import com.mirero.ecloud.service.CommunicationService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The IM service (CommunicationService) needs its native library, which this host lacks: the
 * app's bindService to it is refused, and the OA screens go on without the IM.
 */
final class ImBinding {

	private ImBinding() {
	}

	static void hold() {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommunicationService.class));
	}
}
