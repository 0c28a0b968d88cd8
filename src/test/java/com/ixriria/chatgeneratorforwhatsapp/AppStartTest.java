/*
 * Launch smoke test under Robolectric with native graphics. It resolves the launcher intent from
 * the package manager, builds the splash from it, and polls until the splash starts its successor.
 * That successor is built from the captured intent and the main looper is drained. The test then
 * prints the fragment in R.id.container and every visible text, and saves a PNG of the window. The
 * final assertion comes after all output, so a failing run still leaves the dump and the image.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.utils.ScreenshotHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's launcher activity, its 3-second splash, then the
 * screen it opens, which is printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class by the component's name means the test follows whichever activity the
        // manifest marks as launcher; setup takes it through create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The splash must show exactly one non-empty visible text, and it must be the app name.
        assertEquals(List.of(context.getString(R.string.app_name)), texts(splash.getWindow().getDecorView(), new ArrayList<String>()));

        Intent next = null;
        // 200 polls of 50 ms allow 10 s for the 3-second splash. If nothing starts, next stays
        // null and the following line throws.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        WhatsAppChatGeneratorActivity activity = (WhatsAppChatGeneratorActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Draining the main looper runs the posted fragment transactions, so the container holds
        // the fragment actually shown.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Fragment: " + shown.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("Text: " + text);
        }
        Bitmap screen = ScreenshotHelper.captureScreenshot(activity, new ScreenshotHelper.ScreenshotOptions());
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        assertTrue(shown instanceof HomeFragment);
    }

    /**
     * Depth-first walk that collects the texts of shown, non-empty TextViews in child order. A
     * TextView is treated as a leaf, and the same list is filled and returned.
     */
    static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
