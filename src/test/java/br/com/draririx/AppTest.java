package br.com.draririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Network;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OnPlacesServer;

/* Base of the app's tests: the stand-in server, a user logged in through the server's API, waiting for the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected OnPlacesServer server;
    protected AppOnPlaces app;

    @Before
    public void startServer() throws Exception {
        server = OnPlacesServer.start();
        server.reset();
        app = (AppOnPlaces) RuntimeEnvironment.getApplication();
        Configuration.appContext = app;
        Configuration.appOnPlaces = app;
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

    /* Runs the main looper until the condition holds (AsyncTasks and threads work for real meanwhile). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
