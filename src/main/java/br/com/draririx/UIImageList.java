/*
 * Pages a profile's photo URLs full screen through ImagesAdapter. It passes the IMAGES string list
 * and the FACEBOOK_USER flag, which is false when the intent lacks it.
 */
package br.com.draririx;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import br.com.draririx.helper.ActivityBase;
import br.com.draririx.view.pageindicator.ImagesAdapter;

/*
* As fotos de um perfil em tela cheia.
* */
public class UIImageList extends ActivityBase {

	/**
	 * Intent extra keys that callers must use when starting this screen, read back in onCreate.
	 */
	public static final String IMAGES = "IMAGES";
	public static final String FACEBOOK_USER = "FACEBOOK_USER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_images);

		((ViewPager) findViewById(R.id.vpImages)).setAdapter(new ImagesAdapter(getSupportFragmentManager(),
				getIntent().getStringArrayListExtra(IMAGES), getIntent().getBooleanExtra(FACEBOOK_USER, false)));
	}

}
