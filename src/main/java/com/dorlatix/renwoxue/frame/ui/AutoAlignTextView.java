/*
 * Draws the text itself, line by line from the TextView's layout, placing each character
 * separately so that every line except a paragraph's last fills the content width. It uses the
 * layout's line breaks and baselines with the current text color and paddings, and falls back to
 * normal drawing until a layout exists.
 */
package com.dorlatix.renwoxue.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的TextView: 除段落最后一行外, 每行把剩余宽度平均分到字符之间
 */
public class AutoAlignTextView extends TextView {

    public AutoAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            float y = top + layout.getLineBaseline(i);
            // 段落的最后一行不拉伸
            boolean lastLine = i == layout.getLineCount() - 1 || line.endsWith("\n");
            // Trailing whitespace, including the newline, is dropped so it is neither drawn nor
            // given a share of the gap.
            line = line.replaceAll("\\s+$", "");
            // Lines of zero or one character are drawn as they are; they would also make the
            // divisor below zero.
            if (lastLine || line.length() < 2) {
                canvas.drawText(line, left, y, paint);
                continue;
            }
            // Example: width 300, text width 280 and 5 characters give gap = 20 / 4 = 5 px after
            // each of the first four characters, so the last one ends at the right edge.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            float x = left;
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
