/*
 * Shows a scrolling list of nearby places fetched from a server for the device's location, with
 * category tabs, text search, a favorites toggle and a filter panel. The constructor registers
 * location listeners, wires the list and action bar, then restores the cached timeline or starts a
 * Load task. Load waits for a stored location, builds a query URL from category, favorites flag,
 * page and time filter, parses the JSON and swaps it into lPlaces, which the Adapter renders.
 * Search replaces lPlaces with query results. Tapping a row, or a fresh result marked for
 * automatic participation, fetches details and opens a Summary screen.
 */
package br.com.draririx.view;

import static br.com.draririx.helper.Utils.Sleep;
import static br.com.draririx.helper.Utils.StringIsNullOrEmpty;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadPlaceInfos.OnPlaceInfosResult;
import br.com.draririx.bo.CacheTimeline;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.LastOpinion;
import br.com.draririx.bo.ListPlaces;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.Places;
import br.com.draririx.bo.TimeFilter;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.Category;
import br.com.draririx.helper.Enum.LoadInList;
import br.com.draririx.helper.Enum.Thermometer;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.FilterTimeline.OnAnimation;
import br.com.draririx.view.FilterTimeline.OnFilterTimeline;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pageindicator.CategorysAdapter;
import br.com.draririx.view.pageindicator.CategorysAdapter.OnClickCategory;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * lPlaces is the single list behind the Adapter. Cache restore, Load, Search and every clear()
 * replace or empty it. Load copies it on the background thread but assigns the result only in
 * onPostExecute, so the list shown changes only on the UI thread.
 */
public class TimeLine extends LLBase {
	
	PullToRefreshListView pllvTimeline;
	LinearLayout llLoad;
	LinearLayout llMore;
	TextView tvEmpty;
	Load load;
	Adapter adapter;
	boolean isSearchList;
	boolean isFavoriteList;
	/**
	 * Inflated during field initialization, which runs after the LLBase constructor, so it depends
	 * on uiMain already being set there. It is the list footer and is visible only while a
	 * LoadMore page is being fetched.
	 */
	View footerView = Layouts.Inflate(uiMain, R.layout.view_load_more);
	/**
	 * pageNumber and pageNumberFavorite hold the last page successfully loaded for the normal and
	 * favorites lists. Load requests one past this for LoadMore and commits the new value only on
	 * success. For example, after an initial load (page 1), reaching the end requests
	 * pageNumber=2.
	 */
	int pageNumber = 1;
	int pageNumberFavorite = 1;
	List<Places> lPlaces = new ArrayList<Places>();
	Search search;
	HorizontalScrollView hsvCategorys;
	CategorysAdapter adapterCategorys;
	FilterTimeline filterTimeline;
	/**
	 * Counts fixes accepted by MyLocationListener. After two, the listener unregisters itself.
	 */
	private int countLocation = 0;
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * Retry counter for loadPlaces. It is reset on each first, non-repeat attempt.
	 */
	int count = 0;
	
