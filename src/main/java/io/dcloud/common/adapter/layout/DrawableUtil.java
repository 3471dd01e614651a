/*
 * Offers dp-to-pixel conversion and one lazily built 400x400 blank drawable that is shared across
 * callers.
 */
package io.dcloud.common.adapter.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

	private static BitmapDrawable blankDrawable = null;

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: at density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, truncated
		// to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Drawable getBlankDrawable() {
		if (blankDrawable == null) {
			Bitmap shadowBitmap = Bitmap.createBitmap(400, 400, Config.RGB_565);
			Canvas canvas = new Canvas(shadowBitmap);
			canvas.drawColor(0);
			blankDrawable = new BitmapDrawable(shadowBitmap);
		}
		return blankDrawable;
	}

	public static void recycleBlankDrawable() {
		if (blankDrawable != null) {
			blankDrawable.getBitmap().recycle();
			// Nulling it lets the next getBlankDrawable build a fresh bitmap, but a drawable
			// handed out earlier now holds a recycled bitmap.
			blankDrawable = null;
		}
	}
}
