/*
 * Shows a pull-to-refresh list of opportunities near the current location, narrowed to one place
 * when an Extra is supplied. Each load runs in a background task that waits for a location fix,
 * requests one page and builds a new copy of the list; on success the UI thread swaps that copy in
 * and advances the page counter, then updates the adapter and switches between the list and the
 * empty text. Pulling to refresh reloads page 1, and reaching the last item appends the next page.
 * Starting a load cancels one still running, and tapping a row opens the details screen.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Opportunity;
import br.com.draririx.bo.Opportunity_;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.LoadInList;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Opportunities extends LLBase {

	/**
	 * Key under which the Extra carries the action bar title.
	 */
	public static String TITLE = "TITLE";

	Adapter adapter;
	Load load;

	/**
	 * Last page merged into listOpportunity; only onPostExecute changes it, after a successful
	 * load, so a failed load-more asks for the same next page again.
	 */
	int pageNumber = 1;

	/**
	 * Backing list for the adapter; it is replaced as a whole, never changed in place, so the
	 * background thread never writes to the list the adapter reads.
	 */
	List<Opportunity_> listOpportunity = new ArrayList<Opportunity_>();

	View footerView = Layouts.Inflate(uiMain, R.layout.view_load_more);

	PullToRefreshListView pllvOportunidades = (PullToRefreshListView) findViewById(R.id.pllvOportunidades);
	TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
	LinearLayout llMore = (LinearLayout) findViewById(R.id.llMore);
	ProgressBar pbLoad = (ProgressBar) findViewById(R.id.pbLoad);

	public Opportunities(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_opportunities, extra);

		// Older ListView versions require footers to be added before an adapter is set; the
		// adapter is only set later, in onPostExecute.
		pllvOportunidades.getRefreshableView().addFooterView(footerView);

		footerView.setVisibility(View.GONE);

		pllvOportunidades
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						startLoad(LoadInList.InitLoad);
					}
				});

		pllvOportunidades
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The footer is shown here rather than in onPreExecute, so pull-to-refresh
						// loads keep it hidden.
						footerView.setVisibility(View.VISIBLE);
						startLoad(LoadInList.LoadMore);
					}
				});

		setCustomView();
		startLoad(LoadInList.InitLoad);

	}

	private void startLoad(LoadInList timeLineLoad) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
		// request's result reaches the list.
		if (load != null && load.getStatus() == Status.RUNNING) {
			load.cancel(true);
		}

		pllvOportunidades.setVisibility(View.VISIBLE);

		load = new Load(timeLineLoad);
		load.execute();

	}

	public void setCustomView() {
		View view = Layouts.Inflate(uiMain, R.layout.action_bar);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);

		ivAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.back();
			}
		});

		tvAction.setVisibility(View.INVISIBLE);

		// Without an Extra the generic title is used; otherwise the title stored under TITLE is
		// shown in upper case.
		if (extra == null) {
			tvTitle.setText("OPORTUNIDADES");
		} else {
			tvTitle.setText(extra.getString(Opportunities.TITLE).toUpperCase());
		}

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public boolean onBack() {
		// When opened for a place, back rebuilds that place's Summary and returns false; otherwise
		// the base behaviour applies.
		if (extra != null) {
			uiMain.switchContent(new Summary(uiMain, extra));
			return false;
		}
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps a late onPostExecute from touching views after the screen is gone.
		if (load != null) load.cancel(true);
		super.onDestroy();
	}

	private class Load extends AsyncTask<Void, Void, Boolean> {

		private LoadInList timeLineLoad;
		private List<Opportunity_> loaded;
		private int page;

		public Load(LoadInList timeLineLoad) {
			this.timeLineLoad = timeLineLoad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows the central progress bar; load-more relies on the footer.
			if (timeLineLoad == LoadInList.InitLoad) {
				pbLoad.setVisibility(View.VISIBLE);
			}
			tvEmpty.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) {

				// Wait until a location fix is available
				while (Configuration.appOnPlaces.getLocation() == null && !isCancelled()) {
					Utils.Sleep(500);
				}

				return load(timeLineLoad == LoadInList.InitLoad);

			} else {
				return false;
			}

		}

		/**
		 * Builds the query from latitude, longitude, an optional placeID and the page. For
		 * example, with pageNumber 2 a load-more asks for page 3, while a first load always asks
		 * for page 1.
		 */
		private boolean load(boolean isFirst) {
			try {
				String url = String.format("opportunity?latitude=%s&longitude=%s", Configuration.appOnPlaces.getLocation().getLatitude(), Configuration.appOnPlaces.getLocation().getLongitude());

				if (extra != null) {
					// The place id is stored in the Extra under this class's name.
					int placeID = extra.getInt(Opportunities.class.toString());
					url += "&placeID=" + placeID;
				}

				if (!isFirst) {
					page = pageNumber + 1;
				} else {
					page = 1;
				}

				url = url.concat("&pageNumber=" + page);

				String result = Network.get(url, true);

				Gson gson = new Gson();
				Opportunity opportunity = gson.fromJson(result, Opportunity.class);

				// Works on a copy, so the shared list stays untouched until onPostExecute; a first
				// load clears the copy, so the new page replaces the old results instead of adding
				// to them.
				loaded = new ArrayList<Opportunity_>(listOpportunity);
				if (isFirst) {
					loaded.clear();
				}

				for (Opportunity_ oportunidade : opportunity.getOpportunity()) {
					loaded.add(oportunidade);
				}

				return true;

			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure returns false, leaving listOpportunity and pageNumber unchanged.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pbLoad.setVisibility(View.GONE);

			if (result) {
				// The result is applied here, on the UI thread, where the adapter reads it.
				listOpportunity = loaded;
				pageNumber = page;
			}
			// The adapter is created on the first completion even when that load failed, so the
			// list is then attached to the current, possibly empty, data.
			if (adapter == null) {
				adapter = new Adapter();

				pllvOportunidades.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			// A first load ends the pull-to-refresh animation, while load-more hides the footer.
			if (timeLineLoad == LoadInList.InitLoad) {
				pllvOportunidades.onRefreshComplete();
			} else {
				footerView.setVisibility(View.GONE);
			}

			if (listOpportunity.size() == 0) {
				pllvOportunidades.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				pllvOportunidades.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}

		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listOpportunity.size();
		}

		@Override
		public Opportunity_ getItem(int position) {
			return listOpportunity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(uiMain, R.layout.adapter_opportunities, null);

			ImageView ivOpportunity = (ImageView) view.findViewById(R.id.ivOpportunity);
			LinearLayout llTitleOpportunity = (LinearLayout) view.findViewById(R.id.llTitleOpportunity);
			TextView tvTitleOpportunity = (TextView) view.findViewById(R.id.tvTitleOpportunity);
			TextView tvDescOpportunity = (TextView) view.findViewById(R.id.tvDescOpportunity);
			ImageView ivRecommended = (ImageView) view.findViewById(R.id.ivRecommended);

			ImageDownloader.getInstance(uiMain).downloadPicasso(getItem(position).getPhotoUrl(), ivOpportunity);

			tvTitleOpportunity.setText(getItem(position).getPlacename());
			tvDescOpportunity.setText(getItem(position).getDescription());

			ivRecommended.setVisibility(getItem(position).getRecommended() ? View.VISIBLE : View.GONE);

			// In a place-scoped list every row is from the same place, so its title bar is hidden.
			if (extra != null) {
				llTitleOpportunity.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When reached through a place, the same Extra, which carries the place id and
					// title, is passed on, so the details screen can rebuild this list on back;
					// otherwise a fresh Extra is used.
					boolean hideRodape = extra == null ? false : true;

					Extra extra = hideRodape ? Opportunities.this.extra : new Extra();

					extra.put(Opportunity_.class.toString(), getItem(position));
					extra.putBoolean(OpportunityDetails.class.toString(), hideRodape);
					uiMain.switchContent(new OpportunityDetails(uiMain, extra));
				}
			});

			return view;
		}
	}
}
