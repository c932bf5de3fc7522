/*
 * Shows one category of records, picked by the "Videotype" extra, as a list fed by a cursor from
 * SelritraService.mTabCollection.getList. If that cursor is empty on creation, the activity
 * instead broadcasts "selritraUIAction" requests for pages 1 to 4, and each refreshVideoN or
 * refreshPassN call rebuilds the list for its own fixed type. The nested adapter copies each row
 * into a map kept in mItemMap under the record id and puts that id on the row view as its content
 * description. The click, long-click and context-menu handlers use that id to find the row's data.
 * Thumbnails are cached per id as soft references, and when no file exists at the thumbnail path,
 * BitmapUtil.notifyBackgroundDownloadAvatar is called with the id.
 */
package com.selritra.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.selritra.log.MyLog;
import com.selritra.receiver.ActionReceiver;
import com.selritra.receiver.ActionType;
import com.selritra.receiver.ReceiverFactory;
import com.selritra.service.SelritraService;
import com.selritra.utils.BitmapUtil;
import com.selritra.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The six type constants serve both as the ActionType extra of the request broadcasts and as the
 * argument to getList.
 */
public class VideoListActivity extends AbstractView {
    private final static String TAG = "VideoListActivity";
    /**
     * The "Videotype" values, which are also the request types sent for the list.
     */
    public static final int VIDEO_EGYPT = 6;
    /**
     * Types 6 to 8 are video lists and open WebPageView with Portrait true; types 9 to 11 are pass
     * lists and open it with Portrait false.
     */
    public static final int VIDEO_PIRATE = 7;
    public static final int VIDEO_WEST = 8;
    public static final int PASS_EGYPT = 9;
    public static final int PASS_PIRATE = 10;
    public static final int PASS_WEST = 11;
	
	/**
	 * Holds the activity so inner listeners and the adapter constructor can reach it; it is set
	 * first thing in onCreate.
	 */
	private VideoListActivity mContext;
    /**
     * Container whose children are replaced by a newly inflated ListView on every setupListView
     * call.
     */
    private LinearLayout mContentLL;
    private ListView mListView;
    private ItemListAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Created once through ReceiverFactory and set back to null after unregistering, so a second
     * unregisterReceivers call does nothing.
     */
    private ActionReceiver mReceiver = null;

    private TextView mTextView;
	private RelativeLayout vEgypt;
	private RelativeLayout vPirate;
	private RelativeLayout vWest;
    
    /**
     * Inflated from rl_more_record in setupListView; setLoadMoreResultsShow needs it inflated
     * first.
     */
    private RelativeLayout mMoreHeadRL = null; 
	private RelativeLayout mMoreResultsRL = null; // 记录状态区块
	/**
	 * Controls the inner more-record block: true shows it, false sets it to GONE.
	 */
	private boolean mIsMoreResults = true;
	
	/**
	 * Cleared while SearchMoreResults runs after a footer click and set back once it returns, so
	 * the footer branch cannot be re-entered during that call.
	 */
	protected boolean isFirstClick = true;
	
