package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkageCommunityUtils {

    /**
     * Avatar drawables indexed by role id; null until the first call to getAllHeadResId or
     * getMemberHeadRes fills it.
     */
    private static int[] mHeadResIds;

    private static void initHeadResIds() {
        // Index is the role id: 0 father, 1 mother, 2 elder sister, 3 little sister.
        mHeadResIds = new int[4];
        mHeadResIds[0] = R.drawable.family_role_father;
        mHeadResIds[1] = R.drawable.family_role_mother;
        mHeadResIds[2] = R.drawable.family_role_elder_sister;
        mHeadResIds[3] = R.drawable.family_role_little_sister;
    }

    public static int[] getAllHeadResId() {
        if (mHeadResIds == null) {
            initHeadResIds();
        }
        return mHeadResIds;
    }

    public static int getMemberHeadRes(final int roleId) {
        if (mHeadResIds == null) {
            initHeadResIds();
        }

        // Role ids of 4 or more fall back to index 0, so roleId 5 gets the father drawable.
        return roleId < mHeadResIds.length ? mHeadResIds[roleId] : mHeadResIds[0];
    }

    public static int getMyHeadRes() {
        LinkageCommunityMemberExport info = getMyMemberInfo();
        // With no member entry for me, the role-0 avatar is used.
        return info != null ? getMemberHeadRes(info.roleId) : getMemberHeadRes(0);
    }

    public static Bitmap getMyHeadBitmap() {
        int headRes = getMyHeadRes();
        // Decodes the avatar resource through the application's Resources, producing a new Bitmap
        // on each call.
        return BitmapFactory.decodeResource(CLibApplication.getInstance().getResources(), headRes);
    }

    public static LinkageCommunityMemberExport getMyMemberInfo() {
        int curId = LinkageManager.getInstance().getCurrentCommunityId();
        // Member info for me in whichever community LinkageManager holds as current.
        return LinkageManager.getInstance().getMemberInfoOfMe(curId);
    }


    public static LinkageCommunityExport getCurrentCommunity() {
        int curId = LinkageManager.getInstance().getCurrentCommunityId();
        ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();

        LinkageCommunityExport export = null;
        // Returns the first community whose id matches the current id, or null if none matches.
        for (LinkageCommunityExport com : communitys) {
            if (com.id == curId) {
                export = com;
                break;
            }
        }

        return export;
    }

    public static int getDefaultCommunityId() {
        ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();

        // Falls back to 0 when the list is null or empty; otherwise uses the first community's id.
        return communitys != null && communitys.size() > 0 ? communitys.get(0).id : 0;
    }

    public static LinkageCommunityExport getCommunityById(final int comId) {
        ArrayList<LinkageCommunityExport> communitys = LinkageManager.getInstance().getCommunitys();

        if (communitys != null) {
            for (LinkageCommunityExport com : communitys) {
                if (comId == com.id) {
                    return com;
                }
            }
        }
        return null;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order; Collections.sort is stable, so equal
     * join times keep their original order.
     */
    public static ArrayList<LinkageCommunityMemberExport> orderMemByJoinTime(List<LinkageCommunityMemberExport> orgList) {
        ArrayList<LinkageCommunityMemberExport> orderedList = new ArrayList<>();
        orderedList.addAll(orgList);
        Collections.sort(orderedList, new Comparator<LinkageCommunityMemberExport>() {
            @Override
            public int compare(LinkageCommunityMemberExport lhs, LinkageCommunityMemberExport rhs) {
                // Ascending order: a member with joinTime 10 sorts before one with joinTime 20.
                return lhs.joinTime - rhs.joinTime;
            }
        });

        return orderedList;
    }

    /**
     * 判断我在当前家庭是否是管理员（第一个成员为管理员）
     */
    public static boolean isSuperInCurCommunity() {
        // Stays false when my info, the current community or its member list is missing or empty.
        boolean isSuper = false;
        LinkageCommunityMemberExport myInfo = getMyMemberInfo();
        LinkageCommunityExport curCom = getCurrentCommunity();
        if (myInfo != null && curCom != null && curCom.members != null && !curCom.members.isEmpty()) {
            LinkageCommunityMemberExport firstMem = curCom.members.get(0);
            // Compares member ids, not object identity.
            if (myInfo.id == firstMem.id) {
                isSuper = true;
            }
        }
        return isSuper;
    }


    /**
     * 联动错误信息显示
     */
    public static String showLinkageErrMsg(Context context, final int errNo) {
        // Codes 1 and 5 share one message, and so do 2 and 7; 6, 9, 10 and any unlisted code leave
        // errMsg null.
        String errMsg = null;

        switch (errNo) {
            case 1:
                    errMsg = context.getString(R.string.linage_err_account_exist);
                break;

            case 2:
                    errMsg = context.getString(R.string.linage_err_session_offline);
                break;

            case 3:
                    errMsg = context.getString(R.string.linage_err_already_logged_in);
                break;

            case 4:
                    errMsg = context.getString(R.string.linage_err_account_not_exist);
                break;

            case 5:
                    errMsg = context.getString(R.string.linage_err_account_exist);
                break;

            case 7:
                    errMsg = context.getString(R.string.linage_err_session_offline);
                break;

            case 8:
                    errMsg = context.getString(R.string.linage_err_pwd_err);
                break;

            case 11:
                    errMsg = context.getString(R.string.linage_err_timeout);
                break;

            default:
                    break;
        }

        // A toast is shown only when the code mapped to a message; the caller still gets null for
        // unmapped codes.
        if (!TextUtils.isEmpty(errMsg)) {
            AlertToast.showAlert(context, errMsg);
        }

        return errMsg;
    }

}
