/*
 * Drives the chat editor fragment inside the main activity, opened for the contact "Ann". It
 * checks results through the views, through the fragment's private messages list read by
 * reflection, and through the saved preference. Every test gets a new activity from the field
 * initializers. The cases cover adding messages for either side, the time picker, deleting one
 * row, the emoji panel and its overlay permission, keeping the keyboard height, saving across
 * pause and resume, and generating the chat after the ad.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static com.ixriria.chatgeneratorforwhatsapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageStatus;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiPopup;
import com.ixriria.chatgeneratorforwhatsapp.widgets.SizeNotifierRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatGeneratorFragmentTest {

    /**
     * Field initializers run for each test instance, so each test starts on a new activity. The
     * order matters: editor needs activity, which needs controller.
     */
    private final ActivityController<WhatsAppChatGeneratorActivity> controller = start();
    private final WhatsAppChatGeneratorActivity activity = controller.get();
    private final ChatGeneratorFragment editor = editor(activity, "Ann");

    private ListView list() {
        return shown(activity).findViewById(R.id.chat_list_view);
    }

    private ArrayList<ChatMessage> messages() {
        // Reading the private field by name means renaming it breaks these tests at run time, not
        // at compile time.
        return ReflectionHelpers.getField(editor, "messages");
    }

    private EditText field() {
        return shown(activity).findViewById(R.id.chat_edit_text1);
    }

    @Test
    public void writingAddsDeliveredMessagesOfTheSide() {
        View hint = shown(activity).findViewById(R.id.infomessagecontainer);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Choosing a side hides the hint and shows the edit bar with the default time 12:00.
        click(activity, R.id.mineButton);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, shown(activity).findViewById(R.id.editionLayout).getVisibility());
        assertEquals("12:00", ((TextView) shown(activity).findViewById(R.id.timeText)).getText().toString());
        click(activity, R.id.addMessageButton);
        // Adding with an empty field puts an error on the field and stores nothing.
        assertEquals(activity.getString(R.string.error_no_name_text), field().getError());
        assertEquals(0, messages().size());
        click(activity, R.id.cancelButton);
        assertEquals(View.VISIBLE, shown(activity).findViewById(R.id.userSelectionLayout).getVisibility());

        write(activity, R.id.othersButton, "hi");
        click(activity, R.id.othersButton);
        field().setText("there");
        // Enter in the field adds the message just as the add button does. The stored sender is
        // SELF, the status DELIVERED, and the bar goes back to side selection.
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, messages().size());
        assertEquals("there", messages().get(1).getText());
        assertEquals(MessageSender.SELF, messages().get(1).getSender());
        assertEquals(MessageStatus.DELIVERED, messages().get(1).getStatus());
        assertEquals(View.VISIBLE, shown(activity).findViewById(R.id.userSelectionLayout).getVisibility());

        View first = list().getAdapter().getView(0, null, list());
        View more = list().getAdapter().getView(1, null, list());
        // Row 0 uses the plain incoming balloon and row 1 the _ext one. Constant states are
        // compared because getDrawable returns a new Drawable on each call.
        assertEquals(activity.getDrawable(R.drawable.balloon_incoming_normal).getConstantState(), first.findViewById(R.id.messageLayout).getBackground().getConstantState());
        assertEquals(activity.getDrawable(R.drawable.balloon_incoming_normal_ext).getConstantState(), more.findViewById(R.id.messageLayout).getBackground().getConstantState());
    }

    @Test
    public void theTimePickerSetsTheMessageTime() {
        click(activity, R.id.mineButton);
        click(activity, R.id.timeText);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens in 24-hour mode at the default hour 12.
        assertTrue(shadowOf(picker).getIs24HourView());
        assertEquals(12, shadowOf(picker).getHourOfDay());
        // updateTime(9, 5) followed by the positive button must relabel the time view and stamp
        // the next message; 9 and 5 are padded to "09:05".
        picker.updateTime(9, 5);
        press(picker, YES);
        assertEquals("09:05", ((TextView) shown(activity).findViewById(R.id.timeText)).getText().toString());
        field().setText("late");
        click(activity, R.id.addMessageButton);
        assertEquals("09:05", messages().get(0).getTime());
    }

    @Test
    public void trashRemovesThatMessageOnly() {
        write(activity, R.id.mineButton, "one");
        write(activity, R.id.mineButton, "two");
        // Row views are built straight from the adapter, so pressing row 1's trash button must
        // remove index 1 and keep index 0.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.trashButton).performClick();
        assertEquals(1, messages().size());
        assertEquals("one", messages().get(0).getText());
    }

    @Test
    public void emojiAsksForTheOverlayThenTypesIntoTheMessage() {
        // Without overlay permission, the emoji button opens a dialog whose positive button sends
        // the user to the overlay settings screen instead of showing the panel.
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.mineButton);
        click(activity, R.id.emojiButton);
        press(dialog(), YES);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        field().setText("ab");
        // With the caret between a and b, the emoji must be inserted at the caret, not appended.
        field().setSelection(1);
        click(activity, R.id.emojiButton);
        EmojiPopup popup = ReflectionHelpers.getField(editor, "emojiPopup");
        assertNotNull(popup.getParent());
        GridView grid = (GridView) popup.getChildAt(1);
        // Grid position 0 is code point 0x1F600, whose surrogate pair lands between a and b. Child
        // 0, the backspace key, then removes both chars of the pair in one press.
        grid.performItemClick(null, 0, 0);
        assertEquals("a\uD83D\uDE00b", field().getText().toString());
        popup.getChildAt(0).performClick();
        assertEquals("ab", field().getText().toString());
        // A second press of the emoji button closes the panel, detaching it from the window.
        click(activity, R.id.emojiButton);
        assertNull(popup.getParent());
    }

    @Test
    public void onlyAKeyboardTallerThan50dpIsKept() {
        SizeNotifierRelativeLayout layout = shown(activity).findViewById(R.id.chat_layout);
        // A 50 dp height, even reported twice, is not stored under "kbd_height". A 120 dp height
        // is stored, and the panel then opens at that height.
        layout.sizeChangeListener.onSizeChanged(AndroidUtilities.dp(50));
        layout.sizeChangeListener.onSizeChanged(AndroidUtilities.dp(50));
        assertFalse(App.getInstance().getSharedPreferences("emoji", 0).contains("kbd_height"));
        layout.sizeChangeListener.onSizeChanged(AndroidUtilities.dp(120));
        assertEquals(AndroidUtilities.dp(120), App.getInstance().getSharedPreferences("emoji", 0).getInt("kbd_height", 0));

        ShadowSettings.setCanDrawOverlays(true);
        click(activity, R.id.mineButton);
        click(activity, R.id.emojiButton);
        EmojiPopup popup = ReflectionHelpers.getField(editor, "emojiPopup");
        assertEquals(AndroidUtilities.dp(120), popup.getLayoutParams().height);
    }

    @Test
    public void theChatIsKeptWhenTheScreenComesBack() {
        write(activity, R.id.mineButton, "kept");
        controller.pause().resume();
        idle();
        assertEquals(1, list().getAdapter().getCount());
        // Pausing writes the whole chat under "WCGPersistentData" and resuming rebuilds the list,
        // so both the adapter and the stored copy must hold the one message.
        PersistentData saved = ObjectStore.loadPreference(activity, "WCGPersistentData");
        assertEquals("kept", saved.messages.get(0).getText());
    }

    @Test
    public void generateWarnsWithoutMessagesThenShowsTheAdAndTheChat() throws Exception {
        // With no messages, generate only shows a warning dialog.
        click(activity, R.id.generateChatButton);
        assertEquals(activity.getString(R.string.no_messages_to_generate), shadowOf(dialog()).getMessage().toString());

        write(activity, R.id.mineButton, "done");
        // The warning dialog is kept so the loop below can wait for a newer dialog to replace it.
        android.app.AlertDialog empty = dialog();
        click(activity, R.id.generateChatButton);
        // While the ad loads, a dialog fragment tagged "dialog" is shown. The loop waits up to 5
        // s, draining the looper each time, for the next alert.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        for (int i = 0; i < 100 && dialog() == empty; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // In the alert after the ad the negative button is disabled, so only the positive one
        // leads on to FinalConversationActivity.
        assertFalse(dialog().getButton(NO).isEnabled());
        assertTrue(dialog().getButton(YES).isEnabled());
        press(dialog(), YES);
        assertEquals(FinalConversationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isAdLoaded());
    }
}
