// Stand-in for the ShareSDK sign-in and share service, which is not rebuilt here: authorize() and
// share() log what they were asked and answer the set listener on the main thread with onComplete.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class AbstractWeibo {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	private static final String TAG = "AbstractWeibo";

	private final String mPlatform;
	private WeiboActionListener mListener;

	private AbstractWeibo(String platform) {
		mPlatform = platform;
	}

	public static void initSDK(Context context) {
		Log.d(TAG, "initSDK");
	}

	public static AbstractWeibo getWeibo(Context context, String platform) {
		return new AbstractWeibo(platform);
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		Log.d(TAG, "authorize " + mPlatform);
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	public void share(String text, String imagePath) {
		Log.d(TAG, "share " + mPlatform + ": " + text);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", text);
		complete(ACTION_SHARE, res);
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final WeiboActionListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(AbstractWeibo.this, action, res);
				}
			}
		});
	}
}
