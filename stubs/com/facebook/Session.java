package com.facebook;

import java.util.List;

/* Stand-in for the Facebook SDK 3.x Session (no Facebook sign-in here): the active session that the stand-in
   simple-facebook (com.sromku.simple.fb) opens, with its access token and granted permissions. */
public class Session {

    private static Session active;
    private final String accessToken;
    private final List<String> permissions;

    public Session(String accessToken, List<String> permissions) {
        this.accessToken = accessToken;
        this.permissions = permissions;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
