/*
 * Turns an integer action type into one refresh broadcast sent through the given SelritraService.
 * Each recognised type maps to exactly one ActionType intent action; unknown types are only
 * logged. Every failure, including a wrong Context type, is caught and logged, so callers never
 * see an exception.
 */
package com.selritra.service.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.selritra.log.MyLog;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;

public class ActionFactory{
	/**
	 * Static and overwritten on every call, so it holds the last service passed in.
	 */
	private static SelritraService mService = null;
	private static final String TAG = "ActionFactory";
	
	public static void handleAction( ContentValues par, int type, Context ct )
	{
		try
		{
			// ct must be a SelritraService; any other Context throws ClassCastException, which is
			// logged, and nothing is sent.
			mService = (SelritraService)ct;
			// Each of the twelve cases sends one Intent carrying only an action string; par is not
			// read.
			switch(type)
			{
			case UIActionReceiver.TYPE_GET_PLANT_GRID:
				MyLog.d(TAG,"Refresh Fragment:plant");
				mService.sendBroadcast(new Intent(ActionType.ACTION_PLANT_GRID_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_CORPSE_GRID:
				MyLog.d(TAG,"Refresh Fragment:corpse");
				mService.sendBroadcast(new Intent(ActionType.ACTION_CORPSE_GRID_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_VIDEO1:
				mService.sendBroadcast(new Intent(ActionType.ACTION_VIDEO1_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_VIDEO2:
				mService.sendBroadcast(new Intent(ActionType.ACTION_VIDEO2_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_VIDEO3:
				mService.sendBroadcast(new Intent(ActionType.ACTION_VIDEO3_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_PASS1:
				mService.sendBroadcast(new Intent(ActionType.ACTION_PASS1_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_PASS2:
				mService.sendBroadcast(new Intent(ActionType.ACTION_PASS2_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_PASS3:
				mService.sendBroadcast(new Intent(ActionType.ACTION_PASS3_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_GET_HOME:
				mService.sendBroadcast(new Intent(ActionType.ACTION_HOME_REFRESH));
				break;
				
			case UIActionReceiver.TYPE_POST_COMMENT:
				mService.sendBroadcast(new Intent(ActionType.ACTION_POST_REFRESH));
				MyLog.d(TAG, "ACTION_POST_...");
				break;

			case UIActionReceiver.TYPE_GET_COMMENT:
				mService.sendBroadcast(new Intent(ActionType.ACTION_GET_REFRESH));
				MyLog.d(TAG, "ACTION_GET_...");
				break;

			case UIActionReceiver.TYPE_POST_WEBVIEW:
				mService.sendBroadcast(new Intent(ActionType.ACTION_POST_WEBVIEW));
				MyLog.d(TAG, "ACTION_POST_WEBVIEW");
				break;
			default:
				// Nothing is broadcast for a type outside the listed constants.
				MyLog.e( TAG, "ActionFactory - createAction(): unsolved type!" + type );
				break;
			}
		}
		catch ( Throwable e )
		{
			// Also catches exceptions thrown by sendBroadcast.
			MyLog.e( TAG, "ActionFactory - createAction()", e );
		}
	}
}
