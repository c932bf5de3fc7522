/*
 * Runs one network request per instance for the service: the ContentValues given to the
 * constructor carry an ActionType code plus optional Page, id and content values, and run() maps
 * that code to a portal URL. List fetches parse a top-level JSON array into rows of the service's
 * strategy table, and comment fetches parse the object's data array into the comment table.
 * Comment posts send the content value as a UTF-8 form and judge success by status code alone. A
 * completed fetch, or a post answered with 200, is handed on to ActionFactory.handleAction with an
 * action code and the service. The other helpers use the shared HttpConn client and proxy state
 * for raw requests and image downloads.
 */
package com.selritra.net;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Proxy;
import android.os.Environment;

import com.selritra.log.MyLog;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;
import com.selritra.service.action.ActionFactory;
import com.selritra.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are single-use. run() copies mPostValue into the id, actiontype and content fields,
 * and the request helpers read those fields instead of taking arguments, so they depend on run()
 * having set them first.
 */
public class UploadConn extends HttpConn {
	private static final String TAG = "UploadConn";
	private String id;
	private int actiontype;
	private String content;
	/**
	 * Replaced by a new empty list on each getCommentList call, then appended to once for each
	 * parsed comment.
	 */
	private List<ContentValues> contentValues;
	/**
	 * Overwritten by each executeHttpRequest or downloadImage call; entity below is shared the
	 * same way.
	 */
	private HttpResponse response = null;
	private HttpGet httpget;
	private HttpPost httppost;
	private HttpUriRequest mRequest = null;

	/**
	 * Set by CommentGet and ListGet, and left holding the last response and entity they received.
	 */
	private HttpResponse mHttpResponse = null;

	private HttpEntity entity;

	private HttpEntity mHttpEntity = null;

	/**
	 * Request parameters from the caller; CommentPost passes this same object to handleAction, not
	 * anything built from the server's reply.
	 */
	private ContentValues mPostValue;

	public UploadConn(SelritraService context, ContentValues getValue) {
		super(context);
		mPostValue = getValue;
	}

	@Override
	public void run() {
		String url = "";
		try {
			MyLog.d(TAG, "UploadConn - run()!");

			// getAsInteger returns an Integer, so a missing ActionType fails on unboxing with
			// NullPointerException; the catch below logs it and no request is made.
			actiontype = mPostValue.getAsInteger("ActionType");
			// The page number is appended as the page query value for list actions; comment
			// actions ignore it.
			int page = StringUtil.parseNull(mPostValue.getAsInteger("Page"));
			id = mPostValue.getAsString("id");
			MyLog.d(TAG, "id=" + id);
			content = mPostValue.getAsString("content");
			MyLog.d(TAG, "content=" + content);
			// Comment actions embed id in the commentid parameter, so id "42" gives
			// commentid=special_content-42-1.
			switch (actiontype) {
			case UIActionReceiver.TYPE_GET_COMMENT:
				url = "http://www.portal.example/index.php?m=comment&c=index&a=ajax&commentid=special_content-" + id
						+ "-1&page=1&num=10";
				MyLog.d(TAG, "getUrl=" + url);
				CommentGet(url);
				break;
			case UIActionReceiver.TYPE_GET_VIDEO1:
				url = getUrl(actiontype, page);
				ListGet(url);
				break;

			// These three list types build their URLs here rather than in getUrl, but use the same
			// pattern with a different typeid.
			case UIActionReceiver.TYPE_GET_PLANT_GRID:
				url = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=67&format=json&page="
						+ page;
				ListGet(url);
				break;
			case UIActionReceiver.TYPE_GET_CORPSE_GRID:
				url = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=69&format=json&page="
						+ page;
				ListGet(url);
				break;
			case UIActionReceiver.TYPE_GET_HOME:
				url = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=174&format=json&page="
						+ page;
				ListGet(url);
				break;
			case UIActionReceiver.TYPE_GET_VIDEO2:
			case UIActionReceiver.TYPE_GET_VIDEO3:
			case UIActionReceiver.TYPE_GET_PASS1:
			case UIActionReceiver.TYPE_GET_PASS2:
			case UIActionReceiver.TYPE_GET_PASS3:
				url = getUrl(actiontype, page);
				ListGet(url);
				break;
			// Both post types send to the same URL; only the action code passed on to handleAction
			// differs.
			case UIActionReceiver.TYPE_POST_COMMENT:
				url = "http://www.portal.example/index.php?m=comment&c=index&a=post&commentid=special_content-" + id
						+ "-1&format=json";
				CommentPost(url, actiontype);
				break;
			case UIActionReceiver.TYPE_POST_WEBVIEW:
				url = "http://www.portal.example/index.php?m=comment&c=index&a=post&commentid=special_content-" + id
						+ "-1&format=json";
				CommentPost(url, actiontype);
				break;
			// An unknown code is only logged: no request is made and handleAction is not called.
			default:
				MyLog.e(TAG, "UploadConn- run() unsolved type " + actiontype);
				break;
			}
		} catch (Throwable e) {
			// Catching Throwable means any failure during dispatch ends run() with a log entry,
			// and the closing log line still runs.
			MyLog.e(TAG, "run(): ", e);
		}
		MyLog.d(TAG, "UploadConn is closed");
	}

