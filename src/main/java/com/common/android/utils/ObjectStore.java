package com.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <b>com.common.android.utils.ObjectStore</b> class helps to statically load and save objects to persistent services.
 * <p/>
 * <ul>
 * <li>{@code loadFileObject(Context, String) -> Object}</li>
 * <li>{@code savePreference(Context, String, Serializable) -> void}</li>
 * <li>{@code loadPreference(Context, String) -> Object}</li>
 * <li>{@code hasPreference(Context, String) -> boolean}</li>
 * </ul>
 */
public class ObjectStore {

    /**
     * Save into the application's preferences, with a given preference name, a serializable object.
     *
     * @throws IOException
     */
    public static void savePreference(Context context, String preferenceName,
                                      Serializable obj) throws IOException {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        // The object is stored as Base64 text because preferences hold only primitives and
        // strings.
        e.putString(preferenceName, serializeToBase64(obj));
        // commit() writes synchronously on the calling thread.
        e.commit();
    }

    /**
     * Load from the application's preferences, with a given preference name, an
     * object if it exists.
     */
    public static <T> T loadPreference(Context context, String preferenceName) {
        // Returns null when the key is missing or the stored value cannot be read back. Failures
        // are only printed.
        T ret = null;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (hasPreference(context, preferenceName)) {
            try {
                // The cast to T is unchecked. A stored object of another type fails only where the
                // caller uses the result.
                ret = ObjectStore.<T>deserializeFromBase64(prefs.getString(preferenceName, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean hasPreference(Context context, String preferenceName) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // This checks only that the key is present, not that its value deserializes.
        return prefs.contains(preferenceName);
    }


    /**
     * Load, from the internal application filesystem, a given file name, an
     * object if it exists.
     */
    public static <T> T loadFileObject(Context context, String fileName) {
        // Returns null when the file is missing or is a directory, or when reading throws
        // IOException.
        T ret = null;
        try {
            String fileDir = FileUtils.getFilesDirPath(context) + File.separatorChar + fileName;
            if (FileUtils.isRegularFile(fileDir)) {
                ret = readObjectFile(fileDir);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return ret;
    }

    /**
     * Saves into the internal application filesystem, a given file name, an
     * object.
     *
     * @throws IOException
     */
    public static void saveObjectFile(Context context, Serializable obj, String fileName) throws IOException {
        // The path is built the same way as in loadFileObject, so a name saved here loads back
        // with that method.
        writeObjectFile(FileUtils.getFilesDirPath(context) + File.separatorChar + fileName, obj);
    }

    /**
     * Reads a file filePath representing a serialized object. If no io problems
     * occur it will return the givent serialized object in memory.
     *
     * @param filePath
     *            the file path as a {@link String}
     * @return the deserialized object.
     * @throws IOException
     */
    public static <T> T readObjectFile(String filePath) throws IOException {
        // Returns null if the class of the stored object cannot be found. Other I/O errors
        // propagate to the caller.
        T object = null;
        FileInputStream fis = new FileInputStream(filePath);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            object = (T) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            fis.close();
        }

        return object;
    }

    /**
     * Writes a given object obj to the filesystem file fileName.
     *
     * @param filePath
     *            the file path as a {@link String}
     * @param obj
     *            the given object to serialize in memory and save to the file
     *            system.
     * @throws IOException
     *
     */
    public static void writeObjectFile(String filePath, Serializable obj)
            throws IOException {

        // getParent is null for a bare name with no separator, and then no directory is created.
        String parentDir = new File(filePath).getParent();

        // mkdirs creates every missing ancestor. If that fails, opening the stream below throws
        // FileNotFoundException.
        if (!(parentDir == null || FileUtils.isDirectory(parentDir)))
            new File(parentDir).mkdirs(); // If the parent dir(s) don't exist, create them.

        // Opening the stream truncates an existing file, so the previous object is replaced.
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Transform a serializable object o into a Base64 presentation.
     *
     * @param o
     *            the object to serialize.
     * @return a Base64 String representation of the given object.
     * @throws IOException
     */
    public static String serializeToBase64(Serializable o) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        // Closing flushes the object stream's buffered data into baos. Reading the bytes before
        // this would give an incomplete stream.
        oos.close();

        byte[] bytes = baos.toByteArray();
        // DEFAULT inserts line breaks into the output. Decoding with DEFAULT accepts them.
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    /**
     * Deserialize a Base64 String presentation of the serializable result.
     *
     * @param s
     *            the given String to deserialize.
     * @return the deserialized object.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static <T> T deserializeFromBase64(String s) throws IOException,
            ClassNotFoundException {
        // Malformed Base64 throws IllegalArgumentException, which loadPreference catches as
        // Exception.
        byte[] bytes = Base64.decode(s, Base64.DEFAULT);

        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(bytes));
        @SuppressWarnings("unchecked")
        T result = (T) ois.readObject();
        ois.close();

        return result;
    }

}
