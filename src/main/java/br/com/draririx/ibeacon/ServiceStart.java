/*
 * Background task that reports a beacon entry to the server with presenceType=enter and parses the
 * JSON reply into an IBeacon with Gson. Back on the main thread, it opens UIBeacon with that
 * object as an extra.
 */
package br.com.draririx.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.com.draririx.UIBeacon;
import br.com.draririx.bo.IBeacon;
import br.com.draririx.helper.Network;

import com.google.gson.Gson;

public class ServiceStart extends AsyncTask<Void, Void, Boolean> {

	IBeacon iBeacon;
	
	Context context;
	String uuid, major, minor;

	public ServiceStart(Context context, String uuid, int major, int minor) {
		this.context = context;
		this.uuid = uuid;
		this.major = Integer.toString(major);
		this.minor = Integer.toString(minor);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String json = Network.get(String.format("beacon?beaconToken=%s&major=%s&minor=%s&presenceType=enter", uuid.toUpperCase(), major, minor), true);
			// Gson returns null for an empty reply, which is why onPostExecute checks iBeacon
			// separately from the boolean.
			iBeacon = new Gson().fromJson(json, IBeacon.class);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result && iBeacon != null) {
			Intent intent = new Intent(context, UIBeacon.class);
			// The context is the service, and starting an activity from a non-activity context
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extra key is the class's toString, so the receiving screen must read it with
			// that same key.
			intent.putExtra(IBeacon.class.toString(), iBeacon);

			context.startActivity(intent);
		}
	}
}
