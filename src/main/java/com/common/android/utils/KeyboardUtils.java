package com.common.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * <b>com.common.android.utils.KeyboardUtils</b> class helps to statically help manipulating soft keyboard for a given view.
 */
public class KeyboardUtils {

	/**
	 * Helper method for hiding the soft keyboard for a given {@link View}
	 */
    public static void hideSoftKeyboard(Context context, View view) {

		// A null view does nothing. The context is only used when a view is given.
		if (view != null) {

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}

    }
}
