package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/* Stand-in for simple-facebook's OnProfileListener: a class, as its users call super.onComplete. */
public class OnProfileListener {

    public void onComplete(Profile profile) {
    }
}
