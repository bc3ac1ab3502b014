/*
 * Shows one switch per notification setting, each preloaded from the PreferencesUser passed in the
 * launching intent. Every switch listener writes its new state into that same shared object, so it
 * always reflects the choices on screen. Leaving through the action bar arrow or the back key
 * hands the object back to the caller with RESULT_CODE and finishes. The onDestroy that follows
 * then sends the object to the server as JSON on a background thread.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.draririx.bo.PreferencesUser;
import br.com.draririx.bo.UserPreference;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

public class UIPrefNotification extends ActivityBase{

	/**
	 * Bound in onCreate; each switch mirrors one boolean of the user's notification settings.
	 */
	Switch swNovasMensagens;
	Switch swCurtidasPerfil;
	Switch swAtividadesPublicacoes;
	Switch swAtividadesAmigos;
	Switch swSugestoesLugares;
	Switch swRecomendacoesLugares;
	Switch swOportunidadesProximas;
	
	/**
	 * Shared state for the whole screen: it is read to initialise the switches, changed by every
	 * listener, returned by back() and serialised in onDestroy. It stays null until onCreate reads
	 * the intent extra.
	 */
	PreferencesUser preferencesUser;
	
	public static int REQUEST_CODE = 601;
	/**
	 * Result code that back() passes to setResult, so the caller must compare against this value
	 * and not RESULT_OK.
	 */
	public static int RESULT_CODE = 651;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(UIPrefNotification.this, R.layout.view_pref_notification);
		
		// The extra key is the class's toString(), meaning "class " followed by the fully
		// qualified name. The caller must put the extra under exactly this key; without it the
		// value is null and the first getUserPreference call below fails.
		preferencesUser = (PreferencesUser) getIntent().getSerializableExtra(PreferencesUser.class.toString());
		
		swNovasMensagens = (Switch) findViewById(R.id.swNovasMensagens);
		swCurtidasPerfil = (Switch) findViewById(R.id.swCurtidasPerfil);
		swAtividadesPublicacoes = (Switch) findViewById(R.id.swAtividadesPublicacoes);
		swAtividadesAmigos = (Switch) findViewById(R.id.swAtividadesAmigos);
		swSugestoesLugares = (Switch) findViewById(R.id.swSugestoesLugares);
		swRecomendacoesLugares = (Switch) findViewById(R.id.swRecomendacoesLugares);
		swOportunidadesProximas = (Switch) findViewById(R.id.swOportunidadesProximas);
		
		// The saved value is applied before the listener is attached, so loading it does not
		// trigger a write-back.
		swNovasMensagens.setChecked(preferencesUser.getUserPreference().getNotifyNewMessage());
		swNovasMensagens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Fetches the nested UserPreference, sets one flag and stores it back on the
				// shared object; the listeners below follow the same pattern for their own flags.
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyNewMessage(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swCurtidasPerfil.setChecked(preferencesUser.getUserPreference().getNotifyNewLike());
		swCurtidasPerfil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyNewLike(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swAtividadesPublicacoes.setChecked(preferencesUser.getUserPreference().getNotifyNewComment());
		swAtividadesPublicacoes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyNewComment(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swAtividadesAmigos.setChecked(preferencesUser.getUserPreference().getNotifyFriendsActivity());
		swAtividadesAmigos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyFriendsActivity(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swSugestoesLugares.setChecked(preferencesUser.getUserPreference().getNotifyNewComment());
		swSugestoesLugares.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyNewComment(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swRecomendacoesLugares.setChecked(preferencesUser.getUserPreference().getNotifyPlacesRecommended());
		swRecomendacoesLugares.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyPlacesRecommended(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		
		swOportunidadesProximas.setChecked(preferencesUser.getUserPreference().getNotifyOpportunity());
		swOportunidadesProximas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				UserPreference userPreference = preferencesUser.getUserPreference();
				userPreference.setNotifyOpportunity(isChecked);
				
				preferencesUser.setUserPreference(userPreference);
			}
		});
		 
		// Installs the custom action bar, whose arrow leads to back().
		setCustomView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Keeps the upload off the main thread that runs onDestroy. The activity does not wait for
		// it, so the request can still be running after the screen is gone.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try
				{
					// Sends the whole PreferencesUser, not only the notification flags, using
					// Gson's default field mapping.
					Network.put("user/preference", new Gson().toJson(preferencesUser), true);	
				}
				catch(Exception ex)
				{
					// A failed send is only logged; it is not retried and the user is not told.
					Log.e(UIConfiguration.class.toString(), "Error send preferences");
				}
			}
		}).start();
	}
	
	public void setCustomView()
	{
		//Setando a view Customizada
		View view = Layouts.Inflate(this, R.layout.action_bar);
		
		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		
		ivAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				back();
			}
		});
		
		tvTitle.setText("PREFERÊNCIAS DE NOTIFICAÇÕES");
		// This screen has no action text because changes are returned and sent on exit.
		tvAction.setVisibility(View.GONE);
		
		ActionBar actionBar = getActionBar();
		// MATCH_PARENT makes the custom layout span the whole bar, and DISPLAY_SHOW_CUSTOM alone
		// hides the default title and home icon.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		
		actionBar.setCustomView(view, layoutParams);
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is routed to back() so the result is set first, since the default handling
		// would finish without it. In that case false is returned because the activity is already
		// finishing.
		boolean ret = false;
		
		// Faz algo caso a tecla pressionada for o botão 'back'
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			back();
		}
		else
		{
			// se tiver outro evento processe como de costume
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	private void back()
	{
		// Reuses the launching intent and overwrites the extra under the same key, so the caller
		// reads the edited object back with the key it used to send it.
		Intent intent = getIntent();
		intent.putExtra(PreferencesUser.class.toString(), preferencesUser);
		
		setResult(RESULT_CODE, intent);
		// finish() leads to onDestroy, which uploads this same object.
		finish();
	}
}
