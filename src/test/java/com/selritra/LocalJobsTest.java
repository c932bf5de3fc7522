/*
 * Robolectric tests of behaviour that needs no portal data: the splash animation and update
 * dialog, the main tab bar, the back-key exit, favourites kept in the local table, the settings
 * entries, and the web page's menu and bars. Each test starts from an empty database with the
 * portal server running and drives the app through Host. It reads outcomes from toasts,
 * started-activity intents, views and the share log.
 */
package com.selritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritra.activity.About;
import com.selritra.activity.MainActivity;
import com.selritra.activity.VideoListActivity;
import com.selritra.activity.WebPageView;
import com.selritra.activity.WelcomeActivity;
import com.selritra.service.SelritraService;
import com.umeng.fb.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The app's local jobs: splash, tabs, back key, favourites, settings, web page menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
	/**
	 * Tab tags in bar order; the icon arrays in the tab test follow the same order.
	 */
	private static final String[] TAGS = { "home", "strategy", "cyclopedia", "video", "setting" };
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		Host.freshDatabase();
		portal = Host.startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private static void idleFor(int millis) {
		// Advances the main looper's clock by millis and runs every task due in that span, so
		// timed animation steps can be walked through one at a time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean placed(Activity activity, int id) {
		ImageView piece = (ImageView) activity.findViewById(id);
		// A piece counts as placed once it has an image and has been moved down from the top of
		// its layout.
		return piece.getDrawable() != null && ((RelativeLayout.LayoutParams) piece.getLayoutParams()).topMargin > 0;
	}

	@Test
	public void splashPlacesThePiecesStepByStepThenOpensMain() {
		Activity welcome = Host.launchApp();
		assertTrue(welcome instanceof WelcomeActivity);
		int[] pieces = { R.id.left_logo, R.id.up_logo, R.id.right_logo, R.id.down_logo, R.id.logo_font, R.id.des_words };
		int placedBefore = 0;
		boolean partly = false;
		// Steps 50 ms at a time, for at most 100 steps, until the splash has started another
		// activity.
		for (int step = 0; step < 100 && shadowOf(welcome).peekNextStartedActivity() == null; step++) {
			idleFor(50);
			int inOrder = 0;
			while (inOrder < pieces.length && placed(welcome, pieces[inOrder])) {
				inOrder++;
			}
			int all = 0;
			for (int piece : pieces) {
				all += placed(welcome, piece) ? 1 : 0;
			}
			// The placed pieces must form a prefix of the order. If the third piece is placed but
			// the second is not, inOrder is 1 and all is 2, so the check fails.
			assertEquals("pieces are placed in order", inOrder, all);
			// Records that some step saw only part of the pieces, which shows they were not all
			// placed at once.
			partly |= all > 0 && all < pieces.length;
			placedBefore = all;
		}
		assertTrue(partly);
		assertEquals(pieces.length, placedBefore);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A second splash is tapped instead of waited on.
		Activity tapped = Host.launchApp();
		tapped.findViewById(R.id.welcomebg).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		idleFor(10000);
		// After ten more seconds no second start is recorded, so the timed switch does not repeat
		// what the tap already did.
		assertNull("the tap opens MainActivity once", shadowOf(tapped).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void splashScalesThePiecesOnAScreenShapedLikeTheReference() {
		Activity welcome = Host.launchApp();
		idleFor(1000);
		// The expected width is 103 times 1.5; the int cast turns 154.5 into 154.
		assertEquals((int) (103 * 1.5f), welcome.findViewById(R.id.left_logo).getLayoutParams().width);
	}

	@Test
	public void splashStaysAndShowsTheDialogWhenAnUpdateIsFound() {
		// The next update check answers 0, so the splash must stay open without starting
		// MainActivity and must show a dialog.
		UmengUpdateAgent.answerNextUpdate(0);
		Activity welcome = Host.launchApp();
		idleFor(10000);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());

		UmengUpdateAgent.answerNextUpdate(0);
		// A second splash is built without Host.launch, then tapped and destroyed before the
		// looper runs, so the update answer arrives after destruction.
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).create().start().resume();
		left.get().findViewById(R.id.welcomebg).performClick();
		left.pause().stop().destroy();
		Host.idle();
		// The latest dialog is still the first one, so nothing was shown for the destroyed splash.
		assertSame("no dialog on the destroyed splash", dialog, ShadowDialog.getLatestDialog());
	}

	/** What the share stand-in was last asked. */
	private static String lastShareLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AbstractWeibo");
		// Throws if nothing was logged under that tag, because get(-1) is out of range.
		return logs.get(logs.size() - 1).msg;
	}

	private static TextView label(TabHost tabs, String tag) {
		// Each tab indicator holds its icon as child 0 and its label as child 1.
		return (TextView) ((ViewGroup) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()).getChildAt(1);
	}

	private static int icon(TabHost tabs, String tag) {
		ImageView icon = (ImageView) ((ViewGroup) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()).getChildAt(0);
		// Returns the resource id the icon's background was inflated from, so it can be compared
		// with R.drawable ids.
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachTabShowsItsFragmentAndMovesTheHighlight() {
		MainActivity main = Host.launchMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		int press = main.getResources().getColor(R.color.tab_text_press);
		int normal = main.getResources().getColor(R.color.tab_text);
		int[] highlighted = { R.drawable.home, R.drawable.strategy, R.drawable.cyclopedia, R.drawable.video, R.drawable.setting };
		int[] plain = { R.drawable.selector_home, R.drawable.selector_strategy, R.drawable.selector_cyclopedia,
				R.drawable.selector_video, R.drawable.selector_setting };
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
		int previous = 0;
		// Visits every other tab and ends back on home; previous starts at 0 because home is
		// current after launch.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			Host.selectTab(main, TAGS[i]);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			assertEquals(TAGS[i], shown.getTag());
			assertTrue(shown.isVisible());
			assertEquals(press, label(tabs, TAGS[i]).getCurrentTextColor());
			assertEquals(highlighted[i], icon(tabs, TAGS[i]));
			// The tab just left must go back to the plain text colour and the selector icon.
			assertEquals(normal, label(tabs, TAGS[previous]).getCurrentTextColor());
			assertEquals(plain[previous], icon(tabs, TAGS[previous]));
			previous = i;
		}
		// The home fragment found at the end is the same instance as at launch, so switching tabs
		// keeps fragments rather than recreating them.
		assertSame(home, main.getSupportFragmentManager().findFragmentByTag("home"));
		assertTrue(home.isVisible());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesMain() {
		MainActivity main = Host.launchMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only shows the exit toast. The second press, with no clock advanced,
		// falls within the two seconds and finishes the activity.
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	private static String favoriteId(AdapterView<?> list, int position) {
		Cursor row = (Cursor) list.getItemAtPosition(position);
		// Each list that offers favourites is backed by a Cursor with an id column.
		return row.getString(row.getColumnIndex("id"));
	}

	private static int favoriteCount() {
		return SelritraService.mTabCollection.getFavoriteList().getCount();
	}

	@Test
	public void favouritesAreStoredListedAndDeleted() {
		MainActivity main = Host.launchMain();
		Set<String> favourites = new HashSet<>();

		main.findViewById(R.id.text2).performClick();
		// 13 is twelve rows plus the footer.
		ListView home = Host.waitForList(main, R.id.ll_content, 13);
		favourites.add(favoriteId(home, 0));
		Host.chooseFromContextMenu(main, home, 0, R.id.item_favorite);
		assertEquals(main.getString(R.string.favorite_suc), ShadowToast.getTextOfLatestToast());
		// Choosing the same row again still leaves one stored favourite, so repeats are not
		// duplicated.
		Host.chooseFromContextMenu(main, home, 0, R.id.item_favorite);
		assertEquals(1, favoriteCount());

		Host.selectTab(main, "strategy");
		GridView grid = Host.waitForList(main, R.id.ll_content, 9);
		favourites.add(favoriteId(grid, 1));
		Host.chooseFromContextMenu(main, grid, 1, R.id.item_favorite);

		// The video list opens from the cyclopedia tab. Favourites are added from there and from
		// an article's own menu, four in all.
		Host.selectTab(main, "cyclopedia");
		main.findViewById(R.id.rl_1).performClick();
		VideoListActivity videos = Host.launchNext(main);
		ListView videoList = Host.waitForList(videos, R.id.ll_content, 3);
		favourites.add(favoriteId(videoList, 2));
		Host.chooseFromContextMenu(videos, videoList, 2, R.id.item_favorite);
		assertEquals(videos.getString(R.string.favorite_suc), ShadowToast.getTextOfLatestToast());
		Host.clickRow(videoList, 0);
		WebPageView web = Host.launchNext(videos);
		favourites.add(web.getIntent().getStringExtra("target_id"));
		web.findViewById(R.id.top_select).performClick();
		// The second entry of the article's menu stores its target_id as a favourite.
		web.findViewById(R.id.detail_select_2).performClick();
		assertEquals(web.getString(R.string.favorite_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(4, favoriteCount());

		Host.selectTab(main, "video");
		// The video tab shows the favourites list with the index letter hidden. Rows are compared
		// as a set because their order is not checked.
		ListView list = (ListView) main.findViewById(R.id.lv_alpha_content);
		assertEquals(View.GONE, main.findViewById(R.id.word).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		Host.waitFor(() -> list.getChildCount() == 4);
		Set<String> listed = new HashSet<>();
		for (int i = 0; i < 4; i++) {
			listed.add(favoriteId(list, i));
		}
		assertEquals(favourites, listed);

		String deleted = favoriteId(list, 0);
		// The same menu item on a stored favourite deletes it and shows favorite_del instead.
		Host.chooseFromContextMenu(main, list, 0, R.id.item_favorite);
		assertEquals(main.getString(R.string.favorite_del), ShadowToast.getTextOfLatestToast());
		// Waits for both the cursor count and the laid-out rows to drop to three.
		Host.waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertFalse(deleted.equals(favoriteId(list, i)));
		}
	}

	@Test
	public void settingsOpenAboutCheckUpdatesSignInAndFeedback() {
		MainActivity main = Host.launchMain();
		Host.selectTab(main, "setting");
		main.findViewById(R.id.rl_about).performClick();
		assertTrue(Host.launchNext(main) instanceof About);

		int[] answers = { R.string.update_noupdate, R.string.update_wifi, R.string.update_timeout };
		// The first round sets no answer, so the default check result must give update_noupdate.
		// Rounds 2 and 3 set statuses that must give the wifi and timeout messages.
		for (int status = 1; status <= 3; status++) {
			if (status > 1) {
				UmengUpdateAgent.answerNextUpdate(status);
			}
			main.findViewById(R.id.rl_update).performClick();
			Host.idle();
			assertEquals(main.getString(answers[status - 1]), ShadowToast.getTextOfLatestToast());
		}

		main.findViewById(R.id.rl_weibo).performClick();
		Host.idle();
		// Signing in is observed only through the share library's log line.
		assertEquals("authorize SinaWeibo", lastShareLog());

		main.findViewById(R.id.rl_feedback).performClick();
		assertTrue(Host.launchNext(main) instanceof ConversationActivity);
	}

	@Test
	public void webPageMenuSharesAndTheBarsFollowTheOrientation() {
		MainActivity main = Host.launchMain();
		main.findViewById(R.id.rl_4).performClick();
		WebPageView web = Host.launchNext(main);
		String url = web.getIntent().getStringExtra("target_url");
		// The download entry on home opens an .apk link in the web page screen, which loads it and
		// stays portrait.
		assertTrue(url.endsWith(".apk"));
		assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_page)).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());
		View menu = web.findViewById(R.id.detail_select);
		// top_select toggles both the menu and its own selected state; a tap on top_header also
		// closes the menu.
		web.findViewById(R.id.top_select).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(web.findViewById(R.id.top_select).isSelected());
		web.findViewById(R.id.top_select).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		web.findViewById(R.id.top_select).performClick();
		web.findViewById(R.id.top_header).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		web.findViewById(R.id.top_select).performClick();
		// The first menu entry shares: the menu closes, a success toast shows, and the shared text
		// includes the page URL.
		web.findViewById(R.id.detail_select_1).performClick();
		Host.idle();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(web.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		String shared = lastShareLog();
		assertTrue(shared, shared.contains(url));

		// Landscape hides both the comment bar and the header; going back to portrait restores the
		// comment bar.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		web.onConfigurationChanged(web.getResources().getConfiguration());
		assertEquals(View.GONE, web.findViewById(R.id.edit_bar).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.top_header).getVisibility());
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-mdpi");
		web.onConfigurationChanged(web.getResources().getConfiguration());
		assertEquals(View.VISIBLE, web.findViewById(R.id.edit_bar).getVisibility());

		// Back finishes the web page screen here.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}
}
