/*
 * Shows a beacon notification passed in the starting intent. It picks a layout with or without an
 * image depending on whether a photo URL is present, fills in the title and description, and loads
 * the photo when there is one.
 */
package br.com.draririx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.draririx.bo.IBeacon;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.ImageDownloader;

public class UIBeacon extends Activity {
	
	IBeacon iBeacon;
	ImageView ivBeacon;
    TextView tvTitulo;
	TextView tvDescricao;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra's key is the IBeacon class's toString text, so the sender must use that same
		// key.
		iBeacon = (IBeacon) getIntent().getSerializableExtra(IBeacon.class.toString());
		
		// The same photo-URL check decides both the layout here and the image download below.
		if (!Utils.StringIsNullOrEmpty(iBeacon.getNotifyBeaconInfo().getPhotoUrl())) {
			setContentView(R.layout.view_beacon);

		}else {
			setContentView(R.layout.view_beacon_without_image);
		}
		
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        ivBeacon = (ImageView) findViewById(R.id.ivBeacon);
		tvDescricao = (TextView) findViewById(R.id.tvDescricao);
		
			
		tvTitulo.setText(iBeacon.getNotifyBeaconInfo().getTittle());
	    tvDescricao.setText(iBeacon.getNotifyBeaconInfo().getDescription());

		if (!Utils.StringIsNullOrEmpty(iBeacon.getNotifyBeaconInfo().getPhotoUrl())) {
			ImageDownloader.getInstance(this).downloadPicasso(iBeacon.getNotifyBeaconInfo().getPhotoUrl(), ivBeacon);
		}
	}
}
