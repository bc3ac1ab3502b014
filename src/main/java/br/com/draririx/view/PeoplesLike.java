/*
 * Shows the users who liked a post, agreed or disagreed with an opinion, or liked a place. The
 * constructor reads the back target, place, like kind and numeric id from the Extra. It then sets
 * up pull-to-refresh, starts the first load and installs a custom action bar. LoadPeoplesLike
 * picks an endpoint by like kind, fetches JSON on a background thread and parses it into a
 * ListUserLike. Back on the UI thread it stores the result in listUserLike and attaches a new
 * Adapter, which reads that field for every row. Where the screen returns to on back depends on
 * backLikes.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadProfile;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListUserLike;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.UserLike;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.Enum.BackLikes;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.Enum.LikeType;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

/**
 * Tela que exibe todos usuarios que curtiram um determinado post, opiniao ou local
 *
 */
public class PeoplesLike extends LLBase
{
	//----------------------------------------------------------------------------------------------------
	BackLikes backLikes; // Define para qual tela retornar ao voltar
	ListUserLike listUserLike;
	Place place;
	LikeType likeType;
	Integer id;
	PullToRefreshListView pllvPeoplesLike;
	ProgressBar pbPeoplesLike;

	//----------------------------------------------------------------------------------------------------	
	public PeoplesLike (UIMain uiMain, Extra extra)
	{
		super(uiMain, R.layout.view_peoples_like, extra);

		// If a key is missing, the back target defaults to Notification, the like kind to Place
		// and the id to 0.
		backLikes = extra.get(BackLikes.class.toString(), BackLikes.class, BackLikes.Notification);		
		// The place is only read when likeType reaches the final else branch of the load, so it
		// may be absent for post or opinion likes.
		place = extra.get(LoadPlaceInfos.class.toString(), Place.class);	
		likeType = extra.get(LikeType.class.toString(),LikeType.class,LikeType.Place); 
		id = extra.getInt(Post.class.toString(), 0);

		pllvPeoplesLike = (PullToRefreshListView) findViewById(R.id.pllvPeoplesLike);
		pbPeoplesLike = (ProgressBar) findViewById(R.id.pbPeoplesLike);

		pllvPeoplesLike.setOnRefreshListener(new OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// A refresh load (true) leaves the current list and adapter in place and keeps the
				// progress bar hidden. The pull indicator is cleared by onRefreshComplete when the
				// task finishes.
				new LoadPeoplesLike(true).execute();				
			}
		});

		// The first load (false) clears the adapter and shows the progress bar until the result
		// arrives.
		new LoadPeoplesLike(false).execute(); 		

		setCustomView();
	}


	//----------------------------------------------------------------------------------------------------	  
	/** Customiza o menu para um estilo padrão*/
	public void setCustomView()
	{		
		View view = Layouts.Inflate(uiMain, R.layout.action_bar);

		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// The action bar icon only checks for Notification. Every other back target goes
				// through uiMain.back(), while onBack also handles Ranking and Comments.
				if(backLikes == BackLikes.Notification)
					uiMain.switchContent(new Notifications(uiMain));
				else
					uiMain.back();				
			}
		});

		tvTitle.setText("QUEM CURTIU");		
		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(view, layoutParams);
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM turns off the other display flags, so
		// only the inflated custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	//----------------------------------------------------------------------------------------------------	  
	@Override
	public boolean onBack() 
	{
		// Returns false after switching the content itself. Any back target not matched here is
		// passed to the base implementation.
		if(backLikes == BackLikes.Notification)
			uiMain.switchContent(new Notifications(uiMain));
		else if(backLikes == BackLikes.Ranking)
			uiMain.switchContent(new Likes(uiMain, true));
		else if(backLikes == BackLikes.Comments)
		{
			// Reuses this screen's extra and adds ShowSummary.Mural, so Summary opens on its mural
			// view.
			extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
			uiMain.switchContent(new Summary(uiMain, extra));
		}			
		else 
			return super.onBack();

		return false;
	}

	//----------------------------------------------------------------------------------------------------	  
	class LoadPeoplesLike extends AsyncTask<Void, Void, Boolean> {

		boolean refreshing;
		/**
		 * The parsed result is held here and is only copied into listUserLike in onPostExecute, so
		 * the adapter reads a value set on the UI thread.
		 */
		ListUserLike loaded;

		public LoadPeoplesLike(boolean refreshing)
		{
			this.refreshing = refreshing;
		}		

		@Override
		protected void onPreExecute() 
		{			
			super.onPreExecute();
			if(!refreshing)
			{	
				pllvPeoplesLike.setAdapter(null);
				pbPeoplesLike.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{		
			boolean success = true;			
			try 
			{
				String json = "";
				// For example, Comment with id 42 requests "post/42/like/user". The Place path
				// uses place.getId() instead of id.
				if(likeType == LikeType.Comment)
					json = Network.get(String.format("post/%s/like/user", id),true);
				else if(likeType == LikeType.OpinionAgree)
					json = Network.get(String.format("opinion/%s/agreement/agree/user", id),true);
				else if(likeType == LikeType.OpinionDisagree)
					json = Network.get(String.format("opinion/%s/agreement/disagree/user", id),true);	
				else
					json = Network.get(String.format("user/place/%s/participant/like", place.getId()),true);					
				
				// Any exception from the request or the Gson parse makes the task report failure,
				// and the current list is left unchanged.
				loaded = new Gson().fromJson(json, ListUserLike.class);					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) 
		{	
			super.onPostExecute(success);    			            

			// The progress bar and the pull indicator are reset whether the load succeeded or
			// failed.
			pbPeoplesLike.setVisibility(View.GONE);
			pllvPeoplesLike.onRefreshComplete();	            


			if(success)
			{
				listUserLike = loaded;
				// A new Adapter is created on each success, so the list reflects the freshly
				// loaded users.
				pllvPeoplesLike.setAdapter(new Adapter()); 
			}
			else
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
		}

	}

	//----------------------------------------------------------------------------------------------------	    
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() 
		{
			// The adapter is only attached after a successful load, so it relies on listUserLike
			// and its user list having been set by then.
			return listUserLike.getUsers().size();
		}

		@Override
		public Object getItem(int location) {
			return listUserLike.getUsers().get(location);
		}

		@Override
		public long getItemId(int ni) 
		{
			// The row id is simply the position.
			return ni;
		}		    

		@Override

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
				final UserLike userLike = listUserLike.getUsers().get(position);

				// A new row view is inflated on every call. The photo is loaded into it
				// asynchronously through Picasso.
				View viewAdapter = Layouts.Inflate(uiMain, R.layout.adapter_peoples_like);
				ImageView ivPicture = (ImageView) viewAdapter.findViewById(R.id.ivPicture);
				TextView tvName = (TextView) viewAdapter.findViewById(R.id.tvName);

				ImageDownloader.getInstance(uiMain).downloadPicasso(userLike.getPhotoUrl(), ivPicture);
				tvName.setText(userLike.getName());				

				viewAdapter.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) 
					{			
						// Tapping a row loads that user's profile, with BackProfile.Likes as the
						// target to return to.
						new LoadProfile(uiMain, BackProfile.Likes).execute(userLike.getId());
					}
				});

				return viewAdapter; 
 		}

	}

}
