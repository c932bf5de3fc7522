/*
 * Turns comment broadcasts into calls on the comment screen. The post-refresh action refills its
 * data and the get-refresh action reloads its list. It assumes it was registered from a
 * CommentActivity, and it ignores any other action.
 */
package com.selritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.activity.CommentActivity;
import com.selritra.log.MyLog;

public class CommentReceiver extends ActionReceiver{
	
	private static final String TAG = "CommentReceiver";
	private CommentActivity commentActivity;
	
	public void onReceive(Context context, Intent intent) {
		
		commentActivity = (CommentActivity)context;
		String action_str = intent.getAction();
		if (action_str.equals(ActionType.ACTION_POST_REFRESH)) {
			commentActivity.fillData();
			MyLog.d(TAG, "ACTION_POST_REFRESH");
		}
		else if (action_str.equals(ActionType.ACTION_GET_REFRESH)) {
			commentActivity.refreshGetList();
			MyLog.d(TAG, "ACTION_GET_REFRESH");
		}
		
	}
	
}
