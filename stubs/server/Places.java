package server;

import static server.OnPlacesServer.num;
import static server.OnPlacesServer.plain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import server.OnPlacesServer.Refused;
import server.OnPlacesServer.Request;

/*
 * The stand-in's places (places.json): the timeline (nearest first, by category, favourites, search, the timeline's
 * filter, in pages), a place as its caller sees it, participating, favourites, the catalog, the background presence
 * check; and, for the place's details, stand-ins for Instagram's location media and Foursquare's venue hours, in
 * their JSON forms, from the tables "instagram_locations" and "foursquare_venues".
 */
class Places {

    private static final int PAGE = 5;
    /* Metres from a place within which one may participate in it. */
    private static final double RANGE = 200;

    static void register(OnPlacesServer s) {
        s.load("places.json");
        s.route("GET", "place", r -> list(s, r, 0, false));
        s.route("GET", "place/search", r -> list(s, r, 0, false));
        s.route("GET", "place/category/{}", r -> list(s, r, r.id(2), false));
        s.route("GET", "place/favorite", r -> list(s, r, 0, true));
        s.route("GET", "place/favorite/search", r -> list(s, r, 0, true));
        s.route("GET", "place/favorite/category/{}", r -> list(s, r, r.id(3), true));

        s.route("GET", "place/{}", r -> {
            JsonObject answer = new JsonObject();
            answer.add("place", seen(s, place(s, r.id(1)), r.user(), r.number("latitude"), r.number("longitude")));
            return answer;
        });

        s.route("POST", "place/{}/participate", r -> {
            JsonObject place = place(s, r.id(1));
            if (meters(place, r.number("latitude"), r.number("longitude")) > RANGE) {
                throw new Refused(403, "Para participar é necessário estar no local.");
            }
            participate(s, r.user(), place);
            return null;
        });

        /* LocationService: the caller now participates in the nearest place in range of where they are. */
        s.route("POST", "user/participant/check", r -> {
            JsonObject me = r.user();
            double lat = r.number("latitude");
            double lng = r.number("longitude");
            JsonObject nearest = null;
            for (JsonElement row : s.table("places")) {
                double m = meters(row.getAsJsonObject(), lat, lng);
                if (m <= RANGE && (nearest == null || m < meters(nearest, lat, lng))) {
                    nearest = row.getAsJsonObject();
                }
            }
            if (nearest != null) {
                participate(s, me, nearest);
            }
            return null;
        });

        s.route("GET", "place/{}/catalog", r -> {
            JsonObject place = place(s, r.id(1));
            if (!place.has("catalog")) {
                throw new Refused(404, "Este local não tem catálogo.");
            }
            JsonObject catalog = new JsonObject();
            catalog.add("name", place.get("catalogName"));
            catalog.add("itensCatalog", place.get("catalog"));
            JsonObject answer = new JsonObject();
            answer.add("catalog", catalog);
            return answer;
        });

        s.route("POST", "user/place/{}/favorite", r -> {
            int me = r.user().get("id").getAsInt();
            int id = place(s, r.id(2)).get("id").getAsInt();
            if (!favorite(s, me, id)) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("userId", me);
                favorite.addProperty("placeId", id);
                s.insert("favorites", favorite);
            }
            return null;
        });

        s.route("DELETE", "user/place/{}/favorite", r -> {
            int me = r.user().get("id").getAsInt();
            int id = r.id(2);
            s.table("favorites").asList().removeIf(f -> num(f.getAsJsonObject(), "userId") == me
                    && num(f.getAsJsonObject(), "placeId") == id);
            return null;
        });

        /* Instagram: the location of a Foursquare venue, then its media in pages of 2 (next_url goes on). */
        s.route("GET", "instagram/v1/locations/search", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : s.table("instagram_locations")) {
                if (Users.text(row.getAsJsonObject(), "foursquare_v2_id").equals(r.q("foursquare_v2_id"))) {
                    JsonObject location = row.getAsJsonObject().deepCopy();
                    location.remove("media");
                    data.add(location);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });

