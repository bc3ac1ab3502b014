/*
 * Tests a place's opinions and mural tabs against the seeded test server. Each test enters through
 * `PeopleTest.atParis6` and switches tab. It acts through row views, dialogs and the action bar,
 * then polls until the rendered row texts match the expected list. The server's tables (feed,
 * agreements, likes, comments, reports) are read and edited directly to set up or check state, and
 * `SimpleFacebook.published` collects what would be shared. The @After hook clears the static
 * Facebook session and published list, so nothing shared carries over to the next test.
 */
package br.com.draririx;

import static br.com.draririx.PlacesTest.PARIS6_LAT;
import static br.com.draririx.PlacesTest.PARIS6_LNG;
import static br.com.draririx.PlacesTest.drag;
import static br.com.draririx.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.draririx.bo.Extra;
import br.com.draririx.bo.PlaceDetails;
import br.com.draririx.bo.notification.Opinions;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.Network;
import br.com.draririx.view.OpinionNotification;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/* Jobs 23-34: a place's opinions and their summary, writing one, agreeing, who agreed; the mural, posting on it,
   likes, comments, who liked, deleting my items, reporting others'. Ana stands at Paris 6, where Bruno and Carla
   (feed.json) gave their opinions and posted. */
public class FeedTest extends AppTest {

    /**
     * Texts of the seeded feed rows. The mural lists them newest first as TABLE, JAZZ, SLOW,
     * GREAT, and the opinions tab lists SLOW, GREAT.
     */
    static final String TABLE = "Mesa para quatro na varanda, alguém?";
    static final String JAZZ = "Noite de jazz hoje no Paris 6!";
    static final String SLOW = "Demora muito para servir.";
    static final String GREAT = "Ótimo bistrô, o steak tartare é excelente.";

    @After
    public void logOutOfFacebook() {
        Session.setActiveSession(null);
        SimpleFacebook.published.clear();
    }

    /* Ana at Paris 6 (the timeline opens it by itself and joins it), on one of its tabs. */
    private UIMain at(int tab) throws Exception {
        // The timeline opens place 1 and joins it first; only then is the tab tapped.
        UIMain main = PeopleTest.atParis6(this);
        main.findViewById(tab).performClick();
        return main;
    }

    private static ListView list(UIMain main, int id) {
        // Unwraps the pull-to-refresh wrapper to reach the ListView that holds the adapter.
        return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
    }

    private static View row(UIMain main, int list, int position) {
        ListView view = list(main, list);
        // Each call renders a new row view from the adapter, so it reflects the adapter's current
        // data and not what is on screen.
        return view.getAdapter().getView(position, null, view);
    }

