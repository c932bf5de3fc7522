/*
 * Hosts a two-tab home screen: one tab shows the three pass_skill video entries, the other a
 * ListView backed by a cursor from SelritraService.mTabCollection.getHomeList(). Data reaches the
 * list through "selritraUIAction" broadcasts carrying ActionType TYPE_GET_HOME and a page number,
 * and refreshHome rebuilds the list from the cache. A receiver from ReceiverFactory for
 * REFRESH_HOME listens for the home-refresh and network-fail actions. Each bind copies a cursor
 * row into mItemMap under its id and writes that id into the row view's content description. The
 * click, long-click and context-menu handlers use that id to find the row's data, and onDestroy
 * releases both the receiver and the adapter cursor.
 */
package com.selritra.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.R;
import com.selritra.activity.VideoListActivity;
import com.selritra.activity.WebPageView;
import com.selritra.log.MyLog;
import com.selritra.receiver.ActionReceiver;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.ReceiverFactory;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;
import com.selritra.utils.BitmapUtil;
import com.selritra.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Home screen with two tabs. One shows three video entries, the other a list of cached home
 * records read through SelritraService.mTabCollection.
 */
public class Home_Fragment extends Fragment {
	private static final String TAG = "Home_Fragment";

	/**
	 * Self reference used to reach the hosting activity from inside the anonymous listeners.
	 */
	private Home_Fragment mContext = null;

	/**
	 * Created and registered in onCreate, unregistered and nulled in onDestroy; the same instance
	 * must survive between the two, or unregisterReceiver cannot match it.
	 */
	private ActionReceiver mReceiver = null;

	private LayoutInflater mInflater = null;

	private LinearLayout mLinearLayoutHome;

	private TextView mText1, mText2, mLine, mDown;
	
	private RelativeLayout mRl1, mRl2, mRl3, mRl4;

	private LinearLayout mContentLL = null;

	private ListView mListView = null;

	private RelativeLayout mMoreHeadRL = null; // 显示下拉刷新

	private RelativeLayout mMoreResultsRL = null; // 显示更多记录

	private boolean mIsMoreResults = true; // 是否存在更多记录结果

	/**
	 * Starts at 3 because an empty cache triggers requests for pages 1 to 3 at once, so the first
	 * "load more" asks for page 4.
	 */
	private int mLastPage = 3; // 最后请求的页码

	protected boolean isFirstClick = true; // 首次点击标志

	/**
	 * Thumbnail cache keyed by row id; soft references let the VM drop bitmaps under memory
	 * pressure, after which bindView loads them again.
	 */
	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Row data keyed by the "id" column string, filled in bindView and read back through each row
	 * view's content description.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Row last clicked or long-clicked; the context-menu callbacks act on it.
	 */
	private HashMap<String, Object> mSelectedItem = null;

	private ItemListAdapter mAdapter;
	
	private RelativeLayout vEgypt, vPirate, vWest;

	private RelativeLayout mRe, mRe1, mRe2,mEgypt,mPirate,mWest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mInflater = getActivity().getLayoutInflater();

