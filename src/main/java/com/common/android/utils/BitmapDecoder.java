package com.common.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * <b>com.common.android.utils.BitmapDecoder</b> class takes over the role to decode images from a file path.
 */
public class BitmapDecoder {


	/**
	 * decodes and resizes a decoded {@link Bitmap} image on the fly.
	 *
	 * @param pathName
	 * 		the picture's absolute path
	 * @param maxWidth
	 * 		the maximum Width of the decoded bitmap
	 * @param maxHeight
	 * 		the maximum Height of the decoded bitmap
	 *
	 * @return a {@link Bitmap} decoded, sampled and resized image as a {@link Bitmap}
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int maxWidth, int maxHeight) {

		// first decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
		int inSampleSize = 1;

		// RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

        // For example, a 2000x1000 image with a 480x480 limit gives round(1000/480) = 2. Its
        // sampled width of 2000/2 = 1000 is still above 480, so the size becomes round(4.17) = 4.
        if (height > maxHeight)
            inSampleSize = Math.round((float) height / (float) maxHeight);

        // If the sampled width is still larger than allowed,
        // sample by the width instead.
		final int sampleWidth = width / inSampleSize;
        if (sampleWidth > maxWidth)
            inSampleSize = Math.round((float) width / (float) maxWidth);

		// Use the power of 2 at or above the calculated sample size.
		double exponent = (Math.log(inSampleSize) / Math.log(2));
		int floored = (int)exponent;
        // The floored power is raised by one only when it falls short, so 4 stays 4, 3 becomes 4
        // and 1 stays 1: an image that already fits is decoded at full size.
        options.inSampleSize = (int) Math.pow(2, (int) Math.pow(2, floored) < inSampleSize ? floored + 1 : floored);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
    }

}