	/**
	 * Maps each of the six video and pass codes to its typeid URL, so TYPE_GET_VIDEO2 with page 3
	 * ends in typeid=177&format=json&page=3. Any other code returns an empty string.
	 */
	private String getUrl(int type, int page) {
		String getUrl = "";
		switch (type) {
		case UIActionReceiver.TYPE_GET_VIDEO1:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=68&format=json&page="
					+ page;
			break;
		case UIActionReceiver.TYPE_GET_VIDEO2:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=177&format=json&page="
					+ page;
			break;
		case UIActionReceiver.TYPE_GET_VIDEO3:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=178&format=json&page="
					+ page;
			break;
		case UIActionReceiver.TYPE_GET_PASS1:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=66&format=json&page="
					+ page;
			break;
		case UIActionReceiver.TYPE_GET_PASS2:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=175&format=json&page="
					+ page;
			break;
		case UIActionReceiver.TYPE_GET_PASS3:
			getUrl = "http://www.portal.example/index.php?m=special&c=index&a=type&specialid=1&typeid=176&format=json&page="
					+ page;
			break;
		}
		return getUrl;

	}

	/**
	 * Public, but it reads the content field that run() sets. It builds a one-field form, executes
	 * the post, and calls handleAction only on status 200. The client is shut down on the normal
	 * path, and exceptions are printed rather than rethrown.
	 */
	public void CommentPost(String URL, int type) {
		HttpPost httppost = null;
		try {
			httppost = new HttpPost(URL);
			HttpClient httpclient = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", content));
			UrlEncodedFormEntity se = new UrlEncodedFormEntity(params, "utf-8");
			httppost.setEntity(se);
			// Reading the entity back yields the encoded form body, so content "a b" becomes
			// "content=a+b"; it is only logged as post after a 200 reply.
			InputStream in = se.getContent();
			BufferedReader br;
			br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			String post = "";
			while ((line = br.readLine()) != null) {
				post += line;
			}
			HttpResponse res = httpclient.execute(httppost);
			if (res.getStatusLine().getStatusCode() == 200) {
				MyLog.d(TAG, "post=" + post);
				ActionFactory.handleAction(mPostValue, type, mService);
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fetches the whole body, parses it into the comment table, then passes the raw JSON string
	 * under JsonStringResult, not the parsed rows, to handleAction with the actiontype field. A
	 * failure while executing or reading skips handleAction, and the finally block closes the
	 * stream in every case.
	 */
	private void CommentGet(String url) {
		HttpGet httpget = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();

		InputStream inputStream = null;
		try {
			mHttpResponse = httpClient.execute(httpget);
			mHttpEntity = mHttpResponse.getEntity();
			inputStream = mHttpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			String result = "";
			// Lines are joined without separators, which is harmless for JSON but drops line
			// breaks from any text inside it.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			MyLog.d(TAG, result);
			ContentValues par = new ContentValues();
			par.put("JsonStringResult", result);
			// Parse errors are caught inside getCommentList, so handleAction below still runs even
			// when the body is not the expected JSON.
			getCommentList(par);

			// 所有数据都已载入成功，通知Service进行展现

			ActionFactory.handleAction(par, actiontype, mService);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Expects a JSON object holding a data array. A missing key or a non-object element throws,
	 * which is logged here and ends the loop with the rows parsed so far.
	 */
	private void getCommentList(ContentValues par) {
		String jsonStr = par.getAsString("JsonStringResult");
		contentValues = new ArrayList<ContentValues>();
		try {

			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				commentList(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			MyLog.d(TAG, "getCommentList");
			e.printStackTrace();
		}

	}

	/**
	 * Copies fourteen fields under the same key names into one comment row. The local id and
	 * content shadow the fields of the same names, so the request's values stay untouched. A
	 * failure is caught per comment, so the caller's loop moves on to the next one.
	 */
	private void commentList(JSONObject jsonObj) {
		try {
			String commentid = StringUtil.getJsonString(jsonObj, "commentid");
			String siteid = StringUtil.getJsonString(jsonObj, "siteid");
			String id = StringUtil.getJsonString(jsonObj, "id");
			String userid = StringUtil.getJsonString(jsonObj, "userid");
			String username = StringUtil.getJsonString(jsonObj, "username");
			String creat_at = StringUtil.getJsonString(jsonObj, "creat_at");
			String ip = StringUtil.getJsonString(jsonObj, "ip");
			String status = StringUtil.getJsonString(jsonObj, "status");
			String content = StringUtil.getJsonString(jsonObj, "content");
			String direction = StringUtil.getJsonString(jsonObj, "direction");
			String support = StringUtil.getJsonString(jsonObj, "support");
			String reply = StringUtil.getJsonString(jsonObj, "reply");
			String oppose = StringUtil.getJsonString(jsonObj, "oppose");
			String format_time = StringUtil.getJsonString(jsonObj, "format_time");

			// 将一条评论写入评论表
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("userid", userid);
			cv.put("commentid", commentid);
			cv.put("siteid", siteid);

			cv.put("username", username);
			cv.put("creat_at", creat_at);
			cv.put("ip", ip);
			cv.put("status", status);
			cv.put("content", content);
			cv.put("direction", direction);
			cv.put("support", support);
			cv.put("reply", reply);
			cv.put("oppose", oppose);
			cv.put("format_time", format_time);
			contentValues.add(cv);
			// mTabCollection is reached through the SelritraService class, so rows go to its
			// commentTable, not to anything held by this instance.
			SelritraService.mTabCollection.commentTable.insert(cv);
			cv.clear();

		} catch (Throwable e) {
			MyLog.d(TAG, "commentList");
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as CommentGet, but the body must be a top-level JSON array. Its elements
	 * go to the strategy table through getHomeList.
	 */
	private void ListGet(String httpUrl) {

		HttpGet httpget = new HttpGet(httpUrl);
		HttpClient httpClient = new DefaultHttpClient();

		InputStream inputStream = null;
		try {
			// 使用apache自带的httpClient类连接
			mHttpResponse = httpClient.execute(httpget);

			// 这个entity就是请求返回的实体
			mHttpEntity = mHttpResponse.getEntity();
			inputStream = mHttpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			String result = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			MyLog.d(TAG, result);
			ContentValues par = new ContentValues();
			par.put("JsonStringResult", result);
			getHomeList(par);

			// 所有数据都已载入成功，通知Service进行展现

			ActionFactory.handleAction(par, actiontype, mService);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * If the body is not a JSON array, or an element is not an object, the exception ends the loop
	 * here. Failures inside one element are caught in parseHomeList, so the loop continues.
	 */
	private void getHomeList(ContentValues par) {
		try {
			String jsonStr = par.getAsString("JsonStringResult");
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				parseHomeList(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			MyLog.e(TAG, "UploadConn - run():" + e.toString(), e);
		}
	}

	/**
	 * Applies 20000 ms socket and connection timeouts, clears any proxy, and executes on the
	 * shared client. It reads at most Content-Length bytes: with a length of 1500 and full reads,
	 * it reads 1024 and then 476 bytes. With no Content-Length header, byteLen stays 0 and the
	 * result is empty. Any failure, including a 404, also returns "".
	 */
	private String executeHttpRequest(HttpUriRequest req) {
		int byteLen = 0;
		String result = "";
		try {
			req.getParams().setParameter("http.socket.timeout", 20000)
					.setParameter("http.connection.timeout", 20000);
			setProxy();
			response = mHttpclient.execute(req);
			HeaderIterator it;
			it = response.headerIterator("Content-Length");

			if (it.hasNext())
				byteLen = Integer.valueOf(it.nextHeader().getValue());

			entity = response.getEntity();
			// The body is consumed before throwing so that the connection is released back to the
			// client.
			if (response.getStatusLine().getStatusCode() == 404) {
				entity.consumeContent();
				throw new Exception("UploadConn error with empty result!");

			}
			if (entity == null)
				throw new Exception("UploadConn error with empty result!");
			byte[] bytes = new byte[1024];
			int numRead = 0;
			int offset = 0;
			BufferedInputStream bufIn;
			bufIn = new BufferedInputStream(response.getEntity().getContent());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (offset < byteLen && (numRead = bufIn.read(bytes)) > 0) {
				offset += numRead;
				bos.write(bytes, 0, numRead);
			}
			// The bytes are decoded with the platform default charset.
			result = new String(bos.toByteArray());
			MyLog.d(TAG, "Result string " + result);
			bos.close();
			entity.consumeContent();
		} catch (Exception e) {
			MyLog.e(TAG, "UploadConn - executeHttpGet()", e);
		}
		return result;
	}

	/**
	 * Uses the same Content-Length-bounded read as executeHttpRequest, sending a broadcast after
	 * each chunk with offset, total and IsFinish set once offset equals the total. For a 2048-byte
	 * image read in full chunks, that gives two broadcasts, false then true. Returns the saved
	 * file's absolute path, or null after any exception.
	 */
	private String downloadImage(String httpUri, String extName) {
		int numRead = 0;
		int offset = 0;
		String storePath = null;
		httpget = generateHttpGet(httpUri, 20000, 20000);

		try {
			setProxy();
			response = mHttpclient.execute(httpget);
			HeaderIterator it = response.headerIterator("Content-Length");
			int byteLen = 0;
			if (it.hasNext())
				byteLen = Integer.valueOf(it.nextHeader().getValue());
			entity = response.getEntity();
			if (entity != null) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				BufferedInputStream bufIn;
				bufIn = new BufferedInputStream(response.getEntity().getContent());
				while (offset < byteLen && (numRead = bufIn.read(bytes)) > 0) {
					offset += numRead;
					// 发送广播以更新进度
					Intent mIntent = new Intent("selritraActionPlantGridRefresh");
					mIntent.putExtra("SmsBody", storePath);
					mIntent.putExtra("SmsProgress", (long) offset);
					mIntent.putExtra("ContentSize", (long) byteLen);
					mIntent.putExtra("IsFinish", offset == byteLen);
					mService.sendBroadcast(mIntent);
					bout.write(bytes, 0, numRead);
				}
				// The file name is StringUtil.getByteArraySHA1String of the downloaded bytes plus
				// extName, so writing to an existing name replaces that file.
				String name = StringUtil.getByteArraySHA1String(bout.toByteArray()) + "." + extName;

				// mkdirs has no effect when the folder already exists, and its result is not
				// checked; a folder that cannot be created surfaces as an exception when the file
				// is opened.
				File path = new File(Environment.getExternalStorageDirectory(), "selritra/selritra image");
				path.mkdirs();
				File imagefile = new File(path, name);

				FileOutputStream fOut;

				fOut = new FileOutputStream(imagefile);
				fOut.write(bout.toByteArray());
				bout.close();
				bufIn.close();
				fOut.flush();
				fOut.close();
				// storePath is assigned only after the file has been written, flushed and closed.
				storePath = imagefile.getAbsolutePath();
			}
			entity.consumeContent();
			return storePath;

		} catch (Exception e) {
			MyLog.e(TAG, "downloadImage()", e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears mProxy and removes the default-proxy route parameter from the shared client, so the
	 * next request goes direct. executeHttpRequest and downloadImage call it before every execute.
	 */
	@Override
	public void setProxy() {
		mProxy = null;
		mHttpclient.getParams().removeParameter("http.route.default-proxy");
	}

	/**
	 * Clears the proxy the same way, but only when the system reports a default proxy host.
	 */
	@Override
	public void removeProxy() {
		if (Proxy.getDefaultHost() != null) {
			mProxy = null;
			mHttpclient.getParams().removeParameter("http.route.default-proxy");
		}
	}

	/**
	 * Copies nineteen fields under the same key names into one strategy row. The local id shadows
	 * the field, so the request id is unchanged. A failure is logged per element and the caller's
	 * loop goes on.
	 */
	private void parseHomeList(JSONObject jsonObj) {

		try {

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
			String listorder = StringUtil.getJsonString(jsonObj, "listorder");
			String userid = StringUtil.getJsonString(jsonObj, "userid");
			String username = StringUtil.getJsonString(jsonObj, "username");
			String inputtime = StringUtil.getJsonString(jsonObj, "inputtime");
			String updatetime = StringUtil.getJsonString(jsonObj, "updatetime");
			String searchid = StringUtil.getJsonString(jsonObj, "searchid");
			String islink = StringUtil.getJsonString(jsonObj, "islink");
			String isdata = StringUtil.getJsonString(jsonObj, "isdata");
			String videoid = StringUtil.getJsonString(jsonObj, "videoid");

			// 将一个Strategy写入攻略表
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("specialid", specialid);
			cv.put("title", title);
			cv.put("style", style);
			cv.put("typeid", typeid);
			cv.put("thumb", thumb);
			cv.put("keywords", keywords);
			cv.put("description", description);
			cv.put("url", url);
			cv.put("curl", curl);
			cv.put("listorder", listorder);
			cv.put("userid", userid);
			cv.put("username", username);
			cv.put("inputtime", inputtime);
			cv.put("updatetime", updatetime);
			cv.put("searchid", searchid);
			cv.put("islink", islink);
			cv.put("isdata", isdata);
			cv.put("videoid", videoid);
			// Every list action, whatever its typeid, writes into the same strategyTable.
			SelritraService.mTabCollection.strategyTable.insert(cv);
			cv.clear();

		} catch (Throwable e) {
			MyLog.e(TAG, "UploadConn- getHomeList()", e);
		}
	}

}
