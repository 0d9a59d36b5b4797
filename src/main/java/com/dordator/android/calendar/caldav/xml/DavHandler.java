package com.dordator.android.calendar.caldav.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the CalDAV response handlers: keeps the path of open elements by local name (the
 * namespace prefix is dropped, so it works with parsers that are not namespace aware) and
 * collects each element's text.
 */
abstract class DavHandler extends DefaultHandler {

    protected final List<String> path = new ArrayList<String>();
    private final StringBuilder text = new StringBuilder();

    protected static String localName(String localName, String qName) {
        String name = (localName != null && localName.length() > 0) ? localName : qName;
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /**
     * True when the element just opened or closed sits directly inside parent.
     */
    protected boolean parentIs(String parent) {
        return path.size() >= 2 && path.get(path.size() - 2).equals(parent);
    }

    protected boolean inside(String name) {
        return path.contains(name);
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName(localName, qName);
        path.add(name);
        text.setLength(0);
        onStart(name);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        String name = localName(localName, qName);
        onEnd(name, text.toString().trim());
        text.setLength(0);
        if (!path.isEmpty()) {
            path.remove(path.size() - 1);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    protected void onStart(String name) {
    }

    protected abstract void onEnd(String name, String text);
}
