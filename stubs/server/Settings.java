package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/* The stand-in's settings of a user (table "settings": {userId, userPreference, subcategoryList}): the options and
   notification preferences, the kinds of places they like (the subcategories of table "categories"), leaving their
   places on log-out, and the terms of use and privacy policy pages. */
class Settings {

    /* The options and notification preferences of the app's UserPreference: all on for a new user. */
    private static final String[] PREFERENCES = {"automaticallyParticipate", "notifyMyFriends", "notifyNewMessage",
            "notifyNewLike", "notifyNewComment", "notifyFriendsActivity", "notifyPlacesRecommended", "notifyOpportunity"};

    static void register(OnPlacesServer s) {
        s.route("GET", "user/preference", r -> {
            JsonObject answer = new JsonObject();
            answer.add("userPreference", settings(s, r.user()).get("userPreference"));
            return answer;
        });

        s.route("PUT", "user/preference", r -> {
            settings(s, r.user()).add("userPreference", r.body().getAsJsonObject("userPreference"));
            return null;
        });

        s.route("GET", "subcategory/preference", r -> {
            List<String> chosen = Arrays.asList(settings(s, r.user()).get("subcategoryList").getAsString().split(";"));
            JsonArray list = new JsonArray();
            for (JsonElement category : s.table("categories")) {
                for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("subCategories")) {
                    JsonObject item = new JsonObject();
                    item.add("subcategoryid", sub.getAsJsonObject().get("id"));
                    item.add("subcategoryName", sub.getAsJsonObject().get("name"));
                    item.addProperty("checked", chosen.contains(sub.getAsJsonObject().get("id").getAsString()));
                    list.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("subcategoryPreference", list);
            return answer;
        });

        s.route("POST", "subcategory/preference", r -> {
            settings(s, r.user()).add("subcategoryList", r.body().get("subcategoryList"));
            return null;
        });

        /* Log-out: I leave every place where I am participating. */
        s.route("POST", "place/leave", r -> {
            int me = r.user().get("id").getAsInt();
            for (Iterator<JsonElement> i = s.table("participations").iterator(); i.hasNext(); ) {
                if (i.next().getAsJsonObject().get("userId").getAsInt() == me) {
                    i.remove();
                }
            }
            return null;
        });

        s.route("GET", "termsOfUse", r -> page("Termos de uso",
                "Ao usar o OnPlaces você concorda em compartilhar os lugares onde está e em respeitar as pessoas que encontra."));
        s.route("GET", "privacyPolicy", r -> page("Política de privacidade",
                "O OnPlaces guarda seu perfil, suas fotos e os lugares onde você participa, e não os vende a ninguém."));
    }

    /* The user's settings, made with the defaults the first time they are asked for. */
    private static JsonObject settings(OnPlacesServer s, JsonObject user) {
        int id = user.get("id").getAsInt();
        for (JsonElement row : s.table("settings")) {
            if (row.getAsJsonObject().get("userId").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        JsonObject preference = new JsonObject();
        for (String name : PREFERENCES) {
            preference.addProperty(name, true);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", id);
        row.add("userPreference", preference);
        row.addProperty("subcategoryList", "");
        return s.insert("settings", row);
    }

    /* A plain HTML page. */
    private static OnPlacesServer.Streamed page(String title, String text) {
        byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        };
    }
}
