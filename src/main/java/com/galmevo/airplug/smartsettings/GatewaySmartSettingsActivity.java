/*
 * Builds the settings list for an RF gateway screen and sends the device commands that those
 * settings trigger. When device info loads, onProvideItems asks each build*Item helper for an
 * optional entry and groups the entries under section titles. A bitmask records which entries were
 * added, so the code can tell which entry opens a group and which closes it. Toggle listeners pass
 * a CMD_GW_* key and the new value to cmdHandler, and doSendCmd maps the same keys to CLib calls.
 * Row clicks instead open other pages or dialogs that call CLib directly, and all of these read
 * the shared devInfo and mHandle.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;

import java.util.ArrayList;

/**
 * 智联配置
 */
public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity {
    /**
     * Byte action values. They are compared with ap_config.enable, written back into it, and
     * passed as the action argument of ClLanuserCtrl.
     */
    private static final byte ACT_DISABLE = 0;                                    /* 特征控制操作: 关闭 */
    private static final byte ACT_ENABLE = 1;
    /**
     * Command keys handed to cmdHandler.onHappened and switched on in doSendCmd, so each must stay
     * distinct.
     */
    private static final int CMD_GW_WIFI_RELAY = 1;                               /* Wifi模块中继功能 */
    private static final int CMD_GW_WIFI_HOTPOTS = 2;                             /* Wifi热点功能 */
    private static final int CMD_GW_SMART_DEFENCE = 3;                            /* 智能防控 */
    /**
     * Both thresholds are compared with the gateway's statInfo.softVersion through
     * SlaveStatInfo.isUpperVersion. The compat threshold also gates the channel item, because that
     * item is only built once the compat bit is set.
     */
    private final String SUPPORT_CLEAR_VERSION = "1.0.26";                        /* 从该版本开始支持删除所有节点 */
    private final String SUPPORT_COMPAT_VERSION = "1.0.28";                       /* 从该版本开始支持兼容方式设置 */

    // 记录显示相关条目
    private int itemFlag = 0;

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // 该界面暂无扩展参数需要获取
    }

    @Override
    protected boolean isAddCommItems() {
        return true;                                            /* 希望添加com模块公用设置项 */
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_GATEWAY;                            /* RF网关样式 */
    }

    @Override
    protected void initUIParams() {
        // 隐藏标题栏
        setTitleVisibility(false);
    }

    /**
     * Items are added in a fixed order. Bit n of itemFlag is set when item n is added, so later
     * items can check whether an earlier member of their group exists. Only the first member of a
     * group gets the group title, and the last member added is marked with setLastItem.
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> tempItemList = new ArrayList<>();
        /* 获取默认设备信息 */
        if (initDefaultDevInfo()) {
            // Reset on every build so that bits left over from an earlier list cannot suppress a
            // title.
            itemFlag = 0;
            SmartSettingsItem settingsItem;

            // #### 0.智能防控
            if ((settingsItem = buildSmartDefenceItem()) != null) {
                settingsItem.setTitleMsg(getString(R.string.hutlon_smart_control), null, true, true, null);
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 0);
            }

            // #### 1.wifi热点配置
            if ((settingsItem = buildWiFiHotItem()) != null) {
                settingsItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 1);
            }


            // Looked up once and shared by the compat and delete-all builders. When it is null,
            // both items are omitted.
            SlaveStatInfo statInfo = CLib.clLookupSlaveStatInfo(mHandle);
            // #### 2.兼容方式
            if ((settingsItem = buildCompatItem(statInfo)) != null) {
                // The hotspot item normally carries the device-control title. For example, when
                // the gateway has no AP config, bit 1 is clear, so the compat item takes the title
                // instead.
                if ((itemFlag & (1 << 1)) == 0) {
                    settingsItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 2);
            }

            // #### 3.信道设置
            if ((itemFlag & (1 << 2)) != 0) { // 1.0.28
                if ((settingsItem = buildChannelItem()) != null) {
                    tempItemList.add(settingsItem);
                    itemFlag |= (1 << 3);
                }
            }

            // #### 4.删除所有节点
            // 1.0.26 支持 删除所有节点
            if ((settingsItem = buildClearDeviceItem(statInfo)) != null) {
                // Mask 0b1110 covers the hotspot, compat and channel items. If all three are
                // absent, the result is 0 and this item opens the device-control group with the
                // title.
                if ((itemFlag & (1<<1 | 1<<2 | 1<<3)) == 0) {
                    settingsItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 4);
            }

            // When any of bits 1–4 is set, the most recently added item belongs to the
            // device-control group and is marked last to close it.
            if ((itemFlag & (1<<1 | 1<<2 | 1<<3 | 1<<4)) != 0) {
                tempItemList.get(tempItemList.size() - 1).setLastItem(true);
            }

            // #### 5.WAN口设置
            if ((settingsItem = buildWanItem()) != null) {
                // The WAN item opens the network-parameters group when it is present.
                settingsItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 5);
            }

            // #### 6.LAN口设置项
            if ((settingsItem = buildDhcpItem()) != null) {
                // The LAN item takes the group title only when WAN is absent, and is always marked
                // last since it is the final entry of this group.
                if ((itemFlag & (1 << 5)) == 0) {
                    settingsItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
                }
                settingsItem.setLastItem(true);
                tempItemList.add(settingsItem);
                itemFlag |= (1 << 6);
            }

            // #### 7.重启设备
            settingsItem = obtainRebootItem();
            settingsItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
            tempItemList.add(settingsItem);
            itemFlag |= (1 << 7);

            // For example, a gateway offering only the reboot entry logs "10000000", and one
            // offering every entry logs "11111111".
            Log.Activity.i("gateway itemFlag : " + Integer.toBinaryString(itemFlag));
        }

        return tempItemList;
    }

    /* 展示智能联动设置 */
    private SmartSettingsItem buildSmartDefenceItem() {
        // Returns null unless the device is an RF gateway S3, linkage is enabled in ConfigUtils,
        // and the current user passes the community super check. The switch starts on only when
        // LAN user management is supported and lum_info.enable is true. Otherwise it starts off.
        SmartSettingsItem settingsItem = null;
        // 条件：RFGW S3 且支持联动 且是创建者
        if (RFGWS3Dev.isRFGWS3Dev(devInfo) &&
                ConfigUtils.is_support_linkage &&
                LinkageCommunityUtils.isSuperInCurCommunity()) {
            boolean isChecked = false;
            if (devInfo.com_udp_info != null &&
                    devInfo.com_udp_info.support_lanusers_manage &&
                    devInfo.com_udp_info.lum_info != null) {
                isChecked = devInfo.com_udp_info.lum_info.enable;
            }
            settingsItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.linage_intelligent_safety),
                    getString(R.string.linage_intelligent_safety_desc_item), isChecked, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            // The new switch state travels as a Boolean, which doSendCmd turns
                            // into ACT_ENABLE or ACT_DISABLE for ClLanuserCtrl.
                            cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, newValue);
                        }
                    });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildCompatItem(SlaveStatInfo statInfo) {
        SmartSettingsItem settingsItem = null;
        if (statInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, statInfo.softVersion)) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_compat), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldValue, String newValue) {
                    // The gateway info is read at click time, not at build time, so the dialog
                    // shows the current mode. A null result is reported as the device being
                    // offline.
                    RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(devInfo);
                    if (info != null) {
                        // The current channel is passed along so that changing the mode resends
                        // the same channel with it.
                        buildModeAlert(info.commpat, info.channel);
                    } else {
                        AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildChannelItem() {
        SmartSettingsItem settingsItem = null;
        if (ConfigUtils.is_expo) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_channel_switch), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldValue, String newValue) {
                    // The current commpat mode is read here so that setting a new channel keeps
                    // the gateway's mode unchanged.
                    RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(devInfo);
                    if (info != null) {
                        buildChannelAlert(info.commpat);
                    } else {
                        AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildClearDeviceItem(SlaveStatInfo statInfo) {
        SmartSettingsItem settingsItem = null;
        // This row is shown only when statInfo exists and softVersion passes the 1.0.26 check.
        if (statInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, statInfo.softVersion)) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_delete_all), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldValue, String newValue) {
                    // The confirmation dialog is titled with the gateway's serial number, as
                    // formatted by MyUtils.formatSnShow.
                    showDeleteAllSlaveDialog(MyUtils.formatSnShow(devInfo.sn));
                }
            });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildWiFiHotItem() {
        SmartSettingsItem settingsItem = null;
        // The row needs both the support flag and a non-null ap_config. The switch is checked only
        // when enable equals ACT_ENABLE.
        if (devInfo.com_udp_info != null &&
                devInfo.com_udp_info.is_support_ap_config &&
                devInfo.com_udp_info.ap_config != null)
        {
            boolean isChecked = (devInfo.com_udp_info.ap_config.enable == ACT_ENABLE);
            settingsItem =
                    SmartSettingsItem.buildProSingleChoiceItem(
                            getString(R.string.rf_gw_s4_ap_config),
                            null,
                            isChecked,
                            null,
                            new SmartSettingsItem.OnSelectedListener<String>() {
                                // Tapping the row opens the hotspot page, which receives only the
                                // connection handle.
                                @Override
                                public void onSelected(View view, String oldValue, String newValue) {
                                    // 进入热点配置界面
                                    Bundle b = new Bundle();
                                    b.putInt("handle", mHandle);
                                    UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, b);
                                }
                            },
                            new SmartSettingsItem.OnSelectedListener<Boolean>() {
                                @Override
                                public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                                    // Flipping the switch sends CMD_GW_WIFI_HOTPOTS. doSendCmd
                                    // writes the new state into ap_config and pushes the whole
                                    // config to the gateway.
                                    cmdHandler.onHappened(CMD_GW_WIFI_HOTPOTS, newValue);
                                }
                            });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildDhcpItem() {
        SmartSettingsItem settingsItem = null;
        // Omitted when com_udp_info is not set, like the hotspot item.
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_dhcp_server) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.rf_gw_s4_inside_setting), null,
                    null, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            // 进入设置界面
                            Bundle b = new Bundle();
                            b.putInt("handle", mHandle);
                            // ActivityShowType selects what the shared network settings page
                            // shows. This LAN entry passes 3, while the WAN entry passes 1 or 2.
                            b.putInt("ActivityShowType", 3);
                            UIHelper.showPage(
                                    GatewaySmartSettingsActivity.this,
                                    RFGWNetworkSettingsActivity.class,
                                    b);
                        }
                    });
        }
        return settingsItem;
    }

    private SmartSettingsItem buildWanItem() {
        SmartSettingsItem settingsItem = null;
        // Also omitted when com_udp_info is not set.
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_wan_config) {
            settingsItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.rf_gw_s4_outside_setting), null,
                    null, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            // The WAN config is read at click time, and the number of entries
                            // chooses the page. One entry opens the network settings page and two
                            // open the outside-settings page. A null config, or any other count,
                            // makes the tap do nothing.
                            CommWanConfig mConfig = devInfo.com_udp_info.wan_config;
                            if (mConfig != null && mConfig.config != null && mConfig.config.length == 1) {
                                // 单WAN口配置
                                Bundle b = new Bundle();
                                b.putInt("handle", mHandle);
                                // For a single WAN port, a wan_phy_type of 0x01 opens the page
                                // with type 1, and any other value opens it with type 2.
                                if (mConfig.config[0].wan_phy_type == 0x01) {
                                    b.putInt("ActivityShowType", 1);
                                } else {
                                    b.putInt("ActivityShowType", 2);
                                }
                                UIHelper.showPage(
                                        GatewaySmartSettingsActivity.this,
                                        RFGWNetworkSettingsActivity.class,
                                        b);
                            } else if (mConfig != null && mConfig.config != null && mConfig.config.length == 2) {
                                // 双WAN口配置
                                Bundle b = new Bundle();
                                b.putInt("handle", mHandle);
                                UIHelper.showPage(
                                        GatewaySmartSettingsActivity.this,
                                        RFGWOutsideSettingActivity.class,
                                        b);
                            }
                        }
                    });
        }
        return settingsItem;
    }

    /**
     * 执行发送命令
     */
    @Override
    protected void doSendCmd(int key, Object obj, boolean isFirst) {
        // The base class handles its own keys first. Keys not listed in the switch below fall
        // through with no further action.
        super.doSendCmd(key, obj, isFirst);
        switch (key) {
            case CMD_GW_SMART_DEFENCE:
            {
                // Anything other than a Boolean true, including null, disables. The return code is
                // only logged and is not shown to the user.
                int action = ACT_DISABLE;
                if (obj instanceof Boolean && (boolean) obj) {
                    action = ACT_ENABLE;
                }
                int ret = CLib.ClLanuserCtrl(mHandle, (byte)0x01, action);
                Log.Activity.d("ClLanuserCtrl ret:" + ret + " ,action : " + action);
                break;
            }
            case CMD_GW_WIFI_HOTPOTS:
            {
                if (devInfo != null &&
                        devInfo.com_udp_info != null) {
                    // The cached ap_config object is changed in place before it is sent, so
                    // devInfo already holds the requested state whatever the call returns.
                    CommApConfig mApConfig = devInfo.com_udp_info.ap_config;
                    if (obj instanceof Boolean) {
                        mApConfig.enable = (byte) (((boolean) obj) ? ACT_ENABLE : ACT_DISABLE);
                    } else {
                        // A value that is not a Boolean is treated as a request to turn the
                        // hotspot off.
                        mApConfig.enable = ACT_DISABLE;
                    }
                    int ret = CLib.ClSetApConfig(mHandle, mApConfig);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                }
                break;
            }
            case CMD_GW_WIFI_RELAY:
            {
                if (devInfo != null &&
                        devInfo.com_udp_info != null) {
                    // Relay takes no value and inverts the cached repeat_onoff. For example, with
                    // the cache at true, false is sent.
                    int ret = CLib.ClSetRelayOnoff(
                            mHandle,
                            !devInfo.com_udp_info.repeat_onoff);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                }
                break;
            }
        }
    }

    /**
     * 删除设备对话框
     *
     * @param title 标题
     */
    private void showDeleteAllSlaveDialog(String title) {
        final Resources res = getResources();
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
        dialog.setTitle(title);
        dialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The non-zero starting value makes a missing devInfo go through the showRSErro
                // error path instead of the success toast.
                int ret = 4;
                if (devInfo != null) {
                    ret = RFDevGwInfo.RFGWDevDelAll(devInfo);
                }

                if (ret == 0) {
                    AlertToast.showAlert(getBaseContext(),
                            res.getString(R.string.common_success));
                } else {
                    CLib.showRSErro(getBaseContext(), ret);
                }

                // The dialog closes after a success or a failure, so a retry means opening the row
                // again.
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 模式对话框.
     *
     * @param mode    当前模式 0/1/2
     * @param channel 当前信道
     */
    private void buildModeAlert(final byte mode, final byte channel) {
        // The listener is created before the dialog because the dialog's view needs it. The dialog
        // is then handed back through setDialog before show(), otherwise alertDialog would be null
        // on the first click.
        AlertDialogInterface listener = new AlertDialogInterface() {
            private CustomSlidDialog alertDialog;

            @Override
            public void setDialog(CustomSlidDialog alertDialog) {
                this.alertDialog = alertDialog;
            }

            @Override
            public void onClick(View v) {
                // Views are mapped to modes by id: txtv_alert_mode gives 0, txtv_alert_mode_1
                // gives 1, and any other id gives 2. The local mode shadows the current mode
                // parameter, which only set the highlight.
                int id = v.getId();
                byte mode = 0;
                if (id == R.id.txtv_alert_mode) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
                } else if (id == R.id.txtv_alert_mode_1) {
                    mode = 1;
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + mode);
                } else {
                    mode = 2;
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + mode);
                }
                // The channel captured when the dialog opened is resent unchanged. The result is
                // not checked, and the dialog closes either way.
                CLib.ClRFGWModeSet(mHandle, mode, channel);
                alertDialog.dismiss();
            }
        };
        // The mode-choice view is shown in a slide dialog with a 96 dp size argument converted to
        // pixels.
        CustomSlidDialog customSlidDialog = CustomSlidDialog.viewDialog(this, buildView(listener, mode), ScreenUtil.dp2px(this, 96));
        listener.setDialog(customSlidDialog);
        customSlidDialog.show();
    }

    /**
     * 频道对话框.
     */
    private void buildChannelAlert(final byte mode) {
        // The dialog stays open when input is empty or out of range, so the user can correct it.
        // It closes only after a valid channel has been sent.
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setTitle(getString(R.string.rf_gw_channel_switch));
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
        dialog.setPositiveButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = dialog.getEditView().getEditableText().toString();
                if (TextUtils.isEmpty(input)) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
                } else {
                    // The number input type limits input to digits. A digit string beyond int
                    // range is treated as out of range.
                    int inputNum;
                    try {
                        inputNum = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        inputNum = 0;
                    }
                    // Only 1 to 127 are accepted, so the byte cast never wraps. For example, "81"
                    // is sent as 81, while "0" or "200" show the supported-range toast.
                    if (inputNum > 0 && inputNum <= 127) {
                        int ret = CLib.ClRFGWModeSet(mHandle, mode, (byte) inputNum);
                        if (ret == 0) {
                            AlertToast.showAlert(getBaseContext(), getResources().getString(R.string.common_success));
                        } else {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                        dialog.dismiss();
                    } else {
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
                    }
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private View buildView(View.OnClickListener listener, byte mode) {
        // Inflated with a null parent because the view is handed to CustomSlidDialog rather than
        // attached here.
        View vRoot = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
        TextView view = (TextView) vRoot.findViewById(R.id.txtv_alert_mode);
        TextView view1 = (TextView) vRoot.findViewById(R.id.txtv_alert_mode_1);
        TextView view2 = (TextView) vRoot.findViewById(R.id.txtv_alert_mode_2);
        // Each option gets its own drawable instance, because a Drawable tracks state for the one
        // view it is drawn in.
        view.setBackgroundDrawable(buildBackgroudDrawable());
        view1.setBackgroundDrawable(buildBackgroudDrawable());
        view2.setBackgroundDrawable(buildBackgroudDrawable());
        view1.setText(getString(R.string.rf_gw_compat_level) + "1");
        view2.setText(getString(R.string.rf_gw_compat_level) + "2");
        // A mode that is not 0 or 1 highlights the level-2 option, matching how the click handler
        // maps unknown views to mode 2.
        if (mode == 0) {
            view.setSelected(true);
        } else if (mode == 1) {
            view1.setSelected(true);
        } else {
            view2.setSelected(true);
        }
        view.setOnClickListener(listener);
        view1.setOnClickListener(listener);
        view2.setOnClickListener(listener);
        return vRoot;
    }

    private Drawable buildBackgroudDrawable() {
        // Builds two rounded shapes, one from gate_gray and one from main_color, with 8 dp corners
        // converted to pixels. They are combined into a state list, which is what lets the option
        // set with setSelected stand out in buildView.
        int corn = ScreenUtil.dp2px(getBaseContext(), 8);
        int normalColor = getResources().getColor(R.color.gate_gray);
        int slelectedColor = getResources().getColor(R.color.main_color);
        Drawable normale = ViewUtils.buildShapeStrokeDrawable(normalColor, normalColor, 1, corn);
        Drawable selected = ViewUtils.buildShapeStrokeDrawable(slelectedColor, slelectedColor, 1, corn);
        return ViewUtils.buildStateListDrawable(null, selected, selected, normale);
    }

    /**
     * Pairs the click callback with a setter, so the dialog can be given to the listener after the
     * dialog is built from the listener's view.
     */
    private interface AlertDialogInterface extends View.OnClickListener {
        void setDialog(CustomSlidDialog alertDialog);
    }

}
