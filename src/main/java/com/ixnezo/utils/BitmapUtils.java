package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes drawable resources scaled down to the size they are shown at.
 */
public class BitmapUtils {

	/**
	 * Size (pixels) a bitmap is wanted at; 0 = any.
	 */
	public static class DecodeBitmapSize {
		public int width;
		public int height;
	}

	private static BitmapUtils instance;

	private final Resources resources;

	private BitmapUtils(Context context) {
		Context app = context.getApplicationContext();
		resources = (app != null ? app : context).getResources();
	}

	public static synchronized BitmapUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapUtils(context);
		}
		return instance;
	}

	/**
	 * Decodes resId sampled down (by powers of two) to no less than size; null when the resource
	 * is no bitmap.
	 */
	public Bitmap decodeOptionBitmap(int resId, DecodeBitmapSize size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, opts);
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, size);
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeResource(resources, resId, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int computeSampleSize(int outWidth, int outHeight, DecodeBitmapSize size) {
		int sample = 1;
		if (size == null || size.width <= 0 || size.height <= 0 || outWidth <= 0 || outHeight <= 0) {
			return sample;
		}
		while (outWidth / (sample * 2) >= size.width && outHeight / (sample * 2) >= size.height) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Shows the drawable resId in view, decoded at the view's size when it is laid out.
	 */
	public void display(ImageView view, int resId) {
		if (view == null) {
			return;
		}
		DecodeBitmapSize size = new DecodeBitmapSize();
		size.width = view.getWidth();
		size.height = view.getHeight();
		Bitmap bmp = (size.width > 0 && size.height > 0) ? decodeOptionBitmap(resId, size) : null;
		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else {
			view.setImageResource(resId);
		}
	}
}
