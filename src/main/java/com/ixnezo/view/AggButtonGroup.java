/*
 * Lays out its TextView children as equal-width segmented buttons in one row. Each child gets
 * state-based text colours and a rounded or square background. onLayout styles and positions the
 * children when the bounds change and there are at least two. The first pass that gets past that
 * check also tags each child with its index and attaches one shared click listener. Taps select a
 * single button and are reported to the OnAggButtonClickListener.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.ViewUtils;

public class AggButtonGroup extends ViewGroup {
	private int stokeColor = 0xffb7b7b7;
	private int selectedSolidColor = 0xff38b4e8;
	private int normalSolidColor = 0xffffffff;
	private int normalTxtColor = 0xff828282;
	private OnAggButtonClickListener listener;

	
	public AggButtonGroup(Context context) {
		this(context, null);
	}

	public AggButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}
	
	private void initData(Context context, AttributeSet attrs) {
	}



	public int getStokeColor() {
		return stokeColor;
	}



	public void setStokeColor(int stokeColor) {
		this.stokeColor = stokeColor;
	}



	public int getSelectedSolidColor() {
		return selectedSolidColor;
	}



	public void setSelectedSolidColor(int selectedSolidColor) {
		this.selectedSolidColor = selectedSolidColor;
	}



	public int getNormalSolidColor() {
		return normalSolidColor;
	}



	public void setNormalSolidColor(int normalSolidColor) {
		this.normalSolidColor = normalSolidColor;
	}



	public int getNormalTxtColor() {
		return normalTxtColor;
	}



	public void setNormalTxtColor(int normalTxtColor) {
		this.normalTxtColor = normalTxtColor;
	}



	public void clearSelected() {
		setSelectedBtn(-1);
	}

	/**
	 * Selects at most one child. An index of -1 or one out of range deselects all.
	 * setSelected(true) is skipped when the target is already selected.
	 */
	public void setSelectedBtn(int index) {
		View v = null;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			v = getChildAt(i);
			if (i != index) {
				v.setSelected(false);
			} else if(!v.isSelected()){
				v.setSelected(true);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int n = getChildCount();
			// With fewer than two children nothing is laid out. The click listeners are not
			// attached either, because this returns before that block.
			if (n < 2) {
				return;
			}
			int w = r - l;
			int h = b - t;
			// Integer division leaves any remainder empty at the right. For example, w 301 with n
			// 3 gives buttons 100 wide.
			int btnW = w / n;
			int leftSize = 0;
			TextView child = null;

			float[] corn;
			// Half the height makes the outer ends semicircular. For example, h 60 gives radius 30
			// and a text size of 20px.
			int corRa = h / 2;
			for (int i = 0; i < n; i++) {
				// Every child must be a TextView, or this cast throws.
				child = (TextView) getChildAt(i);
				child.setTextColor(ViewUtils.buildColorStateListDrawable(0xff888888, 0xffffffff, 0xffcccccc, normalTxtColor));
				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, h/3);
				GradientDrawable gdSelected = new GradientDrawable();
				GradientDrawable gdNormal = new GradientDrawable();
				// only the outer ends of the group get rounded corners
				corn = new float[8];

				// The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
				// Middle buttons keep all zeros and so are square.
				if (i == 0) {
					corn[0] = corRa;
					corn[1] = corRa;
					corn[2] = 0;
					corn[3] = 0;
					corn[4] = 0;
					corn[5] = 0;
					corn[6] = corRa;
					corn[7] = corRa;
				} else if (i == n - 1) {
					corn[0] = 0;
					corn[1] = 0;
					corn[2] = corRa;
					corn[3] = corRa;
					corn[4] = corRa;
					corn[5] = corRa;
					corn[6] = 0;
					corn[7] = 0;
				}
				gdSelected.setCornerRadii(corn);
				gdNormal.setCornerRadii(corn);
				gdSelected.setColor(selectedSolidColor);
				gdSelected.setStroke(1, stokeColor);
				gdNormal.setColor(normalSolidColor);
				gdNormal.setStroke(1, stokeColor);
				child.setBackgroundDrawable(ViewUtils.buildStateListDrawable(gdNormal,gdSelected, null, gdNormal));
				// Each child is measured to the exact slot size before being placed, so its
				// content fits the button width.
				child.measure(MeasureSpec.makeMeasureSpec(btnW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				child.layout(leftSize, 0, leftSize + btnW, h);
				leftSize += btnW;
			}
		}
		// This runs once, since onClickListener stays set afterwards. Children added later get no
		// tag or listener.
		if (onClickListener == null) {
			onClickListener = new OnClickListener() {
				public void onClick(View v) {
					// The tag holds the child's position, set in the loop below.
					int index = (Integer) v.getTag();
					setSelectedBtn(index);
					if (listener != null) {
						listener.onItemClickListner(v.getId(), index);
					}
				}
			};
			int n = getChildCount();
			View v;
			for (int i = 0; i < n; i++) {
				v = getChildAt(i);
				v.setTag(i);
				v.setOnClickListener(onClickListener);
			}
		}
	}

	private OnClickListener onClickListener;

	public void setOnItemClickListener(OnAggButtonClickListener listener) {
		this.listener = listener;
	}

	public interface OnAggButtonClickListener {
		void onItemClickListner(int viewId, int index);
	}

	/**
	 * Enables or disables every child together with the group.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int j = getChildCount();
		for (int i = 0; i < j; i++) {
			View v = getChildAt(i);
			v.setEnabled(enabled);
		}
	}
}
