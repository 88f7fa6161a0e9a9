package com.daldalin.launcher.launch;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldalin.launcher.common.PageManager;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.data.LauncherConfig;
import com.daldalin.launcher.data.PageData;
import com.viewpagerindicator.CustomViewPager;

import java.util.ArrayList;

/**
 * A folder icon's content: the folder's pages of 3x3 icons. Closed, it is scaled down to the
 * icon's size; open, it shows full size in the middle of the page and pages.
 */
public class IconPage extends CustomViewPager {

	public final PageManager folderPager;

	/** Set when the folder moved: its preview goes back to the first page */
	public boolean needsRefresh;

	private FragmentManager support;
	private final int iconWidth;
	private final int iconHeight;

	public IconPage(Context context, int cellWidth, int cellHeight, int iconWidth, int iconHeight, ArrayList<PageData> folderPages) {
		super(context);
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		int margin = 2 * Home.getLauncherConfig().computeOffset(false);
		setLayoutParams(new FrameLayout.LayoutParams(3 * cellWidth + margin, 3 * cellHeight + margin));
		setBackgroundColor(0xDD506070);
		setPivotX(0);
		setPivotY(0);
		folderPager = new PageManager(context, this, null);
		for (int ii = 0; ii < folderPages.size(); ++ii) {
			AppsPage page = folderPager.createPage(ii);
			page.folder = this;
			// no edge strips: while the folder is open, the pager's strips page it
			page.container.removeAllViews();
			for (AppInfo app : folderPages.get(ii).apps) {
				page.addIcon(app);
			}
		}
		setOpen(false);
	}

	public void setSupport(FragmentManager support) {
		this.support = support;
	}

	/** Shows the folder full size in the middle of the pager, or as the preview in its icon */
	void setOpen(boolean open) {
		setPagingEnabled(open);
		float scale = open ? 1f : Math.min(iconWidth / (float) getLayoutParams().width, iconHeight / (float) getLayoutParams().height);
		setScaleX(scale);
		setScaleY(scale);
		if (!open) setCurrentItem(0, false);
		if (getParent() == null) return;
		// A view gets touches only inside its parents: open, the folder's icon square and cell take
		// the open folder's size and place
		View square = (View) getParent();
		IconLayout icon = (IconLayout) square.getParent().getParent();
		square.getLayoutParams().width = open ? getLayoutParams().width : iconWidth;
		square.getLayoutParams().height = open ? getLayoutParams().height : iconHeight;
		square.requestLayout();
		if (open) {
			LauncherConfig config = Home.getLauncherConfig();
			icon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			icon.setX((config.getPagerWidth() - getLayoutParams().width) / 2f);
			icon.setY((config.getPagerHeight() - getLayoutParams().height) / 2f);
		}
		else {
			icon.setCellSize(icon.cellWidth, icon.cellHeight);
			((AppsPage) icon.getIconFragment()).refresh();
		}
	}

	/** Takes the icon out of the folder: it is dragged from here */
	public void detachIcon(IconLayout icon) {
		icon.getIconFragment().startDrag(icon);
	}

	public void playIdleAnimation() {
		for (AppsPage page : folderPager.pages) {
			for (IconLayout icon : page.icons) {
				icon.playIdleAnimation();
			}
		}
	}

	public void scrollPages(int direction) {
		int wanted = getCurrentItem() + direction;
		if (wanted >= 0 && wanted < folderPager.getPageCount()) setCurrentItem(wanted, true);
	}
}
