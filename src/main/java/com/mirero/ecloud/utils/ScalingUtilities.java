/*
 * Decodes and scales pictures to a wanted size in two stages. decodeFile reads only the bounds,
 * picks a whole-number sample size and decodes a reduced bitmap. createScaledBitmap then draws a
 * chosen source rectangle into a destination rectangle of a new bitmap. FIT keeps the whole
 * picture and shrinks the output to its aspect, while CROP fills the wanted size with a centred
 * part of the source.
 */
package com.mirero.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decoding and scaling of pictures to a wanted size, either fitting the picture inside it (FIT)
 * or filling it and cutting off the overhang (CROP).
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	/** Decodes a picture file, sub-sampled so it is not much larger than the wanted size. */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass fills only outWidth and outHeight, so the flag must be cleared or the
		// second decode would return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth,
				dstHeight, scalingLogic);
		return BitmapFactory.decodeFile(path, options);
	}

	/** The same as decodeFile, for a picture given by its path. */
	public static Bitmap decodeResource(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		return decodeFile(path, dstWidth, dstHeight, scalingLogic);
	}

	/** A copy of the bitmap scaled to the wanted size; null for a null bitmap. */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (unscaledBitmap == null) {
			return null;
		}
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
				dstWidth, dstHeight, scalingLogic);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
				dstWidth, dstHeight, scalingLogic);
		// Math.max guards against a zero size, which createBitmap rejects.
		Bitmap scaledBitmap = Bitmap.createBitmap(Math.max(1, dstRect.width()),
				Math.max(1, dstRect.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		// Unknown or zero sizes, such as the -1 bounds of a file that cannot be decoded, keep the
		// full size.
		if (dstWidth <= 0 || dstHeight <= 0 || srcWidth <= 0 || srcHeight <= 0) {
			return 1;
		}
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		int size;
		// Divides by the side that limits the result: 4000x3000 into 800x800 gives 4000/800 = 5
		// under FIT and 3000/800 = 3 under CROP, so the decoded picture stays about as large as
		// the wanted size.
		if (scalingLogic == ScalingLogic.FIT) {
			size = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
		} else {
			size = srcAspect > dstAspect ? srcHeight / dstHeight : srcWidth / dstWidth;
		}
		return Math.max(1, size);
	}

	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP && dstWidth > 0 && dstHeight > 0) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			// Takes a centred band of the target aspect: 4000x3000 into 800x800 gives a width of
			// 3000 and a left edge of 500, so Rect(500, 0, 3500, 3000).
			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
			}
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT && srcHeight > 0 && dstHeight > 0) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			// Shrinks the other side to keep the source aspect: 4000x3000 into 800x800 gives
			// Rect(0, 0, 800, 600).
			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		}
		return new Rect(0, 0, dstWidth, dstHeight);
	}
}
