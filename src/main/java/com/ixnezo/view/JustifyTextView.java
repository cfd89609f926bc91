/*
 * Draws the text line by line from the TextView's layout instead of calling the normal drawing.
 * Every line except the last of a paragraph is drawn one code point at a time, with an equal gap
 * added after each, so that it fills the content width. When there is no layout yet, the usual
 * TextView drawing is used.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that spreads each wrapped line over the full width (justified text); the last line
 * of each paragraph stays left aligned.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// Colour and drawable state go on the paint here, since super.onDraw is skipped.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		CharSequence text = getText();
		int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			float baseline = layout.getLineBaseline(i) + getPaddingTop();
			boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
			String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
			// Paragraph-ending lines are drawn as they are, with any newline dropped; lines under
			// two characters are too, because they have no gap to divide.
			if (paragraphEnd || drawn.length() < 2) {
				canvas.drawText(drawn, left, baseline, paint);
				continue;
			}
			float lineWidth = paint.measureText(drawn);
			// With 100 px of content, a line measuring 80 px and 5 code points gets a gap of 20 /
			// 4 = 5, so the last character ends at 100.
			float gap = (viewWidth - lineWidth) / (drawn.codePointCount(0, drawn.length()) - 1);
			float x = left;
			// Stepping by code point draws surrogate pairs whole.
			for (int c = 0; c < drawn.length(); c += Character.charCount(drawn.codePointAt(c))) {
				String ch = drawn.substring(c, c + Character.charCount(drawn.codePointAt(c)));
				canvas.drawText(ch, x, baseline, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
