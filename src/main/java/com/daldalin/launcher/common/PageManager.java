/*
 * Adapts the list of AppsPage objects to a ViewPager, and the constructor installs itself as the
 * pager's adapter. Each page's container view is added when the pager instantiates it and removed
 * when the pager destroys it. Every change made through this class goes through changed(), which
 * notifies both the pager and the optional indicator. pages is public and getItems returns the
 * live list, so direct edits to it send no notification.
 */
package com.daldalin.launcher.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daldalin.launcher.launch.AppsPage;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's adapter over its pages; tells the indicator, if any, when the count changes.
 */
public class PageManager extends PagerAdapter {

	public final ArrayList<AppsPage> pages = new ArrayList<AppsPage>();

	private final PageIndicator indicator;

	public PageManager(Context context, ViewPager pager, PageIndicator indicator) {
		this.indicator = indicator;
		pager.setAdapter(this);
	}

	public int getPageCount() {
		return pages.size();
	}

	public AppsPage getItem(int index) {
		return pages.get(index);
	}

	public List<AppsPage> getItems() {
		return pages;
	}

	/** A new page at the given index */
	public AppsPage createPage(int index) {
		AppsPage page = new AppsPage();
		page.index = index;
		pages.add(index, page);
		changed();
		return page;
	}

	public void addPage(AppsPage page) {
		// A page already in the list is ignored, so the same container is never added to the pager
		// twice.
		if (pages.contains(page)) return;
		pages.add(page);
		changed();
	}

	public void removePage(int index) {
		pages.remove(index);
		changed();
	}

	public void clear() {
		pages.clear();
		changed();
	}

	private void changed() {
		notifyDataSetChanged();
		if (indicator != null) indicator.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AppsPage page = pages.get(position);
		container.addView(page.container);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((AppsPage) object).container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((AppsPage) object).container;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page no longer in the list reports POSITION_NONE, so the pager drops its view after a
		// change. Other pages report their current index, which lets inserts and removals shift
		// the remaining pages.
		int index = pages.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
