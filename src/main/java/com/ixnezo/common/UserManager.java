/*
 * Keeps one process-wide, in-memory list of logged-in user accounts, each a UserInfo that carries
 * its devices, and answers lookups by handle, name, serial number and object handle. Accounts
 * enter the list through password, QR-code or linkage logins, or are rebuilt from the linkage
 * device set by updateLinkageDev, and leave it through the delete methods. Methods that walk the
 * list mostly hold its monitor, and getAllUserInfo hands out a copy so callers can iterate freely.
 * The static helpers choose between this list and CLib's own user and object tables by an
 * isPhoneUser flag, and persistence goes through SQLiteHelper only when linkage support is off.
 */
package com.ixnezo.common;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton reached through sharedUserManager; every method below works on the shared userlist
 * field.
 */
public class UserManager
{
    private  HashMap<Integer,DevInfo> historyDev=new HashMap<Integer,DevInfo>();//暂存更新前的旧dev
    /**
     * Holds serial numbers whose red dot has been dismissed, so presence here means "do not show";
     * duplicates are allowed.
     */
    private List<Long> ytDevAlertlist=new ArrayList<Long>();//用于记录云同步设备小红点是否显示
    private static UserManager users = null;

    /**
     * The first call creates the instance and later calls return that same object; the check and
     * the assignment are not under a lock.
     */
    public static UserManager sharedUserManager()
    {
        if (users == null)
            users = new UserManager();
        return users;
    }



    /**
     * Empties the account list without logging anyone out; pair it with logoutAllUsers if sessions
     * must end too.
     */
    public void clean()
    {
        if (userlist != null)
            userlist.clear();
    }
    public void setDevIsShowAlert(long sn){
        ytDevAlertlist.add(sn);
    }
    /**
     * Because sn is a primitive long, remove(int) cannot apply and the call boxes to
     * remove(Object), deleting one occurrence. After two setDevIsShowAlert(7) calls and one
     * delDevIsShowAlert(7), a 7 remains, so getDevIsShowAlert(7) still returns false.
     */
    public void delDevIsShowAlert(long sn){
        if(ytDevAlertlist.indexOf(sn)!=-1)
            ytDevAlertlist.remove(sn);
    }
    /**
     * True means the red dot should show, that is, the serial number has not been recorded by
     * setDevIsShowAlert.
     */
    public boolean getDevIsShowAlert(long sn){
        return ytDevAlertlist.indexOf(sn)==-1;
    }


    /**
     * Builds the array in two passes under one lock: the first counts users whose master device is
     * non-null to size the array exactly, and the second fills it in list order. The lock keeps
     * the list from changing between the passes.
     */
    public  DevInfo[] getAllMasterDevInfo()
    {
        synchronized (userlist)
        {
        int count = 0;
        for (UserInfo uInfo : userlist)
        {
            DevInfo devinfo = uInfo.getMasterDeviceInfo();
            if (devinfo != null)
                count++;
        }

        DevInfo[] masterDevs = new DevInfo[count];

        count = 0;
        for (int i = 0; i < userlist.size(); i++)
        {
            DevInfo devinfo = userlist.get(i).getMasterDeviceInfo();
            if (devinfo != null)
            {
                masterDevs[count++] = userlist.get(i).getMasterDeviceInfo();
            }
        }

        return masterDevs;
        }
    }
    
    /**
     * Copies the list under its lock and returns the copy, so callers may iterate or change it
     * without holding the lock; 32 is only the initial capacity.
     */
    public ArrayList<UserInfo> getAllUserInfo()
    {
    	ArrayList<UserInfo> uList = new ArrayList<UserInfo>(32); 
    	
    	synchronized (userlist)
    	{
    		for(UserInfo uInfo : userlist)
    		{
    			uList.add(uInfo);
    		}
    	}
    	
    	return uList;
    }


