package com.selritra.service.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.selritra.log.MyLog;
import com.selritra.service.SelritraService;

/**
 * Maps an action type to one refresh broadcast sent from the service.
 */
public class ActionFactory{
	private static SelritraService mService = null;
	private static final String TAG = "ActionFactory";
	
	public static void handleAction( ContentValues par, int type, Context ct )
	{
		try
		{
			// ct must be a SelritraService; any other Context throws ClassCastException, which is
			// logged, and nothing is sent.
			mService = (SelritraService)ct;
			// Types 4 to 15 each send one broadcast with a fixed action and no extras; par is
			// never read. Other types are only logged.
			switch(type)
			{
			case 4://fragmentplant
				MyLog.d(TAG,"Refresh Fragment:plant");
				Intent  intent0 = new Intent("selritraActionPlantGridRefresh");
				mService.sendBroadcast(intent0);
				break;
				
			case 5://fragmentcorpse
				MyLog.d(TAG,"Refresh Fragment:corpse");
				Intent  intent1 = new Intent("selritraActionCorpseGridRefresh");
				mService.sendBroadcast(intent1);
				break;
				
			case 6:	
				Intent  intent2 = new Intent("mofangActionVideo1Refresh");
				mService.sendBroadcast(intent2);
				break;
				
			case 7:	
				Intent  intent3 = new Intent("mofangActionVideo2Refresh");
				mService.sendBroadcast(intent3);
				break;
				
			case 8:	
				Intent  intent4 = new Intent("mofangActionVideo3Refresh");
				mService.sendBroadcast(intent4);
				break;
				
			case 9:
				Intent  intent5 = new Intent("mofangActionPass1Refresh");
				mService.sendBroadcast(intent5);
				break;
				
			case 10:
				Intent  intent6 = new Intent("mofangActionPass2Refresh");
				mService.sendBroadcast(intent6);
				break;
				
			case 11:	
				Intent  intent7 = new Intent("mofangActionPass3Refresh");
				mService.sendBroadcast(intent7);
				break;
				
			case 12:	
				Intent  intent8 = new Intent("selritraActionHomeRefresh");
				mService.sendBroadcast(intent8);
				break;
				
			case 13:	
				Intent  intent9 = new Intent("selritraActionPostRefresh");
				mService.sendBroadcast(intent9);
				MyLog.d(TAG, "ACTION_POST_...");
				break;

			case 14:
				Intent  intent10 = new Intent("selritraActionGetRefresh");
				mService.sendBroadcast(intent10);
				MyLog.d(TAG, "ACTION_GET_...");
				break;

			case 15:
				Intent  intent11 = new Intent("selritraActionPostWebView");
				mService.sendBroadcast(intent11);
				MyLog.d(TAG, "ACTION_POST_WEBVIEW");
				break;
			default:
				MyLog.e( TAG, "ActionFactory - createAction(): unsolved type!" + type );
				break;
			}
		}
		catch ( Throwable e )
		{
			MyLog.e( TAG, "ActionFactory - createAction()", e );
		}
	}
}
