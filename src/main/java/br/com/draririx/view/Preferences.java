/*
 * Loads the user's subcategory preferences from the server and shows each named one as a toggle
 * button in a flow layout. Tapping a button flips the checked flag on the model entry and repaints
 * every button from the model. "Concluir" sends the checked ids, joined with ';', through
 * SendPreferences. After a successful save, or on back, goTo opens either the timeline or the
 * profile depending on backToTimeline.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.PreferencesItens;
import br.com.draririx.bo.SubcategoryPreference;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.FlowLayout;

import com.google.gson.Gson;

import java.util.Iterator;

public class Preferences extends LLBase {

	PreferencesItens preferencesItens;
	/**
	 * Chooses where goTo leads: true opens TimeLine, false opens ShowProfile.
	 */
	boolean backToTimeline;
	
	FlowLayout flPreferences;
	ProgressBar pbPreferencias;
	
	public Preferences(UIMain uiMain, boolean backToTimeline) {
		super(uiMain, R.layout.view_preferences);
		this.backToTimeline = backToTimeline;
		
		flPreferences = (FlowLayout) findViewById(R.id.flPreferences);
		pbPreferencias	= (ProgressBar) findViewById(R.id.pbPreferencias);
		
		// The load starts in the constructor and finishes later, so preferencesItens stays null
		// until GetPreferences succeeds.
		GetPreferences getPreferences = new GetPreferences();
		getPreferences.execute();
		
		setCustomView();
		
	}
	
	/**
	 * Stores the list for later redraws and sending. Each named entry gets a wrapper LinearLayout
	 * holding the inflated button, so the flow layout's children are the wrappers, in list order.
	 */
	private void adapter(PreferencesItens preferencesItens){
		
		this.preferencesItens = preferencesItens;
		Iterator<SubcategoryPreference> iterator = preferencesItens.getSubcategoryPreference().iterator();
		while (iterator.hasNext()) {
			final SubcategoryPreference subcategoryPreference = iterator.next();
			
			if (!Utils.StringIsNullOrEmpty(subcategoryPreference.getSubcategoryName())) {
				
				LinearLayout lLayout = new LinearLayout(uiMain);
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lLayout.setLayoutParams(params);
				
				View viewButton = View.inflate(uiMain, R.layout.adapter_preferences, null);
				LinearLayout llButton = (LinearLayout) viewButton.findViewById(R.id.llButton);
				TextView tvPreferences = (TextView) viewButton.findViewById(R.id.tvPreferences);
				ImageView ivPreferences = (ImageView) viewButton.findViewById(R.id.ivPreferences);
				
				tvPreferences.setText(subcategoryPreference.getSubcategoryName());
				
				if (subcategoryPreference.getChecked()) {
					llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_orange));
					ivPreferences.setImageResource(R.drawable.pref_check);
				} else {
					llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_white));
					ivPreferences.setImageResource(R.drawable.pref_plus);
				}
				
				// The listener holds on to its own entry, so a tap changes that entry in the
				// shared list that the send step reads.
				llButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (subcategoryPreference.getChecked())
							subcategoryPreference.setChecked(false);
						else
							subcategoryPreference.setChecked(true);

						notifyDataSetChanged();
					}
				});

				lLayout.addView(viewButton);
				flPreferences.addView(lLayout);
			}
			// Unnamed entries are dropped so list indices match the layout children
			else iterator.remove();
		}
	}
	
	/**
	 * Repaints every button instead of only the tapped one. Child i is matched with list entry i,
	 * and findViewById searches inside the wrapper to reach the button parts.
	 */
	private void notifyDataSetChanged(){
		for (int i = 0; i < flPreferences.getChildCount(); i++) {
			final SubcategoryPreference subcategoryPreference = preferencesItens.getSubcategoryPreference().get(i);
			
			View viewButton = flPreferences.getChildAt(i);
			LinearLayout llButton = (LinearLayout) viewButton.findViewById(R.id.llButton);
			ImageView ivPreferences = (ImageView) viewButton.findViewById(R.id.ivPreferences);
			
			if (subcategoryPreference.getChecked()) {
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_orange));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_check));
			} else {
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_white));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_plus));
			}
		}
	}
	
	public void setCustomView() {
		final View customNav = Layouts.Inflate(uiMain, R.layout.action_bar);
		ImageView ivAction = (ImageView) customNav.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customNav.findViewById(R.id.tvAction);

		// The back icon goes through uiMain.back() rather than calling goTo directly.
		ivAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.back();
			}
		});
		
		tvAction.setText("Concluir");
		tvAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// sem a lista (ainda não veio ou falhou) não há o que gravar: gravar vazio apagaria as preferências
				if (preferencesItens == null) {
					goTo();
					return;
				}
				
				// The first checked id is appended without a separator, and the rest get a leading
				// ';'. For example, checked ids 3, 7 and 12 give "3;7;12", and no checked entries
				// give an empty string.
				StringBuilder preference = new StringBuilder();
				try {
					for (SubcategoryPreference subcategoryPreference : preferencesItens.getSubcategoryPreference())
						if (subcategoryPreference.getChecked())
							if (Utils.StringIsNullOrEmpty(preference.toString()))
								preference.append(Integer.toString(subcategoryPreference.getSubcategoryid()));
							else
								preference.append(";" + Integer.toString(subcategoryPreference.getSubcategoryid()));
				} catch (Exception e) {
					// Appending "" leaves the builder unchanged, so whatever ids were gathered
					// before the exception are still sent.
					preference.append("");
				}
				
				// The ids go as one string value, not an array, for example
				// {"subcategoryList":"3;7;12"}.
				String json = String.format("{\"subcategoryList\":\"%s\"}", preference.toString());
				
				new SendPreferences().execute(json);
			}
		});
		
		tvTitle.setText("PREFERÊNCIAS");
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The custom bar fills the whole action bar, and the display options are set so that only
		// the custom view is shown.
		actionBar.setCustomView(customNav, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public boolean onBack() {
		// Back always navigates through goTo and returns its false result.
		return goTo();
	}
	
	private boolean goTo(){
		
		// A new screen instance is built on each call, and ShowProfile receives the inherited
		// extra.
		if (backToTimeline)
			uiMain.switchContent(new TimeLine(uiMain));
		else
			uiMain.switchContent(new ShowProfile(uiMain, extra));
			
		return false;
	}
	
	class GetPreferences extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Shadows the outer field. The result reaches the outer field only when onPostExecute
		 * passes it to adapter.
		 */
		PreferencesItens preferencesItens;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				preferencesItens = new Gson().fromJson(Network.get("subcategory/preference", true), PreferencesItens.class);
				return true;
			} catch (Exception e) { e.printStackTrace(); return false; }
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The spinner is hidden whether or not the load worked. After a failure no buttons
			// appear and the outer list stays null.
			pbPreferencias.setVisibility(View.GONE);
			if (result)
				adapter(preferencesItens);
		}
	}
	
	class SendPreferences extends AsyncTask<String, Void, Boolean>{
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(uiMain, null, "Gravando preferências...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception is turned into false, which shows the retry toast.
			try { Network.post("subcategory/preference", params[0], true); return true; } catch (Exception e) { return false; }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// Navigation happens only after a successful save. A failure keeps the user on this
			// screen with their choices still in place, so they can tap again.
			if (result)
				goTo();
			else
				Toast.makeText(uiMain, "Erro ao gravar preferências, tente novamente.", 2000).show();
		}
	}
}
