/*
 * Adds what the list and the grid share on top of PullToRefreshBase. It passes an adapter to the
 * inner AbsListView, decides when that view is at the top so a pull may start, and fires a
 * last-item-visible callback. The constructor makes this object the inner view's scroll listener,
 * and onScroll and onScrollStateChanged feed the callback's state.
 */
package br.com.draririx.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/*
* Base da lista e da grade: adapter e aviso de último item visível durante a rolagem.
* */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;
    private int scrollState;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    protected boolean isReadyForPull() {
        T view = getRefreshableView();
        // Ready when the view is empty, or when item 0 is first and its top is not above the top
        // padding, so the content cannot scroll further up.
        return view.getChildCount() == 0 || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean last = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Fires only when the end comes into view and only while scrolling. For example, with 20
        // items, first 15 and 5 visible, 20 >= 20 fires once; later calls at the same reach do not
        // fire again until the end has left the view.
        if (last && !lastItemVisible && scrollState != SCROLL_STATE_IDLE && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        lastItemVisible = last;
    }
}
