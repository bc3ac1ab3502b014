/*
 * Shows the participants of a place as a swipeable pager of profiles, starting on the one whose id
 * was passed in the Extra under this class's key. The action-bar title follows the page being
 * scrolled: the first call inflates and installs the custom bar, and later calls reuse that bar
 * and only change its title. onBack reads the BackProfile value from the Extra to rebuild the
 * screen the user came from.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.Place;
import br.com.draririx.bo.PlaceParticipants;
import br.com.draririx.bo.notification.Opinions;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.Enum.ShowSummary;
import br.com.draririx.helper.Enum.SummaryShowing;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.view.pageindicator.ParticipantsAdapter;

public class ProfileView extends LLBase {

	BackProfile backProfile;
	Place place;
	PlaceParticipants placeParticipants;
	/**
	 * Looked up in a field initializer, which runs after the superclass constructor and before the
	 * constructor body uses it.
	 */
	ViewPager vpProfiles = (ViewPager) findViewById(R.id.vpProfiles);
	int idClicked = -1;

	public ProfileView(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.profile_list, extra);

		backProfile = extra.get(BackProfile.class.toString(), BackProfile.class, BackProfile.Default);
		place = extra.get(Place.class.toString(), Place.class);
		placeParticipants = extra.get(PlaceParticipants.class.toString(), PlaceParticipants.class);
		// Participant id to open on; defaults to 0 when absent.
		idClicked = extra.getInt(ProfileView.class.toString(), 0);

		vpProfiles.setAdapter(new ParticipantsAdapter(extra, uiMain.getSupportFragmentManager(), place, placeParticipants.getParticipants()));
		vpProfiles.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost page currently visible, so the title changes as soon as
				// a drag reveals another page.
				setCustomView(placeParticipants.getParticipants().get(position).getName(), false);
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		// Linear search for the participant with that id. setCurrentItem with false jumps without
		// animation, and if no id matches, the pager stays on page 0.
		if (idClicked > -1) {
			for (int i = 0; i < placeParticipants.getParticipants().size(); i++) {
				if (idClicked == placeParticipants.getParticipants().get(i).getId()) {
					vpProfiles.setCurrentItem(i, false);
					break;
				}
			}
		}

		// Titles the bar from whichever page is selected after the search. This first call
		// installs the custom view that later scroll callbacks fetch and reuse.
		setCustomView(placeParticipants.getParticipants().get(vpProfiles.getCurrentItem()).getName(), true);
	}

	/**
	 * Always returns false. In the Mural case and the fallback case, the Participant key is
	 * removed and the Summary tab is set: Mural for a Mural origin, Participants for any value not
	 * listed.
	 */
	public boolean onBack() {
		if (backProfile == BackProfile.Mural) {
			extra.remove(Participant.class.toString());
			extra.put(ShowSummary.class.toString(), ShowSummary.Mural);
			uiMain.switchContent(new Summary(uiMain, extra));
		} else if (backProfile == BackProfile.TimeLine) {
			uiMain.switchContent(new TimeLine(uiMain));
		} else if (backProfile == BackProfile.Details) {
			extra.put(SummaryShowing.class.toString(), SummaryShowing.Details);
			uiMain.switchContent(new Summary(uiMain, extra));
		} else if (backProfile == BackProfile.Notifications) {
			if (extra.has(Post.class.toString())) {
				uiMain.switchContent(new PostNotification(uiMain, extra));
			} else if (extra.has(Opinions.class.toString())) {
				uiMain.switchContent(new OpinionNotification(uiMain, extra));
			} else {
				uiMain.switchContent(new Notifications(uiMain));
			}
		} else {
			extra.remove(Participant.class.toString());
			extra.put(ShowSummary.class.toString(), ShowSummary.Participants);
			uiMain.switchContent(new Summary(uiMain, extra));
		}
		return false;
	}

	public void setCustomView(String name, boolean isFirst) {
		View customNav;

		if (isFirst) {
			customNav = Layouts.Inflate(uiMain, R.layout.action_bar);
		} else {
			// Reuses the bar installed by the first call, so only the title and the back listener
			// are refreshed.
			customNav = uiMain.getSupportActionBar().getCustomView();
		}

		ImageView ivAction = (ImageView) customNav.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customNav.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				uiMain.back();
			}
		});

		tvTitle.setText(name);
		tvAction.setVisibility(View.GONE);

		if (isFirst) {
			ActionBar actionBar = getActionBar();
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(customNav, layout);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}
	}

}
