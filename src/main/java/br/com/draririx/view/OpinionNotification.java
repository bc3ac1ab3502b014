/*
 * Shows one opinion reached from the notifications screen, with its author, recommend flag,
 * agree/disagree counts and actions, and keeps that display in step with the user's own agreement.
 * The constructor takes the place and opinion out of the shared Extra, fills the layout through
 * initiViews and then installs the action bar. Clicking agree or disagree runs AgreeOrDisagree in
 * the background, which calls the server and updates the counts on the same Opinion object; on
 * success it calls initiViews again so every label, icon and listener is rebuilt from that changed
 * state. The author can delete the opinion through RemoveOpinionComment after a confirm dialog,
 * while anyone else gets a report action.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.async.LoadProfilePlace;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FeedItem;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.notification.Opinion;
import br.com.draririx.bo.notification.Opinions;
import br.com.draririx.helper.Enum;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

public class OpinionNotification extends LLBase{

	/**
	 * place and opinion are filled once in the constructor; opinion is the object that
	 * AgreeOrDisagree mutates, so initiViews must read it fresh each time it runs.
	 */
	UIMain uiMain;
	Place place;
	Opinion opinion;
	
	public OpinionNotification(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_opinion, extra);
		
		this.uiMain = uiMain;
		// Both values are looked up by class-name keys; the opinion is unwrapped from its Opinions
		// holder rather than stored directly.
		place = extra.get(Place.class.toString() , Place.class);
		opinion = extra.get(Opinions.class.toString() , Opinions.class).getOpinion();
		
		// Views are filled before the action bar is set; neither step depends on the other's
		// output.
		initiViews();
		
		setCustomView();
	}
	
	/**
	 * Reads every displayed value from the opinion at call time and re-registers all listeners, so
	 * calling it again after a server change fully refreshes the screen.
	 */
	private void initiViews() {
		final ImageView ivRecommend = (ImageView) findViewById(R.id.ivRecommend);
		final TextView tvRecommendName = (TextView) findViewById(R.id.tvRecommendName);
		TextView tvRecommendTime = (TextView) findViewById(R.id.tvRecommendTime);
		ImageView ivIsRecommend = (ImageView) findViewById(R.id.ivIsRecommend);
		TextView tvIsRecommend = (TextView) findViewById(R.id.tvIsRecommend);
		TextView tvRecommendText = (TextView) findViewById(R.id.tvRecommendText);
		ImageView ivDelete = (ImageView) findViewById(R.id.ivDelete);
		LinearLayout view = (LinearLayout) findViewById(R.id.view);
		
		
		// Clicking the inner layout or the whole view (see the listener at the end) opens the
		// author's profile for this place, returning to Notifications.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LoadProfilePlace(uiMain, place, BackProfile.Notifications).execute(opinion.getCreator().getId());
			}
		});
		
		final LinearLayout llOpinionCount = (LinearLayout) findViewById(R.id.llOpinionCount);
		final TextView tvAgreeCount = (TextView) findViewById(R.id.tvAgreeCount);
		final TextView tvDisagreeCount = (TextView) findViewById(R.id.tvDisagreeCount);
		final LinearLayout llAgree = (LinearLayout) findViewById(R.id.llAgree);
		final ImageView ivAgree = (ImageView) findViewById(R.id.ivAgree);
		final TextView tvAgree = (TextView) findViewById(R.id.tvAgree);	
		final LinearLayout llDisagree = (LinearLayout) findViewById(R.id.llDisagree);
		final ImageView ivDisagree = (ImageView) findViewById(R.id.ivDisagree);
		final TextView tvDisagree = (TextView) findViewById(R.id.tvDisagree);	
	
		// contains() means any type string holding "POSITIVE" shows as recommended; every other
		// value, including an empty one, shows as not recommended in red.
		if(opinion.getType().contains("POSITIVE")){
			ivIsRecommend.setImageResource(R.drawable.ic_recommend);
			tvIsRecommend.setText("Recomendo");
			tvIsRecommend.setTextColor(Color.parseColor("#45A465"));
		}else{
			ivIsRecommend.setImageResource(R.drawable.ic_not_recommend);
			tvIsRecommend.setText("Não recomendo");
			tvIsRecommend.setTextColor(Color.parseColor("#D90000"));
		}
		
		
		// The count row appears only when at least one count is above zero; with both at zero it
		// is hidden and no count listeners are set.
		if (opinion.getAgreeCount() > 0 || opinion.getDisagreeCount() > 0){
			llOpinionCount.setVisibility(View.VISIBLE);
			
			// Only exactly one is singular: 0 gives "0 concordaram", 1 gives "1 concordou", 3
			// gives "3 concordaram"; the disagree line follows the same rule.
			boolean agreeIsPlural = opinion.getAgreeCount() == 0 || opinion.getAgreeCount() > 1;
			boolean disagreeIsPlural = opinion.getDisagreeCount() == 0 || opinion.getDisagreeCount() > 1;
			
			tvAgreeCount.setText(String.format("%s concord" , opinion.getAgreeCount()) + (agreeIsPlural ? "aram" : "ou"));
			tvDisagreeCount.setText(String.format("%s discord" , opinion.getDisagreeCount()) + (disagreeIsPlural ? "aram" : "ou"));
			
			tvAgreeCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row can show "0 concordaram" when only disagreements exist, so a click
					// on a zero count is ignored instead of opening an empty list.
					if(opinion.getAgreeCount() > 0){
						// OpinionsList reads the opinion id and the agree/disagree direction from
						// these extra keys in its constructor.
						extra.put(OpinionsList.ID_OPINION , opinion.getId());
						extra.put(OpinionsList.IS_AGREE , true);
						uiMain.switchContent(new OpinionsList(uiMain, extra));
					}
				}
			});
			
			tvDisagreeCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(opinion.getDisagreeCount() > 0){
						extra.put(OpinionsList.ID_OPINION , opinion.getId());
						extra.put(OpinionsList.IS_AGREE , false);
						uiMain.switchContent(new OpinionsList(uiMain, extra));
					}
				}
			});
		}else{
			llOpinionCount.setVisibility(View.GONE);
		}
		
		// The agree/disagree controls appear only when the place reports the user is within
		// participation range.
		if(place.getInParticipateRange()){
			findViewById(R.id.llEdit).setVisibility(View.VISIBLE);
			
			// Three states are drawn: AGREE highlights agree, DISAGREE highlights disagree, and
			// any other value (such as INDIFFERENT, set after a cancel) highlights neither.
			if(opinion.getUserAgreementType().equalsIgnoreCase("AGREE")){
				ivAgree.setImageResource(R.drawable.ic_agree_on);
				ivDisagree.setImageResource(R.drawable.ic_disagree_off);
				tvAgree.setText("Concordo");
				tvDisagree.setText("Discordar");
			}else if (opinion.getUserAgreementType().equalsIgnoreCase("DISAGREE")){
				ivAgree.setImageResource(R.drawable.ic_agree_off);
				ivDisagree.setImageResource(R.drawable.ic_disagree_on);
				tvAgree.setText("Concordar");
				tvDisagree.setText("Discordo");
			}else{
				ivAgree.setImageResource(R.drawable.ic_agree_off);
				ivDisagree.setImageResource(R.drawable.ic_disagree_off);
				tvAgree.setText("Concordar");
				tvDisagree.setText("Discordar");
			}
			
			// Acts as a toggle: tapping agree while already agreeing cancels it; otherwise it
			// sends agree, which also moves the user away from a prior disagree.
			llAgree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!opinion.getUserAgreementType().equalsIgnoreCase("AGREE")){
						new AgreeOrDisagree(opinion).execute(Enum.ClickAgreeOrDisagree.Agree);
					}else{
						new AgreeOrDisagree(opinion).execute(Enum.ClickAgreeOrDisagree.CancelAgree);
					}
				}
			});
			
			llDisagree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!opinion.getUserAgreementType().equalsIgnoreCase("DISAGREE")){
						new AgreeOrDisagree(opinion).execute(Enum.ClickAgreeOrDisagree.Disagree);
					}else{
						new AgreeOrDisagree(opinion).execute(Enum.ClickAgreeOrDisagree.CancelDisagree);
					}
				}
			});
		}else{
			view.findViewById(R.id.llEdit).setVisibility(View.GONE);
		}
		
		// Compares the author's id with the logged-in profile id; anyone other than the author
		// sees an alert icon that opens Report, while the author keeps the delete action.
		if(opinion.getCreator().getId().intValue() != appOnPlaces.getUserLogged().getProfile().getId()){
			ivDelete.setImageResource(R.drawable.ic_alert);
			
			ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Report receives the opinion under the FeedItem key and the place under the
					// LoadPlaceInfos key.
					extra.put(FeedItem.class.toString(), opinion);
					extra.put(LoadPlaceInfos.class.toString(), place);
					uiMain.switchContent(new Report(uiMain, extra));
				}
			});
		}else{
			ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = "Deseja remover esta opinião?";
					DialogInterface.OnClickListener sim = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							new RemoveOpinionComment(opinion).execute();
						}
					};
					DialogInterface.OnClickListener nao = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
						}
					};
					// Only "Sim" starts the removal; "Não" just closes the dialog.
					MessageBox.showAndReturn(uiMain, message, "Atenção", android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", sim).setNegativeButton("Não", nao).show();
				}
			});
		}
		
		ImageDownloader.getInstance(uiMain).downloadPicasso(opinion.getCreator().getPhotoUrl(), ivRecommend);
		tvRecommendName.setText(opinion.getCreator().getName());
		tvRecommendText.setText(opinion.getText());
		tvRecommendTime.setText(Utils.getDateDifference(opinion.getCreationDate()));

		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LoadProfilePlace(uiMain, place, BackProfile.Notifications).execute(opinion.getCreator().getId());
			}
		});
	}

	public void setCustomView() {
		View cv = Layouts.Inflate(uiMain, R.layout.action_bar);
		ImageView ivAction = ((ImageView) cv.findViewById(R.id.ivAction));
		TextView tvTitle = ((TextView) cv.findViewById(R.id.tvTitle));
		TextView tvAction = ((TextView) cv.findViewById(R.id.tvAction));

		ivAction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				uiMain.switchContent(new Notifications(uiMain));
			}
		});

		tvTitle.setText("OPINIÃO");
		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(cv, layout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	
	}
		
	@Override
	public boolean onBack() {
		uiMain.switchContent(new Notifications(uiMain));
		return false;
	}
	
	/**
	 * Sends one agreement request, then mirrors its effect on the local counts and agreement type
	 * instead of reloading the opinion from the server.
	 */
	class AgreeOrDisagree extends AsyncTask<Enum.ClickAgreeOrDisagree, Void, Boolean>{

		/**
		 * The same instance as the outer opinion field, so changes made here show up when
		 * initiViews runs again.
		 */
		Opinion opinion;
		
		public AgreeOrDisagree(Opinion opinion) {
			this.opinion = opinion;
		}
		
		@Override
		protected Boolean doInBackground(Enum.ClickAgreeOrDisagree... params) {
			boolean result = false;
			
			try {
				
				Enum.ClickAgreeOrDisagree choice = params[0];
				
				// Both cancel kinds use the same DELETE route; only the count that matches the
				// cancelled choice is decremented before the state resets to INDIFFERENT.
				if(choice == Enum.ClickAgreeOrDisagree.CancelAgree || choice == Enum.ClickAgreeOrDisagree.CancelDisagree){
					Network.delete(String.format("opinion/%s/agreement" , opinion.getId()), true);
					
					if(choice == Enum.ClickAgreeOrDisagree.CancelAgree)
						opinion.setAgreeCount(opinion.getAgreeCount() - 1);
					else
						opinion.setDisagreeCount(opinion.getDisagreeCount() - 1);
					
					opinion.setUserAgreementType("INDIFFERENT");
				}else if(choice == Enum.ClickAgreeOrDisagree.Agree){
					Network.post(String.format("opinion/%s/agreement/agree" , opinion.getId()), true);
				
					// Switching sides moves one vote: with agree 2, disagree 1 and the user on
					// DISAGREE, choosing agree gives agree 3, disagree 0.
					if(opinion.getUserAgreementType().equalsIgnoreCase("DISAGREE"))
						opinion.setDisagreeCount(opinion.getDisagreeCount() - 1);
				
					opinion.setAgreeCount(opinion.getAgreeCount() + 1);
					opinion.setUserAgreementType("AGREE");
				}else if(choice == Enum.ClickAgreeOrDisagree.Disagree){
					Network.post(String.format("opinion/%s/agreement/disagree" , opinion.getId()), true);
					
					if(opinion.getUserAgreementType().equalsIgnoreCase("AGREE"))
						opinion.setAgreeCount(opinion.getAgreeCount() - 1);
				
					opinion.setUserAgreementType("DISAGREE");
					opinion.setDisagreeCount(opinion.getDisagreeCount() + 1);
				}
				
				// The local counts change only after the network call returns without throwing, so
				// on failure the opinion keeps its earlier state and the screen is not redrawn.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result){
				// Runs on the UI thread, so rebuilding the views here is allowed.
				initiViews();
			}
		}
	}
	
	/**
	 * Deletes the opinion on the server behind a progress dialog and, on success, goes back to the
	 * notifications list.
	 */
	class RemoveOpinionComment extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog progressDialog;
		Opinion opinion;

		public RemoveOpinionComment(Opinion opinion) {
			this.opinion = opinion;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(uiMain, null, "Removendo...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			
			try {
				
				// An item whose feed type is exactly "OPINION" is deleted through the opinion
				// route; every other feed type goes through the post route.
				boolean isOpinion = opinion.getFeedType().equals("OPINION");
				
				if(isOpinion)
					Network.delete(String.format("opinion/%s", opinion.getId() ), true);
				else
					Network.delete(String.format("post/%s", opinion.getId() ), true);
			
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		} 
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The dialog is closed in both outcomes, before either navigating away or showing the
			// server error.
			progressDialog.dismiss();
			
			if(result){
				uiMain.switchContent(new Notifications(uiMain));
			}else{
				MessageBox.show(uiMain, "Erro ao acessar o servidor");
			}
		}
	}

}
