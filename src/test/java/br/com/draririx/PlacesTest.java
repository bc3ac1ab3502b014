/*
 * Robolectric tests of the places timeline and of one place's screens, run against the inherited
 * server object's JSON tables and URLs. A typical test calls timeline(), which locates the device
 * and waits for the first page, then open() to show a place's Details in llContent. From there it
 * clicks views and checks the resulting screen, the intents Robolectric recorded, or the server's
 * rows. Robolectric records started activities and services without running them, so the tests
 * build each one from its intent to follow the flow further. names, row, shows, drag and text are
 * the reading and touch helpers, and PeopleTest reuses text and the place's coordinates.
 */
package br.com.draririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.draririx.view.Details;
import br.com.draririx.view.DialogCategory;
import br.com.draririx.view.Mural;
import br.com.draririx.view.Opportunities;
import br.com.draririx.view.helper.NiceSupportMapFragment;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/* Jobs 9-22: the places timeline (nearest first, pages, pull to refresh, tabs, search, favourites, filters) and a place
   (opening it, joining it, the background presence check, details, its actions, favourite, highlights, photos, catalog). */
public class PlacesTest extends AppTest {

    /**
     * The Paris 6 coordinates are used for locating the device, for fixes, and as the expected map
     * marker and route position.
     */
    static final double PARIS6_LAT = -23.564506;
    static final double PARIS6_LNG = -46.665153;
    /**
     * The first page of the timeline from the default location, nearest first. Pages hold five
     * rows.
     */
    static final String[] FIRST_PAGE = {"Paris 6", "Empório Alameda", "Boteco da Esquina", "Club Noir", "Parque Trianon"};

