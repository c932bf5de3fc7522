/*
 * Test-side helpers that drive the app under Robolectric. They reset its database, start the local
 * portal server, launch activities and create services from the intents the app records, and pump
 * the main looper until background work posts back. Before a launch or a service creation, each
 * component's base context is swapped, so receivers it registers get the component itself as
 * context. Most helpers end with idle(), so queued main-thread work has run before the test
 * asserts.
 */
package com.selritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import portal.PortalServer;

/**
 * The Android host's part under Robolectric: it builds the activities and services the app starts,
 * and hands each receiver the context that registered it, as Android does.
 */
public final class Host {
	private Host() {
	}

	/** Empties the app's database, as on a fresh install. */
	public static void freshDatabase() {
		// The journal, WAL and shared-memory side files are deleted too, so SQLite cannot replay
		// an old transaction into the new database.
		for (String suffix : new String[] { "", "-journal", "-wal", "-shm" }) {
			new File("/data/data/com.selritra/databases/data.db" + suffix).delete();
		}
	}

	public static PortalServer startPortal() throws Exception {
		// Serves the files under stubs/portal on port 80; both test classes stop it in tearDown.
		return PortalServer.start(Paths.get("stubs/portal"), 80);
	}

	/** Launches the app as the launcher would: WelcomeActivity from the launcher intent. */
	public static Activity launchApp() {
		Context app = RuntimeEnvironment.getApplication();
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Builds the activity an explicit intent names and brings it to the foreground. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// Only explicit intents work, because the component's class name picks the class to
			// build.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			// This runs before setup, so receivers registered during onCreate already go through
			// the relay.
			relayReceivers(controller.get());
			controller.setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the activity that from started last. */
	public static <T extends Activity> T launchNext(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second call launches the
		// following start or throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new IllegalStateException(from + " started no activity");
		}
		return launch(next);
	}

	/** Creates the services the app asked to start (onCreate only: onHandleIntent never returns). */
	public static void createStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every started-service intent in order; only create() is called on each service.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class);
				ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
				relayReceivers(controller.get());
				controller.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Launches the app and creates SelritraService, then launches MainActivity with a tap on the splash. */
	public static <T extends Activity> T launchMain() {
		Activity welcome = launchApp();
		// The tap on the splash starts MainActivity at once, so the test need not wait for the
		// splash's timer.
		welcome.findViewById(R.id.welcomebg).performClick();
		T main = launchNext(welcome);
		// Services are created after MainActivity is up, so service requests from both launches
		// are drained.
		createStartedServices();
		return main;
	}

	/** The pages of the "selritraUIAction" requests of one ActionType the app has broadcast. */
	public static List<Integer> pagesRequested(int actionType) {
		List<Integer> pages = new ArrayList<>();
		// A copy: UploadConn's threads add to the recorded broadcasts meanwhile.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
			if (intent != null && "selritraUIAction".equals(intent.getAction()) && intent.getIntExtra("ActionType", -1) == actionType) {
				// An intent without a Page extra is recorded as -1.
				pages.add(intent.getIntExtra("Page", -1));
			}
		}
		return pages;
	}

	/** The list or grid that the app put first into the layout viewId, once it shows count rows. */
	@SuppressWarnings("unchecked")
	public static <T extends AbsListView> T waitForList(Activity activity, int viewId, int count) {
		ViewGroup content = (ViewGroup) activity.findViewById(viewId);
		// A list's count includes headers and footers, so a home list of 12 rows plus its footer
		// is 13. At least one child must be laid out before rows can be read.
		waitFor(() -> content.getChildAt(0) instanceof AbsListView
				&& ((AbsListView) content.getChildAt(0)).getCount() == count
				&& ((AbsListView) content.getChildAt(0)).getChildCount() > 0);
		return (T) content.getChildAt(0);
	}

	public static void clickRow(AdapterView<?> list, int position) {
		// getChildAt indexes visible rows only, so the position is shifted by the first visible
		// one and must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** A long press on a row, then the context menu's item itemId. */
	public static void chooseFromContextMenu(Activity activity, AdapterView<?> list, int position, int itemId) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The long-click listener runs first, as on a device; then the menu is built from the list
		// and the chosen item is sent to the activity.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		list.createContextMenu(menu);
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(itemId));
		idle();
	}

	/** Selects a tab of MainActivity, as a tap on its indicator does. */
	public static void selectTab(Activity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (work on other threads posts back to it). */
	public static void waitFor(BooleanSupplier done) {
		// Polls every 20 ms for up to 10 seconds. It idles before each check, so a condition met
		// after one idle returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Android gives a dynamically registered receiver the Context that registered it; Robolectric
	 * gives the sender's. The component's base context relays each receiver's broadcasts with the
	 * component as context.
	 */
	private static void relayReceivers(final ContextWrapper component) {
		try {
			Field base = ContextWrapper.class.getDeclaredField("mBase");
			base.setAccessible(true);
			// The wrapper keeps one relay per receiver, so unregistering the original finds the
			// relay that was actually registered.
			base.set(component, new ContextWrapper((Context) base.get(component)) {
				private final Map<BroadcastReceiver, BroadcastReceiver> relays = new HashMap<>();

				@Override
				public Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
					BroadcastReceiver relay = relays.computeIfAbsent(receiver, r -> new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// The component is passed on instead of the incoming context, as a
							// real device would do.
							receiver.onReceive(component, intent);
						}
					});
					return super.registerReceiver(relay, filter);
				}

				@Override
				public void unregisterReceiver(BroadcastReceiver receiver) {
					super.unregisterReceiver(relays.remove(receiver));
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
