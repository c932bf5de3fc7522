// Stand-in for the Umeng feedback SDK, which is not rebuilt here: it opens the stand-in's own plain
// feedback screen, ConversationActivity.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, ConversationActivity.class));
	}
}
