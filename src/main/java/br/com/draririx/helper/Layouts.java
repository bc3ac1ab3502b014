/*
 * Static helpers that inflate a layout without a parent, load a typeface from an asset path, and
 * read the default display's metrics for an Activity.
 */
package br.com.draririx.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

public class Layouts {

    public static View Inflate(Activity __activity, int __layout){
        // The inflate call gets a null parent, so the root's layout parameters from the XML are
        // not applied until the view is added to a container.
        return ((LayoutInflater) __activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(__layout,null);  //SET THE LAYOUT
    }

    public static Typeface Font(Context context,String __ttf){
        return Typeface.createFromAsset(context.getAssets(), __ttf);
    }

    public static DisplayMetrics Display(Activity __activity){
        // A fresh metrics object is filled from the default display on every call.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        __activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }
}
