package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/* Stand-in for simple-facebook's OnLoginListener. */
public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onFail(String reason);

    void onException(Throwable throwable);
}
