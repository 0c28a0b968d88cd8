/*
 * Builds an emoji keyboard as a vertical LinearLayout: a backspace button aligned right, above a
 * grid filled from a static table of 80 single-code-point strings. Taps on either are forwarded to
 * one listener; while it is unset they are ignored. The popup never adds itself to a window, so
 * its owner does that. dismiss removes it from the WindowManager only when it has a parent, so
 * calling it twice, or before the popup is shown, does nothing.
 */
package com.ixriria.chatgeneratorforwhatsapp.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixriria.chatgeneratorforwhatsapp.AndroidUtilities;
import com.ixriria.chatgeneratorforwhatsapp.R;

/**
 * Emoji keyboard: a backspace key over a grid of the Unicode emoticons, shown in its own window.
 */
public class EmojiPopup extends LinearLayout {

    /**
     * 0x1F64F - 0x1F600 + 1 = 80 slots, one for each code point of that range.
     */
    static final String[] EMOJI = new String[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < EMOJI.length; i++) {
            // Character.toChars gives a surrogate pair for these supplementary code points, so
            // each string is two chars long; entry 0 is U+1F600 and entry 1 is U+1F601.
            EMOJI[i] = new String(Character.toChars(0x1F600 + i));
        }
    }

    private final GridView grid;
    private EmojiPopupListener listener;

    public interface EmojiPopupListener {
        void onEmojiSelected(String emoji);

        void onBackspace();
    }

    public EmojiPopup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF0F0F0);

        Button backspace = new Button(context);
        backspace.setText(R.string.delete);
        backspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackspace();
                }
            }
        });
        LayoutParams backspaceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.RIGHT;
        addView(backspace, backspaceParams);

        grid = new GridView(context);
        grid.setColumnWidth(AndroidUtilities.dp(44));
        grid.setNumColumns(GridView.AUTO_FIT);
        // Adapter positions equal EMOJI indices, which the item click listener below relies on to
        // pick the string.
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJI));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiSelected(EMOJI[position]);
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height left under the backspace button, so
        // the popup's own height decides how many rows show.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setListener(EmojiPopupListener listener) {
        this.listener = listener;
    }

    public void invalidateViews() {
        grid.invalidateViews();
    }

    /**
     * Takes the popup off the window it was added to.
     */
    public void dismiss() {
        // The parent is non-null only while the popup is attached, which keeps removeViewImmediate
        // from being called on a view that is not in the window.
        if (getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(this);
        }
    }
}
