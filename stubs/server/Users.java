package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

import server.OnPlacesServer.Refused;
import server.OnPlacesServer.Request;

/* The stand-in's users: sign-up, log-in, the profile's extras and photo, push token, and what the app loads at start. */
class Users {

    static void register(OnPlacesServer s) {
        s.load("users.json");

        s.route("POST", "user", r -> {
            JsonObject info = r.body().getAsJsonObject("user");
            String email = text(info, "email");
            if (email.isEmpty() || byEmail(s, email) != null) {
                throw new Refused(409, email.isEmpty() ? "Informe o e-mail." : "E-mail já cadastrado.");
            }
            JsonObject user = info.deepCopy();
            user.remove("facebookInfo");
            user.add("photos", new JsonArray());
            s.insert("users", user);
            return logged(user);
        });

        s.route("POST", "user/login", r -> {
            JsonObject info = r.body().getAsJsonObject("user");
            JsonObject user = byEmail(s, text(info, "email"));
            boolean facebook = info.has("facebookUser") && info.get("facebookUser").getAsBoolean();
            if (user == null && facebook) {
                throw new Refused(404, "Usuário do Facebook não cadastrado. Cadastre-se.");
            }
            if (user == null || (facebook ? !text(user, "facebookUser").equals("true")
                    : !text(info, "password").equals(text(user, "password")))) {
                throw new Refused(401, "E-mail ou senha inválidos.");
            }
            return logged(user);
        });

        s.route("PUT", "user/additionalInformation", r -> {
            JsonObject user = r.user();
            for (Map.Entry<String, JsonElement> e : r.body().getAsJsonObject("additionalInformation").entrySet()) {
                user.add(e.getKey(), e.getValue());
            }
            return null;
        });

        s.route("POST", "user/profilePhoto", r -> {
            JsonObject user = r.user();
            JsonObject photo = s.photo(r.file());
            user.add("photoUrl", photo.get("photoUrl"));
            return photo;
        });

        s.route("PUT", "user", r -> {
            JsonObject user = r.user();
            JsonObject info = r.body().getAsJsonObject("user");
            JsonObject other = byEmail(s, text(info, "email"));
            if (other != null && other != user) {
                throw new Refused(409, "E-mail já cadastrado.");
            }
            for (String key : new String[] {"name", "email", "gender", "dateOfBirth"}) {
                user.add(key, info.get(key));
            }
            return null;
        });

        s.route("PUT", "user/password", r -> {
            JsonObject user = r.user();
            JsonObject change = r.body();
            if (!text(change, "actualPassword").equals(text(user, "password"))) {
                throw new Refused(403, "Senha atual incorreta.");
            }
            if (!text(change, "newPassword").equals(text(change, "newPasswordConfirmation"))) {
                throw new Refused(400, "Senha e confirmação de senha não conferem.");
            }
            user.add("password", change.get("newPassword"));
            return null;
        });

        s.route("POST", "user/additionalPhoto", r -> {
            JsonObject user = r.user();
            JsonObject photo = s.photo(r.file());
            user.getAsJsonArray("photos").add(photo.get("photoUrl"));
            return photo;
        });

        s.route("DELETE", "user/additionalPhoto", r -> {
            r.user().getAsJsonArray("photos").remove(new JsonPrimitive(r.q("photoUrl")));
            return null;
        });

        /* My profile with my posts and opinions, the newest first. */
        s.route("GET", "user/me/perfil", r -> {
            JsonObject user = r.user();
            int me = user.get("id").getAsInt();
            JsonArray feed = s.table("feed");
            JsonArray items = new JsonArray();
            for (int i = feed.size() - 1; i >= 0; i--) {
                if (feed.get(i).getAsJsonObject().get("creatorId").getAsInt() == me) {
                    items.add(Feed.item(s, feed.get(i).getAsJsonObject(), me));
                }
            }
            JsonObject profile = profile(user);
            profile.add("feedItens", items);
            JsonObject answer = new JsonObject();
            answer.add("profile", profile);
            return answer;
        });

        s.route("PUT", "user/pushToken", r -> {
            r.user().add("pushToken", r.body().get("pushToken"));
            return null;
        });

        s.route("GET", "advertising", r -> {
            r.user();
            JsonObject answer = new JsonObject();
            answer.add("advertising", s.table("advertising").get(0));
            return answer;
        });

        s.route("GET", "category", r -> {
            JsonObject answer = new JsonObject();
            answer.add("categories", s.table("categories"));
            return answer;
        });

        s.route("GET", "user/menu", r -> {
            int me = r.user().get("id").getAsInt();
            JsonArray places = new JsonArray();
            for (JsonElement p : s.table("participations")) {
                if (p.getAsJsonObject().get("userId").getAsInt() == me) {
                    places.add(s.find("places", p.getAsJsonObject().get("placeId").getAsInt()));
                }
            }
            JsonObject menu = new JsonObject();
            menu.add("participatingPlaces", places);
            menu.addProperty("unreadNotificationCount", unread(s, "notifications", "userId", me));
            menu.addProperty("unreadMessageNotificationCount", unread(s, "messages", "toId", me));
            JsonObject answer = new JsonObject();
            answer.add("menuInformation", menu);
            return answer;
        });
    }

    private static int unread(OnPlacesServer s, String table, String owner, int me) {
        int count = 0;
        for (JsonElement row : s.table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.get(owner).getAsInt() == me && !o.get("read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    static JsonObject byEmail(OnPlacesServer s, String email) {
        for (JsonElement row : s.table("users")) {
            if (text(row.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /* A new session: its token and the user's profile, as AppOnPlaces.setUserLogged reads them. */
    private static JsonObject logged(JsonObject user) {
        user.addProperty("access_token", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.add("access_token", user.get("access_token"));
        answer.add("profile", profile(user));
        return answer;
    }

    /* A user as the author of something (a post, comment, message, notification). */
    static JsonObject creator(JsonObject user) {
        JsonObject creator = new JsonObject();
        for (String key : new String[] {"id", "name", "photoUrl", "facebookUser"}) {
            if (user.has(key)) {
                creator.add(key, user.get(key));
            }
        }
        return creator;
    }

    /* What others may see of a user: no password, no tokens; the birthday, sent as dd/MM/yyyy, comes back as a date
       like every date of the API, with the age. */
    static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.remove("access_token");
        profile.remove("pushToken");
        try {
            LocalDate birth = LocalDate.parse(text(user, "dateOfBirth"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            profile.addProperty("age", Period.between(birth, LocalDate.now()).getYears());
            profile.addProperty("dateOfBirth", birth + "T00:00:00.000Z");
        } catch (RuntimeException e) {
            profile.addProperty("age", 0);
        }
        return profile;
    }
}
