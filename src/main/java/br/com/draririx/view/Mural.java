/*
 * Shows a pageable wall of posts and opinions for one place, working on a Summary that holds the
 * feed items, the place, a shared Extra and the action bar. The constructor inflates the layout
 * and builds the action bar. Pulling to refresh reloads from page one, and reaching the last row
 * fetches the next page. ListFeed runs the request in the background, hands the result to summary
 * and creates the adapter on its first usable result. The adapter inflates a fresh row on every
 * getView call. AgreeOrDisagree, Like and RemoveOpinionComment call the server, change the shared
 * FeedItem objects or the list, and then notify the adapter so rows redraw.
 */
package br.com.draririx.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;
import br.com.draririx.UIImage;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadProfilePlace;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Feed;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.Enum.BackLikes;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.Enum.ClickAgreeOrDisagree;
import br.com.draririx.helper.Enum.LikeType;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

import java.util.List;

public class Mural extends LinearLayout {

	/**
	 * Atributos
	 */
	Adapter adapter;
	/**
	 * Load-more footer: shown when the last row becomes visible and hidden again after every
	 * ListFeed result, whether it succeeded or not.
	 */
	View footerView;
	/**
	 * Owns the feed item list that the adapter reads and the tasks change, plus the place, the
	 * Extra map and the slot that receives the action bar view.
	 */
	Summary summary;
	UIMain act;
	PullToRefreshListView prlvMural;
	AppOnPlaces appOnPlaces;
	ProgressBar pbMural;
	TextView tvMuralEmpty;
	/**
	 * Last page requested. A first load resets it to 1. A next-page load increments it before the
	 * request and decrements it if the request throws, so a failed page is asked for again.
	 * Example: with pages 1 and 2 loaded it is 2, and the next scroll requests 3; if that fails it
	 * returns to 2.
	 */
	int pageNumber = 1;

