/*
 * Builds alert dialogs from a message, title and icon; every show overload funnels into
 * showAndReturn, and the ones that display the dialog add a single OK button whose null listener
 * just dismisses it.
 */
package br.com.draririx.helper;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBox {

    public static void show(Context context, String message) {
        show(context, message, null);
    }

    public static void show(Context context, String message, String title) {
        show(context, message, title, 0);
    }

    public static void show(Context context, String message, String title, int icon) {
        showAndReturn(context, message, title, icon).setPositiveButton("OK", null).show();
    }

    /*
    * Monta a mensagem sem exibir: quem chama adiciona os botões e chama show().
    * */
    public static AlertDialog.Builder showAndReturn(Context context, String message, String title, int icon) {
        return new AlertDialog.Builder(context).setMessage(message).setTitle(title).setIcon(icon);
    }
}
