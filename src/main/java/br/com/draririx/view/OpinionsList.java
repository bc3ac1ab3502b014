/*
 * Lists the users who agreed or disagreed with one opinion, using the opinion id and direction
 * placed in Extra by the opinion screen. The constructor reads those values, sets up
 * pull-to-refresh and starts LoadPeoplesLike, which fetches the user list as JSON and parses it
 * with Gson. A successful load stores the list in listUserLike and installs a new Adapter that
 * reads from that field; tapping a row opens that user's profile. The back action goes to a screen
 * chosen by the BackLikes value in Extra.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadProfile;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListUserLike;
import br.com.draririx.bo.UserLike;
import br.com.draririx.helper.Enum.BackLikes;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

public class OpinionsList extends LLBase{

	/**
	 * Extra keys written by OpinionNotification before it switches to this screen.
	 */
	public static String ID_OPINION = "idOpinion";
	public static String IS_AGREE = "isAgree";
	
	ListUserLike listUserLike;
	boolean isAgree = false;
	Integer idOpinion = 0;
	BackLikes backLikes;
	
	PullToRefreshListView pllvPeoplesLike;
	ProgressBar pbPeoplesLike;
	
	public OpinionsList(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_peoples_like, extra);
		
		// Missing keys fall back to disagree and opinion id 0; the back target defaults to
		// Notification.
		isAgree = extra.getBoolean(IS_AGREE, false);
		idOpinion = extra.getInt(ID_OPINION, 0);
		
		backLikes = extra.get(BackLikes.class.toString(), BackLikes.class, BackLikes.Notification);
		
		pllvPeoplesLike = (PullToRefreshListView) findViewById(R.id.pllvPeoplesLike);
		pbPeoplesLike = (ProgressBar) findViewById(R.id.pbPeoplesLike);
		
		// A pull starts a refreshing load, which leaves the current list shown while it fetches.
		pllvPeoplesLike.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadPeoplesLike(true).execute();
			}
		});
		
		new LoadPeoplesLike(false).execute();
		
		setCustomView();
	}
	
	public void setCustomView() {
		View cv = Layouts.Inflate(uiMain, R.layout.action_bar);
		ImageView ivAction = ((ImageView) cv.findViewById(R.id.ivAction));
		TextView tvTitle = ((TextView) cv.findViewById(R.id.tvTitle));
		TextView tvAction = ((TextView) cv.findViewById(R.id.tvAction));

		ivAction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				uiMain.back();
			}
		});

		// The title follows the direction: agree lists "QUEM CONCORDOU", otherwise "QUEM
		// DISCORDOU".
		if(isAgree)
			tvTitle.setText("QUEM CONCORDOU");
		else
			tvTitle.setText("QUEM DISCORDOU");
		
		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(cv, layout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	
	}
		
	@Override
	public boolean onBack() {
		boolean result = false;
		
		if(backLikes == BackLikes.Notification){
			uiMain.switchContent(new Notifications(uiMain));
		}else if(backLikes == BackLikes.Opinions){
			extra.put(ShowSummary.class.toString(), ShowSummary.Opinions);
			uiMain.switchContent(new Summary(uiMain, extra));
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Each run fetches the full user list; refreshing only controls whether the old list is
	 * cleared and the progress bar shown first.
	 */
	class LoadPeoplesLike extends AsyncTask<Void, Void, Boolean>{

		boolean refreshing;
		ListUserLike loaded;
		
		public LoadPeoplesLike(boolean refreshing) {
			this.refreshing = refreshing;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(!refreshing){
				pllvPeoplesLike.setAdapter(null);
				pbPeoplesLike.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			
			try{
				// The direction picks the route, e.g. agree with id 42 gives
				// "opinion/42/agreement/agree/user".
				String route = isAgree ? "opinion/%s/agreement/agree/user" : "opinion/%s/agreement/disagree/user";
				route = String.format(route, idOpinion);
				String json = Network.get(route, true);
				loaded = new Gson().fromJson(json, ListUserLike.class);
				
				result = true;
			}catch(Exception e){
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The progress bar and the pull-to-refresh indicator are cleared whatever the result,
			// so a failed refresh does not stay spinning.
			pbPeoplesLike.setVisibility(View.GONE);
			pllvPeoplesLike.onRefreshComplete();
			
			if(result) {
				// The field is set before the adapter is created because Adapter reads
				// listUserLike on every call.
				listUserLike = loaded;
				pllvPeoplesLike.setAdapter(new Adapter());
			}
		}
	}
	
	/**
	 * Reads listUserLike live rather than holding its own copy; positions are used directly as
	 * item ids.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listUserLike.getUsers().size();
		}

		@Override
		public Object getItem(int position) {
			return listUserLike.getUsers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row for each call and wires a click that opens the user's profile,
			// returning to the opinion list.
			final UserLike userLike = (UserLike) listUserLike.getUsers().get(position);
			View view = Layouts.Inflate(uiMain, R.layout.adapter_peoples_like);
			ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			
			ImageDownloader.getInstance(uiMain).downloadPicasso(userLike.getPhotoUrl(), ivPicture);
			tvName.setText(userLike.getName());
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new LoadProfile(uiMain, BackProfile.Opinion).execute(userLike.getId());
				}
			});
			
			return view;
		}
		
	}

}
