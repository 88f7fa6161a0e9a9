/*
 * Loads the layout JSON from home_prefs, falling back to the bundled default asset, and reconciles
 * it with the apps the package manager reports as launchable. reload works on the layout held by
 * MyApplication, so load must have filled it first. It drops app items that are no longer
 * installed, including those inside folders, and appends new ones in title order to pages of at
 * most PAGE_SIZE items. It then saves the result under layoutKey. With rebuild, it asks Home to
 * save its icon order first and to rebuild its pages afterwards.
 */
package com.daldalin.launcher.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.daldalin.launcher.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Keeps the layout in the preferences and in step with the installed apps. The first layout is the
 * default one of assets/default_layout.json plus every launchable app.
 */
public class Storage {

	public static final int PAGE_SIZE = 16;

	public final String layoutKey = "layout";

	private final Context context;
	private final SharedPreferences prefs;

	public Storage(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("home_prefs", Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the saved layout is on disk when this returns.
		prefs.edit().putString(key, value).commit();
	}

	/** The stored layout, or the default one */
	public LayoutData load() {
		try {
			String json = prefs.getString(layoutKey, null);
			if (json == null) {
				InputStream in = context.getAssets().open("default_layout.json");
				// The \A delimiter matches only at the start of the input, so next returns the
				// whole file as one token.
				json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				in.close();
			}
			return LayoutData.parse(json);
		}
		catch (Exception e) {
			// A missing asset or malformed JSON becomes an unchecked exception, so startup fails
			// instead of running with no layout.
			throw new IllegalStateException("Layout can't be read", e);
		}
	}

	/**
	 * Drops the apps that are no longer installed, puts new launchable apps on the last pages and
	 * saves; with rebuild, the home screen's pages are built again.
	 */
	public void reload(boolean rebuild) {
		MyApplication app = MyApplication.getInstance();
		if (rebuild && app.home != null) app.home.saveAppOrder();
		LayoutData layout = app.getLayoutData();

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> launchable = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		HashSet<String> installed = new HashSet<String>();
		for (ResolveInfo info : launchable) {
			// Components are keyed as package/activity, the same form removeMissing builds from
			// stored items, so the two sets can be compared directly.
			installed.add(info.activityInfo.packageName + "/" + info.activityInfo.name);
		}

		HashSet<String> present = new HashSet<String>();
		removeMissing(layout.pages, installed, present);
		removeMissing(layout.dock, installed, present);

		ArrayList<AppInfo> added = new ArrayList<AppInfo>();
		for (ResolveInfo info : launchable) {
			String component = info.activityInfo.packageName + "/" + info.activityInfo.name;
			// This skips apps already found on a page, in the dock or in a folder, and every
			// activity of this launcher's own package.
			if (present.contains(component) || info.activityInfo.packageName.equals(context.getPackageName())) continue;
			AppInfo item = new AppInfo();
			item.title = info.loadLabel(pm).toString();
			item.action = Intent.ACTION_MAIN;
			item.packageName = info.activityInfo.packageName;
			item.className = info.activityInfo.name;
			added.add(item);
		}
		Collections.sort(added, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo a, AppInfo b) {
				return a.title.compareToIgnoreCase(b.title);
			}
		});
		for (AppInfo item : added) {
			// A new page opens when there are no pages or the last one is full. For example, with
			// 16 items on the last page and 3 new apps, a new page gets them at positions 1 to 3.
			if (layout.pages.isEmpty() || layout.pages.get(layout.pages.size() - 1).apps.size() >= PAGE_SIZE) {
				PageData page = new PageData();
				page.index = layout.pages.size();
				layout.pages.add(page);
			}
			PageData last = layout.pages.get(layout.pages.size() - 1);
			item.fragmentIndex = last.index;
			item.position = last.apps.size() + 1;
			last.apps.add(item);
		}

		save(layoutKey, layout.serialize());
		if (rebuild && app.home != null) app.home.rebuildPages();
	}

	private static void removeMissing(ArrayList<PageData> pages, HashSet<String> installed, HashSet<String> present) {
		for (PageData page : pages) {
			Iterator<AppInfo> it = page.apps.iterator();
			while (it.hasNext()) {
				AppInfo item = it.next();
				if (item.type == AppInfo.TYPE_FOLDER) {
					removeMissing(item.folderPages, installed, present);
				}
				else if (item.type == AppInfo.TYPE_APP) {
					String component = item.packageName + "/" + item.className;
					// present records each app that is kept so reload won't add it twice. Folders
					// are only searched, and items of other types such as TYPE_SYSTEM are never
					// removed.
					if (installed.contains(component)) present.add(component);
					else it.remove();
				}
			}
		}
	}
}
