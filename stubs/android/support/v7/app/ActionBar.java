package android.support.v7.app;

import android.view.View;

/* Stand-in for appcompat-v7's ActionBar: it wraps the native action bar that the views fill. */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public View getCustomView() {
        return bar.getCustomView();
    }

    public void hide() {
        bar.hide();
    }

    public void show() {
        bar.show();
    }
}
