/*
 * Shows the about screen by inflating R.layout.about into an AbstractView and attaching click
 * listeners to its two image views. The views are found by id only after setContentView, because
 * before that the lookups return null and the setOnClickListener calls would throw.
 */
package com.selritra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selritra.R;

public class About extends AbstractView {
    private static final String TAG = "About";
    private About mContext = null;
    private ImageView mWeibo;
    private ImageView mWeixin;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        setContentView(R.layout.about);
        
        mWeibo = (ImageView) findViewById(R.id.sina_care);
        mWeixin = (ImageView) findViewById(R.id.weixin_care);
        
        mWeibo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        mWeixin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
    }
}
