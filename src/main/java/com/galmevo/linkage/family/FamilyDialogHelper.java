/*
 * Builds and shows modal notices and confirmations for family and community membership, safety
 * switching and app updates, each from a static call that needs no setup. Every dialog method
 * creates a CustomSlidDialog, styles it with a white rounded background and black title, and puts
 * a centred TextView inside a vertical LinearLayout with margins from ViewSizeUtils. It then fixes
 * the height at four 56dp rows and wires the buttons. Confirm buttons dismiss first and then call
 * the caller's OnPositiveClickListener if one was given. showDeletedTip uses a centred toast
 * instead of a dialog, and the only shared state is the three download URL constants read by
 * gotoDownloadPage.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.Locale;

/**
 * Stateless helper with only static methods; each call builds a new dialog, so nothing is kept
 * between calls and no instance is needed.
 */
public class FamilyDialogHelper {

    /**
     * 超级管理员解散、删除家庭成员
     */
    public static void showSuperUserDelDialog(final Activity mContext, boolean isDelSelf,
            String familyName, String memDesc, final OnPositiveClickListener positiveListener) {
        // The dialog is held in a final local so the anonymous click listeners below can dismiss
        // it; every other method here relies on the same capture.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String format;
        String msg;
        // isDelSelf picks both the title and the format string: true formats the creator tip with
        // familyName, false formats the member tip with memDesc. memDesc is passed for two format
        // arguments, and String.format ignores any extra arguments if the resource uses fewer.
        // Locale.US only affects locale-sensitive conversions, so the wording still comes from the
        // localized resource.
        if (isDelSelf) {
            customSlidDialog.setTitle(R.string.linkage_del_family);
            format = mContext.getString(R.string.linkage_del_family_creator_tip);
            msg = String.format(Locale.US, format, familyName);
        } else {
            customSlidDialog.setTitle(R.string.linkage_del_family_member);
            format = mContext.getString(R.string.linkage_del_family_member_tip);
            msg = String.format(Locale.US, format, memDesc, memDesc);
        }

        // The TextView is wrapped in a LinearLayout so that the margins set in
        // LinearLayout.LayoutParams below are honoured around the message.
        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setGravity(Gravity.CENTER);
        // The 24 passed here is extra spacing in raw pixels added to every line, with a multiplier
        // of 1.0, so it does not scale with screen density the way the 14sp text size does.
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);
        // Width and height both match the parent, and the four margins then trim the text area.
        // The left and right margins share one value from getDesiredWidth(68), while the top and
        // bottom use 54 and 80.
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        // The height is four times the pixel size of 56dp. For example, at density 2.0 a 56dp row
        // is 112px, so the dialog would be 448px tall no matter how long the message is.
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        // The button text colours come from a colour state list, so they change with the press
        // state; the state list resource is kept in the drawable folder.
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The dialog is dismissed before the callback runs, so the callback sees it already gone.
        // With a null listener the button only closes the dialog.
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });

        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        // Cancel only dismisses and never reaches the listener, so callers learn about
        // confirmation alone.
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });

        // Shown last, after the content, height and both buttons are configured.
        customSlidDialog.show();
    }


    /**
     * 家庭成员主动离开家庭
     */
    public static void showMemberDelDialog(final Activity mContext, String comName, final OnPositiveClickListener positiveListener) {
        // Confirmation shown when a member leaves a family on their own. It uses a fixed title,
        // and comName is the single argument of the exit tip format. The layout and button
        // behaviour match showSuperUserDelDialog.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linkage_del_family_member_self);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String format = res.getString(R.string.linkage_exit_family_tip);
        String msg = String.format(Locale.US, format, comName);

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // Same order as the other confirm dialogs: dismiss first, then notify the listener if it
        // is not null.
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });
        customSlidDialog.show();
    }

    public static void showDeletedTip(Context context, int delComId) {
        // Looks up the community by id and shows its name in a centred toast. If no community
        // matches, tip stays empty and nothing is shown.
        String format = context.getString(R.string.linkage_family_mem_deleted_tip);
        String tip = "";
        LinkageCommunityExport delCom = LinkageCommunityUtils.getCommunityById(delComId);
        if (delCom != null) {
            // This format call passes no Locale, so locale-sensitive conversions follow the device
            // default, unlike the dialogs above that use Locale.US.
            tip = String.format(format, delCom.name);
        }
        // The empty check doubles as the "community found" flag, so a format that produced an
        // empty string would also suppress the toast.
        if (!tip.isEmpty()) {
            AlertToast.showAlertCenter(context, tip);
        }
    }

    public static void showKickedDialog(final Activity mContext, final OnPositiveClickListener positiveListener) {
        // Notice with a relogin button that notifies the listener and a cancel button that only
        // dismisses. Unlike most dialogs here, it cannot be closed by the back key or an outside
        // tap.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_kicked_by_other_tip_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String msg = res.getString(R.string.linage_kicked_by_other_tip);

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The positive label is the relogin string rather than the common OK used elsewhere, but
        // the click flow is the same: dismiss, then run the optional callback.
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_kicked_relogin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });
        // Both flags are set so that the only ways to close the dialog are its two buttons.
        customSlidDialog.setCanceledOnTouchOutside(false);
        customSlidDialog.setCancelable(false);
        customSlidDialog.show();
    }

    public static void showServerPushMsg(final Activity mContext, String message) {
        // Shows caller-supplied text exactly as given, under a generic message title, with a
        // single acknowledge button and no callback.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_msg_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(message);
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        // Only a positive button is set, so it uses the bottom-corner background instead of the
        // right-button one that pairs with a left button.
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_bottom_corner_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_msg_dialog_i_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.show();
    }

    /**
     * Download addresses chosen by gotoDownloadPage according to the app configuration; the first
     * is the fallback when neither special case matches.
     */
    private static final String DEF_DOWNLOAD_URL = "http://www.dl.example/app.apk";
    private static final String DEF_DOWNLOAD_URL_PUBLIC = "http://www.dl.example/public.apk";
    private static final String DEF_DOWNLOAD_URL_GOOGLE = "http://www.dl.example/google.apk";

    public static void showAppVersionLowDialog(final Activity mContext, String message) {
        // Blocking notice for an outdated app. It cannot be dismissed by the back key or an
        // outside tap, and both buttons end by calling AppExit: download opens the download page
        // first, and the exit button exits directly.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_msg_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(message);
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_msg_dialog_download_new_version), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // The dialog is dismissed before gotoDownloadPage starts the view intent, and that
                // method calls AppExit itself.
                gotoDownloadPage(mContext);
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.linkage_menu_exit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                        // With no download chosen, the app exits straight away, so the outdated
                        // version is never left running past this dialog.
                        ActivityManagement.getInstance().AppExit(false);
                    }
                });
        customSlidDialog.setCanceledOnTouchOutside(false);
        customSlidDialog.setCancelable(false);
        customSlidDialog.show();
    }

    private static void gotoDownloadPage(Activity mContext) {
        // Picks the URL in a fixed order: app type "acpartner" wins, then the Google flag, and
        // otherwise the default stays. airplug_apptype must be non-null because equals is called
        // on it.
        String downUrl = DEF_DOWNLOAD_URL;
        if(Config.getInstance().airplug_apptype.equals("acpartner")) {
            downUrl = DEF_DOWNLOAD_URL_PUBLIC;
        } else if (Config.getInstance().isGoogleType) {
            downUrl = DEF_DOWNLOAD_URL_GOOGLE;
        }

        // ACTION_VIEW on the parsed URI asks the system for an app that can open the address. If
        // none can handle it, startActivity throws, the exception is caught and a toast reports
        // the failure.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri u = Uri.parse(downUrl);
            i.setData(u);
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            AlertToast.showAlert(mContext,
                    mContext.getString(R.string.linage_open_download_err));
        } finally {
            // The finally block runs AppExit on both the success and the failure path, so the app
            // always exits after the download attempt.
            ActivityManagement.getInstance().AppExit(false);
        }
    }

    public static void showSafetyEnableConfirmDialog(final Activity mContext,
            boolean isCurEnable, final OnPositiveClickListener positiveListener) {
        // Confirmation for toggling the safety feature. isCurEnable true builds the turn-off
        // wording, false the turn-on wording, and the positive button reuses the title string as
        // its label.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        String message;
        String positiveStr;
        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        // The listener gets no arguments, so the caller must remember which direction it asked to
        // confirm.
        if (isCurEnable) {
            customSlidDialog.setTitle(R.string.linage_intelligent_safety_off);
            message = res.getString(R.string.linage_intelligent_safety_off_confirm);
            positiveStr = res.getString(R.string.linage_intelligent_safety_off);
        } else {
            customSlidDialog.setTitle(R.string.linage_intelligent_safety_on);
            message = res.getString(R.string.linage_intelligent_safety_on_confirm);
            positiveStr = res.getString(R.string.linage_intelligent_safety_on);
        }
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(message);
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The label comes from positiveStr, chosen above, rather than a fixed OK string; the click
        // still dismisses and then calls the optional listener.
        customSlidDialog.setPositiveButton(positiveStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });
        customSlidDialog.show();
    }

    public static void showSwitchLikelyComDialog(final Activity mContext, int likelyComId,
            final OnPositiveClickListener positiveListener) {
        // Offers to switch to a community looked up by likelyComId. If the lookup fails or the
        // name is empty, the method returns before show and the listener is never called.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_msg_notice);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // 近期位置
        String tipFormat = res.getString(R.string.linage_likely_community_tip);
        LinkageCommunityExport com = LinkageCommunityUtils.getCommunityById(likelyComId);
        // The return happens after the dialog and TextView have already been created and styled;
        // those objects are simply dropped and nothing appears on screen.
        if (com == null || TextUtils.isEmpty(com.name)) {
            return;
        }

        // As in showDeletedTip, no Locale is passed here, so the default locale applies to any
        // locale-sensitive conversions in the format.
        msgTv.setText(String.format(tipFormat, com.name));
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = tvParams.rightMargin = sizeUtils.getDesiredWidth(68);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);
        customSlidDialog.setContentView(msgView);
        customSlidDialog.setDialogRealHeight(ScreenUtil.dp2px(mContext, 56) * 4);

        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // Same confirm flow as the other dialogs: dismiss, then call the listener if present. The
        // cancel button below only dismisses.
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                    }
                });
        customSlidDialog.show();
    }

    /**
     * Callback used by the confirm dialogs. It runs on the click that confirmed, after the dialog
     * has been dismissed, and takes no arguments, so any state needed must be captured by the
     * implementer.
     */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

}
