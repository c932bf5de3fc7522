/*
 * Sets an image on an ImageView owned by a Fragment, trying three sources in order: the in-memory
 * LruCache, then a file on external storage, then a download. The file is named by the MD5 of the
 * URL, so one URL always maps to one file. The shared static map stops a second download from
 * starting for a path whose download is still running.
 */
package com.selritra.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.selritra.log.MyLog;

import java.io.File;
import java.util.HashMap;

public class LruCacheImageViewLoader {

	/**
	 * Keyed by absolute file path, not URL. A path stays here while its download runs, so a given
	 * file is queued once at a time; LruImageAsyncTask removes it when the download ends.
	 */
	static HashMap<String, Boolean> urlAlreadyInDownload = new HashMap<String, Boolean>();

	/**
	 * 按指定宽高加载图片：先查内存缓存，再查本地文件，都没有则下载
	 * 
	 * @param width
	 *            转换后的图片宽度
	 * @param height
	 *            转换后的图片高度
	 */
	public static void loadImage(Fragment mContext, ImageView mImageView,
			String imageUrl, LruCache<String, Bitmap> cache, Bitmap defaultBitmap,
			int width, int height) {
		// A null or empty URL shows defaultBitmap. No other branch sets a placeholder, so while a
		// download is pending the view keeps whatever image it already had.
		if (imageUrl != null && !"".equals(imageUrl)) {
			Bitmap bitmapRef = cache.get(imageUrl);
			// A bitmap that is still cached but has been recycled can no longer be drawn, so it
			// counts as a miss.
			if (bitmapRef == null || bitmapRef.isRecycled()) {
				File path = new File(Environment.getExternalStorageDirectory(),
						"selritra/selritra image");
				// Hashing the URL gives a fixed file name for each URL. The same URL therefore
				// finds the same file on every call.
				String md5 = StringUtil.encodeByMD5(imageUrl);
				if (!path.exists()) {
					path.mkdirs();
				}

				File imagefile = new File(path, md5);
				if (imagefile.exists()) {
					Bitmap bitmap = BitmapUtil.getBitmapFromFileWithWandH(
							width, height, imagefile.getAbsolutePath());
					if (bitmap != null) {
						MyLog.d("LruCacheImageViewLoader", "LOCALDATA");
						mImageView.setImageBitmap(bitmap);
						// The cache key is the URL alone. A later call for the same URL with a
						// different width and height gets this same decoded bitmap back.
						cache.put(imageUrl, bitmap);
					} else {
						// If this path is already downloading, the call returns without touching
						// the view. Only the task started earlier receives the ImageView it was
						// given.
						if (!urlAlreadyInDownload.containsKey(imagefile
								.getAbsolutePath())) {
							MyLog.d("LruCacheImageViewLoader", "download~~~~~");
							LruImageAsyncTask task = new LruImageAsyncTask(
									mContext, mImageView, cache);
							task.execute(imageUrl);
							urlAlreadyInDownload.put(
									imagefile.getAbsolutePath(), true);
						}
					}
				} else {
					if (!urlAlreadyInDownload.containsKey(imagefile
							.getAbsolutePath())) {
						MyLog.d("LruCacheImageViewLoader", "download~~~~~");
						LruImageAsyncTask task = new LruImageAsyncTask(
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
