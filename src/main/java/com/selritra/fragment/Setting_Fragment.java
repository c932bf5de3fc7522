/*
 * Builds the settings screen from the setting layout and wires four rows to actions: opening the
 * About activity, authorizing a Sina Weibo account through ShareSDK, running a manual Umeng update
 * check, and opening the Umeng feedback screen. onCreateView attaches the click listeners, and
 * each one only delegates to a show method. One Toast, created in onCreate, is reused by showToast
 * for the update results. The update listener is set on a static agent and cleared again in
 * onDestroy.
 */
package com.selritra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.selritra.R;
import com.selritra.activity.About;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class Setting_Fragment extends Fragment {

    private final static String TAG = "Setting_Fragment";	
    /**
     * Holds this fragment itself, not an Android Context, and is assigned in onCreate.
     */
    private Setting_Fragment mContext = null;
    /**
     * One shared Toast, so repeated update results replace the shown text instead of queuing
     * several toasts.
     */
    private Toast mToast = null;
    
    //Views
    private RelativeLayout mWeiboRL;
    private RelativeLayout mAboutRL;
    private RelativeLayout mUpdateRL;
    private RelativeLayout mFeedbackRL;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mContext = this;
    	// getActivity is already non-null here because onCreate runs after the fragment is
    	// attached, which lets the toast be built before super.onCreate.
    	mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	View v = inflater.inflate(R.layout.setting, container, false);
    	
    	mWeiboRL = (RelativeLayout) v.findViewById(R.id.rl_weibo);
    	mAboutRL = (RelativeLayout) v.findViewById(R.id.rl_about);
    	mUpdateRL = (RelativeLayout) v.findViewById(R.id.rl_update);
    	mFeedbackRL = (RelativeLayout) v.findViewById(R.id.rl_feedback);
    	// Each row listener only forwards to a show method, so the behavior can be changed there
    	// without touching the view setup.
    	mWeiboRL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showWeibo();
			}
		});
    	mAboutRL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showAbout();
			}
		});
    	mUpdateRL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showUpdate();
			}
		});
    	mFeedbackRL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showFeedback();
			}
		});
    	
    	return v;	
    }
    
    protected void showAbout() {
    	Intent it = new Intent();
    	it.setClass(getActivity(), About.class);
    	startActivity(it);
	}
    
    protected void showWeibo() {
    	// Looks up the platform instance by the name "SinaWeibo" for the hosting activity.
    	AbstractWeibo weibo = AbstractWeibo.getWeibo(getActivity(), "SinaWeibo");
    	weibo.setWeiboActionListener(new WeiboActionListener() {					
			@Override
			public void onError(AbstractWeibo weibo, int action, Throwable t) {
			}					
			@Override
			public void onComplete(AbstractWeibo arg0, int arg1, HashMap<String, Object> arg2) {
			}					
			@Override
			public void onCancel(AbstractWeibo arg0, int arg1) {
			}
		});
    	// Starts the authorization flow, whose outcome goes to the listener set just above.
    	weibo.authorize();
	}
    
    /**
     * Runs a manual check through the static Umeng agent, so the popup setting and the listener
     * made here stay in force for later checks as well.
     */
    protected void showUpdate() {
    	UmengUpdateAgent.update(getActivity());//手动触发检查更新
    	UmengUpdateAgent.setUpdateAutoPopup(false);//关闭自动弹出更新框
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {//检查更新，并在没有更新时使用Toast提示用户
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Each known status either shows the Umeng dialog for the returned update info or
                // shows one string resource in the toast; any other status is ignored.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                    break;
                case 1: // has no update
                    showToast(R.string.update_noupdate);
                    break;
                case 2: // none wifi
                    showToast(R.string.update_wifi);
                    break;
                case 3: // time out
                    showToast(R.string.update_timeout);
                    break;
                }
            }
        });
	}
    
    @Override
    public void onDestroy() {
    	// The update agent is global; a late result must not reach this fragment.
    	UmengUpdateAgent.setUpdateListener(null);
    	super.onDestroy();
    }
    
    protected void showFeedback() {
    	FeedbackAgent agent= new FeedbackAgent(getActivity());
    	agent.startFeedbackActivity();
	}
    
    /**
     * Takes a string resource id and replaces the text of the shared toast before showing it.
     */
    public void showToast(int res) {
    	mToast.setText(res);
    	mToast.show();
    }
}
