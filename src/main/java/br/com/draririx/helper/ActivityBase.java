package br.com.draririx.helper;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;

/**
 * ActivityBase - Base para todos os layout referente ao cycle life do Activity.
 */


public class ActivityBase extends ActionBarActivity {

    /*
    * Define o layout, conecta com o application e registra a configuração do dispositivo.
    * */
    public void setContentView(Activity __context, int layoutResID) {

        setContentView(layoutResID);

        appOnPlaces = (AppOnPlaces) __context.getApplication();

        Configuration.initDeviceConfiguration(__context);

    }

    /*
    * Exibe uma mensagem de atenção; sem texto usa "Tente novamente.".
    * */
    public void ToastShow(final String __text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(ActivityBase.this,__text != null && __text.trim().length() != 0 ? __text : "Tente novamente.",getString(R.string.attention));
            }
        });
    }

    /*
    * Conecta o Activity com o Application.
    * */
    public AppOnPlaces appOnPlaces;

    public View customView;

}
