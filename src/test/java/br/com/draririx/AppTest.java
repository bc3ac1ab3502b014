package br.com.draririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAlertDialog;

import server.OnPlacesServer;

/* Base of the app's tests: the stand-in server, a user logged in through the server's API, waiting for the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected OnPlacesServer server;
    protected AppOnPlaces app;

    @AfterClass
    public static void stopServer() {
        OnPlacesServer.stop();
    }

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = OnPlacesServer.start();
        server.reset();
        app = (AppOnPlaces) RuntimeEnvironment.getApplication();
        Configuration.appContext = app;
        Configuration.appOnPlaces = app;
        // a phone's window is in touch mode once touched; the tests touch the views themselves
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /* AsyncTasks run one after another: ends the waits for a location fix and lets the last task of this test finish. */
    @After
    public void drainAsyncTasks() {
        if (app.getLocation() == null) {
            Location location = new Location("test");
            app.setLocation(location);
        }
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /* Logs in as the app does after UILoginMode. */
    protected void login(String email, String password) throws Exception {
        app.setUserLogged(Network.post("user/login",
                "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}", false));
    }

    protected UIMain startMain() throws Exception {
        login("ana@onplaces.example", "segredo1");
        return Robolectric.buildActivity(UIMain.class).setup().get();
    }

    /* Runs the main looper, and the clock, until the condition holds (AsyncTasks and threads work for real meanwhile). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The message of the dialog shown last, once it is not a progress dialog. */
    protected String message() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /* Picks a photo in the gallery that the activity opened for a result (MediaStore's DATA column gives its file). */
    protected void pickPhoto(Activity activity) throws Exception {
        File photo = new File(app.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /* MediaStore.scanFile, as a camera's intent asks for the file it is to write: the file's own uri stays. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /* The phone's GPS gives a fix (São Paulo, Rua Haddock Lobo, by default). */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected void locate() {
        locate(-23.561802, -46.666227);
    }

    /* A finger dragging the page to the left, past the next page. */
    protected static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() - 1, y, 0));
        for (int x = view.getWidth() - 21; x > -view.getWidth(); x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, -view.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /* A user as the server holds it. */
    protected JsonObject user(String email) {
        for (JsonElement row : server.table("users")) {
            if (row.getAsJsonObject().get("email").getAsString().equals(email)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
