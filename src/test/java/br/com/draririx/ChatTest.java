/*
 * Tests the chat as user 1 on the device, while user 2 acts only through raw HTTP calls to the
 * test server. Past messages are seeded straight into the server's "messages" table. The inbox and
 * the chat are read by rendering each adapter row and pulling the text from its views, and every
 * check polls with `waitFor` until the screen matches. `holdTasks` parks a blocker on the serial
 * AsyncTask executor, so a test decides when the chat's queued loads run relative to a live
 * message or to the first page being shown.
 */
package br.com.draririx;

import static br.com.draririx.PeopleTest.confirm;
import static br.com.draririx.PeopleTest.title;
import static br.com.draririx.PlacesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* Jobs 41 and 44-47: another user's profile, the chat (sent through the server, received live through the chat
   socket), deleting a message, the inbox, deleting a conversation; then the chat's checks and the blocked ones.
   Bruno acts from his own phone, through the server's API. */
public class ChatTest extends AppTest {

    /**
     * Bearer token of user 2. It is null until `brunoSends` first logs in and is then reused for
     * the rest of the test.
     */
    private String bruno;

    /* Bruno sends Ana a message: the status of the server's answer. */
    private int brunoSends(String text) throws Exception {
        // The login runs once per test instance; the token is read from the "access_token" field
        // of the JSON answer.
        if (bruno == null) {
            bruno = json(new String(post("user/login", "{\"user\":{\"email\":\"bruno@onplaces.example\",\"password\":\"segredo2\"}}")
                    .getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("access_token").getAsString();
        }
        // The path names the recipient, user 1. Only the status is read: 200 when the message is
        // accepted, 403 once user 1 has blocked the sender.
        return post("user/1/message", "{\"message\":\"" + text + "\"}").getResponseCode();
    }

    /**
     * Writing to the output stream opens the connection and sends the body; the caller then reads
     * the answer through getResponseCode or getInputStream.
     */
    private HttpURLConnection post(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url(path)).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // While no token is held (the login call itself) no Authorization header is sent.
        if (bruno != null) {
            http.setRequestProperty("Authorization", "Bearer " + bruno);
        }
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return http;
    }

    /* A message of the past, as the server keeps them. */
    private void message(int from, int to, String text) {
        // The JSON is built by concatenation, so the text must hold no quote or backslash. Both a
        // nested "to" object and a flat "toId" are written; the check of a sent message reads
        // "toId", and the user names come from the server's users table. Every seeded message gets
        // the same creationDate.
        server.insert("messages", json("{\"from\":{\"id\":" + from + ",\"name\":\"" + name(from) + "\"},\"to\":{\"id\":" + to
                + ",\"name\":\"" + name(to) + "\"},\"toId\":" + to + ",\"read\":false,\"message\":\"" + text
                + "\",\"creationDate\":\"2015-03-12T21:00:00.000Z\"}"));
    }

    private String name(int id) {
        return server.find("users", id).get("name").getAsString();
    }

    /* Ana opens "Mensagens" in the side menu. */
    private UIMain inbox() throws Exception {
        UIMain main = startMain();
        locate();
        // The side menu is opened from the action bar's custom view before its messages entry can
        // be tapped.
        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuMessages).performClick();
        // The chat progress bar hides once the inbox load has ended.
        waitFor(() -> !shown(main, R.id.pbChat));
        return main;
    }

    private static ListView conversations(UIMain main) {
        return ((PullToRefreshListView) main.findViewById(R.id.pllvChat)).getRefreshableView();
    }

