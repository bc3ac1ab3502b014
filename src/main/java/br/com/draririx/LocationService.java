package br.com.draririx;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import br.com.draririx.helper.Network;
import br.com.draririx.view.TimeLine;

public class LocationService extends Service {

	private static final long TIME_DELAY = 60000;
	private static final long TWO_MINUTES = 1000 * 60 * 2;
    Intent intent;
    MyLocationListener listener;
    LocationManager locationManager;
    Location previousBestLocation = null;
    int counter = 0;


	@Override
	public void onCreate() {
		super.onCreate();
        intent = new Intent();
	}

    @Override
	public void onStart(Intent intent, int startid) {
		// já iniciado: o listener registrado segue recebendo
		if (listener != null)
			return;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new MyLocationListener();
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_DELAY, 0, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_DELAY, 0, listener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // A new location is always better than no location
		if (currentBestLocation == null) {
			return true;
		}

        // Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer =  timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder =  timeDelta <-TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location.
        // because the user has likely moved.
		if (isSignificantlyNewer) {
			return true;
        // If the new location is more than two minutes older, it must be worse.
		} else if (isSignificantlyOlder) {
			return false;
		}

        // Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate =  accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
		return isMoreAccurate ||
                (isNewer && !isLessAccurate) ||
                (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);

	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(listener);
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(final Location location) {
            if (isBetterLocation(location, previousBestLocation)) {
                previousBestLocation = location;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AppOnPlaces.IN_DEBUG){
                                location.setLatitude(-23.288271);
                                location.setLongitude(-51.225590);
                            }

                            Network.post(
                                    String.format("user/participant/check?latitude=%s&longitude=%s&isBackground=true",
                                            location.getLatitude(),
                                            location.getLongitude())
                                    ,true);

                        } catch (Exception e) {
                            Log.e(TimeLine.class.toString(), "Error in setLocation");
                        }
                    }
                });
                thread.start();
            }
        }

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}


}
