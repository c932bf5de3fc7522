/*
 * Gives the TabHost an empty View for every tab tag, built from the stored context, since each tab
 * spec needs some content.
 */
package com.selritra.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: MainActivity shows each tab's fragment in R.id.realtabcontent instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
