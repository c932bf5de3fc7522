/*
 * On a background thread it fetches one URL over HTTP into external storage, then on the main
 * thread sets the decoded bitmap on the ImageView and puts it in the shared LruCache under the
 * URL. Each task shares a path-keyed in-download map with its loader, either the fragment one or
 * the activity one. It clears its entry when done, so the same file can be requested again.
 */
package com.selritra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.selritra.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads an image URL into the file LruCacheImageViewLoader looks for (the MD5 of the URL under
 * "selritra/selritra image"), then shows it and keeps it in the cache.
 */
public class LruImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "LruImageAsyncTask";
	private ImageView mImageView;
	private LruCache<String, Bitmap> mCache;
	private String mUrl;
	private String mPath;
	// The loader's map of paths in download
	private HashMap<String, Boolean> mInDownload;

	public LruImageAsyncTask(Fragment fragment, ImageView imageView, LruCache<String, Bitmap> cache) {
		this(imageView, cache, LruCacheImageViewLoader.urlAlreadyInDownload);
	}

	LruImageAsyncTask(ImageView imageView, LruCache<String, Bitmap> cache, HashMap<String, Boolean> inDownload) {
		mImageView = imageView;
		mCache = cache;
		mInDownload = inDownload;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		mUrl = params[0];
		File path = new File(Environment.getExternalStorageDirectory(), "selritra/selritra image");
		path.mkdirs();
		File imagefile = new File(path, StringUtil.encodeByMD5(mUrl));
		mPath = imagefile.getAbsolutePath();
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(mUrl));
			// Any status other than 200 drains the body and returns null before the file is
			// opened, so no partial image is written.
			if (response.getStatusLine().getStatusCode() != 200) {
				response.getEntity().consumeContent();
				return null;
			}
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(imagefile);
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return BitmapFactory.decodeFile(imagefile.getAbsolutePath());
		} catch (Exception e) {
			MyLog.e(TAG, "download " + mUrl, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Ended, whether or not it worked: a later request may fetch the file again.
		mInDownload.remove(mPath);
		// Only a decoded bitmap is shown and cached, and the cache key is the URL rather than the
		// file path.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
			mCache.put(mUrl, bitmap);
		}
	}
}
