package com.common.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * <b>com.common.android.utils.StoreLauncher</b> class opens an app's store page.
 */
public class StoreLauncher {

	/**
	 * Opens the store link, or the web link when nothing can open the store link.
	 */
	public static void openStore(Context context, String storeUri, String webUri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
		}
	}
}
