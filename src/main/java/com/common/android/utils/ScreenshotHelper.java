package com.common.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * <b>com.common.android.utils.ScreenshotHelper</b> class captures what an activity shows.
 */
public class ScreenshotHelper {

	public static class ScreenshotOptions {
	}

	/**
	 * @return a {@link Bitmap} of the activity window's decor view, drawn at its size.
	 */
	public static Bitmap captureScreenshot(Activity activity, ScreenshotOptions options) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
