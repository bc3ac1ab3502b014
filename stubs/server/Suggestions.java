package server;

import static server.OnPlacesServer.meters;
import static server.OnPlacesServer.plain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/* The stand-in's suggested places (with the Foursquare venues a suggestion may start from, near the phone, and the
   place's photo) and beacons: a beacon's content, by UUID, major and minor, when the user comes near it; the user's
   comings and goings are kept in table "beaconPresences". */
class Suggestions {

    /* How far a Foursquare venue may be from the phone, in metres. */
    private static final double NEAR = 5000;

    static void register(OnPlacesServer s) {
        s.load("suggestions.json");

        /* The venues whose name holds the text (accents and case aside), the nearest first. */
        s.route("GET", "place/foursquare", r -> {
            r.user();
            double lat = r.number("latitude");
            double lng = r.number("longitude");
            String query = plain(r.q("query"));
            List<JsonObject> venues = new ArrayList<>();
            for (JsonElement row : s.table("foursquareVenues")) {
                JsonObject venue = row.getAsJsonObject();
                if (plain(venue.get("name").getAsString()).contains(query) && distance(venue, lat, lng) <= NEAR) {
                    venues.add(venue);
                }
            }
            venues.sort(Comparator.comparingDouble(venue -> distance(venue, lat, lng)));
            return venues;
        });

        s.route("POST", "suggestedPlace", r -> {
            JsonObject suggestion = r.body().getAsJsonObject("suggestedPlace").deepCopy();
            suggestion.add("userId", r.user().get("id"));
            s.insert("suggestedPlaces", suggestion);
            return null;
        });

        s.route("POST", "place/photo", r -> {
            r.user();
            return s.photo(r.file());
        });

        s.route("GET", "beacon", r -> {
            JsonObject me = r.user();
            for (JsonElement row : s.table("beacons")) {
                JsonObject beacon = row.getAsJsonObject();
                if (beacon.get("uuid").getAsString().equalsIgnoreCase(r.q("beaconToken"))
                        && beacon.get("major").getAsString().equals(r.q("major")) && beacon.get("minor").getAsString().equals(r.q("minor"))) {
                    JsonObject presence = new JsonObject();
                    presence.add("userId", me.get("id"));
                    presence.add("beaconId", beacon.get("id"));
                    presence.addProperty("presenceType", r.q("presenceType"));
                    presence.addProperty("date", java.time.Instant.now().toString());
                    s.insert("beaconPresences", presence);
                    if (!"enter".equals(r.q("presenceType"))) {
                        return null;
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("notifyBeaconInfo", beacon.get("notifyBeaconInfo"));
                    return answer;
                }
            }
            throw new OnPlacesServer.Refused(404, "Beacon não encontrado.");
        });
    }

    /* Metres from (lat, lng) to the venue. */
    private static double distance(JsonObject venue, double lat, double lng) {
        return meters(lat, lng, venue.get("latitude").getAsDouble(), venue.get("longitude").getAsDouble());
    }
}
