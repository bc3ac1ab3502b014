/*
 * Shows one user's profile from a PerfilUser taken out of the Extra: photo, bio, photo count, age,
 * marital status and occupation, with each optional row hidden when its value is empty. If the
 * profile is the logged-in user's own, the own-profile block is shown; otherwise initViewsAction
 * wires the block, like and chat buttons. Blocking runs in the Block task, which calls the server
 * and, on success, flips the cached blocked flag and rebuilds the buttons from it. onBack reads
 * the BackProfile value from the same Extra to pick the screen to return to, falling back to the
 * base class.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIImageList;
import br.com.draririx.UIMain;
import br.com.draririx.bo.BlockedUser;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.FromTo;
import br.com.draririx.bo.PerfilUser;
import br.com.draririx.bo.notification.Opinions;
import br.com.draririx.bo.notification.Post;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.BackProfile;
import br.com.draririx.helper.Enum.SummaryShowing;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

import java.util.ArrayList;

public class ProfileShow extends LLBase {

	ImageView ivRelationShip;
	/**
	 * Origin screen read from the Extra, defaulting to BackProfile.Default; it decides where
	 * onBack goes.
	 */
	BackProfile backProfile;
	/**
	 * Profile being shown; every handler and the Block task read it, and Block also changes its
	 * blocked flag.
	 */
	PerfilUser perfilUser;

	ImageView ivProfile;
	TextView tvStatus;
	TextView tvNumberPhotos;

	LinearLayout llRelationship;
	TextView tvRelationship;

	TextView tvAge;
	LinearLayout llBirthday;

	LinearLayout llEntrepreneur;
	TextView tvEntrepreneur;

	LinearLayout llProfileActions;
	LinearLayout llMyProfile;

	public ProfileShow(UIMain uiMain, Extra extra) {
		super(uiMain, R.layout.view_profile, extra);
		perfilUser = extra.get(PerfilUser.class.toString(), PerfilUser.class);
		backProfile = extra.get(BackProfile.class.toString(), BackProfile.class, BackProfile.Default);

		ivProfile = (ImageView) findViewById(R.id.ivProfile);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvNumberPhotos = (TextView) findViewById(R.id.tvNumberPhotos);

		llRelationship = (LinearLayout) findViewById(R.id.llRelationship);
		tvRelationship = (TextView) findViewById(R.id.tvRelationship);

		tvAge = (TextView) findViewById(R.id.tvAge);
		llBirthday = (LinearLayout) findViewById(R.id.llBirthday);

		llEntrepreneur = (LinearLayout) findViewById(R.id.llEntrepreneur);
		tvEntrepreneur = (TextView) findViewById(R.id.tvEntrepreneur);

		llProfileActions = (LinearLayout) findViewById(R.id.llProfileActions);
		llMyProfile = (LinearLayout) findViewById(R.id.llMyProfile);
		// Hidden at first; the ownership check below shows it again only for other users'
		// profiles.
		llProfileActions.setVisibility(View.GONE);

		ImageDownloader.getInstance(uiMain).downloadPicasso(perfilUser.getPhotoUrl(), ivProfile);
		tvStatus.setText(perfilUser.getBio());
		// A null photo list counts as zero photos, so the counter reads "0" instead of staying
		// unset.
		if (perfilUser.getPhotos() != null) tvNumberPhotos.setText(Integer.toString(perfilUser.getPhotos().size()));
		else tvNumberPhotos.setText("0");

		// An age of 0 is treated as unknown and hides the birthday row; an age of 27 shows "27
		// anos".
		if (perfilUser.getAge() == 0) {
			llBirthday.setVisibility(View.GONE);
		} else {
			tvAge.setText(Integer.toString(perfilUser.getAge()) + " anos");
			llBirthday.setVisibility(View.VISIBLE);
		}

		if (Utils.StringIsNullOrEmpty(perfilUser.getMaritalStatus())) {
			llRelationship.setVisibility(View.GONE);
		} else {
			tvRelationship.setText(perfilUser.getMaritalStatus());
			llRelationship.setVisibility(View.VISIBLE);
		}

		if (Utils.StringIsNullOrEmpty(perfilUser.getOccupation())) {
			llEntrepreneur.setVisibility(View.GONE);
		} else {
			tvEntrepreneur.setText(perfilUser.getOccupation());
			llEntrepreneur.setVisibility(View.VISIBLE);
		}

		ivProfile.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The gallery opens only if there is at least one photo; with a null or empty list
				// a tap does nothing.
				if (perfilUser.getPhotos() != null && perfilUser.getPhotos().size() > 0) {
					Intent intent = new Intent(uiMain, UIImageList.class);
					intent.putExtra(UIImageList.IMAGES, new ArrayList(perfilUser.getPhotos()));
					uiMain.startActivity(intent);
				}
			}
		});

		// Compared against the logged-in user's profile id, so someone viewing their own profile
		// gets the own-profile block and never the block or chat buttons.
		if (perfilUser.getId() == Configuration.appOnPlaces.getUserLogged().getProfile().getId()) {
			llProfileActions.setVisibility(View.GONE);
			llMyProfile.setVisibility(View.VISIBLE);
		} else {
			llProfileActions.setVisibility(View.VISIBLE);
			llMyProfile.setVisibility(View.GONE);
			initViewsAction(this);
		}

		setCustomView();
	}

	/**
	 * Binds the block, like and chat buttons inside the given view and sets the block icon and
	 * label from the current blocked flag. It runs again after a successful Block, which replaces
	 * the earlier listeners and refreshes the label.
	 */
	private void initViewsAction(View view) {
		LinearLayout llBlock = (LinearLayout) view.findViewById(R.id.llBlock);
		ImageView ivBlock = (ImageView) view.findViewById(R.id.ivBlock);
		TextView tvBlock = (TextView) view.findViewById(R.id.tvBlock);

		LinearLayout llLike = (LinearLayout) view.findViewById(R.id.llLike);
		LinearLayout llChat = (LinearLayout) view.findViewById(R.id.llChat);

		llChat.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				clickMessage();
			}
		});

		// The like button is only dimmed to 20% opacity and gets no click listener here.
		llLike.setAlpha((float) 0.2);

		llBlock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String msg;
				// The question depends on the current flag, so the same button confirms either
				// blocking or unblocking.
				if (perfilUser.getBlockedByUser())
					msg = "Deseja desbloquear este usuário?";
				else
					msg = "Deseja bloquear este usuário?";
				MessageBox.showAndReturn(uiMain, msg, "Confirmação", android.R.drawable.ic_dialog_alert).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a "Sim" answer starts the network call; "Não" just closes the
						// dialog.
						new Block(view).execute();
					}
				}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		if (perfilUser.getBlockedByUser()) {
			ivBlock.setImageResource(R.drawable.ic_block_on);
			tvBlock.setText("Bloqueado");
		} else {
			ivBlock.setImageResource(R.drawable.ic_block_off);
			tvBlock.setText("Bloquear");
		}
	}

	/**
	 * Opens a chat with this user. It passes a FromTo built from the profile fields, plus the
	 * blocked flag, so the chat screen knows whether the user is blocked.
	 */
	public void clickMessage() {
		FromTo fromTo = new FromTo();
		fromTo.setId(perfilUser.getId());
		fromTo.setName(perfilUser.getName());
		fromTo.setPhotoUrl(perfilUser.getPhotoUrl());
		fromTo.setFacebookUser(perfilUser.getFacebookUser());

		Extra extra = new Extra();
		extra.put(Chat.class.toString(), fromTo);
		extra.put(BlockedUser.class.toString(), perfilUser.getBlockedByUser());
		uiMain.switchContent(new Chat(uiMain, extra));
	}

	/**
	 * Replaces the action bar with a custom layout titled with the user's name; its back icon
	 * calls uiMain.back() and the right-hand action text is hidden.
	 */
	public void setCustomView() {
		View customNav = Layouts.Inflate(uiMain, R.layout.action_bar);

		ImageView ivAction = (ImageView) customNav.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) customNav.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customNav.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				uiMain.back();
			}
		});

		tvTitle.setText(perfilUser.getName());
		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(customNav, layout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Each listed origin rebuilds its screen from the same Extra and returns false; only a value
	 * not listed here, such as Default, defers to the base class and returns its result.
	 */
	public boolean onBack() {
		boolean result = false;
		if (backProfile == BackProfile.Mural) {
			uiMain.switchContent(new Summary(uiMain, extra));
		} else if (backProfile == BackProfile.TimeLine) {
			uiMain.switchContent(new TimeLine(uiMain));
		} else if (backProfile == BackProfile.Details) {
			// Changes the shared Extra so the rebuilt Summary opens on its details section.
			extra.put(SummaryShowing.class.toString(), SummaryShowing.Details);
			uiMain.switchContent(new Summary(uiMain, extra));
		} else if (backProfile == BackProfile.Likes) {
			uiMain.switchContent(new PeoplesLike(uiMain, extra));
		} else if (backProfile == BackProfile.Opinion) {
			uiMain.switchContent(new OpinionsList(uiMain, extra));
		} else if (backProfile == BackProfile.Chat) {
			uiMain.switchContent(new Chat(uiMain, extra));
		} else if (backProfile == BackProfile.Notifications) {
			// A Post key in the Extra wins over an Opinions key; with neither, the plain
			// notification list is shown.
			if (extra.has(Post.class.toString())) {
				uiMain.switchContent(new PostNotification(uiMain, extra));
			} else if (extra.has(Opinions.class.toString())) {
				uiMain.switchContent(new OpinionNotification(uiMain, extra));
			} else {
				uiMain.switchContent(new Notifications(uiMain));
			}
		} else {
			result = super.onBack();
		}
		return result;
	}

	/**
	 * Toggles the block on the server off the UI thread: a DELETE when the user is currently
	 * blocked, a POST otherwise, both on "user/<id>/block", so id 42 gives "user/42/block".
	 */
	class Block extends AsyncTask<Void, Void, Boolean> {

		View view;

		public Block(View view) {
			this.view = view;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;

			try {
				if (perfilUser.getBlockedByUser()) {
					Network.delete(String.format("user/%s/block", perfilUser.getId()), true);
				} else {
					Network.post(String.format("user/%s/block", perfilUser.getId()), true);
				}
				// Success only means neither call threw; any exception is reported as false.
				success = true;
			} catch (Exception e) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success) {
				// The local flag is flipped only after the server call succeeds. On failure the
				// screen keeps showing the previous state and a toast is shown instead.
				if (perfilUser.getBlockedByUser()) {
					perfilUser.setBlockedByUser(false);
				} else {
					perfilUser.setBlockedByUser(true);
				}
				initViewsAction(ProfileShow.this);
			} else {
				Toast.makeText(uiMain, "Erro ao acessar o servidor", 2000).show();
			}
		}

	}
}
