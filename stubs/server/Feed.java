package server;

import static server.OnPlacesServer.now;
import static server.OnPlacesServer.num;
import static server.OnPlacesServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.OnPlacesServer.Refused;
import server.OnPlacesServer.Request;

/* The stand-in's feed: the places' posts (mural) and opinions, in table "feed", with their likes, comments and
   agreements (tables "likes", "comments", "agreements", each row pointing at its item by feedId); reports of an item
   are kept in table "reports". */
class Feed {

    private static final int PAGE = 5;

    static void register(OnPlacesServer s) {
        s.load("feed.json");

        /* The mural: the place's posts and opinions, the newest first, a page at a time. */
        s.route("GET", "place/{}/feed/post", r -> {
            List<JsonObject> items = items(s, r.id(1), null);
            int page = r.q("pageNumber") == null ? 1 : (int) r.number("pageNumber");
            int from = Math.min((page - 1) * PAGE, items.size());
            return feed(s, items.subList(from, Math.min(from + PAGE, items.size())), r);
        });

        s.route("GET", "place/{}/feed/opinion", r -> feed(s, items(s, r.id(1), "OPINION"), r));

        s.route("GET", "place/{}/feed/summaryOpinion", r -> {
            List<JsonObject> opinions = items(s, r.id(1), "OPINION");
            int positive = 0;
            for (JsonObject opinion : opinions) {
                positive += Users.text(opinion, "type").equals("POSITIVE_RECOMMENDATION") ? 1 : 0;
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("count", opinions.size());
            summary.addProperty("countPositiveRecommendation", positive);
            summary.addProperty("countNegativeRecommendation", opinions.size() - positive);
            return wrap("summaryOpinions", summary);
        });

        s.route("POST", "place/{}/post", r -> add(s, r, "POST", r.body().getAsJsonObject("post")));
        s.route("POST", "place/{}/opinion", r -> add(s, r, "OPINION", r.body().getAsJsonObject("opinion")));
        s.route("POST", "post/photo", r -> s.photo(r.file()));

        s.route("GET", "post/{}", r -> wrap("post", item(s, row(s, r.id(1)), num(r.user(), "id"))));
        s.route("GET", "opinion/{}", r -> wrap("opinion", item(s, row(s, r.id(1)), num(r.user(), "id"))));
        s.route("DELETE", "post/{}", r -> remove(s, r));
        s.route("DELETE", "opinion/{}", r -> remove(s, r));

        s.route("POST", "post/{}/like", r -> {
            s.insert("likes", mine(s, r, "likes"));
            Notifications.feed(s, row(s, r.id(1)), r.user(), "curtiu");
            return null;
        });

        s.route("DELETE", "post/{}/like", r -> {
            mine(s, r, "likes");
            return null;
        });

        s.route("GET", "post/{}/like/user", r -> users(s, r, "likes", null));

        s.route("POST", "post/{}/comment", r -> {
            JsonObject comment = new JsonObject();
            comment.addProperty("feedId", num(row(s, r.id(1)), "id"));
            comment.addProperty("creatorId", num(r.user(), "id"));
            comment.add("text", r.body().get("text"));
            comment.addProperty("creationDate", now());
            s.insert("comments", comment);
            Notifications.feed(s, row(s, r.id(1)), r.user(), "comentou");
            return comment;
        });

        /* The comment's author or the post's author removes a comment. */
        s.route("DELETE", "post/comment/{}", r -> {
            JsonObject comment = s.find("comments", r.id(2));
            if (comment == null) {
                throw new Refused(404, "Comentário não encontrado.");
            }
            int me = num(r.user(), "id");
            if (num(comment, "creatorId") != me && num(row(s, num(comment, "feedId")), "creatorId") != me) {
                throw new Refused(403, "Só o autor do comentário ou da publicação pode removê-lo.");
            }
            s.table("comments").remove(comment);
            return null;
        });

        /* A report of a post or an opinion. */
        s.route("POST", "post/{}/report", r -> {
            JsonObject report = new JsonObject();
            report.addProperty("feedId", num(row(s, r.id(1)), "id"));
            report.addProperty("userId", num(r.user(), "id"));
            report.add("text", r.body().getAsJsonObject("report").get("text"));
            report.addProperty("creationDate", now());
            s.insert("reports", report);
            return null;
        });

        s.route("POST", "opinion/{}/agreement/agree", r -> agree(s, r, "AGREE"));
        s.route("POST", "opinion/{}/agreement/disagree", r -> agree(s, r, "DISAGREE"));

        s.route("DELETE", "opinion/{}/agreement", r -> {
            mine(s, r, "agreements");
            return null;
        });

        s.route("GET", "opinion/{}/agreement/agree/user", r -> users(s, r, "agreements", "AGREE"));
        s.route("GET", "opinion/{}/agreement/disagree/user", r -> users(s, r, "agreements", "DISAGREE"));
    }

    /* A place's items (of one feedType, or all), the newest first. */
    private static List<JsonObject> items(OnPlacesServer s, int placeId, String feedType) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray feed = s.table("feed");
        for (int i = feed.size() - 1; i >= 0; i--) {
            JsonObject row = feed.get(i).getAsJsonObject();
            if (num(row, "placeId") == placeId && (feedType == null || Users.text(row, "feedType").equals(feedType))) {
                items.add(row);
            }
        }
        return items;
    }