    private static List<String> inboxRows(UIMain main) {
        List<String> rows = new ArrayList<>();
        ListView list = conversations(main);
        // An adapter that is not set yet yields an empty list instead of failing, so `waitFor` can
        // keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as "name: last message", the form the inbox assertions compare
            // against.
            rows.add(text(row, R.id.tvName) + ": " + text(row, R.id.tvMessage));
        }
        return rows;
    }

    /* Taps the first conversation: its chat, once its history is shown. A phone's main thread shows the first page while
       an older one is asked for; here it runs only inside waitFor, so the chat's next tasks wait until the page is shown. */
    private void openFirst(UIMain main) {
        conversations(main).getAdapter().getView(0, null, conversations(main)).performClick();
        // Tasks are held only after the tap, so whatever the chat queues from here on waits until
        // `firstPage` is counted down below.
        CountDownLatch firstPage = holdTasks();
        waitFor(() -> chat(main) != null);
        firstPage.countDown();
        // A row in "chats" means the server has created the conversation.
        waitFor(() -> !shown(main, R.id.pbChat) && server.table("chats").size() > 0);
    }

    /* The AsyncTasks queued from now on wait until the latch is counted down. */
    private static CountDownLatch holdTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        // The executor is serial, so every task queued after this blocker waits behind it until
        // the latch opens. The 10-second cap lets the queue run even if a test never counts down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The checked interruption is rethrown as an unchecked exception, because the
                // Runnable cannot throw it.
                throw new IllegalStateException(e);
            }
        });
        return latch;
    }

    private static ListAdapter chat(UIMain main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lvChat)).getAdapter();
        // The chat list has a header row, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // leaves only the message bubbles, which makes index 0 the first message.
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static List<String> bubbles(UIMain main) {
        List<String> bubbles = new ArrayList<>();
        // The list and its adapter are checked again on every pass, so a chat that closes partway
        // returns the bubbles read so far instead of throwing.
        for (int i = 0; main.findViewById(R.id.lvChat) != null && chat(main) != null && i < chat(main).getCount(); i++) {
            bubbles.add(text(chat(main).getView(i, null, null), R.id.tvMessage));
        }
        return bubbles;
    }

    private void send(UIMain main, String text) {
        ((EditText) main.findViewById(R.id.etMessage)).setText(text);
        main.findViewById(R.id.btSend).performClick();
    }

    /* Long-presses a row on the screen (the header of the chat is row 0): the press is taken, so the finger lifted after
       it taps nothing. */
    private View pressed(ListView list, int child) {
        // The child index counts rows laid out on screen, so the test waits until that many rows
        // exist.
        waitFor(() -> list.getChildCount() > child);
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(list.getChildAt(child).performLongClick());
        return list.getChildAt(child);
    }

    @Test
    public void tappingAChatBubbleShowsThatUsersProfileAndBackReturnsToTheChat() throws Exception {
        // One seeded message from user 2 gives the inbox exactly one conversation.
        message(2, 1, "Oi, Ana!");
        UIMain main = inbox();
        openFirst(main);
        // Bubble 0 is user 2's message; tapping it opens that user's profile, whose title is in
        // mixed case while the chat's title is upper case.
        chat(main).getView(0, null, null).performClick();
        waitFor(() -> title(main).equals("Bruno Lima"));
        View profile = main.getWindow().getDecorView();
        assertEquals("Engenheiro", text(profile, R.id.tvEntrepreneur));
        assertEquals("Em um relacionamento", text(profile, R.id.tvRelationship));
        assertEquals("Bloquear", text(profile, R.id.tvBlock));
        // The like control on this profile is drawn at 0.2 alpha.
        assertEquals(0.2f, profile.findViewById(R.id.llLike).getAlpha(), 0.001);
        main.back();
        // Back must bring the same chat back, with its upper-case title and its history.
        waitFor(() -> title(main).equals("BRUNO LIMA") && bubbles(main).equals(Arrays.asList("Oi, Ana!")));
    }

    @Test
    public void aChatWithAParticipantSendsThroughTheServerAndReceivesTheAnswerLive() throws Exception {
        UIMain main = PeopleTest.participants(this);
        PeopleTest.card(this, main, "Bruno Lima").findViewById(R.id.llChat).performClick();
        assertEquals("BRUNO LIMA", title(main));
        // A single row in "chats" shows that opening the chat from a card created exactly one
        // conversation.
        waitFor(() -> !shown(main, R.id.pbChat) && server.table("chats").size() == 1);
        send(main, "Oi, Bruno!");
        waitFor(() -> bubbles(main).equals(Arrays.asList("Oi, Bruno!")));
        JsonObject sent = server.find("messages", 1);
        // The stored message (id 1) goes from user 1 to user 2 and keeps the typed text.
        assertEquals(Arrays.asList(1, 2, "Oi, Bruno!"), Arrays.asList(sent.getAsJsonObject("from").get("id").getAsInt(),
                sent.get("toId").getAsInt(), sent.get("message").getAsString()));

        assertEquals(200, brunoSends("Oi, Ana!"));
        // The answer reaches the open chat without any refresh, appended after the sent bubble.
        waitFor(() -> bubbles(main).equals(Arrays.asList("Oi, Bruno!", "Oi, Ana!")));
        main.back();
        // Back leaves the chat for the people page, whose title is in mixed case.
        waitFor(() -> PeopleTest.page(main) != null && title(main).equals("Bruno Lima"));
    }

    @Test
    public void aMessageThatArrivesBeforeTheHistoryIsShownOnce() throws Exception {
        message(2, 1, "Oi, Ana!");
        UIMain main = inbox();
        // Tasks are held before the tap, so the history load cannot run yet while the live message
        // arrives.
        CountDownLatch history = holdTasks();
        conversations(main).getAdapter().getView(0, null, conversations(main)).performClick();
        waitFor(() -> server.table("chats").size() > 0);
        assertEquals(200, brunoSends("Tudo bem?"));
        long delivered = System.currentTimeMillis() + 500;
        // Waits 500 ms of wall-clock time so the live delivery lands while the history is still
        // held.
        waitFor(() -> System.currentTimeMillis() > delivered);
        history.countDown();
        // The live message is also part of the history, so the expected list shows it only once
        // after the history is released.
        waitFor(() -> bubbles(main).equals(Arrays.asList("Oi, Ana!", "Tudo bem?")));
    }

    @Test
    public void whenTheHistoryFailsTheChatStillShowsWhatIsSent() throws Exception {
        // This row has no sender and no text, so the whole history load fails.
        server.insert("messages", json("{\"toId\":1,\"read\":true}")); // a message the server cannot read: the history fails
        UIMain main = PeopleTest.participants(this);
        PeopleTest.card(this, main, "Bruno Lima").findViewById(R.id.llChat).performClick();
        // Only the end of the load is awaited here, because a failed history still hides the
        // progress bar.
        waitFor(() -> !shown(main, R.id.pbChat));
        send(main, "Oi, Bruno!");
        waitFor(() -> bubbles(main).equals(Arrays.asList("Oi, Bruno!")));
    }

    @Test
    public void aMessageJustSentIsDeletedWithALongPress() throws Exception {
        message(2, 1, "Oi, Ana!");
        UIMain main = inbox();
        openFirst(main);
        send(main, "Mensagem errada");
        waitFor(() -> bubbles(main).size() == 2);
        // Child 0 is the header, 1 the seeded message and 2 the message just sent.
        pressed((ListView) main.findViewById(R.id.lvChat), 2);
        confirm(this, "Deseja excluir essa mensagem?");
        waitFor(() -> bubbles(main).equals(Arrays.asList("Oi, Ana!")));
        // Only the seeded message is left on the server.
        assertEquals(1, server.table("messages").size());
    }

    @Test
    public void theInboxShowsTheLastMessageOfEachConversationNewestFirstMarksThemReadAndRefreshes() throws Exception {
        // Two messages are addressed to user 1 and one is sent by user 1, so the unread counter
        // below reads 2.
        message(3, 1, "Vamos ao show?");
        message(1, 2, "Até amanhã");
        message(2, 1, "Combinado!");
        UIMain main = startMain();
        locate();
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tvMenuMessages).equals("Mensagens (2)"));
        main.getActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuMessages).performClick();
        // Each conversation shows only its last message, and user 2's conversation, whose message
        // was seeded last, comes first.
        waitFor(() -> inboxRows(main).equals(Arrays.asList("Bruno Lima: Combinado!", "Carla Dias: Vamos ao show?")));
        // Opening the inbox marks the messages read, so the counter's number goes away.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tvMenuMessages).equals("Mensagens"));
        assertEquals("MENSAGENS", title(main));

        openFirst(main);
        assertEquals("BRUNO LIMA", title(main));
        // The chat history runs oldest first: user 1's message, then user 2's reply.
        waitFor(() -> bubbles(main).equals(Arrays.asList("Até amanhã", "Combinado!")));

        // Carla escreveu de novo: puxando a lista, a conversa dela vem primeiro
        main.back();
        // The inbox must be shown again before the new message is seeded, so only the pull can
        // bring it.
        waitFor(() -> inboxRows(main).size() == 2);
        message(3, 1, "Ainda vem?");
        // A drag down from y=10 to y=400 is the pull-to-refresh gesture.
        PeopleTest.drag(main.findViewById(R.id.pllvChat), 100, 10, 100, 400);
        waitFor(() -> inboxRows(main).equals(Arrays.asList("Carla Dias: Ainda vem?", "Bruno Lima: Combinado!")));
    }

    @Test
    public void anEmptyInboxSaysSoAndAConversationIsDeletedFromTheInbox() throws Exception {
        UIMain main = inbox();
        assertEquals("Nenhuma mensagem.", text(main.getWindow().getDecorView(), R.id.tvEmptyChat));
        // With no messages on the server, the empty-inbox text is visible.
        assertTrue(shown(main, R.id.tvEmptyChat));
        message(3, 1, "Vamos ao show?");
        message(2, 1, "Oi, Ana!");
        message(1, 2, "Oi, Bruno!");
        // Goes back to the menu and taps the messages entry again, so the inbox reloads with the
        // rows seeded after it first opened.
        main.getActionBar().getCustomView().findViewById(R.id.llItemLeft).performClick();
        main.findViewById(R.id.tvMenuMessages).performClick();
        // Three messages make two conversations: one with user 3 and one with user 2, which holds
        // two messages.
        waitFor(() -> inboxRows(main).size() == 2);
        pressed(conversations(main), 0);
        // Item 0 of the long-press menu asks for deletion; the confirmation follows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        confirm(this, "Deseja excluir essa mensagem?");
        waitFor(() -> inboxRows(main).equals(Arrays.asList("Carla Dias: Vamos ao show?")));
        // Both messages of the conversation with user 2 are removed, leaving user 3's message.
        assertEquals(1, server.table("messages").size());
    }

    @Test
    public void anEmptyMessageIsNotSentAndTheHistoryComesInPagesOldestFirst() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Odd i goes from user 2 to user 1 and even i the other way, so all twelve messages
            // belong to one conversation, oldest m1.
            message(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, "m" + i);
            all.add("m" + i);
        }
        UIMain main = inbox();
        openFirst(main);
        // All twelve bubbles are shown only after the older page has been loaded on top of the
        // first one.
        waitFor(() -> bubbles(main).equals(all));
        // the older page goes above what was shown: m2 on top, where the loading row was, and m3 under it as before
        ListView list = (ListView) main.findViewById(R.id.lvChat);
        waitFor(() -> list.getFirstVisiblePosition() == 2);
        send(main, "");
        send(main, "   ");
        idle();
        // The empty text and the text of spaces are not sent, so the server still holds twelve
        // messages.
        assertEquals(12, server.table("messages").size());
    }

    @Test
    public void anOlderPageThatFailedIsAskedForAgain() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            message(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, "m" + i);
            all.add("m" + i);
        }
        // m1, on the older page, is a message the app cannot read: that page fails until m1 is back
        JsonObject first = server.table("messages").get(0).getAsJsonObject();
        // An object in place of the text string makes m1's row unreadable, and the older page
        // fails with it.
        first.add("message", new JsonObject());
        UIMain main = inbox();
        openFirst(main);
        // subList(2, 12) is m3 to m12: the first page of ten loads, while the failed older page
        // (m1, m2) is not shown.
        waitFor(() -> bubbles(main).equals(all.subList(2, 12)));
        // Lets the failed load finish before m1 is restored, so the next request is a fresh one.
        drainAsyncTasks();
        first.addProperty("message", "m1");
        // A new layout pass is what makes the list ask for the older page again.
        main.findViewById(R.id.lvChat).requestLayout();
        waitFor(() -> bubbles(main).equals(all));
    }

    @Test
    public void blockedConversationsAreDimmedAndAUserBlockedFromTheInboxCannotWrite() throws Exception {
        message(2, 1, "Oi, Ana!");
        message(3, 1, "Vamos ao show?");
        // User 1 has blocked user 3.
        server.insert("blocks", json("{\"userId\":1,\"blockedId\":3}"));
        UIMain main = inbox();
        ListView list = conversations(main);
        waitFor(() -> list.getChildCount() == 2);
        // User 3's conversation, seeded last, is row 0 and is dimmed to 0.5 because it is blocked;
        // user 2's row stays opaque.
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0);
        assertEquals(1f, list.getChildAt(1).getAlpha(), 0);

        pressed(list, 1);
        // Item 1 of the long-press menu blocks user 2; the app confirms with a message and dims
        // that row too.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Usuário bloqueado", message());
        waitFor(() -> list.getChildAt(1).getAlpha() == 0.5f);
        // Once user 2 is blocked, the server refuses that user's message with 403.
        assertEquals(403, brunoSends("Ainda aí?"));

        // Carla bloqueou Ana: a mensagem de Ana não vai
        server.insert("blocks", json("{\"userId\":3,\"blockedId\":1}"));
        // openFirst opens row 0, the conversation with user 3, who now blocks user 1.
        openFirst(main);
        send(main, "Oi?");
        waitFor(() -> "Erro ao enviar mensagem.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused message is not stored, so only the two seeded messages remain.
        assertEquals(2, server.table("messages").size());
    }
}
