package br.com.draririx.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCM {

    /*
    * Número do projeto no Google, remetente dos pushes.
    * */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /*
    * Registra o aparelho no GCM e retorna o id do registro (fora da thread principal).
    * */
    public static String registrar(Context __context) throws IOException {
        return GoogleCloudMessaging.getInstance(__context).register(SENDER_ID);
    }

    /*
    * Cancela o registro no GCM.
    * */
    public static void cancelar(Context __context) {

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(__context);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    gcm.unregister();
                } catch (IOException e) {
                    Log.e(GCM.class.toString(), "Erro ao cancelar o GCM");
                }
                return null;
            }
        }.execute();
    }

}
