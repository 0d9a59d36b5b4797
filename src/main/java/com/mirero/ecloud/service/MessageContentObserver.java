package com.mirero.ecloud.service;

import android.net.Uri;

/**
 * Listener registered with MessageContentResolver. onMessageChange gets the changed uri whenever a
 * change is notified under the same authority.
 */
public interface MessageContentObserver {

	void onMessageChange(Uri uri);
}
