/*
 * Shows one opportunity taken from the Extra: its photo, description, place name, distance and an
 * action bar title. Tapping the place bar loads that place's info in the background and opens its
 * Summary. The Summary opens in its default view when the place is being participated in, or is in
 * range while fewer than two places are participated in; otherwise it opens with a Details flag.
 * When the list was scoped to a place, the place bar is hidden and back rebuilds that list from
 * the same Extra.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.async.LoadPlaceInfos;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Opportunity_;
import br.com.draririx.bo.Place;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.SummaryShowing;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

public class OpportunityDetails extends LLBase {

	boolean hideRodape = false;
	/**
	 * Field initializers run after super(...) returns, so this reads the Extra as set up by the
	 * LLBase constructor.
	 */
	Opportunity_ opportunity = (Opportunity_) extra.get(Opportunity_.class.toString(), Opportunity_.class);

	ImageView ivOpportunity;
	TextView tvDescOpportunity;
	LinearLayout llPlaceOpportunity;
	TextView tvOpportunity;
	TextView tvDistance;

	public OpportunityDetails(UIMain ui, Extra ex) {
		super(ui, R.layout.view_opportunity_details, ex);

		// Defaults to false when the key is absent, as when the general list opened this screen.
		hideRodape = this.extra.getBoolean(OpportunityDetails.class.toString(), false);

		ivOpportunity = (ImageView) findViewById(R.id.ivOpportunity);
		tvDescOpportunity = (TextView) findViewById(R.id.tvDescOpportunity);
		llPlaceOpportunity = (LinearLayout) findViewById(R.id.llPlaceOpportunity);
		tvOpportunity = (TextView) findViewById(R.id.tvOpportunity);
		tvDistance = (TextView) findViewById(R.id.tvDistance);

		ImageDownloader.getInstance(uiMain).downloadPicasso(opportunity.getPhotoUrl(), ivOpportunity);
		tvDescOpportunity.setText(opportunity.getDescription());
		tvOpportunity.setText(opportunity.getPlacename());
		tvDistance.setText(opportunity.getDistance());

		llPlaceOpportunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new LoadPlaceInfos(opportunity.getPlaceid(), new LoadPlaceInfos.OnPlaceInfosResult() {

					@Override
					public void onResult(Place place) {
						if (place == null) {
							onError();
						} else {
							// The loaded place travels in the shared Extra to the Summary screen.
							extra.put(LoadPlaceInfos.class.toString(), place);
							if ((place.getInParticipateRange() && appOnPlaces.getPlacesParticipate().size() < 2) || place.getParticipating()) {
								uiMain.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										uiMain.switchContent(new Summary(uiMain, extra, true));
									}
								});
							} else {
								// Outside the condition above, Summary is told to open on its
								// Details view.
								extra.put(SummaryShowing.class.toString(), SummaryShowing.Details);
								uiMain.switchContent(new Summary(uiMain, extra, true));
							}
						}
					}

					@Override
					public void onError() {
						Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
					}
				}, true).execute(Configuration.appOnPlaces.getLocation());

			}
		});

		if (hideRodape) {
			llPlaceOpportunity.setVisibility(View.GONE);
		}

		setCustomView();
	}

	@Override
	public boolean onBack() {
		// Rebuilds the place-scoped list with the Extra it passed here, instead of the default
		// back.
		if (hideRodape) {
			uiMain.switchContent(new Opportunities(uiMain, extra));
			return false;
		}
		return super.onBack();
	}

	public void setCustomView() {
		View view = Layouts.Inflate(uiMain, R.layout.action_bar);

		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiMain.back();
			}
		});

		tvAction.setVisibility(View.INVISIBLE);

		// Falls back to the generic title when the opportunity has none.
		if (!Utils.StringIsNullOrEmpty(opportunity.getTittle())) {
			tvTitle.setText(this.opportunity.getTittle());
		} else {
			tvTitle.setText("OPORTUNIDADE");
		}

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
