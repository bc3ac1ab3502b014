/*
 * Loads images from URL strings, files or a Uri into ImageViews through Picasso, with optional
 * CircleTransform or RoundedTransformation and resizing. Every public method has the same shape:
 * it validates its inputs and returns silently if they fail, then builds and submits a Picasso
 * request bound to the stored Activity. If that throws, the method calls itself again with the
 * same arguments. The retry count is one static counter shared by all methods and instances, and
 * any successful submission resets it to zero. Sizes, radii and margins all pass through
 * Configuration.getDip before use.
 */
package br.com.draririx.view.helper;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageDownloader {

    /**
     * Lazily created shared instance; it keeps whichever Activity was passed on the first
     * getInstance call.
     */
    private static ImageDownloader imageDownloader;
    /**
     * Retry counter shared by every method and every instance because it is static. A failure in
     * one call uses up retries for later calls until some call succeeds and resets it.
     */
    private static int count = 0;
    /**
     * Retry limit: with count starting at 0, one call makes at most MAX + 1 = 6 attempts before
     * logging.
     */
    private static final int MAX = 5;
    private Activity activity;

    /**
     * Returns the shared instance. Once it exists, the activity argument is ignored, so later
     * callers get the first Activity.
     */
    public static ImageDownloader getInstance(Activity activity){
        if(imageDownloader == null){
            imageDownloader = new ImageDownloader(activity);
        }
        return imageDownloader;
    }

    /**
     * The constructor is public, so callers can also make separate instances, which still share
     * the static retry counter.
     */
    public ImageDownloader(Activity activity){
        this.activity = activity;
    }

    /**
     * Loads url into imageView unchanged. If Utils.StringIsNullOrEmpty flags the url, or the view
     * is null, it returns without doing anything.
     */
    public void downloadPicasso(String url, ImageView imageView){
        if(!validate(url) || !validate(imageView)){
            return;
        }
        // Only exceptions thrown while building or submitting the request are caught. Picasso
        // loads asynchronously, so a download that fails later does not reach this catch.
        try{
            Picasso.with(activity).load(url).into(imageView);
            // Success clears the shared counter, so the next failure starts a fresh run of
            // retries.
            count = 0;
        }catch (Exception e){
            // Trace from count 0: each of five failures raises count by one and retries. The sixth
            // failure finds count == MAX and logs. Count then stays at 5, so a later failing call
            // logs at once without retrying.
            if(count < MAX){
                count++;
                downloadPicasso(url, imageView);
            }else{
                // The tag is Class.toString(), which puts the word class before the fully
                // qualified name.
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Same as the two-argument form, but Picasso reports the asynchronous load result to callback.
     */
    public void downloadPicasso(String url, ImageView imageView, Callback callback){
        if(!validate(url) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(url).into(imageView, callback);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicasso(url, imageView, callback);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Loads an existing local file through CircleTransform and resizes it to
     * Configuration.getDip(100) in both dimensions; a missing file returns early.
     */
    public void downloadPicassoRounded(File file, ImageView imageView){
        if(!validate(file) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(file).transform(new CircleTransform()).resize(Configuration.getDip(100), Configuration.getDip(100)).into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(file, imageView);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Like the file overload above, but the square size is chosen by the caller and also passed
     * through Configuration.getDip.
     */
    public void downloadPicassoRounded(File file, ImageView imageView, int size){
        if(!validate(file) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(file).transform(new CircleTransform()).resize(Configuration.getDip(size), Configuration.getDip(size)).into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(file, imageView, size);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * uri must be non-null: toString is called on it before the try, so a null uri throws instead
     * of returning. A uri whose string form is empty returns early.
     */
    public void downloadPicassoRounded(Uri uri, ImageView imageView, Callback callback){
        if(Utils.StringIsNullOrEmpty(uri.toString()) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(uri).transform(new CircleTransform()).resize(Configuration.getDip(100), Configuration.getDip(100)).into(imageView, callback);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(uri, imageView, callback);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * File circle variant at the default 100 size, reporting the result to callback.
     */
    public void downloadPicassoRounded(File file, ImageView imageView, Callback callback){
        if(!validate(file) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(file).transform(new CircleTransform()).resize(Configuration.getDip(100), Configuration.getDip(100)).into(imageView, callback);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(file, imageView, callback);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Unlike the other circle overloads, this one applies no resize, so the output keeps the
     * loaded image's size after the transform.
     */
    public void downloadPicassoRounded(String url, ImageView imageView){
        if(!validate(url) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(url).transform(new CircleTransform()).into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(url, imageView);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }


    /**
     * URL circle variant at the default 100 size, with a callback.
     */
    public void downloadPicassoRounded(String url, ImageView imageView, Callback callback){
        if(!validate(url) || !validate(imageView)){
            return;
        }
        try{
            Picasso.with(activity).load(url).transform(new CircleTransform()).resize(Configuration.getDip(100), Configuration.getDip(100)).into(imageView, callback);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(url, imageView, callback);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * radius and margin both go through Configuration.getDip before reaching
     * RoundedTransformation; the output is resized to the default 100 square.
     */
    public void downloadPicassoRounded( File file, ImageView imageView, int radius, int margin){
        if(!validate(file) || !validate(imageView)){
            return;
        }
        try{
            Picasso
                    .with(activity)
                    .load(file)
                    .transform(new RoundedTransformation(Configuration.getDip(radius), Configuration.getDip(margin)))
                    .resize(Configuration.getDip(100), Configuration.getDip(100))
                    .into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(file, imageView, radius, margin);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }
    /**
     * URL form of the RoundedTransformation load with a callback; retries pass the same five
     * arguments.
     */
    public void downloadPicassoRounded( String URL, ImageView imageView, int radius, int margin, Callback callback){
        if(!validate(URL) || !validate(imageView)){
            return;
        }
        try{
            Picasso
                    .with(activity)
                    .load(URL)
                    .transform(new RoundedTransformation(Configuration.getDip(radius), Configuration.getDip(margin)))
                    .resize(Configuration.getDip(100), Configuration.getDip(100))
                    .into(imageView, callback);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(URL, imageView, radius, margin, callback);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Same as above, without a callback.
     */
    public void downloadPicassoRounded( String URL, ImageView imageView, int radius, int margin){
        if(!validate(URL) || !validate(imageView)){
            return;
        }
        try{
            Picasso
                    .with(activity)
                    .load(URL)
                    .transform(new RoundedTransformation(Configuration.getDip(radius), Configuration.getDip(margin)))
                    .resize(Configuration.getDip(100), Configuration.getDip(100))
                    .into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(URL, imageView, radius, margin);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * File variant where radius, margin, width and height are all caller-chosen and all pass
     * through Configuration.getDip.
     */
    public void downloadPicassoRounded( File file, ImageView imageView, int radius, int margin, int widht, int height){
        if(!validate(file) || !validate(imageView)){
            return;
        }
        try{
            Picasso
                    .with(activity)
                    .load(file)
                    .transform(new RoundedTransformation(Configuration.getDip(radius), Configuration.getDip(margin)))
                    .resize(Configuration.getDip(widht), Configuration.getDip(height))
                    .into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(file, imageView, radius, margin, widht, height);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * URL counterpart of the file variant above, with the same four converted sizes.
     */
    public void downloadPicassoRounded( String URL, ImageView imageView, int radius, int margin, int widht, int height){
        if(!validate(URL) || !validate(imageView)){
            return;
        }
        try{
            Picasso
                    .with(activity)
                    .load(URL)
                    .transform(new RoundedTransformation(Configuration.getDip(radius), Configuration.getDip(margin)))
                    .resize(Configuration.getDip(widht), Configuration.getDip(height))
                    .into(imageView);
            count = 0;
        }catch (Exception e){
            if(count < MAX){
                count++;
                downloadPicassoRounded(URL, imageView, radius, margin, widht, height);
            }else{
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * Resizes a URL load to the given width and height, with no transformation.
     */
    public void downloadPicassoResize( String URL, ImageView imageView, int widht, int height) {
        if (!validate(URL) || !validate(imageView)) {
            return;
        }
        try {
            Picasso
                    .with(activity)
                    .load(URL)
                    .resize(Configuration.getDip(widht), Configuration.getDip(height))
                    .into(imageView);
            count = 0;
        } catch (Exception e) {
            if (count < MAX) {
                count++;
                downloadPicassoResize(URL, imageView, widht, height);
            } else {
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * File counterpart; the file must exist at call time or nothing is loaded.
     */
    public void downloadPicassoResize( File file, ImageView imageView, int widht, int height) {
        if (!validate(file) || !validate(imageView)) {
            return;
        }
        try {
            Picasso
                    .with(activity)
                    .load(file)
                    .resize(Configuration.getDip(widht), Configuration.getDip(height))
                    .into(imageView);
            count = 0;
        } catch (Exception e) {
            if (count < MAX) {
                count++;
                downloadPicassoResize(file, imageView, widht, height);
            } else {
                Log.e(ImageDownloader.class.toString(), "Error - Download image");
            }
        }
    }

    /**
     * A null or nonexistent file fails, so file loads return silently instead of handing Picasso a
     * missing path.
     */
    private boolean validate(File file){
        return file != null && file.exists();
    }

    /**
     * Rejects any string that Utils.StringIsNullOrEmpty flags.
     */
    private boolean validate(String string){
        return !Utils.StringIsNullOrEmpty(string);
    }

    /**
     * Only a null view is rejected; the view's state is not checked.
     */
    private boolean validate(ImageView imageView){
        return imageView != null;
    }
}
