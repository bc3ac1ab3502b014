package br.com.draririx.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import br.com.draririx.AppOnPlaces;

import java.io.File;

public class Configuration {

    public static Context appContext;

    public static Activity appActivity;

    public static AppOnPlaces appOnPlaces;

    public static String versionName;

    public static int dpi;

    private static View lastActionBar;

    public static View getLastActionBar() {
        return lastActionBar;
    }

    public static void setLastActionBar(View lastActionBar) {
        Configuration.lastActionBar = lastActionBar;
    }

    /*
    * Converte um valor em dp para pixels.
    * */
    public static int getDip(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, appActivity.getResources().getDisplayMetrics());
    }

    /*
    * Informa a situação atual da tela do mobile.
    * */
    public enum Orientation{
        Portrait,
        Landscape
    }

    /*
    * Retorna a orientação atual da tela.
    * */
    public static Orientation getOrientationScreen(){
        Display getOrient = appActivity.getWindowManager().getDefaultDisplay();
        int orientation = Orientation.Portrait.ordinal();
        if(getOrient.getWidth() < getOrient.getHeight()){
            orientation = Orientation.Portrait.ordinal();
        } else{
            orientation = Orientation.Landscape.ordinal();
        }
        return Orientation.values()[orientation];
    }

    /*
    * No inicio de todas somente o context
    * */
    public static void initDeviceConfiguration(Context __context) {

        /*
        * Atribuição de Activity.
        * Quando um Activity ou Fragment registra aqui, todo e qualquer Helper
        * tem acesso livre para ele, registrando automaticamente o mesmo.
        * */

        appActivity = (Activity) __context;

        /*
        * Atribuição de o context do Activity como um todo.
        * */

        appContext = __context;

        /*
        * Atribuição do application.
        * */

        appOnPlaces = (AppOnPlaces) appActivity.getApplication();

        try {
            versionName = __context.getPackageManager().getPackageInfo(__context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        dpi = appContext.getResources().getDisplayMetrics().densityDpi;

    }

    /*
    * Tem SDCARD
    * */
    public static boolean isSdPresent(){
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /*
    * Verifica se existe a conexão do dispositivo.
    * */
    public static boolean isConnected(){

        /*
        * Testa a instancia de comunicação, active se a conexão se já foi feita, caso contrário retorna false.
        * */

        ConnectivityManager connectivityManager = (ConnectivityManager)
                appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();

    }

    /*
    * Pega exatamente que tipo de tela é o mobile.
    * */
    public static boolean isTablet(){

        Display display = appActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
        double heightInches = (double) metrics.heightPixels / metrics.densityDpi;

        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        boolean isTablet = (diagonalInches >= 6.0);

        if(isTablet)
            Log.d("DEBUG","IS A TABLET");
        else
            Log.d("DEBUG","IS A SMARTPHONE");

        return isTablet;
    }

    public enum Connection{
        Disconnected,
        Wifi,
        Mobile
    }

    /*
    * Pega o tipo de conexão do devidor.
    * */
    public static Connection connectionType() {

        ConnectivityManager conMan = (ConnectivityManager) appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Dispositivos sem o tipo de rede retornam null
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

        if (mobile == android.net.NetworkInfo.State.CONNECTED
                || mobile == android.net.NetworkInfo.State.CONNECTING)
            return Connection.Mobile;

        else if (wifi == android.net.NetworkInfo.State.CONNECTED
                || wifi == android.net.NetworkInfo.State.CONNECTING)
            return Connection.Wifi;
        else
            return Connection.Disconnected;

    }

    public static String getPath(){

        File file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Onplaces");

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.toString();
    }


}
