/*
 * Robolectric tests that drive the main activity through the participants of one place: the grid,
 * its counters and filter panel, the search, the pager of profile cards, likes and blocks. Each
 * check is made both on the screen and in the JSON tables of the inherited server object. The
 * static helpers take an AppTest, so other AppTest subclasses can reuse them. atParis6 joins the
 * place and participants opens its grid. names, cell and grid read that grid through its adapter,
 * and card and page find the card the pager has on screen. drag and swipe build the touch streams
 * that Robolectric would otherwise never produce.
 */
package br.com.draririx;

import static br.com.draririx.PlacesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.draririx.view.pulltorefresh.PullToRefreshGridView;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/* Jobs 35-43: who is at a place, the quick filters, the filter, the search, the participants' cards (browse, like,
   block), the blocked users; then the checks of the filters. At Paris 6 are Bruno, Carla (Ana's Facebook friend) and
   Ana, who arrives. */
public class PeopleTest extends AppTest {

    /* Ana stands at Paris 6: the app opens and joins it. */
    static UIMain atParis6(AppTest t) throws Exception {
        // The helper moves the device to the place's coordinates, then blocks until the
        // participation text appears, so the activity it returns has already joined the place.
        UIMain main = t.startMain();
        t.locate(PlacesTest.PARIS6_LAT, PlacesTest.PARIS6_LNG);
        // The null check comes first because text() casts the result of findViewById and calls
        // getText on it, which would throw before the details view exists.
        t.waitFor(() -> main.findViewById(R.id.tvParticipate) != null
                && text(main.getWindow().getDecorView(), R.id.tvParticipate).equals("Você está participando"));
        return main;
    }

    /* Ana at Paris 6 opens its participants tab. */
    static UIMain participants(AppTest t) throws Exception {
        UIMain main = atParis6(t);
        // Waiting for three names means the grid's adapter has loaded, so callers can read the
        // grid straight away.
        main.findViewById(R.id.llParticipants).performClick();
        t.waitFor(() -> names(main).size() == 3);
        return main;
    }

    static GridView grid(UIMain main) {
        // getRefreshableView unwraps the pull-to-refresh wrapper to the GridView that owns the
        // adapter.
        return ((PullToRefreshGridView) main.findViewById(R.id.prgvParticipants)).getRefreshableView();
    }

    static View cell(UIMain main, int position) {
        // A cell is built fresh from the adapter with no recycled view, so the reading does not
        // depend on which cells the grid has laid out. A click on it only reaches listeners the
        // adapter attached to the cell itself.
        return grid(main).getAdapter().getView(position, null, grid(main));
    }

    static List<String> names(UIMain main) {
        List<String> names = new ArrayList<>();
        // The condition is checked on every round, so a missing grid or adapter gives an empty
        // list instead of an exception. This lets waitFor poll names() before the grid exists.
        for (int i = 0; main.findViewById(R.id.prgvParticipants) != null && grid(main).getAdapter() != null
                && i < grid(main).getAdapter().getCount(); i++) {
            names.add(text(cell(main, i), R.id.tvName));
        }
        return names;
    }

    /* Taps the participant in the grid: their card in the pager of cards. */
    static View card(AppTest t, UIMain main, String name) {
        // indexOf uses the grid's current order, so the name must already be shown. The wait then
        // covers the pager being built and laid out.
        cell(main, names(main).indexOf(name)).performClick();
        t.waitFor(() -> page(main) != null);
        return page(main);
    }

