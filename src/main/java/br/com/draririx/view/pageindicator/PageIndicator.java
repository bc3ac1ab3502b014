/*
 * Contract for a view that tracks a ViewPager: it receives page-change callbacks itself, can start
 * at a given page, and accepts a further listener.
 */
package br.com.draririx.view.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
