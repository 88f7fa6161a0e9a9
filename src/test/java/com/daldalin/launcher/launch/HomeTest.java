package com.daldalin.launcher.launch;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsPagesAndDock() {
		Phone.installSome();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		MyApplication app = MyApplication.getInstance();
		AppsPage first = app.pageManager.getItem(0);
		StringBuilder labels = new StringBuilder();
		for (IconLayout icon : first.icons) labels.append(icon.appInfo.title).append(',');
		for (IconLayout icon : home.dock.getApplications()) labels.append(icon.appInfo.title).append(';');
		assertEquals("Search,App Store,Boost,Offers,Games,Calculator,Calendar,Camera,Clock,Maps,Phone;Mail;Chrome;Music;", labels.toString());
	}
}
