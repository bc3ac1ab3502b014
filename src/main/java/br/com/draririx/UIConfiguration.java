/*
 * Options screen that edits the user's preferences and links to related screens. It gets a
 * PreferencesUser either from the launching intent or by fetching it in a Prefs task, and then
 * initViews copies two of its flags into the switches. Switch changes only update the in-memory
 * preferencesUser. The notification-preferences screen hands back a replacement object through
 * onActivityResult, and onDestroy sends whatever preferencesUser holds to the server on a
 * background thread. The exit button posts a leave request, then returns RESULT to the caller and
 * finishes, whether the request succeeded or not.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.bo.ParticipatingPlace;
import br.com.draririx.bo.PreferencesUser;
import br.com.draririx.bo.UserPreference;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

public class UIConfiguration extends ActivityBase {

    /**
     * Callers can start this screen with REQUEST_CODE; RESULT is the result code set when the user
     * taps btSair.
     */
    public static int REQUEST_CODE = 555;
    public static int RESULT = 333;

    Switch swAutoParticipate;
    Switch swAvisarAmigos;
    LinearLayout llPrefNotificacoes;
    LinearLayout llBloqueados;
    LinearLayout llConvideAmigos;
    LinearLayout llTermosDeUso;
    LinearLayout llPoliticaPrivacidade;
    Button btSair;

    /**
     * Null until it is loaded from the intent or the server. The switch listeners and the
     * notification entry check for null so that they do nothing before then.
     */
    PreferencesUser preferencesUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIConfiguration.this, R.layout.view_options);

        swAutoParticipate = (Switch)findViewById(R.id.swAutoParticipate);
        swAvisarAmigos = (Switch)findViewById(R.id.swAvisarAmigos);

        llPrefNotificacoes = (LinearLayout)findViewById(R.id.llPrefNotificacoes);
        llBloqueados = (LinearLayout)findViewById(R.id.llBloqueados);
        llConvideAmigos = (LinearLayout)findViewById(R.id.llConvideAmigos);
        llTermosDeUso  = (LinearLayout)findViewById(R.id.llTermosDeUso);
        llPoliticaPrivacidade = (LinearLayout)findViewById(R.id.llPoliticaPrivacidade);

        btSair = (Button)findViewById(R.id.btSair);

        swAutoParticipate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // initViews calls setChecked, which also fires this listener; it only writes back
                // the value that was just read.
                if (preferencesUser == null)
                    return;

                // The UserPreference held by preferencesUser is changed and then set back on it;
                // nothing is sent until onDestroy.
                UserPreference aux = preferencesUser.getUserPreference();
                aux.setAutomaticallyParticipate(b);

                preferencesUser.setUserPreference(aux);

            }
        });
        swAvisarAmigos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (preferencesUser == null)
                    return;

                UserPreference aux = preferencesUser.getUserPreference();
                aux.setNotifyMyFriends(b);

                preferencesUser.setUserPreference(aux);
            }
        });

        llPrefNotificacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current object goes to UIPrefNotification as a Serializable extra keyed by
                // the class name, and the edited copy comes back in onActivityResult.
                if (preferencesUser == null)
                    return;
                Intent intent = new Intent(UIConfiguration.this, UIPrefNotification.class);

                intent.putExtra(PreferencesUser.class.toString(), preferencesUser);
                startActivityForResult(intent, UIPrefNotification.REQUEST_CODE);
            }
        });

        llBloqueados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UIConfiguration.this, UIUsersBlocked.class));
            }
        });

        llConvideAmigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UIConfiguration.this, UIConvideAmigos.class));
            }
        });

        llTermosDeUso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UIConfiguration.this, UITermsAndPolicy.class);
                // Both legal entries open the same UITermsAndPolicy screen; only the title literal
                // and the URL string resource differ.
                i.putExtra(UITermsAndPolicy.TITLE, "TERMOS DE USO");
                i.putExtra(UITermsAndPolicy.URL, getString(R.string.terms_of_use_url));
                startActivity(i);
            }
        });

        llPoliticaPrivacidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UIConfiguration.this, UITermsAndPolicy.class);
                i.putExtra(UITermsAndPolicy.TITLE, "POLÍTICA DE PRIVACIDADE");
                i.putExtra(UITermsAndPolicy.URL, getString(R.string.privacy_policy_url));
                startActivity(i);
            }
        });

        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing no place makes removePlace post to the general "place/leave" path.
                removePlace(new OnRemovePlace() {
                    @Override
                    public void onRemove() {
                        // The callback runs from a finally block, so RESULT is returned even when
                        // the leave request fails.
                        setResult(RESULT);
                        finish();
                    }
                });

            }
        });



        // If the caller supplied preferences they are used directly; otherwise they are fetched
        // from the server.
        if(!getIntent().hasExtra(PreferencesUser.class.toString())) {

            new Prefs().execute();

        }else{

            preferencesUser = (PreferencesUser)getIntent().getSerializableExtra(PreferencesUser.class.toString());
            initViews();

        }

        setCustomView();
    }

    class Prefs extends AsyncTask<Void, Void, Boolean>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(UIConfiguration.this, null, "Carregando configurações...");

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any exception, whether from the GET or from Gson parsing, is swallowed and leaves
            // this false, and onPostExecute then shows an error toast.
            Boolean result = false;
            try{
                String ppu = Network.get("user/preference", true);
                // Written from the background thread; onPostExecute reads it on the UI thread only
                // after this method returns.
                preferencesUser = new Gson().fromJson(ppu, PreferencesUser.class);

                result = true;
            }catch(Exception e){}

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The switches are filled only on success; after a failure preferencesUser may still
            // be null, and the listeners ignore toggles.
            progressDialog.dismiss();
            if(aBoolean){
                initViews();
            }else{
                Toast.makeText(UIConfiguration.this, "Erro ao carregar preferências", 2000).show();
            }

        }

    }

    /**
     * Needs a non-null preferencesUser with a UserPreference. setChecked fires the switch
     * listeners, which store the same values back.
     */
    private void initViews() {

        swAutoParticipate.setChecked(preferencesUser.getUserPreference().getAutomaticallyParticipate());
        swAvisarAmigos.setChecked(preferencesUser.getUserPreference().getNotifyMyFriends());

    }

    public void setCustomView(){
        // The back icon finishes the activity and the right-hand action is hidden, so the only way
        // to save is through onDestroy.
        View customView = Layouts.Inflate(UIConfiguration.this, R.layout.action_bar);
        ImageView ivAction = (ImageView)customView.findViewById(R.id.ivAction);
        TextView tvTitle = (TextView)customView.findViewById(R.id.tvTitle);
        TextView tvAction = (TextView)customView.findViewById(R.id.tvAction);

        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText("OPÇÕES");
        tvAction.setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Overload used by the exit button; a null place selects the generic leave endpoint.
     */
    private void removePlace(OnRemovePlace onRemovePlace){
        removePlace(null, onRemovePlace);
    }

    // The callback runs on the UI thread whether the request succeeded or not
    private void removePlace(final ParticipatingPlace place, final OnRemovePlace onRemovePlace){

        // Network calls run on a new thread; runOnUiThread brings the callback back to the main
        // thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(place != null){
                        // With a place, the path becomes "place/<id>/leave"; for example, an id of
                        // 42 gives "place/42/leave".
                        Network.post("place" + String.format("/%s/", place.getId()) + "leave", null, true);
                    }else{
                        Network.post("place/leave", null, true);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRemovePlace.onRemove();
                        }
                    });
                }

            }
        });

        thread.start();

    }

    private interface OnRemovePlace{
        void onRemove();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Preferences are sent once, on this thread after the activity is destroyed, so every
        // switch toggle and every edit returned by UIPrefNotification is saved here. A failure is
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    Network.put("user/preference", new Gson().toJson(preferencesUser), true);

                }catch(Exception e){
                    Log.e(UIConfiguration.class.toString(), "Error send preferences");
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == UIPrefNotification.REQUEST_CODE){
            // A null data intent, for example when the sub-screen closes without setting a result,
            // leaves the current preferences and switches unchanged.
            if(data != null){
                preferencesUser = (PreferencesUser)data.getSerializableExtra(PreferencesUser.class.toString());
                initViews();
            }
        }

    }
}
