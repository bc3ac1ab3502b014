/*
 * Finds a place on Google Places by name and street near a position, then downloads its details,
 * icon and photos. The constructor only stores the query. execute() does all network work in
 * order: a text search, the details of the first hit, then the icon and each photo. Failures are
 * collected rather than thrown, so after execute() callers check hasResult() for the place and
 * getErros() for anything that failed, including partial icon or photo failures. The base URL and
 * key come from system properties, with defaults.
 */
package br.com.draririx.google;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

/* Busca um lugar no Google Places pelo nome e pela rua perto de uma posição: os detalhes, o ícone e as fotos. */
public class GooglePlacesAPI {

    /**
     * Search radius for the text search, which Google Places reads in meters.
     */
    private static final int RAIO = 500;
    /**
     * Maximum photo width in pixels, sent as maxwidth.
     */
    private static final int LARGURA_FOTO = 400;

    /**
     * Read once per instance, so a change to the property affects only instances built later.
     */
    private final String url = System.getProperty("googleplaces.url", "http://localhost:8089/");
    private final String key = System.getProperty("googleplaces.key", "GOOGLE_PLACES_KEY");
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String name;
    /**
     * Failures collected by execute(). The collection is never cleared, so calling execute() twice
     * keeps the errors of both runs.
     */
    private final Collection<Exception> erros = new ArrayList<>();
    private GooglePlace place;

    public GooglePlacesAPI(double latitude, double longitude, String address, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.name = name;
    }

    /* Os erros ficam em getErros(). */
    public void execute() {
        try {
            // The search text is name and address joined by a space and URL-encoded as a whole.
            // For example, name "Bar X" and address "Rua A" give query=Bar+X+Rua+A.
            JsonArray results = json("maps/api/place/textsearch/json?query=" + encode(name + " " + address)
                    + "&location=" + latitude + "," + longitude + "&radius=" + RAIO).getAsJsonArray("results");
            // No match is not an error: place is left as it was and no error is added.
            if (results.size() == 0) {
                return;
            }
            // Only the first result is used, and its place_id drives the details request.
            String id = results.get(0).getAsJsonObject().get("place_id").getAsString();
            // If the details reply has no result key, get returns null and Gson's fromJson returns
            // null, which the next check catches.
            place = new Gson().fromJson(json("maps/api/place/details/json?place_id=" + encode(id)).get("result"), GooglePlace.class);
            if (place == null) {
                return;
            }
        } catch (Exception e) {
            // A failure in the search or details step ends execute() here and skips the downloads,
            // because there is no place to attach them to.
            erros.add(e);
            return;
        }
        try {
            // An icon failure is recorded but does not stop the photo downloads.
            place.photoIcon = download(place.icon);
        } catch (Exception e) {
            erros.add(e);
        }
        // Each photo is tried on its own. A failed one adds an error and is left out, so
        // photoFiles can end up shorter than photos.
        for (GooglePlace.Photo photo : place.photos) {
            try {
                // This URL is built here with the key instead of through json(), because the photo
                // endpoint returns image bytes, not JSON with a status.
                place.photoFiles.add(download(url + "maps/api/place/photo?maxwidth=" + LARGURA_FOTO
                        + "&photo_reference=" + encode(photo.reference) + "&key=" + encode(key)));
            } catch (Exception e) {
                erros.add(e);
            }
        }
    }

    /**
     * True once a details lookup has produced a place; icon or photo failures do not change it.
     */
    public boolean hasResult() {
        return place != null;
    }

    public GooglePlace getPlace() {
        return place;
    }

    public Collection<Exception> getErros() {
        return erros;
    }

    /* Resposta em JSON; status diferente de OK e ZERO_RESULTS é erro. */
    private JsonObject json(String path) throws IOException {
        // Appends the key with &, so every path passed in must already contain a ? and a
        // parameter. The body is decoded as UTF-8.
        JsonObject answer = JsonParser.parseString(download(url + path + "&key=" + encode(key)).toString("UTF-8")).getAsJsonObject();
        String status = answer.get("status").getAsString();
        // ZERO_RESULTS passes through so that an empty search reaches the size check in execute()
        // instead of becoming an error.
        if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
            throw new IOException("Google Places respondeu " + status);
        }
        return answer;
    }

    private static ByteArrayOutputStream download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Any status other than 200 becomes an IOException carrying the code and the address.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " em " + address);
        }
        // The whole body is held in memory and returned to the caller.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes;
    }

    private static String encode(String text) {
        // The Charset overload throws no checked exception. Spaces become + and reserved
        // characters are percent-encoded.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
