/*
 * Android IntentService that, on creation, closes any table collection left in the static field,
 * opens a new one and registers a receiver for "selritraUIAction" broadcasts. Its intent handler
 * sleeps in one-second steps until onDestroy sets a volatile flag, so the worker thread stays busy
 * while the service lives. Private helpers fetch a JSON array over HTTP, insert each object as a
 * row into strategyTable, and then pass the raw text and actiontype to ActionFactory, which sends
 * a refresh broadcast. Because mTabCollection is static, every instance and any other class use
 * the same collection.
 */
package com.selritra.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.selritra.log.MyLog;
import com.selritra.receiver.ActionReceiver;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.ReceiverFactory;
import com.selritra.service.action.ActionFactory;
import com.selritra.table.TableCollection;
import com.selritra.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService that opens the shared table collection and, while it exists, listens for
 * "selritraUIAction" broadcasts.
 */
public class SelritraService extends IntentService{

	private static final String TAG = "SelritraService";
	/**
	 * Created lazily by ReceiverFactory and reset to null on unregister, so the next registration
	 * builds a fresh receiver.
	 */
	private ActionReceiver uiActionRec = null;
	/**
	 * Static, so it outlives one service instance; onCreate closes a leftover one before replacing
	 * it.
	 */
	public static TableCollection mTabCollection = null;
	@SuppressWarnings("unused")
	private int actiontype;
	private HttpResponse mHttpResponse = null;
	private HttpEntity mHttpEntity = null;
	// 服务已销毁
	private volatile boolean mDestroyed = false;
	
	public SelritraService() {
		// Android instantiates manifest-declared services through this no-argument constructor;
		// the worker thread name gets null.
		super(null);
		MyLog.d(TAG, "Constructor");
	}
	
	public SelritraService(String name) {
		super( name );
		MyLog.d( TAG, "Constructor" );
	}

	@Override
	public IBinder onBind(Intent arg0) {
		MyLog.d( TAG, "onBind()" );
		// IntentService's default returns null, so clients can start this service but cannot bind
		// to it.
		return super.onBind(arg0);
	}

	@Override
	public void onCreate() {
		MyLog.d( TAG, "onCreate()" );
		super.onCreate();
		
		// Closing first keeps the old database from staying open once the static reference is
		// overwritten.
		if(mTabCollection != null)
		{
			closeDataBase();
		}
		
		openDatabaseAndTable();
		registerAllReceivers();
	}

	private void registerAllReceivers() { 
		MyLog.d(TAG,"registerreceivers" );
		
		// Keeps an existing receiver rather than creating a second one.
		if(uiActionRec == null)
			uiActionRec = ReceiverFactory.create( ActionType.UI_ACTION );
		
		IntentFilter uiActionIntentFilter = new IntentFilter( "selritraUIAction" );
		registerReceiver( uiActionRec , uiActionIntentFilter );		
	}

	private void unregisterAllReceivers() {
		// The null check skips unregisterReceiver for a receiver never registered, which would
		// throw IllegalArgumentException.
		if( uiActionRec != null ) {
			unregisterReceiver( uiActionRec );
			uiActionRec = null;
		}
	}
	
	@Override
	public void onStart( Intent intent, int startId) {
		MyLog.d(TAG, "onStart()" );
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.d( TAG, "onStartCommand()" );
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		MyLog.d( TAG, "setIntentRedelivery()");
		// With true, onStartCommand returns START_REDELIVER_INTENT, so a killed process gets its
		// pending intent back.
		super.setIntentRedelivery(enabled);
	}
	