	public Mural(UIMain uiMain, Summary summary) {
		super(uiMain);
		act = uiMain;
		// The application object supplies the location used to load place info and the logged user
		// whose id decides between report and delete on each row.
		appOnPlaces = (AppOnPlaces) uiMain.getApplication();
		LayoutInflater layoutInflater = (LayoutInflater) uiMain
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated children its own, which is what lets the
		// findViewById calls below find them.
		layoutInflater.inflate(R.layout.view_mural, this, true);
		footerView = Layouts.Inflate(uiMain, R.layout.view_load_more);
		this.summary = summary;
		pbMural = (ProgressBar) findViewById(R.id.pbMural);
		tvMuralEmpty = (TextView) findViewById(R.id.tvMuralEmpty);
		prlvMural = (PullToRefreshListView) findViewById(R.id.prlvMural);
		// On older Android versions a footer must be added before setAdapter; the adapter is only
		// set later, in ListFeed.onPostExecute.
		prlvMural.getRefreshableView().addFooterView(footerView);

		prlvMural.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// true means a first load, so ListFeed resets pageNumber to 1 and requests
						// no page parameter.
						loadListFeed(true);
					}
				});

		prlvMural.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						footerView.setVisibility(View.VISIBLE);
						// false makes ListFeed advance pageNumber and request the next page.
						loadListFeed(false);
					}
				});
		// Needs summary, which is assigned above, because the action bar reads the place from it.
		setCustomView();
	}

	/**
	 * Carrega o conteúdo do mural
	 */
	public void loadListFeed(boolean isFirst) {
		// An AsyncTask instance can execute only once, so every load creates a new task.
		new ListFeed(isFirst).execute();
	}

	
	/**
	 * Builds the action bar from action_bar_5 and hands it to summary. The left item depends on
	 * whether the user participates in the place, the title is the place name, and the right icon
	 * opens the publish screen.
	 */
	public void setCustomView(){
		final View actionbar_view = Layouts.Inflate(act, R.layout.action_bar_5);
		final LinearLayout llItemLeft = (LinearLayout) actionbar_view.findViewById(R.id.llItemLeft);
		final TextView tvTitle = (TextView) actionbar_view.findViewById(R.id.tvTitle);
		final ImageView ivActionTwo = (ImageView) actionbar_view.findViewById(R.id.ivActionTwo);
		
		// Participants get a menu button that toggles the activity's menu; everyone else gets a
		// back button.
		if(summary.getPlace().getParticipating()){
			final View viewMenu = View.inflate(act, R.layout.menu_count, null);

			llItemLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					act.toggle();
				}
			});
			// The left container's contents are swapped for the menu_count view, while the click
			// listener stays on the container.
			llItemLeft.removeAllViewsInLayout();
			llItemLeft.addView(viewMenu);

		}else{
			ImageView ivActionOne = (ImageView) actionbar_view.findViewById(R.id.ivActionOne);
			ivActionOne.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					act.back();
				}
			});
		}
	
		
		// Without a name, the title keeps whatever text the layout gives it.
		if(summary.getPlace() != null && !Utils.StringIsNullOrEmpty(summary.getPlace().getName())){
			tvTitle.setText(summary.getPlace().getName());
		}
		
		ivActionTwo.setImageResource(R.drawable.publish);
		ivActionTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The publish screen receives summary's Extra, so it shares the same map.
				PostMural aux = new PostMural(summary.uiMain, summary.getExtra());
				act.switchContent(aux);
			}
		});
		summary.setCustomView(actionbar_view);
	}
	

	/**
	 * ADAPTER E OBJETOS
	 */

	class Adapter extends BaseAdapter {

		public int getCount() {
			// Read live from summary's list, so items added by ListFeed or removed by
			// RemoveOpinionComment appear after notifyDataSetChanged.
			return summary.getFeedItens().size();
		}

		public Object getItem(int position) {
			return summary.getFeedItens().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView. The layout is chosen by feed
		 * type: "OPINION" gets the opinion row with agree and disagree buttons, and any other type
		 * gets the post row with like and comment buttons.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedItem feedItem = summary.getFeedItens().get(position);
			final boolean isOpinion = (feedItem.getFeedType().equals("OPINION"));
			View view = Layouts.Inflate(act, isOpinion ? R.layout.adapter_opinion : R.layout.adapter_mural);
			final ImageView ivRecommend = (ImageView) view.findViewById(R.id.ivRecommend);
			final TextView tvRecommendName = (TextView) view.findViewById(R.id.tvRecommendName);
			final TextView tvRecommendTime = (TextView) view.findViewById(R.id.tvRecommendTime);
			final ImageView ivIsRecommend = (ImageView) view.findViewById(R.id.ivIsRecommend);
			final TextView tvIsRecommend = (TextView) view.findViewById(R.id.tvIsRecommend);
			final TextView tvRecommendText = (TextView) view.findViewById(R.id.tvRecommendText);
			final ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);

			final ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
			
			// With no photo URL the image view keeps the visibility set in the layout. If loading
			// throws, the view is hidden.
			if (!Utils.StringIsNullOrEmpty(feedItem.getPhotoUrl())) {
				try {
					ivImage.setVisibility(View.VISIBLE);
					ImageDownloader.getInstance(act).downloadPicasso(feedItem.getPhotoUrl(), ivImage);
					ivImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the photo opens UIImage with the URL under the "image" key.
							Intent intent = new Intent(act, UIImage.class);
							intent.putExtra("image", feedItem.getPhotoUrl());
							act.startActivity(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					ivImage.setVisibility(View.GONE);
				}
			}

			if (isOpinion) {
				// Recomendaçoes
				final LinearLayout llOpinionCount = (LinearLayout) view.findViewById(R.id.llOpinionCount);
				final TextView tvAgreeCount = (TextView) view.findViewById(R.id.tvAgreeCount);
				final TextView tvDisagreeCount = (TextView) view.findViewById(R.id.tvDisagreeCount);
				final LinearLayout llAgree = (LinearLayout) view.findViewById(R.id.llAgree);
				final ImageView ivAgree = (ImageView) view.findViewById(R.id.ivAgree);
				final TextView tvAgree = (TextView) view.findViewById(R.id.tvAgree);
				final LinearLayout llDisagree = (LinearLayout) view.findViewById(R.id.llDisagree);
				final ImageView ivDisagree = (ImageView) view.findViewById(R.id.ivDisagree);
				final TextView tvDisagree = (TextView) view.findViewById(R.id.tvDisagree);

				// Any type containing "POSITIVE" shows the green "recommend" label; every other
				// type shows the red "not recommend" label.
				if (feedItem.getType().contains("POSITIVE")) {
					ivIsRecommend.setImageResource(R.drawable.ic_recommend);
					tvIsRecommend.setText("Recomendo");
					tvIsRecommend.setTextColor(Color.parseColor("#45A465"));
				} else {
					ivIsRecommend.setImageResource(R.drawable.ic_not_recommend);
					tvIsRecommend.setText("Não recomendo");
					tvIsRecommend.setTextColor(Color.parseColor("#D90000"));
				}

				// The count strip appears only when at least one count is above zero.
				if (feedItem.getAgreeCount() > 0 || feedItem.getDisagreeCount() > 0) {
					llOpinionCount.setVisibility(View.VISIBLE);
					// Portuguese verb endings: "aram" for zero or more than one, "ou" for exactly
					// one. Example: agree 1 and disagree 0 give "1 concordou" and "0 discordaram".
					boolean agreeIsPlural = feedItem.getAgreeCount() == 0 || feedItem.getAgreeCount() > 1;
					boolean disagreeIsPlural = feedItem.getDisagreeCount() == 0 || feedItem.getDisagreeCount() > 1;
					tvAgreeCount.setText(String.format("%s concord", feedItem.getAgreeCount()) + (agreeIsPlural ? "aram" : "ou"));
					tvDisagreeCount.setText(String.format("%s discord", feedItem.getDisagreeCount()) + (disagreeIsPlural ? "aram" : "ou"));
				} else {
					llOpinionCount.setVisibility(View.GONE);
				}

				// Compared ignoring case. Any value other than AGREE or DISAGREE, such as the
				// "INDIFFERENT" set when a vote is cancelled, shows both buttons as off.
				if (feedItem.getUserAgreementType().equalsIgnoreCase("AGREE")) {
					ivAgree.setImageResource(R.drawable.ic_agree_on);
					ivDisagree.setImageResource(R.drawable.ic_disagree_off);
					tvAgree.setText("Concordo");
					tvDisagree.setText("Discordar");
				} else if (feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE")) {
					ivAgree.setImageResource(R.drawable.ic_agree_off);
					ivDisagree.setImageResource(R.drawable.ic_disagree_on);
					tvAgree.setText("Concordar");
					tvDisagree.setText("Discordo");
				} else {
					ivAgree.setImageResource(R.drawable.ic_agree_off);
					ivDisagree.setImageResource(R.drawable.ic_disagree_off);
					tvAgree.setText("Concordar");
					tvDisagree.setText("Discordar");
				}

				llAgree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping agree while already agreeing cancels the vote; otherwise it
						// agrees. AgreeOrDisagree handles moving from disagree to agree.
						if (!feedItem.getUserAgreementType().equalsIgnoreCase("AGREE")) {
							AgreeOrDisagree agreeOrDisagree = new AgreeOrDisagree(feedItem);
							agreeOrDisagree.execute(ClickAgreeOrDisagree.Agree);
						} else {
							AgreeOrDisagree agreeOrDisagree = new AgreeOrDisagree(feedItem);
							agreeOrDisagree.execute(ClickAgreeOrDisagree.CancelAgree);
						}
					}
				});

				llDisagree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirrors the agree button: cancels an existing disagree, otherwise sets
						// disagree.
						if (!feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE")) {
							AgreeOrDisagree AgreeOrDisagree = new AgreeOrDisagree(feedItem);
							AgreeOrDisagree.execute(ClickAgreeOrDisagree.Disagree);
						} else {
							AgreeOrDisagree AgreeOrDisagree = new AgreeOrDisagree(feedItem);
							AgreeOrDisagree.execute(ClickAgreeOrDisagree.CancelDisagree);
						}

					}
				});

			} else {
				LinearLayout llMuralCount = (LinearLayout) view.findViewById(R.id.llMuralCount);
				TextView tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
				TextView tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
				LinearLayout llLike = (LinearLayout) view.findViewById(R.id.llLike);
				ImageView ivLike = (ImageView) view.findViewById(R.id.ivLike);
				TextView tvLike = (TextView) view.findViewById(R.id.tvLike);
				LinearLayout llComment = (LinearLayout) view.findViewById(R.id.llComment);

				if (feedItem.getLikesCount() > 0 || feedItem.getCommentsCount() > 0) {
					llMuralCount.setVisibility(View.VISIBLE);
					boolean likeIsPlural = feedItem.getLikesCount() == 0 || feedItem.getLikesCount() > 1;
					boolean commentIsPlural = feedItem.getCommentsCount() == 0 || feedItem.getCommentsCount() > 1;
					// Adds "s" for zero or several: 1 gives "1 curtida" and 3 gives "3 curtidas".
					// The comment count follows the same rule.
					tvLikeCount.setText(String.format("%s curtida", feedItem.getLikesCount()) + (likeIsPlural ? "s" : ""));
					tvCommentCount.setText(String.format("%s comentário", feedItem.getCommentsCount()) + (commentIsPlural ? "s" : ""));
					tvCommentCount.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							summary.showPostComments(feedItem);
						}
					});
					tvLikeCount.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only with likes. Loads the item's place using the current location,
							// then opens PeoplesLike with an Extra keyed by class names holding
							// the place, the post id, the like type and the back target.
							if (feedItem.getLikesCount() > 0) {
								LoadPlaceInfos loadPlaceInfos = new LoadPlaceInfos(feedItem.getPlaceId(), new LoadPlaceInfos.OnPlaceInfosResult() {

											@Override
											public void onResult(Place place) {
												if (place != null) {
													Extra extra = new Extra();
													extra.put(LoadPlaceInfos.class.toString(), place);
													extra.put(Post.class.toString(), feedItem.getId());
													extra.put(LikeType.class.toString(), LikeType.Comment);
													extra.put(BackLikes.class.toString(), BackLikes.Comments);
													act.switchContent(new PeoplesLike(act, extra));
												} else {
													onError();
												}
											}

											@Override
											public void onError() {
												// Reached both on an error callback and when the
												// place comes back null.
												Toast.makeText(act, "Erro ao acessar o servidor", 2000).show();
											}
										}, true);
								loadPlaceInfos.execute(appOnPlaces.getLocation());
							}

						}
					});
				} else {
					llMuralCount.setVisibility(View.GONE);
				}

				// Fills the like button from the user's own flag, which Like toggles after a
				// successful request.
				if (feedItem.getLikedByUser()) {
					ivLike.setImageResource(R.drawable.ic_like_on);
					tvLike.setText("Curtiu");
				} else {
					ivLike.setImageResource(R.drawable.ic_like_off);
					tvLike.setText("Curtir");
				}

				// Onclick Like
				llLike.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Like decides between liking and unliking from the item's current flag
						// when it runs, not from the state when the row was drawn.
						Like like = new Like(feedItem);
						like.execute();
					}
				});

				// Onclick Comment
				llComment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						summary.showPostComments(feedItem);
					}
				});

			}

			// Compares the creator with the logged user's profile id. Others' items get a report
			// icon; the user's own items get delete with a confirmation.
			if (feedItem.getCreator().getId().intValue() != appOnPlaces.getUserLogged().getProfile().getId()) {
				// The position is stored as the view id and read back on click to pick the item
				// from summary's list.
				ivDelete.setId(position);
				ivDelete.setImageResource(R.drawable.ic_alert);
				ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Puts the item into summary's shared Extra under the FeedItem class name
						// before opening Report with that map.
						summary.extra.put(FeedItem.class.toString(), summary.getFeedItens().get(v.getId()));
						act.switchContent(new Report(act, summary.extra));
					}
				});
			} else {
				ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {

						String title = "Atenção";
						String message = "Deseja remover est" + (isOpinion ? "a opinião?" : "a publicação?");
						// Confirms the removal with wording for an opinion or a post. "Sim" starts
						// RemoveOpinionComment, and "Não" only closes the dialog.
						MessageBox.showAndReturn(act, message, title, android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								RemoveOpinionComment removeOpinionComment = new RemoveOpinionComment(feedItem);
								removeOpinionComment.execute();
							}

						}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
					}
				});
			}

			ImageDownloader.getInstance(act).downloadPicasso(feedItem.getCreator().getPhotoUrl(), ivRecommend);

			tvRecommendName.setText(feedItem.getCreator().getName());
			tvRecommendText.setText(feedItem.getText());
			// Shows the creation date as a relative time computed by Utils.
			tvRecommendTime.setText(Utils.getDateDifference(feedItem.getCreationDate()));

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row opens the creator's profile, with Mural as the screen to
					// return to.
					LoadProfilePlace loadProfilePlace = new LoadProfilePlace(act, summary.getPlace(), BackProfile.Mural);
					loadProfilePlace.execute(feedItem.getCreator().getId());
				}
			});

			return view;
		}
	}

	/**
	 * Objeto para salvar o conteúdo gerado pelo webservice
	 * 
	 */
	class ListFeed extends AsyncTask<Void, Void, Feed> {

		boolean isFirst;

		public ListFeed(boolean isFirst) {
			this.isFirst = isFirst;
			// runOnUiThread runs at once on the UI thread and posts the work otherwise, so the
			// empty message is hidden before the request goes out.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvMuralEmpty.setVisibility(View.GONE);
				}
			});
		}

		@Override
		protected Feed doInBackground(Void... params) {
			try {
				// Example: a place with id 42 and a next-page load at page 3 gives
				// "place/42/feed/post?pageNumber=3". A first load sends no page parameter.
				String url = String.format("place/%s/feed/post", summary.getPlace().getId());

				if (!isFirst) {
					pageNumber++;
					url += "?pageNumber=" + pageNumber;
				} else {
					pageNumber = 1;
				}

				String json = Network.get(url, true);
				Gson gson = new Gson();
				// Any exception, from the request or from Gson parsing, ends in the catch and
				// yields null.
				return gson.fromJson(json, Feed.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				if (!isFirst) {
					pageNumber--;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Feed feed) {
			super.onPostExecute(feed);
			// A null feed leaves summary untouched, but the spinner, the refresh header and the
			// footer are still reset below.
			if (feed != null) {
				summary.setFeedItem(isFirst, feed);
			}
			pbMural.setVisibility(View.GONE);
			prlvMural.onRefreshComplete();
			footerView.setVisibility(View.GONE);

			// Conteúdo não obtido
			if (summary == null || summary.getFeedItens() == null) {
				prlvMural.setVisibility(View.GONE);
				tvMuralEmpty.setVisibility(View.VISIBLE);
			} else {
				// The adapter is created and attached only once. Later results only notify it.
				if (adapter == null) {
					adapter = new Adapter();
					prlvMural.setAdapter(adapter);
				}

				// An empty list shows the message while the list stays visible, so pull-to-refresh
				// still works.
				if (summary.getFeedItens().size() == 0) {
					tvMuralEmpty.setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Objeto para concordar ou discordar de uma opinião
	 * 
	 */
	class AgreeOrDisagree extends AsyncTask<ClickAgreeOrDisagree, Void, Boolean> {

		FeedItem feedItem;

		public AgreeOrDisagree(FeedItem feedItem) {
			this.feedItem = feedItem;
		}

		@Override
		protected Boolean doInBackground(ClickAgreeOrDisagree... params) {
			try {
				// Only the first argument is used; callers pass exactly one action.
				ClickAgreeOrDisagree action = params[0];
				// Cancelling deletes the agreement, lowers the count matching the action and sets
				// the neutral type. The counts change only after the request returns without
				// throwing.
				if (action == ClickAgreeOrDisagree.CancelAgree || action == ClickAgreeOrDisagree.CancelDisagree) {
					Network.delete(String.format("opinion/%s/agreement", feedItem.getId()), true);
					if (action == ClickAgreeOrDisagree.CancelAgree) {
						feedItem.setAgreeCount(feedItem.getAgreeCount() - 1);
					} else {
						feedItem.setDisagreeCount(feedItem.getDisagreeCount() - 1);
					}
					feedItem.setUserAgreementType("INDIFFERENT");
				} else if (action == ClickAgreeOrDisagree.Agree) {
					Network.post(String.format("opinion/%s/agreement/agree", feedItem.getId()), true);
					// Moving from disagree to agree also takes back the old vote. Example: agree
					// 2, disagree 1 with the user disagreeing becomes agree 3, disagree 0.
					if (feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE")) {
						feedItem.setDisagreeCount(feedItem.getDisagreeCount() - 1);
					}
					feedItem.setAgreeCount(feedItem.getAgreeCount() + 1);
					feedItem.setUserAgreementType("AGREE");
				} else if (action == ClickAgreeOrDisagree.Disagree) {
					Network.post(String.format("opinion/%s/agreement/disagree", feedItem.getId()), true);
					// Same switch in the other direction: an existing agree is removed before
					// disagree is counted.
					if (feedItem.getUserAgreementType().equalsIgnoreCase("AGREE")) {
						feedItem.setAgreeCount(feedItem.getAgreeCount() - 1);
					}
					feedItem.setUserAgreementType("DISAGREE");
					feedItem.setDisagreeCount(feedItem.getDisagreeCount() + 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// On failure the item is left as it was and no redraw happens.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Redraws rows from the FeedItem objects that were updated in doInBackground.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Objeto para curtir ou descurtir uma publicação
	 * 
	 */
	class Like extends AsyncTask<Void, Void, Boolean> {

		FeedItem feedItem;

		public Like(FeedItem feedItem) {
			this.feedItem = feedItem;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Toggles from the current flag: DELETE to unlike, POST to like, with the count
				// moved by one. Example: liked with 4 likes becomes not liked with 3.
				if (feedItem.getLikedByUser()) {
					Network.delete(String.format("post/%s/like", feedItem.getId()), true);
					feedItem.setLikedByUser(false);
					feedItem.setLikesCount(feedItem.getLikesCount() - 1);
				} else {
					Network.post(String.format("post/%s/like", feedItem.getId()), true);
					feedItem.setLikedByUser(true);
					feedItem.setLikesCount(feedItem.getLikesCount() + 1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Redraws only on success; after a failure the flag and count are unchanged.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Objeto para remover uma opinião ou publicação
	 * 
	 */
	class RemoveOpinionComment extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;
		FeedItem feedItem;

		public RemoveOpinionComment(FeedItem feedItem) {
			this.feedItem = feedItem;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog is dismissed in onPostExecute whether or not the removal
			// succeeded.
			progressDialog = ProgressDialog.show(act, null, "Removendo...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Opinions and posts are removed through different endpoints, chosen by feed type.
				boolean isOpinion = (feedItem.getFeedType().equals("OPINION"));
				if (isOpinion) {
					Network.delete(String.format("opinion/%s", feedItem.getId()), true);
				} else {
					String usr = String.format("post/%s", feedItem.getId());
					Network.delete(usr, true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {
				// Removes the entry whose id matches the deleted item from summary's shared list,
				// so the adapter's count drops with it.
				List<FeedItem> lFeedItem = summary.getFeedItens();
				for(int i = 0; i < lFeedItem.size(); i++){
					if(feedItem.getId().intValue() == lFeedItem.get(i).getId().intValue()){
						lFeedItem.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
			}

			// Checked after every attempt, so removing the last item shows the empty message.
			if (summary.getFeedItens().size() == 0) {
				tvMuralEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
}
