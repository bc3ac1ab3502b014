/*
 * Shows a place's participants in a pull-to-refresh grid, with three counters that toggle a
 * Facebook, male or female filter, plus a criteria filter panel and a search panel that are
 * animated into the Summary's llMore container. ListParticipants fetches the place's participants
 * as JSON in the background and hands the parsed PlaceParticipants to adapter(), which stores them
 * on the Summary and rebuilds the grid. Filtering fills listParticipantsFilter and sets
 * participantsFilter. Each Adapter built afterwards reads that pair and saves the list it shows,
 * with the filter, into Configuration.appOnPlaces, so a later instance can restore them along with
 * the last scroll position. setParticipantsCount then refreshes the counters, icons and click
 * handlers after each change.
 */
package br.com.draririx.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.CounterParticipant;
import br.com.draririx.bo.Filters;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceParticipants;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ParticipantsFilter;
import br.com.draririx.helper.Enum.SexualOrientation;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshGridView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Exibe todos os participantes juntamente com a opção de filtrar/pesquisar */
public class Participants extends LinearLayout {

	UIMain uiMain;
	Summary summary;
	ProgressBar pbParticipants;
	LinearLayout llMaleCount;
	TextView tvMaleCount;
	ImageView ivFemaleCount;
	TextView tvFemaleCount;
	ImageView ivFacebookCount;
	LinearLayout llFacebookCount;
	TextView tvFacebookCount;
	PullToRefreshGridView prgvParticipants;
	Place place;
	LinearLayout llView;
	LinearLayout llMore;
	LinearLayout llFilter;
	FilterParticipants filterParticipants;
	SearchParticipants searchParticipants;
	/**
	 * Participants matching the current filter; cleared in place on each new filter, and left
	 * empty for None so the Adapter falls back to the saved or full list.
	 */
	List<Participant> listParticipantsFilter;
	LinearLayout llFemaleCount;
	/**
	 * Active filter, where None means the full list; changed by filterClick and the criteria
	 * panel, and restored from Configuration in setParticipantsCount.
	 */
	ParticipantsFilter participantsFilter = ParticipantsFilter.None;

