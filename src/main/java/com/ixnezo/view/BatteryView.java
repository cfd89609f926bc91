/*
 * Draws a battery outline with a small cap on its right and a coloured bar inside whose width
 * follows the power level. setPower clamps and stores the level and redraws, and onDraw works out
 * all the sizes again from the view's current width and height on every pass.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

/**
 * A battery icon filled to the given power (0-100 %): green, red below 20 %.
 */
public class BatteryView extends View {

	private static final int LOW_POWER = 20;

	private int power = 100;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(context.getResources().getColor(R.color.gray_black));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setPower(int power) {
		// Clamping to 0..100 keeps the bar between zero width and the full inner width, so 150
		// draws as 100 and -5 as 0.
		this.power = Math.max(0, Math.min(100, power));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 32 by 16 dp by default; resolveSize lets an exact or at-most size from the
		// parent win.
		setMeasuredDimension(resolveSize((int) (32 * density), widthMeasureSpec),
				resolveSize((int) (16 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float stroke = Math.max(1f, h / 12f);
		framePaint.setStrokeWidth(stroke);
		// For a 64 by 32 px view, the stroke is about 2.67, the cap is about 5.33 wide and spans
		// the middle third of the height, and the bar is inset by twice the stroke, so its full
		// width is 48 and 50 % fills 24 px.
		float capWidth = w / 12f;
		float bodyRight = w - capWidth;
		rect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, h - stroke / 2);
		canvas.drawRoundRect(rect, stroke, stroke, framePaint);
		fillPaint.setColor(framePaint.getColor());
		canvas.drawRect(bodyRight, h / 3f, w, h * 2f / 3f, fillPaint);
		fillPaint.setColor(getResources().getColor(power < LOW_POWER ? R.color.red : R.color.green));
		float inner = stroke * 2;
		float fullWidth = bodyRight - 2 * inner;
		rect.set(inner, inner, inner + fullWidth * power / 100f, h - inner);
		canvas.drawRect(rect, fillPaint);
	}
}
