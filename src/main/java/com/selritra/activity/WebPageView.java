/*
 * Shows one web page in a WebView, using the URL and item id passed in the starting intent, with a
 * header menu for sharing and saving a favorite and a bottom bar for posting a comment. onCreate
 * wires every view listener, registers a broadcast receiver, configures the WebView and starts the
 * load. The nested WebClient shows and removes the loading dialog as each page starts and
 * finishes, and onCreateDialog builds that dialog on demand. The header menu and its shade overlay
 * are always hidden together, and the fields they use are filled in onCreate before any listener
 * can run. The receiver registered in onCreate is released in onDestroy.
 */
package com.selritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.selritra.R;
import com.selritra.log.MyLog;
import com.selritra.receiver.ActionReceiver;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.ReceiverFactory;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;

import java.util.HashMap;

public class WebPageView extends AbstractView {
	/**
	 * 载入进度对话框的id
	 */
	public static final int LOADING = 1001;

	private static final String TAG = "WebPageView";
	private Activity activity;
	private ActionReceiver mReceiver = null;

	/**
	 * Static, so every instance shares the one CookieManager that onCreate fetches and sets to
	 * accept cookies.
	 */
	public static CookieManager cookieManager;

	/**
	 * Holds the target_id intent extra, which is used as the favorite row key, the comment
	 * broadcast id and the CommentActivity argument.
	 */
	private String id;
	private EditText commentText;
	private Toast mToast;

