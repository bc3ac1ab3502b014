/*
 * Shows a profile screen, either for the logged-in user (no Extra) or for a Participant carried in
 * the Extra, and hides each detail row whose value is empty. For the user's own profile it also
 * shows the edit and preferences buttons and starts LoadPosts, which fetches "user/me/perfil" in
 * the background and hands the parsed UserPosts to adapter. adapter rebuilds llPosts with one row
 * per feed item, built by createFeedItem. Deleting a row asks for confirmation and then runs
 * RemoveOpinionComment, which deletes the item on the server, removes it from the shared userPosts
 * array and calls adapter again. Like and AgreeOrDisagree change a FeedItem's counters after a
 * server call and then call notifyDataSetChanged, which rebinds the existing rows by index.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIConfiguration;
import br.com.draririx.UIImage;
import br.com.draririx.UIImageList;
import br.com.draririx.UIMain;
import br.com.draririx.UISplash;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.Profile;
import br.com.draririx.bo.UserPosts;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.ClickAgreeOrDisagree;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowProfile extends LLBase {
	
	ImageView ivProfile;
	
	TextView tvStatus;
	
	TextView tvNumberPhotos;
	
	LinearLayout llRelationship;
	TextView tvRelationship;
	
	LinearLayout llBirthday;
	TextView tvAge;
	
	LinearLayout llEntrepreneur;
	TextView tvEntrepreneur;
	
	LinearLayout llMyProfile;
	
	Button btEditProfile;
	
	Button btPreferences;
	 
	ImageView ivRelationShip;
	
	LinearLayout llPosts;
	
	ProgressBar pbLoadPosts;
	
	/**
	 * Set only when the constructor gets no Extra; every display value is then read from it
	 * instead of from participant.
	 */
	Profile profile;
	
	Participant participant;
	
	/**
	 * The last result passed to adapter. notifyDataSetChanged and RemoveOpinionComment read and
	 * change it, so they need adapter to have run first with a non-null value.
	 */
	UserPosts userPosts;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles the result of the UIConfiguration screen opened from the action bar: app state
		// is cleared and the app restarts at the splash. finish() keeps Back from returning to
		// this stale screen.
		if (requestCode == UIConfiguration.REQUEST_CODE && resultCode == UIConfiguration.RESULT) {
			Configuration.appOnPlaces.clearAll();
			uiMain.startActivity(new Intent(uiMain, UISplash.class));
			uiMain.finish();
		}
	}
    
	/**
	 * Construtor
	 * @param uiMain
	 * @param extra
	 */
	public ShowProfile(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_my_profile, extra);
		
		// No Extra means the logged-in user's own profile. Otherwise the Participant is looked up
		// under its class name as the key.
		if (extra == null) {
			profile = appOnPlaces.getUserLogged().getProfile();
		} else {
			participant = extra.get(Participant.class.toString(), Participant.class);
		}
		
		ivProfile = (ImageView) findViewById(R.id.ivProfile);
		
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		
		tvNumberPhotos = (TextView) findViewById(R.id.tvNumberPhotos);
		
		llRelationship = (LinearLayout) findViewById(R.id.llRelationship);
		tvRelationship = (TextView) findViewById(R.id.tvRelationship);
		
		llBirthday = (LinearLayout) findViewById(R.id.llBirthday);
		tvAge = (TextView) findViewById(R.id.tvAge);
		
		llEntrepreneur = (LinearLayout) findViewById(R.id.llEntrepreneur);
		tvEntrepreneur = (TextView) findViewById(R.id.tvEntrepreneur);
		
		llMyProfile = (LinearLayout) findViewById(R.id.llMyProfile);
		
		btEditProfile = (Button) findViewById(R.id.btEditProfile);
		
		btPreferences = (Button) findViewById(R.id.btPreferences);
		
		llPosts = (LinearLayout) findViewById(R.id.llPosts);
		
		pbLoadPosts = (ProgressBar) findViewById(R.id.pbLoadPosts);
		
		// Each value comes from participant when one is present. The two sources differ in shape:
		// participant photos are an array, while profile photos are a list.
		String photo = participant != null ? participant.getPhotoUrl() : profile.getPhotoUrl();
		
		String status = participant != null ? participant.getBio() : profile.getBio();
		
		int number = 0;
		
		// If the photo collection is null, the exception is swallowed and the count stays 0.
		try {
			number = participant != null ? participant.getPhotos().length : profile.getPhotos().size();
		} catch (Exception ex) {}
		
		int age = participant != null ? participant.getAge() : profile.getAge();
		
		String occupation = participant != null ? participant.getOccupation() : profile.getOccupation();
		
		String relationship = participant != null ? participant.getMaritalStatus() : profile.getMaritalStatus();

		ImageDownloader.getInstance(uiMain).downloadPicasso(photo, ivProfile);

		tvStatus.setText(status);
		
		tvNumberPhotos.setText(Integer.toString(number));
		
		// An age of 0 counts as unknown and hides the birthday row. For example, 25 is shown as
		// "25 anos".
		if (age == 0) {
			llBirthday.setVisibility(View.GONE);
		} else {
			tvAge.setText(Integer.toString(age) + " anos");
			llBirthday.setVisibility(View.VISIBLE);
		}
		
		// A null or empty value hides the whole row rather than showing a blank label.
		if (Utils.StringIsNullOrEmpty(relationship)) {
			llRelationship.setVisibility(View.GONE);
		} else {
			tvRelationship.setText(relationship);
			llRelationship.setVisibility(View.VISIBLE);
		}
		
		if (Utils.StringIsNullOrEmpty(occupation)) {
			llEntrepreneur.setVisibility(View.GONE);
		} else {
			tvEntrepreneur.setText(occupation);
			llEntrepreneur.setVisibility(View.VISIBLE);
		}
		
		ivProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The profile list is copied into an array, and a null collection becomes an empty
				// array, so Arrays.asList below always gets a non-null array.
				String[] photos = participant != null ? participant.getPhotos() 
						: profile.getPhotos() == null ? null : profile.getPhotos().toArray((new String[profile.getPhotos().size()]));
				if (photos == null)
					photos = new String[0];
					
	    		Intent intent = new Intent(uiMain, UIImageList.class);
	    		// The Facebook user extra always comes from the logged-in user's profile, even
	    		// when a participant's photos are shown.
	    		intent.putExtra (UIImageList.FACEBOOK_USER, appOnPlaces.getUserLogged().getProfile().getFacebookUser());
	    		intent.putExtra (UIImageList.IMAGES, new ArrayList<String>(Arrays.asList(photos)));
	    		uiMain.startActivity(intent);
			}
		});
		
		// Editing and preferences are offered only on the user's own profile.
		if (participant == null) {
			llMyProfile.setVisibility(View.VISIBLE);
			
			btEditProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 uiMain.switchContent(new ProfileEdit(uiMain));
				}
			});
			
			btPreferences.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					uiMain.switchContent(new Preferences (uiMain, false));
				}
			});
			
		} else
			llMyProfile.setVisibility(View.GONE);
		
		// user/me/perfil traz só os posts do usuário logado
		if (participant == null)
			new LoadPosts().execute();
		else
			pbLoadPosts.setVisibility(View.GONE);
		
		setCustomView();
	}
	
	/**
	 * Replaces every row in llPosts: it stores the data, hides the spinner, then adds either a "no
	 * posts" label or one freshly inflated row per feed item. The rows are added in array order,
	 * and notifyDataSetChanged relies on that index match.
	 */
	private void adapter(UserPosts userPosts) {
		
		this.userPosts = userPosts;
		
		llPosts.removeAllViewsInLayout();
		
		pbLoadPosts.setVisibility(View.GONE);
		
		// The null check on userPosts comes first, so a failed load (null) reaches the placeholder
		// branch without dereferencing it.
		if (userPosts == null || userPosts.getProfile().getFeedItens() == null || userPosts.getProfile().getFeedItens().length == 0) {
			
			TextView tvNotFound = new TextView(uiMain);
			tvNotFound.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tvNotFound.setText("Não existem posts");
			tvNotFound.setGravity(Gravity.CENTER);
			
			llPosts.addView(tvNotFound);
			
		} else {
			
			for (int x = 0; x < userPosts.getProfile().getFeedItens().length; x++)
				llPosts.addView(createFeedItem(userPosts.getProfile().getFeedItens(), x, false));
		}
	}
	
	/**
	 * Rebinds each existing row in place using the current counters. It needs userPosts to be set
	 * and llPosts to hold at least as many children as there are feed items.
	 */
	private void notifyDataSetChanged() {
		
		for (int x = 0; x < userPosts.getProfile().getFeedItens().length; x++)
			createFeedItem(userPosts.getProfile().getFeedItens(), x, true);
	}
	
	/**
	 * With update true, the row at the same index in llPosts is reused and rebound. Otherwise a
	 * new, unattached row is inflated and the caller must add it.
	 */
	private View createFeedItem(final FeedItem[] feedItens, int position, boolean update) {
	
		final FeedItem feedItem = feedItens[position];
		final boolean isOpinion = feedItem.getFeedType().equals("OPINION");
		
		View view = null;
		
		if (update)
			view = (View)llPosts.getChildAt(position);
		else
			view = Layouts.Inflate(uiMain, R.layout.adapter_my_posts);
		
		ImageView ivRecommend        = (ImageView) view.findViewById(R.id.ivRecommend);
        TextView  tvRecommendName    = (TextView)  view.findViewById(R.id.tvRecommendName);
        TextView  tvRecommendTime    = (TextView)  view.findViewById(R.id.tvRecommendTime);
        ImageView ivIsRecommend      = (ImageView) view.findViewById(R.id.ivIsRecommend);
        TextView  tvIsRecommend      = (TextView)  view.findViewById(R.id.tvIsRecommend);
        TextView  tvRecommendText    = (TextView)  view.findViewById(R.id.tvRecommendText);
        ImageView ivImage            = (ImageView) view.findViewById(R.id.ivImage);	
        ImageView ivDelete           = (ImageView) view.findViewById(R.id.ivDelete);
        
        TextView  tvLocation         = (TextView)  view.findViewById(R.id.tvLocation);
        TextView  tvCount1           = (TextView)  view.findViewById(R.id.tvCount1);
        TextView  tvCount2           = (TextView)  view.findViewById(R.id.tvCount2);
        
        // The photo and its click-to-enlarge handler are set up only when the item has a photo
        // URL.
        if (!Utils.StringIsNullOrEmpty(feedItem.getPhotoUrl())) {
        	ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getPhotoUrl(), ivImage);
        	ivImage.setVisibility(View.VISIBLE);
        	
        	ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(uiMain, UIImage.class);
					intent.putExtra("image", feedItem.getPhotoUrl());
					uiMain.startActivity(intent);
				}
			});
        }
        
        // Opinion items show a recommend verdict plus agree/disagree counts. Every other feed type
        // shows like and comment counts.
        if (isOpinion) {
        	  // Any type string containing "POSITIVE" gets the green "Recomendo" badge. Anything
        	  // else gets the red "Não recomendo" badge.
        	  if (feedItem.getType().contains("POSITIVE")) {
                  ivIsRecommend.setImageResource(R.drawable.ic_recommend);	        	
          		  tvIsRecommend.setText("Recomendo");
          		  tvIsRecommend.setTextColor(Color.parseColor("#45A465"));
          	}
          	else {
                  ivIsRecommend.setImageResource(R.drawable.ic_not_recommend);	        	
          		  tvIsRecommend.setText("Não recomendo");
          		  tvIsRecommend.setTextColor(Color.parseColor("#D90000"));
          	}
          	
        	// plural form for zero or more than one
        	boolean contemplated1 = feedItem.getAgreeCount() == 0 ? true : feedItem.getAgreeCount() > 1;
        	boolean contemplated2 = feedItem.getDisagreeCount() == 0 ? true : feedItem.getDisagreeCount() > 1;
        	
        	
			// The suffix completes the verb: 1 gives "1 concordou", while 0 or 3 give "0
			// concordaram" and "3 concordaram".
			tvCount1.setText(String.format("%s concord", feedItem.getAgreeCount()) + (contemplated1 ? "aram" : "ou"));
			
			tvCount2.setText(String.format("%s discord", feedItem.getDisagreeCount()) + (contemplated2 ? "aram" : "ou"));
        } else {
        	boolean contemplated1 = feedItem.getLikesCount() == 0 ? true : feedItem.getLikesCount() > 1;
        	boolean contemplated2 = feedItem.getCommentsCount() == 0 ? true : feedItem.getCommentsCount() > 1;
        	
        	// A count of 1 gives "1 curtida". A count of 0 or 2 gives "0 curtidas" or "2
        	// curtidas"; comments follow the same rule.
        	tvCount1.setText(String.format("%s curtida", feedItem.getLikesCount()) + (contemplated1 ? "s" : ""));
			
			tvCount2.setText(String.format("%s comentário", feedItem.getCommentsCount()) + (contemplated2 ? "s" : ""));
        }
        
        tvLocation.setText(feedItem.getPlaceName());
        
        ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The shared prefix plus the suffix form either "esta opinião?" or "esta
				// publicação?".
				String message = "Deseja remover es" + (isOpinion ? "ta opinião?" : "ta publicação?");
				
				// Only the positive button starts the removal; the negative button just closes the
				// dialog.
				MessageBox.showAndReturn (uiMain, message,  "Atenção", android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RemoveOpinionComment(
								feedItem
								).execute();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
        
		ImageDownloader.getInstance(uiMain).downloadPicasso(feedItem.getCreator().getPhotoUrl(), ivRecommend);
        
        tvRecommendName.setText(feedItem.getCreator().getName());
        
        tvRecommendText.setText(feedItem.getText());
        
        // Shows the creation date as a relative time computed by Utils.getDateDifference.
        tvRecommendTime.setText(Utils.getDateDifference(feedItem.getCreationDate()));
        
        return view;
	}
	
	/**
	 * Método que seta menu
	 */
	public void setCustomView() {
	  	
		// Builds the custom action bar. The left item toggles the main screen through
		// uiMain.toggle(), and the options icon opens UIConfiguration for a result, which
		// onActivityResult handles.
		View view = Layouts.Inflate(uiMain, R.layout.action_bar_5);
		
    	LinearLayout llItemLeft = (LinearLayout) view.findViewById(R.id.llItemLeft);
    	
    	TextView tvTitle = (TextView)  view.findViewById(R.id.tvTitle);
    	
        ImageView ivActionTwo = (ImageView)  view.findViewById(R.id.ivActionTwo);
    
        View viewMenu = View.inflate(uiMain, R.layout.menu_count, null);
        
        llItemLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uiMain.toggle();
			}
		});
        
        // The left item's old content is swapped for menu_count. The click listener set above
        // stays on the container, so it still responds.
        llItemLeft.removeAllViewsInLayout();
        llItemLeft.addView(viewMenu);
    	
    	// The title is filled only for the own profile; a participant's screen keeps the layout's
    	// title.
    	if (profile != null)
    		tvTitle.setText(profile.getName());
    	
    	ivActionTwo.setImageResource(R.drawable.ico_options);
        ivActionTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	uiMain.startActivityForResult(new Intent(uiMain, UIConfiguration.class), UIConfiguration.REQUEST_CODE);
			}
		});
        
        ActionBar bar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		bar.setCustomView(view, layoutParams);
		// Passing only DISPLAY_SHOW_CUSTOM turns off the other display options, so the bar shows
		// just the custom view.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * Toggles the user's like on a post. When the post is already liked it sends DELETE to
	 * post/{id}/like and decrements the count; otherwise it sends POST and increments. The local
	 * state changes only after the request returns without an exception.
	 */
	class Like extends AsyncTask<Void, Void, Boolean> {
		
		FeedItem feedItem;
		
		public Like(FeedItem feedItem) {
			this.feedItem = feedItem;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean success = true; 
			
			try {
				if (feedItem.getLikedByUser()) {
					Network.delete(String.format("post/%s/like", feedItem.getId()), true);
					feedItem.setLikedByUser(false);
					feedItem.setLikesCount(feedItem.getLikesCount() - 1);
				} else {
					Network.post(String.format("post/%s/like", feedItem.getId()), true);
					feedItem.setLikedByUser(true);
					feedItem.setLikesCount(feedItem.getLikesCount() + 1);
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The rows are rebound only on success; on failure the screen keeps the old counts.
			if (result)
				notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies the agreement action passed as the first parameter. Either cancel action sends a
	 * DELETE but leaves the counters unchanged. Agree and Disagree post the choice, move a
	 * previous opposite vote, and record the new type. For example, with agree 2, disagree 1 and a
	 * previous type of DISAGREE, Agree gives agree 3, disagree 0 and type AGREE.
	 */
	class AgreeOrDisagree extends AsyncTask<ClickAgreeOrDisagree, Void, Boolean> {
		
		FeedItem feedItem;
		
		public AgreeOrDisagree(FeedItem feedItem) {
			this.feedItem = feedItem;
		}
		
		@Override
		protected Boolean doInBackground(ClickAgreeOrDisagree... params) {
			
			boolean success = true; 
			
			try {
				ClickAgreeOrDisagree paramAgreeOrDesagree = params[0];
				
				if (paramAgreeOrDesagree == ClickAgreeOrDisagree.CancelAgree || paramAgreeOrDesagree == ClickAgreeOrDisagree.CancelDisagree) {
					Network.delete(String.format("opinion/%s/agreement", feedItem.getId()), true);
				} else if (paramAgreeOrDesagree == ClickAgreeOrDisagree.Agree) {
					Network.post(String.format("opinion/%s/agreement/agree", feedItem.getId()), true);
					if (feedItem.getUserAgreementType().equalsIgnoreCase("DISAGREE"))
						feedItem.setDisagreeCount((feedItem.getDisagreeCount() - 1));
					feedItem.setAgreeCount(feedItem.getAgreeCount() + 1);
					feedItem.setUserAgreementType("AGREE");
				} else if (paramAgreeOrDesagree == ClickAgreeOrDisagree.Disagree) {
					Network.post(String.format("opinion/%s/agreement/disagree", feedItem.getId()), true);
					if (feedItem.getUserAgreementType().equalsIgnoreCase("AGREE"))
						feedItem.setAgreeCount((feedItem.getAgreeCount() - 1));
					feedItem.setUserAgreementType("DISAGREE");
					feedItem.setDisagreeCount(feedItem.getDisagreeCount() + 1);
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result)
				notifyDataSetChanged();
		}
	}
	
	/**
	 * Loads the logged-in user's posts. The spinner is shown before the request starts. Any
	 * failure in the request or in the Gson parsing yields null, and adapter then shows the empty
	 * placeholder.
	 */
	class LoadPosts extends AsyncTask<Void, Void, UserPosts> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pbLoadPosts.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected UserPosts doInBackground(Void... params) {
			
			UserPosts userPosts = null;
			
			try {
				String response = Network.get("user/me/perfil", true);
				Gson gson = new Gson();
				userPosts = gson.fromJson(response, UserPosts.class);
            } catch (Exception e) {}
			
			return userPosts;
		}
		
		@Override
		protected void onPostExecute(UserPosts result) {
			super.onPostExecute(result);
			// The error toast is shown in addition to the adapter call, so the list still leaves
			// its loading state.
			if (result == null)
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
			adapter(result);
		}
	}
	
	/**
	 * Deletes one feed item, behind a blocking progress dialog. Opinions use the opinion/{id}
	 * endpoint and other items use post/{id}. The item is then removed from userPosts so that
	 * adapter can rebuild the list without reloading from the server.
	 */
	class RemoveOpinionComment extends AsyncTask<Void, Void, Boolean> {
		
		FeedItem feedItem;
		ProgressDialog progressDialog;
		
		public RemoveOpinionComment(FeedItem feedItem) {
			this.feedItem = feedItem;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(uiMain, null, "Removendo...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean success = true;
			
			try {
				boolean isOpinion = feedItem.getFeedType().equals("OPINION");
				
				if (isOpinion) {
					Network.delete(String.format("opinion/%s", feedItem.getId()), true);
				} else {
					Network.delete(String.format("post/%s", feedItem.getId()), true);
				}
				
				// The array is copied into a mutable list so the matching entry can be removed,
				// and the shorter array is written back.
				List<FeedItem> lFeedItem = new ArrayList<FeedItem>(Arrays.asList(userPosts.getProfile().getFeedItens()));
				
				for (int i = 0; i < lFeedItem.size(); i ++)
					if (feedItem.getId().intValue() == lFeedItem.get(i).getId().intValue()) {
						lFeedItem.remove(i);
						userPosts.getProfile().setFeedItens(lFeedItem.toArray(new FeedItem[lFeedItem.size()]));
					}
				
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The dialog is dismissed whether or not the removal succeeded. The list is rebuilt
			// only on success.
			progressDialog.dismiss();
			
			if (result)
				adapter(userPosts);
		}
	}
}
