package br.com.draririx.socket;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;

/*
* Conexão aberta com o servidor ("chat"): cada linha que chega é uma mensagem para o usuário logado.
* */
public class SocketChat {

    private volatile HttpURLConnection connection;
    private volatile boolean connected = true;

    public SocketChat(final Context context, final OnChatMessage onChatMessage) {

        final String url = context.getString(R.string.server_url) + "chat";
        final String token = ((AppOnPlaces) context.getApplicationContext()).getToken();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    while (connected && (line = reader.readLine()) != null) {
                        if (line.trim().length() != 0) {
                            onChatMessage.onMessage(line);
                        }
                    }
                } catch (Exception e) {
                    if (connected)
                        Log.e(SocketChat.class.toString(), "Erro no socket do chat");
                }
            }
        }).start();
    }

    public void disconnect() {
        connected = false;
        if (connection != null) {
            connection.disconnect();
        }
    }

}
