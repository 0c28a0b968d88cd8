package com.common.android.utils;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * <b>com.common.android.utils.FileUtils</b> class helps to statically help manipulating local files on application storage.
 */
public class FileUtils {

	/**
	 * Returns the application file system directory path as a {@link String}.
	 *
	 * @param context
	 *            the given {@link Context} belonging to the current application
	 * @return the application file system directory path as a {@link String}.
	 */
	public static String getFilesDirPath(Context context) {
		// Any Context can be passed here. The result is the app's private files directory.
		return new ContextWrapper(context).getFilesDir().getPath();
	}

	/**
	 * Check if the given file path points to an existing regular file.
	 *
	 * @param filePath
	 *            the file path as a {@link String}
	 *
	 * @return true if the file exists and represents a regular file (not a
	 *         directory...).
	 */
	public static boolean isRegularFile(String filePath) {
		// A relative path resolves against the process working directory.
		final File file = new File(filePath);
		// Any existing entry that is not a directory counts, not only regular files.
		return file.exists() && !file.isDirectory();
	}

	/**
	 * Check if the given file path points to an existing regular directory.
	 *
	 * @param dirPath
	 *            the directory path as a {@link String}
	 *
	 * @return true if the directory exists and really is one.
	 */
	public static boolean isDirectory(String dirPath) {
		final File file = new File(dirPath);
		return file.exists() && file.isDirectory();
	}

}
