/*
 * Fetches the user's notifications from the server, shows them in a pull-to-refresh list and
 * reacts to taps and long presses on each row. The constructor connects the pull gesture to a
 * quiet reload, starts a first reload with a progress bar, and installs a custom action bar. A
 * successful reload replaces the shared listNotifications, then either notifies the existing
 * Adapter or attaches a new one. A tap marks notifications read and, depending on the notification
 * type, opens the related post, opinion or profile. A long press deletes the notification after
 * confirmation and then reloads the list.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadProfile;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListNotifications;
import br.com.draririx.bo.Notification;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.notification.Opinions;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

public class Notifications extends LLBase
{
	PullToRefreshListView pllvNotifications;
	ProgressBar pbNotifications;
	TextView tvEmptyNotifications;
	/**
	 * Replaced only after a successful load; Adapter reads it on every call, and an Adapter is
	 * only created after it has been set.
	 */
	ListNotifications listNotifications;
	Adapter adapter;
	
	public Notifications(UIMain uiMain) 
	{
		super(uiMain, R.layout.view_notifications, null);
		// The same Extra is shared by all the tasks below: it is passed to refreshMenu and filled
		// with the place and loaded item before switching screens.
		extra = new Extra();
		
		pllvNotifications = (PullToRefreshListView) findViewById(R.id.pllvNotifications);
		pbNotifications = (ProgressBar) findViewById(R.id.pbNotifications);
		tvEmptyNotifications = (TextView) findViewById(R.id.tvEmptyNotifications);
		
		pllvNotifications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Reloads with showLoad false, so pbNotifications stays hidden; onRefreshComplete
				// in onPostExecute ends the pull gesture.
				new LoadNotifications(false).execute();
			} });
		new LoadNotifications(true).execute();
		
		setCustomView();
	}
	
	public void setCustomView()
	{
		View mCustomView = Layouts.Inflate(uiMain, R.layout.action_bar);
		
	    LinearLayout llItemLeft = (LinearLayout) mCustomView.findViewById(R.id.llItemLeft);
	    TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);
	    TextView tvAction = (TextView) mCustomView.findViewById(R.id.tvAction);
	    View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);
	    
	    llItemLeft.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				uiMain.toggle();
   			} });
	    
	    // Replaces the layout's content of llItemLeft with the menu_count view; the click listener
	    // is set on llItemLeft itself, so tapping still toggles the menu.
	    llItemLeft.removeAllViewsInLayout();
	    llItemLeft.addView(viewMenu);
	    
        tvTitle.setText("NOTIFICAÇÕES");
        tvAction.setVisibility(View.GONE);
		
		ActionBar actionBar = getActionBar(); 
	    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
	    actionBar.setCustomView(mCustomView,layout);
	    // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
	    // is drawn in the action bar.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	class LoadNotifications extends AsyncTask<Void, Void, Boolean>
	{
		boolean showLoad = false;
		ListNotifications loaded;
		
		public LoadNotifications(boolean showLoad){ this.showLoad = showLoad; }

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			tvEmptyNotifications.setVisibility(View.GONE);
			// Detaching the adapter blanks the list while loading; onPostExecute reattaches one on
			// both success and failure.
			pllvNotifications.setAdapter(null);
			if(showLoad) pbNotifications.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try { 
				String json = Network.get("user/notification", true);
				// Any network or parsing exception is caught and yields false, leaving loaded
				// unused.
				loaded = new Gson().fromJson(json, ListNotifications.class);
				return true;
			} catch (Exception e) { e.printStackTrace(); }
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			pbNotifications.setVisibility(View.GONE);
			if(result) {
				listNotifications = loaded;
				// The existing adapter is reused only while it is still attached to the inner
				// ListView; otherwise a new one is built and attached, which also restores the
				// list cleared in onPreExecute.
				if(adapter != null && pllvNotifications.getRefreshableView().getAdapter() != null){
					adapter.notifyDataSetChanged();
				}else{
					adapter = new Adapter();
					pllvNotifications.setAdapter(adapter);
				}
			}else{
				// On failure the previous adapter, still backed by the last good
				// listNotifications, is reattached so the old rows come back.
				if(adapter != null) pllvNotifications.setAdapter(adapter);
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
			}
			// The empty message appears when no load has ever succeeded (adapter is null) or the
			// server returned zero notifications.
			if(adapter == null || adapter.getCount() == 0) tvEmptyNotifications.setVisibility(View.VISIBLE);
			// Runs on every outcome, so a pull gesture always finishes.
			pllvNotifications.onRefreshComplete();
		}
	}
	
	class Adapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Relies on listNotifications being non-null, which holds because the adapter is
			// created only after a successful load.
			return listNotifications.getNotifications().size();
		}
	
		@Override
		public Notification getItem(int position) {
			return listNotifications.getNotifications().get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// recycled and the unread background below never needs resetting.
			View v = Layouts.Inflate(uiMain, R.layout.adapter_notificacoes);
			
			ImageView ivPicture = (ImageView) v.findViewById(R.id.ivPicture);
			TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
			TextView tvText = (TextView) v.findViewById(R.id.tvText);
			
			// Only unread rows get a tint; read rows keep the layout's default background.
			if(!getItem(position).getRead()) 
				v.setBackgroundColor(Color.parseColor("#ECEEF5"));
			tvTime.setText(Utils.getDateDifference(getItem(position).getCreationDate()));
			tvText.setText(getItem(position).getText());
			
			ImageDownloader.getInstance(uiMain).downloadPicasso(getItem(position).getCreator().getPhotoUrl(), ivPicture);
			
			v.setOnClickListener(new View.OnClickListener() {
	   			@Override
	   			public void onClick(View v) {
	   				// Marking read runs on its own, in parallel with whatever navigation follows.
	   				new Read(getItem(position).getId()).execute();
	   				// POST and OPINION need their place first: LoadPlaceInfos resolves it, then
	   				// LoadOpinionOrPost fetches the item by its notifiable id; a null place is
	   				// dropped without a message. PARTICIPANT opens the creator's profile, and any
	   				// other type is only marked read.
	   				if(getItem(position).getType().equalsIgnoreCase("POST") || getItem(position).getType().equalsIgnoreCase("OPINION")){
		   				new LoadPlaceInfos(getItem(position).getPlaceId(), new LoadPlaceInfos.OnPlaceInfosResult() {
		   					@Override
		   					public void onResult(Place place){
	   							if(place != null){
	   								new LoadOpinionOrPost(getItem(position).getType(), getItem(position).getNotifiableId(), place).execute();
	   							} }
							@Override
							public void onError() {
								Toast.makeText(uiMain, "Erro ao encontrar lugar", 2000).show();
							} } , true).execute(new Location[]{appOnPlaces.getLocation()});
	   				}else if(getItem(position).getType().equalsIgnoreCase("PARTICIPANT")){
	   					new LoadProfile(uiMain, BackProfile.Notifications).execute(getItem(position).getCreator().getId());
	   				}
	   			} });
			
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) 
				{
					MessageBox.showAndReturn(uiMain, "Deseja realmente apagar a notificação?", "Confirmação", android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Sim",new DialogInterface.OnClickListener() { 
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                // getItem(position) is evaluated at confirmation time, so it reads
			                // whatever sits at that position in listNotifications then.
			                new RemoveNotification(getItem(position).getId()).execute();
			            } })
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
			                 dialog.dismiss();
			             } })
					.show();
					// Returning true consumes the long press so the click listener does not also
					// fire.
					return true;
				}} );
			
			return v;
		}
		
	}
	
	class RemoveNotification extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog progressDialog;
		Integer idNotification;
		
		public RemoveNotification(Integer idNotification){ this.idNotification = idNotification; }

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Apagando...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try { 
				// The id is placed into the path, so 42 gives "user/notification/42"; any
				// exception makes the result false.
				Network.delete(String.format("user/notification/%s", idNotification), true);
				return true;
			} catch (Exception e) {}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result) {
				// After a successful delete the whole list is fetched again with the progress bar,
				// instead of removing the row locally.
				new LoadNotifications(true).execute();
			}else{
				Toast.makeText(uiMain, "Erro ao apagar notificação", 2000).show();
			}
			// The menu is refreshed whether or not the delete succeeded.
			uiMain.refreshMenu(extra);
		}
	}
	
	// Marks notifications up to the given one as read
	class Read extends AsyncTask<Void, Void, Boolean>
	{
		Integer idNotification;
			
		public Read(Integer idNotification){ this.idNotification = idNotification; }

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try { 
				// Sent with no body; the outcome is ignored, since onPostExecute refreshes the
				// menu either way.
				Network.put(String.format("user/notification/until/%s/read", idNotification), null, true);
				return true;
			} catch (Exception e) {}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			uiMain.refreshMenu(extra);
		}
	}
	
	class LoadOpinionOrPost extends AsyncTask<Void, Void, Object>
	{
		private ProgressDialog progressDialog;
		private String type;
		private Integer id;
		private Place place;

		public LoadOpinionOrPost(String type, Integer id, Place place){ this.type = type; this.id = id; this.place = place; }

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null, "Carregando notificação...");
		}
		
		@Override
		protected Object doInBackground(Void... params) 
		{
			try { 
				// The type match ignores case; an unknown type or any exception returns null, and
				// onPostExecute then only closes the dialog.
				if(type.equalsIgnoreCase("OPINION")){
					String json = Network.get(String.format("opinion/%s", id), true);
					return new Gson().fromJson(json, Opinions.class);
				}else if(type.equalsIgnoreCase("POST")){
					String json = Network.get(String.format("post/%s", id), true);
					return new Gson().fromJson(json, Post.class);
				}
			} catch (Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(result != null){
				if(type.equalsIgnoreCase("OPINION")){
					// Entries are keyed by Class.toString(), giving keys such as "class
					// br.com.draririx.bo.Place"; because extra is shared, each navigation
					// overwrites the previous entries under those keys.
					extra.put(Place.class.toString(), place);
					extra.put(Opinions.class.toString(), (Opinions) result);
					uiMain.switchContent(new OpinionNotification(uiMain, extra));
				}else if(type.equalsIgnoreCase("POST")){
					extra.put(Place.class.toString(), place);
					extra.put(Post.class.toString(), (Post) result);
					uiMain.switchContent(new PostNotification(uiMain, extra));
				}
			}
		}
	}

}