    private static JsonObject feed(OnPlacesServer s, List<JsonObject> rows, Request r) throws Refused {
        int me = num(r.user(), "id");
        JsonArray items = new JsonArray();
        for (JsonObject row : rows) {
            items.add(item(s, row, me));
        }
        return wrap("feedItens", items);
    }

    /* A new post or opinion of the caller at the place: its text, photo and recommendation type. */
    private static Object add(OnPlacesServer s, Request r, String feedType, JsonObject sent) throws Refused {
        JsonObject place = s.find("places", r.id(1));
        if (place == null) {
            throw new Refused(404, "Local não encontrado.");
        }
        JsonObject row = new JsonObject();
        row.addProperty("feedType", feedType);
        for (String key : new String[] {"type", "text", "photoUrl"}) {
            if (sent.has(key)) {
                row.add(key, sent.get(key));
            }
        }
        row.addProperty("placeId", num(place, "id"));
        row.addProperty("creatorId", num(r.user(), "id"));
        row.addProperty("creationDate", now());
        s.insert("feed", row);
        return null;
    }

    /* Only its author removes a post or an opinion; its likes, comments and agreements go with it. */
    private static Object remove(OnPlacesServer s, Request r) throws Refused {
        JsonObject row = row(s, r.id(1));
        if (num(row, "creatorId") != num(r.user(), "id")) {
            throw new Refused(403, "Só o autor pode remover esta publicação.");
        }
        s.table("feed").remove(row);
        for (String table : new String[] {"likes", "comments", "agreements"}) {
            s.table(table).asList().removeIf(o -> num(o.getAsJsonObject(), "feedId") == num(row, "id"));
        }
        return null;
    }

    /* The caller agrees or disagrees with an opinion, instead of what they did before. */
    private static Object agree(OnPlacesServer s, Request r, String type) throws Refused {
        JsonObject agreement = mine(s, r, "agreements");
        agreement.addProperty("type", type);
        s.insert("agreements", agreement);
        Notifications.feed(s, row(s, r.id(1)), r.user(), type.equals("AGREE") ? "concordou com" : "discordou de");
        return null;
    }

    /* Takes back the caller's like or agreement on the item of the path; gives a new one, to be inserted. */
    private static JsonObject mine(OnPlacesServer s, Request r, String table) throws Refused {
        int id = num(row(s, r.id(1)), "id");
        int me = num(r.user(), "id");
        s.table(table).asList().removeIf(o -> num(o.getAsJsonObject(), "feedId") == id && num(o.getAsJsonObject(), "userId") == me);
        JsonObject row = new JsonObject();
        row.addProperty("feedId", id);
        row.addProperty("userId", me);
        return row;
    }

    /* Who liked an item, or agreed or disagreed (type) with it, as ListUserLike reads them. */
    private static JsonObject users(OnPlacesServer s, Request r, String table, String type) throws Refused {
        int id = num(row(s, r.id(1)), "id");
        r.user();
        JsonArray users = new JsonArray();
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "feedId") == id && (type == null || Users.text(o, "type").equals(type))) {
                users.add(Users.creator(s.find("users", num(o, "userId"))));
            }
        }
        return wrap("users", users);
    }

    private static JsonObject row(OnPlacesServer s, int id) throws Refused {
        JsonObject row = s.find("feed", id);
        if (row == null) {
            throw new Refused(404, "Publicação não encontrada.");
        }
        return row;
    }

    /* A feed row {id, feedType POST|OPINION, type, text, photoUrl, placeId, creatorId, creationDate} as the caller sees
       it: its author and place, the counts, and what the caller did. */
    static JsonObject item(OnPlacesServer s, JsonObject row, int me) {
        JsonObject item = row.deepCopy();
        int id = row.get("id").getAsInt();
        item.add("creator", Users.creator(s.find("users", row.get("creatorId").getAsInt())));
        JsonObject place = s.find("places", row.get("placeId").getAsInt());
        if (place != null) {
            item.add("placeName", place.get("name"));
        }
        JsonArray comments = new JsonArray();
        for (JsonElement c : s.table("comments")) {
            if (c.getAsJsonObject().get("feedId").getAsInt() == id) {
                JsonObject comment = c.getAsJsonObject().deepCopy();
                comment.add("creator", Users.creator(s.find("users", comment.get("creatorId").getAsInt())));
                comments.add(comment);
            }
        }
        item.add("comments", comments);
        item.addProperty("commentsCount", comments.size());
        item.addProperty("likesCount", count(s, "likes", id, null));
        item.addProperty("likedByUser", count(s, "likes", id, me) > 0);
        int agree = 0;
        int disagree = 0;
        String mine = "INDIFFERENT";
        for (JsonElement a : s.table("agreements")) {
            JsonObject agreement = a.getAsJsonObject();
            if (agreement.get("feedId").getAsInt() == id) {
                boolean agrees = agreement.get("type").getAsString().equals("AGREE");
                agree += agrees ? 1 : 0;
                disagree += agrees ? 0 : 1;
                if (agreement.get("userId").getAsInt() == me) {
                    mine = agreement.get("type").getAsString();
                }
            }
        }
        item.addProperty("agreeCount", agree);
        item.addProperty("disagreeCount", disagree);
        item.addProperty("userAgreementType", mine);
        return item;
    }

    private static int count(OnPlacesServer s, String table, int feedId, Integer userId) {
        int count = 0;
        for (JsonElement row : s.table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.get("feedId").getAsInt() == feedId && (userId == null || o.get("userId").getAsInt() == userId)) {
                count++;
            }
        }
        return count;
    }
}
