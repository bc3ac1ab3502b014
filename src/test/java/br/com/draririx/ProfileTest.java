/*
 * Robolectric tests drive the profile screen, its editing, photos and password forms, the
 * kinds-of-places preferences, the options and notification screens, friend invitations, the terms
 * pages and log-out, all against an in-process fake server. Each test seeds or reads that server's
 * tables (users, feed, settings, participations), clicks views, and polls with waitFor until the
 * app's background loads and saves have landed. Robolectric only records the activities an
 * activity starts, so the tests build each started activity from its recorded intent and hand
 * results back with receiveResult. The helpers share one path: myProfile logs in and opens the
 * profile, options opens the settings screen from it, and settings and preference read rows back.
 */
package br.com.draririx;

import static br.com.draririx.StartTest.started;
import static br.com.draririx.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Jobs 57-66: my profile and posts, editing it, photos, password, the kinds of places I like, the options, the
   notification preferences, inviting friends, the terms and policy pages, log-out. */
public class ProfileTest extends AppTest {

    /* Logs in as Ana and opens "Meu perfil" from the side menu, once its posts are shown. */
    private UIMain myProfile() throws Exception {
        UIMain main = startMain();
        // Runs right after startMain and before any menu tap, the same order the sign-up test uses
        // after building UIMain.
        locate();
        bar(main, R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuProfile).performClick();
        // The "no posts" placeholder counts as a child, so this also returns for a profile with no
        // posts, as the first test relies on.
        waitFor(() -> main.findViewById(R.id.llPosts) != null && ((ViewGroup) main.findViewById(R.id.llPosts)).getChildCount() > 0);
        return main;
    }

