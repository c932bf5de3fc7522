/*
 * End-to-end Robolectric tests of the lists, thumbnails, articles and comments that the app
 * fetches from the local portal server through SelritraService. Each test starts with an empty
 * database, the portal running and MainActivity launched via the splash. List requests are checked
 * through the page numbers broadcast per ActionType, and results through list cursors, rows and
 * the intents of opened screens. The portal is stopped in tearDown, so a test that stops it must
 * start it again.
 */
package com.selritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritra.activity.CommentActivity;
import com.selritra.activity.MainActivity;
import com.selritra.activity.VideoListActivity;
import com.selritra.activity.WebPageView;
import com.selritra.fragment.Strategy_Fragment;
import com.selritra.service.SelritraService;
import com.selritra.utils.StringUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The jobs that go through SelritraService and the portal stand-in, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
	private PortalServer portal;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.freshDatabase();
		portal = Host.startPortal();
		main = Host.launchMain();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private static String text(ViewGroup row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The home list, fetched from the portal into the empty table (typeid 174 spans four pages of four). */
	private ListView openHomeList() {
		main.findViewById(R.id.text2).performClick();
		// Opening the empty home list broadcasts pages 1 to 3 of ActionType 12 right away, before
		// any reply is awaited.
		assertEquals(Arrays.asList(1, 2, 3), Host.pagesRequested(12));
		// Twelve fetched rows plus the footer.
		return Host.waitForList(main, R.id.ll_content, 12 + 1);
	}

	@Test
	public void homeListIsFetchedShownAndOpensTheArticle() {
		ListView list = openHomeList();
		assertEquals(1, list.getFooterViewsCount());
		Set<String> titles = new HashSet<>();
		Set<String> expected = new HashSet<>();
		// Titles are compared as a set, so row order is not assumed; each title carries its number
		// from 1 to 12.
		for (int i = 0; i < 12; i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			titles.add(row.getString(row.getColumnIndex("title")));
			expected.add("攻略资讯 第" + (i + 1) + "篇");
		}
		assertEquals(expected, titles);
		Cursor row = (Cursor) list.getItemAtPosition(0);
		String id = row.getString(row.getColumnIndex("id"));
		assertEquals(row.getString(row.getColumnIndex("title")), text((ViewGroup) list.getChildAt(0), R.id.tv_name));
		Host.clickRow(list, 0);
		WebPageView web = Host.launchNext(main);
		assertEquals(id, web.getIntent().getStringExtra("target_id"));
		// The web page loads the article's HTML page, named after its id.
		assertEquals("http://www.portal.example/html/" + id + ".html",
				shadowOf((WebView) web.findViewById(R.id.webview_page)).getLastLoadedUrl());
	}

	@Test
	public void homeListFooterIsLabelledAndLoadsTheNextPage() {
		ListView list = openHomeList();
		// getView at position 12 builds the footer row so its label can be read.
		assertEquals("加载更多", text((ViewGroup) list.getAdapter().getView(12, null, list), R.id.tv_more_record));
		assertEquals("下载游戏", ((TextView) ((ViewGroup) main.findViewById(R.id.rl_4)).getChildAt(0)).getText().toString());
		Host.clickRow(list, 12);
		// Tapping the footer requests page 4 only, on top of the three pages already fetched.
		assertEquals(Arrays.asList(1, 2, 3, 4), Host.pagesRequested(12));
		// A 13th article arrives at position 12 and pushes the footer to 13.
		Cursor row = (Cursor) Host.<ListView>waitForList(main, R.id.ll_content, 13 + 1).getItemAtPosition(12);
		assertEquals("攻略资讯 第13篇", row.getString(row.getColumnIndex("title")));
	}

	@Test
	public void strategyGridsAreFetchedWhenEmptyShownWhenCachedWithThumbnails() throws Exception {
		Host.selectTab(main, "strategy");
		// ActionType 4 serves the first strategy grid. Its thumbnail is stored under the MD5 of
		// its URL, which is the file name the image task writes.
		assertEquals(Arrays.asList(1, 2, 3), Host.pagesRequested(4));
		GridView grid = Host.waitForList(main, R.id.ll_content, 9);
		assertTrue(text((ViewGroup) grid.getChildAt(0), R.id.tv_name).startsWith("植物图鉴"));

		String thumb = "http://www.portal.example/images/plant.png";
		File stored = new File(Environment.getExternalStorageDirectory(), "selritra/selritra image/" + StringUtil.encodeByMD5(thumb));
		Strategy_Fragment strategy = (Strategy_Fragment) main.getSupportFragmentManager().findFragmentByTag("strategy");
		// Waits for both the file on disk and the fragment's memory cache entry.
		Host.waitFor(() -> stored.length() > 0 && strategy.mMemoryCache.get(thumb) != null);

		main.findViewById(R.id.strategy_text2).performClick();
		// The second grid uses ActionType 5.
		assertEquals(Arrays.asList(1, 2, 3), Host.pagesRequested(5));
		Host.waitFor(() -> text((ViewGroup) Host.<GridView>waitForList(main, R.id.ll_content, 9).getChildAt(0), R.id.tv_name)
				.startsWith("僵尸图鉴"));

		main.findViewById(R.id.strategy_text1).performClick();
		Host.idle();
		// Returning to the first grid sends no further type-4 requests, because its table is
		// already filled.
		assertEquals(3, Host.pagesRequested(4).size());
		grid = Host.waitForList(main, R.id.ll_content, 9);
		ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_thumb);
		assertNotNull(cell.getDrawable());
		// The cell shows the fetched thumbnail, 64 pixels wide.
		assertEquals(64, cell.getDrawable().getIntrinsicWidth());

		Host.clickRow(grid, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPageView.class.getName(), open.getComponent().getClassName());
		// Strategy articles open in landscape: Portrait must be false, and the default of true
		// makes a missing extra fail.
		assertFalse(open.getBooleanExtra("Portrait", true));

		// The thumbnail is gone and its download fails; shown again with the portal back, it is fetched.
		portal.stop();
		stored.delete();
		Host.selectTab(main, "home");
		Host.selectTab(main, "strategy");
		// The failed download is detected through the image task's log line.
		Host.waitFor(() -> ShadowLog.getLogsForTag("LruImageAsyncTask").stream().anyMatch(log -> log.msg.equals("download " + thumb)));
		portal = Host.startPortal();
		Host.selectTab(main, "home");
		Host.selectTab(main, "strategy");
		// This second fetch works because the failed task cleared its in-download entry.
		Host.waitFor(() -> stored.length() > 0 && strategy.mMemoryCache.get(thumb) != null);
	}

	@Test
	public void videoAndPassListsOpenFromCyclopediaAndHome() {
		int[] titles = { R.string.egypt_video, R.string.pirate_video, R.string.west_video, R.string.egypt, R.string.pirate, R.string.west };
		for (int type = 6; type <= 11; type++) {
			if (type <= 8) {
				Host.selectTab(main, "cyclopedia");
				// Types 6 to 8 open from the three cyclopedia entries.
				main.findViewById(new int[] { R.id.rl_1, R.id.rl_2, R.id.rl_3 }[type - 6]).performClick();
			} else {
				Host.selectTab(main, "home");
				RelativeLayout entries = (RelativeLayout) ((ViewGroup) main.findViewById(R.id.ll_content)).getChildAt(0);
				// Types 9 to 11 are children 0, 2 and 4 of the home entry layout, found as (type -
				// 9) * 2.
				entries.getChildAt((type - 9) * 2).performClick();
			}
			VideoListActivity videos = Host.launchNext(main);
			assertEquals(videos.getString(titles[type - 6]), ((TextView) videos.findViewById(R.id.tv_title)).getText().toString());
			// Video lists request four pages at once.
			assertEquals(Arrays.asList(1, 2, 3, 4), Host.pagesRequested(type));
			ListView list = Host.waitForList(videos, R.id.ll_content, 3);
			Host.clickRow(list, 0);
			Intent open = shadowOf(videos).getNextStartedActivity();
			assertEquals(WebPageView.class.getName(), open.getComponent().getClassName());
			// The default is the opposite of the expected value, so a missing extra fails. Types 6
			// to 8 open portrait and the rest do not.
			assertEquals(type <= 8, open.getBooleanExtra("Portrait", type > 8));
			videos.finish();
		}
	}

	/** Another reader's comment, posted straight to the portal. */
	private static void postToPortal(String articleId, String content) throws Exception {
		// Posts a form-encoded content field to the portal's comment endpoint for that article, as
		// another reader would, and requires HTTP 200.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.portal.example/index.php?m=comment&c=index&a=post&commentid=special_content-"
				+ articleId + "-1&format=json").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("content=" + java.net.URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	private WebPageView openFirstArticle() {
		ListView list = openHomeList();
		Host.clickRow(list, 0);
		return Host.launchNext(main);
	}

	@Test
	public void commentsAreListedNewestFirstAndPostedTextIsAdded() throws Exception {
		WebPageView web = openFirstArticle();
		String id = web.getIntent().getStringExtra("target_id");
		for (int i = 1; i <= 9; i++) {
			postToPortal(id, "第" + i + "条");
		}
		// With the comment field empty, edit_yes opens the comments screen without posting
		// anything.
		web.findViewById(R.id.edit_yes).performClick();
		CommentActivity comments = Host.launchNext(web);
		assertEquals(id, comments.getIntent().getStringExtra("target_id"));
		ListView list = (ListView) comments.findViewById(R.id.commentview_page);
		Host.waitFor(() -> list.getCount() == 9 && list.getChildCount() > 1);
		// Newest first: the ninth comment tops the list.
		assertEquals("第9条", text((ViewGroup) list.getChildAt(0), R.id.tv_name));
		assertEquals("第8条", text((ViewGroup) list.getChildAt(1), R.id.tv_name));

		EditText field = (EditText) comments.findViewById(R.id.edit_text);
		field.setText("  ");
		comments.findViewById(R.id.edit_yes).performClick();
		assertEquals(comments.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
		// A blank comment shows not_null and sends no ActionType 13 request.
		assertEquals(0, Host.pagesRequested(13).size());

		field.setText("我的评论");
		comments.findViewById(R.id.edit_yes).performClick();
		// A real comment clears the field and, once the list is fetched again, is listed first.
		assertEquals("", field.getText().toString());
		Host.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
		assertEquals("comment 10 is newer than comment 9", "我的评论", text((ViewGroup) list.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void commentBarPostsThenOpensTheComments() {
		WebPageView web = openFirstArticle();
		String id = web.getIntent().getStringExtra("target_id");
		EditText field = (EditText) web.findViewById(R.id.edit_text);
		field.setText("写得好");
		web.findViewById(R.id.edit_yes).performClick();
		// Waits until the comments screen has been started, which happens only after the post.
		Host.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals("", field.getText().toString());
		CommentActivity comments = Host.launchNext(web);
		assertEquals(id, comments.getIntent().getStringExtra("target_id"));
		ListView list = (ListView) comments.findViewById(R.id.commentview_page);
		// Exactly one row: the comment just posted.
		Host.waitFor(() -> list.getChildCount() == 1);
		assertEquals("写得好", text((ViewGroup) list.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void withThePortalDownAListRequestLeavesTheScreenAsItWas() throws Exception {
		portal.stop();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
		Activity shown = main;
		main.findViewById(R.id.text2).performClick();
		// About half a second of idling and sleeping lets the failed fetches return.
		for (int i = 0; i < 25; i++) {
			Host.idle();
			Thread.sleep(20);
		}
		// The home entry layout is still shown, the home table stays empty, and MainActivity is
		// not closed.
		assertTrue(content.getChildAt(0) instanceof RelativeLayout);
		assertEquals(0, SelritraService.mTabCollection.getHomeList().getCount());
		assertFalse(shown.isFinishing());
		// Restarted so that tearDown has a server to stop.
		portal = Host.startPortal();
	}
}
