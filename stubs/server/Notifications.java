package server;

import static server.OnPlacesServer.DATE;
import static server.OnPlacesServer.now;
import static server.OnPlacesServer.num;
import static server.OnPlacesServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.OnPlacesServer.Refused;

/* The stand-in's notifications (table "notifications" {id, userId (the recipient), type POST|OPINION|PARTICIPANT, text,
   read, creationDate, creator, placeId, notifiableId}), made when another user likes, comments on or agrees with my
   item, or likes me at a place; and the likes of participants (table "participantLikes" {placeId, userId (the one
   liked), likerId, creationDate}): the most liked users, the places where I was liked, who liked me at a place. */
class Notifications {

    static void register(OnPlacesServer s) {

        /* Mine, the newest first. */
        s.route("GET", "user/notification", r -> {
            JsonArray notifications = new JsonArray();
            for (JsonObject n : mine(s, num(r.user(), "id"))) {
                notifications.add(n);
            }
            return wrap("notifications", notifications);
        });

        s.route("DELETE", "user/notification/{}", r -> {
            for (JsonObject n : mine(s, num(r.user(), "id"))) {
                if (num(n, "id") == r.id(2)) {
                    s.table("notifications").remove(n);
                    return null;
                }
            }
            throw new Refused(404, "Notificação não encontrada.");
        });

        /* Reading one marks it and those before it as read. */
        s.route("PUT", "user/notification/until/{}/read", r -> {
            for (JsonObject n : mine(s, num(r.user(), "id"))) {
                if (num(n, "id") <= r.id(3)) {
                    n.addProperty("read", true);
                }
            }
            return null;
        });

        /* The ten users with the most likes. */
        s.route("GET", "user/top10/like", r -> {
            r.user();
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (JsonElement l : s.table("participantLikes")) {
                counts.merge(num(l.getAsJsonObject(), "userId"), 1, Integer::sum);
            }
            List<Map.Entry<Integer, Integer>> ranking = new ArrayList<>(counts.entrySet());
            ranking.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray users = new JsonArray();
            for (Map.Entry<Integer, Integer> e : ranking.subList(0, Math.min(10, ranking.size()))) {
                JsonObject user = Users.creator(s.find("users", e.getKey()));
                user.addProperty("likesCount", e.getValue());
                users.add(user);
            }
            return wrap("users", users);
        });

        /* The places where I was liked, the last liked first: how many likes, when I joined. */
        s.route("GET", "user/place/participant/like", r -> {
            int me = num(r.user(), "id");
            Map<Integer, JsonObject> places = new LinkedHashMap<>();
            for (JsonObject like : likes(s, me, 0)) {
                JsonObject place = places.computeIfAbsent(num(like, "placeId"), id -> liked(s, me, id, like));
                place.addProperty("likesCount", num(place, "likesCount") + 1);
            }
            JsonArray answer = new JsonArray();
            places.values().forEach(answer::add);
            return wrap("places", answer);
        });

        /* Who liked me at the place, the last first. */
        s.route("GET", "user/place/{}/participant/like", r -> {
            JsonArray users = new JsonArray();
            for (JsonObject like : likes(s, num(r.user(), "id"), r.id(2))) {
                users.add(Users.creator(s.find("users", num(like, "likerId"))));
            }
            return wrap("users", users);
        });
    }

    /* A notification for the author of a post or opinion that another user did something to. */
    static void feed(OnPlacesServer s, JsonObject item, JsonObject actor, String did) {
        String type = Users.text(item, "feedType");
        add(s, num(item, "creatorId"), type, actor, did + (type.equals("POST") ? " sua publicação." : " sua opinião."),
                num(item, "placeId"), num(item, "id"));
    }

    /* A notification for the user of what another user did (nothing for one's own doing). */
    static void add(OnPlacesServer s, int userId, String type, JsonObject actor, String did, int placeId, int notifiableId) {
        if (userId == num(actor, "id")) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("type", type);
        n.addProperty("text", Users.text(actor, "name") + " " + did);
        n.addProperty("read", false);
        n.addProperty("creationDate", now());
        n.add("creator", Users.creator(actor));
        n.addProperty("placeId", placeId);
        n.addProperty("notifiableId", notifiableId);
        s.insert("notifications", n);
    }

    private static List<JsonObject> mine(OnPlacesServer s, int me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement n : s.table("notifications")) {
            if (num(n.getAsJsonObject(), "userId") == me) {
                mine.add(0, n.getAsJsonObject());
            }
        }
        return mine;
    }

    /* The likes the user got (at one place, or anywhere when placeId is 0), the last first. */
    private static List<JsonObject> likes(OnPlacesServer s, int userId, int placeId) {
        List<JsonObject> likes = new ArrayList<>();
        for (JsonElement l : s.table("participantLikes")) {
            JsonObject like = l.getAsJsonObject();
            if (num(like, "userId") == userId && (placeId == 0 || num(like, "placeId") == placeId)) {
                likes.add(0, like);
            }
        }
        return likes;
    }

    /* A place where the user was liked, as PlaceLike reads it: joined when they joined it, or else when first liked. */
    private static JsonObject liked(OnPlacesServer s, int userId, int placeId, JsonObject like) {
        JsonObject row = s.find("places", placeId);
        JsonObject place = new JsonObject();
        for (String key : new String[] {"id", "name", "photoUrl"}) {
            place.add(key, row.get(key));
        }
        JsonObject category = new JsonObject();
        for (JsonElement c : s.table("categories")) {
            if (num(c.getAsJsonObject(), "id") == num(row, "categoryId")) {
                category.add("name", c.getAsJsonObject().get("name"));
            }
        }
        place.add("category", category);
        place.add("joinDate", like.get("creationDate"));
        for (JsonElement p : s.table("participations")) {
            if (num(p.getAsJsonObject(), "userId") == userId && num(p.getAsJsonObject(), "placeId") == placeId) {
                place.addProperty("joinDate", DATE.format(Instant.parse(Users.text(p.getAsJsonObject(), "joinDate"))));
            }
        }
        place.addProperty("likesCount", 0);
        return place;
    }

}
