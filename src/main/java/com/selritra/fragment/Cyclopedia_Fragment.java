/*
 * Inflates the cyclopedia screen and turns its three entry panels (rl_1, rl_2, rl_3) into
 * launchers for VideoListActivity. Each launch passes a different VideoListActivity constant under
 * the "Videotype" extra. Only the three click listeners act on user input; onCreate just keeps the
 * activity's inflater and a self reference.
 */
package com.selritra.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selritra.R;
import com.selritra.activity.VideoListActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class Cyclopedia_Fragment extends Fragment {

	private static final String TAG = "Cyclopedia_Fragment";

	private Cyclopedia_Fragment mContext = null;

	private LayoutInflater mInflater = null;

	private LinearLayout mContentLL = null;

	private ListView mListView = null;

	private RelativeLayout mMoreHeadRL = null; // 显示下拉刷新

	private RelativeLayout mMoreResultsRL = null; // 显示更多记录

	private boolean mIsMoreResults = true; // 是否存在更多记录结果

	protected boolean isFirstClick = true; // 首次点击标志

	private HashMap<String, SoftReference<Bitmap>> mAvatarMap = new HashMap<String, SoftReference<Bitmap>>();

	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	private HashMap<String, Object> mSelectedItem = null;
	
	private RelativeLayout vEgypt, vPirate, vWest;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is non-null here because onCreate runs after the fragment is attached to
		// its activity.
		mInflater = getActivity().getLayoutInflater();
		mContext = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would attach it twice.
		View v = inflater.inflate(R.layout.cyclopedia, container, false);

		mContentLL = (LinearLayout) v.findViewById(R.id.ll_content);	

		// All three panels must exist in R.layout.cyclopedia; a missing id yields null and the
		// setOnClickListener call below throws.
		vEgypt = (RelativeLayout) v.findViewById(R.id.rl_1);
		vPirate = (RelativeLayout) v.findViewById(R.id.rl_2);
		vWest = (RelativeLayout) v.findViewById(R.id.rl_3);
		
		// 每个入口以不同的视频类型打开视频列表
		vEgypt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				// This key and constant are the only input the launched list gets from this
				// screen, so the key string must match what VideoListActivity reads.
				it.putExtra("Videotype", VideoListActivity.VIDEO_EGYPT);
				getActivity().startActivity(it);
			}
		});
		vPirate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				it.putExtra("Videotype", VideoListActivity.VIDEO_PIRATE);
				getActivity().startActivity(it);
			}
		});
		vWest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), VideoListActivity.class);
				it.putExtra("Videotype", VideoListActivity.VIDEO_WEST);
				getActivity().startActivity(it);
			}
		});
				
		return v;
	}
}
