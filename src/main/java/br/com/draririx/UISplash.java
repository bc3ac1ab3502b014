/*
 * Opens the app: shows a stored advertising banner if there is one, then after 3000 ms goes to the
 * main screen for a logged user, otherwise to login mode or the tour depending on whether it was
 * seen. onStop cancels that pending step and onRestart posts it again, so opening the banner link
 * or leaving the app delays it until the user comes back. For a logged user it also sends the
 * token and fetches new advertising in the background; that result is stored after the banner was
 * already set up, so it only shows on a later launch.
 */
package br.com.draririx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draririx.bo.Advertising;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Token;
import br.com.draririx.view.helper.ImageDownloader;

import com.crittercism.app.Crittercism;
import com.squareup.picasso.Callback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UISplash extends ActivityBase {

	ImageView ivAdvertising;
	LinearLayout llAdvertising;
	Handler mHandler;
	Runnable next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_splash);

		llAdvertising = (LinearLayout) findViewById(R.id.llAdvertising);
		ivAdvertising = (ImageView) findViewById(R.id.ivAdvertising);
		
		// Unless the stored state says Facebook was left, stored data is cleared and Facebook is
		// exited before anything reads the logged user.
		if (!appOnPlaces.hasLeftFacebook()) {

			appOnPlaces.clearAll();
			appOnPlaces.exitFacebook();

		}
		
		if (!AppOnPlaces.IN_DEBUG)
			Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id));
	
		// The banner stays hidden until the image loads; on a load error only a log line is
		// written.
		if (Configuration.appOnPlaces.advertisingExist()) {
			
			final Advertising adversiting = Configuration.appOnPlaces.getAdvertising();
			ImageDownloader.getInstance(UISplash.this).downloadPicasso(
					adversiting.getAdvertising().getPhotoUrl(), ivAdvertising,
					new Callback() {
				
						@Override
						public void onSuccess() {
							
							llAdvertising.setVisibility(View.VISIBLE);
							
						}
	
						@Override
						public void onError() {
							
							Log.d("Advertising", "Advertising - Error download image");
							
						}
					});
			

			llAdvertising.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(UISplash.this, UIWebSite.class);
					// The link is passed under the UIWebSite class name as the extra key.
					intent.putExtra(UIWebSite.class.toString(), adversiting.getAdvertising().getLinkUrl());
					startActivity(intent);
					
				}
			});
		
		} else {
			
			llAdvertising.setVisibility(View.GONE);
			
		}

		mHandler = new Handler(Looper.getMainLooper());

		// next is kept in a field so onStop can remove it and onRestart can post the same step
		// again.
		mHandler.postDelayed(next = new Runnable() {
			@Override
			public void run() {

				if (appOnPlaces.getUserLogged() == null) {

					if (appOnPlaces.getAlreadyAccessed()) { // Já viu o tour

						startActivity(new Intent(UISplash.this,
								UILoginMode.class));

					} else { // Não viu o tour

						startActivity(new Intent(UISplash.this, UITour.class));

					}

				} else {

					startActivity(new Intent(UISplash.this, UIMain.class));

				}

				finish();

			}
		}, 3000);

		if (appOnPlaces.getUserLogged() != null)
			Token.getInstance().sendToken();
		
		if (appOnPlaces.getUserLogged() != null)
			new Adversiting().execute();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// o anúncio aberto ou o app deixado: a próxima tela espera a volta
		mHandler.removeCallbacks(next);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.postDelayed(next, 3000);
	}

	/**
	 * Hashes each signing signature with SHA, Base64-encodes and logs it, and returns the last
	 * one; returns null if there are no signatures or any exception is caught.
	 */
	public static String printKeyHash(Activity context) {
		
		PackageInfo packageInfo;
		String key = null;
		
		try {
			// getting application package name, as defined in manifest
			String packageName = context.getApplicationContext()
					.getPackageName();

			// Retrieving package info
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);

			Log.e("Package Name=", context.getApplicationContext()
					.getPackageName());

			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = new String(Base64.encode(md.digest(), 0));

				Log.d("KEY", "Key Hash=" + key);

			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return key;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed without calling super, so it cannot leave the splash before navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return false;
			
		} else {
			
			return super.onKeyDown(keyCode, event);
			
		}

	}

	/**
	 * Fetches advertising and stores it in the application object; a failed request only logs,
	 * leaving the stored value as it was.
	 */
	class Adversiting extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Configuration.appOnPlaces
						.setAdvertising(Network.get("advertising", true));

			} catch (Exception e) {

				Log.e("Adversiting", "Adversiting - Error in request");

			}

			return null;

		}

	}

}
