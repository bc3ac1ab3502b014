package com.sromku.simple.fb;

/* Stand-in for simple-facebook's Permission: toString() is Facebook's name of the permission. */
public enum Permission {

    EMAIL, PUBLIC_PROFILE, USER_FRIENDS, USER_BIRTHDAY;

    @Override
    public String toString() {
        return name().toLowerCase();
    }

    public enum Type {
    }
}
