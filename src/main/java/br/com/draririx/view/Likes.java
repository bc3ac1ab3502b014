/*
 * Shows a likes screen with two lists: a ranking of users by like count and the current user's
 * liked places. Each list is loaded from the server by a background task and shown in the same
 * pull-to-refresh list. The two image buttons swap their on/off images and start the matching
 * task. The inTask flag makes the buttons ignore taps while a task runs, and likesView records
 * which list a pull-to-refresh should reload. Tapping a liked place loads its details and switches
 * to the PeoplesLike screen.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadPlaceInfos.OnPlaceInfosResult;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.ListRanking;
import br.com.draririx.bo.MyLikes;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceLike;
import br.com.draririx.bo.UserRanking;
import br.com.draririx.helper.Enum.BackLikes;
import br.com.draririx.helper.Enum.LikesView;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Likes extends LLBase {
	/**
	 * Tab buttons whose images are swapped between on and off drawables to show which list is
	 * active.
	 */
	ImageButton ibRanking, ibMyLikes;
	ProgressBar pbLoad;
	PullToRefreshListView pllvRanking;
	/**
	 * Set true in each task's onPreExecute and false in onPostExecute, both on the UI thread, so
	 * the tab buttons ignore taps until the running load has finished.
	 */
	boolean inTask = false;
	/**
	 * Records the list last requested; each task sets it in onPreExecute, so a pull-to-refresh
	 * reloads the list currently on screen.
	 */
	LikesView likesView;

	/**
	 * myLikes picks the starting list: true opens the liked places, false the ranking. The action
	 * bar is set up after the first task has been started.
	 */
	public Likes(UIMain uiMain, boolean myLikes) {
		super(uiMain, R.layout.view_ranking, null);
		ibRanking = (ImageButton) findViewById(R.id.ibRanking);
		ibMyLikes = (ImageButton) findViewById(R.id.ibMyLikes);
		pbLoad = (ProgressBar) findViewById(R.id.pbLoad);
		pllvRanking = (PullToRefreshListView) findViewById(R.id.pllvRanking);
		// A pull gesture reruns the current list's task with refreshing true, so the old rows stay
		// visible and the list's own indicator is shown instead of the central spinner.
		pllvRanking
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (likesView == LikesView.MYLIKES)
							new MyLikesTask(true).execute();
						else if (likesView == LikesView.RANKING)
							new RankingTask(true).execute();
					}
				});

		ibRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!inTask) {
					ibRanking.setImageResource(R.drawable.bt_ranking);
					ibMyLikes.setImageResource(R.drawable.bt_minhas_curtidas_off);
					new RankingTask(false).execute();
				}
			}

		});
		ibMyLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!inTask) {
					ibRanking.setImageResource(R.drawable.bt_ranking_off);
					ibMyLikes.setImageResource(R.drawable.bt_minhas_curtidas);
					new MyLikesTask(false).execute();
				}
			}

		});
		// Starting on the liked places sets the button images by hand and runs with refreshing
		// true, so this first load shows no central spinner. The ranking path leaves the images as
		// inflated.
		if (myLikes) {
			ibRanking.setImageResource(R.drawable.bt_ranking_off);
			ibMyLikes.setImageResource(R.drawable.bt_minhas_curtidas);
			new MyLikesTask(true).execute();
		} else {
			new RankingTask(false).execute();
		}
		setCustomView();

	}

	/**
	 * Builds a custom action bar. The left area is replaced by the menu_count view and toggles
	 * uiMain when tapped, the title is fixed, and the action text is hidden.
	 */
	public void setCustomView() {
		View mCustomView = Layouts.Inflate(uiMain, R.layout.action_bar);
		LinearLayout llItemLeft = (LinearLayout) mCustomView.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) mCustomView.findViewById(R.id.tvAction);

		View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);
		llItemLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uiMain.toggle();
			}
		});
		// The left container's inflated children are cleared before the menu view is added. The
		// click listener sits on the container itself, so it still applies to the new child.
		llItemLeft.removeAllViewsInLayout();
		llItemLeft.addView(viewMenu);

		tvTitle.setText("CURTIDAS");
		tvAction.setVisibility(View.GONE);
		ActionBar mActionBar = getActionBar();
		android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mActionBar.setCustomView(mCustomView, layout);
		// Passing only DISPLAY_SHOW_CUSTOM switches off the other display flags, leaving just the
		// custom view.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Fetches the ranking of users by likes and installs an AdapterRanking, or an empty list and a
	 * toast on failure.
	 */
	class RankingTask extends AsyncTask<Void, Void, ListRanking> {
		boolean refreshing;

		public RankingTask(boolean refreshing) {
			this.refreshing = refreshing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			inTask = true;
			likesView = LikesView.RANKING;
			// Initial loads clear the list and show the spinner. Refreshes keep the old rows until
			// the result arrives.
			if (!refreshing) {
				pllvRanking.setAdapter(null);
				pbLoad.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ListRanking doInBackground(Void... params) {
			ListRanking ret = null;
			// Any network or parsing exception is swallowed and yields null, which onPostExecute
			// reports as a server error.
			try {
				String response = Network.get("user/top10/like", true);
				Gson gson = new Gson();
				// Gson returns null for a null or empty response, which also takes the error path.
				ret = gson.fromJson(response, ListRanking.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(ListRanking result) {
			super.onPostExecute(result);
			inTask = false;
			// The spinner and the pull indicator are both cleared on every result, so neither
			// stays visible after an initial load or a refresh.
			pbLoad.setVisibility(View.GONE);
			pllvRanking.onRefreshComplete();
			if (result != null) {
				pllvRanking.setAdapter(new AdapterRanking(result));
			} else {
				// On failure the list is emptied even during a refresh, so no stale rows remain
				// under the error toast.
				pllvRanking.setAdapter(null);
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
			}
		}
	}

	/**
	 * Same flow as RankingTask but for the user's liked places; changes to one task's state
	 * handling should be mirrored in the other.
	 */
	class MyLikesTask extends AsyncTask<Void, Void, MyLikes> {
		boolean refreshing;

		public MyLikesTask(boolean refreshing) {
			this.refreshing = refreshing;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			inTask = true;
			likesView = LikesView.MYLIKES;
			if (!refreshing) {
				pllvRanking.setAdapter(null);
				pbLoad.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected MyLikes doInBackground(Void... params) {
			MyLikes ret = null;
			try {
				String response = Network.get("user/place/participant/like", true);
				Gson gson = new Gson();
				ret = gson.fromJson(response, MyLikes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(MyLikes result) {
			super.onPostExecute(result);
			inTask = false;
			pbLoad.setVisibility(View.GONE);
			pllvRanking.onRefreshComplete();
			if (result != null) {
				pllvRanking.setAdapter(new AdapterMyLikes(result));
			} else {
				pllvRanking.setAdapter(null);
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
			}
		}
	}

	/**
	 * One row per liked place; getCount relies on getPlaces returning a list.
	 */
	class AdapterMyLikes extends BaseAdapter {
		MyLikes myLikes;

		public AdapterMyLikes(MyLikes myLikes) {
			this.myLikes = myLikes;
		}

		@Override
		public int getCount() {
			return myLikes.getPlaces().size();
		}

		@Override
		public Object getItem(int position) {
			return myLikes.getPlaces().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlaceLike placeLike = myLikes.getPlaces().get(position);
			View view = Layouts.Inflate(uiMain, R.layout.adapter_my_likes);
			LinearLayout imCategoryWithSpace = (LinearLayout) view
					.findViewById(R.id.imCategoryWithSpace);
			
			LinearLayout imCategoryWithoutSpace = (LinearLayout) view
					.findViewById(R.id.imCategoryWithoutSpace);
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvCountLikes = (TextView) view
					.findViewById(R.id.tvCountLikes);
			TextView tvDate = (TextView) view
					.findViewById(R.id.tvDate);
			// Without a photo, the category icon is shown inside the container with margin; with
			// one, a rounded download fills the other container. Exactly one of the two is
			// visible.
			if (Utils.StringIsNullOrEmpty(placeLike.getPhotoUrl())) {
				imCategoryWithoutSpace.setVisibility(View.GONE);
				imCategoryWithSpace.setVisibility(View.VISIBLE);
				ImageView ivLocal = (ImageView) view
						.findViewById(R.id.ivLocalWithMargin);
				setImageCategory(ivLocal, placeLike.getCategory().getName());
			} else {
				imCategoryWithoutSpace.setVisibility(View.VISIBLE);
				imCategoryWithSpace.setVisibility(View.GONE);
				ImageView ivLocal = (ImageView) view
						.findViewById(R.id.ivLocal);
				ImageDownloader.getInstance(uiMain).downloadPicassoRounded( placeLike.getPhotoUrl(), ivLocal, 50, 0);
			}

			tvName.setText(placeLike.getName());

			// Zero or more than one gets the plural: 0 gives "0 Curtidas", 1 gives "1 Curtida", 5
			// gives "5 Curtidas".
			boolean plural = (placeLike.getLikesCount() == 0 || placeLike
					.getLikesCount() > 1);
			tvCountLikes.setText(Integer.toString(placeLike.getLikesCount())
					+ (plural ? " Curtidas" : " Curtida"));
			tvDate.setText(getDate(placeLike.getJoinDate()));
			
			// Tapping a row fetches the place's full details by id and, on success, opens
			// PeoplesLike. A null result goes to the same toast as onError.
			view.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LoadPlaceInfos( placeLike.getId(), new OnPlaceInfosResult() {
						
						@Override
						public void onResult(Place result) {
							if (result == null) {
								onError();
							} else {
								Extra extra = new Extra();
								// Keys are Class.toString values such as "class
								// br.com.draririx.async.LoadPlaceInfos". The receiving screen must
								// read them with the same keys.
								extra.put(LoadPlaceInfos.class.toString(), result);
								extra.put(BackLikes.class.toString(), BackLikes.Ranking);
								uiMain.switchContent(new PeoplesLike(uiMain, extra));
							}
						}
						
						@Override
						public void onError() {
							Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
						}
					}, true).execute(appOnPlaces.getLocation());
				}
				
			});
			return view;
		}
		
		/**
		 * Parses a UTC timestamp with milliseconds and a literal Z and returns it as dd/MM/yyyy.
		 * Input in any other shape throws ParseException, which is caught, so an empty string is
		 * returned.
		 */
		private String getDate(String creationDate) {
			String ret = "";
			try {
				SimpleDateFormat parserSDF = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				// The 'Z' is matched as literal text, not read as a zone, so UTC must be set
				// explicitly. The output formatter uses the device's default zone, so the shown
				// day can differ from the UTC day near midnight.
				parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = parserSDF.parse(creationDate);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				ret = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		/**
		 * The name is lowercased and trimmed, and then each comparison also ignores case, so "
		 * BARES " matches "Bares". A name with no match leaves the image view unchanged.
		 */
		private void setImageCategory(ImageView ivIcon, String category) {
			String subject = category.toLowerCase().trim();

			if (subject.equalsIgnoreCase("Explorar")) {
				ivIcon.setImageResource(R.drawable.ic_0_category_on);
			} else if (subject.equalsIgnoreCase("Restaurantes")) {
				ivIcon.setImageResource(R.drawable.ic_1_category_on);
			} else if (subject.equalsIgnoreCase("Bares")) {
				ivIcon.setImageResource(R.drawable.ic_2_category_on);
			} else if (subject.equalsIgnoreCase("Baladas")) {
				ivIcon.setImageResource(R.drawable.ic_3_category_on);
			} else if (subject.equalsIgnoreCase("Lazer")) {
				ivIcon.setImageResource(R.drawable.ic_4_category_on);
			} else if (subject.equalsIgnoreCase("Shopping")) {
				ivIcon.setImageResource(R.drawable.ic_5_category_on);
			} else if (subject.equalsIgnoreCase("Hospedagem")) {
				ivIcon.setImageResource(R.drawable.ic_6_category_on);
			} else if (subject.equalsIgnoreCase("Educação")) {
				ivIcon.setImageResource(R.drawable.ic_7_category_on);
			} else if (subject.equalsIgnoreCase("Empresas")) {
				ivIcon.setImageResource(R.drawable.ic_8_category_on);
			}
			else if (subject.equalsIgnoreCase("Transportes")) {
				ivIcon.setImageResource(R.drawable.ic_9_category_on);
			}
		}
	}

	/**
	 * One row per ranked user; the row position alone decides the medal shown.
	 */
	class AdapterRanking extends BaseAdapter {
		ListRanking listRanking;

		public AdapterRanking(ListRanking listRanking) {
			this.listRanking = listRanking;
		}

		@Override
		public int getCount() {
			return listRanking.getUsers().size();
		}

		@Override
		public Object getItem(int position) {
			return listRanking.getUsers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserRanking userRanking = listRanking.getUsers().get(position);
			View view = Layouts.Inflate(uiMain, R.layout.adapter_ranking);
			ImageView ivRanking = (ImageView) view.findViewById(R.id.ivRanking);
			ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvCountLikes = (TextView) view
					.findViewById(R.id.tvCountLikes);

			// Without a photo URL the picture view keeps whatever image its layout gives it.
			if (!Utils.StringIsNullOrEmpty(userRanking.getPhotoUrl()))
				ImageDownloader.getInstance(uiMain).downloadPicasso(
						userRanking.getPhotoUrl(), ivPicture);

			tvName.setText(userRanking.getName());

			boolean plural = (userRanking.getLikesCount() == 0 || userRanking
					.getLikesCount() > 1);
			tvCountLikes.setText(Integer.toString(userRanking.getLikesCount())
					+ (plural ? " Curtidas" : " Curtida"));

			setImageRank(ivRanking, position);
			return view;
		}

		/**
		 * Positions 0 to 2 get the first, second and third icons, and 3 to 9 get numbered medals.
		 * Position 10 and beyond match no branch and keep the layout's image.
		 */
		private void setImageRank(ImageView ivIcon, int position) {
			if (position == 0)
				ivIcon.setImageResource(R.drawable.ic_first);
			else if (position == 1)
				ivIcon.setImageResource(R.drawable.ic_second);
			else if (position == 2)
				ivIcon.setImageResource(R.drawable.ic_third);

			else if (position == 3)
				ivIcon.setImageResource(R.drawable.medal_4);
			else if (position == 4)
				ivIcon.setImageResource(R.drawable.medal_5);
			else if (position == 5)
				ivIcon.setImageResource(R.drawable.medal_6);
			else if (position == 6)
				ivIcon.setImageResource(R.drawable.medal_7);
			else if (position == 7)
				ivIcon.setImageResource(R.drawable.medal_8);
			else if (position == 8)
				ivIcon.setImageResource(R.drawable.medal_9);
			else if (position == 9)
				ivIcon.setImageResource(R.drawable.medal_10);
		}
	}

}
