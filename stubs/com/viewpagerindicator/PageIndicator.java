/* Stand-in for the ViewPagerIndicator library (served only as an apklib): the indicator type Home holds. */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/** A page indicator that follows a ViewPager. */
public interface PageIndicator {

	void setViewPager(ViewPager pager);

	/** The page count changed: redraw. */
	void notifyDataSetChanged();
}