	/**
	 * Shared 90-second timeout started by every Load and Search; the one-second ticks do nothing.
	 * On finish it acts only if the loading view is still shown. A stored location with latitude
	 * and longitude both exactly 0 counts as no location, so the GPS message is shown instead of
	 * the empty-result one.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
	    @Override
	    public void onTick(long millisUntilFinished) {
	    }

	    @Override
	    public void onFinish() {
	        if (llLoad.isShown()) {
	            pllvTimeline.setVisibility(View.GONE);
	            llLoad.setVisibility(View.GONE);
	            tvEmpty.setVisibility(View.VISIBLE);
	            if (appOnPlaces != null && appOnPlaces.getLocation() != null &&
						(appOnPlaces.getLocation().getLatitude() != 0 ||
								appOnPlaces.getLocation().getLongitude() != 0) ) {
					tvEmpty.setText("Nenhum local encontrado.");
				} else {
					tvEmpty.setText("GPS desativado.\nPara utilizar o OnPlaces corretamente, ative seu GPS.");
				}
	        }
	    }
	};
	
	public TimeLine(UIMain uiMain) {
		super(uiMain, R.layout.view_timeline);
		// Keeps the soft keyboard hidden when this screen opens, even though the search field sits
		// in the action bar.
		uiMain.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		locationManager = (LocationManager) uiMain.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		// All three providers feed the same listener, with at least 5000 ms and 10 m between
		// updates. The first two fixes from any of them are the ones stored.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 10, locationListener);

		llLoad = (LinearLayout) findViewById(R.id.llLoad);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		pllvTimeline = (PullToRefreshListView)findViewById(R.id.pllvTimeline);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		hsvCategorys = (HorizontalScrollView) findViewById(R.id.hsvCategorys);

		// The footer is added before any adapter is set, which ListView on older platform versions
		// requires. It stays hidden until onLastItemVisible shows it.
		pllvTimeline.getRefreshableView().addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		adapterCategorys = new CategorysAdapter(this, new OnClickCategory() {

			@Override
			public void onClick(Category category) {
				
				// Remove o filtro de subcategoria
				TimeFilter timeFilter = Configuration.appOnPlaces.getTimeFilter();
				timeFilter.setSubCategoryId(0);
				Configuration.appOnPlaces.setTimeFilter(timeFilter);

				tvEmpty.setVisibility(View.GONE);
				adapterCategorys.setCategory(category);
				adapterCategorys.notifyDataSetChanged();
				if (adapter != null) {
					adapter.clear();
				}				
				startLoad(LoadInList.InitLoad);				
			}

			@Override
			public void scrollInit() {
				pllvTimeline.getRefreshableView().smoothScrollToPosition(0);
			}
		});
		
		pllvTimeline.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startLoad(LoadInList.InitLoad);
			}
		});
		
		pllvTimeline.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {			
			@Override
			public void onLastItemVisible() {
				// Search results have no paging, so reaching the end of a search list loads
				// nothing.
				if (isSearchList) return;
				footerView.setVisibility(View.VISIBLE);
				startLoad(LoadInList.LoadMore);
			}
		});
		
		// setCustomView must run before startLoad and verifyFilters, because both look up views
		// inside the custom action bar. If it ran later, startLoad would only log the failed
		// search-field lookup, and verifyFilters would throw.
		setCustomView();
		startLoad(LoadInList.InitLoad, true);
		verifyFilters();
	}
	
	private void startLoad(LoadInList timeLineLoad) {
		startLoad(timeLineLoad, false);
	}
	
	/**
	 * Any call leaves search mode and empties the search field. It also cancels a running Search
	 * or Load; a cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale result
	 * never reaches lPlaces. With cache true and a non-empty cached JSON, the list is rebuilt
	 * locally without a network call. Otherwise a new Load is started.
	 */
	private void startLoad(LoadInList timeLineLoad, boolean cache) {
		isSearchList = false;
		try {
			EditText editText = (EditText) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.etSearch);
			editText.getText().clear();
		} catch (Exception e) {
			Log.e(TimeLine.class.toString(), "Erro ao limpar editText");
		}
		if (search != null && search.getStatus() == AsyncTask.Status.RUNNING) {
			search.cancel(true);
		}
		if (load != null && load.getStatus() == AsyncTask.Status.RUNNING) {
			load.cancel(true);
		}		
		pllvTimeline.setVisibility(View.VISIBLE);
		
		try {
			if (!cache) {
				load = new Load(timeLineLoad);
				load.execute();
			} else {
				// The cache holds a JSON array of Places written by Load.load, so it parses as
				// Places[]. The cached category is re-selected and the strip scrolled to it.
				if (!StringIsNullOrEmpty(appOnPlaces.getCacheTimeline().getJson())) {
					if (lPlaces == null) lPlaces = new ArrayList<Places>();
					else lPlaces.clear();
					
					Gson gson = new Gson();
					final List<Places> aPlaces = new LinkedList<Places>(Arrays.asList(gson.fromJson(appOnPlaces.getCacheTimeline().getJson(), Places[].class)));
					
					if (aPlaces.size() == 0) {
						tvEmpty.setText("Nenhum local encontrado.");
						tvEmpty.setVisibility(View.VISIBLE);
					}
					
					for (Places places : aPlaces) {
						lPlaces.add(places);
					}
					llLoad.setVisibility(View.GONE);
					adapter = new Adapter();
					pllvTimeline.setAdapter(adapter);
					final Category category = Category.getCategory(appOnPlaces.getCacheTimeline().getCategory());
					hsvCategorys.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The horizontal offset is the category position times
							// Configuration.getDip(70). For example, position 3 scrolls to 3 ×
							// getDip(70). The scroll runs after a 100 ms delay.
							hsvCategorys.smoothScrollTo(category.getPosition() * Configuration.getDip(70), 0);
						}
					}, 100);					
					adapterCategorys.setCategory(category);
					adapterCategorys.notifyDataSetChanged();
					
