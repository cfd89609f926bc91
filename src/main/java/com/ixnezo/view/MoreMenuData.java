package com.ixnezo.view;

/**
 * One entry of a more menu (slide menu or title-bar menu): an icon resource and the label that
 * the click listeners match against.
 */
public class MoreMenuData {
	public int Icon;
	public String Title;

	public MoreMenuData(int icon, String title) {
		this.Icon = icon;
		this.Title = title;
	}
}
