/*
 * Holds the constants that tie senders, ReceiverFactory and the receivers together. The int codes
 * pick which receiver ReceiverFactory builds. The strings are the intent actions each receiver
 * compares against in onReceive. Renaming a string only works if the sender and the receiver
 * change together.
 */
package com.selritra.receiver;

public class ActionType {
	/*
	 * APP data
	 */
	public static final String APP_NAME = "selritra";
	
	/**
	 * Same value as the ReceiverFactory case that builds UIActionReceiver, and it must differ from
	 * every other int code used as a factory case, since switch labels must be distinct.
	 */
	public static final int UI_ACTION = 100;
	
	public static final String ACTION_UIACTION = "selritraUIAction";
	public static final String ACTION_NETWORK_FAIL = "selritraActionNetworkFail";
	public static final String DOWNLOAD_AVATAR = "DownloadAvatar";
	public static final String ACTION_VIEW_REFRESH = "selritraViewRefresh";
	public static final String ACTION_POST_REFRESH = "selritraActionPostRefresh";
	public static final String ACTION_GET_REFRESH = "selritraActionGetRefresh";
	public static final String ACTION_COMMENT_FILTER = "selritraActionCommentFilter";
	
    //Home Fragment
	public static final String ACTION_HOME_REFRESH = "selritraActionHomeRefresh";
    //Home Fragment list
	public static final String ACTION_GET_HOME_LIST = "selritraActionGetHomeList";
	
	/**
	 * Factory codes 97 to 99 select HomeReceiver, ListReceiver and StrategyReceiver in that order.
	 */
	public static final int REFRESH_HOME = 97;
	public static final int REFRESH_LIST = 98;
	public static final int REFRESH_GRID = 99;
	//UI_ACTION
	public static final int DOWNLOAD_BACKGROUND = 3;
	/**
	 * Sub-codes 3 to 5 have the same numbers as TYPE_DOWNLOAD_AVATAR, TYPE_GET_PLANT_GRID and
	 * TYPE_GET_CORPSE_GRID in UIActionReceiver.
	 */
	public static final int GET_PLANT_GRID = 4;
	public static final int GET_CORPSE_GRID = 5;
	//REFRESH_GRID
	public static final String ACTION_PLANT_GRID_REFRESH = "selritraActionPlantGridRefresh";
	public static final String ACTION_CORPSE_GRID_REFRESH = "selritraActionCorpseGridRefresh";
	/**
	 * Both ListReceiver and StrategyReceiver handle this action, so one broadcast reaches
	 * whichever of them is registered.
	 */
	public static final String ACTION_GRID_AVATAR_REFRESH = "selritraActionDownloadBackgroundStatus";
	
	public static final int REFRESH_GET_POST = 101;
	
	public static final String ACTION_PASS1_REFRESH = "mofangActionPass1Refresh";
	public static final String ACTION_PASS2_REFRESH = "mofangActionPass2Refresh";
	public static final String ACTION_PASS3_REFRESH = "mofangActionPass3Refresh";
	public static final String ACTION_VIDEO1_REFRESH = "mofangActionVideo1Refresh";
	public static final String ACTION_VIDEO2_REFRESH = "mofangActionVideo2Refresh";
	public static final String ACTION_VIDEO3_REFRESH = "mofangActionVideo3Refresh";
	
	public static final int REFRESH_POST_WEBVIEW = 102;
	public static final String ACTION_POST_WEBVIEW = "selritraActionPostWebView";
	
	
}
