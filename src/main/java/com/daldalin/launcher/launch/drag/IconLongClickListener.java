package com.daldalin.launcher.launch.drag;

import android.view.View;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.launch.AppsPage;
import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconContainer;
import com.daldalin.launcher.launch.IconLayout;
import com.daldalin.launcher.launch.IconPage;

public class IconLongClickListener implements View.OnLongClickListener {

	/**
	 * Last icon that got a long press; set before either branch runs, so it updates even when the
	 * press starts edit mode.
	 */
	public static IconLayout selectedLayout;

	public IconLongClickListener(IconContainer ic) {

	}

	/***
	 * If the icon can't be dragged or is not in the open folder, edit mode starts;
	 * otherwise it is detached from its page and the enclosing folder's label
	 * is shown in {@link Home#folderLabelContainer}.
	 */
	@Override
	public boolean onLongClick(View v) {
		// The press is consumed while dragging is disabled, so no click follows it.
		if(!MyApplication.getInstance().dragEnabled) {

		} else {
			IconLayout icon = (IconLayout) v;
			selectedLayout = icon;
			if (!icon.getIconFragment().canDrag() || !icon.getIconFragment().isOpenFolderPage()) {
				MyApplication.getInstance().home.startEditMode(icon, false);
			} else {
				// Assumes the fragment is an AppsPage whose container sits directly in an
				// IconPage; otherwise these casts throw.
				IconPage p = (IconPage) ((AppsPage) icon.getIconFragment()).container.getParent();
				p.detachIcon(icon);

				//add temp view
				IconLayout folderIcon = (IconLayout) ((AppsPage) icon.getIconFragment()).container.getParent().getParent().getParent().getParent();

				((AppsPage) folderIcon.getIconFragment()).label.setText(((AppsPage) folderIcon.getIconFragment()).label.getText());

				Home.folderLabelContainer.removeAllViews();
				Home.folderLabelContainer.addView(((AppsPage) folderIcon.getIconFragment()).label);

			}
		}
		return true;
	}
}
