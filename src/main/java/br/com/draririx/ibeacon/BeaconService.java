/*
 * Background service that ranges for beacons with one fixed proximity UUID. For each beacon close
 * enough, it opens an authenticated connection whose callbacks report entry and exit to the server
 * through ServiceStart and ServiceEnd. Connections are kept in a map keyed by UUID, major and
 * minor, so repeated ranging results for a beacon that is still connected are ignored. onDestroy
 * closes the connected ones and disconnects the manager.
 */
package br.com.draririx.ibeacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.estimote.sdk.connection.BeaconConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconService extends Service {

	/**
	 * Major and minor are null, so ranging reports every beacon with this UUID, whatever its major
	 * and minor.
	 */
	private static final Region ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", "B9407F30-F5F8-466E-AFF9-25556B57FE6D", null, null);

	private BeaconManager beaconManager;
	// uma conexão por beacon (UUID, major e minor)
	private Map<String, BeaconConnection> connections = new HashMap<String, BeaconConnection>();

	/**
	 * Returning null means binding gives no interface; the service only does work when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			beaconManager = new BeaconManager(this);

			// Without Bluetooth, no listener is set and nothing is ranged.
			if (beaconManager.hasBluetooth()) {
				beaconManager.setRangingListener(new BeaconManager.RangingListener() {

					@Override
					public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
						for (Beacon beacon : beacons) {
							// Only beacons whose estimated distance from computeAccuracy is 40 or
							// less get a connection.
							if (Utils.computeAccuracy(beacon) <= 40) {
								startBeacon(beacon);
							}
						}
					}

				});

				// Ranging can start only once the manager's service is ready, which is why it is
				// called inside this callback.
				beaconManager.connect(new BeaconManager.ServiceReadyCallback() {

					@Override
					public void onServiceReady() {
						try {
							beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
						} catch (RemoteException e) {
							Log.e("DEBUG", "Cannot start ranging", e);
						}
					}

				});
			}

		} catch (Exception e1) {
			Log.e(BeaconService.class.toString(), "NoClassDefFoundError");
		}

	}

	private void startBeacon(Beacon b) {
		try {
			String key = b.getProximityUUID() + ":" + b.getMajor() + ":" + b.getMinor();
			BeaconConnection connection = connections.get(key);
			// ainda conectado: a entrada já foi informada
			if (connection != null && connection.isConnected())
				return;
			// A missing or disconnected entry is replaced here, so a beacon that was left can be
			// reported as entering again.
			connection = new BeaconConnection(this, b, createConnectionCallback(b));
			connections.put(key, connection);
			connection.authenticate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BeaconConnection.ConnectionCallback createConnectionCallback(final Beacon beacon) {
		return new BeaconConnection.ConnectionCallback() {

			@Override
			public void onAuthenticated(BeaconConnection.BeaconCharacteristics beaconChars) {
				// Reports the beacon entry to the server
				new ServiceStart(BeaconService.this, beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()).execute();
			}

			@Override
			public void onDisconnected() {
				// Reports the beacon exit to the server
				new ServiceEnd(BeaconService.this, beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()).execute();
			}

			@Override
			public void onAuthenticationError() {
				// Authentication failures are ignored
			}

		};
	}

	@Override
	public void onDestroy() {
		try {
			for (BeaconConnection connection : connections.values())
				if (connection.isConnected())
					connection.close();
			if (beaconManager != null)
				beaconManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
