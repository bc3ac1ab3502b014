/*
 * Loads the user's subcategory preferences from the server, shows each named one as a toggle chip
 * in a flow layout, and posts the checked ids back when the action text is tapped. GetPreferences
 * fetches in the background and, on success, hands the list to adapter(). adapter() builds the
 * chips and keeps list positions aligned with the children of flPreferences. Tapping a chip flips
 * its item's checked flag and repaints every chip through notifyDataSetChanged(). The action text
 * joins the checked ids with semicolons, and SendPreferences posts them, closing the screen only
 * on success.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.bo.PreferencesItens;
import br.com.draririx.bo.SubcategoryPreference;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.FlowLayout;

import com.google.gson.Gson;

import java.util.Iterator;

public class UIPreferences  extends ActivityBase
{
	class GetPreferences extends AsyncTask< Void, Void, Boolean>
	{
		/**
		 * Set in the background and read in onPostExecute on the main thread; it stays null if the
		 * request or parsing fails.
		 */
		PreferencesItens preferencesItens;
		public GetPreferences()
		{}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean ret = false;
			try
			{
				// Any exception from the request or from Gson parsing turns the result into false.
				preferencesItens = new Gson().fromJson(Network.get("subcategory/preference", true), PreferencesItens.class);
				ret = true;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				ret = false;
			}
			return ret;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The spinner is hidden whatever the outcome; on failure no chips are built and no
			// message is shown.
			pbPreferencias.setVisibility(View.GONE);
			
			if(result)
			{
				adapter(preferencesItens);
			}
		}
	}
	
	class SendPreferences extends AsyncTask< String, Void, Boolean>
	{
		ProgressDialog progressDialog;
		public SendPreferences()
		{}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it, whether the send succeeded or
			// not.
			progressDialog = ProgressDialog.show(UIPreferences.this, null, "Gravando preferências...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean ret = false;
			try
			{
				// params[0] is the JSON body built by the Concluir handler; success depends only
				// on whether this call throws.
				Network.post("subcategory/preference", params[0], true);
				ret = true;
			}
			catch(Exception ex)
			{
				ret = false;
			}
			return ret;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if(result)
			{
				Toast.makeText(UIPreferences.this, "Preferências salvas com sucesso.", 2000).show();
				// Finishes only after a successful save; on failure the screen stays open so the
				// user can tap Concluir again.
				finish();
			}
			else
			{
				Toast.makeText(UIPreferences.this, "Erro ao gravar preferências, tente novamente.", 2000).show();
			}
		}
	}
	
	FlowLayout flPreferences;
	ProgressBar pbPreferencias;
	
	/**
	 * The same list the chips were built from: click handlers change its items and Concluir reads
	 * it. It is null until a fetch succeeds.
	 */
	PreferencesItens preferencesItens;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIPreferences.this, R.layout.view_preferences);
		
		flPreferences	= (FlowLayout) findViewById(R.id.flPreferences);
		pbPreferencias	= (ProgressBar) findViewById(R.id.pbPreferencias);
		
		new GetPreferences().execute();
		setCustomView();
	}
	
	private void adapter(final PreferencesItens preferencesItens)
	{
		this.preferencesItens = preferencesItens;
		
		// An explicit Iterator is used so nameless items can be removed from the backing list
		// during the loop.
		final Iterator<SubcategoryPreference> iterator = preferencesItens.getSubcategoryPreference().iterator();
		
		while(iterator.hasNext())
		{
			final SubcategoryPreference subcategoryPreference = iterator.next();
			
			// Removing the item from the list, not just skipping its view, keeps list position i
			// matching child i of flPreferences, which notifyDataSetChanged() depends on. For
			// example, names A, empty, B leave the list as [A, B] with two children.
			if(Utils.StringIsNullOrEmpty(subcategoryPreference.getSubcategoryName()))
			{
				iterator.remove();
				continue;
			}
			
			// Each chip is wrapped in its own LinearLayout with WRAP_CONTENT params so FlowLayout
			// can size and wrap it.
			LinearLayout linearLayout	= new LinearLayout(this);
			FlowLayout.LayoutParams params	= new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(params);

			View viewButton = View.inflate(this, R.layout.adapter_preferences, null);
			
			final LinearLayout  llButton 		= (LinearLayout) viewButton.findViewById(R.id.llButton);
			final TextView 		tvPreferences 	= (TextView) viewButton.findViewById(R.id.tvPreferences);
			final ImageView 	ivPreferences 	= (ImageView) viewButton.findViewById(R.id.ivPreferences);
			
			tvPreferences.setText(subcategoryPreference.getSubcategoryName());
			
			// Checked items get the orange background with a check icon, and unchecked ones get
			// white with a plus; notifyDataSetChanged() repeats this mapping.
			if(subcategoryPreference.getChecked())
			{
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_orange));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_check));
			}
			else
			{
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_white));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_plus));
			}
			
			llButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The listener closes over this item, so a tap changes the shared list entry
					// directly.
					if(subcategoryPreference.getChecked())
					{
						subcategoryPreference.setChecked(false);
					}
					else
					{
						subcategoryPreference.setChecked(true);
					}
					
					// Repaints every chip, not only the tapped one.
					notifyDataSetChanged();
				}
			});
			
			linearLayout.addView(viewButton);
			flPreferences.addView(linearLayout);
		}
	}	
	
	private void notifyDataSetChanged()
	{
		for(int i = 0; i < flPreferences.getChildCount(); i++)
		{
			// Looks the item up by index, relying on adapter() having removed nameless items so
			// the list and the children line up.
			SubcategoryPreference subcategoryPreference = preferencesItens.getSubcategoryPreference().get(i);
			
			// The child is the wrapper LinearLayout; findViewById searches its descendants to
			// reach the inflated chip views.
			View viewButton = flPreferences.getChildAt(i);
	
			LinearLayout 		llButton 		= (LinearLayout) viewButton.findViewById(R.id.llButton);
			ImageView 			ivPreferences 	= (ImageView) viewButton.findViewById(R.id.ivPreferences);
	
			if(subcategoryPreference.getChecked())
			{
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_orange));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_check));
			}
			else
			{
				llButton.setBackground(getResources().getDrawable(R.drawable.pref_around_button_white));
				ivPreferences.setImageDrawable(getResources().getDrawable(R.drawable.pref_plus));
			}
		}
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
				
				// The back arrow closes the screen without sending, so toggles made here are not
				// saved.
				finish();
			}
		});
		
		tvAction.setText("Concluir");
		tvAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				StringBuilder builder = new StringBuilder();
				
				try
				{
					for(SubcategoryPreference item : preferencesItens.getSubcategoryPreference())
					{	
						if(item.getChecked())
						{
							// The first id is appended bare and later ones are prefixed with ';'.
							// For example, ids 3 checked, 5 unchecked and 7 checked give "3;7".
							if(Utils.StringIsNullOrEmpty(builder.toString()))
							{
								builder.append( Integer.toString(item.getSubcategoryid()) );
							}
							else
							{
								builder.append(";" + Integer.toString(item.getSubcategoryid()) );
							}
						}
					}
				}
				catch(Exception ex)
				{
					// a lista não carregou: enviar vazio apagaria as preferências salvas
					return;
				}
				
				// All ids go in one string field, for example {"subcategoryList":"3;7"}.
				String json =  String.format("{\"subcategoryList\":\"%s\"}", builder.toString());
				
				new SendPreferences().execute(json);
			}
		});
		
		tvTitle.setText("PREFERÊNCIAS");
		
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		
		actionBar.setCustomView(view, layoutParams);
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
