package br.com.draririx.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.draririx.push.GCM;

/*
* Token de push: envia o registro do GCM do aparelho para o servidor (não é o token de acesso do usuário).
* */
public class Token {

    private static final Token instance = new Token();

    public static Token getInstance() {
        return instance;
    }

    /*
    * Assíncrono, pode ser chamado de qualquer thread.
    * */
    public void sendToken() {
        new SendToken(Configuration.appContext).execute();
    }

    class SendToken extends AsyncTask<Void, Void, Void> {

        Context context;

        SendToken(Context __context) {
            context = __context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Network.put("user/pushToken", "{\"pushToken\":\"" + GCM.registrar(context) + "\"}", true);
            } catch (Exception e) {
                Log.e(Token.class.toString(), "Erro ao enviar o token de push");
            }
            return null;
        }
    }

}
