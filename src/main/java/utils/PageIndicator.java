/*
 * Contract for an indicator bound to a ViewPager: it receives page changes, sets the current item
 * and forwards events to another listener.
 */
package utils;

import android.support.v4.view.ViewPager;

interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void notifyDataSetChanged();

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

}
