package com.fixxed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** "More apps": opens the developer's store page and finishes. */
public class MoreActivity extends Activity {

	private static final String DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=Sample+Labs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_URL)));
		} catch (ActivityNotFoundException e) {
			// no browser or store: nothing to open
		}
		finish();
	}
}