					// Restores the first visible row that loadPlaces saved before opening a
					// Summary, so returning from details keeps the scroll place.
					if (Configuration.appOnPlaces.getLastScrollTimeLine() > 0) {
						pllvTimeline.getRefreshableView().setSelection(Configuration.appOnPlaces.getLastScrollTimeLine());
					}

				} else {
					load = new Load(timeLineLoad);
					load.execute();
				}
			}
		} catch (Exception e) {
			// Any exception in either path, including a malformed cached JSON, is only logged. The
			// list keeps whatever it held before.
			Log.e(TimeLine.class.toString(), "IllegalStateException - Error in load Timeline");
		}
	}
	
	/**
	 * Search always shows under the Explorar category and sets isSearchList, which blocks
	 * LoadMore. Only a running Load is cancelled here.
	 */
	private void startSearch(String query) {
		adapterCategorys.setCategory(Category.Explorar);
		adapterCategorys.notifyDataSetChanged();
		hsvCategorys.smoothScrollTo(0, 0);
		isSearchList = true;
		tvEmpty.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.clear();
		}		
		if (load != null && load.getStatus() == AsyncTask.Status.RUNNING) {
			load.cancel(true);
		}		
		search = new Search();
		search.execute(query);
	}

	private void loadPlaces(final Places places) {
		loadPlaces(places, false);
	}
	
	/**
	 * Fetches full details for one place and opens a Summary. On error it retries while count is
	 * below 2. Tracing from count 0: failure, retry and count 1; failure, retry and count 2;
	 * failure, toast. That is three attempts in all.
	 */
	private void loadPlaces(final Places places, final boolean repeat) {
		if (!repeat) {
			count = 0;
		}
		new LoadPlaceInfos(places.getId(), new OnPlaceInfosResult() {

			@Override
			public void onResult(Place place) {
				if (place == null) {
					onError();
				} else {
					final Extra extra = new Extra();
					extra.put(LoadPlaceInfos.class.toString(), place);
					// Saves the scroll position so a later cache restore in startLoad can return
					// to this row.
					Configuration.appOnPlaces.setLastScrollTimeLine(pllvTimeline.getRefreshableView().getFirstVisiblePosition());
					// The keyboard closing and screen switch are posted to the UI thread.
					uiMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeKeyboard(uiMain, (EditText) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.etSearch));
							uiMain.switchContent(new Summary(uiMain, extra), R.animator.scale_in, R.animator.scale_out);
						}
					});						
				}
			}

			@Override
			public void onError() {
				if (count < 2) {
					loadPlaces(places, true);
					count++;
				} else {
					Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
				}
			}
		}, true).execute(Configuration.appOnPlaces.getLocation());
	}

	/**
	 * Builds the custom action bar: menu toggle, search field, filter button and favorites toggle.
	 * startLoad, onBack and the tasks later find etSearch and ivFavorites through
	 * getSupportActionBar().getCustomView().
	 */
	public void setCustomView() {
		View viewMain = Layouts.Inflate(uiMain, R.layout.action_bar_3);
		ImageView ivMenu = (ImageView) viewMain.findViewById(R.id.ivMenu);
		final EditText etSearch = (EditText) viewMain.findViewById(R.id.etSearch);
		ImageView ivFilter = (ImageView) viewMain.findViewById(R.id.ivFilter);
		final ImageView ivFavorites = (ImageView) viewMain.findViewById(R.id.ivFavorites);
		
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.toggle();
			}
		});
		
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
			    // Only the IME search action starts a search. Other actions return false so the
			    // default editor handling still runs.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			      startSearch(etSearch.getText().toString());
			      result = true;
			    }
			    return result;
			}
		});
		
		ivFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilter();
			}
		});
		
		ivFavorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the favorites flag swaps the icon and reloads from page 1. Load picks
				// the favorites URL and the favorites page counter from the flag.
				if (isFavoriteList) {
					isFavoriteList = false;
					ivFavorites.setImageResource(R.drawable.ic_favorites_off);
				} else {
					isFavoriteList = true;
					ivFavorites.setImageResource(R.drawable.ic_favorites_on);
				}
				if (adapter != null) {
					adapter.clear();
				}
				startLoad(LoadInList.InitLoad);				
			}
		});

        ActionBar bar = getActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        // The custom view fills the bar in both dimensions.
        bar.setCustomView(viewMain, params);
	}	
	
	private class MyLocationListener implements LocationListener {
		  @Override
		  public void onLocationChanged(Location location) {
			Log.d("DEBUG", "LOCALIZOU");
			if (countLocation < 2) {
				appOnPlaces.setLocation(location);
				countLocation++;
				if (countLocation == 2) locationManager.removeUpdates(this);
			}
		  }

		  @Override
		  public void onStatusChanged(String provider, int status, Bundle extras) { }

		  @Override
		  public void onProviderEnabled(String provider) {
			  
		  }

		  @Override
		  public void onProviderDisabled(String provider) {
		  }
	}
		  

	
	@Override
	public void onDestroy() {
		// Cancelling lets the Load polling loop exit, since it checks isCancelled. Removing the
		// listener stops all three providers.
		if (load != null) load.cancel(true);
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	public boolean isFavoriteList() {
		return isFavoriteList;
	}

	public void setFavoriteList(boolean isFavoriteList) {
		this.isFavoriteList = isFavoriteList;
	}

	/**
	 * Undoes one state per press, in order: open filter panel, favorites, search, selected
	 * category, typed search text. It returns true only when there is nothing left to undo. For
	 * example, with favorites on and a category selected, the first press leaves favorites and the
	 * second resets the category. The third returns true, because startLoad already cleared the
	 * search text.
	 */
	@Override
	public boolean onBack() {
		
		boolean out = false;
		if (filterTimeline != null) {
			hideFilter(true);
		} else if (isFavoriteList) {
			isFavoriteList = false;
			ImageView ivFavorites = (ImageView) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.ivFavorites);
			ivFavorites.setImageResource(R.drawable.ic_favorites_off);
			if (adapter != null) {
				adapter.clear();
			}
			startLoad(LoadInList.InitLoad);			
		} else if (isSearchList) {
			isSearchList = false;
			if (adapter != null) {
				adapter.clear();
			}
			startLoad(LoadInList.InitLoad);
		} else if (adapterCategorys.getCategory().getId() > 0) {
			adapterCategorys.setCategory(Category.Explorar);
			adapterCategorys.notifyDataSetChanged();
			hsvCategorys.smoothScrollTo(0, 0);
			if (adapter != null) {
				adapter.clear();
			}
			startLoad(LoadInList.InitLoad);			
		} else if (!StringIsNullOrEmpty((EditText)uiMain.getSupportActionBar().getCustomView().findViewById(R.id.etSearch))) {
			if (adapter != null) {
				adapter.clear();
			}
			startLoad(LoadInList.InitLoad);
		} else {
			out = true;
		}
		return out;
	}
	
	/**
	 * timeLineLoad selects InitLoad (fresh page 1) or LoadMore (append the next page). loaded and
	 * page are filled on the background thread and applied to the screen fields in onPostExecute.
	 */
	private class Load extends AsyncTask<Void, Void, Boolean> {

		private LoadInList timeLineLoad;
		private List<Places> loaded;
		private int page;
		
		public Load(LoadInList timeLineLoad) {
			this.timeLineLoad = timeLineLoad;
			countDownTimer.start();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full loading overlay is shown only for InitLoad. LoadMore relies on the list
			// footer.
			if (timeLineLoad == LoadInList.InitLoad) {
				llLoad.setVisibility(View.VISIBLE);
			}
			tvEmpty.setVisibility(View.GONE);
			closeKeyboard(uiMain, (EditText) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.etSearch));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) {

				// Polls every 500 ms until a location is stored or the task is cancelled.
				while (Configuration.appOnPlaces.getLocation() == null && !isCancelled()) {
					Sleep(500);
				}
				return load(timeLineLoad == LoadInList.InitLoad);
			} else {
				return false;
			}
		}
		
		/**
		 * Builds the request and parses the reply into loaded. For example, with favorites off,
		 * category 3 and LoadMore after pageNumber 2, it requests
		 * "place/category/3?latitude=…&longitude=…&pageNumber=3", followed by the time filter's
		 * toString. Category 0 uses the plain "place" or "place/favorite" path.
		 */
		private boolean load(boolean isFirst) {

			try {
				
				Location loc = Configuration.appOnPlaces.getLocation();

				
				int categoryId = adapterCategorys.getCategory().getId();
				
				String url;
				if (isFavoriteList) {
					url = String.format("%s?latitude=%s&longitude=%s",
							categoryId > 0 ? "place/favorite/category/" + adapterCategorys.getCategory().getId() : "place/favorite",
							Double.toString(loc.getLatitude()),
							Double.toString(loc.getLongitude()));
					if (!isFirst) {
						page = pageNumberFavorite + 1;
						url = url.concat("&pageNumber=" + page);
					} else {
						page = 1;
					}
				} else {
					url = String.format("%s?latitude=%s&longitude=%s",
							categoryId > 0 ? "place/category/" + adapterCategorys.getCategory().getId() : "place",
							Double.toString(loc.getLatitude()),
							Double.toString(loc.getLongitude()));
					if (!isFirst) {
						page = pageNumber + 1;
						url = url.concat("&pageNumber=" + page);
					} else {
						page = 1;
					}					
				}
				
				if (appOnPlaces.getTimeFilter() != null) {
					url = url.concat(appOnPlaces.getTimeFilter().toString());
				}
				String body = Network.get(url, true);
				
				// Salva a resposta do servidor em arquivo
			    saveTimeline(body, "timeline");

				Gson gson = new Gson();
				final List<Places> aPlaces = gson.fromJson(body, ListPlaces.class).getPlaces();
				
				// Clear local data
				loaded = new ArrayList<Places>(lPlaces);
				if (isFirst) {
					loaded.clear();
				}
				
				for (Places places : aPlaces) {
					loaded.add(places);
				}
				
				// Add cache data
				appOnPlaces.saveCacheTimeline(new CacheTimeline(adapterCategorys.getCategory().getId(), gson.toJson(loaded)));
				return true;
				
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Writes body to filename plus ".txt" in the external storage root. FileOutputStream
		 * truncates any existing file first. Failures are only printed.
		 */
		private void saveTimeline(String body, String filename) {
	        try {
	            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	            if (!root.exists()) {
	                root.mkdirs();
	            }
	            File myFile = new File(root, filename + ".txt");
	            if (!myFile.exists()) {
	                myFile.createNewFile();
	            }
	            FileOutputStream fOut = new FileOutputStream(myFile);
	            fOut.write(body.getBytes());
	            fOut.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			llLoad.setVisibility(View.GONE);
			
			boolean sucessParticipate = false;
			
			// After a successful InitLoad, the first place flagged for automatic participation
			// opens its details right away. In that case lPlaces, the page counter, the refresh
			// spinner and the empty message are all left untouched.
			if (result && timeLineLoad == LoadInList.InitLoad) {
				for (Places places : loaded) {
					if (places.getAutomaticParticipate()) {
						loadPlaces(places);
						sucessParticipate = true;
						break;
					}
				}
			}
			
			if (!sucessParticipate) {
				
				if (result) {
					lPlaces = loaded;
					// The page is committed only on success. A failed LoadMore leaves the counter
					// as it was, so the next attempt requests the same page again.
					if (isFavoriteList) pageNumberFavorite = page; else pageNumber = page;
				}
				// The adapter reads the lPlaces field on every call, so reassigning it above only
				// needs a notify once the adapter exists.
				if (adapter == null) {
					adapter = new Adapter();
					pllvTimeline.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// InitLoad ends the pull-to-refresh spinner, while LoadMore hides the footer.
				if (timeLineLoad == LoadInList.InitLoad) {
					pllvTimeline.onRefreshComplete();
				} else {
					footerView.setVisibility(View.GONE);
				}
				if (lPlaces.size() == 0) {
					tvEmpty.setText("Nenhum local encontrado.");
					pllvTimeline.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
				} else {
					pllvTimeline.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
				}
			}
		}
	}
		
	/**
	 * Runs one unpaged text search and replaces lPlaces with its results. The path follows the
	 * favorites flag, but the category is not used.
	 */
	private class Search extends AsyncTask<String, Void, Boolean> {
		
		private List<Places> loaded;
		
		public Search() {
			countDownTimer.start();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llLoad.setVisibility(View.VISIBLE);
			closeKeyboard(uiMain, (EditText) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.etSearch));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (!isCancelled()) {
				// params[0] is the text passed by startSearch.
				return search(params[0]);
			} else {
				return false;
			}
		}

		private boolean search(String query) {

			try {

				// Unlike Load, this does not wait for a location. A missing one throws inside the
				// try, and the task returns false.
				Location loc = Configuration.appOnPlaces.getLocation();
				
				// The query is URL-encoded as UTF-8. For example, "bar centro" becomes
				// query=bar+centro.
				String url = String.format("%s/search?latitude=%s&longitude=%s&query=%s",
						isFavoriteList ? "place/favorite" : "place",
						Double.toString(loc.getLatitude()),
						Double.toString(loc.getLongitude()),
						java.net.URLEncoder.encode(query, "UTF-8"));
				
				if (appOnPlaces.getTimeFilter() != null) {
					url = url.concat(appOnPlaces.getTimeFilter().toString());
				}
				
				String json = Network.get(url, true);				
				Gson gson = new Gson();
				final List<Places> aPlaces = gson.fromJson(json, ListPlaces.class).getPlaces();
				
				loaded = new ArrayList<Places>();
				
				for (Places places : aPlaces) {
					loaded.add(places);
				}
				return true;
				
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			llLoad.setVisibility(View.GONE);
			// On failure lPlaces is left as it was. When an adapter existed, startSearch's clear()
			// has already emptied it, so the empty message appears.
			if (result) lPlaces = loaded;
			if (adapter == null) {
				adapter = new Adapter();
			}
			adapter.notifyDataSetChanged();
			// Setting the adapter again resets the list to its first row for each search result.
			pllvTimeline.setAdapter(adapter);
			if (lPlaces.size() == 0) {
				tvEmpty.setText("Nenhum local encontrado.");
				pllvTimeline.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				pllvTimeline.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Chooses the filter button icon from TimeFilter.filterActive(). It is called at startup and
	 * after each applied filter.
	 */
	private void verifyFilters() {
		TimeFilter timeFilter = Configuration.appOnPlaces.getTimeFilter();
		if (timeFilter.filterActive()) {
			ImageView ivFilter = (ImageView) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.ivFilter);
			ivFilter.setImageResource(R.drawable.ic_filter);
		} else {
			ImageView ivFilter = (ImageView) uiMain.getSupportActionBar().getCustomView().findViewById(R.id.ivFilter);
			ivFilter.setImageResource(R.drawable.ico_filters_timeline_on);
		}
	}
	
	/**
	 * Opens the filter panel inside llMore; a non-null filterTimeline marks it as open for onBack
	 * and onActivityResult. Applying a filter clears the cached timeline so stale rows cannot be
	 * restored. It stores the filter, resets to Explorar, closes the panel without re-showing the
	 * list, and starts a fresh Load whose onPostExecute makes the list visible again.
	 */
	private void showFilter() {
		filterTimeline = new FilterTimeline(uiMain, new OnFilterTimeline() {
			
			@Override
			public void onFilter(TimeFilter timeFilter) {
				appOnPlaces.clearCacheTimeline();
				appOnPlaces.setTimeFilter(timeFilter);
				adapterCategorys.setCategory(Category.Explorar);
				adapterCategorys.notifyDataSetChanged();
				hsvCategorys.smoothScrollTo(0, 0);
				verifyFilters();
				hideFilter(false);
				if (load != null) load.cancel(true);
				load = new Load(LoadInList.InitLoad);
				load.execute();
			}
			
			@Override
			public void onCancel() {
				hideFilter(true);
			}
		});
		
		llMore.addView(filterTimeline, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		filterTimeline.show(llMore, new OnAnimation() {
			
			@Override
			public void onStart() {
				// The action bar and list are hidden for as long as the panel is shown.
				uiMain.getSupportActionBar().hide();
				pllvTimeline.setVisibility(View.GONE);
			}
			
			@Override
			public void onComplete() {
			}
		});
	}
	
	/**
	 * showList is false only when a new Load will make the list visible itself. filterTimeline
	 * becomes null only when the hide animation completes.
	 */
	private void hideFilter(final boolean showList) {
		filterTimeline.hide(llMore, new OnAnimation() {
			
			@Override
			public void onStart() {
				uiMain.getSupportActionBar().show();
			}
			
			@Override
			public void onComplete() {
				llMore.removeView(filterTimeline);
				filterTimeline = null;
				if (showList) {
					pllvTimeline.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Category picker results are forwarded only while the filter panel is open.
		if (requestCode == DialogCategory.REQUEST_CODE && filterTimeline != null) {
			filterTimeline.setCategoryButton(data);
		}
	}
	
  
	/**
	 * Rows come straight from the lPlaces field, and positions double as ids.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lPlaces.size();
		}

		@Override
		public Object getItem(int position) {
			return lPlaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Empties the list object lPlaces currently refers to, in place, and refreshes the view
		 * through the adapter field.
		 */
		public void clear() {
			lPlaces.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * convertView is not reused, so a new row is inflated on every call. A place with an empty
		 * name gets the blank placeholder layout. The first row gets top spacing and the last gets
		 * bottom spacing; in a one-row list, only the top spacing applies.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Places places = lPlaces.get(position);
			View view;
			if (StringIsNullOrEmpty(places.getName())) {
				view = Layouts.Inflate(uiMain, R.layout.view_empty);
			} else {							
				int layout = R.layout.adapter_timeline;
				if (position == 0) {
					layout = R.layout.adapter_timeline_with_space_top;
				} else if (position == lPlaces.size() - 1) {
					layout = R.layout.adapter_timeline_with_space_bottom;
				}
				
				view = uiMain.getLayoutInflater().inflate(layout,  null, true);

				ImageView ivLocal = (ImageView) view.findViewById(R.id.ivLocal);
				TextView tvLocalName = (TextView) view.findViewById(R.id.tvLocalName);
				LinearLayout llCommentsCount = (LinearLayout) view.findViewById(R.id.llCommentsCount);
				TextView tvCommentsCount = (TextView) view.findViewById(R.id.tvCommentsCount);
				LinearLayout llValue = (LinearLayout) view.findViewById(R.id.llValue);
				TextView tvValue1 = (TextView) view.findViewById(R.id.tvValue1);
				TextView tvValue2 = (TextView) view.findViewById(R.id.tvValue2);
				TextView tvLocalType = (TextView) view.findViewById(R.id.tvLocalType);
				TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
				LinearLayout llParticipantsCount = (LinearLayout) view.findViewById(R.id.llParticipantsCount);
				LinearLayout llFace = (LinearLayout) view.findViewById(R.id.llFace);
				TextView tvFace = (TextView) view.findViewById(R.id.tvFace);
				LinearLayout llFemale = (LinearLayout) view.findViewById(R.id.llFemale);
				TextView tvFemale = (TextView) view.findViewById(R.id.tvFemale);
				LinearLayout llMale = (LinearLayout) view.findViewById(R.id.llMale);
				TextView tvMale = (TextView) view.findViewById(R.id.tvMale);
				LinearLayout llThermometer = (LinearLayout) view.findViewById(R.id.llThermometer);
				ImageView ivFlag = (ImageView) view.findViewById(R.id.ivFlag);
				LinearLayout llRecommend = (LinearLayout) view.findViewById(R.id.llRecommend);
				LinearLayout llDateEvent = (LinearLayout) view.findViewById(R.id.llDateEvent);
				TextView tvDateEvent = (TextView) view.findViewById(R.id.tvDateEvent);

				tvLocalName.setText(places.getName());
				tvLocalType.setText(places.getSubCategory());
				tvFace.setText(Integer.toString(places.getFacebookParticipantsCount()));
				tvMale.setText(Integer.toString(places.getMaleParticipantsCount()));
				tvFemale.setText(Integer.toString(places.getFemaleParticipantsCount()));
				tvDistance.setText(places.getStreet() + " (" + places.getDistance() + ")");

				if (!StringIsNullOrEmpty(places.getEventDate())) {
					llDateEvent.setVisibility(View.VISIBLE);
					tvDateEvent.setText(places.getEventDate());
				} else {
					llDateEvent.setVisibility(View.GONE);
				}

				
				// Price 1 to 4 is split across two text views whose combined "$" count is always
				// four, for example 2 gives "$$" and "$$". Price 0 hides the group, and any other
				// value keeps the layout's defaults.
				if (places.getPrice() == 0) {
					llValue.setVisibility(View.GONE);
				} else if(places.getPrice() == 1) {
					tvValue1.setText("$");
					tvValue2.setText("$$$");
				} else if(places.getPrice() == 2) {
					tvValue1.setText("$$");
					tvValue2.setText("$$");
				} else if(places.getPrice() == 3) {
					tvValue1.setText("$$$");
					tvValue2.setText("$");
				} else if(places.getPrice() == 4)  {
					tvValue1.setText("$$$$");
					tvValue2.setText("");
				}
				
				// The participant group is hidden when all three counts are zero. Otherwise, each
				// zero count is dimmed to half opacity.
				if (places.getFacebookParticipantsCount() == 0 &&
						places.getMaleParticipantsCount() == 0 &&
							places.getFemaleParticipantsCount() == 0) {
					llParticipantsCount.setVisibility(View.GONE);
				} else {
					llParticipantsCount.setVisibility(View.VISIBLE);
					if (places.getFacebookParticipantsCount() == 0)
						llFace.setAlpha(0.5f);
					if (places.getMaleParticipantsCount() == 0)
						llMale.setAlpha(0.5f);
					if (places.getFemaleParticipantsCount() == 0)
						llFemale.setAlpha(0.5f);
				}
				
				if (places.getOpinionsCount() == 0) {
					llCommentsCount.setVisibility(View.GONE);
				} else {
					llCommentsCount.setVisibility(View.VISIBLE);
					// For example, 1 gives the singular label and 3 gives the plural one.
					tvCommentsCount.setText(Integer.toString(places.getOpinionsCount()) + (places.getOpinionsCount() > 1 ? " opiniões" : " opinião"));
				}
				
				ImageDownloader.getInstance(uiMain).downloadPicasso(places.getPhotoUrl(), ivLocal);
				
				// The participate-range flag takes precedence over the sponsored flag when both
				// are set.
				if (places.getInParticipateRange()) {
					ivFlag.setVisibility(View.VISIBLE);
					ivFlag.setImageResource(R.drawable.flag_bg_participate);
				} else if (places.getSponsored()) {
					ivFlag.setVisibility(View.VISIBLE);
					ivFlag.setImageResource(R.drawable.flag_sponsored);
				} else {
					ivFlag.setVisibility(View.GONE);
				}
				
				setThermometer(places, llThermometer);
				setRecommend(places, llRecommend);

				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadPlaces(places);
					}
				});
			}
			return view;
		}
		
		/**
		 * Shows the place's last opinion when one exists. A type containing "POSITIVE" gets the
		 * recommend icon, label and green color; any other type gets the negative set. The
		 * relative time is filled in but then hidden.
		 */
		private void setRecommend(Places places, LinearLayout llRecommend) {
			LastOpinion lastOpinion = places.getLastOpinion();
			if (lastOpinion != null) {
				llRecommend.setVisibility(View.VISIBLE);
				ImageView ivRecommend = (ImageView) llRecommend.findViewById(R.id.ivRecommend);
				TextView tvRecommendName = (TextView) llRecommend.findViewById(R.id.tvRecommendName);
				TextView tvRecommendTime = (TextView) llRecommend.findViewById(R.id.tvRecommendTime);
				ImageView ivIsRecommend = (ImageView) llRecommend.findViewById(R.id.ivIsRecommend);
				TextView tvIsRecommend = (TextView) llRecommend.findViewById(R.id.tvIsRecommend);
				TextView tvRecommendText = (TextView) llRecommend.findViewById(R.id.tvRecommendText);
				
				ImageDownloader.getInstance(uiMain).downloadPicasso(lastOpinion.getCreator().getPhotoUrl(), ivRecommend);
				tvRecommendName.setText(lastOpinion.getCreator().getName());
				tvRecommendText.setText(lastOpinion.getText());
				tvRecommendTime.setText(Utils.getDateDifference(lastOpinion.getCreationDate()));
				tvRecommendTime.setVisibility(View.GONE);
	
				if (lastOpinion.getType().contains("POSITIVE")) {
					ivIsRecommend.setImageResource(R.drawable.ic_recommend);
					tvIsRecommend.setText("Recomendo");
					tvIsRecommend.setTextColor(Color.parseColor("#45A465"));
				} else {
					ivIsRecommend.setImageResource(R.drawable.ic_not_recommend);
					tvIsRecommend.setText("Não recomendo");
					tvIsRecommend.setTextColor(Color.parseColor("#D90000"));
				}			
			} else {
				llRecommend.setVisibility(View.GONE);
			}
		}

		/**
		 * Used only as the fallback from the Places overload. It maps the thermometer level string
		 * (WARM, HOT, BOILING) to an icon and fixed label; any other value keeps the layout's
		 * defaults. Both views are always dimmed.
		 */
		private void setThermometer(String logoUrl, LinearLayout llThermometer) {
			if (logoUrl.equalsIgnoreCase(Thermometer.NONE.toString())) {
				llThermometer.setVisibility(View.GONE);
			}
	
			ImageView ivThermometer = (ImageView) llThermometer.findViewById(R.id.ivThermometer);
			TextView tvThermometer = (TextView) llThermometer.findViewById(R.id.tvThermometer);
	
			if (logoUrl.equalsIgnoreCase(Thermometer.WARM.toString())) {
				ivThermometer.setImageResource(R.drawable.ic_termometro_min);
				tvThermometer.setText("20˚C");
			} else if (logoUrl.equalsIgnoreCase(Thermometer.HOT.toString())) {
				ivThermometer.setImageResource(R.drawable.ic_termometro_med);
				tvThermometer.setText("32˚C");
			} else if (logoUrl.equalsIgnoreCase(Thermometer.BOILING.toString())) {
				ivThermometer.setImageResource(R.drawable.ic_termometro_max);
				tvThermometer.setText("40˚C");
			}
	
			ivThermometer.setAlpha(0.8f);
			tvThermometer.setAlpha(0.5f);
		}
		
		/**
		 * Picks an icon by temperature band, each band exclusive below and inclusive above. For
		 * example, 25 falls in 22 to 28 and 11 in 10 to 15. Values outside 1 to 40 keep the
		 * layout's icon, but the number is still shown. Any exception falls back to the string
		 * overload.
		 */
		private void setThermometer(Places places, LinearLayout llThermometer) {
			try {
				int temperature = places.getTemperature();
				// Hiding here does not return, so the icon and text are still set on the hidden
				// layout.
				if (temperature == 0 || places.getThermometer().equalsIgnoreCase(Thermometer.NONE.toString())) {
					llThermometer.setVisibility(View.GONE);
				}
				
				ImageView ivThermometer = (ImageView) llThermometer.findViewById(R.id.ivThermometer);
				TextView tvThermometer = (TextView) llThermometer.findViewById(R.id.tvThermometer);
				
				if (temperature > 0 && temperature <= 10) {
					ivThermometer.setImageResource(R.drawable.therm_frio);
				} else if (temperature > 10 && temperature <= 15) {
					ivThermometer.setImageResource(R.drawable.therm_morno);
				} else if (temperature > 15 && temperature <= 22) {
					ivThermometer.setImageResource(R.drawable.therm_aquecendo);
				} else if (temperature > 22 && temperature <= 28) {
					ivThermometer.setImageResource(R.drawable.therm_quente);
				} else if (temperature > 28 && temperature <= 34) {
					ivThermometer.setImageResource(R.drawable.therm_muito_quente);
				} else if (temperature > 34 && temperature <= 40) {
					ivThermometer.setImageResource(R.drawable.therm_fervendo);
				}
				tvThermometer.setText(Integer.toString(temperature) + "˚C");
			} catch (Exception e) {
				setThermometer(places.getThermometer(), llThermometer);
			}
		}
	}
}
