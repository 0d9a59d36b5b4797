package com.dordator.android.calendar.caldav.xml;

/**
 * Reads the answer to PROPFIND current-user-principal: the href of the user's principal (taken
 * from principal-URL when current-user-principal is missing).
 */
public class UserPrincipleHandler extends DavHandler {

    public String currentUserPrincipal;
    private String principalUrl;

    @Override
    protected void onEnd(String name, String text) {
        if ("href".equals(name)) {
            if (parentIs("current-user-principal")) {
                currentUserPrincipal = text;
            } else if (parentIs("principal-URL")) {
                principalUrl = text;
            }
        }
    }

    @Override
    public void endDocument() {
        if (currentUserPrincipal == null) {
            currentUserPrincipal = principalUrl;
        }
    }
}
