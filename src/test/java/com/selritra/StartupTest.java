package com.selritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.selritra.activity.MainActivity;
import com.selritra.service.SelritraService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Before
	public void setUp() {
		Host.freshDatabase();
	}

	@Test
	public void startReachesMainWithFiveTabsAndTables() {
		MainActivity main = Host.launchMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { "home", "strategy", "cyclopedia", "video", "setting" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
		assertEquals(0, SelritraService.mTabCollection.getHomeList().getCount());
	}
}
