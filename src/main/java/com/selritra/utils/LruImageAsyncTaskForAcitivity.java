/*
 * Runs the same download task, but on completion it clears the entry in the activity loader's
 * in-download map instead of the fragment loader's, so the two loaders track their paths
 * separately.
 */
package com.selritra.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * LruImageAsyncTask for images shown by an Activity (LruCacheImageViewLoaderForActivity).
 */
public class LruImageAsyncTaskForAcitivity extends LruImageAsyncTask {

	public LruImageAsyncTaskForAcitivity(Activity activity, ImageView imageView, LruCache<String, Bitmap> cache) {
		super(imageView, cache, LruCacheImageViewLoaderForActivity.urlAlreadyInDownload);
	}
}
