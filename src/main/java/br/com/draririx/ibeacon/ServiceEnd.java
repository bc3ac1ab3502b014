/*
 * Background task that tells the server a beacon was left, by sending a GET with the uppercased
 * UUID, major, minor and presenceType=end; any failure is only printed, and no result is returned.
 */
package br.com.draririx.ibeacon;

import android.content.Context;
import android.os.AsyncTask;

import br.com.draririx.helper.Network;

public class ServiceEnd extends AsyncTask<Void, Void, Void> {

	Context context;
	String uuid, major, minor;

	public ServiceEnd(Context context, String uuid, int major, int minor) {
		this.context = context;
		this.uuid = uuid;
		this.major = Integer.toString(major);
		this.minor = Integer.toString(minor);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			Network.get(String.format("beacon?beaconToken=%s&major=%s&minor=%s&presenceType=end", uuid.toUpperCase(), major, minor), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
