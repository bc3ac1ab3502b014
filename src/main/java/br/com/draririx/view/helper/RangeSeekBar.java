/*
 * Draws a two-thumb range slider and reports the chosen range in the bounds' own number type.
 * Thumb positions are kept as fractions from 0 to 1; toScreen maps them to x coordinates inset by
 * the thumb radius, and onTouchEvent maps touches back and moves the thumb picked on ACTION_DOWN.
 * toValue turns the fractions into values between the two bounds for the listener.
 */
package br.com.draririx.view.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/*
* Barra com dois marcadores (mínimo e máximo) entre absoluteMinValue e absoluteMaxValue.
* */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Kept only so toValue can tell which Number type to return.
     */
    private final T absoluteMinValue;
    private final double min, max;
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Tri-state: true drags the minimum thumb, false the maximum, null means no drag in progress.
     */
    private Boolean pressedMin;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.min = absoluteMinValue.doubleValue();
        this.max = absoluteMaxValue.doubleValue();
        // Thumb radius of 12 dp in pixels; it also sets the track inset and the preferred size.
        this.radius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is ten radii and height one thumb diameter plus vertical padding.
        setMeasuredDimension(resolveSize((int) (radius * 10), widthMeasureSpec), resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, minX = toScreen(normalizedMin), maxX = toScreen(normalizedMax);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        // The blue segment and both thumbs are drawn over the gray full-width track.
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, radius, paint);
        canvas.drawCircle(maxX, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                /* Pega o marcador mais próximo do toque */
                float toMin = Math.abs(x - toScreen(normalizedMin)), toMax = Math.abs(x - toScreen(normalizedMax));
                // When both thumbs sit together, a touch left of them picks the minimum and one on
                // or right of them picks the maximum.
                pressedMin = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMin));
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (pressedMin == null) {
                    return false;
                }
                // Clamped to 0..1, and each thumb is held so the minimum never passes the maximum.
                double value = Math.max(0d, Math.min(1d, (x - radius) / (getWidth() - 2 * radius)));
                if (pressedMin) {
                    normalizedMin = Math.min(value, normalizedMax);
                } else {
                    normalizedMax = Math.max(value, normalizedMin);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pressedMin = null;
                }
                invalidate();
                if (listener != null) {
                    // The listener fires on every move as well as on release.
                    listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedMin = null;
                break;
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    private float toScreen(double normalized) {
        return (float) (radius + normalized * (getWidth() - 2 * radius));
    }

    /* Converte para o mesmo tipo numérico dos limites */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Example: bounds 0 and 100 with fraction 0.255 give 25.5, returned as Integer 26 after
        // rounding; types other than those checked come back as Double.
        double value = min + normalized * (max - min);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        }
        if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
