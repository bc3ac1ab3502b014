/*
 * Builds a search panel inside a LinearLayout that filters a PlaceParticipants list as the user
 * types. It matches names or occupations by case-insensitive substring and shows the matches in a
 * ListView through the inner Adapter. Each text edit runs search, which rebuilds
 * placeParticipantsSearch and notifies the adapter. The adapter reads rows through
 * getListParcitipants, which returns the full list while the field is empty and the filtered list
 * otherwise. Row taps and the button report back through OnSearch, while show and hide slide a
 * given view and relay animation start and end through OnAnimation.
 */
package br.com.draririx.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.PlaceParticipants;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SearchParticipants extends LinearLayout {

	/**
	 * Host callbacks: onClickProfile receives the id of the tapped row's participant, and onCancel
	 * fires from the action button.
	 */
	public interface OnSearch {
		public void onClickProfile(int participantId);
		public void onCancel();
	}
	
	public interface OnAnimation {
		public void onComplete();
		public void onStart();
	}
	
	OnSearch onSearch;
	/**
	 * Only stored and returned here; no animation callback in this class changes it, so the caller
	 * keeps it in step.
	 */
	private boolean isVisible;
	ListView lvSearch;
	EditText etSearch;
	Button btAction;
	PlaceParticipants placeParticipants;
	/**
	 * Created on the first search and reused afterwards; it holds the most recent filtered list.
	 */
	PlaceParticipants placeParticipantsSearch;
	
	public SearchParticipants(Context context, PlaceParticipants placeParticipants, OnSearch OnSearch) {
		super(context);
		
		this.onSearch = OnSearch;
		this.placeParticipants = placeParticipants;
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children its own, which the findViewById calls
		// below rely on.
		inflater.inflate(R.layout.view_search_user, this, true);
		 
		setCustomView();
		
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		// placeParticipantsSearch is still null at this point; getListParcitipants reads it only
		// when the field is not empty, and search fills it on the first edit.
		lvSearch.setAdapter(new Adapter());
		
		setCustomView();
	}
	
	public void setCustomView() {
		this.etSearch = (EditText) findViewById(R.id.etSearch);
		this.btAction = (Button) findViewById(R.id.btAction);
		btAction.setText("Cancelar");
		
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after every edit, deletions included, so the list always reflects the current
			// text.
			public void afterTextChanged(Editable s) {
				search();
			}

		});
		
		btAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearch.onCancel();				
			}
		});

	}
	
	/**
	 * Filters the full participant list each time, not the previous result, so deleting characters
	 * widens the matches again.
	 */
	private void search() {
		List<Participant> lParticipants = new ArrayList<Participant>();
		for (Participant p: placeParticipants.getParticipants()) {
			if(compare(p.getName(), etSearch) || compare(p.getOccupation(), etSearch)) {
				lParticipants.add(p);
			}
		}
		if(placeParticipantsSearch == null) {
			placeParticipantsSearch = new PlaceParticipants();
		}
		placeParticipantsSearch.setParticipants(lParticipants);
		
		// The cast holds because the constructor installed an Adapter on lvSearch.
		Adapter adapter = (Adapter)lvSearch.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	private boolean compare(String text, EditText value) {
		// Both sides are lowercased, so the query "Dev" matches the occupation "Developer" ("dev"
		// is in "developer"). A null or empty field never matches.
		return !Utils.StringIsNullOrEmpty(text) && text.toLowerCase().contains(value.getText().toString().toLowerCase());
	}
	
	/**
	 * Every adapter call goes through here, so getCount and getView pick their list by the same
	 * test. A null list becomes an empty one, so the ListView shows zero rows.
	 */
	private List<Participant> getListParcitipants() {
		List<Participant> listParticipant;
		if(Utils.StringIsNullOrEmpty(etSearch)) {
			listParticipant = placeParticipants.getParticipants();
		} else {
			listParticipant = placeParticipantsSearch.getParticipants();
		}
		if(listParticipant == null) {
			listParticipant = new ArrayList<Participant>();
		}
		return listParticipant;
	}
		
	public void show(final View view, final SearchParticipants.OnAnimation onAnimation){
    	startAnimation(view, false, onAnimation);
    }
    
    public void hide(final View view, final SearchParticipants.OnAnimation onAnimation){
    	startAnimation(view, true, onAnimation);
    }
    
    /**
     * Animates the view passed in, which need not be this panel. Hide loads slide_out_to_bottom
     * and show loads slide_in_from_bottom, and both forward start and end to onAnimation, which
     * must not be null.
     */
    private void startAnimation(View view, boolean isHide, final SearchParticipants.OnAnimation onAnimation){
    	Animation animation;
    	if(isHide){
    		animation = AnimationUtils.loadAnimation(Configuration.appActivity, R.anim.slide_out_to_bottom);    		
            animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});
    		view.startAnimation(animation);
    	} else {
    		animation = AnimationUtils.loadAnimation(Configuration.appActivity, R.anim.slide_in_from_bottom);    		
            animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});
    		view.startAnimation(animation);
    	}
    }
    
    public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getListParcitipants().size();
		}

		@Override
		public Object getItem(int position) {
			return getListParcitipants().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Participant participant = getListParcitipants().get(position);
			
			// The cast requires this view to have been built with an Activity context.
			View v = Layouts.Inflate((Activity)getContext(), R.layout.adapter_search_user);
			
			ImageView ivProfile = ((ImageView) v.findViewById(R.id.ivProfile));
			TextView tvName = ((TextView) v.findViewById(R.id.tvName));
			TextView tvEntrepreneur = ((TextView) v.findViewById(R.id.tvEntrepreneur));
			
			ImageDownloader.getInstance(Configuration.appActivity).downloadPicasso(participant.getPhotoUrl(), ivProfile);
			tvName.setText(participant.getName());
			tvEntrepreneur.setText(participant.getOccupation());
			
			// participant is captured as final, so each row reports its own id when tapped.
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSearch.onClickProfile(participant.getId());
				}
			});
			
			return v;
		}
		
	}
}
