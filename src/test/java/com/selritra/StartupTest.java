package com.selritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.selritra.activity.MainActivity;
import com.selritra.service.SelritraService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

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

	@Test
	public void serviceWorkerEndsWhenTheServiceIsDestroyed() throws Exception {
		ServiceController<SelritraService> service = Robolectric.buildService(SelritraService.class).create().startCommand(0, 1);
		Thread[] worker = new Thread[1];
		Host.waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement frame : t.getStackTrace()) {
					if (frame.getMethodName().equals("onHandleIntent")) {
						worker[0] = t;
					}
				}
			}
			return worker[0] != null;
		});
		service.destroy();
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
	}
}
