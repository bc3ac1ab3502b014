package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

/* Stand-in for simple-facebook's OnNewPermissionsListener. */
public interface OnNewPermissionsListener {

    void onSuccess(String accessToken, List<Permission> grantedPermissions);

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onFail(String reason);

    void onException(Throwable throwable);
}
