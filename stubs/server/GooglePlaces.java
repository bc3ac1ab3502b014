/*
 * Answers without reading any API key, which Google's web service requires on every request.
 */
package server;

import static server.OnPlacesServer.meters;
import static server.OnPlacesServer.plain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for Google Places' web API (maps.googleapis.com and its icons), which GooglePlacesAPI (RunTest) calls:
 * text search near a location, place details, the place icon and place photos, in Google's JSON form. The places
 * come from google-places.json; icons and photos are images of one colour drawn from their names.
 */
class GooglePlaces {

    private static final String TABLE = "google_places";

    static void register(OnPlacesServer s) {
        s.load("google-places.json");
        /* Every word of the query in the name or the address, within the radius, the nearest first. */
        s.route("GET", "maps/api/place/textsearch/json", r -> {
            Set<String> words = words(r.q("query"));
            String[] location = r.q("location").split(",");
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            double radius = r.number("radius");
            List<JsonObject> results = new ArrayList<>();
            for (JsonElement row : s.table(TABLE)) {
                JsonObject place = row.getAsJsonObject();
                String text = place.get("name").getAsString() + " " + place.get("formatted_address").getAsString();
                // Requires every query word and treats the radius as a hard limit; Google uses
                // location and radius only to bias text search.
                if (words(text).containsAll(words) && distance(place, lat, lng) <= radius) {
                    results.add(result(s, place));
                }
            }
            // Nearest first, whereas Google ranks text search results by prominence.
            results.sort(Comparator.comparingDouble(place -> distance(place, lat, lng)));
            JsonObject answer = status(results.isEmpty() ? "ZERO_RESULTS" : "OK");
            answer.add("results", s.gson.toJsonTree(results));
            return answer;
        });
        s.route("GET", "maps/api/place/details/json", r -> {
            JsonObject place = find(s, "place_id", r.q("place_id"));
            JsonObject answer = status(place == null ? "NOT_FOUND" : "OK");
            if (place != null) {
                answer.add("result", result(s, place));
            }
            return answer;
        });
        s.route("GET", "mapfiles/place_api/icons/{}", r -> {
            if (find(s, "icon", r.seg(3)) == null) {
                throw new OnPlacesServer.Refused(404, "Ícone não encontrado.");
            }
            return image(r.seg(3), 71, 71, "png");
        });
        /* The photo, no wider than maxwidth. */
        s.route("GET", "maps/api/place/photo", r -> {
            for (JsonElement row : s.table(TABLE)) {
                JsonArray photos = row.getAsJsonObject().getAsJsonArray("photos");
                for (JsonElement photo : photos == null ? new JsonArray() : photos) {
                    JsonObject p = photo.getAsJsonObject();
                    if (p.get("photo_reference").getAsString().equals(r.q("photo_reference"))) {
                        double scale = Math.min(1, r.number("maxwidth") / p.get("width").getAsInt());
                        // Returns the image bytes directly, while Google answers a photo request
                        // with a redirect to the image.
                        return image(r.q("photo_reference"), (int) (p.get("width").getAsInt() * scale),
                                (int) (p.get("height").getAsInt() * scale), "jpg");
                    }
                }
            }
            throw new OnPlacesServer.Refused(400, "Foto não encontrada.");
        });
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject find(OnPlacesServer s, String field, String value) {
        for (JsonElement row : s.table(TABLE)) {
            if (row.getAsJsonObject().get(field).getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /* The place as Google gives it: its icon an address on this server. */
    private static JsonObject result(OnPlacesServer s, JsonObject place) {
        JsonObject copy = place.deepCopy();
        copy.remove("id");
        copy.addProperty("icon", s.url("mapfiles/place_api/icons/" + place.get("icon").getAsString()));
        return copy;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(plain(text).split("[^a-z0-9]+")));
        words.remove("");
        return words;
    }

    /* Metres from (lat, lng) to the place. */
    private static double distance(JsonObject place, double lat, double lng) {
        JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
        return meters(lat, lng, at.get("lat").getAsDouble(), at.get("lng").getAsDouble());
    }

    private static byte[] image(String name, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, name.hashCode());
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }
}
