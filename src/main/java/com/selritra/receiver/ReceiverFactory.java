/*
 * Builds a receiver from an int code in ActionType, creating a new instance on each call.
 */
package com.selritra.receiver;

import com.selritra.log.MyLog;

public class ReceiverFactory {
	
	private static final String TAG = "ReceiverFactory";
	
	public static ActionReceiver create(int type) {
		ActionReceiver receiver = null;
		switch (type) {
			case ActionType.UI_ACTION:	
				receiver = new UIActionReceiver();
				break;
			case ActionType.REFRESH_HOME:
				receiver = new HomeReceiver();
				break;
			case ActionType.REFRESH_LIST:
				receiver = new ListReceiver();
				break;
			case ActionType.REFRESH_GRID:
				receiver = new StrategyReceiver();
				break;
			case ActionType.REFRESH_POST_WEBVIEW:
				receiver = new WebViewReceiver();
				break;
			case ActionType.REFRESH_GET_POST:
				receiver = new CommentReceiver();
				break;
			// An unknown code only logs an error, so create returns null and callers must check
			// before registering. For example, create(5) returns null.
			default:
				MyLog.e(TAG, "ReceiverFactory - create(): unsolved action type!");
				break;
		}
		return receiver;
	}
}
