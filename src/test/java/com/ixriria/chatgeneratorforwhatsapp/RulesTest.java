/*
 * Unit checks under Robolectric for the helper classes and both chat adapters: ObjectStore
 * storage, sampled bitmap decoding, observer changes made inside an EventCenter post, finding an
 * Activity behind wrapped contexts, PersistentState reload, and the balloon background a recycled
 * row gets. The PersistentState test clears its static instance, so getInstance has to read the
 * saved state again.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.utils.BitmapDecoder;
import com.common.android.utils.ContextHelper;
import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap encoding and decoding run real code, so the decoded sizes
 * checked below are real ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * The application context is not an Activity, which is why findActivity on it must give null.
     */
    private final android.app.Application context = RuntimeEnvironment.getApplication();

    @Test
    public void objectStoreRoundTripsAndGivesNullForWhatIsMissing() throws Exception {
        ObjectStore.savePreference(context, "key", "value");
        assertEquals("value", ObjectStore.loadPreference(context, "key"));
        assertNull(ObjectStore.loadPreference(context, "missing"));
        // This path holds a subdirectory. A path never written loads as null, just as a missing
        // preference key does.
        ObjectStore.saveObjectFile(context, 42, "dir/number.data");
        assertEquals(42, (int) ObjectStore.<Integer>loadFileObject(context, "dir/number.data"));
        assertNull(ObjectStore.loadFileObject(context, "none.data"));
    }

    @Test
    public void bitmapDecoderSamplesByThePowerOfTwoAtOrAboveTheRatio() throws Exception {
        // Both large images come back at a quarter of each side. 2000x1000 gives 500x250, and
        // 750x1500 gives 187x375, where 750 / 4 = 187.5 is truncated. The 100x100 image already
        // fits within 480 and stays whole.
        assertArrayEquals(new int[]{500, 250}, decodedSize(2000, 1000, 480));
        assertArrayEquals(new int[]{187, 375}, decodedSize(750, 1500, 480));
        assertArrayEquals(new int[]{100, 100}, decodedSize(100, 100, 480));
    }

    private int[] decodedSize(int width, int height, int max) throws Exception {
        File file = Screens.image(new File(context.getCacheDir(), width + "x" + height + ".png"), width, height);
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(file.getPath(), max, max);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void eventCenterAppliesChangesMadeDuringAPostAfterIt() {
        final EventCenter center = new EventCenter();
        final List<String> heard = new ArrayList<String>();
        final EventCenter.Observer second = new EventCenter.Observer() {
            @Override
            public void onNotification(int id, Object... args) {
                heard.add("second");
            }
        };
        center.addObserver(new EventCenter.Observer() {
            @Override
            public void onNotification(int id, Object... args) {
                heard.add("first");
                // Changes made inside the callback wait for the post to end. The first post hears
                // only first, and the next post hears only second, since first has been removed by
                // then.
                center.removeObserver(this, 1);
                center.addObserver(second, 1);
            }
        }, 1);
        center.postNotification(1);
        assertEquals(List.of("first"), heard);
        center.postNotification(1);
        assertEquals(List.of("first", "second"), heard);
    }

    @Test
    public void findActivityWalksWrappedContexts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertSame(activity, ContextHelper.findActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(ContextHelper.findActivity(context));
    }

    @Test
    public void persistentStateIsReadBackAfterASave() {
        // Clearing the static instance forces getInstance to build a new object, so the final read
        // shows the flag came back from the saved state and not from memory.
        PersistentState.instance = null;
        PersistentState.getInstance(context).setRated(true);
        PersistentState.getInstance(context).save(context);
        PersistentState.instance = null;
        assertTrue(PersistentState.getInstance(context).getRated());
    }

    @Test
    public void recycledRowsFollowTheFirstAndMoreRule() {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        for (MessageSender sender : new MessageSender[]{MessageSender.OTHER, MessageSender.OTHER, MessageSender.SELF, MessageSender.SELF}) {
            ChatMessage message = new ChatMessage();
            message.setContent(sender.name());
            message.setSender(sender);
            messages.add(message);
        }
        FrameLayout parent = new FrameLayout(context);
        for (android.widget.BaseAdapter adapter : new android.widget.BaseAdapter[]{new ChatMessageAdapter(messages, context), new FinalChatMessageAdapter(messages, context)}) {
            // Row 1's view is reused for row 0 and then for row 1 again, so the background must
            // switch both ways on recycle. The first message of a run takes the plain balloon and
            // a follow-up takes the _ext one. OTHER rows use the outgoing drawables and SELF rows
            // the incoming ones.
            View other = adapter.getView(1, null, parent);
            assertSame(other, adapter.getView(0, other, parent));
            assertBackground(R.drawable.balloon_outgoing_normal, other);
            assertBackground(R.drawable.balloon_outgoing_normal_ext, adapter.getView(1, other, parent));
            View self = adapter.getView(2, null, parent);
            assertBackground(R.drawable.balloon_incoming_normal_ext, adapter.getView(3, self, parent));
            assertBackground(R.drawable.balloon_incoming_normal, adapter.getView(2, self, parent));
        }
    }

    private void assertBackground(int drawable, View row) {
        // Each getDrawable call gives a new Drawable, but drawables from one resource share a
        // ConstantState, so the states are compared rather than the objects.
        assertEquals(context.getDrawable(drawable).getConstantState(), row.findViewById(R.id.messageLayout).getBackground().getConstantState());
    }
}