    @Test
    public void theTimelineShowsTheNearestPlacesFirstInPagesAndRefreshesWhenPulled() throws Exception {
        // Two opinions on place 2 give that row its opinion count and a recommendation shown with
        // its author.
        server.insert("feed", json("{\"feedType\":\"OPINION\",\"type\":\"NEGATIVE_RECOMMENDATION\",\"placeId\":2,\"creatorId\":3,\"text\":\"Cheio\"}"));
        server.insert("feed", json("{\"feedType\":\"OPINION\",\"type\":\"POSITIVE_RECOMMENDATION\",\"placeId\":2,\"creatorId\":2,\"text\":\"Bom chope\"}"));
        UIMain main = timeline();
        View paris = row(main, 0);
        assertEquals("Rua Haddock Lobo, 1240 (320 m)", text(paris, R.id.tvDistance));
        assertEquals("Francês", text(paris, R.id.tvLocalType));
        assertEquals("$$$", text(paris, R.id.tvValue1));
        assertEquals("26˚C", text(paris, R.id.tvThermometer));
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(text(paris, R.id.tvMale), text(paris, R.id.tvFemale), text(paris, R.id.tvFace)));
        View emporio = row(main, 1);
        assertEquals("2 opiniões", text(emporio, R.id.tvCommentsCount));
        assertEquals("Recomendo", text(emporio, R.id.tvIsRecommend));
        assertEquals("Bruno Lima", text(emporio, R.id.tvRecommendName));
        // localizada, a timeline deixa de ouvir o GPS
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());

        // um local novo aparece ao puxar a lista
        server.insert("places", json("{\"name\":\"Café Haddock\",\"categoryId\":1,\"subCategoryId\":7,"
                + "\"address\":{\"street\":\"Rua Haddock Lobo, 1100\",\"latitude\":-23.564,\"longitude\":-46.6662}}"));
        View list = main.findViewById(R.id.pllvTimeline);
        // The finger pulls down from y 10 to 400, which starts the refresh.
        drag(list, 10, 400);
        shows(main, "Café Haddock", "Paris 6", "Empório Alameda", "Boteco da Esquina", "Club Noir");

        // rolando até o fim, a página seguinte; o Shopping Ibirapuera, a 5 km, fica fora dos 3 km do filtro
        for (int i = 0; i < 5 && names(main).size() < 9; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        shows(main, "Café Haddock", "Paris 6", "Empório Alameda", "Boteco da Esquina", "Club Noir", "Parque Trianon",
                "Pizzaria Bráz", "Sushi Kazu", "Cine Paulista");
    }

    @Test
    public void aCategoryTabShowsOnlyItsPlacesAndBackShowsAllAgain() throws Exception {
        UIMain main = timeline();
        // llCategory2 is a category tab. Going back clears the tab and restores the first page.
        main.findViewById(R.id.llCategory2).performClick();
        shows(main, "Empório Alameda", "Boteco da Esquina");
        main.back();
        shows(main, FIRST_PAGE);
    }

    @Test
    public void searchingFindsThePlacesByName() throws Exception {
        UIMain main = timeline();
        // The search matches "paris 6" regardless of case.
        search(main, "paris 6");
        shows(main, "Paris 6");
        // rolando até o fim dos resultados, a página seguinte da timeline não se junta a eles
        search(main, "a");
        shows(main, "Paris 6", "Empório Alameda", "Boteco da Esquina", "Parque Trianon", "Pizzaria Bráz");
        View list = main.findViewById(R.id.pllvTimeline);
        // Three scrolls to the end would load more timeline pages if search results did not stop
        // paging.
        for (int i = 0; i < 3; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        // The search text is still in the bar, so the results were not replaced by the plain
        // timeline.
        assertEquals("a", ((EditText) bar(main, R.id.etSearch)).getText().toString());
        shows(main, "Paris 6", "Empório Alameda", "Boteco da Esquina", "Parque Trianon", "Pizzaria Bráz");
    }

    @Test
    public void theFavouritesToggleShowsOnlyMyFavouritesByCategoryAndSearch() throws Exception {
        UIMain main = timeline();
        // The favourites toggle, a category tab and the search combine, each narrowing what the
        // last left, until back clears them all.
        bar(main, R.id.ivFavorites).performClick();
        shows(main, "Empório Alameda", "Sushi Kazu");
        main.findViewById(R.id.llCategory1).performClick();
        shows(main, "Sushi Kazu");
        search(main, "emporio");
        shows(main, "Empório Alameda");
        main.back();
        shows(main, FIRST_PAGE);
    }

    @Test
    public void theFiltersOrderByRecommendationsWidenTheRadiusAndPickASubcategory() throws Exception {
        UIMain main = timeline();
        // The categories must be loaded before the filter panel can offer a subcategory.
        waitFor(() -> app.getCategories() != null);
        for (int i = 0; i < 2; i++) {
            // Two positive opinions on place 9 give it the most recommendations, so ordering by
            // them puts it first once the radius reaches it.
            server.insert("feed", json("{\"feedType\":\"OPINION\",\"type\":\"POSITIVE_RECOMMENDATION\",\"placeId\":9,\"creatorId\":2}"));
        }
        View filter = openFilter(main);
        assertEquals("Filtros", text(filter, R.id.tvTitle));
        filter.findViewById(R.id.ibIndicated).performClick();
        SeekBar radius = (SeekBar) filter.findViewById(R.id.sbDistance);
        radius.setProgress(6);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly.
        // Progress 6 shows "7 KM", one more than the progress.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        assertEquals("7 KM", text(filter, R.id.tvDistance));
        filter.findViewById(R.id.tvAction).performClick();
        shows(main, "Shopping Ibirapuera", "Paris 6", "Empório Alameda", "Boteco da Esquina", "Club Noir");
        // o filtro limpa só a timeline guardada: a última posição fica
        assertEquals(-23.561802, app.getLastLocation().getLatitude(), 0.0001);

        // a subcategoria, escolhida no DialogCategory
        filter = openFilter(main);
        filter.findViewById(R.id.btCategoria).performClick();
        // The category dialog is started for a result. It is built from the recorded intent, and
        // its result is passed back with receiveResult, as Robolectric would not do either.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        DialogCategory dialog = Robolectric.buildActivity(DialogCategory.class, asked).setup().get();
        choose(dialog, R.id.spCategory, "Bares");
        choose(dialog, R.id.spSubCategory, "Boteco");
        dialog.findViewById(R.id.btPronto).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(main).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The chosen subcategory's name replaces the button's label.
        assertEquals("Boteco", text(filter, R.id.btCategoria));
        filter.findViewById(R.id.tvAction).performClick();
        shows(main, "Boteco da Esquina");

        // uma aba de categoria tira a subcategoria do filtro
        main.findViewById(R.id.llCategory1).performClick();
        // The tab replaces the subcategory, so the places of category 1 show instead of that
        // subcategory alone.
        shows(main, "Paris 6", "Pizzaria Bráz", "Sushi Kazu");
    }

    @Test
    public void tappingAPlaceOpensItsSummary() throws Exception {
        UIMain main = timeline();
        Details details = open(main, 0);
        // Opening a row puts Details in llContent and the place's name in the title.
        assertEquals("Paris 6", text(main.getActionBar().getCustomView(), R.id.tvTitle));
        assertEquals("Cardápio", text(main.getWindow().getDecorView(), R.id.tvCatalog));
        // Before the user joins the place, its mural and participants tabs stay hidden, and no
        // participation row exists.
        assertFalse(shown(main, R.id.llMural));
        assertFalse(shown(main, R.id.llParticipants));
        assertEquals("Para participar é necessário estar no local", text(details, R.id.tvParticipate));
        assertFalse(participates(1, 1));
    }

    @Test
    public void atThePlaceTheAppOpensItAndJoinsIt() throws Exception {
        UIMain main = startMain();
        locate(PARIS6_LAT, PARIS6_LNG);
        // Located at the place, the app opens its details by itself, with no tap on a row.
        waitFor(() -> details(main) != null);
        waitFor(() -> text(details(main), R.id.tvParticipate).equals("Você está participando"));
        assertTrue(participates(1, 1));
        assertTrue(shown(main, R.id.llMural));
        ViewGroup myPlaces = (ViewGroup) main.findViewById(R.id.llMenuPlaces);
        // Joining adds the place as the only entry of the menu's place list.
        waitFor(() -> myPlaces.getChildCount() == 1);
        assertEquals("Paris 6", ((TextView) myPlaces.getChildAt(0)).getText().toString());

        // "Você está participando" leva ao mural do local
        details(main).findViewById(R.id.btParticipate).performClick();
        waitFor(() -> content(main) instanceof Mural);
    }

    @Test
    public void theBackgroundServicePostsWhereIAmAndJoinsThePlaceThere() throws Exception {
        UIMain main = timeline();
        Intent service;
        // Started services are popped in order until LocationService, and it is then built and
        // started by hand, because Robolectric only records the intent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LocationService.class.getName()));
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        assertFalse(participates(1, 1));
        locate(PARIS6_LAT, PARIS6_LNG);
        waitFor(() -> participates(1, 1));
        // The service joins the place in the background without opening its details.
        assertNull(details(main));

        // a posição da rede, bem menos precisa que a do GPS de há pouco, não é enviada; a do GPS três minutos depois, sim
        fix(LocationManager.NETWORK_PROVIDER, -23.557324, -46.662128, 1000, 0);
        fix(LocationManager.GPS_PROVIDER, -23.56457, -46.674525, 10, 180000);
        waitFor(() -> participates(1, 3));
        // Place 2 is never joined, so the network fix was not used.
        assertFalse(participates(1, 2));
    }

    @Test
    public void thePlaceDetailsShowItsDataMapPhotosAndOpeningHours() throws Exception {
        // A third opinion on place 1 adds to the two in the fixture, giving "3 opiniões".
        server.insert("feed", json("{\"feedType\":\"OPINION\",\"type\":\"POSITIVE_RECOMMENDATION\",\"placeId\":1,\"creatorId\":2}"));
        UIMain main = timeline();
        Details details = open(main, 0);
        assertEquals("Restaurantes", text(details, R.id.tvCategory));
        assertEquals("Francês", text(details, R.id.tvType));
        assertEquals("320 m", text(details, R.id.tvDistance));
        assertEquals("Rua Haddock Lobo, 1240", text(details, R.id.tvAddress));
        assertEquals("(de R$51 até R$100)", text(details, R.id.tvValueDetail));
        assertEquals("3 opiniões", text(details, R.id.tvCommentsCount));
        assertEquals("26˚C", text(details, R.id.tvThermometer));
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(text(details, R.id.tvMale), text(details, R.id.tvFemale), text(details, R.id.tvFace)));
        // The map is read through NiceSupportMapFragment, and its markers list holds what the
        // screen placed.
        GoogleMap map = ((NiceSupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fMap)).getMap();
        assertEquals("Paris 6", map.markers.get(0).options.title);
        assertEquals(PARIS6_LAT, map.markers.get(0).options.position.latitude, 0);
        // 2 fotos do local e 3 do Instagram, em duas páginas
        ViewPager photos = (ViewPager) details.findViewById(R.id.vpDetailPhotos);
        // The photo pager fills once its adapter holds five pages.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 5);
        // o Foursquare diz que está aberto (24 horas)
        ImageView tag = (ImageView) details.findViewById(R.id.ivTag);
        // The tag is checked only once it has a drawable and is shown, since the opening hours
        // arrive after the details.
        waitFor(() -> tag.getDrawable() != null && tag.isShown());
        assertTrue(image(tag, R.drawable.tag_open));
    }

    @Test
    public void thePlaceCanBeCalledRoutedToAndItsSiteMenuAndFacebookPageOpened() throws Exception {
        UIMain main = timeline();
        Details details = open(main, 0);
        details.findViewById(R.id.llCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent uses ACTION_CALL with the number in a tel: URI.
        assertEquals("tel:1130852000", call.getDataString());
        details.findViewById(R.id.llRoute).performClick();
        // The route link carries the place's coordinates.
        assertEquals("waze://?ll=" + PARIS6_LAT + "," + PARIS6_LNG + "&navigate=yes", shadowOf(main).getNextStartedActivity().getDataString());
        details.findViewById(R.id.llSite).performClick();
        // Each link opens UIWebSite, and page() reads back the URL it was given.
        assertEquals(server.url("pages/paris6"), page(main));
        details.findViewById(R.id.llCardapio).performClick();
        assertEquals(server.url("pages/paris6/cardapio"), page(main));
        details.findViewById(R.id.llFacebook).performClick();
        assertEquals("http://www.facebook.com/paris6bistro", page(main));
    }

    @Test
    public void aPlaceIsFavouritedAndUnfavourited() throws Exception {
        UIMain main = timeline();
        Details details = open(main, 0);
        ImageView star = (ImageView) details.findViewById(R.id.ivFavorite);
        details.findViewById(R.id.llFavorite).performClick();
        waitFor(() -> image(star, R.drawable.ic_favorites_on));
        // Each toggle writes to the server, adding the favourite row and then removing it, while
        // the star changes drawable.
        assertEquals(1, favourites(1));
        details.findViewById(R.id.llFavorite).performClick();
        waitFor(() -> image(star, R.drawable.ic_favorites_details));
        assertEquals(0, favourites(1));
    }

    @Test
    public void highlightsAndNewsOpenTheirPagesOrThePlaceOpportunities() throws Exception {
        UIMain main = timeline();
        Details details = open(main, 0);
        ViewGroup featured = (ViewGroup) details.findViewById(R.id.llFeatured);
        // Children 1 and 2 of the highlights open web pages, and child 0 opens the place's
        // opportunities.
        featured.getChildAt(1).performClick();
        assertEquals(server.url("pages/paris6/reserva"), page(main));
        // o mapa vai com a última posição conhecida
        featured.getChildAt(2).performClick();
        // Each expected coordinate is narrowed to float and widened back to double, so the string
        // matches a float coordinate printed as a double.
        assertEquals(server.url("pages/mapa") + "?latitude=" + (double) (float) -23.561802 + "&longitude=" + (double) (float) -46.666227, page(main));
        ViewGroup news = (ViewGroup) details.findViewById(R.id.llNoticias);
        assertEquals("Novidades", text(news.getChildAt(0), R.id.tvTitle));
        // The news item with a "saiba mais" link is clickable and opens its page.
        assertTrue(news.getChildAt(1).findViewById(R.id.tvSaibaMais).getVisibility() == View.VISIBLE);
        news.getChildAt(1).performClick();
        assertEquals(server.url("pages/paris6/vinho"), page(main));
        assertEquals("Novo salão", text(news.getChildAt(2), R.id.tvTitleNotice));

        featured.getChildAt(0).performClick();
        // The opportunities screen is confirmed through fragmentBase's back-stack record, keyed by
        // the class's toString.
        waitFor(() -> main.fragmentBase.getObjectInBack().has(Opportunities.class.toString()));
        assertEquals("OFERTAS DA CASA", text(main.getActionBar().getCustomView(), R.id.tvTitle));
    }

    @Test
    public void aPlacePhotoOpensFullScreenAtThatPhoto() throws Exception {
        UIMain main = timeline();
        Details details = open(main, 0);
        ViewPager photos = (ViewPager) details.findViewById(R.id.vpDetailPhotos);
        waitFor(() -> photos.getAdapter().getCount() == 5);
        // idle() lets the pager build page 1 before its fragment is asked for.
        photos.setCurrentItem(1);
        idle();
        View page = ((android.support.v4.app.Fragment) ((FragmentStatePagerAdapter) photos.getAdapter()).instantiateItem(photos, 1)).getView();
        // The loop descends through first children until it reaches the ImageView that takes the
        // click.
        while (!(page instanceof ImageView)) {
            page = ((ViewGroup) page).getChildAt(0);
        }
        page.performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(UIImage.class.getName(), full.getComponent().getClassName());
        ActivityController<UIImage> image = Robolectric.buildActivity(UIImage.class, full).setup();
        ViewPager images = (ViewPager) image.get().findViewById(R.id.vpImages);
        assertEquals(5, images.getAdapter().getCount());
        // UIImage opens at the photo that was tapped, with all five photos.
        assertEquals(1, images.getCurrentItem());
        // girando o aparelho, a foto continua na tela
        image.recreate();
        ViewPager again = (ViewPager) image.get().findViewById(R.id.vpImages);
        assertEquals(1, again.getCurrentItem());
        assertTrue(((android.support.v4.app.Fragment) ((FragmentStatePagerAdapter) again.getAdapter()).instantiateItem(again, 1)).getView().isShown());
    }

    @Test
    public void theCatalogTabShowsItsGroupsAndOpensAnItemLink() throws Exception {
        UIMain main = timeline();
        open(main, 0);
        main.findViewById(R.id.llCatalog).performClick();
        ListView catalog = (ListView) main.findViewById(R.id.lvCatalog);
        waitFor(() -> catalog.getAdapter() != null);
        assertEquals(2, catalog.getAdapter().getCount());
        View entradas = catalog.getAdapter().getView(0, null, catalog);
        assertEquals("Entradas", text(entradas, R.id.tvTitle));
        assertEquals(2, ((ViewGroup) entradas.findViewById(R.id.llNotices)).getChildCount());
        View dessert = ((ViewGroup) catalog.getAdapter().getView(1, null, catalog).findViewById(R.id.llNotices)).getChildAt(0);
        assertEquals("Petit gâteau", text(dessert, R.id.tvTitleNotice));
        dessert.performClick();
        assertEquals(server.url("pages/paris6/petit-gateau"), page(main));
    }

    @Test
    public void withoutGpsNothingFoundOrAPlaceGoneTheTimelineSaysSo() throws Exception {
        UIMain main = startMain();
        // Ninety seconds of looper time without a fix makes the timeline show the message for GPS
        // being off.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals("GPS desativado.\nPara utilizar o OnPlaces corretamente, ative seu GPS.", text(main.getWindow().getDecorView(), R.id.tvEmpty));
        locate();
        shows(main, FIRST_PAGE);

        // A search that finds nothing shows tvEmpty with its own message, and back restores the
        // first page.
        search(main, "pizzaria paris");
        waitFor(() -> shown(main, R.id.tvEmpty));
        assertEquals("Nenhum local encontrado.", text(main.getWindow().getDecorView(), R.id.tvEmpty));
        main.back();
        shows(main, FIRST_PAGE);

        // o local saiu do servidor: três tentativas, depois o aviso
        server.table("places").remove(0);
        // The first place is deleted from the server, so opening its row fails. A toast is shown
        // and no details open.
        row(main, 0).performClick();
        waitFor(() -> "Erro ao acessar o servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(details(main));
    }

    @Test
    public void withoutGpsTheTimelineAndTheOpportunitiesLeftWaitNoMore() throws Exception {
        UIMain main = startMain();
        // The filter is applied with no location, then the user moves on to other screens, leaving
        // the timeline and the opportunities behind.
        openFilter(main).findViewById(R.id.tvAction).performClick();
        main.findViewById(R.id.tvMenuOpportunities).performClick();
        main.findViewById(R.id.tvMenuNotifications).performClick();
        waitFor(() -> shown(main, R.id.tvEmptyNotifications));
        // a timeline deixada sem localização deixa de ouvir o GPS
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPlaceOfMyMenuThatFailsToLoadSaysSoAndStopsLoading() throws Exception {
        // An existing participation puts place 1 in the menu's place list.
        server.insert("participations", json("{\"userId\":1,\"placeId\":1}"));
        UIMain main = timeline();
        ViewGroup myPlaces = (ViewGroup) main.findViewById(R.id.llMenuPlaces);
        waitFor(() -> myPlaces.getChildCount() == 1);
        // Removing the token from the user's record makes the place's load fail. The loading
        // dialog must then be closed, not left showing.
        user("ana@onplaces.example").remove("access_token");
        myPlaces.getChildAt(0).performClick();
        waitFor(() -> "Erro ao acessar o servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlaceLeftBeforeJoiningItIsTriedThreeTimesNotForever() throws Exception {
        UIMain main = timeline();
        Location away = app.getLocation();
        // Copying the current location keeps its other fields, and only the coordinates change.
        Location atParis6 = new Location(away);
        atParis6.setLatitude(PARIS6_LAT);
        atParis6.setLongitude(PARIS6_LNG);
        AtomicInteger tasks = new AtomicInteger();
        // Every AsyncTask is counted and passed to the serial executor, so the number of tasks
        // started shows whether the join is retried.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        // aberto no local, o pedido de participar já sai de longe: o servidor recusa
        app.setLocation(atParis6);
        row(main, 0).performClick();
        app.setLocation(away);
        waitFor(() -> details(main) != null);
        // as tentativas acabam: uma volta pelas tarefas já não lança outra
        int rounds = 0;
        int before;
        do {
            before = tasks.get();
            drainAsyncTasks();
            assertTrue(++rounds < 10);
        } while (tasks.get() > before + 1);
        assertFalse(participates(1, 1));
    }

    @Test
    public void aPlaceIAlreadyJoinedIsNotOpenedByItselfNorJoinedAgain() throws Exception {
        // A participation with a join date marks place 1 as already joined.
        server.insert("participations", json("{\"userId\":1,\"placeId\":1,\"joinDate\":\"2015-03-12T20:00:00.000Z\"}"));
        UIMain main = startMain();
        locate(PARIS6_LAT, PARIS6_LNG);
        // From the place's coordinates the first page differs from FIRST_PAGE, since the nearest
        // five change.
        shows(main, "Paris 6", "Empório Alameda", "Boteco da Esquina", "Club Noir", "Pizzaria Bráz");
        // The flag marks joined places, shown on row 0 and not on row 2.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.ivFlag).getVisibility());
        assertEquals(View.GONE, row(main, 2).findViewById(R.id.ivFlag).getVisibility());
        // The place is opened by the tap, not by the app.
        Details details = open(main, 0);
        assertEquals("Você está participando", text(details, R.id.tvParticipate));
        // The female count shows two, and no participation is added, so the table keeps three
        // rows.
        assertEquals("2", text(details, R.id.tvFemale));
        assertEquals(3, server.table("participations").size());
    }

    /* A fix of this provider, this accurate (in metres), taken this many milliseconds after locate()'s. */
    private void fix(String provider, double latitude, double longitude, float accuracy, long later) {
        // setTime is the wall clock plus later, and the elapsed-realtime nanos equal later alone.
        // Both clocks then place the fix later milliseconds after one taken at elapsed time 0.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() + later);
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(later));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private UIMain timeline() throws Exception {
        // locate() with no arguments uses the default location. The helper returns only once the
        // first page shows and the loading view is gone.
        UIMain main = startMain();
        locate();
        shows(main, FIRST_PAGE);
        return main;
    }

    /* The names the timeline's rows show, top to bottom. */
    private List<String> names(UIMain main) {
        List<String> names = new ArrayList<>();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pllvTimeline)).getRefreshableView();
        // Footer views, which the adapter counts, are subtracted, so only place rows are read. A
        // null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(row(main, i), R.id.tvLocalName));
        }
        return names;
    }

    private void shows(UIMain main, String... names) {
        try {
            // The wait also requires llLoad to be hidden, so a list read while a page is still
            // loading does not pass. On a timeout, assertEquals reports both lists.
            waitFor(() -> !shown(main, R.id.llLoad) && names(main).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), names(main));
        }
    }

    private static View row(UIMain main, int position) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pllvTimeline)).getRefreshableView();
        // The row is built fresh from the adapter, without a recycled view, and is independent of
        // what the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static View bar(UIMain main, int id) {
        return main.getActionBar().getCustomView().findViewById(id);
    }

    private void search(UIMain main, String text) {
        EditText search = (EditText) bar(main, R.id.etSearch);
        search.setText(text);
        // After setting the text, the helper fires IME_ACTION_SEARCH on the field, as the
        // keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private View openFilter(UIMain main) {
        ViewGroup more = (ViewGroup) main.findViewById(R.id.llMore);
        // Unlike PeopleTest's version, it also waits for the panel to be added after the click, so
        // the returned view is the new panel.
        waitFor(() -> more.getChildCount() == 0);
        bar(main, R.id.ivFilter).performClick();
        waitFor(() -> more.getChildCount() == 1);
        return more.getChildAt(0);
    }

    private void choose(Activity dialog, int spinner, String name) {
        Spinner choices = (Spinner) dialog.findViewById(spinner);
        // Every position is compared by its toString, and the last match is selected. If nothing
        // matches, the selection stays unchanged.
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).toString().equals(name)) {
                choices.setSelection(i);
            }
        }
        // idle() lets the selection's callbacks run before the next spinner is read, since the
        // subcategory choices follow the chosen category.
        idle();
    }

    private Details open(UIMain main, int position) {
        row(main, position).performClick();
        waitFor(() -> details(main) != null);
        return details(main);
    }

    private static View content(UIMain main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.llContent);
        // The first child of llContent is the screen on show. The method returns null when
        // llContent is missing or empty.
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    private static Details details(UIMain main) {
        // The method returns null for any other screen, so waitFor(() -> details(main) != null)
        // polls until the place opens.
        return content(main) instanceof Details ? (Details) content(main) : null;
    }

    /* A finger on the view from one height to another (a pull down or a scroll). */
    static void drag(View view, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Moves go in 20 px steps from fromY while more than 20 px remain. For example, from 10 to
        // 400 the moves run from 10 to 370, and the lift is at 400, every 10 ms.
        for (int y = fromY; Math.abs(y - toY) > 20; y += toY > fromY ? 20 : -20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, toY, 0));
        // idle() runs after the lift so that whatever the gesture started, a refresh or a next
        // page, gets looper time.
        idle();
    }

    private String page(Activity activity) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Each link must open UIWebSite. The URL is read from the extra keyed by
        // UIWebSite.class.toString().
        assertEquals(UIWebSite.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra(UIWebSite.class.toString());
    }

    private boolean image(ImageView view, int drawable) {
        return view.getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
    }

    private boolean participates(int userId, int placeId) {
        // The method returns true for the first row with both ids, so duplicate rows do not change
        // the result.
        for (JsonElement row : server.table("participations")) {
            JsonObject p = row.getAsJsonObject();
            if (p.get("userId").getAsInt() == userId && p.get("placeId").getAsInt() == placeId) {
                return true;
            }
        }
        return false;
    }

    private int favourites(int placeId) {
        int count = 0;
        for (JsonElement row : server.table("favorites")) {
            // Only rows of user 1 count, so for the signed-in user the result is 0 or the number
            // of duplicate rows.
            count += row.getAsJsonObject().get("userId").getAsInt() == 1 && row.getAsJsonObject().get("placeId").getAsInt() == placeId ? 1 : 0;
        }
        return count;
    }

    static String text(View root, int id) {
        // The lookup must find a TextView under root, or the cast or getText throws. Callers that
        // poll check for the view first.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
