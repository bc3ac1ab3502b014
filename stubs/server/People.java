package server;

import static server.OnPlacesServer.now;
import static server.OnPlacesServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.OnPlacesServer.Refused;

/*
 * The stand-in's people: who is at a place as the caller sees them (likes there, liked by the caller, Facebook friend,
 * blocked), liking a participant (table "participantLikes"), another user's profile, blocking (table "blocks"
 * {userId, blockedId}), and messages (table "messages") with the chat socket: `GET chat` stays open and gets one line
 * {"message": ...} for each message sent to its user (open sockets: table "chats" {userId}, gone when the server resets).
 */
class People {

    private static final int PAGE = 10;

    static void register(OnPlacesServer s) {
        Map<JsonObject, OutputStream> sockets = new IdentityHashMap<>();

        s.route("GET", "place/{}/participant", r -> {
            JsonObject me = r.user();
            List<JsonObject> participants = new ArrayList<>();
            for (JsonElement p : s.table("participations")) {
                JsonObject user = s.find("users", num(p, "userId"));
                if (num(p, "placeId") == r.id(1) && user != null) {
                    participants.add(participant(s, user, r.id(1), me));
                }
            }
            participants.sort(Comparator.comparingInt(p -> -num(p, "likesCount")));
            JsonObject answer = new JsonObject();
            answer.add("participants", s.gson.toJsonTree(participants));
            return answer;
        });

        s.route("POST", "place/{}/user/{}/like", r -> {
            int me = num(r.user(), "id");
            int user = num(user(s, r.id(3)), "id");
            if (likes(s, r.id(1), user, me) == 0) {
                JsonObject like = new JsonObject();
                like.addProperty("placeId", r.id(1));
                like.addProperty("userId", user);
                like.addProperty("likerId", me);
                like.addProperty("creationDate", now());
                s.insert("participantLikes", like);
                Notifications.add(s, user, "PARTICIPANT", r.user(), "curtiu seu perfil.", r.id(1), num(like, "id"));
            }
            return null;
        });

        s.route("DELETE", "place/{}/user/{}/like", r -> {
            int me = num(r.user(), "id");
            int place = r.id(1);
            int user = r.id(3);
            s.table("participantLikes").asList().removeIf(l -> num(l, "placeId") == place && num(l, "userId") == user
                    && num(l, "likerId") == me);
            return null;
        });

        /* A participant of the place is seen as such; anyone else by their profile. */
        s.route("GET", "user/{}/perfil", r -> {
            JsonObject me = r.user();
            JsonObject user = user(s, r.id(1));
            int place = r.q("placeId") == null ? 0 : (int) r.number("placeId");
            boolean there = false;
            for (JsonElement p : s.table("participations")) {
                there |= place != 0 && num(p, "placeId") == place && num(p, "userId") == num(user, "id");
            }
            JsonObject answer = new JsonObject();
            answer.add(there ? "participant" : "perfil", there ? participant(s, user, place, me) : Users.profile(user));
            return answer;
        });

        s.route("GET", "user/me/block", r -> {
            int me = num(r.user(), "id");
            JsonArray users = new JsonArray();
            for (JsonElement b : s.table("blocks")) {
                if (num(b, "userId") == me) {
                    users.add(Users.creator(s.find("users", num(b, "blockedId"))));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("blockedUsers", users);
            return answer;
        });

        s.route("POST", "user/{}/block", r -> {
            JsonObject block = new JsonObject();
            block.addProperty("userId", num(r.user(), "id"));
            block.addProperty("blockedId", num(user(s, r.id(1)), "id"));
            if (!blocked(s, num(block, "userId"), num(block, "blockedId"))) {
                s.insert("blocks", block);
            }
            return null;
        });

        s.route("DELETE", "user/{}/block", r -> {
            int me = num(r.user(), "id");
            int user = r.id(1);
            s.table("blocks").asList().removeIf(b -> num(b, "userId") == me && num(b, "blockedId") == user);
            return null;
        });

        /* A message: kept, written at once to the recipient's open chat sockets, and answered with its id. */
        s.route("POST", "user/{}/message", r -> {
            JsonObject me = r.user();
            JsonObject to = user(s, r.id(1));
            if (blocked(s, num(to, "id"), num(me, "id"))) {
                throw new Refused(403, "Este usuário bloqueou você.");
            }
            JsonObject message = new JsonObject();
            message.add("from", Users.creator(me));
            message.add("to", Users.creator(to));
            message.add("toId", to.get("id"));
            message.addProperty("read", false);
            message.add("message", r.body().get("message"));
            message.addProperty("creationDate", now());
            s.insert("messages", message);
            JsonObject line = new JsonObject();
            line.add("message", message);
            byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
            for (JsonElement chat : new ArrayList<>(s.table("chats").asList())) {
                if (num(chat, "userId") == num(to, "id")) {
                    try {
                        sockets.get(chat).write(bytes);
                        sockets.get(chat).flush();
                    } catch (IOException e) {
                        s.table("chats").remove(chat);
                    }
                }
            }
            return message;
        });

        s.route("GET", "chat", r -> {
            JsonObject chat = new JsonObject();
            chat.add("userId", r.user().get("id"));
            return (OnPlacesServer.Streamed) exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, 0);
                synchronized (s) {
                    sockets.put(s.insert("chats", chat), exchange.getResponseBody());
                }
            };
        });

        /* The inbox: the last message of each conversation, the newest first. */
        s.route("GET", "user/message", r -> {
            int me = num(r.user(), "id");
            Map<Integer, JsonElement> last = new LinkedHashMap<>();
            JsonArray messages = s.table("messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                int other = other(messages.get(i), me);
                if (other != 0 && !last.containsKey(other)) {
                    last.put(other, messages.get(i));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", s.gson.toJsonTree(last.values()));
            return answer;
        });

        s.route("PUT", "user/notification/message/read", r -> {
            int me = num(r.user(), "id");
            for (JsonElement m : s.table("messages")) {
                if (num(m, "toId") == me) {
                    m.getAsJsonObject().addProperty("read", true);
                }
            }
            return null;
        });

        /* A page of the conversation, the newest first (the app turns it around). */
        s.route("GET", "message/between/user/{}/{}/history", r -> {
            int me = num(r.user(), "id");
            List<JsonElement> between = new ArrayList<>();
            for (JsonElement m : s.table("messages")) {
                if (other(m, me) == r.id(4)) {
                    between.add(0, m);
                }
            }
            int page = r.q("pageNumber") == null ? 1 : (int) r.number("pageNumber");
            JsonObject answer = new JsonObject();
            answer.add("messages", s.gson.toJsonTree(between.subList(Math.min((page - 1) * PAGE, between.size()),
                    Math.min(page * PAGE, between.size()))));
            return answer;
        });

        s.route("DELETE", "message/between/user/{}/{}", r -> {
            int me = num(r.user(), "id");
            int user = r.id(4);
            s.table("messages").asList().removeIf(m -> other(m, me) == user);
            return null;
        });

        s.route("DELETE", "message/{}", r -> {
            JsonObject message = s.find("messages", r.id(1));
            if (message == null || other(message, num(r.user(), "id")) == 0) {
                throw new Refused(404, "Mensagem não encontrada.");
            }
            s.table("messages").remove(message);
            return null;
        });
    }

    /* A user at a place as the caller sees them (bo.Participant). */
    private static JsonObject participant(OnPlacesServer s, JsonObject user, int place, JsonObject me) {
        JsonObject participant = Users.profile(user);
        if (!participant.has("maritalStatus")) {
            participant.addProperty("maritalStatus", "NONE");
        }
        participant.addProperty("likesCount", likes(s, place, num(user, "id"), 0));
        participant.addProperty("likedByUser", likes(s, place, num(user, "id"), num(me, "id")) > 0);
        participant.addProperty("facebookFriend", friends(me, user));
        participant.addProperty("blockedByUser", blocked(s, num(me, "id"), num(user, "id")));
        return participant;
    }

    /* Friends on Facebook who use the app: each user's "facebookFriends" (ids). */
    static boolean friends(JsonObject me, JsonObject user) {
        return me.has("facebookFriends") && me.getAsJsonArray("facebookFriends").contains(user.get("id"));
    }

    /* Likes of the user at the place (by the liker, or by anyone when likerId is 0). */
    private static int likes(OnPlacesServer s, int place, int userId, int likerId) {
        int count = 0;
        for (JsonElement l : s.table("participantLikes")) {
            count += num(l, "placeId") == place && num(l, "userId") == userId && (likerId == 0 || num(l, "likerId") == likerId) ? 1 : 0;
        }
        return count;
    }

    private static boolean blocked(OnPlacesServer s, int userId, int blockedId) {
        for (JsonElement b : s.table("blocks")) {
            if (num(b, "userId") == userId && num(b, "blockedId") == blockedId) {
                return true;
            }
        }
        return false;
    }

    /* The other one of a message of mine; 0 when it is not mine. */
    private static int other(JsonElement message, int me) {
        int from = num(message.getAsJsonObject().get("from"), "id");
        int to = num(message, "toId");
        return from == me ? to : to == me ? from : 0;
    }

    private static JsonObject user(OnPlacesServer s, int id) throws Refused {
        JsonObject user = s.find("users", id);
        if (user == null) {
            throw new Refused(404, "Usuário não encontrado.");
        }
        return user;
    }

}