	private WebPageView mContext;
	private int mFlag;
	private ImageView mTopSelect;
	private RelativeLayout mSelectRL;
	private RelativeLayout mContentLayout;
	private RelativeLayout mShadeRL;
	private RelativeLayout mCommentButton;
	private RelativeLayout mShareRL;
	private RelativeLayout mFavoriteRL;
	private RelativeLayout mEditBar;
	private RelativeLayout mReLayout;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The no-title feature must be requested before setContentView, because the window decor
		// is fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_page);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// registerReceivers calls registerReceiver through mContext, so mContext must be assigned
		// first, as it is just above.
		registerReceivers();
		commentText = (EditText) findViewById(R.id.edit_text);
		TextView title = (TextView) findViewById(R.id.textView1);
		// The extra defaults to false, which locks the screen to portrait; only a caller passing
		// true lets the page rotate and reach the landscape handling in onConfigurationChanged.
		boolean portrait = getIntent().getBooleanExtra("Portrait", false);
		if (!portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		/**
		 * 顶部弹出的选项菜单
		 */
		mTopSelect = (ImageView) findViewById(R.id.top_select);
		mReLayout = (RelativeLayout) findViewById(R.id.top_header);
		mSelectRL = (RelativeLayout) findViewById(R.id.detail_select);
		mEditBar = (RelativeLayout) findViewById(R.id.edit_bar);
		// Toggles the drop-down menu and its shade together, and mirrors the state in the icon's
		// selected flag.
		mTopSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectRL.getVisibility() == View.GONE) {
					mSelectRL.setVisibility(View.VISIBLE);
					mShadeRL.setVisibility(View.VISIBLE);
					mTopSelect.setSelected(true);
				} else {
					mSelectRL.setVisibility(View.GONE);
					mShadeRL.setVisibility(View.GONE);
					mTopSelect.setSelected(false);
				}
			}
		});
		// Resolves the same header view as mReLayout, so a tap anywhere on the header closes the
		// menu.
		mContentLayout = (RelativeLayout) findViewById(R.id.top_header);
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectRL.setVisibility(View.GONE);
				mShadeRL.setVisibility(View.GONE);
				mTopSelect.setSelected(false);
			}
		});
		// The listeners above use mShadeRL only when clicked, which happens after onCreate
		// has assigned it here.
		mShadeRL = (RelativeLayout) findViewById(R.id.m_relativeLayout_in_2);
		mShadeRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectRL.setVisibility(View.GONE);
				mShadeRL.setVisibility(View.GONE);
				mTopSelect.setSelected(false);
			}
		});
		mShareRL = (RelativeLayout) findViewById(R.id.detail_select_1);
		mShareRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text ends with the current page URL, so the post points at the page
				// being viewed.
				String weibo_str = "魔方网游戏助手之植物大战僵尸2上线了！下载地址：" + "http://www.myapp.com/appdetail/a/10187979?g_f=990935，给你推荐一个攻略页面："+targetUrl ;
				AbstractWeibo sina_Weibo = AbstractWeibo.getWeibo(mContext,
						"SinaWeibo");
				// Only a completed share gives feedback, a success toast; errors and cancels end
				// silently.
				sina_Weibo
						.setWeiboActionListener(new WeiboActionListener() {

							public void onError(AbstractWeibo arg0, int arg1,
									Throwable t) {
							}

							public void onComplete(AbstractWeibo arg0,
									int arg1, HashMap<String, Object> arg2) {
								showToast(R.string.share_success);
							}

							public void onCancel(AbstractWeibo arg0, int arg1) {

							}
						});
				sina_Weibo.share(weibo_str,  "");
				mSelectRL.setVisibility(View.GONE);
				mShadeRL.setVisibility(View.GONE);
				mTopSelect.setSelected(false);
			}
		});
		mFavoriteRL = (RelativeLayout) findViewById(R.id.detail_select_2);
		mFavoriteRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores only the item id in the favorite table, then closes the menu and confirms
				// with a toast.
				ContentValues values = new ContentValues();
				values.put("id", id);
				SelritraService.mTabCollection.favoriteTable.insert(values);
				mSelectRL.setVisibility(View.GONE);
				mShadeRL.setVisibility(View.GONE);
				mTopSelect.setSelected(false);
				showToast(R.string.favorite_suc);
			}
		});
		mCommentButton = (RelativeLayout) findViewById(R.id.edit_yes);
		mCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectRL.setVisibility(View.GONE);
				mShadeRL.setVisibility(View.GONE);
				// Trimmed text that is not empty is broadcast for posting; blank input opens the
				// full comment screen for the same id instead.
				String comment_content = commentText.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(comment_content)) {
					Intent intent = new Intent("selritraUIAction");
					intent.putExtra("ActionType", UIActionReceiver.TYPE_POST_WEBVIEW);
					intent.putExtra("id", id);
					intent.putExtra("content", comment_content);
					mContext.getApplicationContext().sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(WebPageView.this, CommentActivity.class);
					intent.putExtra("target_id", id);
					startActivity(intent);
				}
			}
		});
		activity = this;
		mContext = this;
		mWebView = (WebView) findViewById(R.id.webview_page);
		ChromeClient wvcc = new ChromeClient();
		mWebView.setWebChromeClient(wvcc);
		WebClient wvc = new WebClient();
		mWebView.setWebViewClient(wvc);
		WebSettings webSettings = mWebView.getSettings();
		// The fixed user agent string lets the server tell requests from this app apart from
		// ordinary browsers.
		webSettings.setUserAgentString(ua);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every load fetch fresh content from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The sync manager is created before CookieManager is used, as older platform versions
		// require.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		id = getIntent().getStringExtra("target_id");
		targetUrl = getIntent().getStringExtra("target_url");
		// With no target_url extra, nothing is loaded and no download listener is installed.
		if (targetUrl != null) {
			mWebView.loadUrl(targetUrl);
			mWebView.invalidate();

			mWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are handed to whichever app handles ACTION_VIEW for the URL rather
					// than being saved here.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Nulling the field after unregistering keeps a second call from unregistering twice.
	 */
	private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * The factory is only called when no receiver exists yet; the filter listens for network
	 * failure and post-result actions.
	 */
	private void registerReceivers() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_POST_WEBVIEW);
		}
		IntentFilter filter = new IntentFilter("selritraActionNetworkFail");
		filter.addAction("selritraActionPostWebView");
		mContext.registerReceiver(mReceiver, filter);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(TAG, "onConfigrationChanged");
		super.onConfigurationChanged(newConfig);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		// Integer division gives whole inches, for example 720 px at 320 dpi gives 2 and 1280 px
		// gives 4, so portrait reads 2 by 4.
		int width = mDisplayMetrics.widthPixels / mDisplayMetrics.densityDpi;
		int height = mDisplayMetrics.heightPixels / mDisplayMetrics.densityDpi;
		// In landscape the bars and menu are hidden to give the page the whole screen; returning
		// to portrait shows the bars again but leaves the menu closed.
		if (width > height) {
			mEditBar.setVisibility(View.GONE);
			mReLayout.setVisibility(View.GONE);
			mSelectRL.setVisibility(View.GONE);
			mShadeRL.setVisibility(View.GONE);
		} else {
			mEditBar.setVisibility(View.VISIBLE);
			mReLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When page script closes its window, the whole activity finishes.
	 */
	final class ChromeClient extends WebChromeClient {
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			activity.finish();
		}
	}

	final class WebClient extends WebViewClient {
		long startTime;
		long endTime = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels that load.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The isFinishing check skips dialog calls once the activity is closing, when its
			// window may already be gone.
			if (activity != null && !activity.isFinishing()) {
				removeDialog(LOADING);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start, including redirects and links followed in place, shows the loading
			// dialog again.
			if (activity != null && !activity.isFinishing()) {
				showDialog(LOADING);
			}
		}
	}

	/**
	 * 创建进度条Dialog
	 */
	public static Dialog createLoadingDialog(Context context) {
		// Returning false from onSearchRequested keeps the search key from acting while the dialog
		// is up.
		ProgressDialog dialog = new ProgressDialog(context) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}

		};
		dialog.setMessage("载入中...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;

	}

	private WebView mWebView;
	private String targetUrl;
	private static final String ua = "SelriTraAPP_PVZ";

	/**
	 * Called by showDialog(LOADING); because onPageFinished uses removeDialog, each page load
	 * builds a new dialog here.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADING:
			Dialog dialog = createLoadingDialog(this);
			dialog.setCancelable(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The back key closes the activity at once, without stepping back through the WebView's page
	 * history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		mWebView.removeAllViews();
		finish();
	}

	private boolean isTablet() {

		Display mDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);

		// Same whole-inch division as above; 2 by 4 gives a diagonal of about 4.47, under the 9.0
		// cutoff.
		int width = mDisplayMetrics.widthPixels / mDisplayMetrics.densityDpi;
		int height = mDisplayMetrics.heightPixels / mDisplayMetrics.densityDpi;
		double screenDiagonal = Math.sqrt(width * width + height * height);
		return (screenDiagonal >= 9.0);
	}

	public boolean isTablet(Context context) {
		// Counts both the large and the xlarge screen-size classes as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen always closes the drop-down menu and its shade.
		mSelectRL.setVisibility(View.GONE);
		mShadeRL.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");
		// Unregistering here pairs with the registration done in onCreate.
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Reuses the one Toast made in onCreate, so a new message replaces the old one instead of
	 * queuing behind it.
	 */
	public void showToast(int id) {
		mToast.setText(id);
		mToast.show();
	}

	/**
	 * 打开评论页面并清空输入框
	 */
	public void refreshWebView() {
		// Opens the comment screen for the current id, then clears the input box so the posted
		// text is not left behind.
		Intent intent = new Intent();
		intent.setClass(this, CommentActivity.class);
		intent.putExtra("target_id", id);
		startActivity(intent);
		commentText.setText("");
		MyLog.d(TAG, "webview success");
	}

}
