/*
 * Vertical LinearLayout with a zero-height TextView header above a subclass-supplied view that
 * fills the rest. Touch events go through track both when intercepting and in onTouchEvent. A
 * downward drag past the touch slop, while the inner view is at its top, starts a pull, and the
 * header grows to half the drag distance. Releasing at or beyond the threshold enters the
 * refreshing state and notifies both listeners. The refreshing flag blocks new pulls until
 * onRefreshComplete collapses the header.
 */
package br.com.draririx.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
* Cabeçalho + view atualizável: puxar para baixo com a lista no topo e soltar além do limite chama o refresh.
* */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Drag distance is divided by this to give header height, so the header grows at half the
     * finger's speed.
     */
    private static final int FRICTION = 2;
    private final T refreshableView;
    private final TextView header;
    private final int threshold, touchSlop;
    private float startY;
    private boolean pulling, refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60dp in pixels: the header height a release must reach to refresh, and the height the
        // header keeps while refreshing.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Zero height keeps the header hidden until a pull sets it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        /* A view interna lê os atributos do XML (colunas, divisor...), mas a visibilidade é a do conjunto */
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setVisibility(VISIBLE);
        // Zero height with weight 1 gives the inner view all the space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /* Se a view está no topo, pronta para ser puxada */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeader(0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true once pulling, which takes the gesture from the children so later events
        // arrive at onTouchEvent.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        // Always consumes, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private boolean track(MotionEvent event) {
        // Computed before the switch from the startY of the last DOWN and unused on DOWN itself.
        // For example, startY 100 and y 260 give a header of 80; at density 1 the threshold is 60,
        // so the text asks to release.
        int height = (int) (event.getY() - startY) / FRICTION;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // height * FRICTION compares the raw drag, give or take integer truncation, with
                // the touch slop; isReadyForPull is asked last and only when the other checks
                // pass.
                if (!pulling && !refreshing && height * FRICTION > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    // A drag back above the start point clamps the header to zero height instead
                    // of a negative value.
                    setHeader(Math.max(height, 0), height >= threshold ? "Solte para atualizar" : "Puxe para atualizar");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    break;
                }
                pulling = false;
                // CANCEL always collapses; only an UP at or beyond the threshold refreshes.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && height >= threshold) {
                    refreshing = true;
                    setHeader(threshold, "Atualizando...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                    if (onRefreshListener2 != null) {
                        onRefreshListener2.onPullDownToRefresh(this);
                    }
                } else {
                    setHeader(0, null);
                }
                // Consumes the UP or CANCEL that ends a pull, so the inner view does not also act
                // on it.
                return true;
        }
        // True only while a pull is in progress, which is what onInterceptTouchEvent hands back.
        return pulling;
    }

    private void setHeader(int height, String text) {
        header.setText(text);
        // Changes the header's existing layout params in place; requestLayout applies the new
        // height. A null text clears the label.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Raised by PullToRefreshAdapterViewBase when the last adapter item scrolls into view.
     */
    public static interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
