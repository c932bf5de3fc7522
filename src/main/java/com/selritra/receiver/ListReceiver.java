/*
 * Maps the video list screen's refresh broadcasts to its methods. Six action strings each call one
 * no-argument refresh. The grid avatar action hands the whole intent on to refreshImage. Unmatched
 * actions are ignored.
 */
package com.selritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.activity.VideoListActivity;
import com.selritra.log.MyLog;

public class ListReceiver extends ActionReceiver{
	
	private static final String TAG = "ListReceiver";
	private VideoListActivity videoListActivity = null ;
	
	public void onReceive(Context context, Intent intent) {
		
		// This cast assumes registration from a VideoListActivity, and any other context throws
		// ClassCastException here. The action string must also be non-null for the equals chain
		// below.
		videoListActivity = (VideoListActivity)context;
		
		String action_str = intent.getAction();
		
		if (action_str.equals(ActionType.ACTION_PASS1_REFRESH)) {
			MyLog.d(TAG, "refresh pass1");
			videoListActivity.refreshPass1();
		}
		else if (action_str.equals(ActionType.ACTION_PASS2_REFRESH)) {
			MyLog.d(TAG, "refresh pass2");
			videoListActivity.refreshPass2();
		}
		else if (action_str.equals(ActionType.ACTION_PASS3_REFRESH)) {
			MyLog.d(TAG, "refresh pass3");
			videoListActivity.refreshPass3();
		}
		else if (action_str.equals(ActionType.ACTION_VIDEO1_REFRESH)) {
			MyLog.d(TAG, "refresh video1");
			videoListActivity.refreshVideo1();
		}
		else if (action_str.equals(ActionType.ACTION_VIDEO2_REFRESH)) {
			MyLog.d(TAG, "refresh video2");
			videoListActivity.refreshVideo2();
		}
		else if (action_str.equals(ActionType.ACTION_VIDEO3_REFRESH)) {
			MyLog.d(TAG, "refresh video3");
			videoListActivity.refreshVideo3();
		}
		else if (action_str.equals(ActionType.ACTION_GRID_AVATAR_REFRESH)) {
			MyLog.d(TAG, "refresh imageview");
			videoListActivity.refreshImage(intent);
		}
		
	}
	
}
