/*
 * Handles only ACTION_UIACTION. It reads an int request code from the ActionType extra and copies
 * the extras that code needs into a new ContentValues: Page for grid and list requests, id for
 * comment reads, and id and content for comment and web view posts. The same code is stored back
 * under the same key, and an UploadConn is built on the service with those values and started.
 * Other actions, and codes with no case, produce no request.
 */
package com.selritra.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.selritra.log.MyLog;
import com.selritra.net.UploadConn;
import com.selritra.service.SelritraService;
import com.selritra.table.AbstractTable;
import com.selritra.utils.StringUtil;

/**
 * Runs in SelritraService. It turns each UI request broadcast into a ContentValues request and
 * starts an UploadConn for it.
 */
public class UIActionReceiver extends ActionReceiver {
	
	private static final String TAG = "UIActionReceiver";
	
	/*
	 * For UploadConn class
	 */
	public static final String ACTION_TYPE = "ActionType";
	
	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_LOGOUT = 1;
	public static final int TYPE_SIGN_IN = 2;
	public static final int TYPE_DOWNLOAD_AVATAR = 3;
	public static final int TYPE_GET_PLANT_GRID = 4;
	public static final int TYPE_GET_CORPSE_GRID = 5;
	public static final int TYPE_GET_VIDEO1 = 6;
	public static final int TYPE_GET_VIDEO2 = 7;
	public static final int TYPE_GET_VIDEO3 = 8;
	public static final int TYPE_GET_PASS1 = 9;
	public static final int TYPE_GET_PASS2 = 10;
	public static final int TYPE_GET_PASS3 = 11;
	public static final int TYPE_GET_HOME = 12;
	public static final int TYPE_POST_COMMENT = 13;
	public static final int TYPE_GET_COMMENT = 14;
	public static final int TYPE_POST_WEBVIEW = 15;
	
	
	/**
	 * Scratch state shared across broadcasts. Each handled request overwrites these fields, so
	 * they only ever hold the values of the latest request.
	 */
	private UploadConn uploadConn; 
	private int page;
	private String id;
	private String content;
	
	
	public void onReceive(Context context, Intent intent) {
		try {
			// Must be registered by SelritraService. A failed cast, like any later failure, ends in
			// the catch below.
			mService = (SelritraService)context;
			String action = intent.getAction();
			MyLog.d(TAG, "UIAction=" + action);
			
			if (action.equals(ActionType.ACTION_UIACTION)) {
				// A missing ActionType extra gives -1, which matches no case and reaches the error
				// log in the default branch.
				int actionType = intent.getIntExtra(ACTION_TYPE, -1);
				switch (actionType) {
					case TYPE_DOWNLOAD_AVATAR:
						break;
					case TYPE_GET_PLANT_GRID:{
						MyLog.d(TAG, "Get Plant Grid");
						// Page defaults to 1 when the extra is absent. For example, Page=2 with
						// code 4 builds ContentValues {Page=2, ActionType=4}.
						page = intent.getIntExtra("Page", 1);
						ContentValues res = new ContentValues();
						res.put("Page", page);
						res.put(ACTION_TYPE, TYPE_GET_PLANT_GRID);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
		
						break;
						}
					case TYPE_GET_CORPSE_GRID:{
						MyLog.d(TAG, "Get Corpse Grid");
						page = intent.getIntExtra("Page", 1);
						ContentValues res = new ContentValues();
						res.put("Page", page);
						res.put(ACTION_TYPE, TYPE_GET_CORPSE_GRID);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
		
						break;
						}
					// Seven list codes share one request shape. The incoming actionType is stored
					// rather than a fixed constant, so each list request keeps its own code. For
					// example, code 9 with no Page extra sends {Page=1, ActionType=9}.
					case TYPE_GET_VIDEO1:
					case TYPE_GET_VIDEO2:
					case TYPE_GET_VIDEO3:
					case TYPE_GET_PASS1:
					case TYPE_GET_PASS2:
					case TYPE_GET_PASS3:
					case TYPE_GET_HOME:{
						MyLog.d(TAG, "Get List");
						page = intent.getIntExtra("Page", 1);
						ContentValues res = new ContentValues();
						res.put("Page", page);
						res.put(ACTION_TYPE, actionType);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
		
						break;
						}
					case TYPE_POST_COMMENT:{
						
						// If the id or content extra is absent, getStringExtra returns null, and
						// that null goes into the request as is.
						id = intent.getStringExtra("id");
						content = intent.getStringExtra("content");
						ContentValues res = new ContentValues();
						res.put("id", id);
						res.put("content", content);
						res.put(ACTION_TYPE, actionType);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
						MyLog.d(TAG, "TYPE_POST_COMMENT---");
						break;
						}
					case TYPE_GET_COMMENT:{

						// Comment reads carry only the id and the code, with no page.
						id = intent.getStringExtra("id");
						ContentValues res = new ContentValues();
						res.put("id", id);
						res.put(ACTION_TYPE, actionType);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
						MyLog.d(TAG, "TYPE_GET_COMMENT---");
						break;
						}
					// Without braces, this res is scoped to the whole switch, and the braced cases
					// above each declare their own res inside a block.
					case TYPE_POST_WEBVIEW:
						id = intent.getStringExtra("id");
						content = intent.getStringExtra("content");
						ContentValues res = new ContentValues();
						res.put("id", id);
						res.put("content", content);
						res.put(ACTION_TYPE, actionType);
						uploadConn = new UploadConn(mService, res);
						uploadConn.start();
						MyLog.d(TAG, "TYPE_POST_COMMENT---");
						break;
					default:
						MyLog.e(TAG, "UIActionReceiver - unsolved UIAction Type "
								+ actionType);
						break;
				}
			}
		} catch (Throwable t) {
			MyLog.e(TAG, "onReceive", t);
		}
	}
	
	
	private void downloadAvatar(Intent intent) {
		AbstractTable strategyTable = mService.getAllTables().strategyTable;

		String id = intent.getStringExtra("id");
		String url = "";

		Cursor cur = strategyTable.query(
				new String[] { "thumb" }, null,
				null, null);
		if (cur.moveToFirst()) {
			StringUtil.parseNull(cur.getString(0));
		}
		else {
			if (url.length() > 1) {
				ContentValues cv = new ContentValues();
				strategyTable.update(cv, null, null);

				MyLog.d(TAG, "Notify to download avatar id " + id + " " + url);

				ContentValues res = new ContentValues();
				res.put(ACTION_TYPE, ActionType.DOWNLOAD_AVATAR);
				res.put("thumb", url);
				UploadConn uploadConn = new UploadConn(mService, res);
				uploadConn.start();
			}
		}
		cur.close();
	}
}
