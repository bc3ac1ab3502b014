/*
 * Shows images full screen in a ViewPager on the activity_images layout. An "image" URL extra is
 * paged by ImagesAdapter over a one-element list. Without it, the "listImages" parcelable array is
 * copied into PhotoDetails, paged by InstagramAdapter and opened at "positionListImages".
 */
package br.com.draririx;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Window;

import br.com.draririx.bo.PhotoDetails;
import br.com.draririx.helper.ActivityBase;
import br.com.draririx.view.pageindicator.ImagesAdapter;
import br.com.draririx.view.pageindicator.InstagramAdapter;

import java.util.Arrays;

/*
* Imagem em tela cheia: uma ("image") ou as fotos do local a partir da tocada ("listImages", "positionListImages").
* */
public class UIImage extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title bar is dropped before any content is set, because Android refuses window
		// feature requests after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(this, R.layout.activity_images);

		ViewPager vpImages = (ViewPager) findViewById(R.id.vpImages);
		String image = getIntent().getStringExtra("image");

		if (image != null) {
			vpImages.setAdapter(new ImagesAdapter(getSupportFragmentManager(), Arrays.asList(image), false));
		} else {
			Parcelable[] list = getIntent().getParcelableArrayExtra("listImages");
			PhotoDetails[] images = new PhotoDetails[list.length];
			// getParcelableArrayExtra returns a Parcelable[], which cannot be cast to
			// PhotoDetails[]. arraycopy builds the typed array and checks each element on store.
			System.arraycopy(list, 0, images, 0, list.length);
			vpImages.setAdapter(new InstagramAdapter(getSupportFragmentManager(), images));
			// With no position given, the pager opens on the first page.
			vpImages.setCurrentItem(getIntent().getIntExtra("positionListImages", 0));
		}
	}

}
