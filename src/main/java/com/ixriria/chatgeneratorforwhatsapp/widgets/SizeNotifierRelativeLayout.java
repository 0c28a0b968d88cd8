package com.ixriria.chatgeneratorforwhatsapp.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixriria.chatgeneratorforwhatsapp.AndroidUtilities;

/**
 * RelativeLayout that reports the soft keyboard's height to its listener after each layout.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    private final Rect rect = new Rect();
    public SizeChangeListener sizeChangeListener;

    public interface SizeChangeListener {
        void onSizeChanged(int keyboardHeight);
    }

    public SizeNotifierRelativeLayout(Context context) {
        super(context);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sizeChangeListener != null) {
            // What the window's visible frame leaves out of the root view, less the status bar and
            // the navigation bar, is the keyboard.
            getWindowVisibleDisplayFrame(rect);
            int usableHeight = getRootView().getHeight() - AndroidUtilities.lastInset - AndroidUtilities.getStableInsetBottom(this);
            sizeChangeListener.onSizeChanged(Math.max(0, usableHeight - rect.height()));
        }
    }
}