        s.route("GET", "instagram/v1/locations/{}/media/recent", r -> {
            JsonArray media = byId(s, "instagram_locations", r.seg(3), "Localização").getAsJsonArray("media");
            // In this stub, max_id is an index into the location's stored media list, with pages
            // of two items, and the next_url carries that index. In Instagram's API, max_id is a
            // media id used as a cursor.
            int from = r.q("max_id") == null ? 0 : (int) r.number("max_id");
            JsonArray data = new JsonArray();
            for (int i = from; i < Math.min(from + 2, media.size()); i++) {
                data.add(media.get(i));
            }
            JsonObject pagination = new JsonObject();
            if (from + 2 < media.size()) {
                pagination.addProperty("next_url", s.url("instagram/v1/locations/" + r.seg(3) + "/media/recent?max_id=" + (from + 2)));
            }
            JsonObject answer = new JsonObject();
            answer.add("pagination", pagination);
            answer.add("data", data);
            return answer;
        });

        /* Foursquare: the venue, open now when one of its timeframes ("open", São Paulo time) holds this day and hour. */
        s.route("GET", "foursquare/v2/venues/{}", r -> {
            JsonObject row = byId(s, "foursquare_venues", r.seg(3), "Venue");
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/Sao_Paulo"));
            String time = String.format("%02d%02d", now.getHour(), now.getMinute());
            boolean open = false;
            for (JsonElement frame : row.getAsJsonArray("open")) {
                for (JsonElement day : frame.getAsJsonObject().getAsJsonArray("days")) {
                    open |= day.getAsInt() == now.getDayOfWeek().getValue()
                            && time.compareTo(Users.text(frame.getAsJsonObject(), "start")) >= 0
                            && time.compareTo(Users.text(frame.getAsJsonObject(), "end")) < 0;
                }
            }
            JsonObject hours = new JsonObject();
            hours.addProperty("status", open ? "Aberto" : "Fechado");
            hours.addProperty("isOpen", open);
            JsonObject venue = new JsonObject();
            venue.add("id", row.get("id"));
            venue.add("name", row.get("name"));
            venue.add("hours", hours);
            JsonObject response = new JsonObject();
            response.add("venue", venue);
            JsonObject answer = new JsonObject();
            answer.add("response", response);
            return answer;
        });
    }

    /* The places of a list: within the filter's radius (km) and subcategory, of the category, the caller's favourites,
       with the searched text in the name; the nearest first or the most recommended first; one page. */
    private static JsonObject list(OnPlacesServer s, Request r, int category, boolean favorites) throws Refused {
        JsonObject me = r.user();
        double lat = r.number("latitude");
        double lng = r.number("longitude");
        double radius = r.q("radius") == null ? 3 : r.number("radius");
        int sub = r.q("subCategoryId") == null ? 0 : (int) r.number("subCategoryId");
        String query = r.q("query") == null ? null : plain(r.q("query"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : s.table("places")) {
            JsonObject p = row.getAsJsonObject();
            if (meters(p, lat, lng) <= radius * 1000 && (category == 0 || num(p, "categoryId") == category)
                    && (sub == 0 || num(p, "subCategoryId") == sub)
                    && (!favorites || favorite(s, me.get("id").getAsInt(), num(p, "id")))
                    && (query == null || plain(Users.text(p, "name")).contains(query))) {
                found.add(p);
            }
        }
        Comparator<JsonObject> nearest = Comparator.comparingDouble(p -> meters(p, lat, lng));
        found.sort("most_indicated".equals(r.q("order"))
                ? Comparator.comparingInt((JsonObject p) -> -recommendations(s, num(p, "id"))).thenComparing(nearest) : nearest);
        int page = r.q("pageNumber") == null ? 1 : (int) r.number("pageNumber");
        JsonArray places = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, found.size()); i++) {
            places.add(seen(s, found.get(i), me, lat, lng));
        }
        JsonObject answer = new JsonObject();
        answer.add("places", places);
        return answer;
    }

    /* A place as the caller at (lat, lng) sees it (the fields of bo.Place and bo.Places): what its row holds, and what
       depends on the caller (distance, range, participating, favourite) or on others (participants, opinions). */
    private static JsonObject seen(OnPlacesServer s, JsonObject row, JsonObject me, double lat, double lng) {
        JsonObject place = row.deepCopy();
        place.remove("catalog");
        int id = num(row, "id");
        JsonObject category = new JsonObject();
        for (JsonElement c : s.table("categories")) {
            if (num(c.getAsJsonObject(), "id") == num(row, "categoryId")) {
                category.add("name", c.getAsJsonObject().get("name"));
                for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("subCategories")) {
                    if (num(sub.getAsJsonObject(), "id") == num(row, "subCategoryId")) {
                        place.add("subCategory", sub.getAsJsonObject().get("name"));
                    }
                }
            }
        }
        place.add("category", category);
        double m = meters(row, lat, lng);
        place.addProperty("distance", m < 1000 ? Math.round(m) + " m" : String.format(new Locale("pt", "BR"), "%.1f km", m / 1000));
        if (row.has("address")) {
            place.add("street", row.getAsJsonObject("address").get("street"));
        }
        boolean participating = false;
        int male = 0;
        int female = 0;
        int facebook = 0;
        for (JsonElement p : s.table("participations")) {
            JsonObject user = s.find("users", num(p.getAsJsonObject(), "userId"));
            if (num(p.getAsJsonObject(), "placeId") == id && user != null) {
                participating |= num(user, "id") == num(me, "id");
                male += Users.text(user, "gender").equals("male") ? 1 : 0;
                female += Users.text(user, "gender").equals("male") ? 0 : 1;
                facebook += People.friends(me, user) ? 1 : 0;
            }
        }
        place.addProperty("participating", participating);
        place.addProperty("maleParticipantsCount", male);
        place.addProperty("femaleParticipantsCount", female);
        place.addProperty("facebookParticipantsCount", facebook);
        place.addProperty("inParticipateRange", m <= RANGE);
        /* The timeline opens it by itself: the caller is there and has not joined it yet. */
        place.addProperty("automaticParticipate", m <= RANGE && !participating);
        place.addProperty("favorite", favorite(s, me.get("id").getAsInt(), id));
        int opinions = 0;
        for (JsonElement f : s.table("feed")) {
            JsonObject opinion = f.getAsJsonObject();
            if (num(opinion, "placeId") == id && Users.text(opinion, "feedType").equals("OPINION")) {
                opinions++;
                JsonObject last = opinion.deepCopy();
                JsonObject creator = s.find("users", num(opinion, "creatorId"));
                last.add("creator", creator == null ? new JsonObject() : Users.profile(creator));
                place.add("lastOpinion", last);
            }
        }
        place.addProperty("opinionsCount", opinions);
        return place;
    }

    private static void participate(OnPlacesServer s, JsonObject me, JsonObject place) {
        String now = Instant.now().toString();
        for (JsonElement p : s.table("participations")) {
            if (num(p.getAsJsonObject(), "userId") == num(me, "id") && num(p.getAsJsonObject(), "placeId") == num(place, "id")) {
                p.getAsJsonObject().addProperty("joinDate", now);
                return;
            }
        }
        JsonObject participation = new JsonObject();
        participation.addProperty("userId", num(me, "id"));
        participation.addProperty("placeId", num(place, "id"));
        participation.addProperty("joinDate", now);
        s.insert("participations", participation);
    }

    private static boolean favorite(OnPlacesServer s, int userId, int placeId) {
        for (JsonElement f : s.table("favorites")) {
            if (num(f.getAsJsonObject(), "userId") == userId && num(f.getAsJsonObject(), "placeId") == placeId) {
                return true;
            }
        }
        return false;
    }

    private static int recommendations(OnPlacesServer s, int placeId) {
        int count = 0;
        for (JsonElement f : s.table("feed")) {
            if (num(f.getAsJsonObject(), "placeId") == placeId && Users.text(f.getAsJsonObject(), "type").equals("POSITIVE_RECOMMENDATION")) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject place(OnPlacesServer s, int id) throws Refused {
        JsonObject place = s.find("places", id);
        if (place == null) {
            throw new Refused(404, "Local não encontrado.");
        }
        return place;
    }

    private static JsonObject byId(OnPlacesServer s, String table, String id, String what) throws Refused {
        for (JsonElement row : s.table(table)) {
            if (Users.text(row.getAsJsonObject(), "id").equals(id)) {
                return row.getAsJsonObject();
            }
        }
        throw new Refused(404, what + " não encontrada.");
    }

    /* Metres from (lat, lng) to the place; a place with no address is nowhere near. */
    static double meters(JsonObject place, double lat, double lng) {
        if (!place.has("address")) {
            return Double.MAX_VALUE;
        }
        JsonObject at = place.getAsJsonObject("address");
        return OnPlacesServer.meters(lat, lng, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble());
    }
}