    /* The texts of a list's rows (tvRecommendText, or the names of a list of people), top to bottom. */
    private static List<String> texts(UIMain main, int list, int text) {
        List<String> texts = new ArrayList<>();
        // A list that is not on screen yet yields an empty result, which lets `shows` keep
        // polling.
        ListView view = main.findViewById(list) == null ? null : list(main, list);
        // Footer views are left out of the count, so a loading row at the end is never read as an
        // item.
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            texts.add(text(row(main, list, i), text));
        }
        return texts;
    }

    private void shows(UIMain main, int list, String... texts) {
        // The people lists (who agreed, who liked) show names in tvName; every other list shows
        // the item text.
        int text = list == R.id.pllvPeoplesLike ? R.id.tvName : R.id.tvRecommendText;
        try {
            waitFor(() -> texts(main, list, text).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            // When the wait times out, the comparison is repeated as an assertEquals so the
            // failure prints the expected and the actual lists.
            assertEquals(Arrays.asList(texts), texts(main, list, text));
        }
    }

    private static String text(UIMain main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return PlacesTest.text(root, id);
    }

    private static View bar(UIMain main, int id) {
        return main.getActionBar().getCustomView().findViewById(id);
    }

    private static void yes() {
        // Confirms the latest alert dialog. After ShadowAlertDialog.reset only a dialog opened
        // after that call is found.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /* What a user did to an item: its row of likes or agreements (null if none). */
    private JsonObject did(String table, int userId, int feedId) {
        // A linear scan that returns the first row matching both the user and the item. A null
        // result means the user has no like or agreement on that item.
        for (JsonElement row : server.table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.get("userId").getAsInt() == userId && o.get("feedId").getAsInt() == feedId) {
                return o;
            }
        }
        return null;
    }

    private static String fields(JsonObject row, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            // Values are joined with single spaces, and numbers come out as text. For example
            // "OPINION", "POSITIVE_RECOMMENDATION", the text, 1 and 1 read as "OPINION
            // POSITIVE_RECOMMENDATION Vinhos muito bons. 1 1".
            text.append(text.length() > 0 ? " " : "").append(row.get(key).getAsString());
        }
        return text.toString();
    }

    private JsonObject last(String table) {
        // The most recently inserted row of the table.
        return server.table(table).get(server.table(table).size() - 1).getAsJsonObject();
    }

    @Test
    public void theOpinionsShowTheRecommendationSummaryAndRefreshWhenPulled() throws Exception {
        UIMain main = at(R.id.llOpinions);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        assertEquals("1", text(main, R.id.tvCountRecommend));
        assertEquals("1", text(main, R.id.tvCountWouldNotRecommend));
        // One recommendation and one non-recommendation give 1 of 2, so the bar reads 50.
        assertEquals(50, ((ProgressBar) main.findViewById(R.id.pbCountRecommend)).getProgress());
        View carla = row(main, R.id.prlvOpinions, 0);
        assertEquals("Carla Dias", text(carla, R.id.tvRecommendName));
        assertEquals("Não recomendo", text(carla, R.id.tvIsRecommend));
        assertEquals("11/03/2015", text(carla, R.id.tvRecommendTime));
        assertEquals("0 concordaram", text(carla, R.id.tvAgreeCount));
        // Counts of one use the singular form ("discordou"), other counts use the plural
        // ("discordaram").
        assertEquals("1 discordou", text(carla, R.id.tvDisagreeCount));
        assertEquals("Recomendo", text(row(main, R.id.prlvOpinions, 1), R.id.tvIsRecommend));
        assertEquals("1 concordou", text(row(main, R.id.prlvOpinions, 1), R.id.tvAgreeCount));

        // Bruno now agrees with Carla: a pull shows it
        did("agreements", 2, 2).addProperty("type", "AGREE");
        drag(main.findViewById(R.id.prlvOpinions), 10, 400);
        waitFor(() -> text(row(main, R.id.prlvOpinions, 0), R.id.tvAgreeCount).equals("1 concordou"));
        assertEquals("0 discordaram", text(row(main, R.id.prlvOpinions, 0), R.id.tvDisagreeCount));
    }

    @Test
    public void theOpinionsEndTheirLoadWhenTheServerFailsAndShowOnceItAnswers() throws Exception {
        UIMain main = PeopleTest.atParis6(this);
        // an opinion with no author and a type that is no text: the list and the summary both fail
        JsonObject bad = server.insert("feed", json("{feedType:'OPINION',type:{},placeId:1}"));
        main.findViewById(R.id.llOpinions).performClick();
        // Even with both loads failing, the progress bar must hide.
        waitFor(() -> !shown(main, R.id.pbOpinions));
        // the summary answers, the list still fails
        bad.addProperty("type", "POSITIVE_RECOMMENDATION");
        drag(main.findViewById(R.id.prlvOpinions), 10, 400);
        waitFor(() -> text(main, R.id.tvCountRecommend).equals("2"));
        // Removing the row lets the next pull show the seeded opinions only.
        server.table("feed").remove(bad);
        drag(main.findViewById(R.id.prlvOpinions), 10, 400);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
    }

    @Test
    public void anOpinionIsWrittenAndSharedOnFacebook() throws Exception {
        UIMain main = at(R.id.llOpinions);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        // ivActionTwo opens the writing form, llRecommend picks the recommending type, the
        // checkbox turns on sharing and tvAction sends.
        bar(main, R.id.ivActionTwo).performClick();
        type(main, R.id.etOpinion, "Vinhos muito bons.");
        main.findViewById(R.id.llRecommend).performClick();
        main.findViewById(R.id.cbFacebookShare).performClick();
        idle();
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvOpinions, "Vinhos muito bons.", SLOW, GREAT);
        // A second recommendation raises the summary's count from 1 to 2.
        waitFor(() -> text(main, R.id.tvCountRecommend).equals("2"));

        assertEquals("OPINION POSITIVE_RECOMMENDATION Vinhos muito bons. 1 1", fields(last("feed"), "feedType", "type", "text", "placeId", "creatorId"));
        Feed shared = SimpleFacebook.published.get(0);
        // The shared message is the type label, a line break, then the opinion text, with the
        // place's name as the post name.
        assertEquals("Recomendo:\nVinhos muito bons.", shared.message);
        assertEquals("Paris 6", shared.name);
    }

    @Test
    public void agreeingThenDisagreeingWithAnOpinionAndTakingItBack() throws Exception {
        UIMain main = at(R.id.llOpinions);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        // Row 0 is the opinion with id 2; a first agree turns its label to "Concordo" and its
        // count from 0 to 1.
        row(main, R.id.prlvOpinions, 0).findViewById(R.id.llAgree).performClick();
        waitFor(() -> text(row(main, R.id.prlvOpinions, 0), R.id.tvAgree).equals("Concordo"));
        assertEquals("1 concordou", text(row(main, R.id.prlvOpinions, 0), R.id.tvAgreeCount));
        assertEquals("AGREE", did("agreements", 1, 2).get("type").getAsString());

        // Switching to disagree updates the same agreement row: the agree count drops back to 0
        // and the disagree count goes from 1 to 2.
        row(main, R.id.prlvOpinions, 0).findViewById(R.id.llDisagree).performClick();
        waitFor(() -> text(row(main, R.id.prlvOpinions, 0), R.id.tvDisagree).equals("Discordo"));
        assertEquals("0 concordaram", text(row(main, R.id.prlvOpinions, 0), R.id.tvAgreeCount));
        assertEquals("2 discordaram", text(row(main, R.id.prlvOpinions, 0), R.id.tvDisagreeCount));
        assertEquals("DISAGREE", did("agreements", 1, 2).get("type").getAsString());

        // Tapping the active choice again deletes the agreement row, so the counts return to their
        // seeded values.
        row(main, R.id.prlvOpinions, 0).findViewById(R.id.llDisagree).performClick();
        waitFor(() -> text(row(main, R.id.prlvOpinions, 0), R.id.tvDisagree).equals("Discordar"));
        assertEquals("1 discordou", text(row(main, R.id.prlvOpinions, 0), R.id.tvDisagreeCount));
        assertNull(did("agreements", 1, 2));

        // the same on the mural's row of the opinion
        main.findViewById(R.id.llMural).performClick();
        // The mural mixes posts and opinions, and the same opinion sits at position 2 with the
        // same agree control.
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 2).findViewById(R.id.llAgree).performClick();
        waitFor(() -> text(row(main, R.id.prlvMural, 2), R.id.tvAgree).equals("Concordo"));
        row(main, R.id.prlvMural, 2).findViewById(R.id.llAgree).performClick();
        // Two taps on agree cancel each other, leaving no agreement row.
        waitFor(() -> (text(row(main, R.id.prlvMural, 2), R.id.tvAgree) + " " + text(row(main, R.id.prlvMural, 2), R.id.tvAgreeCount)).equals("Concordar 0 concordaram"));
        assertNull(did("agreements", 1, 2));
    }

    @Test
    public void whoAgreedAndWhoDisagreedWithAnOpinion() throws Exception {
        UIMain main = at(R.id.llOpinions);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        // Tapping a count opens the list of people behind it, titled by kind.
        row(main, R.id.prlvOpinions, 1).findViewById(R.id.tvAgreeCount).performClick();
        assertEquals("QUEM CONCORDOU", text(main, R.id.tvTitle));
        shows(main, R.id.pllvPeoplesLike, "Carla Dias");
        main.back();
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        row(main, R.id.prlvOpinions, 0).findViewById(R.id.tvDisagreeCount).performClick();
        assertEquals("QUEM DISCORDOU", text(main, R.id.tvTitle));
        shows(main, R.id.pllvPeoplesLike, "Bruno Lima");
    }

    @Test
    public void theMuralShowsPostsAndOpinionsNewestFirstInPages() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        View jazz = row(main, R.id.prlvMural, 1);
        assertEquals("Carla Dias", text(jazz, R.id.tvRecommendName));
        assertEquals("1 curtida", text(jazz, R.id.tvLikeCount));
        assertEquals("1 comentário", text(jazz, R.id.tvCommentCount));
        // The post with a photo shows its image view.
        assertEquals(View.VISIBLE, jazz.findViewById(R.id.ivImage).getVisibility());
        assertEquals("Não recomendo", text(row(main, R.id.prlvMural, 2), R.id.tvIsRecommend));

        // a pull shows the new posts first, a page of 5; the end of the list brings the next page
        for (String text : new String[] {"Primeiro", "Segundo"}) {
            // "Segundo" is inserted last, so it heads the list after the pull.
            server.insert("feed", json("{feedType:'POST',text:'" + text + "',placeId:1,creatorId:2}"));
        }
        View mural = main.findViewById(R.id.prlvMural);
        drag(mural, 10, 400);
        // A page holds five items, so GREAT, the oldest, is left for the next page.
        shows(main, R.id.prlvMural, "Segundo", "Primeiro", TABLE, JAZZ, SLOW);
        // Drags up up to five times, stopping once a sixth row appears, so the loop cannot run
        // forever.
        for (int i = 0; i < 5 && texts(main, R.id.prlvMural, R.id.tvRecommendText).size() < 6; i++) {
            drag(mural, mural.getHeight() - 10, 10);
        }
        shows(main, R.id.prlvMural, "Segundo", "Primeiro", TABLE, JAZZ, SLOW, GREAT);
    }

    @Test
    public void aMuralPageThatFailedIsAskedForAgainAtTheNextScroll() throws Exception {
        for (String text : new String[] {"Primeiro", "Segundo"}) {
            server.insert("feed", json("{feedType:'POST',text:'" + text + "',placeId:1,creatorId:2}"));
        }
        // the second page's opinion has lost its author: that page fails until it is back
        JsonElement author = server.find("feed", 1).remove("creatorId");
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, "Segundo", "Primeiro", TABLE, JAZZ, SLOW);
        View mural = main.findViewById(R.id.prlvMural);
        ListView list = list(main, R.id.prlvMural);
        // Scrolls to the end so the second page is asked for, and that request fails.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < 5; i++) {
            drag(mural, mural.getHeight() - 10, 10);
        }
        // Lets the failed request finish before the author is restored.
        drainAsyncTasks();
        // back up a little and down to the end again, the page back
        server.find("feed", 1).add("creatorId", author);
        // Scrolling back up and down to the end again is what makes the list ask for that page
        // again.
        drag(mural, 10, 300);
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < 5; i++) {
            drag(mural, mural.getHeight() - 10, 10);
        }
        shows(main, R.id.prlvMural, "Segundo", "Primeiro", TABLE, JAZZ, SLOW, GREAT);
    }

    @Test
    public void aPostWithAPhotoIsPublishedOnTheMuralAndSharedOnFacebook() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        bar(main, R.id.ivActionTwo).performClick();
        idle();
        type(main, R.id.etPost, "Que noite!");
        // The counter reads 230 after the ten characters of "Que noite!".
        assertEquals("230", text(main, R.id.tvTextCount));
        main.findViewById(R.id.llFoto).performClick();
        // Item 1 of the photo menu opens the picker whose result pickPhoto delivers.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(main);
        assertTrue(shown(main, R.id.ivPhoto));
        main.findViewById(R.id.cbFacebookShare).performClick();
        idle();
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvMural, "Que noite!", TABLE, JAZZ, SLOW, GREAT);

        JsonObject post = last("feed");
        assertEquals("POST Que noite! 1 1", fields(post, "feedType", "text", "placeId", "creatorId"));
        // The photo is uploaded first, and the post stores a URL under the server's photos path.
        assertTrue(post.get("photoUrl").getAsString().startsWith(server.url("photos/")));
        assertEquals(View.VISIBLE, row(main, R.id.prlvMural, 0).findViewById(R.id.ivImage).getVisibility());
        Feed shared = SimpleFacebook.published.get(0);
        assertEquals("Que noite!", shared.message);
        assertEquals(post.get("photoUrl").getAsString(), shared.picture);
    }

    @Test
    public void aGalleryImageWithNoFileLeavesAPostOfText() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        bar(main, R.id.ivActionTwo).performClick();
        idle();
        type(main, R.id.etPost, "Que noite!");
        main.findViewById(R.id.llFoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // The gallery provider returns no file path for the picked image, so no photo is attached.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Delivers a successful pick of a content URI to the activity that asked for it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertFalse(shown(main, R.id.ivPhoto));
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvMural, "Que noite!", TABLE, JAZZ, SLOW, GREAT);
    }

    @Test
    public void aPostIsLikedAndUnliked() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // Row 1 is the post with id 3: a like turns its label to "Curtiu" and its count from 1 to
        // 2.
        row(main, R.id.prlvMural, 1).findViewById(R.id.llLike).performClick();
        waitFor(() -> text(row(main, R.id.prlvMural, 1), R.id.tvLike).equals("Curtiu"));
        assertEquals("2 curtidas", text(row(main, R.id.prlvMural, 1), R.id.tvLikeCount));
        assertTrue(did("likes", 1, 3) != null);

        // A second tap removes the like, restoring the label and the count of 1.
        row(main, R.id.prlvMural, 1).findViewById(R.id.llLike).performClick();
        waitFor(() -> text(row(main, R.id.prlvMural, 1), R.id.tvLike).equals("Curtir"));
        assertEquals("1 curtida", text(row(main, R.id.prlvMural, 1), R.id.tvLikeCount));
        assertNull(did("likes", 1, 3));
    }

    @Test
    public void aPostCommentsAreReadAndWritten() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 1).findViewById(R.id.llComment).performClick();
        // The post itself is child 0 of the comments screen, and its comments follow from child 1.
        ViewGroup comments = (ViewGroup) main.findViewById(R.id.llPostComments);
        assertEquals(JAZZ, text(comments.getChildAt(0), R.id.tvRecommendText));
        assertEquals("Bruno Lima", text(comments.getChildAt(1), R.id.tvRecommendName));
        assertEquals("Estarei lá!", text(comments.getChildAt(1), R.id.tvRecommendText));

        // sent from a phone in São Paulo's time, it reads as just sent
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is switched only while sending and is restored in finally, even if
        // the wait fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            type(main, R.id.etComentario, "Vou também.");
            main.findViewById(R.id.btEnviar).performClick();
            waitFor(() -> comments.getChildCount() == 3);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("Vou também.", text(comments.getChildAt(1), R.id.tvRecommendText));
        // The comment sent is placed at child 1 and is read as just sent.
        assertEquals("Agora", text(comments.getChildAt(1), R.id.tvRecommendTime));
        assertEquals("2 comentários", text(comments.getChildAt(0), R.id.tvCommentCount));
        // Stored on post 3 by user 1.
        assertEquals("3 1 Vou também.", fields(last("comments"), "feedId", "creatorId", "text"));

        main.back();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // After Back, the mural row shows the new count.
        assertEquals("2 comentários", text(row(main, R.id.prlvMural, 1), R.id.tvCommentCount));
    }

    @Test
    public void myCommentIsDeleted() throws Exception {
        // User 1's own comment on post 3; its id is kept so its removal can be checked.
        int mine = server.insert("comments", json("{feedId:3,creatorId:1,text:'Meu comentário'}")).get("id").getAsInt();
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 1).findViewById(R.id.llComment).performClick();
        ViewGroup comments = (ViewGroup) main.findViewById(R.id.llPostComments);
        // The seeded comment is child 1, so the comment just inserted is child 2.
        comments.getChildAt(2).performLongClick();
        assertEquals("Deseja remover este comentário?", message());
        yes();
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("Estarei lá!", text(comments.getChildAt(1), R.id.tvRecommendText));
        assertEquals("1 comentário", text(comments.getChildAt(0), R.id.tvCommentCount));
        assertNull(server.find("comments", mine));

        // a comment just sent is deleted too
        type(main, R.id.etComentario, "Vou também.");
        main.findViewById(R.id.btEnviar).performClick();
        waitFor(() -> comments.getChildCount() == 3);
        // Clears the earlier dialog so the next confirmation acts on the new one.
        ShadowAlertDialog.reset();
        comments.getChildAt(1).performLongClick();
        yes();
        waitFor(() -> comments.getChildCount() == 2);
        // Only the seeded comment is left.
        assertEquals(1, server.table("comments").size());
    }

    @Test
    public void whoLikedAPostFromTheMuralAndFromItsComments() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 1).findViewById(R.id.tvLikeCount).performClick();
        shows(main, R.id.pllvPeoplesLike, "Bruno Lima");
        assertEquals("QUEM CURTIU", text(main, R.id.tvTitle));
        main.back();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);

        // from the post's comments, Back goes back to the mural too
        row(main, R.id.prlvMural, 1).findViewById(R.id.llComment).performClick();
        ((ViewGroup) main.findViewById(R.id.llPostComments)).getChildAt(0).findViewById(R.id.tvLikeCount).performClick();
        shows(main, R.id.pllvPeoplesLike, "Bruno Lima");
        main.back();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
    }

    @Test
    public void myPostAndMyOpinionAreDeleted() throws Exception {
        int opinion = server.insert("feed", json("{feedType:'OPINION',type:'POSITIVE_RECOMMENDATION',text:'Minha opinião',placeId:1,creatorId:1}")).get("id").getAsInt();
        // Inserted after the opinion, so the post is newest and row 0, and GREAT falls off the
        // five-item page.
        int post = server.insert("feed", json("{feedType:'POST',text:'Meu post',placeId:1,creatorId:1}")).get("id").getAsInt();
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, "Meu post", "Minha opinião", TABLE, JAZZ, SLOW);
        // The delete icon is available on user 1's own items.
        row(main, R.id.prlvMural, 0).findViewById(R.id.ivDelete).performClick();
        assertEquals("Deseja remover esta publicação?", message());
        yes();
        shows(main, R.id.prlvMural, "Minha opinião", TABLE, JAZZ, SLOW);
        assertNull(server.find("feed", post));

        main.findViewById(R.id.llOpinions).performClick();
        shows(main, R.id.prlvOpinions, "Minha opinião", SLOW, GREAT);
        row(main, R.id.prlvOpinions, 0).findViewById(R.id.ivDelete).performClick();
        assertEquals("Deseja remover esta opinião?", message());
        yes();
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        assertNull(server.find("feed", opinion));
    }

    @Test
    public void someoneElsesPostOrOpinionIsReported() throws Exception {
        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // the row's alert icon carries the row's position as its id
        row(main, R.id.prlvMural, 1).findViewById(1).performClick();
        idle();
        assertEquals("DENUNCIAR", text(main, R.id.tvTitle));
        type(main, R.id.etReport, "Propaganda.");
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // A report on post 3 by user 1.
        assertEquals("3 1 Propaganda.", fields(last("reports"), "feedId", "userId", "text"));

        main.findViewById(R.id.llOpinions).performClick();
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        // On the opinions tab, row 0's icon carries id 0.
        row(main, R.id.prlvOpinions, 0).findViewById(0).performClick();
        idle();
        type(main, R.id.etReport, "Mentira.");
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // A report on opinion 2 by user 1.
        assertEquals("2 1 Mentira.", fields(last("reports"), "feedId", "userId", "text"));

        // from an opinion's notification, opened as Notifications opens it
        Extra extra = new Extra();
        // The place and the opinion are fetched through Network and stored under their classes'
        // toString as keys, the way the notification screen reads them.
        extra.put(br.com.draririx.bo.Place.class.toString(), new Gson().fromJson(Network.get("place/1?latitude="
                + PARIS6_LAT + "&longitude=" + PARIS6_LNG, true), PlaceDetails.class).getPlace());
        extra.put(Opinions.class.toString(), new Gson().fromJson(Network.get("opinion/1", true), Opinions.class));
        main.switchContent(new OpinionNotification(main, extra));
        idle();
        // On the notification screen this icon opens the report form for that opinion.
        main.findViewById(R.id.ivDelete).performClick();
        idle();
        type(main, R.id.etReport, "Exagero.");
        bar(main, R.id.tvAction).performClick();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        // A report on opinion 1 by user 1.
        assertEquals("1 1 Exagero.", fields(last("reports"), "feedId", "userId", "text"));
    }

    @Test
    public void aTextUnderThreeCharactersOrNoRecommendationTypeIsRefused() throws Exception {
        UIMain main = at(R.id.llOpinions);
        shows(main, R.id.prlvOpinions, SLOW, GREAT);
        bar(main, R.id.ivActionTwo).performClick();
        type(main, R.id.etOpinion, "Bom lugar.");
        // Sending without choosing a type is refused before the text length is checked.
        bar(main, R.id.tvAction).performClick();
        assertEquals("Selecione o tipo de recomendação!", message());
        // A type is now chosen, but "Ok" has two characters, one short of the minimum of three.
        type(main, R.id.etOpinion, "Ok");
        main.findViewById(R.id.llRecommend).performClick();
        bar(main, R.id.tvAction).performClick();
        assertEquals("Necessário ao menos 3 digitos!", message());

        // tvActionOne leaves the form without sending.
        bar(main, R.id.tvActionOne).performClick();
        main.findViewById(R.id.llMural).performClick();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        bar(main, R.id.ivActionTwo).performClick();
        idle();
        type(main, R.id.etPost, "Oi");
        bar(main, R.id.tvAction).performClick();
        assertEquals("Necessário ao menos 3 digitos!", message());

        bar(main, R.id.tvActionOne).performClick();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 1).findViewById(1).performClick();
        idle();
        type(main, R.id.etReport, "Ei");
        bar(main, R.id.tvAction).performClick();
        assertEquals("Necessário ao menos 3 digitos!", message());

        // an empty comment is not sent
        main.back();
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        row(main, R.id.prlvMural, 1).findViewById(R.id.llComment).performClick();
        main.findViewById(R.id.btEnviar).performClick();
        idle();
        // Nothing was written: the four seeded feed rows, one comment and no report.
        assertEquals(4, server.table("feed").size());
        assertEquals(1, server.table("comments").size());
        assertEquals(0, server.table("reports").size());
    }

    @Test
    public void theCountsFollowWhatEveryoneDidAndOnlyAnAuthorDeletes() throws Exception {
        // Bruno likes Carla's post again, comments on it and now agrees with her opinion
        login("bruno@onplaces.example", "segredo2");
        // That user already liked post 3, so the count below stays at 1 and a repeated like adds
        // nothing.
        Network.post("post/3/like", true);
        // One more comment brings post 3 to two comments.
        Network.post("post/3/comment", "{\"text\":\"Bis!\"}", true);
        // Turns that user's disagreement with opinion 2 into an agreement: 1 agreement and 0
        // disagreements.
        Network.post("opinion/2/agreement/agree", true);
        login("ana@onplaces.example", "segredo1");
        for (String path : new String[] {"post/3", "opinion/2", "post/comment/1"}) {
            try {
                // Each delete is sent as a non-author and must fail with "Só o autor...";
                // fail(path) names the call that got through.
                Network.delete(path, true);
                fail(path);
            } catch (NetworkException e) {
                assertTrue(e.getMessage().startsWith("Só o autor"));
            }
        }

        UIMain main = at(R.id.llMural);
        shows(main, R.id.prlvMural, TABLE, JAZZ, SLOW, GREAT);
        assertEquals("1 curtida", text(row(main, R.id.prlvMural, 1), R.id.tvLikeCount));
        assertEquals("2 comentários", text(row(main, R.id.prlvMural, 1), R.id.tvCommentCount));
        assertEquals("1 concordou", text(row(main, R.id.prlvMural, 2), R.id.tvAgreeCount));
        assertEquals("0 discordaram", text(row(main, R.id.prlvMural, 2), R.id.tvDisagreeCount));
        // the app offers Ana no removal of Bruno's comment on Carla's post
        row(main, R.id.prlvMural, 1).findViewById(R.id.llComment).performClick();
        ShadowAlertDialog.reset();
        ((ViewGroup) main.findViewById(R.id.llPostComments)).getChildAt(1).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Bruno removes his own opinion: its agreements go with it, the summary follows
        login("bruno@onplaces.example", "segredo2");
        // The author deletes opinion 1. User 3's agreement on it goes with it, and the summary is
        // left with opinion 2's single non-recommendation.
        Network.delete("opinion/1", true);
        assertNull(did("agreements", 3, 1));
        assertEquals("{\"summaryOpinions\":{\"count\":1,\"countPositiveRecommendation\":0,\"countNegativeRecommendation\":1}}",
                Network.get("place/1/feed/summaryOpinion", true));
    }
}
