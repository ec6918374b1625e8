/*
 * Decodes image files scaled down by a power-of-two sample for two display sizes, falls back to
 * the nopicture resource when a file cannot be read, and writes bitmaps to files as JPEG.
 */
package com.quamemex.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrito.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片帮助类：按显示大小缩小解码，保存JPEG
public class ImageHelper {

	//大图（单菜页、详情页）
	public static Bitmap decodeSampledBitmapFromResource(Context context, String path) {
		return decode(context, path, 800, 600);
	}

	//小图（图片网格）
	public static Bitmap decodeSmall(Context context, String path) {
		return decode(context, path, 240, 180);
	}

	/**
	 * Decodes the file at path with the largest power-of-two sample that keeps it at least
	 * reqWidth x reqHeight; a missing or unreadable file gives the nopicture placeholder.
	 */
	private static Bitmap decode(Context context, String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		if (path != null && new File(path).isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while halving once more still keeps both sides at or above the
			// request: 3200x2400 stops at 4 (800x600) for 800x600, and at 8 (400x300) for 240x180.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		// Covers a null path, a path that is not a file, and a file the decoder returns null for.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopicture);
		}
		return bitmap;
	}

	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		// The stream is closed in finally even if compress throws; the JPEG quality is 90.
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
