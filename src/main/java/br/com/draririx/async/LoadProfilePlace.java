/*
 * Opens a user from the context of a place, and one request for the user's profile scoped to that
 * place decides the screen. A body containing a perfil field is parsed as Perfil, gets its blocked
 * flag from the signed-in user's blocked list and opens ProfileShow. Any other body is parsed as
 * PlaceParticipant and opens ProfileView with that single participant. Both paths carry the place
 * and a BackProfile value in a shared Extra.
 */
package br.com.draririx.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListBlockedUser;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.Perfil;
import br.com.draririx.bo.PerfilUser;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceParticipant;
import br.com.draririx.bo.PlaceParticipants;
import br.com.draririx.helper.Network;
import br.com.draririx.view.ProfileShow;
import br.com.draririx.view.ProfileView;

import com.google.gson.Gson;

public class LoadProfilePlace extends AsyncTask<Integer, Void, Object> {

    UIMain uiMain;
    Place place;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * main thread.
     */
    boolean isPerfil;

    ProgressDialog progressDialog;

    br.com.draririx.helper.Enum.BackProfile backProfile;

    public LoadProfilePlace(UIMain uiMain, Place place, br.com.draririx.helper.Enum.BackProfile backProfile) {
        this.backProfile = backProfile;
        this.place = place;
        this.uiMain = uiMain;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = ProgressDialog.show(uiMain, null, "Aguarde...");
    }

    @Override
    protected Object doInBackground(Integer... params) {
        try {
            String jsonPerfil = Network.get(String.format("user/%s/perfil?placeId=%s", params[0], place.getId()), true);

            // The response shape is detected by searching the raw JSON for the quoted key perfil,
            // not by parsing it first.
            if (jsonPerfil.contains("\"perfil\"")) {
                isPerfil = true;
                Perfil perfil = new Gson().fromJson(jsonPerfil, Perfil.class);
                updateList(perfil.getPerfil());
                return perfil;
            } else {
                return new Gson().fromJson(jsonPerfil, PlaceParticipant.class);
            }

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // a janela da tela já se foi (recriada ou fechada)
        }

        if (result != null) {
            if (isPerfil) {
                Perfil perfil = (Perfil) result;
                Extra extra = uiMain.fragmentBase.getObjectInBack();
                if (extra == null) {
                    extra = new Extra();
                }
                // Here the place is keyed by LoadPlaceInfos' class string, while the participant
                // branch keys it by Place's class string.
                extra.put(LoadPlaceInfos.class.toString(), place);
                extra.put(PerfilUser.class.toString(), perfil.getPerfil());
                extra.put(br.com.draririx.helper.Enum.BackProfile.class.toString(), backProfile);
                uiMain.switchContent(new ProfileShow(uiMain, extra));
            } else {
                Participant participant = ((PlaceParticipant) result).getParticipant();
                // ProfileView receives a list holding only this participant, plus that
                // participant's id under ProfileView's key.
                PlaceParticipants placeParticipants = new PlaceParticipants();
                placeParticipants.addParticipant(participant);

                Extra extra = uiMain.fragmentBase.getObjectInBack();
                if (extra == null) {
                    extra = new Extra();
                }

                extra.put(Place.class.toString(), place);
                extra.put(PlaceParticipants.class.toString(), placeParticipants);
                extra.put(ProfileView.class.toString(), participant.getId());
                extra.put(br.com.draririx.helper.Enum.BackProfile.class.toString(), backProfile);
                uiMain.switchContent(new ProfileView(uiMain, extra));
            }
        } else {
            Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
        }
    }

    /**
     * Throws on network or parse failure, which doInBackground turns into a null result and an
     * error toast.
     */
    private void updateList(PerfilUser perfilUser) throws Exception {
        String jsonBlockedUsers = Network.get("user/me/block", true);
        ListBlockedUser listBlockedUser = new Gson().fromJson(jsonBlockedUsers, ListBlockedUser.class);

        perfilUser.setBlockedByUser(containsInList(perfilUser.getId(), listBlockedUser));
    }

    /**
     * Linear search by id; an empty list gives false, and the first match ends the scan.
     */
    private boolean containsInList(int idComparate, ListBlockedUser listBlockedUser) {
        for (int i = 0; i < listBlockedUser.getBlockedUsers().size(); i++) {
            if (listBlockedUser.getBlockedUsers().get(i).getId() == idComparate) {
                return true;
            }
        }
        return false;
    }
}
