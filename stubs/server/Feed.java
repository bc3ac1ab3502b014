package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/* The stand-in's feed: the places' posts (mural) and opinions, in table "feed", with their likes, comments and
   agreements (tables "likes", "comments", "agreements", each row pointing at its item by feedId). */
class Feed {

    static void register(OnPlacesServer s) {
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
