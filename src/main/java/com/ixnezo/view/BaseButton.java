package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

/**
 * A button drawn as a shape (rectangle, rounded rectangle or circle; filled or outlined) in a
 * colour, with an icon in the middle. The pressed state uses the second colour.
 */
public class BaseButton extends View {

	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_ROUND_RECT = 2;
	public static final int SHAPE_CIRCLE = 3;

	public static final int STYLE_STROKE = 1;
	public static final int STYLE_FILL = 2;

	/** Icon size as a part of the button's smaller side. */
	private static final float IMAGE_RATE = 0.6f;

	private int shape = SHAPE_ROUND_RECT;
	private int style = STYLE_FILL;
	private int color;
	private int pressedColor;
	private Drawable image;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public BaseButton(Context context) {
		this(context, null);
	}

	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = context.getResources().getColor(R.color.main_color);
		pressedColor = context.getResources().getColor(R.color.main_blue);
		setClickable(true);
	}

	/** SHAPE_RECT, SHAPE_ROUND_RECT or SHAPE_CIRCLE. */
	public void setShape(int shape) {
		this.shape = shape;
		invalidate();
	}

	/** STYLE_STROKE (outline) or STYLE_FILL. */
	public void setStyle(int style) {
		this.style = style;
		invalidate();
	}

	/** One colour for the normal and pressed states. */
	public void setColor(int color) {
		setColors(color, color);
	}

	public void setColors(int normalColor, int pressedColor) {
		this.color = normalColor;
		this.pressedColor = pressedColor;
		invalidate();
	}

	/** The icon drawn in the middle (0 removes it). */
	public void setImageRid(int resId) {
		image = resId == 0 ? null : getContext().getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		paint.setColor(isPressed() ? pressedColor : color);
		float strokeWidth = Math.max(2f, Math.min(w, h) / 30f);
		if (style == STYLE_STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
		float inset = style == STYLE_STROKE ? strokeWidth / 2f : 0f;
		rect.set(inset, inset, w - inset, h - inset);
		switch (shape) {
		case SHAPE_CIRCLE:
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - inset, paint);
			break;
		case SHAPE_RECT:
			canvas.drawRect(rect, paint);
			break;
		default:
			float r = Math.min(w, h) / 6f;
			canvas.drawRoundRect(rect, r, r, paint);
			break;
		}
		if (image != null) {
			int size = (int) (Math.min(w, h) * IMAGE_RATE);
			int left = (w - size) / 2;
			int top = (h - size) / 2;
			image.setBounds(left, top, left + size, top + size);
			image.draw(canvas);
		}
	}
}