		// Registering here rather than in onCreateView gives one registration for the fragment's
		// whole life, matched by the unregister in onDestroy.
		registerReceivers();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.home, container, false);

		mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);
		mLinearLayoutHome = (LinearLayout) mInflater.inflate(
				R.layout.linearlayout_home, null);

		mRe1 = (RelativeLayout) v.findViewById(R.id.rl_head_1);
		mRe2 = (RelativeLayout) v.findViewById(R.id.rl_head_2);

		mText1 = (TextView) v.findViewById(R.id.text1);
		mText2 = (TextView) v.findViewById(R.id.text2);
		mLine = (TextView) v.findViewById(R.id.line);


		// The entries tab is the default, so its panel fills mContentLL before any tab is tapped.
		setuplayout();

		mRl4 = (RelativeLayout) v.findViewById(R.id.rl_4);
		mRl4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WebPageView on a fixed address with the "Portrait" extra set to false.
				Intent it = new Intent(getActivity(), WebPageView.class);
				it.putExtra("target_url", "http://hot.m.shouji.360tpcdn.com/130911/10ba61275ba7bb013ee83bc5f97dd99e/com.popcap.pvz2cthd360_1.apk");
				it.putExtra("Portrait", false);
				startActivity(it);
			}
		});
		
		mText1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The head views mark the active tab: rl_head_1 is visible for the entries tab,
				// rl_head_2 for the list tab.
				mRe1.setVisibility(View.VISIBLE);
				mRe2.setVisibility(View.INVISIBLE);
				setuplayout();
			}
		});
		mText2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRe1.setVisibility(View.INVISIBLE);
				mRe2.setVisibility(View.VISIBLE);
				// This cursor only tests whether cached rows exist; setupListView opens its own,
				// so this one is closed below in both branches.
				Cursor cur = SelritraService.mTabCollection.getHomeList();

				int count = cur.getCount();
				// With cached rows the list is shown at once; otherwise the content area stays as
				// it is while the three page requests go out.
				if (count > 0) {
					setupListView();
				} else {
					// 没有缓存数据时请求前三页
					Intent intent = new Intent(
							"selritraUIAction");
					intent.putExtra(
							"ActionType",
							UIActionReceiver.TYPE_GET_HOME);
					// Pages 1, 2 and 3 go out as three separate broadcasts, which is why mLastPage
					// starts at 3.
					intent.putExtra("Page", 1);
					mContext.getActivity().sendBroadcast(intent);// 发送广播
					intent = new Intent(
							"selritraUIAction");
					intent.putExtra(
							"ActionType",
							UIActionReceiver.TYPE_GET_HOME);
					intent.putExtra("Page", 2);
					mContext.getActivity().sendBroadcast(intent);// 发送广播
					intent = new Intent(
							"selritraUIAction");
					intent.putExtra(
							"ActionType",
							UIActionReceiver.TYPE_GET_HOME);
					intent.putExtra("Page", 3);
					mContext.getActivity().sendBroadcast(intent);// 发送广播

				}
				cur.close();
			}
		});

		return v;
	}
	
	/**
	 * Replaces whatever fills mContentLL with a fresh pass_skill layout and wires its three
	 * entries, each opening VideoListActivity with a different PASS_ constant. The panels are
	 * taken by child index 0, 2 and 4, so reordering that layout's children breaks the casts or
	 * the targets.
	 */
	public void setuplayout() {
		mRe = null;
		mRe = (RelativeLayout) mInflater.inflate(
				R.layout.pass_skill, null);
		// Without removeAllViews, addView would stack the new panel below the current content.
		mContentLL.removeAllViews();
		mContentLL.addView(mRe);
		mEgypt = (RelativeLayout) mRe.getChildAt(0);
		mPirate = (RelativeLayout) mRe.getChildAt(2);
		mWest = (RelativeLayout) mRe.getChildAt(4);
		// 每个入口以不同的视频类型打开视频列表
		mEgypt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				it.putExtra("Videotype", VideoListActivity.PASS_EGYPT);
				getActivity().startActivity(it);
			}
		});
		mPirate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				it.putExtra("Videotype", VideoListActivity.PASS_PIRATE);
				getActivity().startActivity(it);
			}
		});
		mWest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				it.putExtra("Videotype", VideoListActivity.PASS_WEST);
				getActivity().startActivity(it);
			}
		});
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()!");

		// Runs before super.onDestroy, while getActivity() still returns the host needed for
		// unregistering.
		unregisterReceivers();
		closeCursor();

		super.onDestroy();
	}

	private void unregisterReceivers() {
		if (mReceiver != null) {
			// Nulling the field makes a second call do nothing; unregistering a receiver that is
			// no longer registered throws IllegalArgumentException.
			mContext.getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void registerReceivers() {
		if (mReceiver == null) {
			// Built lazily so repeated calls reuse one receiver; the filter lists the two actions
			// it receives.
			mReceiver = ReceiverFactory
					.create(ActionType.REFRESH_HOME);
		}
		IntentFilter filter = new IntentFilter(
				"selritraActionNetworkFail");
		filter.addAction("selritraActionHomeRefresh");
		mContext.getActivity().registerReceiver(mReceiver, filter);

	}

	private void closeCursor() {
		// Does nothing when there is no adapter or cursor, and skips closing an already closed
		// cursor. Dropping mAdapter turns later calls into no-ops until setupListView builds a new
		// adapter.
		if (mAdapter != null && mAdapter.getCursor() != null) {
			if (!mAdapter.getCursor().isClosed()) {
				mAdapter.getCursor().close();
			}
			mAdapter = null;
		}
	}

	private void setIsMoreResults(Cursor cur) {
	}

	private void setLoadMoreResultsShow() {
		// Needs mMoreResultsRL, so it may only run after setupListView has inflated the footer.
		// GONE removes the row from layout entirely, not just from sight.
		RelativeLayout rlMoreRecordContent = (RelativeLayout) mMoreResultsRL
				.findViewById(R.id.rl_more_record);
		rlMoreRecordContent.setVisibility(mIsMoreResults ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No menu is inflated without a selection, so onContextItemSelected only runs after the
		// long-click listener has set mSelectedItem.
		if (mSelectedItem == null) {
			MyLog.d(TAG, "mSelectedItem is null!");
		} else {
			getActivity().getMenuInflater().inflate(R.menu.lists_context_menu,
					menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Stores the selected row's id in favoriteTable and shows the success toast before the
		// switch looks at which menu item was chosen.
		String id = mSelectedItem.get("id").toString();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		SelritraService.mTabCollection.favoriteTable.insert(cv);
		Toast.makeText(getActivity(), R.string.favorite_suc, Toast.LENGTH_SHORT)
				.show();

		switch (item.getItemId()) {
		case R.id.item_favorite:
			MyLog.d(TAG, "favorite");
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Rebuilds the list tab from scratch on every call: a new ListView replaces mContentLL's
	 * content and a "load more" footer is attached. A new ItemListAdapter is then bound to a fresh
	 * getHomeList() cursor.
	 */
	private void setupListView() {
		MyLog.d(TAG, "setupListView()");
		mListView = null;
		mListView = (ListView) mInflater
				.inflate(R.layout.listview_custom, null);
		mContentLL.removeAllViews();
		mContentLL.addView(mListView);
		mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		// The old cursor is closed before the new one opens, so repeated refreshes do not leave
		// cursors open.
		closeCursor();

		mMoreResultsRL = (RelativeLayout) mInflater.inflate(
				R.layout.rl_more_record, null);
		ImageView iv_tip = (ImageView) mMoreResultsRL
				.findViewById(R.id.iv_tip);
		iv_tip.setImageResource(R.drawable.more_icon_down);
		// The footer is added before setAdapter; older ListView versions reject addFooterView once
		// an adapter is set.
		mListView.addFooterView(mMoreResultsRL);

		TextView tvMoreRecord = (TextView) mMoreResultsRL.findViewById(
				R.id.tv_more_record);
		tvMoreRecord.setText("加载更多");

		Cursor cur = SelritraService.mTabCollection.getHomeList();

		setIsMoreResults(cur);
		setLoadMoreResultsShow();

		mAdapter = new ItemListAdapter(mContext.getActivity(),
				R.layout.item_strategy, cur);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// The footer sits at the last position: for example, 20 rows plus one footer give
				// getCount() 21 and footer position 20. Tapping it requests the next page instead
				// of opening a row.
				if (position == mListView.getCount() - 1
						&& mListView.getFooterViewsCount() > 0 && isFirstClick) {
					MyLog.d(TAG, "Footer view is clicked!");
					isFirstClick = false;
					SearchMoreResults(true);
					isFirstClick = true;
				} else {
					if (view.getContentDescription() != null) {
						// The content description holds the id set in bindView, which is the
						// mItemMap key for that row; views without a description are ignored.
						mSelectedItem = mItemMap.get(view
								.getContentDescription().toString());
						String id = mSelectedItem.get("id")
								.toString();
						String url = mSelectedItem.get("url")
								.toString();
						MyLog.d(TAG, "url=" + url);

						Intent it = new Intent(getActivity(), WebPageView.class);
						it.putExtra("target_id", id);
						it.putExtra("target_url", url);
						it.putExtra("Portrait", false);
						startActivity(it);
					}
				}
			}
		});

		mListView.setOnCreateContextMenuListener(this);
		// A zero cache color hint (transparent) keeps the list background from being painted solid
		// while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setSaveEnabled(false);
		// Returning false lets ListView go on to show the context menu; this listener runs first,
		// so mSelectedItem is already set when onCreateContextMenu checks it.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getContentDescription() != null) {
					mSelectedItem = mItemMap.get(view.getContentDescription()
							.toString());
				}
				return false;
			}
		});
	}

	protected void SearchMoreResults(boolean useCache) {
		Intent intent = new Intent(
				"selritraUIAction");
		intent.putExtra(
				"ActionType",
				UIActionReceiver.TYPE_GET_HOME);
		// Pre-increment: with mLastPage at 3 the first call sends page 4, the next page 5. The
		// counter is not reset when setupListView runs.
		intent.putExtra("Page", ++mLastPage);
		mContext.getActivity().sendBroadcast(intent);// 发送广播
	}

	public void refreshHome() {
		setupListView();
	}

	public void refreshImage(Intent intent) {
	}

	/**
	 * Cursor adapter for the list tab. Every row inflates item_strategy whatever layout id the
	 * constructor gets, and binding fills the enclosing fragment's mItemMap and mAvatarMap.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mType = -1;
		private int mItemLayoutId = 0;

		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			// The cast requires an Activity context; the fragment passes getActivity().
			mContext = (Activity) context;
			mItemLayoutId = R.layout.item_strategy;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = mInflater.inflate(mItemLayoutId, parent, false);
			return v;
		}

		@Override
		public void bindView(final View view, Context context,
				final Cursor cur) {
			int lid = 0;
			String id = "";
			String specialid = "";
			String title = "";
			String style = "";
			String typeid = "";
			String thumb = "";
			String thumbpath = "";
			String keywords = "";
			String description = "";
			String url = "";
			String curl = "";
			String listorder = "";
			String userid = "";
			String username = "";
			String inputtime = "";
			String updatetime = "";
			String searchid = "";
			String islink = "";
			String isdata = "";
			String videoid = "";

			lid = StringUtil.parseNull(cur.getInt(cur
					.getColumnIndex("_id")));
			id = cur.getString(cur
					.getColumnIndex("id"));

			HashMap<String, Object> item = mItemMap.get(lid);
			if (item == null) {
				lid = StringUtil.parseNull(cur.getInt(cur
						.getColumnIndex("_id")));
				id = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("id")));
				specialid = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("specialid")));
				title = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("title")));
				style = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("style")));
				typeid = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("typeid")));
				thumb = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("thumb")));
				thumbpath = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("thumbpath")));
				keywords = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("keywords")));
				description = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("description")));
				url = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("url")));
				curl = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("curl")));
				listorder = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("listorder")));
				userid = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("userid")));
				username = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("username")));
				inputtime = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("inputtime")));
				updatetime = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("updatetime")));
				searchid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("searchid")));
				islink = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("islink")));
				isdata = StringUtil
						.parseNull(cur.getString(cur
								.getColumnIndex("isdata")));
				videoid = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("videoid")));
				// Copies every column into a map so the handlers can read row data after the
				// cursor has moved; the entry is stored under the string id.
				item = new HashMap<String, Object>();
				item.put("_id", lid);
				item.put("id", id);
				item.put("specialid", specialid);
				item.put("title", title);
				item.put("style", style);
				item.put("typeid", typeid);
				item.put("thumb", thumb);
				item.put("keywords", keywords);
				item.put("description", description);
				item.put("url", url);
				item.put("curl", curl);
				item.put("listorder", listorder);
				item.put("userid", userid);
				item.put("username", username);
				item.put("inputtime", inputtime);
				item.put("updatetime", updatetime);
				item.put("searchid", searchid);
				item.put("islink", islink);
				item.put("isdata", isdata);
				item.put("videoid", videoid);

				mItemMap.put(id, item);
			} else {
				lid = (Integer) (item.get("_id"));
				id = (String) (item.get("id"));
				specialid = (String) (item.get("specialid"));
				title = (String) (item.get("title"));
				style = (String) (item.get("style"));
				typeid = (String) (item.get("typeid"));
				thumb = (String) (item.get("thumb"));
				thumbpath = (String) (item.get("thumbpath"));
				keywords = (String) (item.get("keywords"));
				description = (String) (item.get("description"));
				url = (String) (item.get("url"));
				curl = (String) (item.get("curl"));
				listorder = (String) (item.get("listorder"));
				userid = (String) (item.get("userid"));
				username = (String) (item.get("username"));
				inputtime = (String) (item.get("inputtime"));
				updatetime = (String) (item.get("updatetime"));
				searchid = (String) (item.get("searchid"));
				islink = (String) (item.get("islink"));
				isdata = (String) (item.get("isdata"));
				videoid = (String) (item.get("videoid"));
			}

			MyLog.d(TAG,
					"Bind View lid : " + lid + " title " + title + " thumb "
							+ thumb + " url " + url);

			// Links view and data both ways: the entry holds the view, and the view's content
			// description holds the entry's key.
			item.put("View", view);
			view.setContentDescription(id);

			final ImageView image_icon = (ImageView) view
					.findViewById(R.id.iv_thumb);

			 SoftReference<Bitmap> avatarSoftRef = mAvatarMap.get(id);
			 // Loads the bitmap when this id has no reference yet or the garbage collector has
			 // cleared it; otherwise the cached bitmap is reused.
			 if (avatarSoftRef==null || avatarSoftRef.get() == null){
			 avatarSoftRef = new SoftReference<Bitmap>(
			 BitmapUtil.getAvatarBitmap(thumbpath, mContext));
			 mAvatarMap.put(id, avatarSoftRef);
			 }
			 image_icon.setImageBitmap(avatarSoftRef.get());

			image_icon.setContentDescription(id);

			// 缩略图不存在时通知后台下载
			if (!BitmapUtil.isAvatarBitmapExists(thumbpath)) {
				MyLog.d(TAG,
						"thumbpath " + thumbpath + " "
								+ BitmapUtil.isAvatarBitmapExists(thumbpath));
				BitmapUtil.notifyBackgroundDownloadAvatar(mContext, id);
			}

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(title);
		}
	}

}
