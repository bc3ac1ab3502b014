/*
 * Loads a user's profile for UIMain and opens it in ProfileShow. The background step fetches the
 * profile for the id passed to execute. It then fetches the signed-in user's blocked list and sets
 * the profile's blocked flag from it. A failure in either request yields null and a toast instead.
 */
package br.com.draririx.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListBlockedUser;
import br.com.draririx.bo.Perfil;
import br.com.draririx.bo.PerfilUser;
import br.com.draririx.helper.Network;
import br.com.draririx.view.ProfileShow;

import com.google.gson.Gson;

public class LoadProfile extends AsyncTask<Integer, Void, Perfil> {

    UIMain uiMain;
    ProgressDialog progressDialog;

    br.com.draririx.helper.Enum.BackProfile backProfile;

    public LoadProfile(UIMain uiMain, br.com.draririx.helper.Enum.BackProfile backProfile) {
        this.backProfile = backProfile;
        this.uiMain = uiMain;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = ProgressDialog.show(uiMain, null, "Aguarde...");
    }

    @Override
    protected Perfil doInBackground(Integer... params) {
        try {
            // The blocked state is resolved here, off the main thread, so ProfileShow receives a
            // complete PerfilUser.
            String json = Network.get(String.format("user/%s/perfil", params[0]), true);
            Perfil perfil = new Gson().fromJson(json, Perfil.class);
            updateList(perfil.getPerfil());
            return perfil;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Perfil result) {
        super.onPostExecute(result);

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // a janela da tela já se foi (recriada ou fechada)
        }

        if (result != null) {
            // Reuses the back-stack Extra from the current fragment when there is one, and adds
            // the profile and the BackProfile value under class-string keys.
            Extra extra = uiMain.fragmentBase.getObjectInBack();
            if (extra == null) {
                extra = new Extra();
            }
            extra.put(PerfilUser.class.toString(), result.getPerfil());
            extra.put(br.com.draririx.helper.Enum.BackProfile.class.toString(), backProfile);
            uiMain.switchContent(new ProfileShow(uiMain, extra));
        } else {
            Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
        }
    }

    private void updateList(PerfilUser perfilUser) throws Exception {
        String jsonBlockedUsers = Network.get("user/me/block", true);
        ListBlockedUser listBlockedUser = new Gson().fromJson(jsonBlockedUsers, ListBlockedUser.class);

        perfilUser.setBlockedByUser(containsInList(perfilUser.getId(), listBlockedUser));
    }

    /**
     * Linear search by id; an empty list gives false. With blocked ids 3 and 7, profile id 7
     * returns true.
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
