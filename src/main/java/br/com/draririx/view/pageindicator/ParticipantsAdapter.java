/*
 * Shows the participants of a place as swipeable pages, one fragment per participant, each
 * displaying photo, bio, photo count, age, marital status and occupation. Pages for anyone other
 * than the logged-in user also get like, block and chat actions. Like and block send a network
 * request on a background thread through an AsyncTask, then flip the participant's flag and redraw
 * the action views through initViewsAction. A successful like on someone found in the app-wide
 * participant list also changes that list's like count and reorders it. Chat puts the participant
 * into the shared Extra and swaps the main activity's content.
 */
package br.com.draririx.view.pageindicator;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.R;
import br.com.draririx.UIImageList;
import br.com.draririx.UIMain;
import br.com.draririx.bo.BlockedUser;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FromTo;
import br.com.draririx.bo.Participant;
import br.com.draririx.bo.Place;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.Chat;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParticipantsAdapter extends FragmentStatePagerAdapter {

	Place place;
	List<Participant> lParticipants;
	Extra extra;

	/**
	 * Takes its fragment manager from Configuration.appActivity cast to UIMain, and leaves place,
	 * the participant list and extra unset.
	 */
	public ParticipantsAdapter() {
		super(((UIMain) Configuration.appActivity).getSupportFragmentManager());
	}

	public ParticipantsAdapter(Extra extra, FragmentManager fm, Place place, List<Participant> pParticipants) {
		super(fm);

		this.extra = extra;
		this.place = place;
		this.lParticipants = pParticipants;
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every existing page as removed on
	 * notifyDataSetChanged, so all pages are rebuilt from the current list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Builds a new fragment on every call, so position must be between 0 and size minus one.
	 */
	@Override
	public Fragment getItem(int position) {
		return new ParticipantsFragment(lParticipants.get(position));
	}

	@Override
	public int getCount() {
		return lParticipants.size();
	}

	/**
	 * Holds the widgets of one profile page; they are looked up again each time onCreateView runs.
	 */
	public final class ParticipantsFragment extends Fragment {
		Participant participant;

		ImageView ivProfile;
		TextView tvStatus;
		TextView tvNumberPhotos;
		LinearLayout llBirthday;
		TextView tvAge;
		LinearLayout llRelationship;
		TextView tvRelationship;
		LinearLayout llEntrepreneur;
		TextView tvEntrepreneur;
		ImageView ivRelationShip;
		LinearLayout llMyProfile;

		LinearLayout llProfileActions;

		public ParticipantsFragment(Participant pParticipant) {
			this.participant = pParticipant;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates through Layouts.Inflate with the activity and ignores the supplied inflater
			// and container.
			View view = Layouts.Inflate(getActivity(), R.layout.view_profile);

			ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
			tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			tvNumberPhotos = (TextView) view.findViewById(R.id.tvNumberPhotos);
			llBirthday = (LinearLayout) view.findViewById(R.id.llBirthday);
			tvAge = (TextView) view.findViewById(R.id.tvAge);
			llRelationship = (LinearLayout) view.findViewById(R.id.llRelationship);
			tvRelationship = (TextView) view.findViewById(R.id.tvRelationship);
			llEntrepreneur = (LinearLayout) view.findViewById(R.id.llEntrepreneur);
			tvEntrepreneur = (TextView) view.findViewById(R.id.tvEntrepreneur);

			llProfileActions = (LinearLayout) view.findViewById(R.id.llProfileActions);
			llMyProfile = (LinearLayout) view.findViewById(R.id.llMyProfile);

			ImageDownloader.getInstance(getActivity()).downloadPicasso(participant.getPhotoUrl(), ivProfile);
			tvStatus.setText(participant.getBio());
			// The photo count is the length of the photos array, and "0" is shown when that array
			// is null.
			if (participant.getPhotos() != null)
				tvNumberPhotos.setText(Integer.toString(participant.getPhotos().length));
			else
				tvNumberPhotos.setText("0");

			// An age of 0 hides the birthday row; an age of 25 shows "25 anos".
			if (participant.getAge() == 0)
				llBirthday.setVisibility(View.GONE);
			else {
				tvAge.setText(Integer.toString(participant.getAge()) + " anos");
				llBirthday.setVisibility(View.VISIBLE);
			}

			// The relationship and occupation rows are hidden when their text is null or empty.
			if (Utils.StringIsNullOrEmpty(participant.getMaritalStatus()))
				llRelationship.setVisibility(View.GONE);
			else {
				tvRelationship.setText(participant.getMaritalStatus());
				llRelationship.setVisibility(View.VISIBLE);
			}

			if (Utils.StringIsNullOrEmpty(participant.getOccupation()))
				llEntrepreneur.setVisibility(View.GONE);
			else {
				tvEntrepreneur.setText(participant.getOccupation());
				llEntrepreneur.setVisibility(View.VISIBLE);
			}

			// A tap opens UIImageList with the photo array copied into an ArrayList, and does
			// nothing when there are no photos.
			ivProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (participant.getPhotos() != null && participant.getPhotos().length > 0) {
						ArrayList<String> lString = new ArrayList<>(Arrays.asList(participant.getPhotos()));
						Intent intent = new Intent(getActivity(), UIImageList.class);
						intent.putExtra(UIImageList.IMAGES, lString);
						getActivity().startActivity(intent);
					}
				}
			});

			// The action bar is hidden when the participant's id equals the logged user's profile
			// id, so nobody can like, block or chat with themselves; listeners are wired only for
			// other users.
			llMyProfile.setVisibility(View.GONE);
			if (participant.getId() == ((AppOnPlaces) getActivity().getApplication()).getUserLogged().getProfile().getId()) {
				llProfileActions.setVisibility(View.GONE);
			} else {
				llProfileActions.setVisibility(View.VISIBLE);
				initViewsAction(view);
			}

			return view;
		}

		/**
		 * Looks up the action widgets, reattaches their listeners and sets icons and labels from
		 * the current liked and blocked flags. It runs again after Like or Block succeeds, which
		 * is how the page shows the new state.
		 */
		private void initViewsAction(View view) {
			LinearLayout llBlock = (LinearLayout) view.findViewById(R.id.llBlock);
			ImageView ivBlock = (ImageView) view.findViewById(R.id.ivBlock);
			TextView tvBlock = (TextView) view.findViewById(R.id.tvBlock);

			LinearLayout llLike = (LinearLayout) view.findViewById(R.id.llLike);
			ImageView ivLike = (ImageView) view.findViewById(R.id.ivLike);
			TextView tvLike = (TextView) view.findViewById(R.id.tvLike);

			LinearLayout llChat = (LinearLayout) view.findViewById(R.id.llChat);

			llChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickMessage();
				}
			});

			llLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Searches the app-wide list for the same id and passes that index to Like so
					// the shared like count can change. If the list exists but holds no match, the
					// loop ends and no request is sent. A null list sends the request without
					// updating counts.
					if (Configuration.appOnPlaces.getListParticipants() != null) {
						Participant participant;
						for (int i = 0; i < Configuration.appOnPlaces.getListParticipants().size(); i++) {
							participant = Configuration.appOnPlaces.getListParticipants().get(i);
							if (ParticipantsFragment.this.participant.getId() == participant.getId()) {
								new Like(view, i).execute();
								return;
							}
						}
					} else
						new Like(view).execute();
				}
			});

			llBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg;
					// The confirmation text is chosen from the current blocked flag, and Block
					// reads the same flag to decide between unblocking and blocking.
					if (participant.getBlockedByUser())
						msg = "Deseja desbloquear este usuário?";
					else
						msg = "Deseja bloquear este usuário?";

					MessageBox.showAndReturn(getActivity(), msg, "Confirmação", android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new Block(view).execute();
								}
							}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Choosing "Não" only closes the dialog, so nothing is sent.
									dialog.dismiss();
								}
							}).show();
				}
			});

			// The icons and labels reflect the flags as they are when this runs, so they must be
			// redrawn after a flag changes.
			if (participant.getBlockedByUser()) {
				ivBlock.setImageResource(R.drawable.ic_block_on);
				tvBlock.setText("Bloqueado");
			} else {
				ivBlock.setImageResource(R.drawable.ic_block_off);
				tvBlock.setText("Bloquear");
			}

			if (participant.getLikedByUser()) {
				ivLike.setImageResource(R.drawable.ic_big_like_on);
				tvLike.setText("Curtiu");
				tvLike.setTextColor(Color.parseColor("#3377b1"));
			} else {
				ivLike.setImageResource(R.drawable.ic_big_like_off);
				tvLike.setText("Curtir");
				tvLike.setTextColor(Color.parseColor("#AA000000"));
			}
		}

		/**
		 * Fills a FromTo from the participant and stores it in the shared Extra, keyed by
		 * class-name strings, with the blocked flag and a backProfile marker, then replaces the
		 * UIMain content with Chat. The activity must be a UIMain and extra must be set.
		 */
		public void clickMessage() {
			FromTo fromTo = new FromTo();
			fromTo.setId(participant.getId());
			fromTo.setName(participant.getName());
			fromTo.setPhotoUrl(participant.getPhotoUrl());
			fromTo.setFacebookUser(participant.getFacebookUser());

			UIMain mainBase = (UIMain) getActivity();

			extra.put(Chat.class.toString(), fromTo);
			extra.put(BlockedUser.class.toString(), participant.getBlockedByUser());
			extra.put("backProfile", true);

			mainBase.switchContent(new Chat(mainBase, extra));
		}

		/**
		 * A position of -1 means no matching entry in the shared list, so no like count is
		 * changed.
		 */
		class Like extends AsyncTask<Void, Void, Boolean> {
			View view;
			int position;

			public Like(View pView) {
				this.view = pView;
				this.position = -1;
			}

			public Like(View pView, int pPosition) {
				this.view = pView;
				this.position = pPosition;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean response;
				try {
					// Sends DELETE to place/{placeId}/user/{participantId}/like when already liked
					// and POST otherwise; any exception makes the task return false.
					if (participant.getLikedByUser())
						Network.delete(String.format("place/%s/user/%s/like", place.getId(), participant.getId()), true);
					else
						Network.post(String.format("place/%s/user/%s/like", place.getId(), participant.getId()), true);

					response = true;
				} catch (Exception e) {
					response = false;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// On failure nothing changes. calculate receives the negated flag before it is
				// flipped, so true means a like was just added. For example, not liked leads to a
				// POST, then calculate(true) adds one to the count, then the flag becomes true.
				if (result) {
					if (position > -1)
						try {
							calculate(!participant.getLikedByUser(), position);
						} catch (Exception e) {
							position = -1;
						}

					if (participant.getLikedByUser())
						participant.setLikedByUser(false);
					else
						participant.setLikedByUser(true);

					initViewsAction(view);
				}
			}
		}

		/**
		 * Adds or subtracts one from likesCount for each entry in the shared list whose id matches
		 * lParticipants at pPosition (a count of 4 becomes 5 on a like). The list is then
		 * reordered by Participant.order and stored back.
		 */
		private void calculate(boolean pbOperation, int pPosition) {
			if (pbOperation) { // like
				for (Participant participant : Configuration.appOnPlaces.getListParticipants()) {
					if (participant.getId() == lParticipants.get(pPosition).getId()) {
						participant.setLikesCount(participant.getLikesCount() + 1);
					}
				}
			} else {
				for (Participant participant : Configuration.appOnPlaces.getListParticipants()) {
					if (participant.getId() == lParticipants.get(pPosition).getId()) {
						participant.setLikesCount(participant.getLikesCount() - 1);
					}
				}
			}

			List<Participant> listParticipant = Participant.order(Configuration.appOnPlaces.getListParticipants());
			Configuration.appOnPlaces.setListParticipants(listParticipant);
		}

		/**
		 * Sends DELETE to user/{id}/block when the participant is already blocked and POST
		 * otherwise; any exception returns false.
		 */
		class Block extends AsyncTask<Void, Void, Boolean> {
			View view;

			public Block(View pView) {
				this.view = pView;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean response;
				try {
					if (participant.getBlockedByUser())
						Network.delete(String.format("user/%s/block", participant.getId()), true);
					else
						Network.post(String.format("user/%s/block", participant.getId()), true);

					response = true;
				} catch (Exception e) {
					response = false;
				}
				return response;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// Flips the blocked flag and redraws the actions only after the request succeeded,
				// so a failed request leaves the page as it was.
				if (result) {
					if (participant.getBlockedByUser())
						participant.setBlockedByUser(false);
					else
						participant.setBlockedByUser(true);

					initViewsAction(view);
				}
			}
		}
	}
}
