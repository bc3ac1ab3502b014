/*
 * Exercises the notifications, opportunities and push handling of the main activity against the
 * test server. Seed users act through as, which logs in over the server's API and sends a raw
 * authenticated HTTP call, so their actions create server-side notifications that the app then
 * loads; othersDid builds the usual three for the first user. menu opens a side-menu section, list
 * and row reach the ListView inside a pull-to-refresh view and build rows from its adapter, and
 * texts and shows poll those rows until they match. Server state is also read and changed
 * directly, through server and user, to check read flags or break a session.
 */
package br.com.draririx;

import static br.com.draririx.PlacesTest.drag;
import static br.com.draririx.PlacesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.draririx.helper.Network;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.OnPlacesServer;

/* Jobs 51-56: my notifications (made by what others did to my post and opinion), opening and deleting them, pushes,
   the nearby opportunities and an opportunity's place. */
public class NotificationsTest extends AppTest {

    /**
     * Texts the server writes for a like, a comment and an agreement by the second seed user; the
     * app lists them newest first.
     */
    static final String LIKED = "Bruno Lima curtiu sua publicação.";
    static final String COMMENTED = "Bruno Lima comentou sua publicação.";
    static final String AGREED = "Bruno Lima concordou com sua opinião.";

    /* A call to the server as a seed user (ana, bruno or carla), who logs in through the server's API first (the app
       keeps its own session); its status. */
    static int as(String who, String method, String path, String body) throws Exception {
        // The third seed user logs in through the social-login form with an access token; the
        // others send a password chosen by user.
        String login = who.equals("carla") ? "\"facebookUser\":true,\"facebookInfo\":{\"accessToken\":\"fb\"}"
                : "\"password\":\"" + (who.equals("ana") ? "segredo1" : "segredo2") + "\"";
        // The token from this login response authorises the direct call below.
        String token = json(Network.post("user/login", "{\"user\":{\"email\":\"" + who + "@onplaces.example\"," + login + "}}", false))
                .get("access_token").getAsString();
        // A plain HttpURLConnection goes straight to the server's URL for the path, outside the
        // app.
        HttpURLConnection call = (HttpURLConnection) new URL(OnPlacesServer.start().url(path)).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            call.setDoOutput(true);
            // setDoOutput must come before getOutputStream; the body is sent as UTF-8 JSON only
            // when one is given.
            call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, so the server has acted when
        // this returns; error statuses such as 404 come back as a number, not an exception.
        return call.getResponseCode();
    }

    /* Ana's post and opinion at Paris 6 (feed 5 and 6); Bruno likes and comments on the post and agrees with the
       opinion (Ana's notifications 1-3). */
    private void othersDid() throws Exception {
        // Feed ids 5 and 6 and notification ids 1 to 3 hold only because these calls run in this
        // order against the seeded server.
        as("ana", "POST", "place/1/post", "{\"post\":{\"text\":\"Quem vem para o jazz?\"}}");
        as("ana", "POST", "place/1/opinion", "{\"opinion\":{\"type\":\"POSITIVE_RECOMMENDATION\",\"text\":\"Adorei o petit gâteau.\"}}");
        as("bruno", "POST", "post/5/like", null);
        as("bruno", "POST", "post/5/comment", "{\"text\":\"Eu vou!\"}");
        as("bruno", "POST", "opinion/6/agreement/agree", null);
    }

    /* A section of the side menu, opened from the action bar. */
    static void menu(UIMain main, int item) {
        // The menu icon sits in the action bar's custom view; idle runs the main looper so the
        // chosen screen is up before the caller looks.
        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        main.findViewById(item).performClick();
        idle();
    }

    static ListView list(UIMain main, int id) {
        // The pull-to-refresh wrapper holds the real ListView, which carries the adapter and the
        // footer.
        return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
    }

    static View row(UIMain main, int list, int position) {
        // A new row view is built from the adapter with no view to recycle, so it shows current
        // data even for rows scrolled off screen.
        return list(main, list).getAdapter().getView(position, null, list(main, list));
    }

