/*
 * JUnit tests under Robolectric for opening the app, the splash ad, the tour, log-in, sign-up,
 * completing the profile and the side menu, checked against the records held by the inherited
 * server field. afterSplash and started find out which activity a screen launched by taking the
 * next started intent from the screen's shadow. type sets an EditText's text and is also used by
 * StartApp. State such as the logged user and the already-accessed flag lives in app, so each test
 * sets it up before it builds the screen it checks.
 */
package br.com.draririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/* Jobs 1-8: opening the app, the ad, the tour, log-in, sign-up, the profile's extras and the side menu. */
public class StartTest extends AppTest {

    /**
     * Builds a fresh splash and runs three seconds of main-looper time so its timed work can start
     * the next screen. It then returns that screen's class, or null when none was started.
     */
    private Class<?> afterSplash() {
        UISplash splash = Robolectric.buildActivity(UISplash.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return started(splash);
    }

    @Test
    public void openingTheAppLeadsToTheTourThenLogInThenTheMainScreen() throws Exception {
        // With nothing set on app the splash leads to the tour. After setAlreadyAccessed it leads
        // to log-in mode, and after a login it leads to the main screen.
        assertEquals(UITour.class, afterSplash());

        app.setAlreadyAccessed();
        assertEquals(UILoginMode.class, afterSplash());

        login("ana@onplaces.example", "segredo1");
        assertEquals(UIMain.class, afterSplash());
        // o token de push do aparelho chega ao servidor
        waitFor(() -> user("ana@onplaces.example").has("pushToken"));
    }

    @Test
    public void theSplashShowsTheCachedAdAndOpensItsPage() throws Exception {
        login("ana@onplaces.example", "segredo1");
        app.exitFacebook();
        // The first splash run is followed by a wait until app reports a stored ad. Only then is a
        // second splash built, and that second splash is the one expected to show the ad.
        afterSplash();
        waitFor(app::advertisingExist);

        // The controller is kept so the splash's lifecycle can be stepped by hand further down.
        ActivityController<UISplash> controller = Robolectric.buildActivity(UISplash.class).setup();
        UISplash splash = controller.get();
        waitFor(() -> shown(splash, R.id.llAdvertising));
        splash.findViewById(R.id.llAdvertising).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(UIWebSite.class.getName(), page.getComponent().getClassName());
        // The page URL travels as a string extra whose key is UIWebSite's Class.toString, which is
        // "class " followed by the full class name.
        assertEquals(server.url("pages/anuncio"), page.getStringExtra(UIWebSite.class.toString()));

        // a página cobre o splash: a tela principal espera a volta dele
        controller.pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(started(splash));
        // started removes the intent it reads from the shadow's queue, so the null check above
        // cannot hide the main screen started after restart and resume.
        controller.restart().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(UIMain.class, started(splash));
    }

    @Test
    public void theTourEndsInLogIn() {
        UITour tour = Robolectric.buildActivity(UITour.class).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.vpTour);
        tour.findViewById(R.id.ibTour).performClick();
        // Idling lets the pager finish the page change before the current item is read.
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The button click already moved the pager to page 1, so count - 2 swipes reach the last
        // index; with 4 pages that is 2 swipes from page 1 to page 3.
        for (int page = 1; page < pager.getAdapter().getCount() - 1; page++) {
            swipeLeft(pager);
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // On the last page the same button leaves the tour. It must start log-in mode and set the
        // already-accessed flag that afterSplash relies on.
        tour.findViewById(R.id.ibTour).performClick();
        assertEquals(UILoginMode.class, started(tour));
        assertTrue(app.getAlreadyAccessed());
    }

    @Test
    public void theTourShowsItsPageAgainWhenRecreated() {
        ActivityController<UITour> controller = Robolectric.buildActivity(UITour.class).setup();
        controller.get().findViewById(R.id.ibTour).performClick();
        idle();
        // recreate destroys the activity and builds it again from its saved state. The pager must
        // come back on page 1, and its first child view must still hold an image drawable.
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vpTour);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable());
    }

    @Test
    public void logInRefusesAWrongPasswordAndEntersWithTheRightOneOrWithFacebook() {
        UILoginMode loginMode = Robolectric.buildActivity(UILoginMode.class).setup().get();
        type(loginMode, R.id.etUser, "ana@onplaces.example");
        type(loginMode, R.id.etPassword, "errada");
        loginMode.findViewById(R.id.btEntrar).performClick();
        // A wrong password shows the message dialog and must leave no logged user.
        assertEquals("E-mail ou senha inválidos.", message());
        assertNull(app.getUserLogged());

        type(loginMode, R.id.etPassword, "segredo1");
        loginMode.findViewById(R.id.btEntrar).performClick();
        // The next started activity is read only after the screen finishes.
        waitFor(() -> loginMode.isFinishing());
        assertEquals(UIMain.class, started(loginMode));
        assertEquals("Ana Souza", app.getUserLogged().getProfile().getName());

        // The Facebook profile JSON is set as the facebook.profile system property before the
        // screen is built, and the login must take Carla's name from it.
        System.setProperty("facebook.profile", "{\"id\":\"77\",\"name\":\"Carla Dias\",\"email\":\"carla@onplaces.example\"}");
        UILoginMode facebook = Robolectric.buildActivity(UILoginMode.class).setup().get();
        facebook.findViewById(R.id.btFacebook).performClick();
        waitFor(() -> facebook.isFinishing());
        assertEquals("Carla Dias", app.getUserLogged().getProfile().getName());
        System.clearProperty("facebook.profile");
    }

    @Test
    public void signUpWithEmailChecksEachFieldThenSendsTheUserAndPhoto() throws Exception {
        UIRegister register = Robolectric.buildActivity(UIRegister.class).setup().get();
        // The complete action is the tvAction in the action bar's custom view rather than in the
        // layout, so it is found through getActionBar.
        TextView complete = (TextView) register.getActionBar().getCustomView().findViewById(R.id.tvAction);
        complete.performClick();
        // All failures are joined in one message, one "- " line per field, in the order e-mail,
        // password, name, birthday, gender.
        assertEquals("- E-mail inválido\n- Senha inválida, mínimo 6 dígitos\n- Nome inválido\n"
                + "- Data de nascimento inválida\n- Selecione um gênero", message());

        type(register, R.id.etName, "Davi Rocha");
        type(register, R.id.etUser, "davi@onplaces");
        type(register, R.id.etPassword, "12345");
        register.findViewById(R.id.ibMale).performClick();
        register.findViewById(R.id.btBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 6 means July; the server later holds this date as
        // 08/07/1991, day/month/year.
        date.updateDate(1991, 6, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        complete.performClick();
        // With name, gender and birthday filled, only the e-mail without a dotted domain and the
        // five-character password still fail.
        assertEquals("- E-mail inválido\n- Senha inválida, mínimo 6 dígitos", message());

        // a foto escolhida na galeria
        register.findViewById(R.id.llProfile).performClick();
        // Position 1 of the photo-source list is the gallery; pickPhoto then supplies the picked
        // image.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(register);
        // a câmera aberta e cancelada deixa a foto escolhida
        register.findViewById(R.id.llProfile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The camera request is answered with RESULT_CANCELED and no data. The length check
        // further down shows that the gallery photo is the one kept.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        type(register, R.id.etUser, "davi@onplaces.example");
        type(register, R.id.etPassword, "123456");
        complete.performClick();
        waitFor(register::isFinishing);
        assertEquals(UIComplements.class, started(register));

        JsonObject davi = user("davi@onplaces.example");
        assertEquals("Davi Rocha", davi.get("name").getAsString());
        assertEquals("male", davi.get("gender").getAsString());
        assertEquals("08/07/1991", davi.get("dateOfBirth").getAsString());
        assertEquals("123456", davi.get("password").getAsString());
        // photoUrl must be fetchable and decode as an image.
        assertNotNull(BitmapFactory.decodeStream(new java.net.URL(davi.get("photoUrl").getAsString()).openStream()));
        // a foto enviada é a da galeria, não a da câmera cancelada
        assertEquals(new File(app.getCacheDir(), "foto.jpg").length(),
                new java.net.URL(davi.get("photoUrl").getAsString()).openStream().readAllBytes().length);
        // After sign-up app holds the same access token the server stored for the new user.
        assertEquals(davi.get("access_token").getAsString(), app.getToken());
    }

    @Test
    public void signUpWithFacebookFillsTheFormFromTheProfileAndSendsIt() {
        // The profile carries birthday and gender as well as name, so btInfos has every field it
        // needs without typing. The saved user must have facebookUser true and no password.
        System.setProperty("facebook.profile", "{\"id\":\"991\",\"name\":\"Eduardo Reis\",\"email\":\"edu@onplaces.example\","
                + "\"birthday\":\"02/03/1989\",\"gender\":\"male\"}");
        UIRegister register = Robolectric.buildActivity(UIRegister.class).setup().get();
        register.findViewById(R.id.btInfos).performClick();
        waitFor(register::isFinishing);
        System.clearProperty("facebook.profile");

        assertEquals(UIComplements.class, started(register));
        JsonObject edu = user("edu@onplaces.example");
        assertEquals("Eduardo Reis", edu.get("name").getAsString());
        assertTrue(edu.get("facebookUser").getAsBoolean());
        assertEquals("male", edu.get("gender").getAsString());
        assertFalse(edu.has("password"));
    }

    @Test
    public void completingTheProfileSavesItOnTheServerAndInTheApp() throws Exception {
        // Bruno logs in first, so the complements screen has a logged user to save to and to
        // update in app.
        login("bruno@onplaces.example", "segredo2");
        UIComplements complements = Robolectric.buildActivity(UIComplements.class).setup().get();
        type(complements, R.id.etStatus, "Sempre no samba.");
        type(complements, R.id.etProfissao, "Músico");
        // Ticking both female and male is expected to save sexualPreference BOTH, and item 1 of
        // the relationship list to save SINGLE.
        complements.findViewById(R.id.cbFemale).performClick();
        complements.findViewById(R.id.cbMale).performClick();
        complements.findViewById(R.id.btRelacionamento).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        complements.getActionBar().getCustomView().findViewById(R.id.tvAction).performClick();
        waitFor(complements::isFinishing);

        assertEquals(UIMain.class, started(complements));
        JsonObject bruno = user("bruno@onplaces.example");
        assertEquals("Sempre no samba.", bruno.get("bio").getAsString());
        assertEquals("Músico", bruno.get("occupation").getAsString());
        assertEquals("BOTH", bruno.get("sexualPreference").getAsString());
        assertEquals("SINGLE", bruno.get("maritalStatus").getAsString());
        assertEquals("Músico", app.getUserLogged().getProfile().getOccupation());
    }

    @Test
    public void theSideMenuShowsTheSectionsMyPlacesAndUnreadCounters() throws Exception {
        // Records go into the server before the main screen starts: one place with a participation
        // for user 1, three notifications of which two are unread, and one unread message. Those
        // give the expected counters 2 and 1.
        JsonObject place = new JsonObject();
        place.addProperty("name", "Bar do Zé");
        int placeId = server.insert("places", place).get("id").getAsInt();
        server.insert("participations", json("{\"userId\":1,\"placeId\":" + placeId + "}"));
        server.insert("notifications", json("{\"userId\":1,\"read\":false}"));
        server.insert("notifications", json("{\"userId\":1,\"read\":false}"));
        server.insert("notifications", json("{\"userId\":1,\"read\":true}"));
        server.insert("messages", json("{\"toId\":1,\"read\":false}"));

        UIMain main = startMain();
        TextView notifications = (TextView) main.findViewById(R.id.tvMenuNotifications);
        // The counters fill in after the screen is up, so the test waits on the notifications text
        // and only then reads the messages text.
        waitFor(() -> notifications.getText().toString().equals("Notificações (2)"));
        assertEquals("Mensagens (1)", ((TextView) main.findViewById(R.id.tvMenuMessages)).getText().toString());
        assertEquals(placeId, app.getPlacesParticipate().get(0).getId());

        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        assertTrue(shown(main, R.id.svMenu));
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.tvMenuName)).getText().toString());
        // The first child of llMenuPlaces is the row for the first participated place.
        TextView myPlace = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.llMenuPlaces)).getChildAt(0);
        assertEquals("Bar do Zé", myPlace.getText().toString());
        myPlace.performClick();
        // Clicking a place must store an entry keyed by ParticipatingPlace's Class.toString in
        // fragmentBase's object-in-back, and must close the menu.
        assertTrue(main.fragmentBase.getObjectInBack().has(br.com.draririx.bo.ParticipatingPlace.class.toString()));
        assertFalse(shown(main, R.id.svMenu));
        // o Carregando... do local cobre a tela até ele chegar
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.tvMenuTimeLine).performClick();
        waitFor(() -> true);
        // From the timeline, back must finish the activity.
        main.back();
        assertTrue(main.isFinishing());
    }

    /**
     * Sets the whole text in one call rather than typing keys; the cast fails if the id is not an
     * EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    /**
     * Takes and removes the next started intent and returns null when there is none. A class name
     * that cannot be loaded becomes an IllegalStateException, so callers need not catch a checked
     * exception.
     */
    static Class<?> started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
