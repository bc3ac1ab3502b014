/*
 * Drives the likes screens of the main activity against the test server. Likes are seeded through
 * the server's own API, the side-menu section is opened, and the rendered rows are read back from
 * the list adapters. anaLiked and myLikes build the data and the my-likes list that the last two
 * tests start from. shows polls a list until its row texts match, and medal reads which drawable
 * resource a row's ranking image came from.
 */
package br.com.draririx;

import static br.com.draririx.NotificationsTest.as;
import static br.com.draririx.NotificationsTest.menu;
import static br.com.draririx.NotificationsTest.row;
import static br.com.draririx.NotificationsTest.title;
import static br.com.draririx.PlacesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/* Jobs 48-50: the ten most liked users, the places where I was liked and who liked me there. Likes are given to
   participants as issue 10's cards give them (POST place/{placeId}/user/{userId}/like). */
public class LikesTest extends AppTest {

    /* Bruno and Carla like Ana at Paris 6 (where she joined on 14/03/2015), then Bruno likes her at Empório Alameda. */
    private void anaLiked() throws Exception {
        // The participation row gives the joined date that the first place shows in my likes; no
        // participation is seeded for the second place.
        server.insert("participations", json("{\"userId\":1,\"placeId\":1,\"joinDate\":\"2015-03-14T12:00:00.000Z\"}"));
        as("bruno", "POST", "place/1/user/1/like", null);
        as("carla", "POST", "place/1/user/1/like", null);
        as("bruno", "POST", "place/2/user/1/like", null);
    }

    /**
     * The caller must not have started the activity; this waits for the ranking to load before
     * pressing the my-likes button, and returns with the places list shown, newest first.
     */
    private UIMain myLikes() throws Exception {
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuLikes);
        shows(main, R.id.pllvRanking, R.id.tvName, "Ana Souza");
        main.findViewById(R.id.ibMyLikes).performClick();
        shows(main, R.id.pllvRanking, R.id.tvName, "Empório Alameda", "Paris 6");
        return main;
    }

    private void shows(UIMain main, int list, int text, String... texts) {
        try {
            // waitFor polls the condition; when it gives up with an AssertionError, assertEquals
            // repeats the comparison so the failure reports both the expected and the actual rows.
            waitFor(() -> NotificationsTest.texts(main, list, text).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(texts), NotificationsTest.texts(main, list, text));
        }
    }

    private static int medal(View row) {
        // Robolectric's shadow drawable records the resource id it was created from, so the test
        // can compare it with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.ivRanking)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRankingShowsTheTenMostLikedUsersWithTheirMedals() throws Exception {
        anaLiked();
        as("ana", "POST", "place/1/user/2/like", null);
        // Ten extra users with one like each from user 2 tie with user 2's single like, giving
        // eleven one-like users; only nine fit after the top user, so the test expects the last
        // two extra users to be cut.
        for (int i = 1; i <= 10; i++) {
            int id = server.insert("users", json("{\"name\":\"Pessoa " + i + "\"}")).get("id").getAsInt();
            server.insert("participantLikes", json("{\"placeId\":1,\"userId\":" + id + ",\"likerId\":2}"));
        }
        UIMain main = startMain();
        locate();
        menu(main, R.id.tvMenuLikes);
        shows(main, R.id.pllvRanking, R.id.tvName, "Ana Souza", "Bruno Lima", "Pessoa 1", "Pessoa 2", "Pessoa 3", "Pessoa 4",
                "Pessoa 5", "Pessoa 6", "Pessoa 7", "Pessoa 8");
        assertEquals("CURTIDAS", title(main));
        // Three likes are the first seed user's two at place 1 and one at place 2; a count of one
        // takes the singular form.
        assertEquals("3 Curtidas", text(row(main, R.id.pllvRanking, 0), R.id.tvCountLikes));
        assertEquals("1 Curtida", text(row(main, R.id.pllvRanking, 1), R.id.tvCountLikes));
        assertEquals(R.drawable.ic_first, medal(row(main, R.id.pllvRanking, 0)));
        assertEquals(R.drawable.medal_10, medal(row(main, R.id.pllvRanking, 9)));
    }

    @Test
    public void myLikesShowThePlacesWhereIWasLikedTheLastFirstWithTheLikesAndWhenIJoined() throws Exception {
        anaLiked();
        UIMain main = myLikes();
        View emporio = row(main, R.id.pllvRanking, 0);
        assertEquals("1 Curtida", text(emporio, R.id.tvCountLikes));
        // The place liked last comes first; with no seeded participation for it, the test expects
        // today's date in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(emporio, R.id.tvDate));
        View paris = row(main, R.id.pllvRanking, 1);
        assertEquals("2 Curtidas", text(paris, R.id.tvCountLikes));
        assertEquals("14/03/2015", text(paris, R.id.tvDate));
    }

    @Test
    public void aPlaceOfMyLikesShowsWhoLikedMeThereAndTheirProfiles() throws Exception {
        anaLiked();
        UIMain main = myLikes();
        // Row 1 is the place with two likers, and they are expected newest first.
        row(main, R.id.pllvRanking, 1).performClick();
        shows(main, R.id.pllvPeoplesLike, R.id.tvName, "Carla Dias", "Bruno Lima");
        assertEquals("QUEM CURTIU", title(main));

        row(main, R.id.pllvPeoplesLike, 1).performClick();
        waitFor(() -> title(main).equals("Bruno Lima"));
        assertEquals("Engenheiro", text(main.getWindow().getDecorView(), R.id.tvEntrepreneur));
        // Each back pops one screen: the profile, then the likers, back to the places list.
        main.back();
        shows(main, R.id.pllvPeoplesLike, R.id.tvName, "Carla Dias", "Bruno Lima");
        main.back();
        shows(main, R.id.pllvRanking, R.id.tvName, "Empório Alameda", "Paris 6");
    }
}
