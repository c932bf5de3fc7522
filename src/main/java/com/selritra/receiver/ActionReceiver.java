/*
 * Base for the app's broadcast receivers, giving each subclass a service field that starts as
 * null.
 */
package com.selritra.receiver;

import android.content.BroadcastReceiver;

import com.selritra.service.SelritraService;

public abstract class ActionReceiver extends BroadcastReceiver {

	protected SelritraService mService;

	public ActionReceiver() {
		mService = null;
	}

}
