package com.daldalin.launcher.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Downsampled decoding and centre-crop scaling of bitmaps.
 */
public class BitmapUtils {

	/**
	 * Decodes the file so that no side exceeds maxLength and the pixel count does not exceed
	 * maxPixels. Returns null when the file can't be decoded.
	 */
	public static Bitmap decodeFile(int maxLength, int maxPixels, String path, BitmapFactory.Options opts) {
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (!setSampleSize(opts, maxLength, maxPixels)) {
			return null;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Same as decodeFile for a stream, which is read whole and closed.
	 */
	public static Bitmap decodeStream(int maxLength, int maxPixels, InputStream in, BitmapFactory.Options opts) throws IOException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (!setSampleSize(opts, maxLength, maxPixels)) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	// picks the smallest power-of-two sample size within the limits; false if the bounds are unknown
	private static boolean setSampleSize(BitmapFactory.Options opts, int maxLength, int maxPixels) {
		opts.inJustDecodeBounds = false;
		int width = opts.outWidth;
		int height = opts.outHeight;
		if (width <= 0 || height <= 0) {
			return false;
		}
		int sample = 1;
		while (true) {
			long w = (width + sample - 1) / sample;
			long h = (height + sample - 1) / sample;
			if (Math.max(w, h) <= maxLength && w * h <= maxPixels) {
				break;
			}
			sample *= 2;
		}
		opts.inSampleSize = sample;
		return true;
	}

	/**
	 * Scales source to cover targetWidth x targetHeight and crops the centre to exactly that size.
	 * Without scaleUp a smaller source is centred unscaled.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
		int width = source.getWidth();
		int height = source.getHeight();
		float scale = Math.max((float) targetWidth / width, (float) targetHeight / height);
		if (!scaleUp && scale > 1f) {
			scale = 1f;
		}
		scaler.setScale(scale, scale);
		scaler.postTranslate((targetWidth - width * scale) / 2f, (targetHeight - height * scale) / 2f);

		Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (recycle) {
			source.recycle();
		}
		return result;
	}
}
