/*
 * Bitmap helpers that load a stored avatar with a bundled placeholder as fallback, request a
 * thumbnail download by broadcast, and decode a file shrunk by a power-of-two sample size.
 */
package com.selritra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selritra.R;
import com.selritra.receiver.UIActionReceiver;

import java.io.File;

public class BitmapUtil {

	/**
	 * The bitmap stored at path, or the placeholder picture when there is none.
	 */
	public static Bitmap getAvatarBitmap(String path, Context context) {
		Bitmap bitmap = null;
		if (isAvatarBitmapExists(path)) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		// Also reached when the file exists but cannot be decoded, so an unreadable file falls
		// back to the placeholder too.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture);
		}
		return bitmap;
	}

	public static boolean isAvatarBitmapExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * Asks SelritraService to fetch the thumbnail of the record id.
	 */
	public static void notifyBackgroundDownloadAvatar(Context context, String id) {
		Intent intent = new Intent("selritraUIAction");
		// The receiver of the "selritraUIAction" broadcast acts on the ActionType extra;
		// Host.pagesRequested in the tests filters on the same action and key.
		intent.putExtra("ActionType", UIActionReceiver.TYPE_DOWNLOAD_AVATAR);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * The file at path decoded down to about width x height (by powers of two), or null.
	 */
	public static Bitmap getBitmapFromFileWithWandH(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; a missing or non-image file leaves it at zero or
		// below and yields null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// With positive width and height, this doubles the sample while one more halving still
		// covers both. A 1000x800 file for 200x200 gives 2, then 4 (250x200), and stops because
		// 125 < 200.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
