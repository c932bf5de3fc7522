/*
 * Shows the saved favorites as a list and lets the user open or delete them. setupListView closes
 * any earlier cursor, queries SelritraService.mTabCollection.getFavoriteList(), and shows either
 * the list or the empty-state text. The adapter hands each row to bindFavoriteView, which stores
 * the row's columns in mItemMap under the row's "id" string and tags the row view with that same
 * string. A click looks the row up by that tag and opens WebPageView. A long-press records the row
 * so the context menu can delete it from the "favorite" table; a handler message then rebuilds the
 * list.
 */
package com.selritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selritra.activity.WebPageView;
import com.selritra.log.MyLog;
import com.selritra.service.SelritraService;
import com.selritra.table.FavoriteTable;
import com.selritra.utils.BitmapUtil;
import com.selritra.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class Video_Fragment extends Fragment {
	private static final String TAG = "Video_Fragment";
	/**
	 * Holds this fragment so that bindFavoriteView, which the inner adapter calls, can reach the
	 * host activity through getActivity().
	 */
	private Video_Fragment mContext;
	public FavoriteTable favoriteTable;
	private LinearLayout mContentLL;
	private TextView mDemoTextView;
	private TextView mEvaluateTextView;
	private TextView wordTextView;
	private LayoutInflater mInflater;
	private RelativeLayout mMoreHeadRL = null;
	private RelativeLayout mMoreResultsRL = null;
	private boolean mIsMoreResults = true;
	protected boolean isFirstClick = true;
	/**
	 * Thumbnails keyed by the row's "id" string; soft references let the system reclaim the
	 * bitmaps, and bindFavoriteView reloads any entry whose referent has been cleared.
	 */
	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Row data keyed by the "id" column string, the same value set as each row view's content
	 * description, so the click handlers can find a row from its view.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Set by the click and long-click listeners before the context menu opens; the delete action
	 * reads its "id" from here.
	 */
	private HashMap<String, Object> mSelectedItem = null;
	private FavoriteItemListAdapter mAdapter;
	private Cursor cur;
	private ListView mListView;
	private SharedPreferences sp;

	/**
	 * Any message, whatever its what value, reruns setupListView; onContextItemSelected sends one
	 * after a delete so the list re-queries the table.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setupListView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		mContext = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video, container, false);
		wordTextView = (TextView) v.findViewById(R.id.word);
		mListView = (ListView) v.findViewById(R.id.lv_alpha_content);
		// Queries the favorites as soon as the view exists, so SelritraService.mTabCollection must
		// already be set up at this point.
		setupListView();


		return v;
	}

	/**
	 * Does nothing when there is no adapter or no cursor; an already closed cursor is not closed
	 * again, and mAdapter is cleared so the next call skips it.
	 */
	private void closeCursor() {
		if (mAdapter != null && mAdapter.getCursor() != null) {
			if (!mAdapter.getCursor().isClosed()) {
				mAdapter.getCursor().close();
			}
			mAdapter = null;
		}
	}

	@Override
	public void onDestroy() {
		// Closes the cursor the list still holds before the fragment goes away.
		closeCursor();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// A context menu is only inflated once a long-press has recorded a row; otherwise the menu
		// stays empty and the event is only logged.
		if (mSelectedItem == null) {
			MyLog.d(TAG, "mSelectedItem is null!");
		} else {
			getActivity().getMenuInflater().inflate(
					R.menu.lists_context_menu_del, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bRtn = true;
		switch (item.getItemId()) {
		case R.id.item_favorite:
			// Deletes every "favorite" row whose id column equals the selected row's "id" value.
			String id = mSelectedItem.get("id").toString();
			MyLog.d(TAG, "id=" + id);
			SelritraService.mTabCollection.db.delete(
					"favorite", "id=?",
					new String[] { id });
			handler.sendEmptyMessage(0);
			Toast.makeText(getActivity(), R.string.favorite_del,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			// Menu items other than the delete entry go to the default Fragment handling.
			bRtn = super.onContextItemSelected(item);
			break;
		}
		return bRtn;

	}

	private void setupListView() {
		// The previous adapter's cursor is closed before the new query, so repeated reloads after
		// deletes do not leave cursors open.
		closeCursor();
		cur = SelritraService.mTabCollection.getFavoriteList();
		// An empty list shows the empty-state text instead.
		if (cur.getCount() != 0) {
			wordTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			wordTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mAdapter = new FavoriteItemListAdapter(getActivity(),
				R.layout.item_strategy, cur);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The content description is the row id set in bindFavoriteView; a view without
				// one is ignored.
				if (view.getContentDescription() != null) {
					mSelectedItem = mItemMap.get(view.getContentDescription()
							.toString());
					String id = mSelectedItem.get("id").toString();
					String url = mSelectedItem.get("url").toString();
					MyLog.d(TAG, "url=" + url);
					Intent it = new Intent(getActivity(), WebPageView.class);
					it.putExtra("target_id", id);
					it.putExtra("target_url", url);
					// WebPageView receives the row id, its url, and false under the "Portrait"
					// key.
					it.putExtra("Portrait", false);
					getActivity().startActivity(it);
				}

			}

		});
		// The fragment builds the context menu for long-pressed rows through onCreateContextMenu.
		mListView.setOnCreateContextMenuListener(this);
		mListView.setCacheColorHint(0);
		// The list does not save or restore its own instance state; its contents always come from
		// a fresh query.
		mListView.setSaveEnabled(false);
		mListView
				.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (view.getContentDescription() != null) {
							mSelectedItem = mItemMap.get(view
									.getContentDescription().toString());
						}
						// Returning false leaves the long-press unconsumed, so the context menu
						// still opens after the row has been recorded.
						return false;
					}
				});
	}

	/**
	 * Inflates item_strategy for each row and hands binding to the fragment's bindFavoriteView, so
	 * all rows share the fragment's item and thumbnail maps.
	 */
	public class FavoriteItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;

		public FavoriteItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			// The cast requires an Activity; any other Context throws ClassCastException here.
			mContext = (Activity) context;
			// Rows always use item_strategy, whatever layout id the constructor was given.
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
		public void bindView(View view, Context context, Cursor cur) {
			bindFavoriteView(view, context, cur);
		}
	}

	public void bindFavoriteView(View view, Context context, Cursor cur) {
		int lid = StringUtil.parseNull(cur.getInt(cur
				.getColumnIndex("_id")));
		String id = StringUtil.parseNull(cur.getString(cur
				.getColumnIndex("id")));
		HashMap<String, Object> item = mItemMap.get(lid);
		String thumbpath;

		// When no cached map is found, every column is read from the cursor, with parseNull
		// applied, and collected into a new map.
		if (item == null) {

			lid = StringUtil.parseNull(cur.getInt(cur
					.getColumnIndex("_id")));
			id = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("id")));
			String specialid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("specialid")));
			String title = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("title")));
			String style = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("style")));
			String typeid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("typeid")));
			String thumb = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("thumb")));
			thumbpath = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("thumbpath")));
			String keywords = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("keywords")));
			String description = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("description")));
			String url = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("url")));
			String curl = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("curl")));
			String listorder = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("listorder")));
			String userid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("userid")));
			String username = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("username")));
			String inputtime = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("inputtime")));
			String updatetime = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("updatetime")));
			String searchid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("searchid")));
			String islink = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("islink")));
			String isdata = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("isdata")));
			String videoid = StringUtil.parseNull(cur.getString(cur
					.getColumnIndex("videoid")));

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
			// Stored under the "id" string, the key the click listeners use to look the row up.
			mItemMap.put(id, item);

		} else {
			// Reuses the values cached for this row instead of reading the cursor again.
			lid = (Integer) item.get("_id");
			id = (String) item.get("id");
			String specialid = (String) item.get("specialid");
			String title = (String) item.get("title");
			String style = (String) item.get("style");
			String typeid = (String) item.get("typeid");
			String thumb = (String) item.get("thumb");
			thumbpath = (String) item.get("thumbpath");
			String keywords = (String) item.get("keywords");
			String description = (String) item.get("description");
			String url = (String) item.get("url");
			String curl = (String) item.get("curl");
			String listorder = (String) item.get("listorder");
			String userid = (String) item.get("userid");
			String username = (String) item.get("username");
			String inputtime = (String) item.get("inputtime");
			String updatetime = (String) item.get("updatetime");
			String searchid = (String) item.get("searchid");
			String islink = (String) item.get("islink");
			String isdata = (String) item.get("isdata");
			String videoid = (String) item.get("videoid");
		}
		MyLog.d(TAG,
				"Bind View lid : " + lid + " title " + item.get("title")
						+ " thumb " + item.get("thumb") + " url "
						+ item.get("url"));
		// Keeps a reference to the row view that was bound most recently.
		item.put("View", view);

		// Tags the recycled row view with this row's id so clicks resolve to the row now shown.
		view.setContentDescription(id);

		ImageView image_icon = (ImageView) view.findViewById(R.id.iv_thumb);

		SoftReference<Bitmap> avatarSoftRef = mAvatarMap.get(id);
		// Loads the thumbnail from thumbpath when there is no cache entry or the soft reference
		// has been cleared, then caches it under the row id.
		if (null == avatarSoftRef || null == avatarSoftRef.get()) {
			avatarSoftRef = new SoftReference<Bitmap>(BitmapUtil
					.getAvatarBitmap(thumbpath, mContext
							.getActivity()));
			mAvatarMap.put(id, avatarSoftRef);
		}
		image_icon.setImageBitmap(avatarSoftRef.get());
		image_icon.setContentDescription(id);
		// When no thumbnail file exists at thumbpath, a background download is requested for this
		// id; meanwhile the row shows whatever getAvatarBitmap returned.
		if (!BitmapUtil.isAvatarBitmapExists(thumbpath)) {
			MyLog.d(TAG, "thumbpath " + thumbpath + " "
					+ BitmapUtil.isAvatarBitmapExists(thumbpath));
			BitmapUtil.notifyBackgroundDownloadAvatar(mContext.getActivity(),
					id);
		}

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		
		tv_name.setText((String) item.get("title"));


	}

	protected void showEvaluate() {

	}

	protected void showDemo() {

	}

}
