/*
 * Process-wide registry, created once through a holder class, that maps a content Uri to one
 * observer and sends a change to observers by Uri authority. Registering the same Uri again
 * replaces the earlier observer.
 */
package com.mirero.ecloud.service;

import android.net.Uri;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class MessageContentResolver {
    private ConcurrentHashMap<Uri, MessageContentObserver> messageContentObservers =
            new ConcurrentHashMap<Uri, MessageContentObserver>();

    public static MessageContentResolver getInstance() {
        return MessageContentResolverHolder.INSTANCE;
    }

    public void registerContentObserver(Uri uri, MessageContentObserver observer) {
        messageContentObservers.put(uri, observer);
    }

    public void unregisterContentObserver(Uri uri) {
        messageContentObservers.remove(uri);
    }

    public void notifyMessageChange(Uri uri) {
        Enumeration<Uri> uriKeys = messageContentObservers.keys();
        while (uriKeys.hasMoreElements()) {
            Uri persistedUri = uriKeys.nextElement();
            if (uri.getAuthority().equals(persistedUri.getAuthority())) {
                MessageContentObserver observer = messageContentObservers.get(persistedUri);
                // get can return null if the Uri was unregistered after the keys were listed.
                if (observer != null) {
                    observer.onMessageChange(uri);
                }
            }
        }
    }

    private static class MessageContentResolverHolder {
        private static final MessageContentResolver INSTANCE = new MessageContentResolver();
    }

    private MessageContentResolver() {

    }
}
