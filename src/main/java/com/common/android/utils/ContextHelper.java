package com.common.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * <b>com.common.android.utils.ContextHelper</b> class helps to statically help manipulating a given {@link Context}.
 *
 * <ul>
 * <li>{@code getAppPackageName(Context)}</li>
 * <li>{@code findActivity(Context) -> Activity}</li>
 * </ul>
 *
 */
public class ContextHelper {

	/**
	 * Returns the package name of the app holding the given {@link Context} as a <tt>String</tt>
	 *
	 * @param context
	 *            the given {@link Context}
	 *
	 * @return the package name of the app as a {@link String}
	 */
	public static String getAppPackageName(Context context) {

		return context.getPackageName();

	}

	/**
	 * <p>
	 * Finds the first {@link Activity} based on a {@link Context}, walking down
	 * the chain of wrapped base contexts.
	 * </p>
	 *
	 * @param context
	 *            the given {@link Context}
	 * @return the designated {@link Activity} object, or null if none is found
	 */
	public static Activity findActivity(Context context) {
		Context iteratorContext = context;
		// The walk ends at the first Activity or at the first context that is not a
		// ContextWrapper. A null base context ends it too, because null is never an instance of
		// either type.
		while (!(iteratorContext instanceof Activity) && iteratorContext instanceof ContextWrapper) {
			iteratorContext = ((ContextWrapper) iteratorContext).getBaseContext();
		}
		// Returns null for application or service contexts, so callers must check the result
		// before use.
		return iteratorContext instanceof Activity ? (Activity) iteratorContext : null;
	}
}
