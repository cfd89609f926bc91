/*
 * Wheel adapter that serves labels straight from the given list. It keeps the caller's list
 * reference, so later changes to that list show up in the wheel. A null list gives a count and
 * maximum length of 0.
 */
package com.ixnezo.utils.wheel;

import java.util.ArrayList;

public class StringWheelAdapter implements WheelAdapter {
	ArrayList<String> items;
	int type;

	public StringWheelAdapter(ArrayList<String> wheelItems, int wheelType) {
		items = wheelItems;
		type = wheelType;
	}

	public int getItemsCount() {
		return (items != null ? items.size() : 0);
	}

	public int getItemIndex(String item) {
		return items.indexOf(item);
	}

	public String getItem(int index) {
		// The index is not range-checked here. ArrayList.get throws for an index outside the list.
		return (items != null ? items.get(index) : null);
	}

	public int getMaximumLength() {
		int maxlen = 0;
		if (items == null)
			return 0;
		for (String item : items) {
			if (item.length() > maxlen)
				maxlen = item.length();
		}
		return maxlen;
	}
	
	public int getType()
	{
		return type;
	}
}
