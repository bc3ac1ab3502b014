/*
 * Places children in rows left to right and starts a new row when the next child would pass the
 * right padding. onMeasure measures every child and runs flow without positioning to get the total
 * height; onLayout runs the same flow with the real width to position them. Both passes rewrite
 * the shared usedWidth, and child margins are not taken into account.
 */
package br.com.draririx.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/*
* Dispõe os filhos da esquerda para a direita, quebrando a linha quando não cabem.
* */
public class FlowLayout extends ViewGroup {
    private int usedWidth;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // An unspecified width means rows never wrap; the reported width then comes from
        // usedWidth, the widest row.
        int width = limited ? MeasureSpec.getSize(widthMeasureSpec) : Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int height = flow(width, false);
        setMeasuredDimension(resolveSize(limited ? width : usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /* Calcula (e, se layout, aplica) as posições; retorna a altura ocupada */
    private int flow(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x check keeps a child wider than the row on a row of its own instead of wrapping
            // before it; e.g. in a 300 px row, three 120 px children put the third on a new row
            // since 240 + 120 > 300.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, x + getPaddingRight());
        }
        return y + lineHeight + getPaddingBottom();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
