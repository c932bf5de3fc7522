/*
 * Does the same cache, file and download lookup as the Fragment loader, but for an ImageView owned
 * by an Activity, and it starts LruImageAsyncTaskForAcitivity instead. Both loaders use the same
 * directory and the same MD5 file names, so a file saved by one is found by the other. Their
 * in-progress maps are separate, though.
 */
package com.selritra.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.selritra.log.MyLog;

import java.io.File;
import java.util.HashMap;

public class LruCacheImageViewLoaderForActivity {

	/**
	 * This map is separate from the fragment loader's, so both loaders may download the same file.
	 * LruImageAsyncTaskForAcitivity removes a path when its download ends.
	 */
	static HashMap<String, Boolean> urlAlreadyInDownload = new HashMap<String, Boolean>();

	/**
	 * width and height are passed only to BitmapUtil when decoding a local file. A hit in the
	 * memory cache ignores them.
	 */
	public static void loadImage(Activity mContext, ImageView mImageView,
			String imageUrl, LruCache<String, Bitmap> cache,
			Bitmap defaultBitmap, int width, int height) {
		// For a null or empty URL the view gets defaultBitmap and nothing else happens. The cache
		// and the disk are not touched.
		if (imageUrl != null && !"".equals(imageUrl)) {
			Bitmap bitmapRef = cache.get(imageUrl);
			// A missing or recycled cached bitmap falls through to the file lookup.
			if (bitmapRef == null || bitmapRef.isRecycled()) {
				File path = new File(Environment.getExternalStorageDirectory(),
						"selritra/selritra image");
				// The MD5 of the URL is the file name, so each URL maps to exactly one file in
				// this directory.
				String md5 = StringUtil.encodeByMD5(imageUrl);
				if (!path.exists()) {
					path.mkdirs();
				}

				File imagefile = new File(path, md5);
				if (imagefile.exists()) {
					Bitmap bitmap = BitmapUtil.getBitmapFromFileWithWandH(
							width, height, imagefile.getAbsolutePath());
					if (bitmap != null) {
						// The log tag is the Fragment loader's class name, so entries from the two
						// loaders look the same in the log.
						MyLog.d("LruCacheImageViewLoader", "LOCALDATA");
						mImageView.setImageBitmap(bitmap);
						cache.put(imageUrl, bitmap);
					} else {
						// An undecodable file is downloaded again, one download per path at a time.
						if (!urlAlreadyInDownload.containsKey(imagefile
								.getAbsolutePath())) {
							MyLog.d("LruCacheImageViewLoader", "download~~~~~");
							LruImageAsyncTaskForAcitivity task = new LruImageAsyncTaskForAcitivity(
									mContext, mImageView, cache);
							task.execute(imageUrl);
							urlAlreadyInDownload.put(
									imagefile.getAbsolutePath(), true);
						}
					}
				} else {
					// No file exists yet, so a download starts. It is skipped while a download for
					// this path is already running.
					if (!urlAlreadyInDownload.containsKey(imagefile
							.getAbsolutePath())) {
						MyLog.d("LruCacheImageViewLoader", "download~~~~~");
						LruImageAsyncTaskForAcitivity task = new LruImageAsyncTaskForAcitivity(
								mContext, mImageView, cache);
						task.execute(imageUrl);
						urlAlreadyInDownload.put(imagefile.getAbsolutePath(),
								true);
					}
				}
			} else {
				mImageView.setImageBitmap(bitmapRef);
				MyLog.d("LruCacheImageViewLoader", "use bitmapcache");
			}
		} else {
			mImageView.setImageBitmap(defaultBitmap);
		}
	}

}
