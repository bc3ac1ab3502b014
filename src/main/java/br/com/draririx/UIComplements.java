/*
 * Lets the user add optional profile details (occupation, bio, which sexes they are interested in,
 * and marital status) and then either save them or skip to UIMain. The two checkboxes share one
 * listener that recomputes sexualPreference from both boxes, and a list dialog sets
 * maritialStatus; both are kept in fields until saving. The custom action bar's save action starts
 * a Complements task, which sends the details to the server with a PUT, copies them into the
 * stored logged-in user's profile, and then calls skip(). The skip action and the back key both
 * call skip(), which opens UIMain and finishes this screen.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import br.com.draririx.bo.AddInformation;
import br.com.draririx.bo.AdditionalInformation;
import br.com.draririx.bo.Profile;
import br.com.draririx.bo.UserLogged;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Enum.MaritialStatus;
import br.com.draririx.helper.Enum.SexualPreference;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

public class UIComplements extends ActivityBase {

	EditText etStatus;
	EditText etProfissao;
	TextView tvInteressado;
	CheckBox cbFemale;
	CheckBox cbMale;
	Button btRelacionamento;
	ProgressDialog progressDialog;

	/**
	 * Null when neither box is checked; in that case Complements leaves the preference out of the
	 * request.
	 */
	SexualPreference sexualPreference;
	/**
	 * Starts as NONE, so a marital status is sent even if the user never opens the dialog.
	 */
	MaritialStatus maritialStatus = MaritialStatus.NONE;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(this, R.layout.activity_complements);

		etStatus = (EditText) findViewById(R.id.etStatus);

		etProfissao = (EditText) findViewById(R.id.etProfissao);

		tvInteressado = (TextView) findViewById(R.id.tvInteressado);
		cbFemale = (CheckBox) findViewById(R.id.cbFemale);
		cbMale = (CheckBox) findViewById(R.id.cbMale);

		btRelacionamento = (Button) findViewById(R.id.btRelacionamento);
		btRelacionamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogIntership();
			}
		});

		cbFemale.setOnCheckedChangeListener(onCheckedChangeListener);
		cbMale.setOnCheckedChangeListener(onCheckedChangeListener);

		setCustomView();
	}

	/**
	 * Both checkboxes use this one listener, and it reads both boxes rather than only the one that
	 * changed. For example, checking female and then male gives BOTH; unchecking male afterwards
	 * gives WOMAN.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

			// The both-checked test must come first, because either single-box branch would also
			// match that case.
			if (cbMale.isChecked() && cbFemale.isChecked()) {
				sexualPreference = SexualPreference.BOTH;
				isChecked();

			} else if (cbMale.isChecked()) {
				sexualPreference = SexualPreference.SINGLE;
				isChecked();

			} else if (cbFemale.isChecked()) {
				sexualPreference = SexualPreference.WOMAN;
				isChecked();

			} else {
				sexualPreference = null;
				isUnchecked();

			}
		}

		// The label text stays the same in both states; only its colour shows whether a choice has
		// been made.
		private void isChecked() {
			tvInteressado.setText(getString(R.string.interested_in));
			tvInteressado.setTextColor(Color.BLACK);
		}

		private void isUnchecked() {
			tvInteressado.setText(getString(R.string.interested_in));
			tvInteressado.setTextColor(Color.parseColor("#CA666666"));
		}
	};


	public void showDialogIntership() {

		// The list index is mapped to a status in onClick (0 NONE, 1 SINGLE, 2 IN_A_RELATIONSHIP),
		// so reordering these items means changing that mapping too.
		final CharSequence[] items = {
				getString(R.string.not_inform),
				getString(R.string.single),
				getString(R.string.in_a_relationship) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The button takes the chosen label and turns black, in the same way tvInteressado
				// does once a box is checked.
				btRelacionamento.setTextColor(Color.BLACK);
				btRelacionamento.setText(items[item]);

				if (item == 0) {
					maritialStatus = MaritialStatus.NONE;
				} else if (item == 1) {
					maritialStatus = MaritialStatus.SINGLE;
				} else if (item == 2) {
					maritialStatus = MaritialStatus.IN_A_RELATIONSHIP;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	public void setCustomView() {
		View customView = Layouts.Inflate(this, R.layout.action_bar_2);
		TextView tvActionOne = (TextView) customView.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) customView.findViewById(R.id.tvAction);

		tvActionOne.setText(getString(R.string.skip));
		tvTitle.setText(getString(R.string.register_title));
		tvAction.setText(getString(R.string.save));

		tvActionOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		tvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on each tap, because an AsyncTask instance can be executed
				// only once.
				new Complements().execute();
			}
		});

		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(customView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}


	// Back key behaves like "skip"
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, skip() has already started UIMain and finished this activity, so the event is
		// not passed to the superclass.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			skip();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	private void skip() {
		// The extra is keyed by the string form of the UIPreferences class and holds true.
		startActivity(new Intent(this, UIMain.class).putExtra(UIPreferences.class.toString(), true));
		finish();
	}


	class Complements extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up during the request
			// and is stored in the outer field for onPostExecute to dismiss.
			progressDialog = ProgressDialog.show(UIComplements.this, null, getString(R.string.saving_information));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false unless the PUT and the profile update finish without throwing, and
			// onPostExecute then keeps the user on this screen.
			Boolean result = false;
			AdditionalInformation additionalInformation = new AdditionalInformation();

			additionalInformation.setOccupation(etProfissao.getText().toString());
			additionalInformation.setBio(etStatus.getText().toString());

			if (sexualPreference != null)
				additionalInformation.setSexualPreference(sexualPreference.toString());
			if (maritialStatus != null)
				additionalInformation.setMaritalStatus(maritialStatus.toString());

			AddInformation addInformation = new AddInformation();
			addInformation.setAdditionalInformation(additionalInformation);

			try {
				// The local profile is updated only after this call returns normally; a thrown
				// exception skips the copy and leaves result false.
				Network.put("user/additionalInformation", new Gson().toJson(addInformation), true);

				// The cached user is changed in place and then serialized back to JSON with Gson,
				// so setUserLogged keeps the new occupation, bio, preference and status.
				Profile p = appOnPlaces.getUserLogged().getProfile();
				p.setOccupation(additionalInformation.getOccupation());
				p.setBio(additionalInformation.getBio());
				p.setSexualPreference(additionalInformation.getSexualPreference());
				p.setMaritalStatus(additionalInformation.getMaritalStatus());

				UserLogged u = appOnPlaces.getUserLogged();
				u.setPerfil(p);
				appOnPlaces.setUserLogged(new Gson().toJson(u));

				result = true;
			} catch (NetworkException e) {
				ToastShow(e.getMessage());
			} catch (Exception e) {
				ToastShow(e.getMessage());
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The dialog is dismissed on both outcomes; only success moves on to UIMain.
			progressDialog.dismiss();
			if (result) {
				skip();
			}
		}
	}

}
