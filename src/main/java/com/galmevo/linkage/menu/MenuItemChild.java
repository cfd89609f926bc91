package com.galmevo.linkage.menu;

/**
 * One entry of a menu list (a family, or "create family" with id 0).
 */
public class MenuItemChild {
    public int id;
    public int handle;
    public String title;
    public boolean isSelected;

    public MenuItemChild(int id, String title, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "MenuItemChild [id=" + id + ", handle=" + handle + ", title=" + title + ", isSelected=" + isSelected + "]";
    }
}
