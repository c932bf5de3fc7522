/*
 * Displays and posts comments for a single target id without querying the network itself. In
 * onCreate the activity registers a receiver, reads the id and broadcasts a load request. When
 * refreshGetList runs, it reads a cursor from SelritraService.mTabCollection and hands it to
 * CommentAdapter, which fills each row from the username, content and format_time columns. The
 * activity keeps at most one cursor open through closeCursor. onDestroy unregisters the receiver
 * and then closes that cursor.
 */
package com.selritra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.selritra.receiver.UIActionReceiver;
import com.selritra.service.SelritraService;
import com.selritra.utils.StringUtil;

import java.util.HashMap;

/**
 * Shows the comments for the target passed in the "target_id" extra. Loading and posting go out as
 * "selritraUIAction" broadcasts, and the list is rebuilt from a cursor when refreshGetList is
 * called.
 */
public class CommentActivity extends AbstractView {
    private static final String TAG = "CommentActivity";
    private CommentActivity mContext;
    private ListView mList;
    private CommentAdapter mAdapter;
    private TextView time;
    private RelativeLayout mContentLayout1;
    private RelativeLayout mSelecTextView1;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mCommentButton;
    protected static final int LOAD_SUCCESS = 1;
    protected static final int LOAD_ERROR = 2;
    /**
     * This is null until registerReceivers runs. It is set back to null after unregistering, so a
     * second unregisterReceivers call does nothing.
     */
    private ActionReceiver mReceiver = null;
    private Toast mToast;
    private EditText editText;
    
