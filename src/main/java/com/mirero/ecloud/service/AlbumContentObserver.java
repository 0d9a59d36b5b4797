package com.mirero.ecloud.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Watches Contact.Contacts.CONTENT_URI_ALBUM (notified when an album has been downloaded) and
 * posts a message to the screen's handler, which then redraws its pictures. The message carries
 * the changed uri in obj.
 */
public class AlbumContentObserver extends ContentObserver {
	private final Handler handler;

	public AlbumContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		onChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.obj = uri;
		handler.sendMessage(msg);
	}
}