    /**
     * Keeps only master devices whose sub_type is exactly 30 and whose ext_type is below 33, in
     * list order, working from a snapshot so no lock is held while filtering.
     */
    public ArrayList<DevInfo> getAllRFDevInfo()
    {
        ArrayList<DevInfo> rfList = new ArrayList<DevInfo>(32);

        ArrayList<UserInfo> uList = getAllUserInfo();
        for(UserInfo uInfo : uList)
        {
            DevInfo devinfo = uInfo.getMasterDeviceInfo();
            if(devinfo != null)
            {
                if(devinfo.sub_type ==30 && devinfo.ext_type < 33)
                {
                    rfList.add(devinfo);
                }
            }
        }

        return rfList;
    }


    // 获取联动界面中所有可见的设备
    public void updateLinkageDev()
    {
        // The whole rebuild holds the list lock, so other locked readers never see the list half
        // cleared.
        synchronized (userlist)
        {
            // Previous master devices must be saved by handle before the clear below, or their
            // upgrade state could not be carried over. Entries are only ever overwritten, never
            // removed, so a handle keeps the last device saved for it.
            for (UserInfo lastUser:userlist) {
                DevInfo lastDev=lastUser.getMasterDeviceInfo();
                if(lastDev!=null) {
                    //lastDev 是之前保存的dev
                    historyDev.put(lastDev.handle, lastDev);
                }
            }
            userlist.clear();

            DevInfo[] vect = LinkageManager.getInstance().getCurInnerCommunityDevs();//获取联动界面中所有可见的设备

            ArrayList<UserInfo> localUsers=SQLiteHelper.getInstance().getLocalDevType(CLibApplication.getAppContext());//所有手机添加的设备


            if (vect != null)
            {
                // For each linkage device, an unset type (0xff) is taken from the first locally
                // stored record with the same sn. For example, a device with sub_type 0xff whose
                // local record has local_devtype 5 ends up with sub_type 5. Type fields that are
                // already set are left as they are.
                for (DevInfo dev : vect)
                {
                    for (UserInfo user : localUsers) {
                        if (dev.sn == user.local_devsn) {
                            if (dev.sub_type == 0xff) {
                                dev.sub_type = user.local_devtype;
                            }
                            if (dev.ext_type == 0xff) {
                                dev.ext_type = user.local_devExtType;
                            }
                            break;
                        }
                    }
                    DevLocalInfoUtil.getInstance().setDevType(dev);//填充dev info
                    UserInfo user = dev.buildVirtualUserInfo();//构建虚拟userInfo
                    user.resetAllSubObjectInfo();
                    // Upgrade progress objects move from the previous device with the same handle,
                    // so a rebuild does not lose an upgrade in progress.
                    DevInfo hisDev=historyDev.get(dev.handle);
                    if(hisDev!=null){
                        dev.upInfo=hisDev.upInfo;
                        dev.rfSlaveUpgrade=hisDev.rfSlaveUpgrade;
                    }
                    userlist.add(user);
                    Log.CLib.d("xxxddd update linkage dev,handle = "+dev.handle + " sn = "+dev.sn + " subtype = " + dev.sub_type + " ext type = " + dev.ext_type);
                }
            }
            else
            {
                Log.CLib.d("xxxddd update linkage dev, dev null");
                // The list was already emptied above, so a null device array leaves no accounts.
                userlist.clear();
            }
        }
    }


    /**
     * 添加一个用户
     *
     * @param name     	用户用户名，路由器流程的为ssid
     * @param password 	用户密码
     * @param type     	设备类型
     * @return 返回登入结果 0 为正常登入， -1 为用户名密码为空，其它或负数为错误。
     */
    public int addUser(String name, String password, int type)
    {
        // Returns -1 for a null name or password. An existing account with the same password and
        // last_err 0 returns 0 without logging in again; otherwise newPasswordLogin retries with
        // the given password. A new account is added to the list before login, so it stays listed
        // even when login fails. type is stored only on new accounts.
        int result = -1;
        UserInfo uinfo;
        if ((name == null) || (password == null))
        {
            return 	result;
        }

        uinfo = findUserByName(name);
        if (uinfo != null)
        {
            if (password.equals(uinfo.password) && uinfo.last_err == 0)
            {
                result = 0;
            }
            else
            {
                result = uinfo.newPasswordLogin(password);
            }
        }
        else
        {
            uinfo = new UserInfo();
            uinfo.username = name;
            uinfo.password = password;
            uinfo.local_devtype = type;
            userlist.add(uinfo);
            result = uinfo.login();
        }
        return result;
    }

