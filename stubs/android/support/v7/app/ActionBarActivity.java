package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/* Stand-in for appcompat-v7's ActionBarActivity: the support FragmentActivity, its support bar over the native one. */
public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
