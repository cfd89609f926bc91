package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is tinted by a colour state list (for example one colour when
 * selected, another otherwise). Without a list the image keeps its own colours.
 */
public class FreeTintImageViewLib extends ImageView {

	private ColorStateList tint;

	public FreeTintImageViewLib(Context context) {
		super(context);
	}

	public FreeTintImageViewLib(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreeTintImageViewLib(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setColorStateList(ColorStateList tint) {
		this.tint = tint;
		updateTint();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTint();
	}

	private void updateTint() {
		if (tint == null) {
			clearColorFilter();
		} else {
			setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()), PorterDuff.Mode.SRC_ATOP);
		}
	}
}
