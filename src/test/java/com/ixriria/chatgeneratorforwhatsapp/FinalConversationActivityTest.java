/*
 * Tests the finished chat screen using data saved before the screen is built. startWithChat stores
 * contact "Ann", a 200 by 200 picture turned -90 degrees, and one delivered message from the other
 * side at 8:30, then sets the activity up. The tests check that data in the views and follow the
 * share button to a chooser whose file is a screenshot in Downloads. They also open the input
 * bar's emoji panel and check that, once the activity is destroyed, the panel is detached and the
 * bar is off EventCenter's observers.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageStatus;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalConversationActivityTest {

    /**
     * The chat must be saved before buildActivity runs, which holds because startWithChat does
     * both, in that order.
     */
    private final ActivityController<FinalConversationActivity> controller = startWithChat();
    private final FinalConversationActivity activity = controller.get();

    private static ActivityController<FinalConversationActivity> startWithChat() {
        PersistentData data = new PersistentData();
        data.userName = "Ann";
        data.imageRotation = -90;
        try {
            data.imagePath = Screens.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png"), 200, 200).getPath();
            ChatMessage message = new ChatMessage();
            message.setContent("hello");
            message.setSender(MessageSender.OTHER);
            message.setStatus(MessageStatus.DELIVERED);
            message.setHour(8);
            message.setMinute(30);
            data.messages.add(message);
            ObjectStore.savePreference(RuntimeEnvironment.getApplication(), "WCGPersistentData", data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(FinalConversationActivity.class).setup();
    }

    @Test
    public void showsTheContactAndTheChat() {
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.nameUserTextView)).getText().toString());
        CircleImageView picture = activity.findViewById(R.id.profileImage);
        assertEquals(-90f, picture.getRotation(), 0f);
        assertNotNull(picture.getDrawable());
        ListView list = activity.findViewById(R.id.chat_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("hello", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
        // Hour 8 and minute 30 are shown as "08:30", and a DELIVERED message shows the double
        // tick.
        assertEquals("08:30", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
        assertEquals(activity.getDrawable(R.drawable.ic_double_tick).getConstantState(), ((ImageView) row.findViewById(R.id.user_reply_status)).getDrawable().getConstantState());
        // The back arrow finishes the activity.
        activity.findViewById(R.id.iconArrow).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSavesTheScreenAndOffersIt() throws Exception {
        activity.findViewById(R.id.takeScreenshot).performClick();
        // The chooser arrives later, so the loop polls for up to 5 s, draining the looper each
        // time.
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            Screens.idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file sits directly in Downloads and is as wide as the window's decor view, so
        // it captures the whole screen.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertEquals(activity.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void theInputBarTypesEmojiAndLetsGoWhenTheScreenCloses() {
        // The panel rests on the screen's own window, which needs no overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        EmojiEditText bar = activity.findViewById(R.id.inputBar);
        bar.findViewById(R.id.emojiButton).performClick();
        // The bar keeps its popup in a private field, read here by reflection.
        EmojiPopup popup = ReflectionHelpers.getField(bar, "emojiPopup");
        assertNotNull(popup.getParent());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, ((WindowManager.LayoutParams) popup.getLayoutParams()).type);
        ((GridView) popup.getChildAt(1)).performItemClick(null, 1, 1);
        // Grid position 1 is code point 0x1F601, which goes into the empty field as one surrogate
        // pair.
        assertEquals("\uD83D\uDE01", ((EditText) activity.findViewById(R.id.chat_edit_text)).getText().toString());
        bar.findViewById(R.id.emojiButton).performClick();
        assertNull(popup.getParent());

        // The panel is opened again and left open, so the activity's teardown must remove it from
        // the window.
        bar.findViewById(R.id.emojiButton).performClick();
        controller.pause().stop().destroy();
        assertNull(popup.getParent());
        // observers maps an int key to a list of listeners; none of the lists may still hold the
        // destroyed bar.
        HashMap<Integer, ArrayList<Object>> observers = ReflectionHelpers.getField(EventCenter.getInstance(), "observers");
        for (ArrayList<Object> list : observers.values()) {
            assertFalse(list.contains(bar));
        }
    }
}