    private static View bar(android.app.Activity activity, int id) {
        // The screen's action buttons live in the action bar's custom view, not in the activity
        // layout, so lookups go through it.
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the window, including the action
        // bar's custom view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /* The options, opened from my profile's action bar as UIMain starts them (for a result). */
    private ActivityController<UIConfiguration> options(UIMain main) {
        bar(main, R.id.ivActionTwo).performClick();
        // Robolectric only records the start, so the request code is checked here and the activity
        // is built by hand from the recorded intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UIConfiguration.REQUEST_CODE, started.requestCode);
        ActivityController<UIConfiguration> options = Robolectric.buildActivity(UIConfiguration.class, started.intent).setup();
        // Waits until the latest dialog is dismissed, so the screen's settings load has finished
        // before callers read its switches.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return options;
    }

    private boolean preference(int userId, String name) {
        // Throws if the user has no settings row or the key is absent, so callers must wait for a
        // save before reading.
        return settings(userId).getAsJsonObject("userPreference").get(name).getAsBoolean();
    }

    private JsonObject settings(int userId) {
        // Linear scan of the fake server's table; the first row whose userId matches wins, and
        // null means the user has no row yet.
        for (JsonElement row : server.table("settings")) {
            if (row.getAsJsonObject().get("userId").getAsInt() == userId) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /* Taps the chips of these kinds of places on a preferences screen. */
    private static void choose(ViewGroup chips, String... names) {
        // Each name is matched against every chip, so a name given twice taps its chip twice and a
        // name with no chip is skipped without failing.
        for (String name : names) {
            for (int i = 0; i < chips.getChildCount(); i++) {
                View chip = chips.getChildAt(i);
                if (text(chip, R.id.tvPreferences).equals(name)) {
                    chip.findViewById(R.id.llButton).performClick();
                }
            }
        }
    }

    @Test
    public void myProfileShowsMeAndMyPostsAndOpinions() throws Exception {
        UIMain main = myProfile();
        assertEquals("Ana Souza", text(main, R.id.tvTitle));
        assertEquals("Amo cafés e livrarias.", text(main, R.id.tvStatus));
        assertEquals("1", text(main, R.id.tvNumberPhotos));
        // Age is computed from the seeded birth date against today, so the expectation does not go
        // stale as time passes.
        assertEquals(Period.between(LocalDate.of(1990, 2, 14), LocalDate.now()).getYears() + " anos", text(main, R.id.tvAge));
        assertEquals("Solteiro(a)", text(main, R.id.tvRelationship));
        assertEquals("Arquiteta", text(main, R.id.tvEntrepreneur));
        // A profile with no feed rows shows a single text placeholder instead of post views.
        assertEquals("Não existem posts", ((TextView) ((ViewGroup) main.findViewById(R.id.llPosts)).getChildAt(0)).getText().toString());

        // Seeds a place, then a post and an opinion by the logged-in user (creatorId 1), each
        // referencing that place through placeId.
        int place = server.insert("places", json("{\"name\":\"Café Girondino\"}")).get("id").getAsInt();
        int post = server.insert("feed", json("{\"feedType\":\"POST\",\"text\":\"Que café!\",\"placeId\":" + place
                + ",\"creatorId\":1,\"creationDate\":\"2024-05-01T10:00:00.000Z\"}")).get("id").getAsInt();
        int opinion = server.insert("feed", json("{\"feedType\":\"OPINION\",\"type\":\"POSITIVE_RECOMMENDATION\","
                + "\"text\":\"Recomendo o pão de queijo.\",\"placeId\":" + place + ",\"creatorId\":1,"
                + "\"creationDate\":\"2024-05-02T10:00:00.000Z\"}")).get("id").getAsInt();
        // A post by another user at the same place; it must not appear, which the wait for exactly
        // two children checks.
        server.insert("feed", json("{\"feedType\":\"POST\",\"text\":\"Do Bruno\",\"placeId\":" + place + ",\"creatorId\":2}"));
        server.insert("likes", json("{\"feedId\":" + post + ",\"userId\":2}"));
        server.insert("comments", json("{\"feedId\":" + post + ",\"creatorId\":2,\"text\":\"Verdade!\"}"));
        // One agreement on the opinion and one like plus one comment on the post feed the counters
        // asserted below.
        server.insert("agreements", json("{\"feedId\":" + opinion + ",\"userId\":2,\"type\":\"AGREE\"}"));

        // Opening the profile again reloads the feed from the server with the rows just inserted.
        main.findViewById(R.id.tvMenuProfile).performClick();
        idle();
        ViewGroup posts = (ViewGroup) main.findViewById(R.id.llPosts);
        waitFor(() -> posts.getChildCount() == 2);
        // The opinion has the later creation timestamp and comes first, so the list is newest
        // first.
        View first = posts.getChildAt(0);
        assertEquals("Recomendo o pão de queijo.", text(first, R.id.tvRecommendText));
        assertEquals("Recomendo", text(first, R.id.tvIsRecommend));
        assertEquals("Café Girondino", text(first, R.id.tvLocation));
        // With one AGREE row and no disagreements the counters read one and zero.
        assertEquals("1 concordou", text(first, R.id.tvCount1));
        assertEquals("0 discordaram", text(first, R.id.tvCount2));
        View second = posts.getChildAt(1);
        assertEquals("Que café!", text(second, R.id.tvRecommendText));
        assertEquals("Ana Souza", text(second, R.id.tvRecommendName));
        // A count of one uses the singular label for both likes and comments.
        assertEquals("1 curtida", text(second, R.id.tvCount1));
        assertEquals("1 comentário", text(second, R.id.tvCount2));
    }

    @Test
    public void editingMyProfileSavesItAndANewMainPhoto() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        assertEquals("EDITAR PERFIL", text(main, R.id.tvTitle));
        // The birthday button shows the stored date as day/month/year.
        assertEquals("14/02/1990", text(main, R.id.btBirthday));
        type(main, R.id.etName, "Ana Souza Reis");
        type(main, R.id.etUser, "ana.reis@onplaces.example");
        main.findViewById(R.id.btBirthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1991, 2, 20);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(main, R.id.etProfissao, "Urbanista");
        main.findViewById(R.id.llProfile).performClick();
        // Item 1 of the photo dialog is the gallery pick that pickPhoto answers.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(main);
        // the camera opened and cancelled leaves the photo picked
        main.findViewById(R.id.llProfile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The cancelled result carries no data intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        bar(main, R.id.tvAction).performClick();
        // The edit button reappearing means the save finished and the profile screen is back.
        waitFor(() -> main.findViewById(R.id.btEditProfile) != null);

        JsonObject ana = user("ana.reis@onplaces.example");
        assertEquals("Ana Souza Reis", ana.get("name").getAsString());
        assertEquals("20/03/1991", ana.get("dateOfBirth").getAsString());
        // Gender was not touched in the form, so the saved value is the one already stored.
        assertEquals("female", ana.get("gender").getAsString());
        assertEquals("Urbanista", ana.get("occupation").getAsString());
        assertTrue(ana.get("photoUrl").getAsString().startsWith(server.url("photos/")));
        // The uploaded photo has exactly the byte length of the cached image file, showing that
        // file's bytes were what was sent.
        assertEquals(new File(app.getCacheDir(), "foto.jpg").length(),
                new URL(ana.get("photoUrl").getAsString()).openStream().readAllBytes().length);
        assertEquals("Ana Souza Reis", text(main, R.id.tvTitle));
        assertEquals("Urbanista", text(main, R.id.tvEntrepreneur));
        // The in-memory logged-in user is updated with the new photo URL, not only the server row.
        assertEquals(ana.get("photoUrl").getAsString(), app.getUserLogged().getProfile().getPhotoUrl());

        // "Editar perfil" again shows what was saved
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        assertEquals("ana.reis@onplaces.example 20/03/1991", text(main, R.id.etUser) + " " + text(main, R.id.btBirthday));
        assertTrue(((CheckBox) main.findViewById(R.id.cbMale)).isChecked());
    }

    /* A gallery that has no file for the photo picked. */
    public static class EmptyGallery extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the data column but zero rows, so any lookup of the picked image's
            // file path finds nothing.
            return new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void aPhotoTheGalleryHasNoFileForLeavesTheMainPhoto() throws Exception {
        UIMain main = myProfile();
        String photo = user("ana@onplaces.example").get("photoUrl").getAsString();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        main.findViewById(R.id.llProfile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Registered under the "media" authority so the content URI below resolves to this
        // provider.
        Robolectric.setupContentProvider(EmptyGallery.class, "media");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        bar(main, R.id.tvAction).performClick();
        waitFor(() -> main.findViewById(R.id.btEditProfile) != null);
        // With no file to upload, saving keeps the previous main photo URL.
        assertEquals(photo, user("ana@onplaces.example").get("photoUrl").getAsString());
    }

    @Test
    public void extraPhotosAreAddedAndRemoved() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        assertEquals("Remover", text(main, R.id.tvPicture1));
        // One photo reads 20% and two read 40% below, so each photo adds twenty points to the
        // label.
        assertEquals("FOTOS (20%)", text(main, R.id.tvPctPictures));

        main.findViewById(R.id.ivPicture2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(main);
        waitFor(() -> text(main, R.id.tvPicture2).equals("Remover"));
        assertEquals("FOTOS (40%)", text(main, R.id.tvPctPictures));
        // Index 1 of the server's photos array is the photo just added after the existing one.
        String added = user("ana@onplaces.example").getAsJsonArray("photos").get(1).getAsString();
        assertEquals(added, app.getUserLogged().getProfile().getPhotos().get(1));

        // removing the first, the second takes its place
        main.findViewById(R.id.ivPicture1).performClick();
        waitFor(() -> text(main, R.id.tvPicture2).equals("Adicionar"));
        assertEquals("Remover", text(main, R.id.tvPicture1));
        assertEquals("FOTOS (20%)", text(main, R.id.tvPctPictures));
        // After removal the server array holds only the added photo, now at index 0.
        assertEquals("[\"" + added + "\"]", user("ana@onplaces.example").getAsJsonArray("photos").toString());
        assertEquals(added, app.getUserLogged().getProfile().getPhotos().get(0));
    }

    @Test
    public void changingMyPasswordLetsMeLogInWithTheNewOne() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        main.findViewById(R.id.btUpdatePassword).performClick();
        idle();
        assertEquals("ALTERAR SENHA", text(main, R.id.tvTitle));
        type(main, R.id.etPassword, "segredo1");
        type(main, R.id.etNewPassword1, "novasenha");
        type(main, R.id.etNewPassword2, "novasenha");
        bar(main, R.id.tvAction).performClick();
        waitFor(() -> main.findViewById(R.id.btUpdatePassword) != null);

        // The fake server stores the password as sent, so the row can be compared with the new
        // value directly.
        assertEquals("novasenha", user("ana@onplaces.example").get("password").getAsString());
        // Logging in with the new password is the end-to-end check that the change took.
        login("ana@onplaces.example", "novasenha");
    }

    @Test
    public void theKindsOfPlacesILikeAreSavedAndShownAgain() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btPreferences).performClick();
        // Fourteen chips mean the kinds of places finished loading; choosing before that would
        // find no chips.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.flPreferences)).getChildCount() == 14);
        assertEquals("PREFERÊNCIAS", text(main, R.id.tvTitle));
        // Four taps with one name repeated; the expected list below holds two ids, joined with
        // ";".
        choose((ViewGroup) main.findViewById(R.id.flPreferences), "Francês", "Boteco", "Cinema", "Boteco");
        bar(main, R.id.tvAction).performClick();
        waitFor(() -> main.findViewById(R.id.btPreferences) != null);
        assertEquals("7;8", settings(1).get("subcategoryList").getAsString());

        // reopened, the screen shows them chosen: finishing at once sends them again
        main.findViewById(R.id.btPreferences).performClick();
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.flPreferences)).getChildCount() == 14);
        bar(main, R.id.tvAction).performClick();
        waitFor(() -> main.findViewById(R.id.btPreferences) != null);
        assertEquals("7;8", settings(1).get("subcategoryList").getAsString());

        // finishing before they are shown leaves them as they were
        main.findViewById(R.id.btPreferences).performClick();
        bar(main, R.id.tvAction).performClick();
        // Back on the profile, the title shows the user's name again.
        waitFor(() -> text(main, R.id.tvTitle).equals("Ana Souza"));
        assertEquals("7;8", settings(1).get("subcategoryList").getAsString());
    }

    @Test
    public void afterSignUpIChooseTheKindsOfPlacesILikeFirst() throws Exception {
        // Logs in as the second seeded user, whose settings are read back below under userId 2.
        login("bruno@onplaces.example", "segredo2");
        UIComplements complements = Robolectric.buildActivity(UIComplements.class).setup().get();
        // Confirming the sign-up complements screen starts UIMain, whose recorded intent builds
        // the next activity.
        bar(complements, R.id.tvActionOne).performClick();
        Intent toMain = shadowOf(complements).getNextStartedActivity();
        UIMain main = Robolectric.buildActivity(UIMain.class, toMain).setup().get();
        locate();
        // After locating, UIMain itself starts the preferences screen for this user.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UIPreferences.class.getName(), next.getComponent().getClassName());

        UIPreferences preferences = Robolectric.buildActivity(UIPreferences.class, next).setup().get();
        waitFor(() -> ((ViewGroup) preferences.findViewById(R.id.flPreferences)).getChildCount() == 14);
        choose((ViewGroup) preferences.findViewById(R.id.flPreferences), "Pizzaria", "Show");
        bar(preferences, R.id.tvAction).performClick();
        // The screen finishes itself once the save succeeds, then shows a success toast.
        waitFor(preferences::isFinishing);
        assertEquals("Preferências salvas com sucesso.", ShadowToast.getTextOfLatestToast());
        // Two names chosen give two ids in the saved list.
        assertEquals("1;14", settings(2).get("subcategoryList").getAsString());
    }

    @Test
    public void kindsOfPlacesThatFailedToLoadAreNotSentEmpty() throws Exception {
        login("ana@onplaces.example", "segredo1");
        // Seeds an existing list that a failed load must not replace.
        server.insert("settings", json("{\"userId\":1,\"subcategoryList\":\"7;8\"}"));
        // uma categoria sem subcategorias: o servidor não monta a lista
        server.insert("categories", json("{\"id\":99,\"name\":\"Sem subcategorias\"}"));
        UIPreferences preferences = Robolectric.buildActivity(UIPreferences.class).setup().get();
        // The hidden progress bar marks the load as ended, here with a failure.
        waitFor(() -> !shown(preferences, R.id.pbPreferencias));
        bar(preferences, R.id.tvAction).performClick();
        // Lets any save the confirm tap queued run before the row is checked.
        drainAsyncTasks();
        assertEquals("7;8", settings(1).get("subcategoryList").getAsString());
    }

    @Test
    public void theOptionsShowMySettingsAndSaveThemWhenILeave() throws Exception {
        UIMain main = myProfile();
        // Inserted after the profile opens but before the options open, so the options' load reads
        // this row.
        server.insert("settings", json("{\"userId\":1,\"subcategoryList\":\"\",\"userPreference\":"
                + "{\"automaticallyParticipate\":true,\"notifyMyFriends\":false,\"notifyNewMessage\":true}}"));
        ActivityController<UIConfiguration> controller = options(main);
        UIConfiguration options = controller.get();
        assertEquals("OPÇÕES", text(options, R.id.tvTitle));
        Switch automatically = (Switch) options.findViewById(R.id.swAutoParticipate);
        Switch friends = (Switch) options.findViewById(R.id.swAvisarAmigos);
        assertTrue(automatically.isChecked());
        assertFalse(friends.isChecked());

        // Both switches flip; nothing is saved yet, the save happens when the screen is torn down.
        automatically.performClick();
        friends.performClick();
        bar(options, R.id.ivAction).performClick();
        // Pausing, stopping and destroying the controller runs the save, which completes
        // asynchronously, hence the waitFor.
        controller.pause().stop().destroy();
        waitFor(() -> !preference(1, "automaticallyParticipate"));
        // The untouched notifyNewMessage keeps its seeded true value.
        assertTrue(preference(1, "notifyMyFriends"));
        assertTrue(preference(1, "notifyNewMessage"));
    }

    @Test
    public void theOptionsThatFailedToLoadTakeNoTapOnTheirSwitches() throws Exception {
        UIMain main = myProfile();
        // A userPreference that is not a JSON object makes the load fail with an error toast.
        server.insert("settings", json("{\"userId\":1,\"subcategoryList\":\"\",\"userPreference\":\"?\"}"));
        UIConfiguration options = options(main).get();
        assertEquals("Erro ao carregar preferências", ShadowToast.getTextOfLatestToast());
        options.findViewById(R.id.swAutoParticipate).performClick();
        options.findViewById(R.id.swAvisarAmigos).performClick();
        options.findViewById(R.id.llPrefNotificacoes).performClick();
        // With the load failed, taps on the switches and the notifications row start nothing.
        assertNull(shadowOf(options).getNextStartedActivityForResult());
    }

    @Test
    public void notificationPreferencesAreSavedAndGoBackToTheOptions() throws Exception {
        UIMain main = myProfile();
        ActivityController<UIConfiguration> controller = options(main);
        UIConfiguration options = controller.get();
        options.findViewById(R.id.llPrefNotificacoes).performClick();
        // The notification screen is started for a result, so its settings can travel back to the
        // options.
        IntentForResult started = shadowOf(options).getNextStartedActivityForResult();
        ActivityController<UIPrefNotification> notificationsController =
                Robolectric.buildActivity(UIPrefNotification.class, started.intent).setup();
        UIPrefNotification notifications = notificationsController.get();
        assertEquals("PREFERÊNCIAS DE NOTIFICAÇÕES", text(notifications, R.id.tvTitle));
        Switch messages = (Switch) notifications.findViewById(R.id.swNovasMensagens);
        // The new-messages switch starts checked, matching notifyNewMessage true.
        assertTrue(messages.isChecked());
        messages.performClick();
        notifications.findViewById(R.id.swOportunidadesProximas).performClick();
        bar(notifications, R.id.ivAction).performClick();
        assertTrue(notifications.isFinishing());
        // Robolectric does not deliver results between activities, so the finished screen's result
        // code and intent are passed to the options by hand.
        shadowOf(options).receiveResult(started.intent, shadowOf(notifications).getResultCode(),
                shadowOf(notifications).getResultIntent());
        notificationsController.pause().stop().destroy();
        waitFor(() -> !preference(1, "notifyNewMessage") && !preference(1, "notifyOpportunity"));
        // notifyNewLike was not touched on the notification screen and stays true.
        assertTrue(preference(1, "notifyNewLike"));

        // the options got them back: leaving them sends them again, with their own change
        options.findViewById(R.id.swAvisarAmigos).performClick();
        // Destroying the options saves again; the notification values it got back must survive,
        // together with its own switch change.
        controller.pause().stop().destroy();
        waitFor(() -> !preference(1, "notifyMyFriends"));
        assertFalse(preference(1, "notifyNewMessage"));
        assertFalse(preference(1, "notifyOpportunity"));
    }

    @Test
    public void invitingFriendsBySmsWhatsAppFacebookAndTwitter() throws Exception {
        UIConfiguration options = options(myProfile()).get();
        options.findViewById(R.id.llConvideAmigos).performClick();
        UIConvideAmigos invite = Robolectric.buildActivity(UIConvideAmigos.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals("CONVIDE AMIGOS", text(invite, R.id.tvTitle));

        invite.findViewById(R.id.llContatos).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The contacts option opens an sms: URI with the invitation text as the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Baixe agora o aplicativo OnPlaces"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package lets the share path take over instead of the not-installed toast.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        invite.findViewById(R.id.llWhatsApp).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, so
        // the target package is read from the inner intent.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Confira o aplicativo OnPlaces."));

        // entrou com o Facebook
        Session.setActiveSession(new Session("token", new ArrayList<String>()));
        SimpleFacebook.published.clear();
        invite.findViewById(R.id.llFacebook).performClick();
        // Resetting the session keeps it from leaking into later tests.
        Session.setActiveSession(null);
        assertEquals("Compartilhado com sucesso!", message());
        assertEquals("OnPlaces", SimpleFacebook.published.get(0).name);
        assertTrue(SimpleFacebook.published.get(0).message.contains("Confira o aplicativo OnPlaces."));

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // A resolver entry for plain-text ACTION_SEND lets the app find this composer activity and
        // target it by component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        invite.findViewById(R.id.llTwitter).performClick();
        Intent tweet = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("Confira o aplicativo OnPlaces."));
    }

    @Test
    public void theTermsOfUseAndPrivacyPolicyAreTheServersPages() throws Exception {
        UIConfiguration options = options(myProfile()).get();
        // Parallel arrays: index i pairs each link with its title, server path and page heading.
        int[] links = {R.id.llTermosDeUso, R.id.llPoliticaPrivacidade};
        String[] titles = {"TERMOS DE USO", "POLÍTICA DE PRIVACIDADE"};
        String[] paths = {"termsOfUse", "privacyPolicy"};
        String[] headings = {"Termos de uso", "Política de privacidade"};
        for (int i = 0; i < links.length; i++) {
            options.findViewById(links[i]).performClick();
            UITermsAndPolicy page = Robolectric.buildActivity(UITermsAndPolicy.class,
                    shadowOf(options).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], text(page, R.id.tvTitle));
            // The WebView's last loaded URL must be the server's page for that path.
            String url = shadowOf((WebView) page.findViewById(R.id.wvTermsAndPolicy)).getLastLoadedUrl();
            assertEquals(server.url(paths[i]), url);
            // The page is fetched directly to check its content type and heading.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            assertEquals("text/html; charset=UTF-8", http.getContentType());
            assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                    .contains("<h1>" + headings[i] + "</h1>"));
        }
    }

    @Test
    public void loggingOutLeavesMyPlacesAndGoesBackToTheStart() throws Exception {
        int place = server.insert("places", json("{\"name\":\"Bar do Zé\"}")).get("id").getAsInt();
        server.insert("participations", json("{\"userId\":1,\"placeId\":" + place + "}"));
        server.insert("participations", json("{\"userId\":2,\"placeId\":" + place + "}"));
        // Counted after seeding both users' participations, so the expected count after log-out is
        // one less.
        int participations = server.table("participations").size();
        UIMain main = myProfile();
        UIConfiguration options = options(main).get();
        options.findViewById(R.id.btSair).performClick();
        waitFor(options::isFinishing);
        assertEquals(UIConfiguration.RESULT, shadowOf(options).getResultCode());
        // Log-out removes only the logged-in user's participation, leaving the second user's row.
        assertEquals(participations - 1, server.table("participations").size());
        assertFalse(server.table("participations").toString().contains("\"userId\":1,"));

        // The options' result is delivered to the profile by hand; on that result code it starts
        // the splash screen and finishes.
        shadowOf(main).receiveResult(new Intent(main, UIConfiguration.class), UIConfiguration.RESULT, null);
        assertEquals(UISplash.class, started(main));
        assertTrue(main.isFinishing());
        // Log-out also clears the stored token and logged-in user.
        assertNull(app.getToken());
        assertNull(app.getUserLogged());
    }

    @Test
    public void editingMyProfileRefusesAnEmptyNameOrEmail() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        type(main, R.id.etName, "");
        type(main, R.id.etUser, "");
        bar(main, R.id.tvAction).performClick();
        // Both empty fields are reported together in one message, and nothing reaches the server.
        assertEquals("- E-mail inválido\n- Nome inválido", message());
        assertEquals("Ana Souza", user("ana@onplaces.example").get("name").getAsString());
        assertEquals("EDITAR PERFIL", text(main, R.id.tvTitle));
    }

    @Test
    public void changingThePasswordChecksEachFieldAndTheServerRefusesAWrongOne() throws Exception {
        UIMain main = myProfile();
        main.findViewById(R.id.btEditProfile).performClick();
        idle();
        main.findViewById(R.id.btUpdatePassword).performClick();
        idle();
        // The same confirm button is tapped after each field is filled, to see each check in turn.
        View confirm = bar(main, R.id.tvAction);
        confirm.performClick();
        // Fields are checked in order, and each tap reports only the first problem found.
        assertEquals("Digite sua senha atual", message());
        type(main, R.id.etPassword, "errada");
        confirm.performClick();
        assertEquals("Digite sua nova senha", message());
        type(main, R.id.etNewPassword1, "novasenha");
        confirm.performClick();
        assertEquals("Digite sua confirmação da nova senha", message());
        type(main, R.id.etNewPassword2, "outrasenha");
        confirm.performClick();
        // Mismatched new passwords are refused locally before any request.
        assertEquals("Senha e confirmação de senha não conferem", message());

        type(main, R.id.etNewPassword2, "novasenha");
        confirm.performClick();
        // With every field valid the request is sent, and the server refuses the wrong current
        // password with a toast.
        waitFor(() -> "Senha atual incorreta.".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password and the screen stay as they were.
        assertEquals("segredo1", user("ana@onplaces.example").get("password").getAsString());
        assertEquals("ALTERAR SENHA", text(main, R.id.tvTitle));
    }

    @Test
    public void invitingWithoutWhatsAppOrTheTwitterApp() {
        // Built without an intent or login, since this test only exercises the share buttons.
        UIConvideAmigos invite = Robolectric.buildActivity(UIConvideAmigos.class).setup().get();
        invite.findViewById(R.id.llWhatsApp).performClick();
        assertEquals("WhatsApp não instalado.", ShadowToast.getTextOfLatestToast());
        // Without the messaging app's package installed, a toast is shown and no activity is
        // started.
        assertNull(shadowOf(invite).getNextStartedActivity());

        invite.findViewById(R.id.llTwitter).performClick();
        // With no resolver entry for the composer, the app falls back to a web intent whose text
        // query carries the invitation and also shows a toast.
        Uri web = shadowOf(invite).getNextStartedActivity().getData();
        assertEquals("twitter.com", web.getHost());
        assertTrue(web.getQueryParameter("text").contains("Confira o aplicativo OnPlaces."));
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());
    }
}