    /* A text of each row of a list, top to bottom. */
    static List<String> texts(UIMain main, int list, int text) {
        List<String> texts = new ArrayList<>();
        // A list missing from the current layout, or one with no adapter yet, gives an empty list,
        // so waitFor can keep polling across screen changes.
        ListView view = main.findViewById(list) == null ? null : list(main, list);
        // Footer views such as the loading row are left out of the count: five opportunities plus
        // a footer read as five texts.
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            texts.add(text(row(main, list, i), text));
        }
        return texts;
    }

    void shows(UIMain main, int list, int text, String... texts) {
        try {
            // On timeout the AssertionError is caught and assertEquals repeats the check, so the
            // failure reports both lists.
            waitFor(() -> texts(main, list, text).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(texts), texts(main, list, text));
        }
    }

    void shows(UIMain main, String... notifications) {
        // Reads the text of each row in the notifications list.
        shows(main, R.id.pllvNotifications, R.id.tvText, notifications);
    }

    static String title(UIMain main) {
        return text(main.getActionBar().getCustomView(), R.id.tvTitle);
    }

    private boolean read(int id) {
        // Reads the flag straight from the server's table, not from the app.
        return server.find("notifications", id).get("read").getAsBoolean();
    }

    @Test
    public void myNotificationsShowWhatOthersDidToMyItemsTheNewestFirstAndUnreadHighlighted() throws Exception {
        othersDid();
        // Marking notification 1 read leaves two unread, which the menu label counts as (2).
        server.find("notifications", 1).addProperty("read", true);
        UIMain main = startMain();
        locate();
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tvMenuNotifications).equals("Notificações (2)"));
        menu(main, R.id.tvMenuNotifications);
        // Newest first: the agreement (3), the comment (2), then the like (1).
        shows(main, AGREED, COMMENTED, LIKED);
        assertEquals("NOTIFICAÇÕES", title(main));
        // Row 1 is the unread comment and gets the highlight colour; row 2 is the read like and
        // has no background.
        assertEquals(Color.parseColor("#ECEEF5"), ((ColorDrawable) row(main, R.id.pllvNotifications, 1).getBackground()).getColor());
        assertNull(row(main, R.id.pllvNotifications, 2).getBackground());

        // Bruno now likes the opinion too: a pull shows it
        as("bruno", "POST", "post/6/like", null);
        // Dragging down from near the top of the list starts a pull-to-refresh.
        drag(main.findViewById(R.id.pllvNotifications), 10, 400);
        shows(main, "Bruno Lima curtiu sua opinião.", AGREED, COMMENTED, LIKED);

        // a pull that fails keeps the list and says so
        user("ana@onplaces.example").remove("access_token");
        drag(main.findViewById(R.id.pllvNotifications), 10, 400);
        waitFor(() -> "Erro ao acessar o servidor".equals(ShadowToast.getTextOfLatestToast()));
        shows(main, "Bruno Lima curtiu sua opinião.", AGREED, COMMENTED, LIKED);
    }

    @Test
    public void openingANotificationShowsItsPostOrOpinionAndReadsItAndThoseBeforeIt() throws Exception {
        othersDid();
        // Ana at Paris 6 opens her notifications from its menu
        UIMain main = PeopleTest.atParis6(this);
        // On this screen the side menu opens through the left action-bar item instead of ivMenu.
        main.getActionBar().getCustomView().findViewById(R.id.llItemLeft).performClick();
        main.findViewById(R.id.tvMenuNotifications).performClick();
        shows(main, AGREED, COMMENTED, LIKED);

        // Row 1 is notification 2; opening it marks notifications 1 and 2 read, leaves the newer 3
        // unread, and drops the menu count to one.
        row(main, R.id.pllvNotifications, 1).performClick();
        waitFor(() -> title(main).equals("PUBLICAÇÃO"));
        ViewGroup post = (ViewGroup) main.findViewById(R.id.llPostComments);
        assertEquals("Quem vem para o jazz?", text(post.getChildAt(0), R.id.tvRecommendText));
        assertEquals("Eu vou!", text(post.getChildAt(1), R.id.tvRecommendText));
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(read(1), read(2), read(3)));
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tvMenuNotifications).equals("Notificações (1)"));

        // a comment sent from a phone in São Paulo's time reads as just sent
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is changed only around the send and restored in finally, so later
        // tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            StartTest.type(main, R.id.etComentario, "Até lá!");
            main.findViewById(R.id.btEnviar).performClick();
            // The post plus two comments makes three children, and the new comment is expected
            // right below the post.
            waitFor(() -> post.getChildCount() == 3);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("Agora", text(post.getChildAt(1), R.id.tvRecommendTime));

        main.back();
        shows(main, AGREED, COMMENTED, LIKED);
        row(main, R.id.pllvNotifications, 0).performClick();
        waitFor(() -> title(main).equals("OPINIÃO"));
        assertEquals("Adorei o petit gâteau.", text(main.getWindow().getDecorView(), R.id.tvRecommendText));
        assertEquals("Recomendo", text(main.getWindow().getDecorView(), R.id.tvIsRecommend));
        // Opening the opinion row marks notification 3 read as well.
        assertTrue(read(3));

        // Ana agrees with the opinion and takes it back: it reads as before
        View opinion = main.getWindow().getDecorView();
        // Label and count are read together three times: before, after agreeing, and after taking
        // the agreement back.
        assertEquals("Concordar 1 concordou", text(opinion, R.id.tvAgree) + " " + text(opinion, R.id.tvAgreeCount));
        opinion.findViewById(R.id.llAgree).performClick();
        waitFor(() -> (text(opinion, R.id.tvAgree) + " " + text(opinion, R.id.tvAgreeCount)).equals("Concordo 2 concordaram"));
        opinion.findViewById(R.id.llAgree).performClick();
        waitFor(() -> (text(opinion, R.id.tvAgree) + " " + text(opinion, R.id.tvAgreeCount)).equals("Concordar 1 concordou"));

        // Carla likes Ana at Paris 6: her notification opens her profile
        as("carla", "POST", "place/1/user/1/like", null);
        main.back();
        shows(main, "Carla Dias curtiu seu perfil.", AGREED, COMMENTED, LIKED);
        row(main, R.id.pllvNotifications, 0).performClick();
        waitFor(() -> title(main).equals("Carla Dias"));
        assertEquals("Jornalista", text(main.getWindow().getDecorView(), R.id.tvEntrepreneur));
        // Opening the profile notification marks it read.
        assertTrue(read(4));
        main.back();
        shows(main, "Carla Dias curtiu seu perfil.", AGREED, COMMENTED, LIKED);
    }

    @Test
    public void aLongPressDeletesANotificationOnceConfirmedAndAnEmptyListSaysSo() throws Exception {
        as("ana", "POST", "place/1/post", "{\"post\":{\"text\":\"Quem vem para o jazz?\"}}");
        as("bruno", "POST", "post/5/like", null);
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuNotifications);
        shows(main, LIKED);

        // a finger held on the row: the press opens nothing and reads nothing
        View row = list(main, R.id.pllvNotifications).getChildAt(0);
        // A held touch: the main looper is idled for one second between ACTION_DOWN and ACTION_UP,
        // so the pending long-press fires instead of a click.
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("Deseja realmente apagar a notificação?", message());
        // Cancelling leaves the screen, the read flag and the server row as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drainAsyncTasks();
        assertEquals("NOTIFICAÇÕES", title(main));
        assertFalse(read(1));
        assertEquals(1, server.table("notifications").size());
        // performLongClick reaches the same dialog, and confirming deletes the notification on the
        // server.
        list(main, R.id.pllvNotifications).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the last row is deleted, the empty-state view shows and the list has no rows.
        waitFor(() -> shown(main, R.id.tvEmptyNotifications));
        assertEquals(0, server.table("notifications").size());
        shows(main);
    }

    @Test
    public void onlyWhatOthersDidToMyItemsNotifiesMeAndOnlyMyNotificationsAreMineToReadOrDelete() throws Exception {
        othersDid();
        // Ana's own like, and Bruno's comment on Carla's post, make no notification of Ana's
        as("ana", "POST", "post/5/like", null);
        as("bruno", "POST", "post/3/comment", "{\"text\":\"Bis!\"}");
        as("ana", "POST", "post/3/like", null);
        List<String> made = new ArrayList<>();
        // Collects the userId and text of each notification row, in table order.
        for (JsonElement n : server.table("notifications")) {
            made.add(n.getAsJsonObject().get("userId").getAsInt() + " " + n.getAsJsonObject().get("text").getAsString());
        }
        assertEquals(Arrays.asList("1 " + LIKED, "1 " + COMMENTED, "1 " + AGREED, "3 Bruno Lima comentou sua publicação.",
                "3 Ana Souza curtiu sua publicação."), made);

        // Carla reads and deletes hers; Ana's stay as they were
        as("carla", "PUT", "user/notification/until/5/read", null);
        assertEquals(Arrays.asList(false, false, false, true, true), Arrays.asList(read(1), read(2), read(3), read(4), read(5)));
        // Deleting another user's notification returns 404 and removes nothing; deleting one's own
        // returns 200, so the table drops from five rows to four.
        assertEquals(404, as("carla", "DELETE", "user/notification/1", null));
        assertEquals(200, as("carla", "DELETE", "user/notification/4", null));
        assertEquals(4, server.table("notifications").size());
        assertNull(server.find("notifications", 4));
    }

    @Test
    public void theNearbyOpportunitiesComeFromTheMenuTheNearestFirstAPageAtATime() throws Exception {
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuOpportunities);
        // The first page holds five rows ordered by distance, and only the first is flagged as
        // recommended.
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir", "Pizzaria Bráz");
        assertEquals("OPORTUNIDADES", title(main));
        assertEquals("Às quintas, a segunda taça de vinho é por conta da casa.", text(row(main, R.id.pllvOportunidades, 0), R.id.tvDescOpportunity));
        assertEquals(View.VISIBLE, row(main, R.id.pllvOportunidades, 0).findViewById(R.id.ivRecommended).getVisibility());
        assertEquals(View.GONE, row(main, R.id.pllvOportunidades, 1).findViewById(R.id.ivRecommended).getVisibility());

        View list = main.findViewById(R.id.pllvOportunidades);
        // Dragging from the bottom to the top scrolls to the footer, which requests the next page
        // of two rows.
        drag(list, list.getHeight() - 10, 10);
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir",
                "Pizzaria Bráz", "Sushi Kazu", "Shopping Ibirapuera");
    }

    @Test
    public void aPageOfOpportunitiesThatFailedToLoadLoadsWhenScrolledToAgain() throws Exception {
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuOpportunities);
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir", "Pizzaria Bráz");
        // a segunda página falha (o servidor recusa a sessão) e vem na rolagem seguinte
        JsonObject ana = user("ana@onplaces.example");
        // The removed token is kept so it can be put back later.
        JsonElement token = ana.remove("access_token");
        ListView rows = list(main, R.id.pllvOportunidades);
        // For a footer position the adapter returns the footer view itself, so the test can watch
        // its visibility.
        View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        View list = main.findViewById(R.id.pllvOportunidades);
        drag(list, list.getHeight() - 10, 10);
        // A failed page load hides the footer.
        waitFor(() -> footer.getVisibility() == View.GONE);
        ana.add("access_token", token);
        // A short downward drag and then an upward one scroll away from the end and back, which
        // retries the page.
        drag(list, 200, 260);
        drag(list, list.getHeight() - 10, 10);
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir",
                "Pizzaria Bráz", "Sushi Kazu", "Shopping Ibirapuera");
    }

    @Test
    public void aPlaceHighlightWithoutLinkListsOnlyThatPlaceOpportunitiesAndBackLeadsToThePlace() throws Exception {
        UIMain main = startMain();
        locate();
        shows(main, R.id.pllvTimeline, R.id.tvLocalName, PlacesTest.FIRST_PAGE);
        row(main, R.id.pllvTimeline, 0).performClick();
        // Opening the first timeline row shows the place screen; the test waits for its three
        // highlights.
        waitFor(() -> main.findViewById(R.id.llFeatured) != null && ((ViewGroup) main.findViewById(R.id.llFeatured)).getChildCount() == 3);
        ((ViewGroup) main.findViewById(R.id.llFeatured)).getChildAt(0).performClick();
        // A highlight without a link lists only that place's opportunities, so the title row that
        // names the place is hidden.
        shows(main, R.id.pllvOportunidades, R.id.tvDescOpportunity, "Às quintas, a segunda taça de vinho é por conta da casa.",
                "Petit gâteau de cortesia para mesas de quatro.");
        assertEquals(View.GONE, row(main, R.id.pllvOportunidades, 0).findViewById(R.id.llTitleOpportunity).getVisibility());

        // An opportunity opened from its own place shows no link back to the place.
        row(main, R.id.pllvOportunidades, 1).performClick();
        assertEquals("Sobremesa de cortesia", title(main));
        assertFalse(shown(main, R.id.llPlaceOpportunity));
        // Back steps from the opportunity to the list, then to the place screen.
        main.back();
        assertEquals("OFERTAS DA CASA", title(main));
        main.back();
        waitFor(() -> main.findViewById(R.id.llFeatured) != null);
        assertEquals("Paris 6", title(main));
    }

    @Test
    public void anOpportunityShowsItsPlaceAndBackReturnsThroughItToTheList() throws Exception {
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuOpportunities);
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir", "Pizzaria Bráz");
        // Row 2 is the third nearest opportunity; its detail shows its place and distance.
        row(main, R.id.pllvOportunidades, 2).performClick();
        idle();
        assertEquals("Chope em dobro", title(main));
        assertEquals("Das 17h às 19h, dois chopes pelo preço de um.", text(main.getWindow().getDecorView(), R.id.tvDescOpportunity));
        assertEquals("Empório Alameda", text(main.getWindow().getDecorView(), R.id.tvOpportunity));
        assertEquals("650 m", text(main.getWindow().getDecorView(), R.id.tvDistance));

        // Tapping the place area opens the place screen; back returns to the opportunity, then to
        // the list.
        main.findViewById(R.id.llPlaceOpportunity).performClick();
        waitFor(() -> main.findViewById(R.id.llFeatured) != null);
        assertEquals("Empório Alameda", title(main));
        main.back();
        assertEquals("Chope em dobro", title(main));
        main.back();
        shows(main, R.id.pllvOportunidades, R.id.tvTitleOpportunity, "Paris 6", "Paris 6", "Empório Alameda", "Club Noir", "Pizzaria Bráz");
        assertEquals("OPORTUNIDADES", title(main));
    }

    @Test
    public void aPushBecomesASystemNotificationThatOpensTheApp() throws Exception {
        // the main screen registers the receiver as it starts
        startMain();
        locate();
        // A broadcast with the push receive action and a known type becomes a system notification
        // carrying the message; the unknown type posts nothing, so only one notification is shown.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "OPPORTUNITY")
                .putExtra("message", "Chope em dobro no Empório Alameda"));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "DESCONHECIDO").putExtra("message", "?"));
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Chope em dobro no Empório Alameda", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent is expected to open the splash activity.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(UISplash.class.getName(), opens.getComponent().getClassName());
    }
}