    /* The card on the screen. */
    static View page(UIMain main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpProfiles);
        // A pager with width 0 has not been laid out and is skipped. Otherwise the child whose
        // left edge equals scrollX is the page lined up with the screen. While a scroll is still
        // moving no child matches, and the method returns null.
        for (int i = 0; pager != null && pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static String title(UIMain main) {
        return text(main.getActionBar().getCustomView(), R.id.tvTitle);
    }

    /* Says "Sim" to the confirmation, after checking what it asks. */
    static void confirm(AppTest t, String question) {
        // The question is compared before the positive button of the latest alert dialog is
        // clicked, so a wrong dialog fails here rather than being confirmed.
        assertEquals(question, t.message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void shows(UIMain main, String... names) {
        try {
            // If the wait gives up with an AssertionError, the catch repeats the check as
            // assertEquals so the failure shows both lists.
            waitFor(() -> names(main).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), names(main));
        }
    }

    private View openFilter(UIMain main) {
        ViewGroup more = (ViewGroup) main.findViewById(R.id.llMore);
        // Waiting for llMore to empty skips a panel that is still closing after the last apply.
        // The child is read right after the click, so the panel must be added synchronously.
        waitFor(() -> more.getChildCount() == 0);
        main.findViewById(R.id.llFilter).performClick();
        return more.getChildAt(0);
    }

    private int rows(String table, String key, int id) {
        int count = 0;
        for (Object row : server.table(table)) {
            // Counts the rows whose integer field key equals id. For example, rows("blocks",
            // "blockedId", 2) counts every block on user 2, whoever made it.
            count += ((JsonObject) row).get(key).getAsInt() == id ? 1 : 0;
        }
        return count;
    }

    private void like(int placeId, int userId, int likerId) {
        server.insert("participantLikes", json("{\"placeId\":" + placeId + ",\"userId\":" + userId + ",\"likerId\":" + likerId + "}"));
    }

    @Test
    public void whoIsAtThePlaceShowsTheirLikesMedalsAndCountersAndRefreshesWhenPulled() throws Exception {
        // At place 1, user 3 gets two likes and user 2 gets one. The like at place 2 must not
        // count, so the grid puts user 3 first with the first medal, user 2 second, and the one
        // without likes last.
        like(1, 3, 2);
        like(1, 3, 1);
        like(1, 2, 3);
        like(2, 2, 1);
        UIMain main = participants(this);
        assertEquals(Arrays.asList("Carla Dias", "Bruno Lima", "Ana Souza"), names(main));
        assertEquals("2 curtidas", text(cell(main, 0), R.id.tvLikeCount));
        assertEquals("1 curtida", text(cell(main, 1), R.id.tvLikeCount));
        assertTrue(image((ImageView) cell(main, 0).findViewById(R.id.ivRankingLike), R.drawable.ic_first));
        assertTrue(image((ImageView) cell(main, 1).findViewById(R.id.ivRankingLike), R.drawable.ic_second));
        // The like count is INVISIBLE rather than GONE for the participant without likes, so the
        // cell keeps its layout.
        assertEquals(View.INVISIBLE, cell(main, 2).findViewById(R.id.llLikeCount).getVisibility());
        // The counters read in this order: friends, men, women.
        assertEquals(Arrays.asList("1", "1", "2"), counters(main));

        // Bruno saiu: puxando a grade, os participantes e os contadores do local vêm de novo
        server.table("participations").remove(0);
        // The finger pulls down 390 px at x 100, which starts the refresh.
        drag(main.findViewById(R.id.prgvParticipants), 100, 10, 100, 400);
        shows(main, "Carla Dias", "Ana Souza");
        // The counters are waited for on their own, since they may arrive after the grid has been
        // redrawn.
        waitFor(() -> counters(main).equals(Arrays.asList("1", "0", "2")));
    }

    @Test
    public void theCountersFilterFriendsMenAndWomenAndATapAgainShowsAll() throws Exception {
        UIMain main = participants(this);
        assertEquals(Arrays.asList("Bruno Lima", "Carla Dias", "Ana Souza"), names(main));
        // Each counter tap replaces the grid's contents, and a second tap on the same counter
        // brings back all three.
        main.findViewById(R.id.llMaleCount).performClick();
        assertEquals(Arrays.asList("Bruno Lima"), names(main));
        // The men's icon switches to its active drawable while that counter filters.
        assertTrue(image((ImageView) main.findViewById(R.id.ivMaleCount), R.drawable.ico_social_male));
        main.findViewById(R.id.llMaleCount).performClick();
        assertEquals(Arrays.asList("Bruno Lima", "Carla Dias", "Ana Souza"), names(main));
        main.findViewById(R.id.llFemaleCount).performClick();
        assertEquals(Arrays.asList("Carla Dias", "Ana Souza"), names(main));
        // Tapping the friends counter while the women's counter is active leaves the one
        // participant who is a friend.
        main.findViewById(R.id.llFacebookCount).performClick();
        assertEquals(Arrays.asList("Carla Dias"), names(main));
    }

    @Test
    public void theFilterKeepsThoseOfTheInterestRelationshipAndAges() throws Exception {
        UIMain main = participants(this);
        View filter = openFilter(main);
        assertEquals("FILTROS", text(filter, R.id.tvTitle));
        // Clicking the woman and in-relationship boxes toggles them, leaving only the man in a
        // relationship.
        filter.findViewById(R.id.cbWoman).performClick();
        filter.findViewById(R.id.cbInRelationship).performClick();
        filter.findViewById(R.id.tvAction).performClick();
        assertEquals(Arrays.asList("Bruno Lima"), names(main));

        // só a idade: até a de Carla mais um ano (Ana é mais velha)
        filter = openFilter(main);
        // The same two boxes are clicked again to toggle them back, so on this pass only the age
        // range filters.
        filter.findViewById(R.id.cbWoman).performClick();
        filter.findViewById(R.id.cbInRelationship).performClick();
        View range = ((ViewGroup) filter.findViewById(R.id.llRange)).getChildAt(0);
        waitFor(() -> range.getWidth() > 0);
        // The upper bound is one participant's age plus one year, computed from today, so the test
        // keeps passing as years go by.
        int age = Period.between(LocalDate.of(1995, 11, 21), LocalDate.now()).getYears() + 1;
        // The touch points are inset by 12 density-scaled pixels at each end of the track.
        float radius = 12 * app.getResources().getDisplayMetrics().density;
        long time = SystemClock.uptimeMillis();
        // The drag starts on the upper thumb at the right end of the track, at y 5 inside the
        // range view.
        range.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, range.getWidth() - radius, 5, 0));
        // The lift point maps the age linearly over 18 to 60, a 42-year span, across the inset
        // track. For example, with a width of 400 and density 1, age 31 lands at 12 + 13/42 × 376
        // ≈ 128.4.
        range.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP,
                radius + (age - 18) / 42f * (range.getWidth() - 2 * radius), 5, 0));
        assertEquals("Entre 18 e " + age + " anos ou mais", text(filter, R.id.tvRange));
        filter.findViewById(R.id.tvAction).performClick();
        // Only one participant is young enough for the new upper bound.
        assertEquals(Arrays.asList("Carla Dias"), names(main));

        // "Limpar" goes back to every age
        filter = openFilter(main);
        // btLimpar resets the slider to the full range, which the label then shows.
        filter.findViewById(R.id.btLimpar).performClick();
        assertEquals("Entre 18 e 60 anos ou mais", text(filter, R.id.tvRange));
    }

    @Test
    public void theSearchFindsByNameOrOccupationAndOpensTheCard() throws Exception {
        UIMain main = participants(this);
        // ivActionTwo in the action bar opens the search panel as the first child of llMore, which
        // is read right after the click.
        main.getActionBar().getCustomView().findViewById(R.id.ivActionTwo).performClick();
        View search = ((ViewGroup) main.findViewById(R.id.llMore)).getChildAt(0);
        ListView found = (ListView) search.findViewById(R.id.lvSearch);
        ((EditText) search.findViewById(R.id.etSearch)).setText("bru");
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Bruno Lima", text(found.getAdapter().getView(0, null, found), R.id.tvName));
        ((EditText) search.findViewById(R.id.etSearch)).setText("JORNAL");
        assertEquals(1, found.getAdapter().getCount());
        View carla = found.getAdapter().getView(0, null, found);
        assertEquals("Jornalista", text(carla, R.id.tvEntrepreneur));
        // Clicking the search result opens the pager at that participant, whose name becomes the
        // title.
        carla.performClick();
        waitFor(() -> page(main) != null);
        assertEquals("Carla Dias", title(main));
        assertEquals("Jornalista", text(page(main), R.id.tvEntrepreneur));
    }

    @Test
    public void theCardsShowEachParticipantAndSwipeToTheNextWithMyOwnWithoutActions() throws Exception {
        UIMain main = participants(this);
        View bruno = card(this, main, "Bruno Lima");
        // The title follows the card, so waiting for it confirms the pager opened at the tapped
        // participant.
        waitFor(() -> title(main).equals("Bruno Lima"));
        assertEquals("Engenheiro", text(bruno, R.id.tvEntrepreneur));
        assertEquals(Period.between(LocalDate.of(1987, 9, 3), LocalDate.now()).getYears() + " anos", text(bruno, R.id.tvAge));
        assertEquals("Em um relacionamento", text(bruno, R.id.tvRelationship));
        // No photos are stored for this participant, so the photo count reads "0".
        assertEquals("0", text(bruno, R.id.tvNumberPhotos));
        // The actions row stays VISIBLE on other people's cards.
        assertEquals(View.VISIBLE, bruno.findViewById(R.id.llProfileActions).getVisibility());

        // Each swipe moves one page on in the grid's order, ending at the user's own card.
        swipe(main);
        waitFor(() -> title(main).equals("Carla Dias") && page(main) != null);
        assertEquals("Música ao vivo, sempre.", text(page(main), R.id.tvStatus));
        swipe(main);
        waitFor(() -> title(main).equals("Ana Souza") && page(main) != null);
        // On the user's own card the actions are GONE, with no like or block.
        assertEquals(View.GONE, page(main).findViewById(R.id.llProfileActions).getVisibility());
        page(main).findViewById(R.id.ivProfile).performClick();
        // Tapping the profile photo starts UIImageList with the photo list as an extra, here
        // holding one image.
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(UIImageList.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getStringArrayListExtra(UIImageList.IMAGES).size());
        // girando o aparelho, a foto continua na tela
        ActivityController<UIImageList> full = Robolectric.buildActivity(UIImageList.class, photos).setup();
        // recreate() tears the activity down and builds it again, as a rotation does. The fragment
        // for page 0 must still have a shown view afterwards.
        full.recreate();
        ViewPager pager = (ViewPager) full.get().findViewById(R.id.vpImages);
        assertTrue(((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0)).getView().isShown());

        // Going back from the cards returns to the grid in its original order.
        main.back();
        shows(main, "Bruno Lima", "Carla Dias", "Ana Souza");
    }

    @Test
    public void likingAParticipantIsKeptAtThePlaceAndUnlikingRemovesIt() throws Exception {
        UIMain main = participants(this);
        View carla = card(this, main, "Carla Dias");
        carla.findViewById(R.id.llLike).performClick();
        // The like button toggles; its label reads "Curtiu" once the server has stored the like.
        waitFor(() -> text(carla, R.id.tvLike).equals("Curtiu"));
        JsonObject like = server.table("participantLikes").get(0).getAsJsonObject();
        // The stored like is place 1, liked user 3, liker 1, which is the signed-in user.
        assertEquals(Arrays.asList(1, 3, 1), Arrays.asList(like.get("placeId").getAsInt(), like.get("userId").getAsInt(), like.get("likerId").getAsInt()));
        carla.findViewById(R.id.llLike).performClick();
        waitFor(() -> text(carla, R.id.tvLike).equals("Curtir"));
        // Unliking deletes the row rather than flagging it, so the table is empty.
        assertEquals(0, server.table("participantLikes").size());

        // curtida de novo, Carla passa à frente na grade
        carla.findViewById(R.id.llLike).performClick();
        waitFor(() -> text(carla, R.id.tvLike).equals("Curtiu"));
        main.back();
        // With a like, this participant moves ahead of the other two, who have none.
        shows(main, "Carla Dias", "Bruno Lima", "Ana Souza");
        assertEquals("1 curtida", text(cell(main, 0), R.id.tvLikeCount));
    }

    @Test
    public void aParticipantIsBlockedAndUnblockedFromTheCard() throws Exception {
        UIMain main = participants(this);
        View bruno = card(this, main, "Bruno Lima");
        assertEquals("Bloquear", text(bruno, R.id.tvBlock));
        bruno.findViewById(R.id.llBlock).performClick();
        // Both blocking and unblocking ask for confirmation, and the card's label only changes
        // after "Sim".
        confirm(this, "Deseja bloquear este usuário?");
        waitFor(() -> text(bruno, R.id.tvBlock).equals("Bloqueado"));
        // Exactly one block row names user 2 as the blocked user.
        assertEquals(1, rows("blocks", "blockedId", 2));
        bruno.findViewById(R.id.llBlock).performClick();
        confirm(this, "Deseja desbloquear este usuário?");
        waitFor(() -> text(bruno, R.id.tvBlock).equals("Bloquear"));
        assertEquals(0, server.table("blocks").size());
    }

    @Test
    public void theBlockedUsersAreListedInTheOptionsAndUnblockedThere() throws Exception {
        // Users 1 and 2 each block someone, but only user 1's two blocks should be listed.
        server.insert("blocks", json("{\"userId\":1,\"blockedId\":2}"));
        server.insert("blocks", json("{\"userId\":1,\"blockedId\":3}"));
        server.insert("blocks", json("{\"userId\":2,\"blockedId\":3}"));
        // locate() with no arguments gives the default location, so nothing is joined.
        UIMain main = startMain();
        locate();
        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuProfile).performClick();
        main.getActionBar().getCustomView().findViewById(R.id.ivActionTwo).performClick();
        // The options screen is started for a result. Robolectric only records the intent, so the
        // activity is built from it by hand, and the same is done for the blocked-users screen.
        UIConfiguration options = Robolectric.buildActivity(UIConfiguration.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        options.findViewById(R.id.llBloqueados).performClick();
        UIUsersBlocked blocked = Robolectric.buildActivity(UIUsersBlocked.class, shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals("USUÁRIOS BLOQUEADOS", text(blocked.getActionBar().getCustomView(), R.id.tvTitle));
        ListView users = (ListView) blocked.findViewById(R.id.lvUsers);
        waitFor(() -> users.getAdapter() != null);
        assertEquals(2, users.getAdapter().getCount());
        // The first listed blocked user is user 2.
        assertEquals("Bruno Lima", text(users.getAdapter().getView(0, null, users), R.id.tvUser));

        // The list's children exist only after layout, so the long click waits for both rows.
        waitFor(() -> users.getChildCount() == 2);
        users.getChildAt(0).performLongClick();
        // The first item of the long-click dialog unblocks the user.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> "Usuário desbloqueado".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> users.getAdapter().getCount() == 1);
        assertEquals("Carla Dias", text(users.getAdapter().getView(0, null, users), R.id.tvUser));
        // The other block on user 3 remains, while user 1's block on user 2 is gone.
        assertEquals(0, rows("blocks", "blockedId", 2));
    }

    @Test
    public void aFilterAtItsDefaultsClearsSingleAndInARelationshipExcludeEachOtherAndAnEmptyCounterDoesNothing() throws Exception {
        // Removing facebookFriends from the signed-in user's record leaves no friends at the
        // place.
        user("ana@onplaces.example").remove("facebookFriends");
        UIMain main = participants(this);
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.tvFacebookCount));
        // An empty counter is drawn at half alpha, and tapping it keeps all three participants.
        assertEquals(0.5f, main.findViewById(R.id.llFacebookCount).getAlpha(), 0);
        main.findViewById(R.id.llFacebookCount).performClick();
        assertEquals(3, names(main).size());

        View filter = openFilter(main);
        CheckBox single = (CheckBox) filter.findViewById(R.id.cbSingle);
        single.performClick();
        filter.findViewById(R.id.cbInRelationship).performClick();
        // Checking in-relationship unchecks single, so the two boxes never stay checked together.
        assertFalse(single.isChecked());
        filter.findViewById(R.id.tvAction).performClick();
        assertEquals(Arrays.asList("Bruno Lima"), names(main));

        filter = openFilter(main);
        // Unchecking in-relationship brings the panel back to its defaults. Applying it shows
        // everyone again and closes the panel.
        filter.findViewById(R.id.cbInRelationship).performClick();
        filter.findViewById(R.id.tvAction).performClick();
        assertEquals(Arrays.asList("Bruno Lima", "Carla Dias", "Ana Souza"), names(main));
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.llMore)).getChildCount() == 0);
    }

    /* A swipe to the next card: Robolectric doesn't draw, so the pager's frames are run here until it settles. */
    static void swipe(UIMain main) {
        View pager = main.findViewById(R.id.vpProfiles);
        // The finger moves 200 px to the left at y 100, a move towards the next page.
        drag(pager, 300, 100, 100, 100);
        // Fifty rounds of 20 ms give the pager one second of looper time. computeScroll steps its
        // scroller each round, since nothing draws.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
    }

    /* A finger from one point to another, where it rests before it lifts (a pull, or a swipe of one page). */
    static void drag(View view, int fromX, int fromY, int toX, int toY) {
        // The motion has 20 equal moves 10 ms apart from the start point to the end, then one more
        // move at the end 200 ms later, then the lift 10 ms after that. The pause means the latest
        // samples show no motion before the finger lifts.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 20f, fromY + (toY - fromY) * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time += 200, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private List<String> counters(UIMain main) {
        View screen = main.getWindow().getDecorView();
        // The counters read in this order: friends, men, women, matching the lists the tests
        // compare against.
        return Arrays.asList(text(screen, R.id.tvFacebookCount), text(screen, R.id.tvMaleCount), text(screen, R.id.tvFemaleCount));
    }

    private boolean image(ImageView view, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so comparing them tells
        // which resource the view shows without comparing pixels.
        return view.getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
    }
}
