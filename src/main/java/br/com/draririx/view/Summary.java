/*
 * Shows a place's summary screen: a tab menu (details, opinions, participants, mural, catalog)
 * above a content area that holds one child view at a time. On construction it reads the starting
 * tab from the extras and wires the tab clicks. It then either uses a Place already stored in the
 * extras or loads one through LoadPlaceInfos, using the opportunity id and the device location.
 * Once the place is known, startAll sets which tabs are visible from the place's participation
 * flags, may start a background participate request, and opens the starting tab. The
 * summaryShowing field records which child is open, and child views reach shared data (place,
 * extras, participants, feed items) through this class's getters.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadPlaceInfos.OnPlaceInfosResult;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Feed;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.ParticipatingPlace;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceParticipants;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.Enum.SummaryShowing;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class Summary extends LLBase {
	public static String SHOW_ALL = "SHOW_ALL";
	ProgressDialog progressDialog;
	Place place;
	
	LinearLayout llBar5, llContent, llDetails, llOpinions, llParticipants, llMural, llCatalog;	
	ImageView ivDetails, ivOpinions, ivMural, ivParticipants, ivCatalog;
	TextView tvDetails, tvOpinions, tvParticipants, tvMural, tvCatalog;
	
	Details details;	
	Participants participants;
	Mural mural;
	PostComments postComments;
	PostOpinion postOpinion;
	Catalog catalog;
	Opinions opinions;
	
	/**
	 * Which child view is currently in llContent. It is null until the first show call, so that
	 * first call always builds its view.
	 */
	SummaryShowing summaryShowing;
	
	PlaceParticipants placeParticipants;
	
	ShowSummary showSummary;
	
	/**
	 * Feed items accumulated across loads. The list is created lazily by getFeedItens or
	 * setFeedItem.
	 */
	List<FeedItem> feedItens;
	
	/**
	 * When true, back navigation opens OpportunityDetails instead of the base back handler, and
	 * startAll does not start the automatic participate request.
	 */
	boolean backToOpportunity = false;
	
	/**
	 * Counts how many times Participate has already been retried. onPostExecute compares it with 2
	 * before incrementing it.
	 */
	int countParticipate = 0;
	
	public Summary(UIMain uiMain, Extra extra) { 
		super(uiMain, R.layout.view_mural_part, extra);
		
		init();
	}
	public Summary(UIMain uiMain, Extra extra, boolean backToOpportunity) { 
		super(uiMain, R.layout.view_mural_part, extra);
		
		this.backToOpportunity = backToOpportunity;
		
		init();
	}
    
    private void init(){  
    	// The tab requested by the caller. It defaults to None, which showView treats the same as
    	// Details.
    	this.showSummary = this.extra.get(ShowSummary.class.toString(), ShowSummary.class, ShowSummary.None); 
    	
    	llContent = (LinearLayout)findViewById(R.id.llContent); 
    	llDetails = (LinearLayout)findViewById(R.id.llDetails);
    	ivDetails = (ImageView)findViewById(R.id.ivDetails); 
    	tvDetails = (TextView)findViewById(R.id.tvDetails);
    	llOpinions = (LinearLayout)findViewById(R.id.llOpinions);
    	ivOpinions = (ImageView)findViewById(R.id.ivOpinions); 
    	tvOpinions = (TextView)findViewById(R.id.tvOpinions);
    	llParticipants = (LinearLayout)findViewById(R.id.llParticipants);
    	ivParticipants = (ImageView)findViewById(R.id.ivParticipants); 
    	tvParticipants = (TextView)findViewById(R.id.tvParticipants);
    	llMural = (LinearLayout)findViewById(R.id.llMural);
    	ivMural = (ImageView)findViewById(R.id.ivMural); 
    	tvMural = (TextView)findViewById(R.id.tvMural);
    	llBar5 = (LinearLayout)findViewById(R.id.llBar5);
    	llCatalog = (LinearLayout)findViewById(R.id.llCatalog);
    	ivCatalog = (ImageView)findViewById(R.id.ivCatalog);
    	tvCatalog = (TextView)findViewById(R.id.tvCatalog);

    	
    	llDetails.setOnClickListener(new View.OnClickListener() {				
			@Override 
			public void onClick(View arg0) {
				showDetails();
			}
		});
    	
    	llOpinions.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				showOpinions();
			}
		});
    	
    	llParticipants.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				showParticipants();
			}
		});
    	
    	llMural.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				showMural();
			}
		});
    	
    	llCatalog.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {      
				showCatalog(); 
			}  
		});
    	   
    	// start runs only after every view lookup and listener is in place, because startAll reads
    	// and changes those views.
    	start();
    }
    
    private void start() {  
    	 
    	// The dialog is best effort. If it cannot be shown, the failure is only logged and
    	// progressDialog stays null, which every later dismiss check allows for.
    	try {
    		progressDialog = ProgressDialog.show(this.uiMain, null, "Carregando..."); 
    	}
    	catch (Exception e){
    		Log.e(Summary.class.toString(), "Unable to add window"); 
    	}
		
    	// A Place already stored under the LoadPlaceInfos key skips the network load. Otherwise a
    	// ParticipatingPlace must be present in the extras, because its id is read directly.
    	place = this.extra.get(LoadPlaceInfos.class.toString(), Place.class); 
    	if(place == null){
    		ParticipatingPlace oppotunity = this.extra.get(ParticipatingPlace.class.toString(), ParticipatingPlace.class);
			  
    		LoadPlaceInfos loadPlaceInfos = new LoadPlaceInfos(oppotunity.getId(), new OnPlaceInfosResult(){
				@Override
				public void onResult(Place result) { 
					// Runs with the loaded place. The extras are created if absent, so the result
					// can be stored and then read back into the place field for the child views.
					if(Summary.this.extra == null)
						Summary.this.extra = new Extra();
					
					Summary.this.extra.put(LoadPlaceInfos.class.toString(), result);
					  
					place = Summary.this.extra.get(LoadPlaceInfos.class.toString(), Place.class);
					
					// startAll changes views, so it is posted to the UI thread. Any exception it
					// throws there becomes a toast instead of propagating.
					uiMain.runOnUiThread(new Runnable() { 
						public void run() { 
							try{ 
								startAll(); 
							} 
							catch(Exception ex){
								Toast.makeText(uiMain, "Erro ao exibir informações", 2000).show();
							} 
						} 
					}); 
				} 
				@Override 
				public void onError() {
					// On a failed load, the spinner is closed and a toast is shown. No tab is
					// opened, so the content area stays empty.
					if(progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
				} 
			}, false);
    		// Uses the current location, and falls back to the last known one when there is no
    		// current fix.
    		loadPlaceInfos.execute(new Location[] { appOnPlaces.getLocation() == null ? appOnPlaces.getLastLocation() : appOnPlaces.getLocation() });
    	}
    	else{
    		try{ 
				startAll();
			}
			catch(Exception ex){
				Toast.makeText(uiMain, "Erro ao exibir informações", 2000).show();
			}  
    	}
	}
    
    private void startAll() throws Exception{     
    	// The catalog tab and its separator bar become visible only when the place has a non-empty
    	// catalog name. Otherwise they keep the visibility the layout gives them.
    	if(Utils.StringIsNullOrEmpty(place.getCatalogName()) == false){  
        	llBar5.setVisibility(View.VISIBLE);
        	llCatalog.setVisibility(View.VISIBLE);
        	ivCatalog.setVisibility(View.VISIBLE);
        	tvCatalog.setVisibility(View.VISIBLE);
        	tvCatalog.setText(place.getCatalogName());
    	}  
    	 
    	// The participants and mural tabs, together with their bars, are hidden only when both
    	// flags are false. For example, participating=false with inParticipateRange=true still
    	// shows them.
    	if(place.getParticipating() == false && place.getInParticipateRange() == false){
    		llParticipants.setVisibility(View.GONE);
    		llMural.setVisibility(View.GONE); 
    		findViewById(R.id.llBar2).setVisibility(View.GONE);
    		findViewById(R.id.llBar3).setVisibility(View.GONE);
    	}
    	else{
    		llParticipants.setVisibility(View.VISIBLE);
    		llMural.setVisibility(View.VISIBLE); 
    		findViewById(R.id.llBar2).setVisibility(View.VISIBLE);
    		findViewById(R.id.llBar3).setVisibility(View.VISIBLE);
    	}  
		
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss(); 
	
		// Auto-join: when the user is in range but not yet participating, and the screen was not
		// opened from an opportunity, a Participate task starts. It runs alongside the showView
		// call below.
		if(this.backToOpportunity == false && place.getInParticipateRange() && place.getParticipating() == false)   
		{    
			Participate participate = new Participate();
			participate.execute();
		} 
		
		showView(); 
		// The starting-tab request is removed after use. A Summary built later from the same Extra
		// object then reads the default None and opens Details.
		this.extra.remove(ShowSummary.class.toString());
    }
    
    private void showView(){    
    	// None and Details both open Details. Any other value with no case here opens no child
    	// view, leaving the tab menu with nothing highlighted.
    	switch (this.showSummary) {  
			case None:  
			case Details:
				this.showDetails();
				break;
				
			case Opinions:
				this.showOpinions();
			break;
				
			case Participants:
				this.showParticipants(); 
				break;
				
			case Mural:
				this.showMural();
				break;
				
			default:
				break;
		}	
    }
 
	/**
	 * Every tab's show method follows the same order: show the menu, clear llContent, build the
	 * child, record it in summaryShowing, add it filling the content area, then highlight its tab.
	 * Calling it for the tab already open does nothing.
	 */
	public void showDetails(){
		if(summaryShowing != SummaryShowing.Details){
			showMenu();  
			removeViews();
			
			details = new Details(this.uiMain, this);
			summaryShowing = SummaryShowing.Details;
			llContent.addView(details, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			alterIndicateMenu(SummaryShowing.Details);
		}   
	}
	
	public void showOpinions(){
		if(summaryShowing != SummaryShowing.Opinions){
			showMenu();
			removeViews();
			
			opinions =  new Opinions(this.uiMain, this); 
			summaryShowing = SummaryShowing.Opinions;
			llContent.addView(opinions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			alterIndicateMenu(SummaryShowing.Opinions);
		}	   
	}
	
	public void showParticipants(){
		if(summaryShowing != SummaryShowing.Participants){
			showMenu();
			removeViews();
			
			participants = new Participants(this.uiMain, this);  
			summaryShowing = SummaryShowing.Participants;   
			llContent.addView(participants, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
			
			// Participants cached in the extras are passed straight to the child's adapter and
			// also kept in this class's field. Without a cached value, the child loads them
			// itself.
			if(this.extra.get(PlaceParticipants.class.toString(), PlaceParticipants.class) == null)
				participants.loadParticipants();
			else{ 
				setPlaceParticipants(this.extra.get(PlaceParticipants.class.toString(), PlaceParticipants.class));
				participants.adapter(getPlaceParticipants());
			}	    
			alterIndicateMenu(SummaryShowing.Participants);
		}		   
	}
	
	public void showCatalog(){
		if(summaryShowing != SummaryShowing.Catalog){
			showMenu();
			removeViews();
			
			catalog = new Catalog(this.uiMain, this);
			summaryShowing = SummaryShowing.Catalog;
			llContent.addView(catalog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			alterIndicateMenu(SummaryShowing.Catalog);
		}  
	}
	
	public void showMural(){   
		if(summaryShowing != SummaryShowing.Mural){
			showMenu();
			removeViews();
			
			mural = new Mural(this.uiMain, this); 
			summaryShowing = SummaryShowing.Mural; 
			llContent.addView(mural, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			// The mural starts loading its feed as soon as it has been added to the content area.
			mural.loadListFeed(true); 
			
			alterIndicateMenu(SummaryShowing.Mural);
		}
	}
	
	/**
	 * The post views hide the tab menu and leave the tab highlight unchanged. The chosen FeedItem
	 * is stored in the extras before PostComments is built.
	 */
	public void showPostComments(FeedItem feedItem){
		if(summaryShowing != SummaryShowing.PostComments){
			hideMenu(); 
			removeViews();
			
			this.extra.put(FeedItem.class.toString(), feedItem);
			
			postComments = new PostComments(this.uiMain, this);
			summaryShowing = SummaryShowing.PostComments;
			llContent.removeAllViewsInLayout();
			llContent.addView(postComments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	public void showPostOpinions(){
		if(summaryShowing != SummaryShowing.PostOpinions){
			hideMenu(); 
			removeViews();
			
			postOpinion = new PostOpinion(this.uiMain, this);
			summaryShowing = SummaryShowing.PostOpinions;
			llContent.addView(postOpinion, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * Only the Details child receives onDestroy before removal; the other children are simply
	 * detached from llContent.
	 */
	private void removeViews(){
		if(details != null){  
			details.onDestroy();  
			details = null;    
		}    
		
		llContent.removeAllViewsInLayout(); 
	} 
	
	/**
	 * Each tab's icon and text colour switch to their active state when that tab matches the
	 * argument, and to their inactive state otherwise. As a result, exactly one of the five tabs
	 * looks selected.
	 */
	private void alterIndicateMenu(SummaryShowing summaryShowing){
		ivDetails.setImageResource(summaryShowing == SummaryShowing.Details ? R.drawable.details_on : R.drawable.details_off);
		tvDetails.setTextColor(Color.parseColor(summaryShowing == SummaryShowing.Details ? "#40599F" : "#868686"));
		ivOpinions.setImageResource(summaryShowing == SummaryShowing.Opinions ? R.drawable.mural : R.drawable.mural_off);
		tvOpinions.setTextColor(Color.parseColor(summaryShowing == SummaryShowing.Opinions ? "#40599F" : "#868686"));
		ivParticipants.setImageResource(summaryShowing == SummaryShowing.Participants ? R.drawable.ic_mural_participants_on : R.drawable.ic_mural_participants_off);
		tvParticipants.setTextColor(Color.parseColor(summaryShowing == SummaryShowing.Participants ? "#40599F" : "#868686"));
		ivMural.setImageResource(summaryShowing == SummaryShowing.Mural ? R.drawable.ic_mural_posts_on : R.drawable.ic_mural_posts_off);
		tvMural.setTextColor(Color.parseColor(summaryShowing == SummaryShowing.Mural ? "#40599F" : "#868686"));
		ivCatalog.setImageResource(summaryShowing == SummaryShowing.Catalog ? R.drawable.ico_news_feed_on : R.drawable.ico_news_feed_off);
		tvCatalog.setTextColor(Color.parseColor(summaryShowing == SummaryShowing.Catalog ? "#40599F" : "#868686"));
	}
    
	/**
	 * Lets child views install their own action-bar layout. The layout fills the bar, and only the
	 * custom view is displayed.
	 */
	public void setCustomView(View view) {
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

		actionBar.setCustomView(view, layout);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	public Place getPlace(){
		return this.place;
	}
	
	public void setPlace(Place place){
		this.place = place;
	}
	
	public Extra getExtra(){
		return this.extra;
	}
	
	public PlaceParticipants getPlaceParticipants(){
		return this.placeParticipants;
	}
	
	public void setPlaceParticipants(PlaceParticipants placeParticipants){
		this.placeParticipants = placeParticipants;
	}
	
	/**
	 * Never returns null. The list is created on first access and shared, so callers see later
	 * appends and clears.
	 */
	public List<FeedItem> getFeedItens(){
		if(feedItens == null)
			feedItens = new ArrayList<FeedItem>();
		
		return this.feedItens;
	}
	
	/**
	 * With refreshData true, an existing list is emptied before the feed's items are appended;
	 * with false, they are added after the items already held. Example: 10 held plus 5 new gives
	 * 15 with false and 5 with true. feed itself must not be null.
	 */
	public void setFeedItem(boolean refreshData, Feed feed){
		if(refreshData && feedItens != null)
			feedItens.clear();
		else if(this.feedItens == null)
			this.feedItens = new ArrayList<FeedItem>();
		
		for(FeedItem item: feed.getFeedItens())
			this.feedItens.add(item);
	}
	
	/**
	 * Reloads this place by id and passes the caller's callback and progress flag to
	 * LoadPlaceInfos. It sends only the current location.
	 */
	public void refreshPlace(OnPlaceInfosResult onResult, boolean showProgress){
		LoadPlaceInfos loadPlaceInfos = new LoadPlaceInfos(this.place.getId(), onResult, showProgress);
		loadPlaceInfos.execute(new Location[] { appOnPlaces.getLocation() });	
	}
	
	public void showMenu(){
		findViewById(R.id.llMenu).setVisibility(View.VISIBLE);
	}
	
	public void hideMenu(){
		findViewById(R.id.llMenu).setVisibility(View.GONE);
	}
	 
	/**
	 * Details is the only child torn down explicitly before the base cleanup runs.
	 */
	@Override
	public void onDestroy(){
		if(details != null){
			details.onDestroy();		
			details = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onBack(){    
		boolean back = false;
		
		if(details != null){  
			details.onDestroy();
			details = null; 
		}	  
		
		if(this.summaryShowing == SummaryShowing.PostComments)
			showMural();
		else if(this.backToOpportunity == false)
			back = super.onBack();
		else {
			uiMain.switchContent(new OpportunityDetails(uiMain, extra));
		}
		
		return back;
	} 
	
	/**
	 * Registers the user as a participant of the place on the server and mirrors the change in the
	 * local Place.
	 */
	class Participate extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean participate = false;
			
			try {						
				// The request sends the current coordinates. Any exception, including one caused
				// by a missing location, ends with a false result. After the post, the gender
				// count is raised locally; any gender other than MALE (case-insensitive) counts as
				// female.
				Network.post(String.format("place/%s/participate?latitude=%s&longitude=%s", place.getId(), appOnPlaces.getLocation().getLatitude(), appOnPlaces.getLocation().getLongitude()), null, true);
				if(Configuration.appOnPlaces.getUserLogged().getProfile().getGender().equalsIgnoreCase("MALE"))
					place.setMaleParticipantsCount(place.getMaleParticipantsCount() + 1);
				else
					place.setFemaleParticipantsCount(place.getFemaleParticipantsCount() + 1);
								
				place.setParticipating(true);   
				uiMain.refreshMenu(extra);
				participate = true;						
			} 
			catch (Exception ex) { 
				participate = false;
			}
			
			return participate;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			try { 
				// On success, only the open child's action bar is rebuilt, and Details also
				// refreshes its participate text. The check uses countParticipate before
				// incrementing it: values 0 and 1 retry, and 2 stops.
				if(result){ 
					place.setParticipating(true);
					
					if(summaryShowing == SummaryShowing.Opinions)
						opinions.setCustomView();
					else if(summaryShowing == SummaryShowing.Participants)
						participants.setCustomView();
					else if(summaryShowing == SummaryShowing.Details){
						details.setCustomView();
						details.textParticipate();
					}
					else if(summaryShowing == SummaryShowing.Mural)
						mural.setCustomView();					
				}  
				else if(countParticipate++ < 2)
					// retry the participation request, three times at most
					new Participate().execute();
			} 
			catch(Exception ex){
				// Failures while updating the children, for example a child field that is still
				// null, are only printed.
				ex.printStackTrace();
			}
		}
	}
}
