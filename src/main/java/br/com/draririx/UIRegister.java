/*
 * Runs account sign-up, either from fields the user fills in or from a Facebook profile that fills
 * them and then submits at once. Photo choices (camera, gallery, removal, Facebook picture) all go
 * through the shared appOnPlaces photo path, which onActivityResult, setImage, loadProfile, back
 * and the Register task read and write. The complete action and loadProfile both run validator
 * before starting Register, so Register can count on a chosen gender and a valid e-mail. Register
 * posts the user, stores the returned login, uploads a local photo if there is one, and opens the
 * next screen only on success.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.bo.FacebookInfo;
import br.com.draririx.bo.PhotoUrl;
import br.com.draririx.bo.User;
import br.com.draririx.bo.UserInfo;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.SexualOrientation;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.BitmapHelper;
import br.com.draririx.view.helper.ImageDownloader;

import com.facebook.Session;
import com.google.gson.Gson;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.Permission.Type;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class UIRegister extends ActivityBase {

	EditText etUser;
	EditText etPassword;
	Button btInfos;

	EditText etName;
	Button btBirthday;
	ImageButton ibMale;
	ImageButton ibFemale;
	ImageView ivProfile;
	LinearLayout llProfile;

	/**
	 * True once a bitmap is shown from the camera or gallery; it decides whether the photo menu
	 * offers the remove entry.
	 */
	boolean imageEdited;
	/**
	 * Set by loadProfile; once true, Register never uploads a local photo.
	 */
	boolean infoFacebook;
	/**
	 * The photo path from before a camera launch, put back if the camera returns without a photo.
	 */
	String previousUrlPhoto;
	ProgressDialog progressDialog;
	SimpleFacebook simpleFacebook;
	/**
	 * Null until a gender button is pressed or a profile is loaded; validator refuses to submit
	 * while it is null.
	 */
	SexualOrientation sexualOrientation;

	Permission[] permissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ActivityBase setContentView, which takes the activity as well as the layout.
		setContentView(this, R.layout.activity_register);

		etUser = (EditText) findViewById(R.id.etUser);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btInfos = (Button) findViewById(R.id.btInfos);

		etName = (EditText) findViewById(R.id.etName);
		btBirthday = (Button) findViewById(R.id.btBirthday);
		ibMale = (ImageButton) findViewById(R.id.ibMale);
		ibFemale = (ImageButton) findViewById(R.id.ibFemale);
		ivProfile = (ImageView) findViewById(R.id.ivProfile);
		llProfile = (LinearLayout) findViewById(R.id.llProfile);

		etPassword.setTypeface(Typeface.DEFAULT);

		// The birthday button shows the chosen date as its own text, which validator and
		// registerUser read back later.
		btBirthday.setOnClickListener(new OnClickListener() {

			int year;
			int month;
			int day;

			// Copies the picked date into the listener's fields and rewrites the button text.
			DatePickerDialog.OnDateSetListener myDateSetListener = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int yearSelected,
						int monthOfYear, int dayOfMonth) {

					year = yearSelected;
					month = monthOfYear;
					day = dayOfMonth;

					updateDisplay();

				}

			};

			@Override
			public void onClick(View v) {

				// Each click opens the picker on the current day, not on a date picked earlier.
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);

				new DatePickerDialog(UIRegister.this, myDateSetListener, year,
						month, day).show();

			}

			private void updateDisplay() {

				String dd = formatDigits(2, Integer.toString(day));
				// DatePicker months start at zero, so one is added: month index 0 is shown as
				// "01".
				String MM = formatDigits(2, Integer.toString(month + 1));
				String yyyy = formatDigits(4, Integer.toString(year));

				btBirthday.setTextColor(Color.BLACK);
				btBirthday.setText(new StringBuilder().append(dd).append("/")
						.append(MM).append("/").append(yyyy));

			}

			// Left-pads with zeros up to the desired length and leaves longer strings unchanged:
			// ("2", "7") gives "07".
			private String formatDigits(int desired, String original) {

				if (original.length() < desired) {

					for (int i = original.length(); i < desired; i++)
						original = "0" + original;

				}

				return original;

			}

		});

		btInfos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Permissions are set on the shared SimpleFacebook configuration before login, so
				// each click asks for the same four.
				simpleFacebook = SimpleFacebook.getInstance(UIRegister.this);

				permissions = new Permission[] { Permission.EMAIL,
						Permission.PUBLIC_PROFILE, Permission.USER_FRIENDS,
						Permission.USER_BIRTHDAY };

				SimpleFacebookConfiguration simpleFacebookConfiguration = new SimpleFacebookConfiguration.Builder()
						.setPermissions(permissions).build();

				SimpleFacebook.setConfiguration(simpleFacebookConfiguration);

				simpleFacebook.login(new OnLoginListener() {

					@Override
					public void onLogin() {

						// Only three of the four requested permissions are checked here, compared
						// as lowercased enum names against the session's granted list.
						List<String> permissiontList = simpleFacebook
								.getSession().getPermissions();

						if (permissiontList
								.contains(Permission.EMAIL.toString()
										.toLowerCase())
								&& permissiontList
										.contains(Permission.USER_FRIENDS
												.toString().toLowerCase())
								&& permissiontList
										.contains(Permission.PUBLIC_PROFILE
												.toString().toLowerCase())) {

							simpleFacebook.getProfile(new OnProfileListener() {

								@Override
								public void onComplete(Profile profile) {

									super.onComplete(profile);
									loadProfile(profile);

								}

							});

						} else {

							// When one is missing it asks again, and the profile is loaded only
							// after that request succeeds.
							simpleFacebook.requestNewPermissions(permissions,
									false, new OnNewPermissionsListener() {

										// The empty failure callbacks leave the screen as it was,
										// so the user can still fill the form by hand.
										@Override
										public void onFail(String reason) {
										}

										@Override
										public void onException(
												Throwable throwable) {
										}

										@Override
										public void onThinking() {
										}

										@Override
										public void onSuccess(
												String accessToken,
												List<Permission> grantedPermissions) {

											simpleFacebook
													.getProfile(new OnProfileListener() {

														@Override
														public void onComplete(
																Profile profile) {

															super.onComplete(profile);
															loadProfile(profile);

														}

													});

										}

										@Override
										public void onNotAcceptingPermissions(
												Type type) {
										}

									});

						}

					}

					@Override
					public void onThinking() {
					}

					@Override
					public void onFail(String reason) {
					}

					@Override
					public void onException(Throwable throwable) {
					}

					@Override
					public void onNotAcceptingPermissions(Type type) {
					}

				});

			}

		});

		ibMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				checkMale();

			}

		});

		ibFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				checkFemale();

			}

		});

		llProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Entry positions matter: the handler below treats 0 as camera, 1 as gallery and 2
				// as remove, and 2 exists only while imageEdited is true.
				CharSequence items[];
				if (imageEdited)
					items = new CharSequence[] {
							getString(R.string.take_photo),
							getString(R.string.choose_existing),
							getString(R.string.remove) };
				else
					items = new CharSequence[] {
							getString(R.string.take_photo),
							getString(R.string.choose_existing), };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UIRegister.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) { // Tauki a Foto

							// Unique name from the current time in hex: at 255 ms the file would
							// be "IMG_ff.jpg" under Configuration.getPath().
							File urlPhoto = new File(
									Configuration.getPath(),
									"IMG_"
											+ Long.toHexString(System
													.currentTimeMillis())
											+ ".jpg");

							Uri outputFileUri = Uri.fromFile(urlPhoto);
							// The target path is stored before the camera starts, because
							// onActivityResult for 1002 only decodes the stored path.
							previousUrlPhoto = appOnPlaces.getUrlPhoto();
							appOnPlaces.setUrlPhoto(urlPhoto.toString());

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									outputFileUri);
							// Request codes 1002 (camera) and 1001 (gallery) are matched in
							// onActivityResult.
							startActivityForResult(intent, 1002);

						} else if (item == 1) { // Escolhe a Foto

							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

							startActivityForResult(intent, 1001);

						} else if (item == 2) { // Remove foto

							ivProfile.setImageResource(R.drawable.ic_avatar);
							// Clearing the path keeps uploadImage from sending anything.
							appOnPlaces.setUrlPhoto(null);
							imageEdited = false;

						}

					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}

		});

		setCustomView();

	}

	/**
	 * Puts the shared action bar layout in place: the icon leaves through back(), and the complete
	 * text runs validator with the password required and starts Register only if it passes.
	 */
	public void setCustomView() {

		View view = Layouts.Inflate(this, R.layout.action_bar);

		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				back();

			}

		});

		tvTitle.setText(getString(R.string.register_title));
		tvAction.setText(getString(R.string.complete));

		tvAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (validator(false)) {

					new Register().execute();

				}

			}

		});

		ActionBar actionBar = getActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	}

	/**
	 * Collects one line per failed rule, joined by newlines, and shows them together in one alert;
	 * returns true only when no line was added. With an empty e-mail and no gender the alert has
	 * two lines. fromFacebook skips the password rule, which Facebook sign-up does not use. The
	 * birthday counts as unset while the button still shows its default label.
	 */
	private boolean validator(boolean fromFacebook) {

		StringBuilder sb = new StringBuilder();

		if (Utils.StringIsNullOrEmpty(etUser)
				|| !Patterns.EMAIL_ADDRESS.matcher(etUser.getText().toString())
						.matches()) {

			// Adding the separator only when text is already present keeps the message from
			// starting with a blank line.
			if (sb.toString().length() > 0)
				sb.append("\n");

			sb.append("- E-mail inválido");

		}

		if (!fromFacebook) {

			if (Utils.StringIsNullOrEmpty(etPassword)
					|| etPassword.getText().toString().length() < 6) {

				if (sb.toString().length() > 0)
					sb.append("\n");

				sb.append("- Senha inválida, mínimo 6 dígitos");

			}

		}

		if (Utils.StringIsNullOrEmpty(etName)) {

			if (sb.toString().length() > 0)
				sb.append("\n");

			sb.append("- Nome inválido");

		}

		if (btBirthday.getText().toString()
				.equals(getString(R.string.birthday))) {

			if (sb.toString().length() > 0)
				sb.append("\n");

			sb.append("- Data de nascimento inválida");

		}

		if (sexualOrientation == null) {

			if (sb.toString().length() > 0)
				sb.append("\n");

			sb.append("- Selecione um gênero");

		}

		if (sb.toString().length() == 0)
			return true;

		MessageBox.show(this, sb.toString(), getString(R.string.attention),
				android.R.drawable.ic_dialog_alert);

		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is sent through back() so the stored photo is cleared and the login choice screen
		// opens; super is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back();

			return false;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}

	private void back() {

		// Clears the photo so a choice made here is not carried into the next screen.
		appOnPlaces.setUrlPhoto(null);
		startActivity(new Intent(this, UILoginMode.class));
		finish();

	}

	/**
	 * The two buttons act as a radio pair: each check method swaps both images and sets
	 * sexualOrientation.
	 */
	private void checkMale() {

		ibMale.setImageResource(R.drawable.btn_male_checked);
		ibFemale.setImageResource(R.drawable.btn_female);
		sexualOrientation = SexualOrientation.MALE;

	}

	private void checkFemale() {

		ibMale.setImageResource(R.drawable.btn_male);
		ibFemale.setImageResource(R.drawable.btn_female_checked);
		sexualOrientation = SexualOrientation.FEMALE;

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Refreshes the instance so onActivityResult has one even when the Facebook button was
		// never pressed.
		simpleFacebook = SimpleFacebook.getInstance(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Facebook login results are forwarded first, whatever the request code, so SimpleFacebook
		// callbacks can finish.
		simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1001:

			if (resultCode == RESULT_OK) {

				if (data != null) {

					Uri selectedImage = data.getData();
					// The gallery result is a content Uri; its file path is read from the
					// MediaStore DATA column of the first row.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					// With no cursor the photo path is left as it was and no image is set.
					if (cursor == null)
						break;
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					appOnPlaces.setUrlPhoto(cursor.getString(columnIndex));
					cursor.close();

					setImage();

				}

			}

			break;

		case 1002:

			if (resultCode == RESULT_OK) {

				setImage();

			} else {

				// sem foto tirada: volta a foto de antes
				appOnPlaces.setUrlPhoto(previousUrlPhoto);

			}

			break;

		default:

			break;

		}

	}

	/**
	 * Decodes the stored photo path, passes it through the BitmapHelper steps (with a 720 by 720
	 * center crop), and shows the result.
	 */
	private void setImage() {

		Bitmap bitmap = BitmapHelper.decodeFile(appOnPlaces.getUrlPhoto());

		bitmap = BitmapHelper.getBitmapCorrect(bitmap, appOnPlaces.getUrlPhoto());
		bitmap = BitmapHelper.scaleCenterCrop(appOnPlaces.getUrlPhoto(), bitmap, 720, 720);

		ivProfile.setImageBitmap(bitmap);
		imageEdited = true;

	}

	/**
	 * Fills the form from the profile, shows the Facebook picture and picks gender, then runs
	 * validator without the password rule and, if it passes, starts Register with no further tap.
	 * A gender other than the MALE name, compared ignoring case, selects female.
	 */
	public void loadProfile(Profile profile) {

		infoFacebook = true;

		etName.setText(profile.getName());
		btBirthday.setText(profile.getBirthday());
		etUser.setText(profile.getEmail());

		ImageDownloader.getInstance(this).downloadPicassoRounded(
				getUserPic(profile.getId()), ivProfile);

		if (profile.getGender().toString()
				.equalsIgnoreCase(SexualOrientation.MALE.toString()))
			checkMale();
		else
			checkFemale();

		if (validator(true))
			new Register().execute();

	}

	/**
	 * Stores the Facebook picture URL through setUrlPhoto and returns what that call returns,
	 * which is handed to the downloader.
	 */
	private String getUserPic(String userId) {

		return appOnPlaces.setUrlPhoto("https://graph.facebook.com/" + userId
				+ "/picture?height=400&type=normal&width=400");

	}

	/**
	 * Shows a progress dialog, does the network work off the main thread, and moves on to the next
	 * screen only when it returns true.
	 */
	class Register extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = ProgressDialog.show(UIRegister.this, null,
					getString(R.string.enrolling));

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Any exception, network or other, is shown as a toast and turns into false, so the
			// dialog closes and the form stays open.
			try {

				registerUser();
				uploadImage();

				return true;

			} catch (NetworkException e) {

				ToastShow(e.getMessage());

				return false;

			} catch (Exception e) {

				ToastShow(e.getMessage());

				return false;

			}

		}

		private void registerUser() throws NetworkException, Exception {

			UserInfo userInfo = new UserInfo();
			userInfo.setName(etName.getText().toString());
			userInfo.setEmail(etUser.getText().toString());
			userInfo.setGender(sexualOrientation.toString().toLowerCase());
			userInfo.setDateOfBirth(btBirthday.getText().toString());

			// A photo URL containing "facebook" marks a Facebook sign-up: the active session token
			// is sent instead of a password.
			if (appOnPlaces.getUrlPhoto() != null
					&& appOnPlaces.getUrlPhoto().contains("facebook")) {

				FacebookInfo facebookInfo = new FacebookInfo();
				facebookInfo.setAccessToken(Session.getActiveSession()
						.getAccessToken());

				userInfo.setFacebookUser(true);
				userInfo.setFacebookInfo(facebookInfo);

			} else {

				userInfo.setPassword(etPassword.getText().toString());
				userInfo.setFacebookUser(false);

			}

			User user = new User();
			user.setUser(userInfo);

			// The user is sent as JSON; a non-empty response is kept as the logged-in user.
			String cadastro = Network.post("user",
					new Gson().toJson(user), false);

			if (!Utils.StringIsNullOrEmpty(cadastro))
				appOnPlaces.setUserLogged(cadastro);

		}

		private void uploadImage() throws NetworkException, Exception {

			// Only a local photo from camera or gallery is uploaded; Facebook sign-ups and
			// Facebook picture URLs skip it.
			if (!Utils.StringIsNullOrEmpty(appOnPlaces.getUrlPhoto())
					&& !infoFacebook
					&& !appOnPlaces.getUrlPhoto().contains("facebook")) {

				String cadastroImage = Network.postImage("user/profilePhoto",
						new File(appOnPlaces.getUrlPhoto()));

				// The returned JSON gives the stored photo URL, which is saved in the application
				// object.
				PhotoUrl photoUrl = new Gson().fromJson(cadastroImage,
						PhotoUrl.class);

				((AppOnPlaces) getApplication()).saveInitPhoto(photoUrl
						.getPhotoUrl());

			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {

				startActivity(new Intent(UIRegister.this, UIComplements.class));
				finish();

			}

		}

	}

}