    // key: record ID
    private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();
    // key: record ID
    private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
    /**
     * Map of the last clicked or long-pressed row; onCreateContextMenu inflates the menu only when
     * this is set, and onContextItemSelected reads its id.
     */
    private HashMap<String, Object> mSelectedItem = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.video_list);
		mContentLL = (LinearLayout) findViewById(R.id.ll_content); // 主页面块
		
		
		mInflater = this.getLayoutInflater();
		
		registerReceivers();

		mTextView = (TextView) findViewById(R.id.tv_title);		
        Intent intent = getIntent();
		// A missing extra falls back to VIDEO_EGYPT, so a plain launch shows the first video list.
		int type = intent.getIntExtra("Videotype", VIDEO_EGYPT);
		
        // This cursor only tests whether rows are already stored; setupListView opens its own
        // cursor, and this one is closed on both paths.
        Cursor cur = SelritraService.mTabCollection.getList(type);
        if(cur.getCount() > 0)
        {
        	setupListView(type);
        }
        else
        {
			// Nothing stored yet: one broadcast per page for pages 1 to 4 of this type, and the
			// content area keeps its layout until a refresh method calls setupListView.
			Intent mIntent = new Intent("selritraUIAction");
			mIntent.putExtra("ActionType", type);
			mIntent.putExtra("Page", 1);
	        mContext.sendBroadcast(mIntent); // 激发服务请求
	        
			Intent mIntent1 = new Intent("selritraUIAction");
			mIntent1.putExtra("ActionType", type);
			mIntent1.putExtra("Page", 2);
	        mContext.sendBroadcast(mIntent1); // 激发服务请求
	        
			Intent mIntent2 = new Intent("selritraUIAction");
			mIntent2.putExtra("ActionType", type);
			mIntent2.putExtra("Page", 3);
	        mContext.sendBroadcast(mIntent2); // 激发服务请求

			Intent mIntent3 = new Intent("selritraUIAction");
			mIntent3.putExtra("ActionType", type);
			mIntent3.putExtra("Page", 4);
	        mContext.sendBroadcast(mIntent3); // 激发服务请求
        }
        cur.close();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Title chosen by type; an unknown type leaves tv_title with whatever text the layout
		// gives it.
		if(type == VIDEO_EGYPT)
		{
		   mTextView.setText(R.string.egypt_video);
		}
		else if(type == VIDEO_PIRATE)
		{
			mTextView.setText(R.string.pirate_video);
		}
		else if(type == VIDEO_WEST)
		{
			mTextView.setText(R.string.west_video);
		}
		else if(type == PASS_EGYPT)
		{
			mTextView.setText(R.string.egypt);
		}
		else if(type == PASS_PIRATE)
		{
			mTextView.setText(R.string.pirate);
		}
		else if(type == PASS_WEST)
		{
			mTextView.setText(R.string.west);
		}
    }
	
    @Override
    public void onDestroy(){
    	MyLog.d(TAG, "onDestroy()!");
        // Releases the receiver and the adapter's cursor before handing over to the superclass.
        unregisterReceivers();
        closeCursor();
    	super.onDestroy();
    }
    
    private void unregisterReceivers() {
        if (mReceiver != null) {
        	mContext.unregisterReceiver(mReceiver);
        	mReceiver = null;
        }
    }

    /**
     * registerReceiver runs on every call, even when mReceiver already exists; onCreate calls this
     * once.
     */
    private void registerReceivers() {
        if (mReceiver == null) {
            mReceiver = ReceiverFactory.create(ActionType.REFRESH_LIST);
        }
        // One filter carries seven actions: the network-fail action plus three pass and three
        // video refresh actions, all delivered to the same receiver.
        IntentFilter screenfilter = new IntentFilter("selritraActionNetworkFail");
        screenfilter.addAction("mofangActionPass1Refresh");
        screenfilter.addAction("mofangActionPass2Refresh");
        screenfilter.addAction("mofangActionPass3Refresh");

        screenfilter.addAction("mofangActionVideo1Refresh");
        screenfilter.addAction("mofangActionVideo2Refresh");
        screenfilter.addAction("mofangActionVideo3Refresh");

        mContext.registerReceiver(mReceiver, screenfilter);
    }
    
    /**
     * Closes the adapter's cursor if it is still open and then drops the adapter; when the adapter
     * holds no cursor, mAdapter is kept.
     */
    private void closeCursor() {
        if (mAdapter != null) {
            if (mAdapter.getCursor() != null) {
                if (!mAdapter.getCursor().isClosed()) {
                    mAdapter.getCursor().close();
                }
                mAdapter = null;
            }
        }
    }
    
    private void setIsMoreResults(Cursor cur) {
	}

    private void setLoadMoreResultsShow() {
    	RelativeLayout rlMoreRecordContent = (RelativeLayout) mMoreResultsRL
				.findViewById(R.id.rl_more_record);
		rlMoreRecordContent.setVisibility(mIsMoreResults ? View.VISIBLE
				: View.GONE);

	}

    
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The long-click listener sets mSelectedItem and returns false, so this callback runs with
        // the pressed row already selected.
        if(mSelectedItem == null)
        {
        	MyLog.d(TAG, "mSelectedItem is null!");
        }
        else
        {
            MenuInflater inflater = getMenuInflater();
     	    inflater.inflate(R.menu.lists_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
    	// Before the item id is checked, the selected record's id goes into favoriteTable as a
    	// one-column row and the success toast is shown.
    	String id = mSelectedItem.get("id").toString();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		SelritraService.mTabCollection.favoriteTable.insert(cv);
		Toast.makeText(getApplicationContext(), R.string.favorite_suc, Toast.LENGTH_SHORT).show();
    	
    	boolean ret = true;
    	
        // item_favorite consumes the event; any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.item_favorite:
                MyLog.d(TAG, "favorite");
                break;
            default:
            	ret = super.onContextItemSelected(item);
            	break;
        }
        return ret;
    }

    /**
     * Rebuilds the whole list: a new ListView replaces the container's children, the previous
     * cursor is closed, and a fresh getList(type) cursor feeds a new ItemListAdapter. Needs
     * mInflater and mContentLL from onCreate.
     */
    private void setupListView(int type) {
    	MyLog.d(TAG, "setupListView()");
    	MyLog.d(TAG, "type=" + type);
        mListView = null;
        mListView = (ListView)mInflater.inflate(R.layout.listview_custom, null);
        mContentLL.removeAllViews();
        mContentLL.addView(mListView);
        // Set after addView, because a view inflated with a null root has no layout params until
        // its parent gives it some.
        mListView.getLayoutParams().height=ViewGroup.LayoutParams.FILL_PARENT;

        // 记录状态区块的显示
		closeCursor();

		mMoreResultsRL = (RelativeLayout) mInflater.inflate(
				R.layout.rl_more_record, null);
		ImageView iv = (ImageView) mMoreResultsRL.findViewById(R.id.iv_tip);
		iv.setImageResource(R.drawable.more_icon_down);	
        // The adapter owns this cursor; closeCursor closes it on the next rebuild or in onDestroy.
        Cursor cur = SelritraService.mTabCollection.getList(type);
		setIsMoreResults(cur);
        setLoadMoreResultsShow();

        mAdapter = new ItemListAdapter(mContext, R.layout.item_strategy, cur, type);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            	// The last position counts as a footer click only when a footer view exists and no
            	// footer click is in progress; any other row is looked up by its content
            	// description, which is the record id set in bindView.
            	if((position == (mListView.getCount() -1)) && (mListView.getFooterViewsCount() > 0) && 
            	   isFirstClick)
            	{
                	MyLog.d(TAG, "Footer view is clicked!");	
                	isFirstClick = false;
            		SearchMoreResults(true);
            		isFirstClick = true;
            	}
            	else
            	{
                    if(view.getContentDescription() != null)
                    {
                    	// The lookup uses the id stored on the view, not the position, so it gets
                    	// the map that bindView stored under that id.
                    	mSelectedItem = mItemMap.get(view.getContentDescription().toString()); // get selected item
                    	String id = mSelectedItem.get("id").toString();
                    	String url = mSelectedItem.get("url").toString();
                    	MyLog.d(TAG, "url=" + url);
                		
    	                Intent it = new Intent(mContext, WebPageView.class);
    	                it.putExtra("target_id", id);
    	                it.putExtra("target_url", url);
    	                // Any type outside the six constants adds no Portrait extra.
    	                switch(type)
    	                {
    	                case VIDEO_EGYPT:
    	                	it.putExtra("Portrait", true);
    	                	break;
    	                case VIDEO_PIRATE:
    	                	it.putExtra("Portrait", true);
    	                	break;
    	                case VIDEO_WEST:
    	                	it.putExtra("Portrait", true);
    	                	break;
    	                case PASS_EGYPT:
    	                	it.putExtra("Portrait", false);
    	                	break;
    	                case PASS_PIRATE:
    	                	it.putExtra("Portrait", false);
    	                	break;
    	                case PASS_WEST:
    	                	it.putExtra("Portrait", false);
    	                	break;
    	                default:
    	                	break;
    	                }
    	                startActivity(it);
                    }
            	}
            }
        });
        
        // add context menu
        mListView.setOnCreateContextMenuListener(this);
        // A cache color hint of 0 makes it transparent, so scrolling does not paint a solid
        // background behind the rows; saving view state is turned off for this list.
        mListView.setCacheColorHint(0);
        mListView.setSaveEnabled(false);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			// Only records the pressed row; returning false leaves the event unconsumed, so the
			// context menu registered above still opens.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(view.getContentDescription() != null)
                {
                	mSelectedItem = mItemMap.get(view.getContentDescription().toString()); // get selected item
                }

				return false;
			}
        });
    }
    
    protected void SearchMoreResults(boolean b) {
	}


	public void refreshImage(Intent intent) {
	}
	
	/**
	 * Each refresh method rebuilds the list for one fixed type, whatever type this activity was
	 * started with.
	 */
	public void refreshVideo1() {
		setupListView(VIDEO_EGYPT);
	}

	public void refreshVideo2() {
		setupListView(VIDEO_PIRATE);
	}

	public void refreshVideo3() {
		setupListView(VIDEO_WEST);
	}

	public void refreshPass1() {
		setupListView(PASS_EGYPT);
	}

	public void refreshPass2() {
		setupListView(PASS_PIRATE);
	}

	public void refreshPass3() {
		setupListView(PASS_WEST);
	}
	
    /**
     * list item adapter
     */
    public class ItemListAdapter extends ResourceCursorAdapter {
        private LayoutInflater mInflater = null;
        private Activity mContext = null;
        private int mType = -1;
        private int mItemLayoutId = 0;

        /**
         * The context is cast to Activity to get its layout inflater, so it must be an Activity.
         */
        public ItemListAdapter(Context context, int layout, Cursor c, int type) {
            super(context, layout, c);
            mContext = (Activity)context;
            // Rows always use item_strategy here; the layout argument goes only to the superclass
            // constructor.
            mItemLayoutId = R.layout.item_strategy;
            mInflater = mContext.getLayoutInflater();
        }

        public void setViewResource(int layout) {
            super.setViewResource(layout);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	// Inflated with attachToRoot false so the ListView adds the row itself.
        	View v = mInflater.inflate(mItemLayoutId, parent, false);
            return v;
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cur) {
        	HashMap<String, Object> item = null;
        	String id = null;
        	int lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));      	
            HashMap<String, Object> cursorItem = mItemMap.get(lid);
            String title = null;
            String thumb = null;
            String thumbpath = null;

            String url = null;
    		
    		// With no cached map, every column is read from the cursor through
    		// StringUtil.parseNull into a new map, stored in mItemMap under the string id for the
    		// click handlers.
    		if (cursorItem == null) {
          	    id = StringUtil.parseNull(cur.getString(cur.getColumnIndex("id")));
           	    lid = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));      	
                String specialid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("specialid")));

                title = StringUtil.parseNull(cur.getString(cur.getColumnIndex("title")));
                String style = StringUtil.parseNull(cur.getString(cur.getColumnIndex("style")));
                String typeid = StringUtil.parseNull(cur.getString(cur.getColumnIndex("typeid")));
                thumb = StringUtil.parseNull(cur.getString(cur.getColumnIndex("thumb")));
                thumbpath = StringUtil.parseNull(cur.getString(cur.getColumnIndex("thumbpath")));
                String keywords = StringUtil.parseNull(cur.getString(cur.getColumnIndex("keywords")));
                String description = StringUtil.parseNull(cur.getString(cur.getColumnIndex("description")));
                url = StringUtil.parseNull(cur.getString(cur.getColumnIndex("url")));
                String curl = StringUtil.parseNull(cur.getString(cur.getColumnIndex("curl")));
                String listorder = StringUtil.parseNull(cur.getString(cur.getColumnIndex("listorder")));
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
                mItemMap.put(id, item);
            } else {
            	// Cached branch: values come from the stored map instead of the cursor.
            	item = cursorItem;	
            	lid = (Integer) cursorItem.get("_id");    	
                id = (String) cursorItem.get("id");
                String specialid = (String) cursorItem.get("specialid");
                title = (String) cursorItem.get("title");
                String style = (String) cursorItem.get("style");
                String typeid = (String) cursorItem.get("typeid");
                thumb = (String) cursorItem.get("thumb");
                thumbpath = (String) item.get("thumbpath");
                String keywords = (String) cursorItem.get("keywords");
                String description = (String) cursorItem.get("description");
                url = (String) cursorItem.get("url");
                String curl = (String) cursorItem.get("curl");
                String listorder = (String) cursorItem.get("listorder");
                String userid = (String) cursorItem.get("userid");
                String username = (String) cursorItem.get("username");
                String inputtime = (String) cursorItem.get("inputtime");
                String updatetime = (String) cursorItem.get("updatetime");
                String searchid = (String) cursorItem.get("searchid");
                String islink = (String) cursorItem.get("islink");
                String isdata = (String) cursorItem.get("isdata");
                String videoid = (String) cursorItem.get("videoid");
            }

            MyLog.d(TAG, "Bind View lid : " 
            +  lid + " title " + title + " thumb " + thumb + " url " + url);

            // 加入view以便更新一些状态信息
            item.put("View", view); // store this view pointer
            // The click and long-click listeners read this id back to find the row's map.
            view.setContentDescription(id);
            
            ImageView image_icon = (ImageView) view.findViewById(R.id.iv_thumb);
            SoftReference<Bitmap> avatarSoftRef = mAvatarMap.get(id);
            // Reloads from disk through BitmapUtil when there is no entry for the id or the
            // garbage collector has cleared the soft reference.
            if (avatarSoftRef == null || avatarSoftRef.get() == null) {
            	avatarSoftRef = new SoftReference<Bitmap>(BitmapUtil.getAvatarBitmap(thumbpath, mContext)); // get avatar from disk if exists
            	mAvatarMap.put(id, avatarSoftRef);
            }
                        
            image_icon.setImageBitmap(avatarSoftRef.get());
            image_icon.setContentDescription(id);
            // This file check does not depend on the bitmap cache, so a missing thumbnail file
            // triggers the download call on every bind of that row.
            if (!BitmapUtil.isAvatarBitmapExists(thumbpath)) {
                MyLog.d(TAG, "thumbpath " + thumbpath + " " + BitmapUtil.isAvatarBitmapExists(thumbpath));
            	BitmapUtil.notifyBackgroundDownloadAvatar(mContext, id); // avatar doesn't exist, start to get it!
            }
            
            // Only the title is shown as text; the other columns stay in the map.
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(title);
        }

    }

}
