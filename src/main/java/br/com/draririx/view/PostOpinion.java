/*
 * Shows a form where the user writes an opinion about a place, marks it as recommended or not, and
 * can opt to share it on Facebook. The place is read from the hosting Summary's extra data, and
 * setCustomView puts a Cancel/Submit bar into that Summary. Submitting checks the input, then
 * SendOpinion posts the opinion as JSON in the background. On success it may publish a Facebook
 * feed post, hides the keyboard and switches the Summary back to its opinion list.
 */
package br.com.draririx.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.Opinion;
import br.com.draririx.bo.Place;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;

import com.google.gson.Gson;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;

public class PostOpinion extends LinearLayout {

	UIMain uiMain;
	Summary summary;
	
	/**
	 * These values are stored as the opinion type and compared again in shareOnFacebook to pick
	 * the message prefix.
	 */
	private static final String POSITIVE_RECOMMENDATION = "POSITIVE_RECOMMENDATION";
	private static final String NEGATIVE_RECOMMENDATION = "NEGATIVE_RECOMMENDATION";
	
	EditText etOpinion;
	LinearLayout llRecommend;
	ImageView ivRecommend;
	TextView tvRecommend;
	LinearLayout llNotRecommend;
	ImageView ivNotRecommend;
	TextView tvNotRecommend;
	private CheckBox cbFacebookShare;
	
	/**
	 * Built up step by step: the toggles set its type, and its text is copied in only at submit
	 * time. Gson then serializes the whole object.
	 */
	Opinion opinion;
	Place place;
	
	public PostOpinion(UIMain uiMain, Summary summary) {
		super(uiMain);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_post_opinion,
				this, true);

		this.uiMain = uiMain;
		this.summary = summary;
		
		etOpinion = (EditText) findViewById(R.id.etOpinion);
		llRecommend = (LinearLayout) findViewById(R.id.llRecommend);
		ivRecommend = (ImageView) findViewById(R.id.ivRecommend);
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		llNotRecommend = (LinearLayout) findViewById(R.id.llNotRecommend);
		ivNotRecommend = (ImageView) findViewById(R.id.ivNotRecommend);
		tvNotRecommend = (TextView) findViewById(R.id.tvNotRecommend);
		cbFacebookShare = (CheckBox) findViewById(R.id.cbFacebookShare);
		
		opinion = new Opinion();		

		// Looked up in the Summary's extra under the string form of the LoadPlaceInfos class,
		// typed as Place.
		place = (Place) summary.getExtra().get(LoadPlaceInfos.class.toString(), Place.class);
		
		llRecommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRecommend();
			}
		});
		
		llNotRecommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNotRecommend();
			}
		});
		
		// Checking the box only starts a login when no session exists. A failure or exception
		// during login unchecks the box, so a post-send share is not attempted. A successful login
		// leaves it checked. Unchecking the box does nothing here.
		cbFacebookShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(uiMain);
					if (!simpleFacebook.isLogin()){
						simpleFacebook.login(new OnLoginListener() {
							@Override
							public void onNotAcceptingPermissions(Permission.Type type) {
								
							}
							
							@Override
							public void onLogin() {
								
							}
							
							@Override
							public void onFail(String reason) {
								cbFacebookShare.setChecked(false);
							}
							
							@Override
							public void onException(Throwable throwable) {
								cbFacebookShare.setChecked(false);
							}
							
							@Override
							public void onThinking() {
								
							}
						});
					}
				}
			}
		});
		
		setCustomView();
	}
	
	/**
	 * Highlights the recommend option and dims the other one. The two options exclude each other,
	 * and whichever was tapped last decides the stored type.
	 */
	private void setRecommend(){
		ivRecommend.setImageResource(R.drawable.ic_recommend);
		tvRecommend.setTextColor(Color.parseColor("#009A58"));
		ivNotRecommend.setImageResource(R.drawable.ic_not_recommend_off);
		tvNotRecommend.setTextColor(Color.parseColor("#888888"));
		
		opinion.setType(POSITIVE_RECOMMENDATION);
	}
	
	private void setNotRecommend() {
		ivRecommend.setImageResource(R.drawable.ic_recommend_off);
		tvRecommend.setTextColor(Color.parseColor("#888888"));
		ivNotRecommend.setImageResource(R.drawable.ic_not_recommend);
		tvNotRecommend.setTextColor(Color.parseColor("#D90000"));
		
		opinion.setType(NEGATIVE_RECOMMENDATION);
	}
	
	/**
	 * Cancel returns to the opinion list without sending anything. Submit validates the input
	 * before starting SendOpinion.
	 */
	public void setCustomView() {
		final View customNav = Layouts.Inflate(uiMain, R.layout.action_bar_2);
		TextView tvActionOne = (TextView) customNav.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customNav.findViewById(R.id.tvAction);
		
		tvActionOne.setText("Cancelar");

		tvAction.setText("Opinar");
		
		tvActionOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				summary.showOpinions();
			}
		});
		
		tvAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is checked before type. For example, "ok" (2 characters) gets the
				// minimum-length message even if a type was chosen, and "bom" with no toggle
				// tapped gets the select-type message.
				if (!Utils.StringIsNullOrEmpty(etOpinion) && etOpinion.getText().toString().length() >= 3){
					if (!Utils.StringIsNullOrEmpty(opinion.getType())){
						opinion.setText(etOpinion.getText().toString());
						new SendOpinion().execute();
					}
					else MessageBox.show(uiMain, "Selecione o tipo de recomendação!");
				}
				else MessageBox.show(uiMain, "Necessário ao menos 3 digitos!");
			}
		});
		
		if (place != null && !Utils.StringIsNullOrEmpty(place.getName()))
			tvTitle.setText(place.getName());
		
		// The Summary owns the bar, so this view only hands the built layout over to it.
		summary.setCustomView(customNav);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and open and close the progress dialog
	 * around the network call made in doInBackground.
	 */
	class SendOpinion extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(uiMain, null, "Enviando opinião...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Wraps the serialized opinion under an "opinion" key, producing
				// {"opinion":{...}}.
				String hashSuccess = "{\"opinion\":" + new Gson().toJson(opinion) + "}";
				// For a place id of 42 this gives "place/42/opinion".
				String urlComplement = String.format("place/%s/opinion", place.getId());
				Network.post(urlComplement, hashSuccess, true);
				// Any exception from serializing or posting becomes false, which leads to the
				// server error message.
				return true;
			} catch (Exception e) { e.printStackTrace(); return false; }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// Sharing is tried only after the server accepted the opinion and only if the box is
			// still checked at that moment.
			if (result){
				if (cbFacebookShare.isChecked())
					shareOnFacebook();
				
				closeKeyboard(uiMain, etOpinion);
				summary.showOpinions();
			}
			else MessageBox.show(uiMain, "Erro ao acessar o servidor");
		}
		
		/**
		 * The prefix follows the opinion type, and with neither type set only the text is posted.
		 * The link is the place's site URL when present and otherwise a fallback address carrying
		 * the place id. Name and street are added only when not null.
		 */
		private void shareOnFacebook(){

			StringBuilder msg = new StringBuilder();
			
			if (POSITIVE_RECOMMENDATION.equals(opinion.getType()))
				msg.append("Recomendo:\n");
			else if (NEGATIVE_RECOMMENDATION.equals(opinion.getType()))
				msg.append("Não recomendo:\n");
			
			msg.append(opinion.getText());
			
			Feed.Builder feedBuilder = new Feed.Builder()
			.setMessage(msg.toString());

			if (place.getSiteUrl() != null)
				feedBuilder.setLink(place.getSiteUrl());
			else
				feedBuilder.setLink("www.venues.example?placeId=" + place.getId());
			
			if (place.getName() != null)
				feedBuilder.setName(place.getName());

			if (place.getAddress() != null && place.getAddress().getStreet() != null)
				feedBuilder.setDescription(place.getAddress().getStreet());

			SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(uiMain);

			// A null listener is passed, so the outcome of the publish is not observed here.
			simpleFacebook.publish(feedBuilder.build(), null);
		}
	}
	
	/**
	 * The keyboard is hidden only when the input method is accepting text, but focus is cleared in
	 * every case.
	 */
	public void closeKeyboard(Context c, EditText editText) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText())
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		editText.clearFocus();
	}
}