	/** Classe construtora.
	 * Recebe a activity principal e o Summary que contém o local exibido.
	 * 
	 * @param activity
	 * @param summary
	 */
	public Participants(UIMain activity, Summary summary) {
		super(activity);

		this.uiMain = activity;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflation with attachToRoot true must come before the findViewById calls below, which
		// look inside this inflated layout.
		inflater.inflate(R.layout.view_participants, this, true);

		this.summary = summary;

		place = summary.getPlace();

		pbParticipants = (ProgressBar) findViewById(R.id.pbParticipants);
		ivFacebookCount = (ImageView) findViewById(R.id.ivFacebookCount);
		llFacebookCount = (LinearLayout) findViewById(R.id.llFacebookCount);
		tvFacebookCount = (TextView) findViewById(R.id.tvFacebookCount);
		ivFemaleCount = (ImageView) findViewById(R.id.ivFemaleCount);
		llFemaleCount = (LinearLayout) findViewById(R.id.llFemaleCount);
		tvFemaleCount = (TextView) findViewById(R.id.tvFemaleCount);
		llMaleCount = (LinearLayout) findViewById(R.id.llMaleCount);
		ivMaleCount = (ImageView) findViewById(R.id.ivMaleCount);
		tvMaleCount = (TextView) findViewById(R.id.tvMaleCount);
		// llView and llMore are looked up in the Summary's layout, not this one; the filter and
		// search panels are added to llMore while llView is hidden.
		llView = (LinearLayout) summary.findViewById(R.id.llView);
		llMore = (LinearLayout) summary.findViewById(R.id.llMore);
		llFilter = (LinearLayout) findViewById(R.id.llFilter);
		prgvParticipants = (PullToRefreshGridView) findViewById(R.id.prgvParticipants);

		prgvParticipants
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// Pulling down reloads the participant list and also refreshes the place
						// itself, whose stored counts feed the counters.
						loadParticipants();

						summary.refreshPlace(new LoadPlaceInfos.OnPlaceInfosResult() {

							@Override
							public void onResult(Place place) {
								// A null place goes to onError, which does nothing, so the old
								// place and counts stay on screen.
								if (place == null) {
									onError();
								} else {
									summary.setPlace(place);
									Participants.this.place = place;
									setParticipantsCount();
								}
							}

							@Override
							public void onError() {
							}
						}, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}
				});

		llFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterParticipants();
			}
		});

		// Runs while participantsFilter is still None, so the counters show the place totals; it
		// may then restore a filter saved by an earlier Adapter, which the icons follow.
		setParticipantsCount();

		setCustomView();
	}

	ImageView ivMaleCount;

	/**
	 * Applies one quick filter by rebuilding listParticipantsFilter from the Summary's full
	 * participant list, then replacing the adapter and refreshing the counters. For None no branch
	 * matches, so the list stays empty and the Adapter shows the saved or full list instead.
	 */
	private void filterClick(ParticipantsFilter filter) {
		
		try{

			this.participantsFilter = filter;

			if (listParticipantsFilter == null) {
				listParticipantsFilter = new ArrayList<Participant>();
			} else {
				listParticipantsFilter.clear();
			}

			if (filter == ParticipantsFilter.Facebook) {
				for (int i = 0; i < summary.getPlaceParticipants()
						.getParticipants().size(); i++) {
					// Each participant is tested inside its own try, so one entry that throws,
					// such as a null gender in the branches below, is logged and skipped without
					// stopping the loop.
					try {
						Participant participant = summary.getPlaceParticipants()
								.getParticipants().get(i);
						if (participant.getFacebookFriend()) {
							listParticipantsFilter.add(participant);
						}
					} catch (Exception e) {
						Log.e(Participants.class.toString(),
								"Erro ao adicionar participante");
					}
				}

			} else if (filter == ParticipantsFilter.Man) {
				for (int i = 0; i < summary.getPlaceParticipants()
						.getParticipants().size(); i++) {
					try {
						Participant participant = summary.getPlaceParticipants()
								.getParticipants().get(i);
						// Gender is compared case-insensitively with the toString() of the enum
						// constant.
						if (participant.getGender().equalsIgnoreCase(
								SexualOrientation.MALE.toString())) {
							listParticipantsFilter.add(participant);
						}
					} catch (Exception e) {
						Log.e(Participants.class.toString(),
								"Erro ao adicionar participante");
					}
				}
			} else if (filter == ParticipantsFilter.Woman) {
				for (int i = 0; i < summary.getPlaceParticipants()
						.getParticipants().size(); i++) {
					try {
						Participant participant = summary.getPlaceParticipants()
								.getParticipants().get(i);
						if (participant.getGender().equalsIgnoreCase(
								SexualOrientation.FEMALE.toString())) {
							listParticipantsFilter.add(participant);
						}
					} catch (Exception e) {
						Log.e(Participants.class.toString(),
								"Erro ao adicionar participante");
					}
				}
			}

			// A new Adapter is required because an Adapter picks its list from participantsFilter
			// and listParticipantsFilter only when it is constructed.
			prgvParticipants.setAdapter(new Adapter());

			setParticipantsCount();

		}catch(Exception e){
			Log.e(Participants.class.toString(), "Erro ao filtrar");
		}
	}

	/** Seta the count da quantidade total de participantes e filtrado */
	private void setParticipantsCount() {

		// Any exception inside aborts the rest of this update without logging.
		try {

			// With None or a quick filter the counters show the place's stored totals; only the
			// criteria mode, Filters, reaches the else branch and counts the filtered list through
			// CounterParticipant.count.
			if (participantsFilter == ParticipantsFilter.None
					|| participantsFilter == ParticipantsFilter.Facebook
					|| participantsFilter == ParticipantsFilter.Man
					|| participantsFilter == ParticipantsFilter.Woman) {
	
				tvFacebookCount
						.setText(Integer.toString(place.getFacebookParticipantsCount()));
				tvMaleCount.setText(Integer.toString(place
						.getMaleParticipantsCount()));
				tvFemaleCount.setText(Integer.toString(place
						.getFemaleParticipantsCount()));
	
			} else {
				
				CounterParticipant counterParticipant = CounterParticipant.count(listParticipantsFilter);
				tvFacebookCount.setText(Integer.toString(counterParticipant.getFacebookParticipants()));
				tvMaleCount.setText(Integer.toString(counterParticipant.getMaleParticipants()));
				tvFemaleCount
						.setText(Integer.toString(counterParticipant.getFemaleParticipants()));
			}
			
			
			// When a non-empty list is saved in Configuration, the filter saved with it replaces
			// the current one; a new instance uses this to pick up the filter it had before, and
			// the icons below follow it.
			if(Configuration.appOnPlaces.getListParticipants() != null && Configuration.appOnPlaces.getListParticipants().size() > 0)
				participantsFilter = Configuration.appOnPlaces.getParticipantsFilter();
			
			// Each counter icon switches drawable depending on whether its own filter is the
			// active one.
			ivFacebookCount.setImageResource(participantsFilter != ParticipantsFilter.Facebook ? R.drawable.ic_facebook
					: R.drawable.ic_facebook_part);
			ivMaleCount.setImageResource(participantsFilter == ParticipantsFilter.Man ? R.drawable.ico_social_male
					: R.drawable.ic_man_part);
			ivFemaleCount
					.setImageResource(participantsFilter == ParticipantsFilter.Woman ? R.drawable.ico_social_female
							: R.drawable.ic_woman_part);
	
			// Setando dos filtros
			if (Integer.parseInt(tvFacebookCount.getText().toString()) == 0) {
				// Counts are read back from the TextViews just filled; a zero count dims the
				// counter to half opacity and adds no click listener.
				llFacebookCount.setAlpha((float) 0.5);
			} else {
				llFacebookCount.setAlpha(1);
				// A positive count gets full opacity and a listener that applies this filter, or
				// goes back to None when this filter is already active.
				llFacebookCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (participantsFilter != ParticipantsFilter.Facebook) {
							filterClick(ParticipantsFilter.Facebook);
						} else {
							filterClick(ParticipantsFilter.None);
						}
	
					}
				});
			}
			if (Integer.parseInt(tvMaleCount.getText().toString()) == 0) {
				llMaleCount.setAlpha((float) 0.5);
			} else {
				llMaleCount.setAlpha(1);
				llMaleCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (participantsFilter != ParticipantsFilter.Man) {
							filterClick(ParticipantsFilter.Man);
						} else {
							filterClick(ParticipantsFilter.None);
						}
	
					}
				});
			}
			if (Integer.parseInt(tvFemaleCount.getText().toString()) == 0) {
				llFemaleCount.setAlpha((float) 0.5);
			} else {
				llFemaleCount.setAlpha(1);
				llFemaleCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (participantsFilter != ParticipantsFilter.Woman) {
							filterClick(ParticipantsFilter.Woman);
						} else {
							filterClick(ParticipantsFilter.None);
						}
	
					}
	
				});
			}
		} catch (Exception e) {
		}
	}

	/** Método que irá buscar os participantes */
	public void loadParticipants() {
		// Uses the no-argument constructor, so no progress dialog is shown; the progress bar and
		// the pull-to-refresh indicator are cleared when the task finishes.
		new ListParticipants().execute();
	}

	/** Define o adapter com os participantes */
	protected void adapter(PlaceParticipants placeParticipants) {
		// A null argument keeps the Summary's previous participants but still rebuilds the grid,
		// recounts and hides the progress bar.
		if (placeParticipants != null) {
			summary.setPlaceParticipants(placeParticipants);
		}

		prgvParticipants.setAdapter(new Adapter());

		setParticipantsCount();

		pbParticipants.setVisibility(View.GONE);
	}

	/**
	 * Grid adapter whose list is chosen once, in the constructor, and then saved with the filter
	 * into Configuration.appOnPlaces.
	 */
	class Adapter extends BaseAdapter {

		private List<Participant> listParticipants;

		public Adapter() {
			// With an active filter the filtered list is used; only if that list was never created
			// does it fall back to the saved list and the saved scroll position.
			if (participantsFilter != ParticipantsFilter.None) {
				listParticipants = listParticipantsFilter;
				if (listParticipants == null) {

					listParticipants = Configuration.appOnPlaces
							.getListParticipants();
					if (Configuration.appOnPlaces
							.getLastScrollParticipants() > 0) {
						prgvParticipants.getRefreshableView().setSelection(
								Configuration.appOnPlaces
										.getLastScrollParticipants());
					}
				}
			} else if (Configuration.appOnPlaces.getListParticipants() != null
					&& Configuration.appOnPlaces.getListParticipants().size() > 0) {

				// With no filter, a non-empty saved list wins over the Summary's data and a
				// positive saved scroll is restored; ListParticipants clears both before each
				// fetch, so fresh data reaches the else branch.
				listParticipants = Configuration.appOnPlaces
						.getListParticipants();
				if (Configuration.appOnPlaces
						.getLastScrollParticipants() > 0) {
					prgvParticipants.getRefreshableView().setSelection(
							Configuration.appOnPlaces
									.getLastScrollParticipants());
				}
			} else {
				// Fallback to the full participant list held by the Summary.
				listParticipants = summary.getPlaceParticipants().getParticipants();
			}

			// Keeps getCount and getItem from seeing null; an empty list gives an empty grid.
			if (listParticipants == null) {
				listParticipants = new ArrayList<Participant>();
			}

			// Saving here lets the restore in setParticipantsCount, or a later instance, reuse
			// this list and filter.
			Configuration.appOnPlaces.setListParticipants(listParticipants);
			Configuration.appOnPlaces.setParticipantsFilter(participantsFilter);

		}

		@Override
		public int getCount() {
			return listParticipants.size();
		}

		@Override
		public Participant getItem(int position) {
			return listParticipants.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Participant participant = getItem(position);

			// A fresh row is inflated on every call and convertView is not reused, so visibility
			// changes made on an earlier row never carry over.
			View view = Layouts.Inflate(uiMain, R.layout.adapter_participants);

			ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			LinearLayout llLikeCount = (LinearLayout) view
					.findViewById(R.id.llLikeCount);
			ImageView ivRankingLike = (ImageView) view
					.findViewById(R.id.ivRankingLike);
			TextView tvLikeCount = (TextView) view
					.findViewById(R.id.tvLikeCount);

			ImageDownloader imageDownloader = ImageDownloader
					.getInstance(uiMain);
			imageDownloader.downloadPicasso(participant.getPhotoUrl(),
					ivPhoto);

			tvName.setText(participant.getName());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first visible position is saved before leaving, so the Adapter
					// constructor can scroll back to it when the grid is rebuilt.
					Configuration.appOnPlaces
							.setLastScrollParticipants(prgvParticipants
									.getRefreshableView()
									.getFirstVisiblePosition());

					// The place, the full participant set and the chosen participant's id travel
					// to ProfileView through the Summary's extra map, keyed by class names.
					summary.extra.put(Place.class.toString(), place);
					summary.extra.put(
							PlaceParticipants.class.toString(),
							summary.getPlaceParticipants());

					summary.extra.put(
							ProfileView.class.toString(),
							participant.getId());
					
					uiMain.switchContent(new ProfileView(uiMain, summary.extra));
				}
			});

			// With no likes the like area keeps its space but is hidden; otherwise the label
			// pluralises, so 1 gives "1 curtida" and 3 gives "3 curtidas".
			if (participant.getLikesCount() == 0) {
				llLikeCount.setVisibility(LinearLayout.INVISIBLE);
			} else {
				llLikeCount.setVisibility(LinearLayout.VISIBLE);
				setImageRank(ivRankingLike, position);
				tvLikeCount
						.setText(Integer.toString(participant.getLikesCount())
								+ " curtida"
								+ (participant.getLikesCount() > 1 ? "s" : ""));
			}

			return view;
		}

		/**
		 * Only grid positions 0, 1 and 2 get a rank image; from position 3 on the image is removed
		 * from layout. Position is the index in the shown list, so the ranks follow that list's
		 * order.
		 */
		private void setImageRank(ImageView imageView, int position) {
			if (position == 0) {
				imageView.setImageResource(R.drawable.ic_first);
			} else if (position == 1) {
				imageView.setImageResource(R.drawable.ic_second);
			} else if (position == 2) {
				imageView.setImageResource(R.drawable.ic_third);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

	}

	/** Objeto: ListParticipants
	 * Descrição: Busca os participantes do local
	 */
	class ListParticipants extends
			AsyncTask<Void, Void, PlaceParticipants> {

		/**
		 * Stays false with the no-argument constructor, which is the one loadParticipants uses.
		 */
		boolean showProgress;
		ProgressDialog progressDialog;

		public ListParticipants() {
		}

		public ListParticipants(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clearing the saved list and scroll makes the next unfiltered Adapter read the
			// freshly fetched participants instead of the old saved ones.
			Configuration.appOnPlaces.setListParticipants(null);
			Configuration.appOnPlaces.setLastScrollParticipants(0);

			if (showProgress) {
				progressDialog = ProgressDialog.show(uiMain, null,
						"Carregando...");
			}
		}

		@Override
		protected PlaceParticipants doInBackground(Void... params) {

			PlaceParticipants placeParticipants = null;

			try {
				// Requests place/<id>/participant for the Summary's place and parses the JSON with
				// Gson; any exception is swallowed and the task returns null.
				String json = Network.get(
						String.format("place/%s/participant", summary
								.getPlace().getId()),
						true);
				placeParticipants = new Gson().fromJson(json,
						PlaceParticipants.class);

			} catch (Exception e) {
			}

			return placeParticipants;
		}

		@Override
		protected void onPostExecute(
				PlaceParticipants placeParticipants) {
			super.onPostExecute(placeParticipants);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// On null, the grid and the Summary's data stay as they were, but the progress bar and
			// pull-to-refresh state are still cleared below.
			if (placeParticipants != null) {
				adapter(placeParticipants);
			}

			pbParticipants.setVisibility(View.GONE);

			prgvParticipants.onRefreshComplete();
		}
	}

	/** Metodo que apresentará os filtros utilizados para filtrar participantes */
	private void showFilterParticipants() {
		// Verificar o filtro
		if (filterParticipants == null) {
			// The filter panel is built once, on first use, and reused; its callbacks act on this
			// instance's fields.
			filterParticipants = new FilterParticipants(uiMain, place.getId(),
					new FilterParticipants.OnFilterParticipant() {

						@Override
						public void onFilter(Filters filters) {

							hideFilterParticipants();

							// Criteria filtering uses the Filters mode, which setParticipantsCount
							// counts from the filtered list rather than the place totals.
							participantsFilter = ParticipantsFilter.Filters;

							if (listParticipantsFilter == null) {
								listParticipantsFilter = new ArrayList<Participant>();
							} else {
								listParticipantsFilter.clear();
							}

							for (int i = 0; i < summary.getPlaceParticipants()
									.getParticipants().size(); i++) {
								try {

									Participant participant = summary
											.getPlaceParticipants()
											.getParticipants().get(i);

									// A criterion left null or empty in filters counts as a match,
									// while age is checked on every participant.
									boolean filterSexualPreference = true, filterMaritalStatus = true, filterPeriod = true;

									// Filtro para orientação sexual
									if (!Utils.StringIsNullOrEmpty(filters
											.getSexualPreference())) {
										filterSexualPreference = filters
												.getSexualPreference()
												.equalsIgnoreCase(
														participant
																.getSexualPreference());
									}
									// Filtro para o Estado Civil
									if (!Utils.StringIsNullOrEmpty(filters
											.getMaritalStatus())) {
										filterMaritalStatus = filters
												.getMaritalStatus()
												.equalsIgnoreCase(
														participant
																.getMaritalStatusOriginal());
									}
									// Filtro para idade
									filterPeriod = (participant.getAge() >= filters
											.getBeginAge() && participant
											.getAge() <= filters.getEndAge());

									if (filterSexualPreference
											&& filterMaritalStatus
											&& filterPeriod) {
										listParticipantsFilter
												.add(participant);
									}

								} catch (Exception e) {
									Log.e(Participants.class.toString(),
											"Erro ao inserir participante");
								}
							}

							prgvParticipants.setAdapter(new Adapter());

							setParticipantsCount();
						}

						@Override
						public void onCancel() {
							hideFilterParticipants();
						}

						@Override
						public void onClear() {
							hideFilterParticipants();

							// Clearing returns to the unfiltered list through the None quick
							// filter.
							filterClick(ParticipantsFilter.None);
						}
					});
		}

		// The show animation is started before addView below attaches the panel to llMore; its
		// onStart marks the panel visible and hides the action bar and llView.
		filterParticipants.show(llMore, new FilterTimeline.OnAnimation() {

			@Override
			public void onStart() {
				filterParticipants.setVisible(true);

				uiMain.getSupportActionBar().hide();

				llView.setVisibility(LinearLayout.GONE);
			}

			@Override
			public void onComplete() {

			}
		});

		llMore.addView(filterParticipants, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void hideFilterParticipants() {
		// The action bar comes back when the animation starts, but the panel is removed from
		// llMore and llView shown again only when it completes, matching the addView done on show.
		filterParticipants.hide(llMore, new FilterTimeline.OnAnimation() {

			@Override
			public void onStart() {
				uiMain.getSupportActionBar().show();
			}

			@Override
			public void onComplete() {
				filterParticipants.setVisible(false);

				llMore.removeView(filterParticipants);

				llView.setVisibility(LinearLayout.VISIBLE);
			}
		});
	}

	/** Metodo que apresentará a opção de pesquisar participantes */
	private void showSearchParticipants() {
		if (searchParticipants == null) {
			// Created once, with the participants the Summary holds at first use, and reused
			// afterwards.
			searchParticipants = new SearchParticipants(uiMain,
					summary.getPlaceParticipants(),
					new SearchParticipants.OnSearch() {

						@Override
						public void onClickProfile(int participantID) {
							// Picking a result closes the panel and opens ProfileView with the
							// same extras as a grid click, but without saving a scroll position.
							hideSearchParticipants();

							summary.extra
									.put(PlaceParticipants.class.toString(),
											summary.getPlaceParticipants());
							
							summary.extra.put(ProfileView.class.toString(),
									participantID);
							
							summary.extra.put(Place.class.toString(),
									place);
							
							uiMain.switchContent(new ProfileView(uiMain, summary.extra));
							
						}

						@Override
						public void onCancel() {
							hideSearchParticipants();
						}
					});
		}

		searchParticipants.show(llMore, new SearchParticipants.OnAnimation() {

			@Override
			public void onStart() {
				searchParticipants.setVisible(true);

				uiMain.getSupportActionBar().hide();

				llView.setVisibility(LinearLayout.GONE);
			}

			@Override
			public void onComplete() {

			}
		});

		llMore.addView(searchParticipants, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void hideSearchParticipants() {
		searchParticipants.hide(llMore, new SearchParticipants.OnAnimation() {

			@Override
			public void onStart() {
				uiMain.getSupportActionBar().show();
			}

			@Override
			public void onComplete() {
				searchParticipants.setVisible(false);

				llMore.removeView(searchParticipants);

				llView.setVisibility(LinearLayout.VISIBLE);
			}
		});
	}

	/** Método para verificar estado da tela */
	public boolean back() {

		// Fecha o filtro ou a pesquisa, se estiverem visíveis
		if (filterParticipants != null && filterParticipants.isVisible()) {
			// The filter panel is checked before search; closing either returns false so the back
			// press is consumed here.
			hideFilterParticipants();
		} else if (searchParticipants != null && searchParticipants.isVisible()) {
			hideSearchParticipants();
		} else {
			// True means neither panel was open, leaving the back press to the caller.
			return true;
		}

		return false;
	}

	/** Método para iniciar as configurações do Actionbar */
	public void setCustomView() {
		// Builds the action bar view for the Summary: a menu toggle when getParticipating() is
		// true, otherwise a back button, plus the place name and a search action.
		View view = Layouts.Inflate(uiMain, R.layout.action_bar_5);
		LinearLayout llItemLeft = (LinearLayout) view
				.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivActionTwo = (ImageView) view
				.findViewById(R.id.ivActionTwo);

		if (summary.getPlace().getParticipating()) {
			View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);

			llItemLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					uiMain.toggle();
				}
			});

			// The default left item is replaced by the menu_count layout.
			llItemLeft.removeAllViewsInLayout();
			llItemLeft.addView(viewMenu);
		} else {
			// Vamos buscar a imagem de voltar
			ImageView ivActionOne = (ImageView) view
					.findViewById(R.id.ivActionOne);
			ivActionOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					uiMain.back();
				}
			});

		}

		// Preencher o nome
		if (place != null && !Utils.StringIsNullOrEmpty(place.getName())) {
			// The title is set only when the place exists and has a non-empty name.
			tvTitle.setText(place.getName());
		}

		ivActionTwo.setImageResource(R.drawable.ic_search_part);
		ivActionTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchParticipants();
			}
		});

		summary.setCustomView(view);
	}
}
