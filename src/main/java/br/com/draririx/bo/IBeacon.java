/*
 * Serializable wrapper around one NotifyBeaconInfo, marked with Gson's Expose so it is included
 * when Gson serializes only exposed fields.
 */
package br.com.draririx.bo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IBeacon implements Serializable {

    @Expose
    private NotifyBeaconInfo notifyBeaconInfo;

    public NotifyBeaconInfo getNotifyBeaconInfo() {
        return notifyBeaconInfo;
    }

    public void setNotifyBeaconInfo(NotifyBeaconInfo notifyBeaconInfo) {
        this.notifyBeaconInfo = notifyBeaconInfo;
    }

}
