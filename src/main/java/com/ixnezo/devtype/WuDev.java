/*
 * Describes one family of device types: which subtype and extension-type pairs, or which serial
 * prefixes, it claims, and how its devices are named, described, given icons and offered actions
 * in lists. It also says which optional capabilities it exposes, such as timers, power statistics,
 * error info and linkage JSON. Subclasses supply the abstract resource ids, power control and page
 * navigation, and may override the base defaults. Each instance keeps a mixed list of users and
 * devices passed to addDev, which the getters filter by runtime type. Static helpers turn a handle
 * into a DevInfo or Slave, find the matching WuDev through ShareData's type callback, and build a
 * name from the nickname, or from the default name plus the formatted serial.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public abstract class WuDev {
  public static final int SF_REAL_DEV_TYPE_WUKONG = 0;
  public static final int SF_REAL_DEV_TYPE_ENHANCE_WUKONG = 1;
  public static final int SF_REAL_DEV_TYPE_MAGICLIGHT = 2;
  public static final int SF_REAL_DEV_TYPE_WUNENG = 3;
  public static final int SF_REAL_DEV_TYPE_GATEWAY = 4;
  public static final int SF_REAL_DEV_TYPE_OTHER = 5;
  public static final int SF_REAL_DEV_TYPE_MAX = 6;

  public static final int UNKOWN_SUBTYPE_FF = 0xff;
  /**
   * Returned by getMainType when no subtypes are set; isMyDev rejects this subtype outright.
   */
  public static final int INVALID_SUBTYPE = 0xffff;

  public static final int UNKOWN_EXTTYPE = 0xff;
  /**
   * An entry with this value in an extTypes row makes isMyDev accept every extension type for that
   * subtype.
   */
  public static final int ANY_EXTTYPE = 0xffff;

  // ====== 设备大类
  public static final int CATEGORY_WUKONG = 1;
  public static final int CATEGORY_WUNENG = 2;
  public static final int CATEGORY_OTHER = 3;
  // end of 设备大类 ======

  // ====== 功能
  public static final int POWER_SWITCH_STAT_ON = 0;
  public static final int POWER_SWITCH_STAT_OFF = 1;
  public static final int POWER_SWITCH_STAT_NA = 2;
  // end of 功能 ======

  // ====== 滑动操作
  public static final int SLIDE_ACTION_UPGRADE = 0;
  public static final int SLIDE_ACTION_EDIT = 1;
  public static final int SLIDE_ACTION_POWER = 2;
  public static final int SLIDE_ACTION_RENAME = 3;
  public static final int SLIDE_ACTION_MOD_PWD = 4;
  public static final int SLIDE_ACTION_DEL = 5;
  public static final int SLIDE_ACTION_INVITE = 6;
  public static final int SLIDE_ACTION_PRO = 7;
  public static final int SLIDE_ACTION_UN_PRO = 8;
  public static final int SLIDE_ACTION_REPORT_LOSS = 9;
  public static final int SLIDE_ACTION_MAX = 10;
  // end of 滑动操作 ======


  /**
   * set device status
   *
   * @param dev device information
   * @param on_off true:turn on false:turn off
   * @return true:success false:error
   */
  public abstract boolean setPower(DevInfo dev, boolean on_off);

  /**
   * check is dev data is right
   */
  public abstract boolean checkData(DevInfo dev);

  /**
   * Parallel to extTypes: row i of extTypes lists the extension types accepted for subTypes[i], so
   * a non-null extTypes needs at least as many rows as subTypes has entries.
   */
  protected int[] subTypes;
  protected int[][] extTypes;
  /**
   * Serial prefixes, consulted only when isMyDev is asked about subtype 0; an empty list matches
   * every serial.
   */
  protected ArrayList<String> snIds;
  /**
   * Holds a mix of UserInfo and DevInfo objects; the getters below pick out one kind each.
   */
  protected ArrayList<Object> devs = new ArrayList<Object>();

  /**
   * Leaves extTypes null, so isMyDev accepts any extension type once the subtype matches.
   */
  protected WuDev(int[] subTypes, ArrayList<String> snIds) {
    this.subTypes = subTypes;
    this.snIds = snIds;

  }

  protected WuDev(int[] subTypes, int[][] extTypes, ArrayList<String> snIds) {
    this.subTypes = subTypes;
    this.extTypes = extTypes;
    this.snIds = snIds;
  }

  /**
   * The first listed subtype serves as the main type.
   */
  public int getMainType() {
    if (subTypes == null || subTypes.length <= 0)
      return INVALID_SUBTYPE;
    return subTypes[0];
  }

  public void addDev(Object dev) {
    devs.add(dev);
  }

  public void clearDev() {
    devs.clear();
  }

  public ArrayList<UserInfo> getLocalUsers() {
    ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    for (Object obj : devs) {
      if (obj instanceof UserInfo) {
        users.add((UserInfo) obj);
      }
    }
    // An empty result becomes null, so callers must check for null rather than for an empty list.
    if (users.size() <= 0)
      users = null;
    return users;
  }

  /**
   * Looks only at UserInfo entries and collects their master devices, skipping users that have
   * none; returns null when nothing is found.
   */
  public ArrayList<DevInfo> getLocalDevinfo() {
    ArrayList<DevInfo> users = new ArrayList<DevInfo>();
    for (Object obj : devs) {
      if (obj instanceof UserInfo) {
        DevInfo devInfo = ((UserInfo) obj).getMasterDeviceInfo();
        if (devInfo != null) {
          users.add(devInfo);
        }
      }
    }
    if (users.size() <= 0)
      users = null;
    return users;
  }


  /**
   * Collects DevInfo objects that were added directly, as opposed to those reached through a user;
   * returns null when there are none.
   */
  public ArrayList<DevInfo> getPhoneDevs() {
    ArrayList<DevInfo> phoneDev = new ArrayList<DevInfo>();
    for (Object obj : devs) {
      if (obj instanceof DevInfo) {
        phoneDev.add((DevInfo) obj);
      }
    }
    if (phoneDev.size() <= 0)
      phoneDev = null;
    return phoneDev;
  }

  public boolean isMyDev(int subType, int extType) {
    return isMyDev(subType, extType, null);
  }

  /**
   * Subtype 0 matches by serial prefix, any other subtype by table lookup. Example: with subTypes
   * {30} and extTypes {{1,2}}, (30, 2) gives true and (30, 3) gives false. A null subTypes array
   * or INVALID_SUBTYPE always gives false.
   */
  public boolean isMyDev(int subType, int extType, String sn) {
    boolean ret = false;
    if (subTypes != null && subType != INVALID_SUBTYPE) {
      if (subType == 0) { // 按序列号前缀匹配
        // Both the prefix list and the serial must be non-null, otherwise the prefix path returns
        // false.
        if (snIds != null && sn != null) {
          if (snIds.size() == 0)
            ret = true;
          else {
            for (String sni : snIds) {
              // Serials shorter than the prefix are skipped, which keeps the substring call in
              // range; prefix "12" matches serial "12345".
              if (sn.length() < sni.length())
                continue;

              String pre = sn.substring(0, sni.length());
              if (sni.equals(pre)) {
                ret = true;
                break;
              }
            }
          }
        }
      } else {
        for (int i = 0; i < subTypes.length; i++) {
          if (subType == subTypes[i]) {
            if (extTypes != null) {
              for (int j = 0; j < extTypes[i].length; j++) {
                // A wildcard anywhere in the row accepts the extension type, whatever its
                // position.
                if (extTypes[i][j] == ANY_EXTTYPE) {
                  ret = true;
                  break;
                }
                if (extType == extTypes[i][j]) {
                  ret = true;
                  break;
                }
              }
            } else {
              ret = true;
            }
            // Stops at the first subtype entry that accepts; if its row rejects, later entries
            // with the same subtype value are still tried.
            if (ret)
              break;
          }
        }
      }
    }
    return ret;
  }

  abstract public int getPowerStat(final DevInfo devInfo);

  abstract public int getUpgradeTipRid();

  /**
   * get title
   *
   * @return string resource id
   */
  abstract public int getGroupTitleRid();

  /**
   * get scan device description
   *
   * @return string resource id
   */
  public int getScanDevDescRid() {
    return getGroupTitleRid();
  }

  /**
   * dev_child must be non-null. A nickname that is non-empty and differs from the serial's decimal
   * text is returned unstyled; otherwise the styled default name with the serial suffix is used.
   */
  public SpannableStringBuilder getDevListItemTitle(Context ctx, @NonNull DevInfo dev_child) {

    if (!TextUtils.isEmpty(dev_child.nickname)
        && !String.valueOf(dev_child.sn).equals(dev_child.nickname)) {
      return new SpannableStringBuilder().append(dev_child.nickname);
    }

    // 名字为空或者为设备序列号
    SpannableStringBuilder sb_ttile = buildDevName(ctx, dev_child);
    return sb_ttile;
  }


  /**
   * With no device, falls back to the user's local nickname, then the username, and otherwise
   * returns an empty builder.
   */
  public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo dev_child,
      UserInfo userInfo) {
    SpannableStringBuilder sb_ttile = new SpannableStringBuilder();
    if (dev_child != null) {
      String snStr = String.valueOf(dev_child.sn);
      if (!TextUtils.isEmpty(dev_child.nickname) && !dev_child.nickname.equals(snStr)) {
        sb_ttile.append(dev_child.nickname);
      } else {
          // Replaces the empty builder with the styled default name plus serial suffix.
          sb_ttile = buildDevName(ctx, dev_child);
      }
    } else if (userInfo != null) {
      if (!TextUtils.isEmpty(userInfo.local_nickname)) {
        sb_ttile.append(userInfo.local_nickname);
      } else if (!TextUtils.isEmpty(userInfo.username)) {
        sb_ttile.append(userInfo.username);
      } else {
        sb_ttile.append("");
      }

    } else {
      sb_ttile.append("");
    }

    return sb_ttile;
  }

  /**
   * A plain-string variant. Without a usable nickname it returns only the type's default name,
   * with no serial suffix. It returns "" when both arguments are null or the user has no names.
   */
  public String getDevName(Context ctx, DevInfo dev_child, UserInfo userInfo) {
    String sb_ttile = "";
    if (dev_child != null) {
      String snStr = String.valueOf(dev_child.sn);
      if (!TextUtils.isEmpty(dev_child.nickname) && !dev_child.nickname.equals(snStr)) {
        sb_ttile = dev_child.nickname;
      } else {
        sb_ttile = ctx.getResources().getString(getScanDevDescRid());
      }
    } else if (userInfo != null) {
      if (!TextUtils.isEmpty(userInfo.local_nickname)) {
        sb_ttile = userInfo.local_nickname;
      } else if (!TextUtils.isEmpty(userInfo.username)) {
        sb_ttile = userInfo.username;
      }
    }
    return sb_ttile;
  }

  /**
   * 产生设备名称
   */
  protected SpannableStringBuilder buildDevName(Context ctx, DevInfo dev_child) {
      StringBuffer sBuffer = new StringBuffer();
      int color_gray = ctx.getResources().getColor(R.color.gray);
      int start;
      int end;
      sBuffer.append(ctx.getResources().getString(getScanDevDescRid()));

      // start marks where the " [" suffix begins, and the spans start at start+1 to skip the
      // space. Example: a default name of "Plug" gives "Plug [...]", and indices 5 to the end are
      // grayed and sized to 10dp.
      start = sBuffer.length();
      String last4Str = " [" + MyUtils.formatSnLast4Show(dev_child.sn) + "]";
      sBuffer.append(last4Str);
      end = sBuffer.length();
      SpannableStringBuilder ssBuilder = new SpannableStringBuilder(sBuffer);
      ssBuilder.setSpan(new ForegroundColorSpan(color_gray), start + 1, end,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssBuilder.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(ctx, 10)),
              start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return ssBuilder;
  }

  /**
   * Checked in this order: online, then no network (netState -1), then logged in (shown as
   * offline), then last_err when login has not succeeded.
   */
  public String getDevDescText(Context ctx, DevInfo dev) {
    int rid = 0;
    if (dev.is_online) {
      rid = R.string.sys_dev_state_online;
    } else {
      if (SystemInfo.getInstance().netState == -1) {
        rid = R.string.sys_net_err;
      } else {
        if (dev.is_login) {
          rid = R.string.sys_dev_state_offline;
        } else {
          // Each listed error code picks its own message; any unlisted code is shown as still
          // logging in.
          switch (dev.last_err) {
            case 1:
              rid = R.string.sys_dev_err_sn;
              break;
            case 3:
              rid = R.string.sys_dev_err_pwd;
              break;
            case 5:
              rid = R.string.sys_dev_bindness;
              break;
            case 6:
              rid = R.string.sys_dev_bind_full;
              break;
            case 13:
              rid = R.string.sys_dev_state_offline;
              break;
            case 2:
              rid = R.string.sys_dev_err_nikname;
              break;
            case 14:
              rid = R.string.sys_clone_dev;
              break;
            case 8:
              rid = R.string.sys_dev_net_err;
              break;
            case 9:
              rid = R.string.sys_dev_server_busy;
              break;
            case 15:
              rid = R.string.sys_err_qrcode;
              break;
            default:
              rid = R.string.sys_dev_state_logining;
              break;
          }
        }
      }
    }
    return ctx.getString(rid);
  }

  abstract public int getDevIconRid();

  /**
   * The per-device overload defaults to the type-wide icon, so subclasses can vary the icon by
   * device state.
   */
  public int getDevIconRid(DevInfo dev) {
    return getDevIconRid();
  }
  
  abstract public int getDevDescColor(Context ctx, DevInfo dev);

  abstract public int getDevListTabColorRid();


  /**
   * Returns null unless upgrade info exists with status 1 (download progress) or 3 (upgrade
   * progress). The progress number replaces the "X" in the template, and the whole text is green.
   */
  public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
    SpannableStringBuilder ssBuilder = null;

    if (dev.upInfo != null) {
      if (dev.upInfo.getCurrentStatus() == 1) {
        StringBuffer sBuffer = new StringBuffer();
        int color_green = ctx.getResources().getColor(R.color.green);
        int start = 0;
        int end = 0;
        sBuffer.append(ctx.getString(R.string.v3_upgrate_downprocess).replace("X",
            String.valueOf(dev.upInfo.getDownProcess())));
        end = sBuffer.length();
        ssBuilder = new SpannableStringBuilder(sBuffer);
        ssBuilder.setSpan(new ForegroundColorSpan(color_green), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      } else if (dev.upInfo.getCurrentStatus() == 3) {
        StringBuffer sBuffer = new StringBuffer();
        int color_green = ctx.getResources().getColor(R.color.green);
        int start = 0;
        int end = 0;
        sBuffer.append(ctx.getString(R.string.v3_upgrate_process).replace("X",
            String.valueOf(dev.upInfo.getProcess())));
        end = sBuffer.length();
        ssBuilder = new SpannableStringBuilder(sBuffer);
        ssBuilder.setSpan(new ForegroundColorSpan(color_green), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return ssBuilder;
  }

  public int getCategory() {
    return CATEGORY_OTHER;
  }

  public int getCategoryColor(Context ctx) {
    return 0;
  }

  public int getCategoryColor(Context ctx, DevInfo dev) {
    return getCategoryColor(ctx);
  }


  /**
   * 判断子设备信息是否有效
   */
  public boolean isSubDevInfoValid(DevInfo devInfo) {
    // Valid only when the device, its common UDP info and its device_info are all non-null.
    return (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null);
  }

  /**
   * 获取各个设备的子信息
   */
  public Object getSubDevInfo(DevInfo devInfo) {
    // Hands back device_info under the same null checks as isSubDevInfoValid, and null otherwise.
    return (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) ? devInfo.com_udp_info.device_info
            : null;
  }

  /**
   * 获取有电量统计api的对象
   */
  public ElecApi getElecApi(DevInfo devInfo) {
    // Unlike the checks above, devInfo itself must be non-null. The common UDP info object is
    // returned as the ElecApi when it supports electricity stats.
    return (devInfo.com_udp_info != null && devInfo.com_udp_info.is_suppport_elec_stat) ? devInfo.com_udp_info
        : null;
  }

  /**
   * 获取有定时器api的对象
   */
  public TimerApi getTimerApi(DevInfo devInfo) {
    // Same pattern as getElecApi: the common UDP info doubles as the TimerApi when it supports
    // period timers.
    return (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_period_timer) ? devInfo.com_udp_info
            : null;
  }

  /**
   * Returns the nested error info object, not the UDP info itself, when error info is supported.
   */
  public DevErrInfo getErrApi(DevInfo devInfo) {
    return (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_dev_err_info) ? devInfo.com_udp_info.dev_err_info
            : null;
  }

  /**
   * The default has no timer refresh and reports failure.
   */
  public boolean ClRefreshTimer(DevInfo devInfo) {
    return false;
  }

  /**
   * The native refresh is called only after the null checks pass, through short-circuiting, and a
   * return code of 0 counts as success.
   */
  public boolean ClRefreshUdpDevinfo(DevInfo devInfo) {
    return (devInfo != null && devInfo.com_udp_info != null
        && devInfo.com_udp_info.device_info != null && CLib.ClCommUdpRefreshDevAllInfo(devInfo.handle) == 0);
  }

  /**
   * Bit indices are the SLIDE_ACTION constants. An online, logged-in device with a low version
   * offers only upgrade and edit. Otherwise it offers upgrade if ready, power if supported, invite
   * for a super user with valid share data, and always edit. Any device that is offline or not
   * logged in gets edit only.
   */
  public BitSet getSlideActions(DevInfo devInfo) {
    BitSet items = new BitSet();

    if (devInfo.is_online && devInfo.is_login) {
      if (devInfo.isDevVersionLow()) {
        items.set(SLIDE_ACTION_UPGRADE);
        items.set(SLIDE_ACTION_EDIT);
      } else {
        // 可升级的，显示升级
        if (devInfo.isUpgradeRead()) {
          items.set(SLIDE_ACTION_UPGRADE);
        }

        // 支持开关的，显示电源按钮
        if (isSupportSetPower()) {
          items.set(SLIDE_ACTION_POWER);
        }

        // airPlug is checked for null, but share_info is dereferenced without a check.
        if (devInfo.airPlug != null && devInfo.airPlug.share_info.is_share_data_valid
                && devInfo.airPlug.share_info.is_super_user) {
          // 超级用户
          items.set(SLIDE_ACTION_INVITE);
        }


        items.set(SLIDE_ACTION_EDIT);
      }
    } else {
      // 离线的，只能编辑
      items.set(SLIDE_ACTION_EDIT);
    }
    return items;
  }

  public boolean isSupportSetPower() {
    return true;
  }

  public void setPowerEffect(SoundUtls sound, boolean on_off) {
    if (on_off)
      sound.playSound(3);
    else
      sound.playSound(2);
  }

  public boolean isSupportReportLoss() {
    return false;
  }

  /**
   * The default reports NA, in line with isSupportReportLoss returning false.
   */
  public int getLossFlag(DevInfo dev) {
    return POWER_SWITCH_STAT_NA;
  }

  /**
   * The default does nothing and reports success.
   */
  public boolean setLossFlag(DevInfo dev, boolean is_loss) {
    return true;
  }

  abstract public void gotoControlPage(BaseActivity context, Bundle bundle);

  abstract public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle);

  /**
   * 跳转到非默认的页面
   */
  public boolean itemClickAction(Activity context, DevInfo dev) {
    return false;
  }

  /**
   * 在设备扫描页显示的小图标resid
   * 
   * @return 0表示没有图标可以显示
   */
  public int getDevInRFPageIconRid() {
    return 0;
  }
  
  /**
   * 获取设备历史数据待绘制的activity
   */
  public Class<?> getHistoryActivity() {
    return null;
  }
  
  /**
   * 获取扩展类型
   */
  public int[][] getExttypes() {
    return extTypes;
  }
  
  
  /**
   * 获取定时器编辑界面实现类
   */
  public Class<?> getTimerEditPageClass() {
    return null;
  }


  public CommTimer getCommTimer(Object device, int mode){
        return null;
    }

  /**
   * 在设备扫描页显示的文字
   *
   * @return 0表示没有对应的文字
   */
  public int getScanDevDescRid( Slave s){
      // Returning 0 means there is no slave-specific text; getWuDevName_(Slave) then falls back to
      // the no-argument getScanDevDescRid.
      return  0;
  }

  public int getRealDeviceType() {
    // The default returns MAX, which lies outside the listed real device types.
    return SF_REAL_DEV_TYPE_MAX;
  }

  public boolean hasPushAlarm() {
    return false;
  }

  /**
   * 设备状态转为联动用的json，默认不支持
   */
  public JSONObject toJsonObject(@NonNull DevInfo dev) {
    // null signals that this type does not support linkage export.
    return null;
  }

  /**
   * The builders below forward to LinkageDeviceStatusRevertHelper, so subclasses can build linkage
   * JSON through their base class.
   */
  protected JSONArray buildJsonArray(JSONObject... jsonObjects) {
    return LinkageDeviceStatusRevertHelper.buildJsonArray(jsonObjects);
  }

  protected JSONArray buildJsonArray(long... sns) {
    return LinkageDeviceStatusRevertHelper.buildJsonArray(sns);
  }

  protected JSONObject buildConfig(String key, int setValue) {
    return LinkageDeviceStatusRevertHelper.buildConfig(key, setValue);
  }

  protected JSONArray buildSlaveSnJson(long masterSn, long slaveSn) {
    return LinkageDeviceStatusRevertHelper.buildSlaveSnJson(masterSn, slaveSn);
  }

  /**
   * 从设备状态转为联动用的json，默认不支持
   */
  public JSONObject toJsonObject(@NonNull Slave slave) {
    return null;
  }

  /**
   * Object handles resolve to a Slave, and other handles to a DevInfo through getDevInfo, using
   * the stored phone-user mode. Names are built without the serial suffix; "" is returned when no
   * DevInfo is found.
   */
  public static String getDeviceName(int objHandle) {
    String name = "";
    boolean is_phone_user = Config.getInstance().getAirPlugIsPhoneUser();

    if (MyUtils.isObjHandle(objHandle)) {
      Slave slave = (Slave) UserManager.getObjByHandle(objHandle, is_phone_user);

      name = getWuDevName_(slave, false);
    } else {
      DevInfo dev = getDevInfo(is_phone_user, objHandle);

      if (dev != null) {
        name = getWuDevName(dev.sub_type, dev.ext_type, dev.nickname, dev.sn, false);
      }
    }

    return name;
  }

  /**
   * Resolves handles the same way as getDeviceName, but uses the caller's user mode and adds the
   * serial suffix to default names.
   */
  public static String getWuDevName(int objHandle, boolean is_phone_user) {
    if (MyUtils.isObjHandle(objHandle)) {
      return getWuDevName((Slave) UserManager.getObjByHandle(objHandle, is_phone_user));
    }
    return getWuDevName(getDevInfo(is_phone_user, objHandle));
  }

  public static String getWuDevName(Slave slave) {
    if (null == slave) {
      Log.Activity.e("getWuDevName(Slave) slave is null");
      return "";
    }
    return getWuDevName_(slave, true);
  }

  public static String getWuDevName(DevInfo dev) {
    if (null == dev) {
      Log.Activity.e("getWuDevName(DevInfo) dev is null");
      return "";
    }
    return getWuDevName(dev.sub_type, dev.ext_type, dev.nickname, dev.sn, true);
  }

  /**
   * A null from getWuDevName_ can only mean no registered type matched, which is logged and turned
   * into "".
   */
  private static String getWuDevName(int subType, int extType, String nickName, long sn,
      boolean needShowSn) {
    WuDev wuDev = null;

    wuDev = ShareData.getDevTypeCallback().getDevTypeClass(subType, extType);
    String result = getWuDevName_(wuDev, nickName, sn, needShowSn);
    if (null == result) {
      Log.Activity.e("getWuDevName_() not found wudev!" + " subType=" + subType + ", extType="
          + extType);
      return "";
    }
    return result;
  }

  /**
   * Returns null only when wuDev is null, so the caller can tell a missing type apart from a name.
   * Example: an empty nickname with needShowSn gives the default name followed by "[...]", with no
   * space, unlike buildDevName.
   */
  private static String getWuDevName_(WuDev wuDev, String nickName, long sn, boolean needShowSn) {
    if (null == wuDev) {
      return null;
    }

    // 没有昵称，需要返回默认名字
    if (isInvalidNickname(nickName, sn)) {
      Context context = CLibApplication.getAppContext();
      int defNameId = wuDev.getScanDevDescRid();
      String result = context.getResources().getString(defNameId);
      if (needShowSn) {
        result =
            new StringBuffer(result).append("[").append(MyUtils.formatSnLast4Show(sn)).append("]")
                .toString();
      }
      return result;
    }

    // 有昵称，直接返回
    return nickName;
  }

  /**
   * Tries the slave-specific default name id first and falls back to the type-wide one when it is
   * 0. Returns "" rather than null when no type matches.
   */
  private static String getWuDevName_(@NonNull Slave slave, boolean needShowSn) {
    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
    if (null != wuDev) {
      // 没有昵称，需要返回默认名字
      if (isInvalidNickname(slave.name, slave.sn)) {
        Context context = CLibApplication.getAppContext();
        int defNameId = wuDev.getScanDevDescRid(slave);
        if (defNameId == 0) {
          defNameId = wuDev.getScanDevDescRid();
        }

        String result = context.getResources().getString(defNameId);
        if (needShowSn) {
          result =
                  new StringBuffer(result).append("[").append(MyUtils.formatSnLast4Show(slave.sn)).append("]")
                          .toString();
        }
        return result;
      }

      // 有昵称，直接返回
      return slave.name;
    }

    return "";
  }

  /**
   * 判断名称是否有效
   * 
   * @return true表示名称无效
   */
  private static boolean isInvalidNickname(String nickName, long sn) {
    // A nickname equal to the serial's decimal text counts as unset, for example nickname "12345"
    // with sn 12345.
    return TextUtils.isEmpty(nickName) || nickName.equals(String.valueOf(sn));
  }

  /**
   * In phone-user mode the handle is looked up as a device through CLib. Otherwise it is treated
   * as a user handle and that user's master device is returned; null is returned when nothing is
   * found.
   */
  public static DevInfo getDevInfo(boolean is_phone_user, int objHandle) {
    DevInfo dev = null;
    if (is_phone_user) {
      dev = CLib.DevLookup(objHandle);
    } else {
      UserInfo user = UserManager.sharedUserManager().findUserByHandle(objHandle);
      if (user != null) {
        dev = user.getMasterDeviceInfo();
      }
    }
    return dev;
  }

  /**
   * The extension rows are flattened in order with no separator between rows; subTypes {30} with
   * extTypes {{1,2}} gives "subType:30 extType:1 2 ".
   */
  public String printType() {
    String type = "subType:";
    if (subTypes != null) {
      for (int i = 0; i < subTypes.length; i++) {
        type += subTypes[i] + " ";
      }
    } else {
      type += "null";
    }

    type += "extType:";
    if (extTypes != null) {
      for (int i = 0; i < extTypes.length; i++) {
        for (int j = 0; j < extTypes[i].length; j++) {
          type += extTypes[i][j] + " ";
        }
      }
    } else {
      type += "null";
    }
    return type;
  }

  /**
   * Writes every registered type's icon as a PNG into a test_icon directory under the app folder,
   * skipping types with no icon or name id. Each file name carries the list index, so types that
   * share a default name do not overwrite each other. Icons must be BitmapDrawables, otherwise the
   * cast throws.
   */
  public static void saveAllSupportIcon(Context context) throws Exception {
    FileUtils fileUtils = new FileUtils(context);

    String dirPath = fileUtils.getSDPATH() + "/" + fileUtils.dirForApp() + "/test_icon";

    List<WuDev> list = ShareData.getDevTypeCallback().wuDevs;

    fileUtils.createDir(dirPath);

    for (int i = 0; i < list.size(); i++) {
      WuDev wuDev = list.get(i);
      int iconId = wuDev.getDevIconRid();
      int nameId = wuDev.getScanDevDescRid();

      if (iconId == 0 || nameId == 0)
        continue;

      BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(iconId);

      String name = context.getString(nameId) + "_" + i + ".png";

      File file = new File(dirPath + "/" + name);
      // Any earlier export of the same name is removed before writing.
      if (file.exists()) {
        file.delete();
      }
      FileOutputStream fos = new FileOutputStream(file);
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();
    }
  }
}
