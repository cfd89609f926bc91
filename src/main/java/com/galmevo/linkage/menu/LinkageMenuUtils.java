/*
 * Builds menu child rows from community lists. getSmartHomeChild marks the current community as
 * selected. If none matches, it selects the first entry and makes it current in LinkageManager,
 * then appends a "create family" row. getFamilyMemberChild lists the communities with nothing
 * selected, and getPadChild returns an empty list.
 */
package com.galmevo.linkage.menu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

public class LinkageMenuUtils {
    public static List<MenuItemChild> getSmartHomeChild(ArrayList<LinkageCommunityExport> orgList, int curCommunityId) {

        List<MenuItemChild> mChildList = new ArrayList<MenuItemChild>();
        if (orgList != null) {
            for (LinkageCommunityExport com : orgList) {
                String title = com.name;
                boolean isSelected = false;
                // A row is selected when its community id equals curCommunityId.
                if (curCommunityId == com.id) {
                    isSelected = true;
                }
                MenuItemChild child = new MenuItemChild(com.id, title, isSelected);
                // The community handle is carried onto the row so later menu actions can use it.
                child.handle = com.handle;
                mChildList.add(child);
            }
        }

        if (mChildList.size() > 0) {
            boolean noSelected = true;
            for (MenuItemChild child : mChildList) {
                if (child.isSelected) {
                    noSelected = false;
                    break;
                }
            }
            // When curCommunityId matches no community, for example a stale id, the first row is
            // selected and LinkageManager's current community is changed as a side effect.
            if (noSelected) {
                //第一个默认选中
                mChildList.get(0).isSelected = true;
                LinkageManager.getInstance().setCurrentCommunity(mChildList.get(0).id);
            }
        }

        String title = CLibApplication.getInstance().getString(R.string.linkage_menu_item_create_family);
        // The trailing create-family row has id 0 and is added even for a null or empty list, so
        // the result always has at least one row.
        MenuItemChild child = new MenuItemChild(0, title, false);
        mChildList.add(child);

        return mChildList;
    }

    public static List<MenuItemChild> getFamilyMemberChild(ArrayList<LinkageCommunityExport> orgList) {
        List<MenuItemChild> mChildList = new ArrayList<MenuItemChild>();

        if (orgList != null) {
            for (LinkageCommunityExport com : orgList) {
                MenuItemChild child = new MenuItemChild(com.id, com.name, false);
                child.handle = com.handle;
                mChildList.add(child);
            }
        }
        return mChildList;
    }

    public static List<MenuItemChild> getPadChild(){
        List<MenuItemChild> childList = new ArrayList<MenuItemChild>();

        // Returns a new empty list on every call.
        return childList;
    }
}
