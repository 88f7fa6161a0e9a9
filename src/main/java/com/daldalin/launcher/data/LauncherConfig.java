package com.daldalin.launcher.data;

/**
 * Screen, pager, cell and icon sizes, computed by Home.
 */
public class LauncherConfig {

	private int screenWidth;
	private int screenHeight;
	private int pagerWidth;
	private int pagerHeight;
	private int iconWidth;
	private int iconHeight;
	private int cellWidth;
	private int cellHeight;
	private int margin;

	public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }
	public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }
	public void setPagerWidth(int pagerWidth) { this.pagerWidth = pagerWidth; }
	public void setPagerHeight(int pagerHeight) { this.pagerHeight = pagerHeight; }
	public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
	public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
	public void setCellWidth(int cellWidth) { this.cellWidth = cellWidth; }
	public void setCellHeight(int cellHeight) { this.cellHeight = cellHeight; }
	public void setMargin(int margin) { this.margin = margin; }

	public int getScreenWidth() { return screenWidth; }
	public int getScreenHeight() { return screenHeight; }
	public int getPagerWidth() { return pagerWidth; }
	public int getPagerHeight() { return pagerHeight; }
	public int getCellWidth() { return cellWidth; }
	public int getCellHeight() { return cellHeight; }

	/** Icons are square */
	public int getIconSize() { return iconWidth; }

	/** Space on each side of an icon in its cell */
	public int getIconPadding() { return (cellWidth - iconWidth) / 2; }

	/** Where the grid starts inside its page: the dock has no margin */
	public int computeOffset(boolean dock) {
		return dock ? 0 : margin;
	}
}