    private String content;
    /**
     * The target id comes from the launching intent. The same value goes into the get and post
     * broadcasts and into getComment, and it is null if the extra is absent.
     */
    private String id;
    /**
     * Keyed by string; bindView adds one entry per bound row that holds its text values and the
     * row view.
     */
    private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
    private int lid;
    private TextView username;
    private TextView title;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comment);
        mContext = this;
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The receiver is registered before fillData sends the load request, so a refresh or
        // failure broadcast that comes back is not missed.
        registerReceivers();
        mList = (ListView)findViewById(R.id.commentview_page);
        editText = (EditText)findViewById(R.id.edit_text);
        id = this.getIntent().getStringExtra("target_id");
        fillData();
        mCommentButton = (RelativeLayout)findViewById(R.id.edit_yes);
        mCommentButton.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                // Trimming makes input of only whitespace count as empty; for example "   "
                // becomes "" and shows the not_null toast instead of posting.
                content = editText.getText().toString().trim();
                MyLog.d(TAG,"text="+content);
                if(TextUtils.isEmpty(content)){
                    showToast(R.string.not_null);
                }
                else{
                    Intent intent = new Intent("selritraUIAction");
                    intent.putExtra("ActionType", UIActionReceiver.TYPE_POST_COMMENT);
                    intent.putExtra("id", id);
                    intent.putExtra("content", content);              
                    // The list is not changed here; the new comment appears only when
                    // refreshGetList rebuilds it from the cursor.
                    mContext.getApplicationContext().sendBroadcast(intent);
                    editText.setText("");
                    
                }
            }
        });
        
    }
    
    
    private void unregisterReceivers() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
    
    private void registerReceivers(){
        if (mReceiver == null) {
            mReceiver = ReceiverFactory
                            .create(ActionType.REFRESH_GET_POST);

        }

        // One receiver handles all three actions: network failure, post refresh and get refresh.
        IntentFilter filter = new IntentFilter("selritraActionNetworkFail");
        filter.addAction("selritraActionPostRefresh");
        filter.addAction("selritraActionGetRefresh");
        mContext.registerReceiver(mReceiver, filter);
    }
    
    public void fillData() {
        Intent intent = new Intent("selritraUIAction");
        intent.putExtra("ActionType", UIActionReceiver.TYPE_GET_COMMENT);
        intent.putExtra("id",id);
        mContext.getApplicationContext().sendBroadcast(intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy()!");  
        // The receiver is unregistered before the cursor closes, so no refresh broadcast can
        // rebuild the list during teardown.
        unregisterReceivers();    
        closeCursor();
        super.onDestroy();
    }
    public void refreshGetList() {
        setupListView();
    }
    private void setupListView() {
        mList.getLayoutParams().height =  ViewGroup.LayoutParams.FILL_PARENT;        
        // The previous cursor is closed before a new one is opened, so repeated refreshes keep
        // only one cursor open.
        closeCursor();
        // getComment must return a non-null cursor, because the log line below calls getCount on
        // it at once.
        Cursor cur = SelritraService.mTabCollection.getComment(id);
        MyLog.d(TAG, "cur="+cur.getCount());
        mAdapter = new CommentAdapter(mContext,R.layout.item_comment, cur);
        mList.setAdapter(mAdapter);
        MyLog.d(TAG, "commentAdapter");
        mAdapter.notifyDataSetChanged();  
        mList.setOnCreateContextMenuListener(this);
        // A transparent cache colour hint stops the list from drawing a solid background behind
        // rows while it scrolls.
        mList.setCacheColorHint(0x00000000);
        // The list does not save its own view state, so it is not restored when the activity is
        // recreated.
        mList.setSaveEnabled(false);
    }
    /**
     * mAdapter is cleared only when it holds a cursor. The isClosed check avoids closing an
     * already closed cursor a second time.
     */
    private void closeCursor() {
        if (mAdapter != null
                        && (mAdapter.getCursor() != null)) {
            if (!mAdapter.getCursor().isClosed()) {
                mAdapter.getCursor().close();
            }
            mAdapter = null;
        }
    }
    public void showToast(int id) {
        // A single Toast is reused, so repeated taps replace its text instead of queueing a new
        // toast each time.
        mToast.setText(id);
        mToast.show();
    }  
    /**
     * newView inflates a comment row and stores a ViewHolder as its tag; bindView writes the
     * current cursor row's text into that holder.
     */
    public class CommentAdapter extends ResourceCursorAdapter {
        private LayoutInflater mInflater = null;
        private int mItemLayoutId = 0;
        ViewHolder holder = null;
        public  CommentAdapter(Context context, int layout, Cursor c) {
            super(context,layout,c);
            // The constructor also sets the outer mContext, so the context passed in must be a
            // CommentActivity or the cast throws ClassCastException.
            CommentActivity.this.mContext = (CommentActivity)context;
            // Rows always use item_comment, whatever layout id was passed to the constructor.
            mItemLayoutId = R.layout.item_comment;
            mInflater = CommentActivity.this.mContext
                            .getLayoutInflater();
        }
        
        public void setViewResource(int topResource) {
            super.setViewResource(topResource);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(mItemLayoutId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.username = (TextView) view.findViewById(R.id.tv_username);
            holder.time = (TextView)view.findViewById(R.id.tv_time);
            holder.title = (TextView)view.findViewById(R.id.tv_name);
            view.setTag(holder);
            return view;
        }
        public void bindView(View rl, Context context, Cursor cur) {
            holder = (ViewHolder) rl.getTag();
            View view = View.inflate(mContext, R.layout.item_comment, null);
            holder = new ViewHolder();
            lid = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
            HashMap<String, Object> item = mItemMap.get(lid);
            String name = StringUtil.parseNull(cur.getString(cur.getColumnIndex("username")));
            String con = StringUtil.parseNull(cur.getString(cur.getColumnIndex("content")));
            String tm = StringUtil.parseNull(cur.getString(cur.getColumnIndex("format_time")));
            MyLog.d(TAG, "username="+name);
            MyLog.d(TAG, "content="+con);
            MyLog.d(TAG, "time="+tm);
            item = new HashMap<String, Object>();
            item.put("username",name);
            item.put("content", con);
            item.put("format_time",tm);
            mItemMap.put(id, item);
            
            item.put("View", rl);
            
            rl.setContentDescription(id);
            
            holder.username = (TextView)rl.findViewById(R.id.tv_username);
            holder.time = (TextView) rl.findViewById(R.id.tv_time);
            holder.title = (TextView) rl.findViewById(R.id.tv_name);
            view.setTag(holder);
            // This is the holder that newView attached to rl, so the text views written below
            // belong to the visible row.
            holder = (ViewHolder)rl.getTag();
            // con is compared with equals, so it must be non-null. A row with empty content has
            // all three fields blanked, which stops a recycled row from showing the previous
            // comment's text.
            if(!con.equals("")){ 
                holder.username.setText(name);
                holder.time.setText(tm);
                holder.title.setText(con);
            }
            else{
                holder.username.setText("");
                holder.time.setText("");
                holder.title.setText("");
            }
            
        }
    }
    /**
     * Holds the three text views of one comment row; newView stores it as the row's tag and
     * bindView reads it back.
     */
    static class ViewHolder {
        TextView time;
        TextView title;
        TextView username;
    }
   

}
