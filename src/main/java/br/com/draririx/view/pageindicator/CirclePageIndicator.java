/*
 * Draws one outlined circle per page of an attached ViewPager and a filled circle over the current
 * page. It registers itself as the pager's page-change listener, stores the position, offset and
 * scroll state the pager reports, and redraws from them. Every callback is then forwarded to an
 * optional outer listener. With snap off, the filled circle slides between circles as the pager
 * scrolls; with snap on, it jumps only when a page is selected. setViewPager must come before
 * setCurrentItem, which uses the pager directly.
 */
package br.com.draririx.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/*
* Um círculo por página do ViewPager; o da página atual é preenchido.
* */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * currentPage and pageOffset follow every scroll step, snapPage changes only on selection or
     * setCurrentItem, and scrollState is the last state the pager reported.
     */
    private int currentPage, snapPage, scrollState;
    private float pageOffset;
    private boolean snap;
    private final float radius;
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 4dp in pixels; spacing and measured size are both derived from it.
        radius = 4 * getResources().getDisplayMetrics().density;
        paintFill.setColor(Color.WHITE);
        paintStroke.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getCount() {
        // Zero when no pager or adapter is attached, so onDraw draws nothing and onMeasure
        // reserves no room for circles.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 3;
        // Centres the row of circles. For example, with width 100, no padding, radius 4 and 3
        // pages, spacing is 12 and x = (100 - 24) / 2 = 38, giving circles at 38, 50 and 62.
        float x = (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * spacing) / 2 + getPaddingLeft();
        float y = getPaddingTop() + radius + 1;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, paintStroke);
        }
        // The filled circle is drawn after the outlines so it covers them. Without snap, page 1
        // with offset 0.5 puts it halfway between the second and third circles.
        canvas.drawCircle(x + (snap ? snapPage : currentPage + pageOffset) * spacing, y, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is 3 * radius per page plus 2px; resolveSize lets the parent's measure
        // spec cap or override it.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * radius * 3 + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Takes the pager's single page-change listener slot, so other code that needs pager
        // events must register through setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager already attached. Both page fields are set at once so the dot lands on the
        // item whether or not snap is on.
        viewPager.setCurrentItem(item);
        currentPage = snapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, the dot is moved by onPageScrolled during a drag or settle, so a selection
        // updates it here only when the pager is idle.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = snapPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
