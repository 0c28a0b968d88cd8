package com.ixriria.chatgeneratorforwhatsapp.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;

/**
 * Sets each emoji of a text at a given size, drawn with the system font's glyphs.
 */
public class EmojiFormatter {

    /**
     * @return the text with each emoji drawn at size px and set into the line by fontMetrics; the
     * other characters are left as they are.
     */
    public static CharSequence format(CharSequence text, Paint.FontMetricsInt fontMetrics, int size) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        int i = 0;
        while (i < result.length()) {
            int codePoint = Character.codePointAt(result, i);
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // A variation selector that follows belongs to the emoji.
                if (end < result.length() && result.charAt(end) == '\uFE0F') {
                    end++;
                }
                result.setSpan(new EmojiSpan(fontMetrics, size), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return result;
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    static class EmojiSpan extends ReplacementSpan {

        private final Paint.FontMetricsInt fontMetrics;
        private final int size;

        EmojiSpan(Paint.FontMetricsInt fontMetrics, int size) {
            this.fontMetrics = fontMetrics;
            this.size = size;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null && fontMetrics != null) {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.top = fontMetrics.top;
                fm.bottom = fontMetrics.bottom;
            }
            return size;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint emojiPaint = new Paint(paint);
            emojiPaint.setTextSize(size * 0.8f);
            canvas.drawText(text, start, end, x, y, emojiPaint);
        }
    }
}
