package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/* The stand-in's opportunities (offers of the places, opportunities.json {id, placeId, tittle, description, photoUrl,
   recommended}): the nearest to the caller first, of all places or of one, a page at a time. */
class Opportunities {

    private static final int PAGE = 5;

    static void register(OnPlacesServer s) {
        s.load("opportunities.json");

        s.route("GET", "opportunity", r -> {
            r.user();
            double lat = r.number("latitude");
            double lng = r.number("longitude");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement o : s.table("opportunities")) {
                JsonObject place = s.find("places", o.getAsJsonObject().get("placeId").getAsInt());
                if (place != null && (r.q("placeID") == null || place.get("id").getAsInt() == (int) r.number("placeID"))) {
                    JsonObject opportunity = o.getAsJsonObject().deepCopy();
                    double m = Places.meters(place, lat, lng);
                    opportunity.add("placeid", place.get("id"));
                    opportunity.add("placename", place.get("name"));
                    opportunity.addProperty("meters", m);
                    opportunity.addProperty("distance", m < 1000 ? Math.round(m) + " m" : String.format(new Locale("pt", "BR"), "%.1f km", m / 1000));
                    found.add(opportunity);
                }
            }
            found.sort(Comparator.comparingDouble(o -> o.get("meters").getAsDouble()));
            int page = (int) r.number("pageNumber");
            JsonArray opportunities = new JsonArray();
            for (int i = Math.max(page - 1, 0) * PAGE; i < Math.min(page * PAGE, found.size()); i++) {
                opportunities.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("opportunity", opportunities);
            return answer;
        });
    }
}