	public TableCollection getAllTables()
	{
		return mTabCollection;
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		MyLog.d( TAG, "onHandleIntent");
		// Returns only once the service is destroyed or the worker is interrupted, so the
		// IntentService does not stop itself after this intent; the one-second sleep keeps the loop
		// from spinning.
		while( !mDestroyed )
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the handler at once without waiting for mDestroyed.
				return;
			}
		}	
	}

	/**
	 * Blocks on the GET and joins the body into one string stored under "JsonStringResult". It
	 * then parses rows and notifies ActionFactory. Any failure is printed, which skips the
	 * notification, and the stream is closed in finally.
	 */
	private void ListGet(){

		HttpGet hg = new HttpGet("http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=67&format=json");
		HttpClient client = new DefaultHttpClient();
		
		InputStream is=null;	
		
		try{

			//访问网络
			mHttpResponse = client.execute( hg );
			
			mHttpEntity = mHttpResponse.getEntity();
			is = mHttpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String entity ="";
							
			// readLine strips line terminators; JSON still parses because whitespace between
			// tokens is optional.
			for(String line = null; (line = reader.readLine()) != null;) 
			{
				entity += line;
			}
				
			MyLog.d( TAG, entity );
			
			ContentValues  par = new ContentValues();
			par.put("JsonStringResult",entity);
			// getHomeList catches its own errors, so handleAction still runs after a parse
			// failure.
			getHomeList(par);
			ActionFactory.handleAction(par, actiontype, this );
			
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{					
			if(is!=null){
				try { 
					is.close(); 
				} catch (IOException e) {						
					e.printStackTrace();  
				}
			}
		}
	}
	
	/**
	 * Expects a top-level JSON array. Malformed text or an object throws and inserts nothing. A
	 * non-object element stops the loop, keeping rows already inserted.
	 */
	private void getHomeList( ContentValues par){
		try
		{
			String  jsonStr = par.getAsString("JsonStringResult");
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i=0; i<jsonArray.length(); i++){
				parseHomeList(jsonArray.getJSONObject(i));
			}
		}
		catch(Exception e)
		{
			MyLog.e(TAG, "SelritraService - run():" + e.toString(), e );
		}
	}
	
	/**
	 * Copies 19 fields read with StringUtil.getJsonString into columns of the same name, then
	 * inserts one row. Errors are logged per object, so the remaining elements of the array are
	 * still processed.
	 */
	private void parseHomeList(JSONObject jsonObj){
		try
		{
			// Parse JSON data
			String id = StringUtil.getJsonString(jsonObj, "id");
			String specialid = StringUtil.getJsonString(jsonObj, "specialid");
			String title = StringUtil.getJsonString(jsonObj, "title");
			String style = StringUtil.getJsonString(jsonObj, "style");
			String typeid = StringUtil.getJsonString(jsonObj, "typeid");
			String thumb = StringUtil.getJsonString(jsonObj, "thumb");
			String keywords = StringUtil.getJsonString(jsonObj, "keywords");
			String description = StringUtil.getJsonString(jsonObj, "description");
			String url = StringUtil.getJsonString(jsonObj, "url");
			String curl = StringUtil.getJsonString(jsonObj, "curl");
			String listorder= StringUtil.getJsonString(jsonObj, "listorder");
			String userid = StringUtil.getJsonString(jsonObj, "userid");
			String username = StringUtil.getJsonString(jsonObj, "username");
			String inputtime = StringUtil.getJsonString(jsonObj, "inputtime");
			String updatetime = StringUtil.getJsonString(jsonObj, "updatetime");
			String searchid = StringUtil.getJsonString(jsonObj, "searchid");
			String islink = StringUtil.getJsonString(jsonObj, "islink");
			String isdata = StringUtil.getJsonString(jsonObj, "isdata");
			String videoid = StringUtil.getJsonString(jsonObj, "videoid");

			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("specialid", specialid);
			cv.put("title",title);
			cv.put("style",style);
			cv.put("typeid",typeid);
			cv.put("thumb", thumb);
			cv.put("keywords",keywords);
			cv.put("description",description);
			cv.put("url",url);
			cv.put("curl",curl);
			cv.put("listorder",listorder);
			cv.put("userid",userid);
			cv.put("username",username);
			cv.put("inputtime",inputtime);
			cv.put("updatetime",updatetime);
			cv.put("searchid",searchid);
			cv.put("islink",islink);
			cv.put("isdata",isdata);
			cv.put("videoid",videoid);
			
			// Needs the collection opened in onCreate; if it is null the NullPointerException is
			// caught below.
			mTabCollection.strategyTable.insert(cv);
			cv.clear();
		}
		catch ( Throwable e )
		{
			MyLog.e(TAG, "SelritraService- getHomeList()", e );
		}		
	}
	
	
	/**
	 * Replaces the static collection without closing the previous one; onCreate does that before
	 * calling here.
	 */
	public void openDatabaseAndTable()
	{
		mTabCollection = new TableCollection(this);
		mTabCollection.openDatabase();
	}
	
	private void closeDataBase()
	{
		mTabCollection.closeDataBase();
		// Nulling lets onCreate's check tell whether a collection is still open.
		mTabCollection = null;
	}

	@Override
	public void onDestroy() {
		MyLog.d( TAG, "Service - onDestory()");
		unregisterAllReceivers();
		// Volatile, so the worker loop sees it within about one sleep interval and returns.
		mDestroyed = true;
		super.onDestroy();		
	}
}
