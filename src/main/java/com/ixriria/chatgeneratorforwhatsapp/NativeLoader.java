/*
 * Loads the native library "chat.4" at most once per process, trying in turn the copy in the app's
 * native library directory, a copy previously extracted to files/lib, a fresh extraction from the
 * APK for the device's ABI, and finally System.loadLibrary. The loaded flag records success, and
 * the method is synchronized so concurrent callers do not extract at the same time. Each failure
 * is logged and leads to the next step; a final failure leaves the flag false so a later call
 * tries again.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLoader {

    private static volatile boolean loaded = false;

    public static synchronized void loadLibrary(Context context){
        if(loaded){
            return;
        }

        try{


            // Chooses the APK's lib folder from Build.CPU_ABI; any ABI not listed, such as
            // arm64-v8a, falls back to armeabi.
            String folder = "armeabi";
            try {
                if (Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a")) {
                    folder = "armeabi-v7a";
                } else if (Build.CPU_ABI.equalsIgnoreCase("armeabi")) {
                    folder = "armeabi";
                } else if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
                    folder = "x86";
                } else if (Build.CPU_ABI.equalsIgnoreCase("mips")) {
                    folder = "mips";
                } else {
                    folder = "armeabi";
                }
            } catch (Exception e) {
                Log.e("ChatGenForWhatsapp", e.getMessage());
                folder = "armeabi";
            }
            // A Java os.arch containing "686", such as i686, forces x86 whatever CPU_ABI reported.
            String javaArch = System.getProperty("os.arch");
            if (javaArch != null && javaArch.contains("686")) {
                folder = "x86";
            }

            File nativeLibDir = getNativeLibDir(context);


            if(nativeLibDir != null) {
                // Checked first so that loadLibrary is only tried when the installed file is
                // present.
                File installedLibFile = new File(nativeLibDir, "libchat.4.so");
                if(installedLibFile.exists()){
                    try {
                        System.loadLibrary("chat.4");
                        loaded = true;
                        return;
                    }catch (Error e){
                        Log.e("ChatGenForWhatsapp",e.getMessage());
                    }
                }
            }

            File destLocalFile = new File(context.getFilesDir(), "lib");
            destLocalFile.mkdirs();

            // The extracted copy uses a distinct file name from the installed library.
            File destLocalFileTmp = new File(destLocalFile, "libchat.4loc.so");
            if(destLocalFileTmp.exists()){
                try {
                    System.load(destLocalFileTmp.getAbsolutePath());
                    loaded = true;
                    return;
                }catch (Error e){
                    Log.e("ChatGenForWhatsapp",e.getMessage());
                    // A copy that fails to load is deleted so the extraction below writes a new
                    // one.
                    destLocalFileTmp.delete();
                }
            }

            // A copy that was extracted but did not load goes on to the System.loadLibrary fallback.
            if(extractAndLoad(context, destLocalFile, destLocalFileTmp, folder) && loaded){
                return;
            }




        } catch (Throwable e) {
            e.printStackTrace();
        }

        try{
            System.loadLibrary("chat.4");
            loaded = true;
        }catch (Error e){
            Log.e("ChatGenForWhatsapp",e.getMessage());
            return;
        }
    }

    /**
     * Returns false only if extraction threw; it returns true after writing the file even when
     * System.load failed, which is why the caller also checks loaded.
     */
    private static boolean extractAndLoad(Context context, File destLocalFile, File destLocalFileTmp, String folder){
        ZipFile zipFile = null;
        InputStream stream = null;
        OutputStream out = null;
        try {

            try{
                // Empties the target directory first; if listFiles returns null, the resulting
                // exception is caught and logged here and extraction goes on.
                File[] files = destLocalFile.listFiles();
                for(File f : files){
                    f.delete();
                }
            }catch(Exception ex){
                Log.e("ChatGenForWhatsapp",ex.getMessage());
            }

            // The installed APK is read as a zip archive.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);

            // Looks up the entry lib/<folder>/libchat.4.so, e.g. lib/x86/libchat.4.so.
            ZipEntry entry = zipFile.getEntry("lib/" + folder + "/libchat.4.so");
            if (entry == null) {
                throw new Exception("Unable to find file in apk:" + "lib/" + folder + "/chat.4");
            }

            stream = zipFile.getInputStream(entry);

            out = new FileOutputStream(destLocalFileTmp);
            byte[] buf = new byte[4096];
            int len;
            while ((len = stream.read(buf)) > 0) {
                Thread.yield();
                out.write(buf, 0, len);
            }
            // Closed before loading so every byte is on disk; the second close in finally is
            // caught if it throws.
            out.close();


            // These File permission setters exist from API 9; false opens read and execute to all
            // users, while write is set for the owner only.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                destLocalFileTmp.setReadable(true, false);
                destLocalFileTmp.setExecutable(true, false);
                destLocalFileTmp.setWritable(true);
            }



            try {
                System.load(destLocalFileTmp.getAbsolutePath());
                loaded = true;
            }catch (Error e){
                Log.e("ChatGenForWhatsapp",e.getMessage());
            }

        } catch (Exception e){
            Log.e("ChatGenForWhatsapp",e.getMessage());
            return false;
        } finally {
            if(out != null){
                try {
                    out.close();
                }catch (Exception e){
                    Log.e("ChatGenForWhatsapp",e.getMessage());
                }
            }
            if(stream != null){
                try {
                    stream.close();
                }catch (Exception e){
                    Log.e("ChatGenForWhatsapp",e.getMessage());
                }
            }
            if(zipFile != null){
                try {
                    zipFile.close();
                }catch (Exception e){
                    Log.e("ChatGenForWhatsapp",e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Reads ApplicationInfo.nativeLibraryDir by reflection and falls back to <dataDir>/lib when
     * that fails; returns null unless the result is an existing directory.
     */
    private static File getNativeLibDir(Context context){

        File f = null;
        if (context != null) {
            try {
                f = new File((String) ApplicationInfo.class.getField("nativeLibraryDir").get(context.getApplicationInfo()));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (f == null) {
            f = new File(context.getApplicationInfo().dataDir, "lib");
        }
        if (f != null && f.isDirectory()) {
            return f;
        }
        return null;
    }

}
