package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.google.gson.Gson;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/* Stand-in for simple-facebook, a plain sign-in (no Facebook here). login() opens at once a session with a new access
   token and the configured permissions; the profile is the JSON {id,name,email,birthday,gender} of the system property
   facebook.profile (a plain default otherwise); publish() records the feed in `published` while logged in.
   Listeners are called later on the main looper, as after the real login screen. */
public class SimpleFacebook {

    public static final List<Feed> published = new ArrayList<>();
    private static final SimpleFacebook instance = new SimpleFacebook();
    private static Permission[] permissions = {};

    public static SimpleFacebook getInstance(Activity activity) {
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        permissions = configuration.permissions;
    }

    public void login(final OnLoginListener listener) {
        later(new Runnable() {
            public void run() {
                Session.setActiveSession(new Session(UUID.randomUUID().toString(), new ArrayList<String>()));
                grant(permissions);
                listener.onLogin();
            }
        });
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    public Session getSession() {
        return Session.getActiveSession();
    }

    public void getProfile(final OnProfileListener listener) {
        later(new Runnable() {
            public void run() {
                listener.onComplete(new Gson().fromJson(System.getProperty("facebook.profile",
                        "{id:'100000000000001',name:'Usuário Facebook',email:'usuario@facebook.example',birthday:'01/01/1990',gender:'male'}"),
                        Profile.class));
            }
        });
    }

    public void requestNewPermissions(final Permission[] asked, boolean onlyRead, final OnNewPermissionsListener listener) {
        later(new Runnable() {
            public void run() {
                grant(asked);
                listener.onSuccess(getSession().getAccessToken(), Arrays.asList(asked));
            }
        });
    }

    /* Não há tela de login: nada a receber. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void publish(Feed feed, OnPublishListener listener) {
        if (isLogin())
            published.add(feed);
    }

    private void grant(Permission[] asked) {
        for (Permission permission : asked)
            if (!getSession().getPermissions().contains(permission.toString()))
                getSession().getPermissions().add(permission.toString());
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
