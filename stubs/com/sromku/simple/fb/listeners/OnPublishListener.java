package com.sromku.simple.fb.listeners;

/* Stand-in for simple-facebook's OnPublishListener (its users pass null). */
public interface OnPublishListener {
}
