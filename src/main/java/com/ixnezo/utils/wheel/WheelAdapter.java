package com.ixnezo.utils.wheel;

/**
 * Items of a wheel view.
 */
public interface WheelAdapter {

	/** Number of items. */
	public int getItemsCount();

	/** Text of the item at index, or null when there is none. */
	public String getItem(int index);

	/** Length of the longest item text, used to size the wheel. */
	public int getMaximumLength();
}
