/*
 * Passes the home-refresh broadcast on to the home fragment inside MainActivity. Each time a
 * broadcast arrives, it casts the context and looks the fragment up again.
 */
package com.selritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.activity.MainActivity;
import com.selritra.fragment.Home_Fragment;
import com.selritra.log.MyLog;

/*
 * 
 * HomeReceiver
 * 
 * You should use the receiver when you try to communicate to a fragment.
 */
public class HomeReceiver extends ActionReceiver{
	
	private static final String TAG = "HomeReceiver";
	private Home_Fragment homeFragment = null;
	private MainActivity mainActivity = null;
	
	public void onReceive(Context context, Intent intent) {
		
		mainActivity = (MainActivity)context;
		// The lookup requires the fragment to be added under the tag "home". If it is not, this
		// yields null and the refresh call below throws.
		homeFragment = (Home_Fragment)mainActivity.getSupportFragmentManager().findFragmentByTag("home");
		String action_str = intent.getAction();
		if (action_str.equals(ActionType.ACTION_HOME_REFRESH)) {
			MyLog.d(TAG, "refresh home");
			homeFragment.refreshHome();
		}
		
	}
	
}
