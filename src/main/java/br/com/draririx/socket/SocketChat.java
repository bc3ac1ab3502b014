/*
 * Keeps a long-lived connection to the server's chat route on a background thread started by the
 * constructor, sending a raw HTTP/1.0 GET with the logged-in user's bearer token. After a 200
 * status line and the header block, each non-blank line is handed to the OnChatMessage callback on
 * that background thread, not the UI thread. The socket and the connected flag are shared with
 * disconnect, which another thread can call to stop the loops.
 */
package br.com.draririx.socket;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;

/*
* Conexão aberta com o servidor ("chat"): cada linha que chega é uma mensagem para o usuário logado.
* Um socket simples (HTTP/1.0), que disconnect fecha mesmo com a leitura bloqueada.
* */
public class SocketChat {

    private volatile Socket socket;
    /**
     * Starts true; once disconnect clears it the read loops stop and errors are no longer logged.
     */
    private volatile boolean connected = true;

    public SocketChat(final Context context, final OnChatMessage onChatMessage) {

        final String url = context.getString(R.string.server_url) + "chat";
        final String token = ((AppOnPlaces) context.getApplicationContext()).getToken();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL chat = new URL(url);
                    // A URL without an explicit port reports -1, so the scheme's default port is
                    // used instead.
                    socket = new Socket(chat.getHost(), chat.getPort() < 0 ? chat.getDefaultPort() : chat.getPort());
                    OutputStream out = socket.getOutputStream();
                    out.write(("GET " + chat.getPath() + " HTTP/1.0\r\nHost: " + chat.getHost() + "\r\nAuthorization: Bearer " + token + "\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line = reader.readLine();
                    // Any status line other than 200 ends the connection without reading messages.
                    if (line == null || !line.contains(" 200 "))
                        return;
                    // Os cabeçalhos vão até a linha vazia; depois, uma mensagem por linha
                    while (connected && (line = reader.readLine()) != null && line.length() != 0) {
                    }
                    while (connected && (line = reader.readLine()) != null) {
                        if (line.trim().length() != 0) {
                            onChatMessage.onMessage(line);
                        }
                    }
                } catch (Exception e) {
                    // Closing the socket from disconnect makes the blocked read throw; connected
                    // is already false then, so that expected exception is not logged.
                    if (connected)
                        Log.e(SocketChat.class.toString(), "Erro no socket do chat");
                } finally {
                    disconnect();
                }
            }
        }).start();
    }

    public void disconnect() {
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(SocketChat.class.toString(), "Erro ao fechar o socket do chat");
        }
    }

}
