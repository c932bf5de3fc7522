/*
 * Sends grid broadcasts to the strategy fragment inside MainActivity. The plant and corpse actions
 * refresh their grids, and the avatar action passes the intent to refreshImage. The fragment is
 * looked up again on each broadcast, so the receiver never holds a stale reference between calls.
 */
package com.selritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.selritra.activity.MainActivity;
import com.selritra.fragment.Strategy_Fragment;
import com.selritra.log.MyLog;

/*
 * 
 * StrategyReceiver
 * 
 * You should use the receiver when you try to communicate to a fragment.
 */
public class StrategyReceiver extends ActionReceiver{
	
	private static final String TAG = "StrategyReceiver";
	private Strategy_Fragment strategyFragment = null;
	private MainActivity mainActivity = null;
	
	public void onReceive(Context context, Intent intent) {
		
		mainActivity = (MainActivity)context;
		// Requires a fragment added under the tag "strategy". Without one this is null and every
		// branch below would throw NullPointerException.
		strategyFragment = (Strategy_Fragment)mainActivity.getSupportFragmentManager().findFragmentByTag("strategy");
		String action_str = intent.getAction();
		if (action_str.equals(ActionType.ACTION_PLANT_GRID_REFRESH)) {
			MyLog.d(TAG, "refresh plant grid");
			strategyFragment.refreshPlantGrid();
		}
		else if (action_str.equals(ActionType.ACTION_CORPSE_GRID_REFRESH)) {
			MyLog.d(TAG, "refresh corpse grid");
			strategyFragment.refreshCorpseGrid();
		}
		else if (action_str.equals(ActionType.ACTION_GRID_AVATAR_REFRESH)) {
			MyLog.d(TAG, "refresh imageview");
			strategyFragment.refreshImage(intent);
		}
		
	}
	
}
