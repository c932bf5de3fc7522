/*
 * Hosts the app's main screen: a bottom TabHost with five tabs, each of which shows one fragment
 * in the realtabcontent container. onCreate builds the five custom indicators (findTabView),
 * registers a tab-change listener, then adds the tabs (initTab). On each change the listener opens
 * a FragmentTransaction in ft and detaches every fragment the FragmentManager already holds. It
 * then calls one isTab* method, which adds or reattaches its fragment and redraws the indicators
 * based on tabBarFlag, and finally commits. The activity also starts a service, reports resume and
 * pause to the analytics agent, and exits on a second Back press within two seconds.
 */
package com.selritra.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.R;
import com.selritra.fragment.Cyclopedia_Fragment;
import com.selritra.fragment.Home_Fragment;
import com.selritra.fragment.Setting_Fragment;
import com.selritra.fragment.Strategy_Fragment;
import com.selritra.fragment.Video_Fragment;
import com.selritra.service.SelritraService;
import com.selritra.utils.DummyTabContent;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private TabHost tabHost; // TabHost控件
	private MainActivity mContext = null;
	private TabWidget tabWidget;
	private RelativeLayout tabIndicator1, tabIndicator2, tabIndicator3,
			tabIndicator4, tabIndicator5;
	private RelativeLayout mAboutRL;
	private ImageView ivTab1, ivTab2, ivTab3, ivTab4, ivTab5;
	private TextView tvTab1, tvTab2, tvTab3, tvTab4, tvTab5;

	private Home_Fragment homeFragment; // 首页模块
	private Strategy_Fragment strategyFragment;// 攻略模块
	private Cyclopedia_Fragment cyclopediaFragment;// 百科模块
	private Video_Fragment videoFragment; // 视频模块
	private Setting_Fragment settingFragment;// 设置模块
	/**
	 * Transaction opened by the tab-change listener; the isTab* methods add to it but only the
	 * listener commits it, so they may be called only while it is open.
	 */
	private FragmentTransaction ft;
	/**
	 * Last TYPE_* value the listener recognised; it stays 0 until a known tab id arrives, which
	 * the listener's fallback treats as home.
	 */
	private int mCurrentTab = 0;
	/**
	 * Tab identifiers 1 to 5, in the same order as the tabs initTab adds; stored in mCurrentTab
	 * and tabBarFlag.
	 */
	private final int TYPE_HOME = 1;
	private final int TYPE_STRATEGY = 2;
	private final int TYPE_CYCLOPEDIA = 3;
	private final int TYPE_VIDEO = 4;
	private final int TYPE_SETTING = 5;

	private LinearLayout bottom_layout;

	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Locks the screen to portrait, so the layout only has to handle that orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		// One Toast is built once and reused by showToast, so repeated Back presses change its
		// text and show it again instead of creating a new toast each time.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// findTabView must run first because it assigns tabHost; setup() must then come before
		// initTab calls addTab on a TabHost that was found by id.
		findTabView();
		tabHost.setup();
		mAboutRL = (RelativeLayout) findViewById(R.id.rl_about);
		// Starts SelritraService each time the activity is created; the activity does not bind to
		// it.
		startService(new Intent(this, SelritraService.class));
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Reading the fragments back by tag on every change means the isTab* methods see
				// exactly what the FragmentManager holds now; a null field means that tab's
				// fragment has never been added.
				FragmentManager fm = getSupportFragmentManager();
				homeFragment = (Home_Fragment) fm.findFragmentByTag("home");
				strategyFragment = (Strategy_Fragment) fm
						.findFragmentByTag("strategy");
				cyclopediaFragment = (Cyclopedia_Fragment) fm
						.findFragmentByTag("cyclopedia");
				videoFragment = (Video_Fragment) fm.findFragmentByTag("video");
				settingFragment = (Setting_Fragment) fm
						.findFragmentByTag("setting");

				// Every existing fragment is detached first, so once the chosen one is attached or
				// added it is the only attached fragment in realtabcontent.
				ft = fm.beginTransaction();
				if (homeFragment != null)
					ft.detach(homeFragment);
				if (strategyFragment != null)
					ft.detach(strategyFragment);
				if (cyclopediaFragment != null)
					ft.detach(cyclopediaFragment);
				if (videoFragment != null)
					ft.detach(videoFragment);
				if (settingFragment != null)
					ft.detach(settingFragment);
				// The comparison ignores case, and the strings must match the tags used in initTab
				// and for the fragments.
				if (tabId.equalsIgnoreCase("home")) {
					isTabHome();
					mCurrentTab = TYPE_HOME;
				} else if (tabId.equalsIgnoreCase("strategy")) {
					isTabStrategy();
					mCurrentTab = TYPE_STRATEGY;
				} else if (tabId.equalsIgnoreCase("cyclopedia")) {
					isTabCyclopedia();
					mCurrentTab = TYPE_CYCLOPEDIA;
				} else if (tabId.equalsIgnoreCase("video")) {
					isTabVideo();
					mCurrentTab = TYPE_VIDEO;
				} else if (tabId.equalsIgnoreCase("setting")) {
					isTabSetting();
					mCurrentTab = TYPE_SETTING;
				} else {
					// An unrecognised tabId redisplays the tab stored in mCurrentTab; while that
					// is still 0 the default branch shows home.
					switch (mCurrentTab) {
					case TYPE_HOME:
						isTabHome();
						break;
					case TYPE_STRATEGY:
						isTabStrategy();
						break;
					case TYPE_CYCLOPEDIA:
						isTabCyclopedia();
						break;
					case TYPE_VIDEO:
						isTabVideo();
						break;
					case TYPE_SETTING:
						isTabSetting();
						break;
					default:
						isTabHome();
						break;
					}
				}
				// Committed only after exactly one fragment has been added or attached to ft.
				ft.commit();
			}

		};
		// This call comes before any tab exists. The listener is registered before initTab, so any
		// selection caused by adding the tabs already reaches it. The second setCurrentTab(0) asks
		// for the first tab once all five are present.
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();
		tabHost.setCurrentTab(0);
	}

	/**
	 * Called from the tab-change listener while ft is open. Shows the home fragment: a new one
	 * tagged "home" if none exists, otherwise the detached one is reattached. Tab 1 gets its
	 * pressed drawable and color. The branch on tabBarFlag resets only the previously selected
	 * indicator to its selector drawable and normal color; for example, coming from strategy (flag
	 * 2) resets tab 2. When the flag is already TYPE_HOME, no other indicator changes. Finally
	 * records TYPE_HOME.
	 */
	public void isTabHome() {
		this.ivTab1.setBackgroundResource(R.drawable.home);
		this.tvTab1.setTextColor(getResources()
				.getColor(R.color.tab_text_press));

		if (homeFragment == null)
			ft.add(R.id.realtabcontent, new Home_Fragment(), "home");
		else
			ft.attach(homeFragment);

		// Only the indicator recorded in tabBarFlag can be showing the pressed look, so it is the
		// only one reset here.
		if (tabBarFlag != TYPE_HOME) {
			if (tabBarFlag == TYPE_STRATEGY) {
				this.ivTab1.setBackgroundResource(R.drawable.home);
				this.tvTab1.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab2.setBackgroundResource(R.drawable.selector_strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text));
			} else if (tabBarFlag == TYPE_CYCLOPEDIA) {
				this.ivTab1.setBackgroundResource(R.drawable.home);
				this.tvTab1.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab3
						.setBackgroundResource(R.drawable.selector_cyclopedia);
				this.tvTab3.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_VIDEO) {
				this.ivTab1.setBackgroundResource(R.drawable.home);
				this.tvTab1.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab4.setBackgroundResource(R.drawable.selector_video);
				this.tvTab4.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_SETTING) {
				this.ivTab1.setBackgroundResource(R.drawable.home);
				this.tvTab1.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab5.setBackgroundResource(R.drawable.selector_setting);
				this.tvTab5.setTextColor(getResources()
						.getColor(R.color.tab_text));
			}
		}

		tabBarFlag = TYPE_HOME;
	}

	
	/**
	 * Time of the Back press that last showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long mExitTime = 0;
	
	  //两秒内按两次返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	if (keyCode == KeyEvent.KEYCODE_BACK) {
	  		// For example, a press at time t stores t and shows the hint; another press at t+1500
	  		// gives 1500, which is not over 2000, so the activity finishes. A press at t+2500
	  		// instead shows the hint again and restarts the window.
	  		if (System.currentTimeMillis() - mExitTime > 2000) { 
	  			showToast(R.string.exit);
	  			mExitTime = System.currentTimeMillis(); 
	  		} 
	  		else { 
	  			finish();
	  		} 
	  	}		  	
	  	return false;

	 }
       
    /**
     * Takes a string resource id and shows it through the shared toast.
     */
    public void showToast(int res){
		mToast.setText(res);
		mToast.show();
	}

	/**
	 * The TYPE value of the indicator drawn as selected. It starts at TYPE_HOME because home is the
	 * first tab selected.
	 */
	private int tabBarFlag = TYPE_HOME;

	/**
	 * Same pattern as isTabHome, for tab 2. Here the pressed drawable and color for tab 2 are set
	 * only inside the branches, so when tabBarFlag is already TYPE_STRATEGY no indicator changes.
	 * From home (flag 1), tab 1 goes back to selector_home and tab_text while tab 2 gets the
	 * strategy drawable and tab_text_press.
	 */
	public void isTabStrategy() {

		if (strategyFragment == null)
			ft.add(R.id.realtabcontent, new Strategy_Fragment(), "strategy");
		else
			ft.attach(strategyFragment);

		// Each branch pairs the new tab's pressed look with a reset of the one tab named by
		// tabBarFlag.
		if (tabBarFlag != TYPE_STRATEGY) {
			if (tabBarFlag == TYPE_HOME) {
				this.ivTab1.setBackgroundResource(R.drawable.selector_home);
				this.tvTab1.setTextColor(getResources()
						.getColor(R.color.tab_text));
				this.ivTab2.setBackgroundResource(R.drawable.strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text_press));
			} else if (tabBarFlag == TYPE_CYCLOPEDIA) {
				this.ivTab2.setBackgroundResource(R.drawable.strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab3
						.setBackgroundResource(R.drawable.selector_cyclopedia);
				this.tvTab3.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_VIDEO) {
				this.ivTab2.setBackgroundResource(R.drawable.strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab4.setBackgroundResource(R.drawable.selector_video);
				this.tvTab4.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_SETTING) {
				this.ivTab2.setBackgroundResource(R.drawable.strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab5.setBackgroundResource(R.drawable.selector_setting);
				this.tvTab5.setTextColor(getResources()
						.getColor(R.color.tab_text));
			}
		}

		tabBarFlag = TYPE_STRATEGY;
	}

	/**
	 * Adds a new fragment tagged "cyclopedia" or reattaches the existing one. It then moves the
	 * selected look from the tab recorded in tabBarFlag to tab 3, and leaves the indicators
	 * unchanged when tab 3 was already recorded.
	 */
	public void isTabCyclopedia() {

		if (cyclopediaFragment == null)
			ft.add(R.id.realtabcontent, new Cyclopedia_Fragment(),
					"cyclopedia");
		else
			ft.attach(cyclopediaFragment);

		if (tabBarFlag != TYPE_CYCLOPEDIA) {
			if (tabBarFlag == TYPE_HOME) {
				this.ivTab3.setBackgroundResource(R.drawable.cyclopedia);
				this.tvTab3.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab1.setBackgroundResource(R.drawable.selector_home);
				this.tvTab1.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_STRATEGY) {
				this.ivTab3.setBackgroundResource(R.drawable.cyclopedia);
				this.tvTab3.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab2.setBackgroundResource(R.drawable.selector_strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text));
			} else if (tabBarFlag == TYPE_VIDEO) {
				this.ivTab3.setBackgroundResource(R.drawable.cyclopedia);
				this.tvTab3.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab4.setBackgroundResource(R.drawable.selector_video);
				this.tvTab4.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_SETTING) {
				this.ivTab3.setBackgroundResource(R.drawable.cyclopedia);
				this.tvTab3.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab5.setBackgroundResource(R.drawable.selector_setting);
				this.tvTab5.setTextColor(getResources()
						.getColor(R.color.tab_text));
			}
		}
		// Must be updated after the branch, which reads the previous value.
		tabBarFlag = TYPE_CYCLOPEDIA;
	}

	/**
	 * Adds a new fragment tagged "video" or reattaches the existing one. It moves the selected
	 * look from the tab in tabBarFlag to tab 4; for example, from settings (flag 5) tab 5 returns
	 * to selector_setting.
	 */
	public void isTabVideo() {

		if (videoFragment == null)
			ft.add(R.id.realtabcontent, new Video_Fragment(), "video");
		else
			ft.attach(videoFragment);

		if (tabBarFlag != TYPE_VIDEO) {
			if (tabBarFlag == TYPE_HOME) {
				this.ivTab4.setBackgroundResource(R.drawable.video);
				this.tvTab4.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab1.setBackgroundResource(R.drawable.selector_home);
				this.tvTab1.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_STRATEGY) {
				this.ivTab4.setBackgroundResource(R.drawable.video);
				this.tvTab4.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab2.setBackgroundResource(R.drawable.selector_strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text));
			} else if (tabBarFlag == TYPE_CYCLOPEDIA) {
				this.ivTab4.setBackgroundResource(R.drawable.video);
				this.tvTab4.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab3
						.setBackgroundResource(R.drawable.selector_cyclopedia);
				this.tvTab3.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_SETTING) {
				this.ivTab4.setBackgroundResource(R.drawable.video);
				this.tvTab4.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab5.setBackgroundResource(R.drawable.selector_setting);
				this.tvTab5.setTextColor(getResources()
						.getColor(R.color.tab_text));
			}
		}

		tabBarFlag = TYPE_VIDEO;
	}

	/**
	 * Adds a new fragment tagged "setting" or reattaches the existing one. It moves the selected
	 * look from the tab in tabBarFlag to tab 5, then records TYPE_SETTING.
	 */
	public void isTabSetting() {

		if (settingFragment == null)
			ft.add(R.id.realtabcontent, new Setting_Fragment(), "setting");
		else
			ft.attach(settingFragment);

		if (tabBarFlag != TYPE_SETTING) {
			if (tabBarFlag == TYPE_HOME) {
				this.ivTab5.setBackgroundResource(R.drawable.setting);
				this.tvTab5.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab1.setBackgroundResource(R.drawable.selector_home);
				this.tvTab1.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_STRATEGY) {
				this.ivTab5.setBackgroundResource(R.drawable.setting);
				this.tvTab5.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab2.setBackgroundResource(R.drawable.selector_strategy);
				this.tvTab2.setTextColor(getResources().getColor(
						R.color.tab_text));
			} else if (tabBarFlag == TYPE_CYCLOPEDIA) {
				this.ivTab5.setBackgroundResource(R.drawable.setting);
				this.tvTab5.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab3
						.setBackgroundResource(R.drawable.selector_cyclopedia);
				this.tvTab3.setTextColor(getResources()
						.getColor(R.color.tab_text));
			} else if (tabBarFlag == TYPE_VIDEO) {
				this.ivTab5.setBackgroundResource(R.drawable.setting);
				this.tvTab5.setTextColor(getResources().getColor(
						R.color.tab_text_press));
				this.ivTab4.setBackgroundResource(R.drawable.selector_video);
				this.tvTab4.setTextColor(getResources()
						.getColor(R.color.tab_text));
			}
		}

		tabBarFlag = TYPE_SETTING;
	}

	/*
	 * 初始化TabHost及各标签的指示器
	 */
	public void findTabView() {
		// Uses the framework ids android.R.id.tabhost and android.R.id.tabs, which TabHost.setup()
		// looks for.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Expects the TabHost's first child to be a LinearLayout whose second child is the
		// TabWidget. Each indicator is inflated with that widget as parent only for layout params
		// (attachToRoot false), because addTab in initTab attaches it.
		LinearLayout layout = (LinearLayout) tabHost.getChildAt(0);
		TabWidget tw = (TabWidget) layout.getChildAt(1);
		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		// In tab_indicator, child 0 must be the ImageView and child 1 the TextView, or these casts
		// fail. Every icon starts with its selector drawable, which the isTab* methods swap for
		// the plain drawable while the tab is selected.
		tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		ivTab1 = (ImageView) tabIndicator1.getChildAt(0);
		ivTab1.setBackgroundResource(R.drawable.selector_home);
		tvTab1.setText(R.string.button_home);

		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		tvTab2 = (TextView) tabIndicator2.getChildAt(1);
		ivTab2 = (ImageView) tabIndicator2.getChildAt(0);
		ivTab2.setBackgroundResource(R.drawable.selector_strategy);
		tvTab2.setText(R.string.button_strategy);

		tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		tvTab3 = (TextView) tabIndicator3.getChildAt(1);
		ivTab3 = (ImageView) tabIndicator3.getChildAt(0);
		ivTab3.setBackgroundResource(R.drawable.selector_cyclopedia);
		tvTab3.setText(R.string.button_cyclopedia);

		tabIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		tvTab4 = (TextView) tabIndicator4.getChildAt(1);
		ivTab4 = (ImageView) tabIndicator4.getChildAt(0);
		ivTab4.setBackgroundResource(R.drawable.selector_video);
		tvTab4.setText(R.string.button_video);

		tabIndicator5 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		tvTab5 = (TextView) tabIndicator5.getChildAt(1);
		ivTab5 = (ImageView) tabIndicator5.getChildAt(0);
		ivTab5.setBackgroundResource(R.drawable.selector_setting);
		tvTab5.setText(R.string.button_setting);
	}

	/*
	 * 初始化tab标签
	 */
	public void initTab() {
		// Tags must equal the ids compared in onTabChanged. The order of addTab gives indexes 0 to
		// 4, so setCurrentTab(0) means home. Each spec's content is a DummyTabContent, while the
		// visible page is the fragment the listener places in realtabcontent.
		TabHost.TabSpec tSpecHome = tabHost.newTabSpec("home");
		tSpecHome.setIndicator(tabIndicator1);
		tSpecHome.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecHome);

		TabHost.TabSpec tSpecStrategy = tabHost.newTabSpec("strategy");
		tSpecStrategy.setIndicator(tabIndicator2);
		tSpecStrategy.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecStrategy);

		TabHost.TabSpec tSpecCyclopedia = tabHost.newTabSpec("cyclopedia");
		tSpecCyclopedia.setIndicator(tabIndicator3);
		tSpecCyclopedia.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecCyclopedia);

		TabHost.TabSpec tSpecVideo = tabHost.newTabSpec("video");
		tSpecVideo.setIndicator(tabIndicator4);
		tSpecVideo.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecVideo);

		TabHost.TabSpec tSpecSetting = tabHost.newTabSpec("setting");
		tSpecSetting.setIndicator(tabIndicator5);
		tSpecSetting.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecSetting);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics agent sees each visible
		// period of this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection after teardown; the runtime is free to ignore the request.
		System.gc();
	}
}
