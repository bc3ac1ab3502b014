/*
 * Photo helpers: decodeFile loads a downsampled copy, getBitmapCorrect turns it upright from the
 * EXIF orientation, and scaleCenterCrop fits a bitmap into an exact size by scaling it to cover
 * and cropping the overflow evenly on both sides.
 */
package br.com.draririx.view.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapHelper {

    /*
    * Lê a foto numa amostra com o lado menor de ao menos 720 px, não na resolução cheia.
    * */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 3000x4000 photo gives 3000 / 720 = 4 and decodes at 750x1000; a shorter side
        // under 1440 px, or bounds that could not be read, leave the sample size at 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 720);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /*
    * Gira a foto conforme a orientação gravada no EXIF do arquivo.
    * */
    public static Bitmap getBitmapCorrect(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                // Only the three pure rotations are handled; mirrored orientations and unknown
                // values return the bitmap unchanged.
                default: return bitmap;
            }
        } catch (IOException e) {
            Log.e(BitmapHelper.class.toString(), "EXIF: " + e.getMessage());
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new rotated bitmap; the input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /*
    * Redimensiona preenchendo newWidth x newHeight e corta o que sobra, centralizado.
    * */
    public static Bitmap scaleCenterCrop(String path, Bitmap bitmap, int newHeight, int newWidth) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            // If nothing could be decoded the caller still gets a blank bitmap of the requested
            // size.
            return dest;
        }
        // The larger ratio makes the image cover both sides; e.g. 1000x500 into 200x200 gives
        // scale 0.4 and 400x200, drawn at left -100, so 100 px are cut from each side.
        float scale = Math.max((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        float width = scale * bitmap.getWidth(), height = scale * bitmap.getHeight();
        float left = (newWidth - width) / 2, top = (newHeight - height) / 2;
        new Canvas(dest).drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
        return dest;
    }
}
