/*
 * Declares destroy, resume and activity-result callbacks, a boolean back handler and an Object
 * getter for implementers.
 */
package br.com.draririx.helper;

import android.content.Intent;

public interface VCycleLife {
    public void onDestroy();

    public void onResume();

    public boolean onBack();

    public Object getObjectInBack();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
