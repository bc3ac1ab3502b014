/*
 * Builds a place's opinion screen: a pull-to-refresh list of feed items, a positive/negative
 * recommendation summary, and the action bar handed to Summary. Load's constructor clears four
 * status flags and starts GetOpinions and GetCount. Those two background tasks write loaded/opns
 * and their flags, while Load polls the flags off the UI thread, then swaps loaded into feed and
 * creates or refreshes the Adapter. AgreeOrDisagree and RemoveOpinionComment call the server, then
 * edit the shown FeedItems in place and redraw. The flags, loaded and opns are written on
 * background threads and read on the UI thread.
 */
package br.com.draririx.view;

import android.annotation.SuppressLint;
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

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;
import br.com.draririx.UIImage;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadProfilePlace;
import br.com.draririx.bo.Feed;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.Opns;
import br.com.draririx.bo.Place;
import br.com.draririx.helper.Enum;
import br.com.draririx.helper.Enum.BackLikes;
import br.com.draririx.helper.Enum.ClickAgreeOrDisagree;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase;
import br.com.draririx.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import br.com.draririx.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;

import java.util.List;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class Opinions extends LinearLayout {

	// Created only by the first load that yields a non-null feed; later loads, votes and removals
	// just call notifyDataSetChanged on it.
	Adapter adapter;
	// The list the Adapter reads. It changes only on the UI thread in Load.onPostExecute, while
	// GetOpinions parses each new result into loaded from a background thread.
	Feed feed;
	Feed loaded;
	// Set by GetCount. A null value or a zero count is treated as no opinions by both setGraphics
	// and Load.onPostExecute.
	Opns opns;
	
	// The ok flags mean a request succeeded and the done flags mean it finished either way. Load
	// resets all four before starting the two requests.
	boolean feedOk = false;
	boolean countOk = false;
	boolean feedDone = false;
	boolean countDone = false;
	
	AppOnPlaces appOnPlaces;
	UIMain uiMain;
	Summary summary;
	
	Place place;
	
	TextView tvEmptyPublish;
	ProgressBar pbOpinions;
	LinearLayout llOpinionsResume;
	TextView tvOpinioes;
	ProgressBar pbCountRecommend;
	TextView tvCountRecommend;
	ProgressBar pbCountWouldNotRecommend;
	TextView tvCountWouldNotRecommend;
	PullToRefreshListView prlvOpinions;
	
	// The constructor inflates the layout into this view, binds the widgets and wires
	// pull-to-refresh. It then starts the first load and pushes the action bar. The place is read
	// from summary once, here.
	public Opinions(UIMain context, Summary summary) {
		super(context);
		
		this.appOnPlaces = ((AppOnPlaces) context.getApplication());
		this.uiMain = context;
		this.summary = summary;
		
		this.place = summary.getPlace();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_opinions,  this, true);
		
		tvEmptyPublish = (TextView) findViewById(R.id.tvEmptyOpinions);
		pbOpinions = (ProgressBar) findViewById(R.id.pbOpinions);
		llOpinionsResume = (LinearLayout) findViewById(R.id.llOpinionsResume);
		tvOpinioes = (TextView) findViewById(R.id.tvOpinioes);
		pbCountRecommend = (ProgressBar) findViewById(R.id.pbCountRecommend);
		tvCountRecommend = (TextView) findViewById(R.id.tvCountRecommend);
		pbCountWouldNotRecommend = (ProgressBar) findViewById(R.id.pbCountWouldNotRecommend);
		tvCountWouldNotRecommend = (TextView) findViewById(R.id.tvCountWouldNotRecommend);
		prlvOpinions = (PullToRefreshListView) findViewById(R.id.prlvOpinions);
		prlvOpinions.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOpinions();
            }
        });
		
		loadOpinions();
		setCustomView();
	}
	
	// Each call builds a new Load, whose constructor itself starts a fresh pair of request tasks.
	private void loadOpinions() {
		new Load().execute();
	}
	
	// Bar values are integer percentages of the total. For example, 3 negative out of 8 gives 300
	// / 8 = 37, and 5 positive gives 500 / 8 = 62. Any exception, such as a null summary object,
	// is printed and ignored. This method only hides the summary block; Load.onPostExecute is what
	// shows it.
	private void setGraphics() {
		try {
			if(opns == null || opns.getSummaryOpinions().getCount() == 0) {
				
				llOpinionsResume.setVisibility(GONE);
				tvEmptyPublish.setVisibility(VISIBLE);
				
			} else {
				tvEmptyPublish.setVisibility(GONE);  
				
				pbCountWouldNotRecommend.setProgress( ( opns.getSummaryOpinions().getCountNegativeRecommendation() * 100) / opns.getSummaryOpinions().getCount()  );
				pbCountRecommend.setProgress(( opns.getSummaryOpinions().getCountPositiveRecommendation() * 100) / opns.getSummaryOpinions().getCount() );
				
				tvCountRecommend.setText(Integer.toString(opns.getSummaryOpinions().getCountPositiveRecommendation()));
				tvCountWouldNotRecommend.setText(Integer.toString(opns.getSummaryOpinions().getCountNegativeRecommendation()));
			}
		}catch(Exception ex){ 	ex.printStackTrace();}
	}
	
	// The left slot becomes a menu toggle when the place is participating, and a back button
	// otherwise. The title shows the place name only when it is non-empty. The right icon opens
	// the post-opinion screen through summary.
	public void setCustomView() {
		View v = Layouts.Inflate(uiMain, R.layout.action_bar_5);
		
		LinearLayout llItemLeft = (LinearLayout) v.findViewById(R.id.llItemLeft);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ImageView ivActionTwo = (ImageView) v.findViewById(R.id.ivActionTwo);
		
		if(summary.getPlace().getParticipating()) {
			
			View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);
			
			llItemLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uiMain.toggle();
				}
			});
			
			// Replaces whatever the left slot held with the inflated menu_count view.
			llItemLeft.removeAllViewsInLayout();
			llItemLeft.addView(viewMenu);
			
		} else {
			ImageView ivActionOne = (ImageView) v.findViewById(R.id.ivActionOne);
			
			ivActionOne.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uiMain.back();
				}
			});
		}
		
		if(place != null && ! Utils.StringIsNullOrEmpty(place.getName()))
			tvTitle.setText(place.getName());
		
		ivActionTwo.setImageResource(R.drawable.write);
		ivActionTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				summary.showPostOpinions();
			}
		});
		
		summary.setCustomView(v);
	}
	
	// Every row is inflated fresh and convertView is ignored, which is what the ViewHolder lint
	// suppression on the class covers.
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feed.getFeedItens().size();
		}

		@Override
		public Object getItem(int position) {
			return feed.getFeedItens().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedItem feedItem = feed.getFeedItens().get(position);

			final boolean isOpinion = feedItem.getFeedType().equals("OPINION");
			
			// A feed type of exactly "OPINION" uses the opinion row layout; every other type uses
			// the mural layout.
			View v = Layouts.Inflate(uiMain, isOpinion ? R.layout.adapter_opinion : R.layout.adapter_mural);

			ImageView ivRecommend = (ImageView) v.findViewById(R.id.ivRecommend);
			TextView tvRecommendName = (TextView) v.findViewById(R.id.tvRecommendName);
			TextView tvRecommendTime = (TextView) v.findViewById(R.id.tvRecommendTime);
			ImageView ivIsRecommend = (ImageView) v.findViewById(R.id.ivIsRecommend);
			TextView tvIsRecommend = (TextView) v.findViewById(R.id.tvIsRecommend);
			TextView tvRecommendText = (TextView) v.findViewById(R.id.tvRecommendText);
			
			ImageView ivImage = (ImageView) v.findViewById(R.id.ivImage);
			ImageView ivDelete = (ImageView) v.findViewById(R.id.ivDelete);
			
			// The photo is shown only when a URL is present. If loading throws, the image is
			// hidden again. Tapping it opens UIImage with the URL under the "image" extra.
			if( ! Utils.StringIsNullOrEmpty(feedItem.getPhotoUrl())) {
				try {
					ivImage.setVisibility(View.VISIBLE);
					
					ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getPhotoUrl(), ivImage);
					
					ivImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(uiMain, UIImage.class);
							intent.putExtra("image", feedItem.getPhotoUrl());
							uiMain.startActivity(intent);	
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ivImage.setVisibility(View.GONE);
				}
			}
			
			LinearLayout llOpinionCount = (LinearLayout) v.findViewById(R.id.llOpinionCount);
			TextView tvAgreeCount = (TextView) v.findViewById(R.id.tvAgreeCount);
			TextView tvDisagreeCount = (TextView) v.findViewById(R.id.tvDisagreeCount);
			
			LinearLayout llAgree = (LinearLayout) v.findViewById(R.id.llAgree);
			ImageView ivAgree = (ImageView) v.findViewById(R.id.ivAgree);
			TextView tvAgree = (TextView) v.findViewById(R.id.tvAgree);
			
			LinearLayout llDisagree = (LinearLayout) v.findViewById(R.id.llDisagree);
			ImageView ivDisagree = (ImageView) v.findViewById(R.id.ivDisagree);
			TextView tvDisagree = (TextView) v.findViewById(R.id.tvDisagree);
			
			String text = "";
			
			// Any type containing "POSITIVE" gets the green recommend style; every other type,
			// including unknown ones, gets the red one.
			if(feedItem.getType().contains("POSITIVE")) {
				ivIsRecommend.setImageResource(R.drawable.ic_recommend);
				text = "Recomendo";
				tvIsRecommend.setText(text);
				tvIsRecommend.setTextColor(Color.parseColor("#45A465"));
			} else {
				ivIsRecommend.setImageResource(R.drawable.ic_not_recommend);
				text = "Não recomendo";
				tvIsRecommend.setText(text);
				tvIsRecommend.setTextColor(Color.parseColor("#D90000"));
			}
			
			// The count line shows only when at least one agree or disagree exists. The suffix is
			// singular only for exactly 1. For example, agree 1 and disagree 0 render as "1
			// concordou" and "0 discordaram".
			if((feedItem.getAgreeCount() > 0) || (feedItem.getDisagreeCount() > 0)) {
				llOpinionCount.setVisibility(View.VISIBLE);
				
				boolean agreeIsPlural = feedItem.getAgreeCount() == 0 || feedItem.getAgreeCount() > 1;
				boolean disagreeIsPlural = feedItem.getDisagreeCount() == 0 || feedItem.getDisagreeCount() > 1;
			    
				tvAgreeCount.setText(String.format("%s concord", feedItem.getAgreeCount()) + (agreeIsPlural ? "aram" : "ou"));
				tvDisagreeCount.setText(String.format("%s discord", feedItem.getDisagreeCount()) + (disagreeIsPlural ? "aram" : "ou"));
				
				tvAgreeCount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(feedItem.getAgreeCount() > 0) {
							
							// Puts the opinion id, the agree flag and the back target into
							// summary's shared extra map, then hands that map to OpinionsList.
							summary.getExtra().put(OpinionsList.ID_OPINION, feedItem.getId());
							summary.getExtra().put(OpinionsList.IS_AGREE, true);
							summary.getExtra().put(BackLikes.class.toString(), BackLikes.Opinions);
							uiMain.switchContent(new OpinionsList(uiMain, summary.getExtra())); 
						}
					}
				});
				
				tvDisagreeCount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(feedItem.getDisagreeCount() > 0) {
							
							summary.getExtra().put(OpinionsList.ID_OPINION, feedItem.getId());
							summary.getExtra().put(OpinionsList.IS_AGREE, false);
							summary.getExtra().put(BackLikes.class.toString(), BackLikes.Opinions);
							uiMain.switchContent(new OpinionsList(uiMain, summary.getExtra())); 
						}
					}
				});
				
			} else {
				llOpinionCount.setVisibility(View.GONE);
			}
			
			// The vote controls show only when the place reports the user within participate
			// range. Icons and labels follow the current agreement type: "AGREE", "DISAGREE", or
			// any other value shown as neutral.
			if (summary.getPlace().getInParticipateRange()) {
				v.findViewById(R.id.llEdit).setVisibility(View.VISIBLE);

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
						// Tapping the side the user already chose cancels that choice; otherwise
						// the vote goes to this side.
						if (!feedItem.getUserAgreementType().equalsIgnoreCase("AGREE")) {
							new AgreeOrDisagree(feedItem).execute(ClickAgreeOrDisagree.Agree);
						} else {
							new AgreeOrDisagree(feedItem).execute(ClickAgreeOrDisagree.CancelAgree);
						}
					}
				});

				llDisagree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE")) {
							new AgreeOrDisagree(feedItem).execute(ClickAgreeOrDisagree.Disagree);
						} else {
							new AgreeOrDisagree(feedItem).execute(ClickAgreeOrDisagree.CancelDisagree);
						}
					}
				});
			
			} else {
				v.findViewById(R.id.llEdit).setVisibility(View.GONE);
			}
			
			// Items by other users get an alert icon that opens Report. The logged user's own
			// items get a delete action behind a confirmation dialog.
			if(feedItem.getCreator().getId() != appOnPlaces.getUserLogged().getProfile().getId()) {
				
				// The view id carries the item position for the report click
				ivDelete.setId(position);
				ivDelete.setImageResource(R.drawable.ic_alert);
				ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is looked up by position in the current feed at click time, not
						// by the feedItem captured when the row was drawn.
						summary.extra.put(FeedItem.class.toString(), feed.getFeedItens().get(v.getId()));
						uiMain.switchContent(new Report(uiMain, summary.extra));
					}
				});
				
			} else {
				ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The question's ending depends on whether the row is an opinion or a
						// post.
						String message = "Deseja remover est" + (isOpinion ? "a opinião?" : "a publicação?");
						
						MessageBox.showAndReturn(uiMain, message, "Atenção", android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new RemoveOpinionComment(feedItem).execute();
								}
							})
							.setNegativeButton("Não", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();	
					}
				});
			}
			
			// The creator's photo is always requested. A tap anywhere on the row opens the
			// creator's profile with the Mural back target.
			ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getCreator().getPhotoUrl(), ivRecommend);
			
			tvRecommendName.setText(feedItem.getCreator().getName());
			tvRecommendText.setText(feedItem.getText());
			tvRecommendTime.setText(Utils.getDateFormatted(feedItem.getCreationDate(), "dd/MM/yyyy"));
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new LoadProfilePlace(uiMain, summary.getPlace(), Enum.BackProfile.Mural).execute(feedItem.getCreator().getId());
				}
			});
			
			return v;
		}

	}
	
	class Load extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * This runs on the thread that creates the task, so the flags are cleared before either
		 * request task starts.
		 */
		public Load() {
			
			feedOk = false;
			countOk = false;
			feedDone = false;
			countDone = false;
			
			new GetOpinions().execute();
			new GetCount().execute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Waits until one of the two requests has succeeded, or both have failed
				while(true) {
					// The loop exits once either request has succeeded, or once both are done. For
					// example, if opinions fails while count is pending, it keeps waiting; if
					// count then fails too, both are done and it exits. When it exits on one
					// success, the other request may still be running. It returns true in both
					// cases.
					if(! feedOk && !countOk && !(feedDone && countDone)) {
						Utils.Sleep(500);
					} else {
						return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The summary bars are drawn from whatever opns holds at this moment.
			setGraphics();
			
			// GetOpinions leaves loaded untouched on failure, so a failed refresh keeps the
			// previous feed. On the first load, that previous feed is null.
			feed = loaded;
			if(adapter == null && feed != null) {
				adapter = new Adapter();
				prlvOpinions.setAdapter(adapter);
				
			} else if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			// The summary block and its heading are visible only when the count is above zero.
			if((opns == null) || (opns.getSummaryOpinions().getCount() == 0)) {
				llOpinionsResume.setVisibility(View.GONE);
				tvOpinioes.setVisibility(View.GONE);
			} else {
				llOpinionsResume.setVisibility(View.VISIBLE);
				tvOpinioes.setVisibility(View.VISIBLE);
			}
			
			// Stops the pull-to-refresh indicator and hides the initial progress bar, whatever the
			// outcome.
			prlvOpinions.onRefreshComplete();
			pbOpinions.setVisibility(View.GONE);
		}
	}

	class GetOpinions extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fetches the place's opinion feed as JSON and parses it into a Feed. Any failure
				// leaves loaded unchanged.
				loaded = new Gson().fromJson(Network.get(String.format("place/%s/feed/opinion", summary.getPlace().getId()), true), Feed.class);
				feedOk = true;
			} catch (Exception e) { feedOk = false; }
			// feedOk is set before feedDone, so once the poll sees done, ok already holds the
			// outcome.
			feedDone = true;
			return null;
		}		
	}
	
	class GetCount extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fetches the place's opinion summary into opns. On failure, opns keeps its prior
				// value.
				opns = new Gson().fromJson(Network.get(String.format("place/%s/feed/summaryOpinion", summary.getPlace().getId()), true), Opns.class);
				countOk = true;
			} catch(Exception ex){ countOk = false; }
			// countOk is set before countDone, matching the order the poll relies on.
			countDone = true;
			return null;
		}
	}
	
	// Sends one vote action to the server, then updates the item's counts and agreement type
	// locally instead of reloading the feed.
	class AgreeOrDisagree extends AsyncTask<ClickAgreeOrDisagree, Void, Boolean> {

		FeedItem feedItem;
		ClickAgreeOrDisagree clickAgreeOrDisagree;

		public AgreeOrDisagree(FeedItem feedItem) {
			this.feedItem = feedItem;
		}

		@Override
		protected Boolean doInBackground(ClickAgreeOrDisagree... params) {
			try {
				clickAgreeOrDisagree = params[0];

				// Both cancel actions use the same DELETE on the opinion's agreement.
				if (clickAgreeOrDisagree == ClickAgreeOrDisagree.CancelAgree || clickAgreeOrDisagree == ClickAgreeOrDisagree.CancelDisagree) {
					Network.delete(String.format("opinion/%s/agreement", feedItem.getId()), true);

				} else if (clickAgreeOrDisagree == ClickAgreeOrDisagree.Agree) {
					Network.post(String.format("opinion/%s", feedItem.getId() + "/agreement/agree"), true);

				} else if (clickAgreeOrDisagree == ClickAgreeOrDisagree.Disagree) {
					Network.post(String.format("opinion/%s", feedItem.getId() + "/agreement/disagree"), true);
				}
				
				return true;
			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Counts change only after the server call returns without an exception. For example,
			// a user on "DISAGREE" with agree 2 and disagree 3 who taps agree ends with disagree
			// 2, agree 3 and type "AGREE". Either cancel sets the type to "INDIFFERENT".
			if (result) {
				if (clickAgreeOrDisagree == ClickAgreeOrDisagree.CancelAgree) {
					feedItem.setAgreeCount(feedItem.getAgreeCount() - 1);
					feedItem.setUserAgreementType("INDIFFERENT");
				} else if (clickAgreeOrDisagree == ClickAgreeOrDisagree.CancelDisagree) {
					feedItem.setDisagreeCount(feedItem.getDisagreeCount() - 1);
					feedItem.setUserAgreementType("INDIFFERENT");
				}

				else if (clickAgreeOrDisagree == ClickAgreeOrDisagree.Agree) {

					if (feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE"))
						feedItem.setDisagreeCount(feedItem.getDisagreeCount() - 1);

					feedItem.setAgreeCount(feedItem.getAgreeCount() + 1);
					feedItem.setUserAgreementType("AGREE");
				} else if (clickAgreeOrDisagree == ClickAgreeOrDisagree.Disagree) {

					if (feedItem.getUserAgreementType().equalsIgnoreCase("AGREE"))
						feedItem.setAgreeCount(feedItem.getAgreeCount() - 1);

					feedItem.setUserAgreementType("DISAGREE");
					feedItem.setDisagreeCount(feedItem.getDisagreeCount() + 1);
				}

				setGraphics();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	// Shows a blocking progress dialog, then deletes the item through the opinion or post endpoint
	// depending on its feed type. On success it drops the item from feed by id.
	class RemoveOpinionComment extends AsyncTask<Void, Void, Boolean> {
		
		FeedItem feedItem;
		ProgressDialog progressDialog;
		
		public RemoveOpinionComment(FeedItem feedItem) {
			this.feedItem = feedItem;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(uiMain, null,"Removendo...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				boolean isOpinion = feedItem.getFeedType().equals("OPINION");
				
				if (isOpinion){
					Network.delete(String.format("opinion/%s", feedItem.getId()), true);
					
				} else {
					Network.delete(String.format("post/%s", feedItem.getId()), true);
				}
				
				return true;
				
			} catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			if(result) {
				List<FeedItem> lFeedItem = feed.getFeedItens();
				
				for (int i = 0; i < lFeedItem.size() ; i++) {
					// Ids are compared by int value, so distinct boxed objects with the same id
					// still match.
					if(feedItem.getId().intValue() == lFeedItem.get(i).getId().intValue()) {
						lFeedItem.remove(i);
					}
				}
				
				setGraphics();
				adapter.notifyDataSetChanged();
			}
			
			// This runs whether or not the removal succeeded; it shows the empty message once the
			// list has no items.
			if(feed.getFeedItens().size() == 0)
				tvEmptyPublish.setVisibility(VISIBLE);
		}
		
	}
}
