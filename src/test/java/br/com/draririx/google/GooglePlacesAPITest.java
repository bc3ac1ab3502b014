package br.com.draririx.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import server.OnPlacesServer;

/* A busca no Google Places, contra o substituto do servidor (stubs/server/GooglePlaces.java). */
public class GooglePlacesAPITest {

    @AfterClass
    public static void stopServer() {
        OnPlacesServer.stop();
    }

    @Before
    public void startServer() throws Exception {
        OnPlacesServer.start().reset();
    }

    @Test
    public void runTestPrintsThePlaceAndWritesItsImages() throws Exception {
        File images = new File("C:/Users/usuario/Desktop/images");
        images.mkdirs();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures RunTest's prints in UTF-8 with autoflush, so the accented text compares exactly
        // and nothing is still buffered when it is read.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            RunTest.main(new String[0]);
            String text = printed.toString("UTF-8");
            // The place's fields come out in this order, one per line with "\n" endings, followed
            // by the first review's author.
            assertTrue(text, text.startsWith("Telefone: (11) 3085-1595\nLatitude: -23.56201\nLongitude: -46.66612\n"
                    + "Rating: 4.3\nGoogleID: ChIJParis6HaddockLobo\nSite: http://www.paris6.com.br/\nNome do usuário: Marina Souza\n"));
            for (String name : new String[] {"icon.jpg", "photo1.jpg", "photo2.jpg"}) {
                assertTrue(name, ImageIO.read(new File(images, name)).getWidth() > 0);
            }
        } finally {
            System.setOut(out);
            Files.walk(Path.of("C:")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void findsThePlaceByNameAndStreetNearThePosition() throws Exception {
        // The street is in lower case and the name in upper case, and the test expects the place
        // to be found anyway.
        GooglePlacesAPI api = new GooglePlacesAPI(-23.5600, -46.6640, "rua haddock lobo", "PARIS 6");
        api.execute();
        GooglePlace place = api.getPlace();
        assertEquals("ChIJParis6HaddockLobo", place.getGoogleID());
        assertEquals("(11) 3085-1595", place.getFormattedPhoneNumber());
        assertEquals(-23.56201, place.getLatitude(), 1e-9);
        assertEquals(-46.66612, place.getLongitude(), 1e-9);
        assertEquals(4.3, place.getRating(), 1e-9);
        List<String> reviews = new ArrayList<>();
        for (Review review : place.getReviews()) {
            reviews.add(review.getAuthorName() + "|" + review.getReviewSTATUS() + "|" + review.getTextReview() + "|" + review.getTime());
        }
        // Reviews keep the server's order, and each entry is author|status|text|time.
        assertEquals("[Marina Souza|POSITIVE_RECOMMENDATION|Ótimo bistrô, sobremesas incríveis.|1700000000, "
                + "Carlos Lima|NEGATIVE_RECOMMENDATION|Demorou muito para servir.|1700500000]", reviews.toString());
        List<String> sizes = new ArrayList<>();
        for (ByteArrayOutputStream photo : place.getPhotos()) {
            // Each photo arrives as the raw bytes of an image, and decoding them shows they are
            // whole images of the expected sizes, 400x300 then 400x533.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo.toByteArray()));
            sizes.add(image.getWidth() + "x" + image.getHeight());
        }
        assertEquals("[400x300, 400x533]", sizes.toString());
        assertTrue(api.getErros().isEmpty());
    }

    @Test
    public void aPlaceOutOfTheRadiusIsNoResult() {
        // The name is the same as in the search above and the position lies within a few tens of
        // metres of the coordinates found there, but the street differs: the test expects no
        // result and no error.
        GooglePlacesAPI api = new GooglePlacesAPI(-23.561802, -46.666227, "Rua Vergueiro", "Paris 6");
        api.execute();
        assertFalse(api.hasResult());
        assertTrue(api.getErros().isEmpty());
    }

    /* Os detalhes de um lugar que não existe mais: ZERO_RESULTS, sem "result", como o Google responde. */
    @Test
    public void detailsWithNoResultAreNoResult() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers any path containing
        // textsearch with one place id and every other request with ZERO_RESULTS and no result
        // field, so the search succeeds but the details step comes back empty.
        HttpServer google = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        google.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestURI().getPath().contains("textsearch")
                    ? "{\"status\":\"OK\",\"results\":[{\"place_id\":\"ChIJFechado\"}]}" : "{\"status\":\"ZERO_RESULTS\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        google.start();
        System.setProperty("googleplaces.url", "http://localhost:" + google.getAddress().getPort() + "/");
        try {
            GooglePlacesAPI api = new GooglePlacesAPI(-23.561802, -46.666227, "Rua Haddock Lobo", "Paris 6");
            api.execute();
            assertFalse(api.hasResult());
            assertTrue(api.getErros().isEmpty());
        } finally {
            System.clearProperty("googleplaces.url");
            google.stop(0);
        }
    }

    @Test
    public void anUnreachableServerIsListedInTheErrors() throws Exception {
        int port;
        // Opens and closes a socket only to learn a free port, so nothing listens there and the
        // connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("googleplaces.url", "http://localhost:" + port + "/");
        try {
            GooglePlacesAPI api = new GooglePlacesAPI(-23.561802, -46.666227, "Rua Haddock Lobo", "Paris 6");
            api.execute();
            assertFalse(api.hasResult());
            // Exactly one error is collected, the refused connection, and execute() itself does
            // not throw.
            assertEquals(1, api.getErros().size());
            assertTrue(api.getErros().iterator().next() instanceof ConnectException);
        } finally {
            System.clearProperty("googleplaces.url");
        }
    }
}
