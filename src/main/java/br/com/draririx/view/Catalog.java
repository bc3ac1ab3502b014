/*
 * Builds a view that fetches one place's catalog in the background and shows it as a list of
 * groups, each listing its items. The constructor inflates the layout, installs the action bar
 * through the shared Summary, then starts LoadCatalog with the place id. LoadCatalog stores the
 * parsed result in the getCatalog field, which onPostExecute reads on the UI thread to install an
 * Adapter. Adapter builds each group row with one child view per item, holding its text, image and
 * an optional link that opens UIWebSite; group and item texts go through format first.
 */
package br.com.draririx.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIWebSite;
import br.com.draririx.bo.GetCatalog;
import br.com.draririx.bo.Iten;
import br.com.draririx.bo.ItensCatalog;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.util.List;

public class Catalog extends LinearLayout{

	/**
	 * Written by LoadCatalog on the worker thread and read in onPostExecute; stays null when the
	 * request or parsing throws.
	 */
	GetCatalog getCatalog;
	ProgressBar pbCatalog;
	ListView lvCatalog;
	Summary summary;

	public Catalog(Context context, Summary summary) {
		super(context);
		this.summary = summary;

		LayoutInflater vi= (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.view_catalog, this, true);

		lvCatalog = (ListView) findViewById(R.id.lvCatalog);
		pbCatalog = (ProgressBar) findViewById(R.id.pbCatalog);
				
		setCustomView();
		// The place id becomes params[0] in doInBackground, so an id of 7 requests
		// place/7/catalog.
		new LoadCatalog().execute(summary.getPlace().getId());
	}
	
	/**
	 * Replaces each carriage return with a newline, so "a\r\nb" becomes "a\n\nb"; any exception,
	 * such as from null content, is swallowed and the input is returned unchanged, so null stays
	 * null.
	 */
	private String format(String content) {
		try {
			content = content.replace("\r", "\n");
		} catch (Exception e) {
		}
		
		return content;
	}
	
	/**
	 * Inflates the action bar and hands it to summary.setCustomView; when the user participates in
	 * the place the left area becomes the menu_count view that toggles the main menu, otherwise
	 * ivAction works as a back button.
	 */
	public void setCustomView(){
		View view = Layouts.Inflate(summary.uiMain, R.layout.action_bar);
		LinearLayout llItemLeft = (LinearLayout) view.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		
		if(summary.getPlace().getParticipating()){
			View viewMenu = View.inflate(summary.uiMain, R.layout.menu_count, null);
			llItemLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					summary.uiMain.toggle();
				}
			});
			
			// The left area's current children are cleared so that only the menu view remains in
			// it.
			llItemLeft.removeAllViewsInLayout();
			llItemLeft.addView(viewMenu);
		} else {
			ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
			ivAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					summary.uiMain.back();
				}
			});
		}
				
		// The title keeps its layout default when the place name is null or empty.
		if(summary.getPlace() != null && !Utils.StringIsNullOrEmpty(summary.getPlace().getName()))
			tvTitle.setText(summary.getPlace().getName());
		
		tvAction.setVisibility(View.GONE);
		
		summary.setCustomView(view);
	}
	
	class Adapter extends BaseAdapter{

		List<ItensCatalog> list;
		
		public Adapter(List<ItensCatalog> list) {
			super();
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ItensCatalog getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so llNotices
			// always starts empty and holds only this group's children.
			View view = View.inflate(getContext(), R.layout.adapter_catalog, null);
			
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
			LinearLayout llNotices = (LinearLayout)  view.findViewById(R.id.llNotices);
			
			tvTitle.setText(format(getItem(position).getItemGroup().getName()));			
			tvDescription.setText(format(getItem(position).getItemGroup().getDescription()));
			
			for (final Iten iten : getItem(position).getItens()) {
				View viewChild = View.inflate(getContext(), R.layout.adapter_catalog_child, null);
				
				TextView tvTitleNotice = (TextView) viewChild.findViewById(R.id.tvTitleNotice);
				ImageView ivImageNotice = (ImageView) viewChild.findViewById(R.id.ivImageNotice);
				TextView tvDescriptionNotice = (TextView) viewChild.findViewById(R.id.tvDescriptionNotice);	
				
			
				tvTitleNotice.setText(format(iten.getTittle()));
				tvDescriptionNotice.setText(format(iten.getDescription()));
				
				// Image loading is handed to the ImageDownloader instance obtained for the main
				// activity.
				ImageDownloader.getInstance(summary.uiMain).downloadPicasso(iten.getPhotoUrl(), ivImageNotice);
				
				// Only items with a non-empty link become clickable; the link goes to UIWebSite
				// under the extra key UIWebSite.class.toString().
				if(!Utils.StringIsNullOrEmpty(iten.getLink())) {
					viewChild.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(summary.uiMain, UIWebSite.class);
							intent.putExtra(UIWebSite.class.toString(), iten.getLink());
							summary.uiMain.startActivity(intent);		
						}
					});
				}
				
				
				llNotices.addView(viewChild);
			}
			
			return view;
		}
	}
	
	/**
	 * doInBackground runs on a worker thread, between onPreExecute and onPostExecute, which touch
	 * views on the UI thread.
	 */
	class LoadCatalog extends AsyncTask<Integer, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbCatalog.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				String json = Network.get(String.format("place/%s/catalog", params[0]), true);
				getCatalog = (new Gson()).fromJson(json, GetCatalog.class);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				
			pbCatalog.setVisibility(View.GONE);
							
			// The success flag is not consulted; the list is filled whenever a catalog object was
			// parsed, and the spinner above hides in every case.
			if(getCatalog != null) {
				lvCatalog.setAdapter(new Adapter(getCatalog.getCatalog().getItensCatalog()));
			}
			
		}
	}
}
