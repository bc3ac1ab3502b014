/*
 * Runs the app end to end as one JUnit test and prints what each screen shows. Each screen is
 * built with Robolectric from the intent the previous screen started, so the splash, the tour,
 * log-in and the main screen come in the order a user meets them. show() turns an intent into a
 * set-up activity and prints it. The two print methods walk the visible view tree and write every
 * non-empty TextView text under a header with the activity's simple class name.
 */
package br.com.draririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/* The start: the app from its launcher activity, under Robolectric, with the stand-in server, as a first-time user
   who has an account; prints each screen it goes through. Run: mvn -q test -Dtest=StartApp */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity splash = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Three seconds of main-looper time let the splash's delayed work run before its next
        // started activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Activity tour = show(shadowOf(splash).getNextStartedActivity());
        ViewPager pages = (ViewPager) tour.findViewById(R.id.vpTour);
        // Starting at page 1 gives count - 1 swipes, one for each page after the first; with 4
        // pages that is three swipes.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            swipeLeft(pages);
        }
        tour.findViewById(R.id.ibTour).performClick();

        Activity login = show(shadowOf(tour).getNextStartedActivity());
        StartTest.type(login, R.id.etUser, "ana@onplaces.example");
        StartTest.type(login, R.id.etPassword, "segredo1");
        login.findViewById(R.id.btEntrar).performClick();
        waitFor(login::isFinishing);

        // Built here instead of through show(), so that location, idling and the wait for llLoad
        // to be hidden all happen before the screen is printed.
        Activity main = Robolectric.buildActivity(UIMain.class, shadowOf(login).getNextStartedActivity()).setup().get();
        locate();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> !main.findViewById(R.id.llLoad).isShown());
        print(main);
    }

    private Activity show(Intent intent) throws Exception {
        // The activity class comes from the intent's component class name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        waitFor(() -> true);
        print(screen);
        return screen;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, because isShown is false for every child of a
        // view that is not shown.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text stays on one printed line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
