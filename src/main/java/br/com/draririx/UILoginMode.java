/*
 * Signs the user in either with typed e-mail and password or through Facebook. Both paths end in
 * login, which wraps a UserInfo in a User, turns it into JSON with Gson and posts it from the
 * Login background task. On success the server's reply becomes the logged user in appOnPlaces and
 * UIMain replaces this screen; on failure the screen stays. The register button opens UIRegister
 * and finishes this screen instead. onActivityResult forwards to SimpleFacebook so a pending
 * Facebook login can finish.
 */
package br.com.draririx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import br.com.draririx.bo.FacebookInfo;
import br.com.draririx.bo.User;
import br.com.draririx.bo.UserInfo;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Network;

import com.facebook.Session;
import com.google.gson.Gson;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/*
* Entrada: com e-mail e senha, com o Facebook, ou o cadastro.
* */
public class UILoginMode extends ActivityBase {

	EditText etUser;
	EditText etPassword;
	/**
	 * Shared by Login: it is created in onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_login);

		etUser = (EditText) findViewById(R.id.etUser);
		etPassword = (EditText) findViewById(R.id.etPassword);

		findViewById(R.id.btEntrar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payload takes the raw field text, with no trimming or empty check here.
				UserInfo userInfo = new UserInfo();
				userInfo.setEmail(etUser.getText().toString());
				userInfo.setPassword(etPassword.getText().toString());
				login(userInfo);
			}
		});

		findViewById(R.id.btFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});

		findViewById(R.id.btCadastro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UILoginMode.this, UIRegister.class));
				finish();
			}
		});
	}

	private void loginFacebook() {

		// The configuration is set again on every tap, before getInstance, asking only for the
		// e-mail and public profile permissions.
		SimpleFacebook.setConfiguration(new SimpleFacebookConfiguration.Builder()
				.setPermissions(new Permission[] { Permission.EMAIL, Permission.PUBLIC_PROFILE }).build());

		final SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(this);
		simpleFacebook.login(new OnLoginListener() {

			@Override
			public void onLogin() {
				// The profile is fetched only after Facebook login succeeds, since its e-mail is
				// what the server login receives.
				simpleFacebook.getProfile(new OnProfileListener() {
					@Override
					public void onComplete(Profile profile) {
						super.onComplete(profile);

						FacebookInfo facebookInfo = new FacebookInfo();
						// On this path the active session's access token travels instead of a
						// password.
						facebookInfo.setAccessToken(Session.getActiveSession().getAccessToken());

						UserInfo userInfo = new UserInfo();
						userInfo.setEmail(profile.getEmail());
						userInfo.setFacebookUser(true);
						userInfo.setFacebookInfo(facebookInfo);
						login(userInfo);
					}
				});
			}

			// Declined permissions and progress callbacks do nothing; only failures and exceptions
			// reach the user as a toast.
			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
			}

			@Override
			public void onThinking() {
			}

			@Override
			public void onFail(String reason) {
				ToastShow(reason);
			}

			@Override
			public void onException(Throwable throwable) {
				ToastShow(throwable.getMessage());
			}
		});
	}

	/**
	 * The UserInfo is serialized inside a User object, so both login paths post the same shape.
	 */
	private void login(UserInfo userInfo) {
		User user = new User();
		user.setUser(userInfo);
		new Login().execute(new Gson().toJson(user));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result of the Facebook login screen to SimpleFacebook before the default
		// handling, so the pending login can complete.
		SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	class Login extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(UILoginMode.this, null, "Entrando...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the UI thread. Any exception from the request or from storing the user
				// counts as failure and yields false.
				appOnPlaces.setUserLogged(Network.post("user/login", params[0], false));
				return true;
			} catch (Exception e) {
				ToastShow(e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Only a successful login leaves this screen. On false the dialog still closes and the
			// user can try again.
			if (result) {
				startActivity(new Intent(UILoginMode.this, UIMain.class));
				finish();
			}
		}
	}

}
