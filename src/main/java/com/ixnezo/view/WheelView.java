/*
 * Draws a vertical picker over a WheelAdapter and turns it by touch or by animation. Touch moves
 * and scroll animations both feed pixel deltas into moveBy, which keeps offset near zero by
 * stepping currentItem each time more than half an item passes. onDraw then places the items
 * around the centre from currentItem and offset. On release, settle animates the remaining offset
 * back to zero without changing the current item. A new animation, a touch down and setCurrentItem
 * each stop the running animator first, so at most one runs.
 */
package com.ixnezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.airplug.R;
import com.ixnezo.utils.wheel.WheelAdapter;

/**
 * A vertical wheel picker: the items of a WheelAdapter, the current one in the middle between
 * two lines. Dragging turns the wheel item by item; on release it settles on the nearest item.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private boolean cyclic = false;
	private int currentItem = 0;
	/**
	 * Number of rows the measured height is sized for; onDraw also draws one extra row on each
	 * side so items fade in at the edges.
	 */
	private int visibleItems = 5;
	private final int itemHeight;
	/** Drag offset of the items in px, within half an item of the current one. */
	private float offset = 0;
	private float lastY;
	private ValueAnimator animator;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.base_wheel_item_height);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setColor(Color.DKGRAY);
		linePaint.setColor(context.getResources().getColor(R.color.main_color));
		// Line thickness follows the item height but is at least 1 px: an 80 px item gives 2 px
		// lines, a 30 px item gives 1 px.
		linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The current index is clamped again for the new adapter's size, so a shorter list cannot
		// leave it past the end.
		currentItem = clampIndex(currentItem);
		offset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Whether the wheel wraps from the last item to the first. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		stopAnimation();
		currentItem = clampIndex(index);
		offset = 0;
		invalidate();
	}

	/** Index of the item in the middle. */
	public int getCurrentItems() {
		return currentItem;
	}

	/** Turns the wheel by itemsToScroll items (negative: back) over time ms. */
	public void scroll(int itemsToScroll, int time) {
		stopAnimation();
		final float start = offset;
		// A positive itemsToScroll moves the items up, so the target offset is negative: 2 items
		// of 40 px end 80 px up, and moveBy turns that distance into two steps of the current
		// item.
		final float end = -itemsToScroll * itemHeight;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(0, time));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// applied records how much of the path has already gone to moveBy, so each frame
			// passes only the difference; moveBy rebases offset when it steps an item, so writing
			// the target straight into offset would undo those steps.
			private float applied = start;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float target = start + (end - start) * animation.getAnimatedFraction();
				moveBy(target - applied);
				applied = target;
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clampIndex(int index) {
		int n = count();
		if (n == 0) {
			return 0;
		}
		if (cyclic) {
			// The cyclic wrap also handles negatives: with 10 items, -1 becomes ((-1 % 10) + 10) %
			// 10 = 9.
			return ((index % n) + n) % n;
		}
		return Math.max(0, Math.min(n - 1, index));
	}

	/** Moves the items by dy px, stepping the current item each time half an item passes. */
	private void moveBy(float dy) {
		int n = count();
		if (n == 0) {
			return;
		}
		offset += dy;
		// Each time the items are more than half an item down, the previous item becomes current
		// and offset drops by a full item: with a 40 px height, an offset of 25 becomes -15 with
		// the item above current.
		while (offset > itemHeight / 2f) {
			// At the first item of a non-cyclic wheel the offset is held at half an item, so the
			// drag stops there instead of stepping.
			if (!cyclic && currentItem == 0) {
				offset = Math.min(offset, itemHeight / 2f);
				break;
			}
			currentItem = clampIndex(currentItem - 1);
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f) {
			// Mirror of the loop above: at the last item of a non-cyclic wheel the offset stops at
			// minus half an item.
			if (!cyclic && currentItem == n - 1) {
				offset = Math.max(offset, -itemHeight / 2f);
				break;
			}
			currentItem = clampIndex(currentItem + 1);
			offset += itemHeight;
		}
		invalidate();
	}

	private void settle() {
		// Only the offset animates back to zero; moveBy has already made the nearest item current,
		// since offset never stays beyond half an item.
		if (offset != 0) {
			final float start = offset;
			stopAnimation();
			animator = ValueAnimator.ofFloat(start, 0f);
			animator.setDuration(150);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			lastY = event.getY();
			// Stops an enclosing scrolling parent from taking the vertical drag away from the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - lastY);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLen = adapter == null ? 0 : adapter.getMaximumLength();
		// Width is the widest label plus two characters, measured in widths of "0", and never less
		// than four characters.
		int desiredWidth = (int) (textPaint.measureText("0") * Math.max(4, maxLen + 2))
				+ getPaddingLeft() + getPaddingRight();
		int desiredHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int n = count();
		if (n == 0) {
			return;
		}
		// With 5 visible items, half is 3, so indices currentItem-3 to currentItem+3 are drawn.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text is vertically centred on its row position.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = clampIndex(index);
			} else if (index < 0 || index >= n) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// Alpha falls with distance from the centre, scaled to the drawn range and floored at
			// 15%; the middle item at offset 0 is drawn fully opaque.
			float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
			textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance)));
			canvas.drawText(text, centerX, y + baseline, textPaint);
		}
	}
}
