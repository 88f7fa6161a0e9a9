/*
 * Converts the home screen layout to and from JSON. The root object has a pages array and a dock
 * array, and each page holds an index and an apps array of item fields. Folders nest the same page
 * structure under folderPages, so both writing and reading recurse. Reading tolerates missing item
 * fields, but pages, dock and each page's apps array must be present or parsing throws.
 */
package com.daldalin.launcher.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The whole home screen: its pages and the dock, stored as JSON.
 */
public class LayoutData {

	public ArrayList<PageData> pages = new ArrayList<PageData>();
	public ArrayList<PageData> dock = new ArrayList<PageData>();

	public String serialize() {
		try {
			return new JSONObject().put("pages", writePages(pages)).put("dock", writePages(dock)).toString();
		}
		catch (JSONException e) {
			// Every value written is an int or a string, so this exception is wrapped as unchecked
			// rather than declared by serialize.
			throw new IllegalStateException(e);
		}
	}

	public static LayoutData parse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		LayoutData data = new LayoutData();
		data.pages = readPages(root.getJSONArray("pages"));
		data.dock = readPages(root.getJSONArray("dock"));
		return data;
	}

	private static JSONArray writePages(ArrayList<PageData> pages) throws JSONException {
		JSONArray array = new JSONArray();
		for (PageData page : pages) {
			JSONArray apps = new JSONArray();
			for (AppInfo app : page.apps) {
				JSONObject item = new JSONObject().put("type", app.type).put("title", app.title).put("action", app.action)
						.put("packageName", app.packageName).put("className", app.className).put("position", app.position)
						.put("fragmentIndex", app.fragmentIndex);
				// Only folders carry folderPages; when the key is absent, reading leaves the
				// item's empty list in place.
				if (app.type == AppInfo.TYPE_FOLDER) item.put("folderPages", writePages(app.folderPages));
				apps.put(item);
			}
			array.put(new JSONObject().put("index", page.index).put("apps", apps));
		}
		return array;
	}

	private static ArrayList<PageData> readPages(JSONArray array) throws JSONException {
		ArrayList<PageData> pages = new ArrayList<PageData>();
		for (int ii = 0; ii < array.length(); ++ii) {
			JSONObject object = array.getJSONObject(ii);
			PageData page = new PageData();
			// Missing fields fall back to their place in the JSON: index becomes the array index,
			// position becomes the 1-based item order, and fragmentIndex becomes the page's index.
			page.index = object.optInt("index", ii);
			JSONArray apps = object.getJSONArray("apps");
			for (int jj = 0; jj < apps.length(); ++jj) {
				JSONObject item = apps.getJSONObject(jj);
				AppInfo app = new AppInfo();
				app.type = item.optInt("type", AppInfo.TYPE_APP);
				app.title = item.optString("title");
				app.action = item.optString("action");
				app.packageName = item.optString("packageName");
				app.className = item.optString("className");
				app.position = item.optInt("position", jj + 1);
				app.fragmentIndex = item.optInt("fragmentIndex", page.index);
				if (item.has("folderPages")) app.folderPages = readPages(item.getJSONArray("folderPages"));
				page.apps.add(app);
			}
			pages.add(page);
		}
		return pages;
	}
}