    /**
     * 添加一个用户
     *
     * @param name     	用户用户名，路由器流程的为ssid
     * @param password 	用户密码
     * @return 返回登入结果 0 为正常登入， -1 为用户名密码为空，其它或负数为错误。
     */
    public int addUser(String name, String password)
    {
        // Same flow as the three-argument form, but a matching password alone returns 0 even if
        // the last login failed, and no device type is stored.
        int result = -1;
        UserInfo uinfo;
        if ((name == null) || (password == null))
        {
            return 	result;
        }

        uinfo = findUserByName(name);
        if (uinfo != null)
        {
            if (password.equals(uinfo.password))
            {
                result = 0;
            }
            else
            {
                result = uinfo.newPasswordLogin(password);
            }
        }
        else
        {
            uinfo = new UserInfo();
            uinfo.username = name;
            uinfo.password = password;
            userlist.add(uinfo);
            result = uinfo.login();
        }
        return result;
    }

    public int linkageConfigAddUser(String name, String password){
        // Returns -3 when linkage is unsupported and -1 on null input. An existing account with
        // this name is reused and its credentials overwritten; otherwise a new one is added before
        // linkageConfigLogin runs.
        int result = -3;
        if (Config.getInstance(CLibApplication.getAppContext()).is_support_linkage == false) {
            return result;
        }
        UserInfo uinfo;
        if ((name == null) || (password == null))
        {
            return 	-1;
        }

        uinfo = findUserByName(name);
        if(uinfo == null){
            uinfo = new UserInfo();
            userlist.add(uinfo);
        }
        uinfo.username = name;
        uinfo.password = password;
        result = uinfo.linkageConfigLogin();
        return result;
    }

    /**
     * 使用二维码添加一个用户
     **/
    public int addUserByQr(String sn, String qrCode)
    {
        // Every call appends a new entry with an empty name and password, with no check for an
        // existing one, so repeated scans add several entries that findUserByName("") can match.
        int result = -1;
        UserInfo uinfo;
        if ((sn == null) || (qrCode == null))
        {
            return 	result;
        }

        uinfo = new UserInfo();
        uinfo.username = "";
        uinfo.password = "";
        userlist.add(uinfo);
        result = uinfo.qrLogin(sn, qrCode);
        return result;
    }

    /**
     * 使用二维码,在手机用户下,对指定用户添加一个设备
     **/
    public int phoneUserAddDevByQr(int userHandle ,String sn, String qrCode)
    {
        // Like addUserByQr, this appends a new empty-named entry, but it passes userHandle so
        // qrLogin attaches the device under that existing user.
        int result = -1;
        UserInfo uinfo;
        if ((sn == null) || (qrCode == null))
        {
            return 	result;
        }

        uinfo = new UserInfo();
        uinfo.username = "";
        uinfo.password = "";
        userlist.add(uinfo);
        result = uinfo.qrLogin(userHandle, sn, qrCode);
        return result;
    }

