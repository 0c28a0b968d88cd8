/*
 * Keeps screen metrics and small helpers for the app. Density and display size are read from the
 * App instance once, when the class first loads, and runOnUiThread posts through App.handler. Both
 * reach state set in App.onCreate, so the class must not be used before that has run.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class AndroidUtilities
{
    public static float density = 1;
    public  static int lastInset = 0;
    static public Point displaySize = new Point();

    static{
        density = App.getInstance().getResources().getDisplayMetrics().density;
        updateDisplaySize();
    }


    /**
     * Utility method to convert a value on dp to actual px depending on device density
     */
    public static int dp(float value)
    {
        // Rounds up: at density 1.5, dp(10.2) is ceil(15.3) = 16 px, and any positive value gives
        // at least 1 px.
        return  (int)Math.ceil(density * value);
    }

    public static native void loadBitmap(String path, android.graphics.Bitmap bitmap, int scale, int width, int height, int stride);

    public static int getStableInsetBottom(View view) {
        // Reads hidden fields by reflection. It returns 0 below API 21, for a null view, for a
        // detached view (mAttachInfo null), or when any reflective step throws.
        if (view == null || Build.VERSION.SDK_INT < 21) {
            return 0;
        }
        try {
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(view);
            if (attachInfo != null) {
                Field stableInsets = attachInfo.getClass().getDeclaredField("mStableInsets");
                stableInsets.setAccessible(true);
                Rect rect = (Rect)stableInsets.get(attachInfo);
                return rect.bottom;
            }
        } catch (Exception  ignored) {

        }
        return 0;
    }

    public static void updateDisplaySize() {
        try {
            WindowManager manager = (WindowManager) App.getInstance().getSystemService(Activity.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    // Old APIs use the separate width and height getters; newer ones fill the
                    // shared point in place.
                    if(Build.VERSION.SDK_INT < 13) {
                        displaySize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(displaySize);
                    }

                }
            }
        } catch (Exception e) {

        }
    }


    public static void runOnUiThread(Runnable runnable) {
        runOnUiThreadDelayed(runnable, 0);
    }
    public static void runOnUiThreadDelayed(Runnable runnable, long delayed) {
        // A zero delay still posts to the handler, so the runnable runs later even when called on
        // the UI thread.
        if(delayed == 0) {
            App.handler.post(runnable);
        } else {
            App.handler.postDelayed(runnable, delayed);
        }
    }

    public static boolean copyStream(InputStream input, File file) throws IOException {
        byte[] buffer = new byte[4096];
        OutputStream output = new FileOutputStream(file);
        int count;
        try {
            // Copies 4096-byte chunks until read returns 0 or -1. Only the output is closed here;
            // the input stays with the caller, and the result is always true.
            while ((count = input.read(buffer)) > 0) {
                Thread.yield();
                output.write (buffer, 0, count);
            }
        } finally {
            output.close();
        }
        return true;
    }
}
