/*
 * Fetches one place's details for a given location on a background thread and reports back through
 * OnPlaceInfosResult. An optional progress dialog is shown on Configuration.appActivity while it
 * runs. Any network or parsing failure leaves the result null, which the callback receives as
 * onError.
 */
package br.com.draririx.async;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceDetails;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

public class LoadPlaceInfos extends AsyncTask<Location, Void, Place> {

    OnPlaceInfosResult onPlaceInfosResult;
    ProgressDialog progressDialog;

    int id;
    boolean showProgress;

    public LoadPlaceInfos(int id, OnPlaceInfosResult onPlaceInfosResult, boolean showProgress) {
        this.id = id;
        this.onPlaceInfosResult = onPlaceInfosResult;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is skipped when it was not requested or when the activity is already
        // finishing, so progressDialog can stay null.
        if (showProgress && !Configuration.appActivity.isFinishing()) {
            progressDialog = ProgressDialog.show(Configuration.appActivity, null, "Carregando...");
        }
    }

    @Override
    protected Place doInBackground(Location... params) {
        Place place = null;

        try {
            Location location = params[0];
            // Expects the location as the first execute argument; for example, id 12 at -23.5,
            // -46.6 requests place/12?latitude=-23.5&longitude=-46.6.
            final String jsonPlace = Network.get(String.format("place/%s?latitude=%s&longitude=%s", id, Double.toString(location.getLatitude()), Double.toString(location.getLongitude())), true);
            final PlaceDetails placeDetails = new Gson().fromJson(jsonPlace, PlaceDetails.class);
            place = placeDetails.getPlace();
        } catch (Exception ex) {
        }

        return place;
    }

    @Override
    protected void onPostExecute(Place result) {
        super.onPostExecute(result);

        // Dismissing can throw when the dialog's window is gone; that is logged and the callback
        // still runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(LoadPlaceInfos.class.toString(), "IllegalArgumentException - Dialog");
            progressDialog = null;
        }

        if (result == null) {
            onPlaceInfosResult.onError();
        } else {
            onPlaceInfosResult.onResult(result);
        }
    }

    public interface OnPlaceInfosResult {

        public void onResult(Place place);

        public void onError();
    }
}