    /**
     * 通过用户句柄删除用户
     *
     * @param handle		要删除的用户句柄
     */
    private void doDeleteByHandle(int handle)
    {
        // Removes only the first entry with the handle; the break stops the loop right after
        // remove shifts later indexes.
        synchronized(userlist)
        {
            if (userlist != null)
            {
                for (int i = 0; i < userlist.size(); i++)
                {
                    if (userlist.get(i) == null)
                    {
                        continue;
                    }

                    if (userlist.get(i).UserHandle == handle)
                    {
                        userlist.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Logs the account out with the given flag before removing it from the list; an unknown handle
     * does nothing.
     */
    public void deleteUserByHandle(int handle, byte flag)
    {
        UserInfo uinfo = findUserByHandle(handle);
        if (uinfo != null)
        {
            uinfo.logout(flag);
            doDeleteByHandle(handle);
        }
    }

    /**
     * 通过用户名删除用户
     *
     * @param name 要删除的用户名
     */
    public void deleteUserByName(String name, byte flag)
    {
        // Finds the account by name, then logs out and removes it by its handle, so the first
        // account in the list with that handle is the one removed.
        UserInfo uinfo = findUserByName(name);
        if (uinfo != null)
        {
            uinfo.logout(flag);
            doDeleteByHandle(uinfo.UserHandle);
        }
    }


    /**
     * Matches either the account's own handle or the handle of any object in its devices,
     * returning the first account in list order that satisfies either.
     */
    public UserInfo findUserInfoByObjectHandle(int handle){
        synchronized (userlist){
            Iterator<UserInfo> iterator = userlist.iterator();
            UserInfo info;
            while (iterator.hasNext()){
                info = iterator.next();
                if (info.UserHandle == handle || info.findDevInfoByObjHandle(handle) != null) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * The new object takes the old one's slot in the list, keeping its position, after
     * updateInfoByOldInfo has read from the old one for this event. If no account has the same
     * UserHandle, newui is not added.
     */
    public void replaceUserInfoByNewUser(int event, UserInfo newui) {
        if (newui != null) {
            synchronized (userlist){
                for (int i = 0; i < userlist.size(); ++i){
                    UserInfo uinfo = userlist.get(i);
                    if (uinfo.UserHandle == newui.UserHandle) {
                        newui.updateInfoByOldInfo(event, uinfo);
                        userlist.set(i, newui);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 退出所有用户
     */
    public void logoutAllUsers()
    {
        // Calls the library logout for each account but leaves every entry in the list.
        synchronized(userlist)
        {
            for (UserInfo uinfo : userlist)
            {
                CLib.ClUserLogout(uinfo.UserHandle);
            }
        }
    }

    /**
     * 通过用户句柄查找用户
     *
     * @param handle
     * @return 用户对象
     */
    public UserInfo findUserByHandle(int handle)
    {
        synchronized(userlist)
        {
            Iterator<UserInfo> iterator = userlist.iterator();
            UserInfo info;
            while (iterator.hasNext())
            {
                info = iterator.next();
                if (info.UserHandle == handle)
                    return info;
            }
            return null;
        }
    }

    /**
     * 透过设备sn查找用户
     *
     * @param sn
     * @return 用户对象，找不到为 null。
     */
    public UserInfo findUserBySn(long sn)
    {
        // Compares against the serial number that lookupUserDevSn reports for each account and
        // returns the first match. This loop does not take the list lock.
        Iterator<UserInfo> iterator = userlist.iterator();
        UserInfo info;
        while (iterator.hasNext())
        {
            info = iterator.next();
            if (info.lookupUserDevSn() == sn)
                return info;
        }
        return null;
    }

    //只查找各用户的主设备，不一定是UserInfo中包含的设备都能这样找到
    public DevInfo findDevBySn(long sn)
    {
        // Only each account's master device is checked, in list order.
        for(UserInfo uinfo : userlist)
        {
            DevInfo devinfo = uinfo.getMasterDeviceInfo();
            if(devinfo != null && devinfo.sn == sn)
            {
                return devinfo;
            }
        }
        return null;
    }
    /**
     * 通过用户名查找用户
     *
     * @param name
     * @return 用户对象，找不到为 null。
     */
    public UserInfo findUserByName(String name)
    {
        // A null name returns null; every stored username must be non-null because equals is
        // called on it.
        synchronized(userlist)
        {
            if (name == null)
                return null;
            Iterator<UserInfo> iterator = userlist.iterator();
            while (iterator.hasNext())
            {
                UserInfo info = iterator.next();
                if (info.username.equals(name))
                    return info;
            }
            return null;
        }
    }

    /**
     * 通过 sn 查找 Obj
     *
     * @param sn
     * @return 返回Obj ，找不到返回 null
     */
    public Obj findObjBySn(long sn)
    {
        // Searches only the objects of each account's master device, skipping accounts with no
        // master or no objects.
        for (UserInfo uinfo : userlist)
        {
            DevInfo dev = uinfo.getMasterDeviceInfo();
            if (dev == null)
                continue;

            if (dev.objs == null)
                continue;

            for (Obj devobj : dev.objs)
            {
                if (devobj.sn == sn)
                    return devobj;
            }
        }
        return null;
    }

    /**
     * 通过objHandle获取Obj
     *
     * @param handle
     * @return 返回 Obj , 找不到返回 null
     */
    public Obj findObjectByHandle(int handle)
    {
        // Walks every device of every account, not just the master, reading objs up to num_objs.
        // It returns the first object whose handle matches.
        UserInfo user;
        for (int i = 0; i < userlist.size(); i++)
        {
            user = userlist.get(i);
            if (user == null || user.dev == null || user.dev.length == 0)
                continue;

            for (int j = 0; j < user.dev.length; j++)
            {
                if (user.dev[j] == null || user.dev[j].num_objs == 0)
                    continue;
                for (int k = 0; k < user.dev[j].num_objs; k++)
                {
                    if (handle == user.dev[j].objs[k].handle)
                    {
                        return user.dev[j].objs[k];
                    }
                }
            }
        }
        return null;
    }

    // Adds, removes and clears lock the list itself; walking it still needs synchronized (userlist).
    private List<UserInfo> userlist = Collections.synchronizedList(new ArrayList<UserInfo>(20));

    /**
     * 程序起动时加入本地保存的用户列表。
     */
    public void initFormLocalSaveInfo(Context context)
    {
        // Loading from the local database runs only when linkage is unsupported; with linkage on,
        // the list is filled by updateLinkageDev instead.
        if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage == false) {
            SQLiteHelper sql_helper = SQLiteHelper.getInstance();
            sql_helper.add_all_local_users(context);
        }
    }


    public void saveAllUserInfo(Context context)
    {
        // Deletes all stored accounts, then inserts a snapshot of the current list, so the
        // database mirrors the list. Like loading, this runs only without linkage.
        if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage == false) {
            SQLiteHelper sql_helper = SQLiteHelper.getInstance();
            sql_helper.del_all_localuser(context);
            sql_helper.insert_localuser(context, getAllUserInfo());
        }
    }

    public void saveUserInfo(Context context, UserInfo user)
    {
        // Unlike saveAllUserInfo, this writes one account regardless of the linkage setting.
        SQLiteHelper sql_helper = SQLiteHelper.getInstance();
        sql_helper.update_localuser(context, user);
    }
    /**
     * 强制所有帐户重新登入
     */
    public void allUserForceRelogin()
    {

        // forceLogin runs on every account in list order; this loop does not take the list lock.
        if (userlist != null)
        {
            for (UserInfo uinfo : userlist)
            {
                uinfo.forceLogin();
            }
        }
    }

    /**
     * 判断是否有智能设备正在升级
     * @return	true-有升级的设备
     * 			false-没有设备在升级
     */
    public boolean hasUpgradingDev()
    {
        // Returns true as soon as any master device's upgrade status equals 3; accounts without a
        // master or without upInfo are skipped.
        boolean result = false;
        if(userlist != null && userlist.size() > 0)
        {
            for(UserInfo uinfo : userlist)
            {
                DevInfo dev = uinfo.getMasterDeviceInfo();
                if(dev != null && dev.upInfo != null)
                {
                    result = (dev.upInfo.getCurrentStatus() == 3);
                    if(result)
                        return true;
                }
            }
        }
        return false;
    }

    /** 判断是否有开启智能开机的在线设备
     *  @param isPhoneUser  是否手机类型用户
     * */
    public boolean hasSmartDev(boolean isPhoneUser)
    {
        // Any non-zero count from the counting form means at least one device was found.
        int ret = hasSmartDev(isPhoneUser, false);
        return (ret != 0);
    }

    /** 查找设备智能开机状态
     * @param isPhoneUser  是否手机类型用户
     * @return 0 : 无开机设备
     *         1 : 有开机设备
     *         开机设备个数: 如果 exactNum = true
     **/
    public int hasSmartDev(boolean isPhoneUser, boolean exactNum)
    {
        // The phone-user flag picks CLib.UserList instead of this manager's list. Only online
        // devices are counted. A device with airPlug data is judged only by smart_on_enable; other
        // devices count only if public smart-on is supported and switched on. With two such
        // devices, exactNum true returns 2 and false returns 1 at the first one.
        int ret = 0;
        List<UserInfo> list = (isPhoneUser)? CLib.UserList : userlist;
        if(list != null && !list.isEmpty())
        {
            for (UserInfo uinfo : list)
            {
                if(uinfo.dev == null || uinfo.dev.length <= 0)
                    continue;
                for(int i = 0; i< uinfo.dev.length; ++i)
                {
                    DevInfo dev = uinfo.dev[i];
                    if(dev != null && dev.is_online)
                    {
                        if (dev.airPlug != null)
                        {
                            if (dev.airPlug.smart_on_enable)
                            {
                                if(!exactNum) {
                                    return 1;
                                }
                                ++ret;
                            }
                        }
                        else if (dev.com_udp_info != null && dev.com_udp_info.is_support_public_smart_on)
                        {
                            if (dev.com_udp_info.smart_on)
                            {
                                if(!exactNum) {
                                    return 1;
                                }
                                ++ret;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    };

    /**
     * Phone users resolve the handle through the library table; others search all devices held by
     * this manager.
     */
    public static Obj getObjByHandle(int handle, boolean isPhoneUser)
    {
        Obj ret = (isPhoneUser)? CLib.ObjLookupByHandle(handle) : UserManager.sharedUserManager().findObjectByHandle(handle);
        return ret;
    }

    public static Obj getObjBySn(long sn, boolean isPhoneUser)
    {
        // Phone users resolve the serial number through the library; others search only
        // master-device objects.
        Obj ret = (isPhoneUser)? CLib.ObjLookupBySn(sn) : UserManager.sharedUserManager().findObjBySn(sn);
        return ret;
    }

    /**
     * Collects the sn of each device that getAllDevInfo returns, in the same order.
     */
    public static ArrayList<Long> getAllDevSn(boolean isPhoneUser)
    {
        ArrayList<Long> sn = new ArrayList<Long>();
        ArrayList<DevInfo> devs = getAllDevInfo(isPhoneUser);
        for(DevInfo dev : devs) {
            sn.add(dev.sn);
        }
        return sn;
    }

    /**
     * Phone users get every device of every library account, while others get only each account's
     * non-null master device, taken from a snapshot of the list.
     */
    public static ArrayList<DevInfo> getAllDevInfo(boolean isPhoneUser)
    {
        ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
        if (isPhoneUser)
        {
            ArrayList<UserInfo> list = CLib.UserList;
            if(list != null && list.size() > 0)
            {
                for(UserInfo user : list) {
                    if (user.dev != null) {
                        for (DevInfo dev : user.dev) {
                            devs.add(dev);
                        }
                    }
                }
            }
        }
        else
        {
            UserManager userManager = UserManager.sharedUserManager();
            for(UserInfo user : userManager.getAllUserInfo()) {
                DevInfo dev = user.getMasterDeviceInfo();
                if(dev != null) {
                    devs.add(dev);
                }
            }
        }
        return devs;
    }

    public static ArrayList<DevInfo> getAllDevBySubtype(int sub_tyle, boolean isPhoneUser)
    {
        // Keeps devices whose sub_type equals the argument exactly, drawn from the same source
        // that getAllDevInfo uses.
        ArrayList<DevInfo> sDevs = UserManager.getAllDevInfo(isPhoneUser);
        ArrayList<DevInfo> tDevs = new ArrayList<DevInfo>();
        for(DevInfo dev : sDevs) {
            if(dev.sub_type == sub_tyle) {
                tDevs.add(dev);
            }
        }
        return tDevs;
    }
}
