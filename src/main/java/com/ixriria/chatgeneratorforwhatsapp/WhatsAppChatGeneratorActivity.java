/*
 * Hosts the chat generator screens as fragments and routes back and up presses, menu actions and
 * interstitial ads through one activity. onCreate shows the home fragment, then either blocks the
 * app with a no-internet dialog or sets up an interstitial ad whose listener forwards every event
 * to an optional external AdListener. showFragment and the get...Fragment methods reuse existing
 * fragments by tag, and each shown fragment adds a back stack entry that handleExit later counts.
 * The rate dialog uses PersistentState so it stops appearing once the user has agreed to rate.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.common.android.utils.ContextHelper;
import com.common.android.utils.NetworkChecker;
import com.common.android.utils.StoreLauncher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

public class WhatsAppChatGeneratorActivity extends AppCompatActivity {

    /**
     * Set by a fragment through setCleanChatCallback and invoked when the cleanChat menu item is
     * picked; only the latest one is kept.
     */
    CleanChatCallback cleanChatCallback;
    Menu optionsMenu = null;
    AdRequest adRequest = null;
    InterstitialAd interstitialAd = null;
    /**
     * An optional external listener that receives the interstitial's events after the activity's
     * own listener handles them.
     */
    AdListener adListener = null;
    String className = WhatsAppChatGeneratorActivity.class.getSimpleName();

    /**
     * Returns true without checking anything below API 23 or when context or permissions is null.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * action bar shows an overflow menu even on devices with a hardware menu key. Any failure is
     * only logged.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.d("TAG", ex.getLocalizedMessage());
        }
    }

    /**
     * Returns null when a fragment with this tag exists and passes the isVisible() check, because nothing
     * is committed then. An unknown tag leaves fragment null.
     */
    public Fragment showFragment(String fragmentTag) {
        Fragment fragment = null;
        Fragment existing = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // A fragment already present but not visible is shown again through a new replace.
        if (existing == null || existing.isVisible() == false) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The four animations are, in order: enter, exit, pop enter and pop exit.
            transaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);

            // The get...Fragment methods return the instance already registered under the tag when
            // there is one, so replace reattaches it instead of building a new one.
            switch (fragmentTag) {
                case "EditUserFragmentTag":
                    fragment = getEditUserFragment();
                    break;
                case "HomeFragmentTag":
                    fragment = getHomeFragment();
                    break;
                case "ConversationEditorFragment":
                    fragment = getConversationEditorFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }
            transaction.replace(R.id.container, fragment, fragmentTag);
            // Each call adds one back stack entry. The home fragment shown from onCreate therefore
            // makes the count 1, which handleExit treats as the last screen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        return fragment;
    }

    public void setCleanChatCallback(CleanChatCallback cleanChatCallback) {
        this.cleanChatCallback = cleanChatCallback;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    public void showInterstitialAd() {
        this.interstitialAd.show();
    }

    public void loadAd() {
        // The request is built once and reused for every later load.
        if (adRequest == null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("4F8CB388534D407D5696EF70C481DB58");
            builder.addTestDevice("4D8AF641E65146C38FF08B7C7B6B196C");
            builder.addTestDevice("376486A9BBC52A4A594F1BD44A0A72BE");
            adRequest = builder.build();
        }
        this.interstitialAd.loadAd(adRequest);
    }

    public boolean isAdLoaded() {
        // interstitialAd stays null when onCreate found no connection, and this null check makes
        // that case report false.
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }
        return false;
    }

    public EditUserFragment getEditUserFragment() {
        // Looks up the fragment by the same tag that showFragment uses, and creates a new one only
        // when none is registered.
        EditUserFragment fragment = (EditUserFragment) getSupportFragmentManager().findFragmentByTag("EditUserFragmentTag");
        if (fragment == null) {
            fragment = new EditUserFragment();
        }
        return fragment;
    }

    public HomeFragment getHomeFragment() {
        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragmentTag");
        if (fragment == null) {
            fragment = new HomeFragment();
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the action bar's up button.
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps fragments from being restored, so
        // showFragment below always sets up a fresh home screen.
        super.onCreate(null);

        disablePermanentMenuKey();

        setContentView(R.layout.chat_generator_activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The home fragment is shown before the connection check, so it is already in place under
        // the no-internet dialog.
        showFragment("HomeFragmentTag");

        if (NetworkChecker.isConnected(WhatsAppChatGeneratorActivity.this) == false) {
            showNoInternetDialog();
        } else {

            // The interstitial is created only when a connection is available.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));

            interstitialAd.setAdListener(new AdListener() {
                // After forwarding onAdClosed() or onAdFailedToLoad(int), another ad is requested, so a new one is loading
                // after either event.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    // Reloading here means a closed ad is replaced by a new one without the caller
                    // having to ask.
                    loadAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if (adListener != null) {
                        adListener.onAdFailedToLoad(errorCode);
                    }
                    loadAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    if (adListener != null) {
                        adListener.onAdLeftApplication();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            });

            // The first load starts as soon as the listener is attached.
            loadAd();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_layout, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notification 997 is posted to EventCenter after the base teardown.
        EventCenter.getInstance().postNotification(997);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Items handled here return true; anything else goes to the superclass.
        switch (item.getItemId()) {
            case R.id.rateUs:
                showRateDialog();
                break;
            case R.id.cleanChat:
                // Without a registered callback, Clean chat does nothing.
                if (cleanChatCallback != null) {
                    cleanChatCallback.onCleanChat();
                }
                break;
            case android.R.id.home:
                handleBack();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Notification 998 is posted to EventCenter on every pause.
        EventCenter.getInstance().postNotification(998);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cached so fragments can reach it through getOptionsMenu; it stays null until
        // the first prepare.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public ChatGeneratorFragment getConversationEditorFragment() {
        // The tag "ConversationEditorFragment" must match the one handleExit uses to find the
        // editor.
        ChatGeneratorFragment fragment = (ChatGeneratorFragment) getSupportFragmentManager().findFragmentByTag("ConversationEditorFragment");
        if (fragment == null) {
            fragment = new ChatGeneratorFragment();
        }
        return fragment;
    }

    void handleBack() {
        // Both the back key and the up button end up here.
        handleExit();
    }

    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is the Quit button, which finishes
        // the activity.
        builder.setCancelable(false);

        builder.setTitle(R.string.information);

        builder.setMessage(R.string.no_inet_no_app);

        builder.setInverseBackgroundForced(true);

        builder.setPositiveButton(R.string.quit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    void showRateDialog() {

        final PersistentState state = PersistentState.getInstance(this);

        // Once rated is true, the dialog is never built again.
        if (!state.getRated()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.vote));
            builder
                    .setMessage(getResources().getString(R.string.gplay_vote))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String appPackageName = ContextHelper.getAppPackageName(WhatsAppChatGeneratorActivity.this);
                            // A market: URI and a Play Store web URL are both passed to
                            // StoreLauncher for the package name.
                            StoreLauncher.openStore(WhatsAppChatGeneratorActivity.this, "market://details?id=" + appPackageName, "http://play.google.com/store/apps/details?id=" + appPackageName);
                            state.setRated(true);
                            // Saving straight away keeps the rated flag across restarts.
                            state.save(WhatsAppChatGeneratorActivity.this);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Choosing no leaves rated false, so the dialog appears again the next
                        // time Rate us is picked.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }
    }

    /**
     * When fragmentManager.getBackStackEntryCount() is above 1, the back action stays inside the activity. Otherwise
     * the user must confirm before the activity finishes.
     */
    public void handleExit() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // The editor is found by tag and cast to ChatGeneratorFragment, which provides the
            // emoji panel methods.
            ChatGeneratorFragment editor = (ChatGeneratorFragment) getSupportFragmentManager().findFragmentByTag("ConversationEditorFragment");
            if (editor != null && editor.isVisible()) {
                // An open emoji panel in the editor is closed first. Only the next back action
                // then reaches fragmentManager.popBackStack().
                if (editor.isEmojiVisible()) {
                    editor.hideEmoji();
                } else {
                    fragmentManager.popBackStack();
                }
            } else {
                fragmentManager.popBackStack();
            }
        } else {
            // Reached when the back stack holds at most the home entry.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.dialog_message_exit))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Lets a fragment react to the Clean chat menu item. The activity holds at most one
     * implementation, registered through setCleanChatCallback.
     */
    interface CleanChatCallback {
        public void onCleanChat();
    }
}
