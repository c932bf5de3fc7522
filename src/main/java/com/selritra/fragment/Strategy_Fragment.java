/*
 * Shows two grids of strategy articles, plant and corpse, each fed by a cursor from
 * SelritraService's shared table collection, and opens a tapped entry in the WebPageView activity.
 * Two text tabs switch grids: showPlantGrid and showCorpseGrid build the grid when the local table
 * has rows and otherwise broadcast "selritraUIAction" requests for several pages. A receiver
 * registered in onCreate listens for network-failure, download and grid-refresh actions, and
 * refreshPlantGrid and refreshCorpseGrid rebuild a grid directly. Each bound row is stored in
 * mItemMap under its id, which also becomes the row view's content description, so the click,
 * long-click and context-menu handlers can find the row. Thumbnails load through an LRU bitmap
 * cache counted in kilobytes.
 */
package com.selritra.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritra.R;
import com.selritra.activity.WebPageView;
import com.selritra.log.MyLog;
import com.selritra.receiver.ActionReceiver;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.ReceiverFactory;
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;
import com.selritra.utils.LruCacheImageViewLoader;
import com.selritra.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class Strategy_Fragment extends Fragment {
	
	public Strategy_Fragment() {
	}
	
	private final static String TAG = "Strategy_Fragment";
	private Strategy_Fragment mContext = null;	
	
	/**
	 * Passed to LruCacheImageViewLoader.loadImage in bindGridView; its capacity and entry sizes
	 * are counted in kilobytes, not in items.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
		
	//Receiver
	private ActionReceiver mReceiver = null;
	
	//ListViews
	private LayoutInflater mInflater;
	private GridView mGridView = null;
	private RelativeLayout mMoreHeadRL = null;
	private RelativeLayout mMoreResultsRL = null;	
	private boolean mIsMoreResults = true;
	protected boolean isFirstClick = true;
	private StrategyItemGridAdapter mAdapter = null;
	
	//Common
	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Maps a row's string id to its column values, plus the last view bound for it under the key
	 * "View".
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Set by item clicks and long clicks and read by the context-menu methods, so a menu action
	 * refers to the last row pressed.
	 */
	private HashMap<String, Object> mSelectedItem = null;
	
	//Views
	private TextView mTextView1;
	private ImageView mImageView1;
	private TextView mTextView2;
	private ImageView mImageView2;
	private LinearLayout mContentLL;	
	
	//Flags
	public static final int PLANT_VIEW = 0;
	/**
	 * These values equal the adapter's STRATEGY1_VIEW and STRATEGY2_VIEW (0 and 1), so the plant
	 * grid uses item_grid rows and the corpse grid uses item_grid2 rows.
	 */
	public static final int CORPSE_VIEW = 1;
	
	
	private void initMemoryCache() {
		// For example, a 64 MB heap gives maxMemory 65536 KB and a cache of 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
    		// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 * 100 / 1024 = 39
    		// KB; a bitmap under 1 KB counts as 0.
    		@Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
    		// A bitmap is recycled only when the cache itself drops it (trimming or evictAll); an
    		// entry replaced by put has evicted false and is left alone, and the isRecycled check
    		// keeps a bitmap from being recycled twice.
    		@Override
            protected void entryRemoved(boolean evicted, String key,   
                    Bitmap oldValue, Bitmap newValue) {   
                if (evicted && oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();   
                }
            }
        };        
    }
    
    
    /**
     * evictAll reports every entry to entryRemoved with evicted true, so this recycles every
     * cached bitmap; the size check skips the call on an empty or missing cache.
     */
    private void recyleAllBitmaps() {
    	if (mMemoryCache != null && mMemoryCache.size() > 0) {   	
    		mMemoryCache.evictAll();      
    	}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Must be set before registerReceivers, which reaches the activity through mContext.
        mContext = this;
        mInflater = getActivity().getLayoutInflater();
        
        //Receivers
        registerReceivers();
        initMemoryCache();	
    }
    
    /**
     * Each tab shows its own indicator image, hides the other one, and rebuilds the content area;
     * the plant grid is shown first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
    	View v = inflater.inflate(R.layout.strategy, container, false);    	
    	mTextView1 = (TextView) v.findViewById(R.id.strategy_text1);    	
    	mImageView1 = (ImageView) v.findViewById(R.id.plant_strategy);
    	mImageView2 = (ImageView) v.findViewById(R.id.zomby_strategy);
    	mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);
    	
    	mTextView2 = (TextView) v.findViewById(R.id.strategy_text2);
    	
    	mTextView1.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				showPlantGrid();
			}
		});
    	mTextView2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.VISIBLE);
				showCorpseGrid();
			}    
		});
    	
    	// On first display or when the view is recreated, the plant grid is requested regardless
    	// of the tab shown last.
    	showPlantGrid();    
    	
    	return v;    	
    }
    
    /**
     * The null check and the reset to null let this run more than once without unregistering
     * twice.
     */
    private void unregisterReceivers() {
		if (mReceiver != null) {
			mContext.getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
    
    /**
     * The factory receiver is created once and registered on the activity, so it outlives the
     * fragment's view until onDestroy unregisters it.
     */
    private void registerReceivers() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GRID);
		}
		IntentFilter filter = new IntentFilter("selritraActionNetworkFail");
		filter.addAction("selritraActionDownloadBackgroundStatus");
		filter.addAction("selritraActionPlantGridRefresh");
		filter.addAction("selritraActionCorpseGridRefresh");
		mContext.getActivity().registerReceiver(mReceiver, filter);
	}
    
    /**
     * Closes the current adapter's cursor and drops the adapter, so the next setupListView starts
     * from a fresh query; if the adapter has no cursor, mAdapter is kept.
     */
    private void closeCursor() {    	
    	if (mAdapter != null && mAdapter.getCursor() != null) {
    		if (!mAdapter.getCursor().isClosed()) {
    			mAdapter.getCursor().close();
    		}
    		mAdapter = null;
    	}    	
    }
    
    /**
     * The menu is only inflated when a click or long click has already set mSelectedItem, so a
     * press with no selected row shows no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (mSelectedItem == null) {
    		MyLog.d(TAG, "mSelectedItem is null!");
    	} else {
    		getActivity().getMenuInflater().inflate(R.menu.lists_context_menu, menu);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Depends on mSelectedItem, which the long-click listener sets before the context menu
    	// opens.
    	String id = mSelectedItem.get("id").toString();
    	
    	/**
    	 * 插入一条收藏记录，需要优化是否已经存在
    	 */
    	
    	ContentValues cv = new ContentValues();
    	cv.put("id", id);
    	SelritraService.mTabCollection.favoriteTable.insert(cv);
    	
    	Toast.makeText(getActivity(), R.string.favorite_suc, Toast.LENGTH_SHORT).show();
    	
    	
        switch (item.getItemId()) {
            case R.id.item_favorite:
                MyLog.d(TAG, "favorite");
                return true;            
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    
    /**
     * Each call inflates a new GridView, replaces everything in mContentLL with it, closes the old
     * cursor and attaches an adapter over a fresh query for the given type.
     */
    private void setupListView(int type) {
    	MyLog.d(TAG, "setupListView()");    	
    	mGridView = null;
    	// Inflated without a parent, so the grid has no layout params until addView gives it
    	// LinearLayout defaults.
    	mGridView = (GridView)mInflater.inflate(R.layout.gridview_custom, null);
    	mContentLL.removeAllViews();
    	mContentLL.addView(mGridView);
    	// getLayoutParams is only non-null after the addView above, so this line must follow it.
    	mGridView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		// The old cursor is closed before the new adapter replaces it, so only one grid cursor
		// stays open at a time.
		closeCursor();		

		switch (type)
		{
			
		case PLANT_VIEW:			
			Cursor cur = SelritraService.mTabCollection.getPlantGrid();
			mAdapter = new StrategyItemGridAdapter(getActivity(), R.layout.item_grid, cur, PLANT_VIEW);
			break;			
		case CORPSE_VIEW:
			Cursor cur2 = SelritraService.mTabCollection.getCorpseGrid();
			mAdapter = new StrategyItemGridAdapter(getActivity(), R.layout.item_grid, cur2, CORPSE_VIEW);
			break;
		// With an unknown type mAdapter stays null after closeCursor, and the grid is given a null
		// adapter.
		default:
			MyLog.d(TAG, "type error");
			break;		
		}
		
		mGridView.setAdapter(mAdapter);	
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            	// bindGridView set the view's content description to the row id, which is the key
            	// used in mItemMap.
            	mSelectedItem = mItemMap.get(view.getContentDescription().toString());
            	String id = mSelectedItem.get("id").toString();
            	String url = mSelectedItem.get("url").toString();
            	MyLog.d(TAG, "url=" + url);
            	Intent it = new Intent(getActivity(), WebPageView.class);
            	it.putExtra("target_id", id);
                it.putExtra("target_url", url);
                it.putExtra("Portrait", false);
                getActivity().startActivity(it);
            }            
        });
        
        // Registering the fragment routes long presses on grid items to onCreateContextMenu.
        mGridView.setOnCreateContextMenuListener(this);
        // A color hint of 0 makes the grid use a transparent cache color during scrolling.
        mGridView.setCacheColorHint(0);
        // The grid's state is not saved or restored because a new grid is built on every
        // setupListView.
        mGridView.setSaveEnabled(false);  
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id ) {
            	// Views without a content description leave mSelectedItem at its previous value.
            	if (view.getContentDescription() != null) {
            		mSelectedItem = mItemMap.get(view.getContentDescription().toString());
            	}
            	// Returning false does not consume the long press, so the grid goes on to show the
            	// context menu registered above.
            	return false;
            }
        });        
    } 
    
	/**
	 * Bitmaps held for the destroyed view are recycled, while the cache object itself is kept for
	 * the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recyleAllBitmaps();
	}	

	protected void SearchMoreResults(boolean b) {

	}
	
	protected void showStrategyFreshman() {
		
	}


	/**
	 * Row adapter whose type picks the item layout; newView inflates that layout instead of the
	 * one passed to the super constructor.
	 */
	public class StrategyItemGridAdapter extends ResourceCursorAdapter {
				
		public static final int STRATEGY1_VIEW = 0;
		public static final int STRATEGY2_VIEW = 1;
		
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mType = -1;		
		private int mItemLayoutId = 0;
		
		/**
		 * Type 0 selects item_grid and type 1 selects item_grid2; the context must be an Activity
		 * because it is cast to one for its layout inflater.
		 */
		public StrategyItemGridAdapter(Context context, int layout, Cursor c, int type) {
			super(context, layout, c);
			mType = type;
			switch(type) {
			case STRATEGY1_VIEW:
				mContext = (Activity) context;
				mItemLayoutId=R.layout.item_grid;
				break;
			case STRATEGY2_VIEW:
				mContext = (Activity) context;
				mItemLayoutId=R.layout.item_grid2;
				break;
			default:
				MyLog.e(TAG, "unsolved type" + type);
				break;
			}			
			mInflater = mContext.getLayoutInflater();			
		}
		
		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);	
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {			
			// Inflated against the parent with attachToRoot false, so the grid keeps control of
			// adding the row view.
			View v = mInflater.inflate(mItemLayoutId, parent, false);
			return v;
		}

		/**
		 * Both known types bind the same way; any other type leaves the recycled view unchanged.
		 */
		@Override
		public void bindView(View rl, Context context, Cursor cur) {
			switch (mType) {
			case STRATEGY1_VIEW:				
			case STRATEGY2_VIEW:
				bindGridView(rl, context, cur);
				break;
			default:
				break;
			}
		}

	}


		protected void showStrategyVideo() {

		}


		/**
		 * Reads one cursor row into a map of column values, records the view for it, tags the view
		 * with the row id, starts the thumbnail load and sets the title text.
		 */
		public void bindGridView(View rl, Context context, Cursor cur) {	
			int lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));	
			cur.getString(cur.getColumnIndex("id"));

			HashMap<String, Object> item = mItemMap.get(lid);
			String id;
			// With no map entry yet, every column is read from the cursor and null values are
			// normalized through StringUtil.parseNull before the map entry is built.
			if (item == null) {
				lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));
				id = StringUtil.parseNull(cur.getString(cur.getColumnIndex("id")));
				String specialid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("specialid")));
				String title = StringUtil.parseNull(cur.getString(cur.getColumnIndex("title")));
				String style = StringUtil.parseNull(cur.getString(cur.getColumnIndex("style")));
				String typeid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("typeid")));
				String thumb = StringUtil.parseNull(cur.getString(cur.getColumnIndex("thumb")));
				String thumbpath = StringUtil.parseNull(cur.getString(cur.getColumnIndex("thumbpath")));
				String keywords = StringUtil.parseNull(cur.getString(cur.getColumnIndex("keywords")));
				String description = StringUtil.parseNull(cur.getString(cur.getColumnIndex("description")));
				String url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
				String curl = StringUtil.parseNull(cur.getString(cur.getColumnIndex("curl")));
				String listorder= StringUtil.parseNull(cur.getString(cur.getColumnIndex("listorder")));
				String userid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("userid")));
				String username = StringUtil.parseNull(cur.getString(cur.getColumnIndex("username")));
				String inputtime = StringUtil.parseNull(cur.getString(cur.getColumnIndex("inputtime")));
				String updatetime = StringUtil.parseNull(cur.getString(cur.getColumnIndex("updatetime")));
				String searchid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("searchid")));
				String islink = StringUtil.parseNull(cur.getString(cur.getColumnIndex("islink")));
				String isdata = StringUtil.parseNull(cur.getString(cur.getColumnIndex("isdata")));
				String videoid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("videoid")));
				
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
				// Stored under the string id, the same value written to the view's content
				// description below, so click handlers can look the row back up.
				mItemMap.put(id, item);
				
			} else {
				// With an existing entry, the values come from the map instead of the cursor.
				lid = (Integer)item.get("_id");
				id = (String)item.get("id");
				String specialid = (String)item.get("specialid");
				String title = (String)item.get("title");
				String style = (String)item.get("style");
				String typeid = (String)item.get("typeid");
				String thumb = (String)item.get("thumb");
				String thumbpath = (String)item.get("thumbpath");
				String keywords = (String)item.get("keywords");
				String description = (String)item.get("description");
				String url = (String)item.get("url");
				String curl = (String)item.get("curl");
				String listorder= (String)item.get("listorder");
				String userid = (String)item.get("userid");
				String username = (String)item.get("username");
				String inputtime = (String)item.get("inputtime");
				String updatetime = (String)item.get("updatetime");
				String searchid = (String)item.get("searchid");
				String islink = (String)item.get("islink");
				String isdata = (String)item.get("isdata");
				String videoid = (String)item.get("videoid");
			}

			MyLog.d(TAG, "Bind View"+ " lid : " + lid +  " title " + item.get("title") + " thumb " + item.get("thumb") + " url " + item.get("url"));
			item.put("View", rl);
			// This tag links the row view back to its mItemMap entry for the click and long-click
			// listeners.
			rl.setContentDescription(id);

			ImageView image_icon = (ImageView) rl.findViewById(R.id.iv_thumb);
			// A placeholder picture decoded from resources for each bound row, passed to the
			// loader along with the thumb URL and the shared cache.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
			LruCacheImageViewLoader.loadImage(mContext, image_icon, (String) item.get("thumb"), mMemoryCache, bitmap, 50, 50);

			TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
			tv_name.setText((String)item.get("title"));			
		}


		/**
		 * The cursor here is only used to test for rows and is closed at the end; setupListView
		 * runs its own query.
		 */
		protected void showCorpseGrid() {
			Cursor cur = SelritraService.mTabCollection.getCorpseGrid();
			// With no local rows, broadcasts grid-fetch requests and leaves the current grid as it
			// is until a later refresh.
			if (cur.getCount() > 0) {
				setupListView(CORPSE_VIEW);	
			} else {
				Intent intent = new Intent("selritraUIAction");
				intent.putExtra("ActionType", UIActionReceiver.TYPE_GET_CORPSE_GRID);
				intent.putExtra("Page", 2);
				intent.putExtra("Page", 1);
				mContext.getActivity().sendBroadcast(intent); 		
				MyLog.d(TAG, "showCorpseGrid");

				Intent intent2 = new Intent("selritraUIAction");
				intent2.putExtra("ActionType", UIActionReceiver.TYPE_GET_CORPSE_GRID);
				intent2.putExtra("Page", 2);
				mContext.getActivity().sendBroadcast(intent2); 		

				Intent intent3 = new Intent("selritraUIAction");
				intent3.putExtra("ActionType", UIActionReceiver.TYPE_GET_CORPSE_GRID);
				intent3.putExtra("Page", 3);
				mContext.getActivity().sendBroadcast(intent3); 	   
			}
			cur.close();
		}


		protected void showPlantGrid() {
			Cursor cur = SelritraService.mTabCollection.getPlantGrid();
			// With rows present the grid is built at once; otherwise "selritraUIAction" broadcasts
			// request plant pages 1, 2 and 3.
			if (cur.getCount() > 0) {
				setupListView(PLANT_VIEW);	
			} else {
				Intent intent = new Intent("selritraUIAction");
				intent.putExtra("ActionType", UIActionReceiver.TYPE_GET_PLANT_GRID);
				intent.putExtra("Page", 1);
				mContext.getActivity().sendBroadcast(intent); 		

				Intent intent2 = new Intent("selritraUIAction");
				intent2.putExtra("ActionType", UIActionReceiver.TYPE_GET_PLANT_GRID);
				intent2.putExtra("Page", 2);
				mContext.getActivity().sendBroadcast(intent2); 		

				Intent intent3 = new Intent("selritraUIAction");
				intent3.putExtra("ActionType", UIActionReceiver.TYPE_GET_PLANT_GRID);
				intent3.putExtra("Page", 3);
				mContext.getActivity().sendBroadcast(intent3); 	
			}
			// Closed in both branches because setupListView never uses this cursor.
			cur.close();
		}


		public void refreshImage(Intent intent) {
			MyLog.d(TAG, "refreshImage");
		}

		/**
		 * Unregisters the activity-level receiver and closes the grid cursor before the fragment
		 * goes away.
		 */
		@Override
	    public void onDestroy() {
	        MyLog.d(TAG, "onDestroy()!");
	        unregisterReceivers();
	        closeCursor();
	        super.onDestroy();
	    }


		/**
		 * Rebuilds the plant grid from a fresh query without first checking whether the table has
		 * rows.
		 */
		public void refreshPlantGrid() {
			MyLog.d(TAG, "Refresh Plant Grid");
			setupListView(PLANT_VIEW);
		}


		/**
		 * Rebuilds the corpse grid the same way, without the emptiness check that showCorpseGrid
		 * makes.
		 */
		public void refreshCorpseGrid() {
			MyLog.d(TAG, "Refresh Corpse Grid");
			setupListView(CORPSE_VIEW);
		}

}
