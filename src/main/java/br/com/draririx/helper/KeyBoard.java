/*
 * Hides the on-screen keyboard for an activity by asking the input method service to close it for
 * the focused view's window.
 */
package br.com.draririx.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoard {

    /*
    * Esconde o teclado da tela atual.
    * */
    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still identifies the activity
        // window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
