/*
 * Drives the app under Robolectric the way a user would. start builds the main activity with a
 * fresh PersistentState. click and press tap a view or a dialog button and then run the main
 * looper. editor and write chain those taps to reach the conversation editor and add a message.
 * Lookups go through the fragment currently in the container, so each call acts on whatever screen
 * the previous step left showing.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Walks the app's screens as a user does, for the tests.
 */
final class Screens {

    static ActivityController<WhatsAppChatGeneratorActivity> start() {
        // Clearing the singleton keeps state from an earlier test from being reused.
        PersistentState.instance = null;
        ActivityController<WhatsAppChatGeneratorActivity> controller = Robolectric.buildActivity(WhatsAppChatGeneratorActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what is posted, fragment animations included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of the fragment on screen. */
    static View shown(WhatsAppChatGeneratorActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static void click(WhatsAppChatGeneratorActivity activity, int id) {
        shown(activity).findViewById(id).performClick();
        idle();
    }

    /** From home to the conversation editor, with the contact's name. */
    static ChatGeneratorFragment editor(WhatsAppChatGeneratorActivity activity, String name) {
        // The first next leaves home for the user editor; the second, after the name is set, moves
        // on to the conversation editor.
        click(activity, R.id.next);
        ((EditText) shown(activity).findViewById(R.id.userNameEditText)).setText(name);
        click(activity, R.id.next);
        return activity.getConversationEditorFragment();
    }

    static void write(WhatsAppChatGeneratorActivity activity, int side, String text) {
        // side is the id of the button that chooses whose message it is, such as R.id.mineButton.
        click(activity, side);
        ((EditText) shown(activity).findViewById(R.id.chat_edit_text1)).setText(text);
        click(activity, R.id.addMessageButton);
    }

    /** A blank picture of that size, written to the file. */
    static File image(File file, int width, int height) throws IOException {
        // Parent directories are made first, so nested file names work.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The new bitmap's pixels are transparent, and because PNG is lossless the quality
            // argument of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static AlertDialog dialog() {
        // Gives null when no alert dialog has been shown, which the tests use to check that none
        // appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
