/*
 * Screen-level tests of the main activity, most of them started through Screens with a fresh
 * PersistentState. They cover the no-connection exit dialog, ad loading, moving between home, user
 * editor and conversation editor, the clean-chat and rate-us menu items, the back-button order,
 * and the ad reload after an interstitial closes. Ads come from the stub InterstitialAd, which
 * loads at once and, on show, reports opened and then closed.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static com.ixriria.chatgeneratorforwhatsapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppChatGeneratorActivityTest {

    @Test
    public void withoutConnectionOnlyQuitIsLeft() {
        // No active network must be set before the activity is built, so that start-up already
        // sees none.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WhatsAppChatGeneratorActivity activity = Robolectric.setupActivity(WhatsAppChatGeneratorActivity.class);
        // The dialog cannot be cancelled, so its yes button, which finishes the activity, is the
        // only way out.
        assertFalse(shadowOf(dialog()).isCancelable());
        assertFalse(activity.isAdLoaded());
        press(dialog(), YES);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withConnectionTheAdLoadsAndNoDialogShows() {
        WhatsAppChatGeneratorActivity activity = start().get();
        // Robolectric's default network is connected, so no dialog is shown and the stub ad is
        // already loaded.
        assertNull(dialog());
        assertTrue(activity.isAdLoaded());
    }

    @Test
    public void homeNextOpensTheUserEditor() {
        WhatsAppChatGeneratorActivity activity = start().get();
        click(activity, R.id.next);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditUserFragment);
    }

    @Test
    public void cleanChatShowsInTheEditorOnlyAndEmptiesTheChat() {
        WhatsAppChatGeneratorActivity activity = start().get();
        ChatGeneratorFragment editor = editor(activity, "Ann");
        write(activity, R.id.mineButton, "hello");
        assertTrue(activity.getOptionsMenu().findItem(R.id.cleanChat).isVisible());
        // Clearing must empty the list adapter. Two backs then lead through the user editor to
        // home, where the item is hidden again.
        shadowOf(activity).clickMenuItem(R.id.cleanChat);
        assertEquals(0, ((android.widget.ListView) editor.getView().findViewById(R.id.chat_list_view)).getAdapter().getCount());
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertFalse(activity.getOptionsMenu().findItem(R.id.cleanChat).isVisible());
    }

    @Test
    public void rateYesOpensTheStoreOnce() {
        WhatsAppChatGeneratorActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.rateUs);
        press(dialog(), NO);
        // Declining must leave no state.data in the files directory.
        assertFalse(new File(activity.getFilesDir(), "state.data").exists());
        shadowOf(activity).clickMenuItem(R.id.rateUs);
        press(dialog(), YES);
        assertEquals("market://details?id=com.ixriria.chatgeneratorforwhatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
        // The singleton is dropped so that rated is read from what was saved.
        PersistentState.instance = null;
        assertTrue(PersistentState.getInstance(activity).getRated());
        android.app.AlertDialog last = dialog();
        // Once rated, the menu item must show no new dialog, so the latest dialog stays the one
        // already answered.
        shadowOf(activity).clickMenuItem(R.id.rateUs);
        assertSame(last, dialog());
    }

    @Test
    public void backReturnsHomeClosesTheEmojiFirstAndAsksBeforeLeaving() {
        WhatsAppChatGeneratorActivity activity = start().get();
        click(activity, R.id.next);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        // Overlay drawing is allowed before the emoji panel is opened in the steps below.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ChatGeneratorFragment editor = editor(activity, "Ann");
        click(activity, R.id.mineButton);
        click(activity, R.id.emojiButton);
        assertTrue(editor.isEmojiVisible());
        // The first back only closes the emoji panel and keeps the editor on screen.
        activity.onBackPressed();
        idle();
        assertFalse(editor.isEmojiVisible());
        assertSame(editor, activity.getSupportFragmentManager().findFragmentById(R.id.container));

        // The next two backs go from editor to user editor to home. At home, back asks first, and
        // only yes finishes the activity.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(dialog(), YES);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedAdLoadsAgainAndTheListenerHearsIt() {
        WhatsAppChatGeneratorActivity activity = start().get();
        final List<String> heard = new ArrayList<String>();
        activity.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                heard.add("opened");
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }

            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }
        });
        // The stub's show() reports opened and then closed. Loaded comes from the ad being loaded
        // again after closing, which leaves isAdLoaded true.
        activity.showInterstitialAd();
        assertEquals(List.of("opened", "closed", "loaded"), heard);
        assertTrue(activity.isAdLoaded());
    }
}
