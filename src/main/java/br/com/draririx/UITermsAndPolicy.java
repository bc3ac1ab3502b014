/*
 * Shows a web page whose URL and action bar title come from the URL and TITLE intent extras. The
 * action bar uses the shared layout with only a back icon that closes the screen; the action text
 * is hidden.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;

public class UITermsAndPolicy extends ActivityBase {
	
	/**
	 * Extra keys callers put into the intent for the page address and the bar title.
	 */
	public static String URL = "url";
	public static String TITLE = "title";
	
	WebView wvTermsAndPolicy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(this, R.layout.activity_terms_policy);

		wvTermsAndPolicy = (WebView) findViewById(R.id.wvTermsAndPolicy);
		wvTermsAndPolicy.loadUrl(getIntent().getStringExtra(URL));
		
		setCustomView(getIntent().getStringExtra(TITLE));

	}
	
	public void setCustomView(String title) {

		View view = Layouts.Inflate(this, R.layout.action_bar);

		ImageView ivAction = (ImageView) view.findViewById(R.id.ivAction);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);

		ivAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}

		});

		tvTitle.setText(title);
		// No action exists on this screen, so the action text is hidden.
		tvAction.setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	}

}
