/*
 * Refreshes the web page screen when the post-webview action arrives. It assumes registration from
 * a WebPageView and ignores other actions.
 */
package com.selritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.activity.WebPageView;
import com.selritra.log.MyLog;

public class WebViewReceiver extends ActionReceiver{
	
	private static final String TAG = "WebViewReceiver";
	private WebPageView webPageView;
	
	public void onReceive(Context context, Intent intent) {
		
		webPageView = (WebPageView)context;
		String action_str = intent.getAction();
		if (action_str.equals(ActionType.ACTION_POST_WEBVIEW)) {
			webPageView.refreshWebView();
			MyLog.d(TAG, "ACTION_POST_REFRESH_WEBVIEW");
		}
		
	}
	
}
