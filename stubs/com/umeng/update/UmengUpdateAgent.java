// Stand-in for the Umeng update service, which is not rebuilt here. update() answers later on the
// main thread, through the listener set by then, with status 1 ("no update"); only a test's own
// call to answerNextUpdate makes the next answer another status.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;
	private static int sNextStatus = 1;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** For tests: the status the next update() answers (0 update, 1 none, 2 no wifi, 3 time out). */
	public static void answerNextUpdate(int status) {
		sNextStatus = status;
	}

	public static void update(Context context) {
		final int status = sNextStatus;
		sNextStatus = 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, status == 0
							? new UpdateResponse("2.0", "A new version is available.") : null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("Update " + response.version)
				.setMessage(response.updateLog).setPositiveButton(android.R.string.ok, null).show();
	}
}
