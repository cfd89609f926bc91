/*
 * Keeps an app-side mirror of the native library's linkage "communities" (homes) and routes its
 * events. ClLkGetInfo supplies a raw snapshot in cLibLinkageInfo, and innertoExport rebuilds
 * exportCommunitys from it. Most public operations call a CLib.ClLk* function first and change
 * that cached list only when it returns 0. activeCommunityId, restored from Config when the
 * singleton is built, chooses the community that most getters and rule or device calls act on.
 * clibEventCallback sorts native events by number and queues any it reports as unhandled. popEvent
 * re-sends the queue once the download counter, changed on the handler's thread, drops back to
 * zero.
 */
package com.galmevo.linkage.datas;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LinkageManager {

	public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";
	/**
	 * Message codes for AsyncDownloadHandler: WHAT_CLEAR resets downTaskCount, WHAT_ADD adds one,
	 * and WHAT_CUT subtracts one and may trigger the rebuild and event flush.
	 */
	public static final int WHAT_CLEAR = 0;//'清除'
	public static final int WHAT_ADD = 1;	//'添加'
	public static final int WHAT_CUT = 2;	//'删减'
	
	public static final int RULE_ALL = 0;


	/**
	 * Result codes. Of these, only LA_APP_VER_IS_TOO_SMALL is compared in this class, against arg2
	 * of event 2151.
	 */
	public static final int LA_ERR_OTHER_HOME = 0;
	public static final int LA_PHONE_ACOUNT_EXIST = 1;
	public static final int LA_PHONE_ALL_SESSION_OFFLINE = 2;
	public static final int LA_PHONE_LOGIN_FAILED_LOGINED = 3;
	public static final int LA_PHONE_NOT_EXIST = 4;
	public static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
	public static final int LA_PHONE_REPLACE_FAILED = 6;
	public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
	public static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
	public static final int LA_HOME_DEL_FAILED_DEF = 9;
	public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 10;
	public static final int LA_NET_TIMEOUT = 11;

	public static final int LA_APP_VER_IS_TOO_SMALL = 99;
	/**
	 * Returned by likelyCommunityId when nothing matches; activeCommunityId also starts at 0 and
	 * returns to 0 when the active community is deleted.
	 */
	public static final int DANGLING_COMMUNITY_ID = 0;

	private Object linkageInfo;
	/**
	 * Raw snapshot taken by ClLkGetInfo in doUserChanged; findCommunityById and innertoExport read
	 * it, and it stays null until the first refresh.
	 */
	private CLibLinkageInfo cLibLinkageInfo;

	/**
	 * 用户被踢
	 */
	private boolean isUserKicked = false;
	
	/**
	 * Changed only by setCurrentCommunity after the native call succeeds, and reset by
	 * communityDel; it selects the community for most getters.
	 */
	private int activeCommunityId = 0;

	/**
	 * Cleared and refilled by every innertoExport call, so entries added or edited locally after a
	 * native success last only until the next rebuild.
	 */
	private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<LinkageCommunityExport>();
		
	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so the first
	 * getInstance call must come from a thread that has one.
	 */
	private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
	/**
	 * Number of outstanding download tasks; zero, with no WHAT_ADD message pending, counts as
	 * finished.
	 */
	private int downTaskCount = 0;
	/**
	 * Events whose handling returned false, held without duplicates (same event, handle and error)
	 * until popEvent sends them again.
	 */
	ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<LinkageManager.ClibEventMsg>();

	private HashSet<Integer> lanUserSet = new HashSet<Integer>();
	
	/**
	 * Device kinds used only inside checkRuleSn while classifying each serial number.
	 */
	static final byte SN_TYPE_WIFI = 1;
	static final byte SN_TYPE_RF_SLAVE = 2;

	/**
	 * Language bytes passed to the native language setter; getLanguage also falls back to
	 * LA_LANG_CN.
	 */
	static final byte LA_LANG_CN = 1;
	static final byte LA_LANG_EN = 2;
	
	/* 推量信息不足，使用 50%的阈值来判断是否在同一个局域网 */
	private static final double LIKELY_COMMUNITY_RATIO = 0.5;
	/* 处于未知版本中，定个稍微宽松的延时处理策略 */
	private static final long DEF_VERSION_OLD_DELAY = 5000L;
    static final long DELAY_INNER_TO_EXPORT = 3000L;
	
	static final String EXECUTIVE_IMG_ROOT = "/executive_img";
	static final String EXECUTIVE_IMG_PREFIX = "executive";
	static final String TRIGGER_IMG_ROOT = "/trigger_img";
	static final String TRIIGER_IMG_PREFIX = "trigger";
	static final String IMG_FORMAT_PNG = ".png";
	static final String MODULE_PATH_ROOT = "module";

    /**
     * Searches only the active community's devices and, for each device, checks its Slave objects
     * before its own sn. A match on a slave returns the owning device's sn, while a match on the
     * device returns sn unchanged. Example: sn 42 held as a Slave by device 7 gives 7. The result
     * is 0 with no active community or no match, and the inner loop trusts num_objs not to exceed
     * objs.length.
     */
    public long findMaster(long sn) {
        ArrayList<DevInfo> allDevs = getCurCommunityDevs();
        if (allDevs == null) {
            return 0;
        }
        for (DevInfo devInfo : allDevs) {
            if (devInfo.num_objs > 0 && devInfo.objs != null) {
                for (int i = 0; i < devInfo.num_objs; i++) {
                    if (devInfo.objs[i] instanceof Slave) {
                        Slave slave = (Slave) devInfo.objs[i];
                        if (slave.sn == sn) {
                            return devInfo.sn;
                        }
                    }
                }
            }
            if (devInfo.sn == sn) {
                return sn;
            }
        }
        return 0;
    }

    /**
     * Checks against the raw snapshot's devices for the active home, not the export list. For each
     * sn it scans until the first device that either is that sn or holds an object with it, and
     * stops there. A single unmatched sn makes the result false, as do a null list or a missing
     * home. An empty list returns true.
     */
    boolean checkRuleSn(ArrayList<Long> ruleSn) {
        if (ruleSn == null) {
            return false;
        }

        DevInfo[] devInfos = getCurInnerCommunityDevs();
        if (devInfos == null) {
            return false;
        }
        for (Long tmpSn : ruleSn) {
            byte type = 0; // 1 master, 2 slave
            for (DevInfo devInfo : devInfos) {
                if (devInfo.sn == tmpSn) {
                    if (type == LinkageManager.SN_TYPE_RF_SLAVE) {
                        return false;
                    }
                    type = LinkageManager.SN_TYPE_WIFI;

                } else if (devInfo.findObjBySn(tmpSn) != null) {
                    if (type == LinkageManager.SN_TYPE_WIFI) {
                        return false;
                    }
                    type = LinkageManager.SN_TYPE_RF_SLAVE;
                }

                if (type != 0) {
                    break;
                }
            }
            if (type == 0) {
                return false;
            }
        }
        return true;
    }

    private static LinkageManager _instance = null;
    /**
     * Restores the last chosen community id from Config, so getters work before any
     * setCurrentCommunity call once the export list has been filled.
     */
    private LinkageManager()
    {
        activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();
        Log.CLibService.d("xxxddd manager start fucker");
    }
    
    public static LinkageManager getInstance()
    {
    	if(_instance == null)
    	{
    		_instance = new LinkageManager();
    	}
    	return _instance;
    }

    /**
     * Does nothing until a snapshot exists, which leaves the old list in place. Otherwise it
     * copies each home's handle, id, share code, devices, members (id, role, desc) and rules, each
     * rule wrapped in an LnkgRuleExport.
     */
    private void innertoExport() {
        if (cLibLinkageInfo == null) {
            return;
        }
        exportCommunitys.clear();
        for (CLibLinkageInfo.Home home : cLibLinkageInfo.homes) {
            LinkageCommunityExport community = new LinkageCommunityExport(home.name);
            community.handle = home.handle;
            community.id = home.id;
            community.shareCode = home.share_code;
            community.dev.addAll(Arrays.asList(home.devs));
            for (CLibLinkageInfo.Member m : home.members) {
                LinkageCommunityMemberExport member = new LinkageCommunityMemberExport();
                member.id = m.id;
                member.roleId = m.role;
                member.desc = m.desc;
                community.members.add(member);
            }
            for (CLibLinkageRule r : home.rules) {
                LnkgRuleExport rule = new LnkgRuleExport();
                rule.setClibRuleInfo(r);
                community.rules.add(rule);
            }
            exportCommunitys.add(community);
        }
    }
    /* 尝试设置正确的有效家id */
    private void trySetActiveCommunity() {}

    public void print () {}
    /**
     * 表示手机用户信息有更新，需要重新读取信息.
     */
    private boolean reloadInfo = false;
    /**
     * Only these two accessors touch the flag in this class.
     */
    void setReloadInfo (boolean reload) {reloadInfo = reload;}
    boolean isNeedReloadInfo() { return reloadInfo; }

    /** 应用用户信息更新，重新读取信息.*/
    void reloadInfo () { doUserChanged(0, 0, 0); }

    void clearManifest() {}

    /**
     * 手机连接的局域网 最可能的community
     */
    public int likelyCommunityId() {
        // The native probe list supplies devices seen on the LAN. The first community, in list
        // order, whose devInLanRatio exceeds 0.5 wins. An empty or null probe list gives
        // DANGLING_COMMUNITY_ID without scanning.
        int id = LinkageManager.DANGLING_COMMUNITY_ID;
        LanDevInfo[] lanDevInfos = CLib.ClGetProbeList();
        if (lanDevInfos == null || lanDevInfos.length == 0) {
            return id;
        }
        for (LinkageCommunityExport community : exportCommunitys) {
            if (community.devInLanRatio(lanDevInfos) > LIKELY_COMMUNITY_RATIO) {
                id = community.id;
                break;
            }
        }
        return id;
    }

    public boolean isCommunityOnline () 
	{
		return false;
	}
	
	public boolean isUserKicked() 
	{
		return false;
	}


	public boolean isUserInfoReady (String uname) {
		return false;
	}
	/**
	 * Marks the first run as done before anything else, so later steps are not repeated even if
	 * they fail. A preferred phone user is logged in again only when a stored password exists.
	 * Otherwise every locally stored device is registered with UserManager under its local_devsn
	 * as text, then a refresh runs with event 2105. The only return statement yields false.
	 */
	private boolean addLocalDevOnce() 
	{
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		if(cfg.isLinakgeFirstRun()) {
			cfg.setLinkageFirstRun();

			SQLiteHelper sql_helper = SQLiteHelper.getInstance();

			if(cfg.isPrefPhoneUser()) {
				cfg.setPrefPhoneUser(false);
				UserInfo user = sql_helper.get_current_user(CLibApplication.getAppContext());

				if( (null != user) && !TextUtils.isEmpty(user.password)) {
					CLib.ClUserLogin(user, user.username, user.password, 0);
				}
			}
			else {
				ArrayList<UserInfo> user_list = sql_helper.getLocalDevType(CLibApplication.getAppContext());
				int i = 0;
				if(user_list != null && user_list.size() > 0) {
					for(i = 0; i < user_list.size(); i++) {
						UserManager.sharedUserManager().addUser(String.valueOf(user_list.get(i).local_devsn), user_list.get(i).password);
					}
				}
				doCommunityDevChanged(2105,  this.getCurrentCommunityHandle(), 0);
			}
		}

		return false;
	}
	public byte getLanguage(){
		int lang = CLib.ClLkGetLanguage();
		// A negative native result is mapped to Chinese; any other value is cast to a byte.
		return (0 > lang) ? LA_LANG_CN : (byte) lang;
	}

	/**
	 * The native setter is called only when the mapped byte differs from the current one. Example:
	 * LANG_EN while the library reports 1 maps to 2, so ClLkSetLanguage(2) runs. On success the
	 * manifest is cleared and queried again. The result is 0 when nothing changed or the call
	 * succeeded, otherwise the native code.
	 */
	public int setLanguage(LanguageManager.LanguageId langId)
    {
		int ret = 0;
		byte lang = langMap(langId);
		byte oldLang = getLanguage();
		if (lang != oldLang) {
			ret = CLib.ClLkSetLanguage(lang);
			if (ret == 0) {
				/* 清理掉旧语言的manifest */
				clearManifest();
				Log.CLibService.d("xxxddd event query manifest");
				CLib.ClLkManifestQuery();
				ret = 0;
			}
			else {
				Log.CLibService.e("set lang "+langId.toString() + " failed");
			}
		}
		return ret;
	}

	/**
	 * LANG_ZH gives 1, and every other id, LANG_EN included, gives 2. A null langId throws in the
	 * enum switch.
	 */
	public byte langMap(LanguageManager.LanguageId langId) {
		byte lang = LA_LANG_CN;
		switch (langId) {
		case LANG_ZH:
            lang = LA_LANG_CN;
            break;
        case LANG_EN:
            lang = LA_LANG_EN;
            break;
        default:
        	lang = LA_LANG_EN;
        	break;
        }
		return lang;
	}

	/**
	 * Runs on the Looper thread it was created on, so clear and finish requests take effect in
	 * message order there.
	 */
	class AsyncDownloadHandler extends Handler{
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CLEAR:
				downTaskCount = 0;
				break;
			case WHAT_ADD:
				downTaskCount += 1;
				break;
			case WHAT_CUT:
				downTaskCount -= 1;
				Log.CLib.d("xxxddd cut count = " + downTaskCount);
				// When the last task finishes, the export list is rebuilt from the current
				// snapshot before queued events are re-sent, so their handlers see fresh data.
				if (isDownTaskFinish()) {
					innertoExport();
					popEvent();
				}
				break;
			default:
				break;
			}
        }
	}
	
	/**
	 * Asynchronous: the counter is not zero until the handler processes the message.
	 */
	public void clearDownTask(){
		asyncHandler.sendEmptyMessage(WHAT_CLEAR);
	}

	/**
	 * Changes the counter at once on the caller's thread, unlike clear and finish, which go
	 * through the handler. Example: addDownTask(3) followed by three finishDownTask calls makes
	 * the third WHAT_CUT reach 0 and flush.
	 */
	public void addDownTask(int num){
		downTaskCount += num;
		Log.CLib.d("xxxddd add count = " + downTaskCount);
	}

	public void finishDownTask(){
		asyncHandler.sendEmptyMessage(WHAT_CUT);
	}
	
	public boolean isDownTaskFinish(){
		return downTaskCount == 0 && !asyncHandler.hasMessages(WHAT_ADD);
	}
	
	public boolean isCareEvent( int event){
		boolean ret = true;
		
		return ret;
	}

	/**
	 * 获取当前正常使用linkage的用户名.
	 * @return 有效使用中的用户名, 若无在线用户则返回null
	 */
	public String getUserName() { return getLastUserName(); }
	
	/**
	 * Persisted in Config; userCreate and userLogin write it only when the native call returns 0.
	 */
	public String getLastUserName() { return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser(); }
	public void setLastUserName(String uname) { Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(uname); }

	/**
	 * 是否上次的登录密码.
	 */
	public boolean isSameUserPassword( String uPwd) {
		// The comparison is done natively against the password kept for the stored user name.
		return CLib.ClLkIsSameUserPwd(getUserName(), uPwd);
	}

	/** rules bound to a scene panel key, by "devSn/objSn/keyOp" */
	private HashMap<String, ArrayList<Integer>> scenePanelKeyRules = new HashMap<String, ArrayList<Integer>>();

	/**
	 * Replaces any earlier list for the same key, for example "100/5/2", and stores nothing
	 * natively; a null ruleIds array throws in the loop.
	 */
	public int hmScenePanelKeyBind(long devSn, long objSn, int keyOp, int[] ruleIds) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int id : ruleIds) {
			ids.add(id);
		}
		scenePanelKeyRules.put(devSn + "/" + objSn + "/" + keyOp, ids);
	    return 0;
    }

    public ArrayList<Integer> getHmScenePanelKeyRules(long devSn, long objSn, int keyOp) {
        ArrayList<Integer> ids = scenePanelKeyRules.get(devSn + "/" + objSn + "/" + keyOp);
        // Returns a copy so callers cannot change the stored binding, or null when the key was
        // never bound.
        return ids == null ? null : new ArrayList<Integer>(ids);
    }

	/**
	 * 切换到目标设备所在的家.
	 */
	public int switchToDevCommunity( long devSn ) {
		// Stays 2, the value other community calls return when no community is found, unless some
		// community owns the device; then setCurrentCommunity's result is returned.
		int ret = 2;
		for (LinkageCommunityExport community : exportCommunitys) {
			if (community.isMyDev(devSn)) {
				ret = setCurrentCommunity(community.id);
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Searches every cached community, not just the active one, and returns the first match in
	 * list order.
	 */
	public Obj findObjBySn(long objSn){
		for (LinkageCommunityExport community : exportCommunitys) {
			Obj obj = community.FindObjBySn(objSn);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}
	
	public Obj findObjByHandle(int objHandle){
		for (LinkageCommunityExport community : exportCommunitys) {
			Obj obj = community.FindObjByHandle(objHandle);
			if (obj != null) {
				return obj;
			}
		}
		
		return null;
	}
	/**
	 * Returns the first community's master device for this sn, or null after searching all of
	 * them.
	 */
	public DevInfo findDevBySn(long devSn) 
	{
		DevInfo master = null;
		for (LinkageCommunityExport community : exportCommunitys) {
			master = community.findMasterDev(devSn);
			if (master != null) {
				break;
			}
		}
		return master;
	}

	private void replaceDevByDevInfo( DevInfo mDev) {
	}

	public DevInfo findDevByHandle (int devHandle) {
		DevInfo ret = null;
		for (LinkageCommunityExport community: exportCommunitys) {
			ret = community.findDev(devHandle);
 			if (null != ret) {
 				break;
			}
		}
		return ret;
	}
	
	public int findDevCommunity(long devSn){
		// Returns 0 when no cached community owns the device.
		int ret = 0;
		for (LinkageCommunityExport community : exportCommunitys) {
			if (community.isMyDev(devSn)) {
				ret = community.id;
				break;
			}
		}
		return ret;
	}

	public LinkageCommunityExport findCommmunityById(int communityId){
		LinkageCommunityExport ret = null;
		
		for (LinkageCommunityExport community : exportCommunitys) {
			if (community.id == communityId) {
				ret = community;
				break;
			}
		}
		
		return ret;
	}

	public ArrayList<LinkageCommunityExport> getCommunitys(){
		// Returns the live list, not a copy; changes made through it alter manager state and are
		// lost on the next rebuild.
		return exportCommunitys;
	}
	
	public int getCurrentCommunityId(){
		return activeCommunityId;
	}
	
	public int getCurrentCommunityHandle(){
		// Falls back to 2 when the active id has no cached community.
		int handle = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community != null) {
			handle = community.handle;
		}
		return handle;
	}
	
	/**
	 * Returns the community's own device list, or null without an active community.
	 */
	public ArrayList<DevInfo> getCurCommunityDevs(){
		ArrayList<DevInfo> ret = null;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community != null){
			ret = community.dev;
		}
		return ret;
	}

    /**
     * Reads the raw snapshot's array rather than the export copy, so it reflects the last
     * ClLkGetInfo call only.
     */
    public DevInfo[] getCurInnerCommunityDevs(){
        CLibLinkageInfo.Home home = (CLibLinkageInfo.Home) findCommunityById(activeCommunityId);
        return home == null ? null : home.devs;
    }

    private void updateUsermanagerDev() {
	}

	/**
	 * A missing cached community returns 2 without calling the library. The active id is changed,
	 * persisted to Config and announced to UserManager only after the native call returns 0.
	 * Otherwise the old active community stays and the native code is returned.
	 */
	public int setCurrentCommunity(int communityId){
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(communityId);
        if (community == null) {
            System.out.println("------CurrentCommunity------return  community == null");
            return 2;
        } else {
			ret = CLib.ClLkCommunitySetActive(communityId);
			if(ret == 0) {
				updateUsermanagerDev();
				activeCommunityId = communityId;
				Config config = Config.getInstance(CLibApplication.getAppContext());
				config.setCurLinkageCommunityId(activeCommunityId);
				UserManager.sharedUserManager().updateLinkageDev();
			}
		}

		return ret;
	}
	
	public boolean isOutOfDate(){
		boolean ret = false;
		
		return ret;
	}
	
	/* 注意外面不要更改了*/
	public ArrayList<LnkgModuleExport> getModuels(){
		ArrayList<LnkgModuleExport> ret = null;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);

		// The live module list of the active community is returned, or null when there is none.
		if (community != null){
			ret = community.modules;
		}

		return ret;	
	}
	
	/* TODO: 需要深拷贝 出去*/
	public ArrayList<LnkgRuleExport> getRules(){
		ArrayList<LnkgRuleExport> ret = null;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		// Returns the active community's live rule list, or null when there is none.
		if (community != null){
			ret = community.rules;
		}
		return ret;
	}
	
	/**
	 * 获取联动规则的副本.
	 */
	public LnkgRuleExport getRuleCopy( int ruleId ) {
		LnkgRuleExport cpRule = null;
		/* TODO */
		
		return cpRule;
	}


	/**
	 * for user, 某一个人在某一个家的信息
	 */
	public LinkageCommunityMemberExport getMemberInfoOfMe(int communityId) {
		// Needs both the export community and the raw home, since the caller's member id (my_id)
		// exists only in the raw snapshot; null if either is missing.
		LinkageCommunityMemberExport user = null;
		LinkageCommunityExport community = findExportCommunityById(communityId);
		CLibLinkageInfo.Home home = (CLibLinkageInfo.Home) findCommunityById(communityId);
		if (community != null && home != null) {
			user = community.getMember(home.my_id);
		}

		return user;
	}

	/* 创建 */
	public int communityCreate(String name){
        // The new export object goes to the native create call and joins the list only when it
        // returns 0; the next rebuild replaces it with snapshot data.
        LinkageCommunityExport newCommunity = new LinkageCommunityExport(name);
		int ret = CLib.ClLkCommunityCreate(newCommunity, name);
		if (ret == 0){
			exportCommunitys.add(newCommunity);
		}
		return ret;
	}

	public int communityDel(int communityId) 
	{
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(communityId);
		if (community != null) {
			Log.CLibService.d("xxxddd del community, handle = " + community.handle + " id = " + community.id);
			// Both the handle and the id are needed; on success the entry is dropped and the
			// active id returns to 0 if this community was active.
			ret = CLib.ClLkCommunityDel(community.handle, community.id);
			if (ret == 0) {
				exportCommunitys.remove(community);
				if (community.id == activeCommunityId) {
					activeCommunityId = 0;
				}
			}
		}
		return ret;
	}

	/* 社区添加 / 删除设备 */
	public int communityAddDev(long[] sn){
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community != null){
			// Acts on the active community only; the local device list changes only when the
			// native call returns 0.
			ret = CLib.ClLkCommunityAddDev(community.handle, community.id, sn);
			if (ret == 0) {
				community.addLocalDev( sn);
			}
		}
		return ret;
	}
	
	public int communityDelDev(long[] sn, byte isGetAll){
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		
		if( null != community) {
			ret = CLib.ClLkCommunityDelDev( community.handle, community.id, sn, isGetAll);
			if (ret == 0) {
				community.delLocalDev( sn);
			}

			// Runs whenever an active community exists, even if the native delete failed.
			UserManager.sharedUserManager().updateLinkageDev();
		}
		return ret;
	}

	/* 获取家列表详细 */
	public int communityModuleQuery(int communityId){
		// Queries by explicit id; the overload below uses the active community. Both return 2 when
		// the community is not cached.
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(communityId);
		if( null != community) {
			ret = CLib.ClLkCommunityModulesQuery(community.handle, community.id);
		}
		return ret;
	}

	public int communityModuleQuery() {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if( null != community) {
			ret = CLib.ClLkCommunityModulesQuery(community.handle, community.id);
		}
		return ret;
	}

	/* 获取联动规则详细 */
	public int communityRuleQuery( int ruleId) {
		// Result codes pass straight through; nothing local changes.
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if( null != community) {
			ret = CLib.ClLkCommunityRuleQuery(community.handle, community.id, ruleId);
		}
		return ret;
	}

	/**
	 * 产生空白规则
	 */
	public LnkgRuleExport generateEmptyRule( int moduleId ) {
		return null;
	}

	/**
	 * 设置联动规则
	 */
	public int communityRuleSet(LnkgRuleBase ruleAdd) {
		return 0;
	}

	public int communityRuleDel(int ruleId) {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if( null != community) {
			// The local rule and any scene-panel references are removed only after native success.
			ret = CLib.ClLkCommunityRuleDel( community.handle, community.id, ruleId);
			if (ret == 0) {
				community.removeLocalRule( ruleId);
				delScenePanelRefRule(ruleId);
			}
		}
		return ret;
	}

	/* 设置联动规则是否执行 */
	public int communityRuleEnable(int ruleId, boolean isEnable) {
		// Enabling and running rules change no local state; the native code is returned as is.
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if( null != community) {
			ret = CLib.ClLkCommunityRuleEnable( community.handle, community.id, ruleId, isEnable);
		}
		return ret;
	}

	/* 立即执行联动规则 */
	public int communityRuleExec(int ruleId) {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if( null != community) {
			ret = CLib.ClLkCommunityRuleExec( community.handle, community.id, ruleId);
		}
		return ret;
	}
	
	/* 配置联动事件通知. */
	public int communityEventConfig(int communityId, int evtBits, int notifyBits) {
		return 0;
	}

	/**
	 * 分享码邀请帐户加入 / 修改部分信息 
	 */
	public int communityShareRequest(int communityId) {
		return 0;
	}
	
	public String getShareCode(int shareId) {
		return null;
	}
	
	public int communityShareJoin(int shareId, String shareCode, String username) {
		// Looks the community up by handle. When none is cached, it registers with handle and id
		// both 0.
		int ret = -1;
		LinkageCommunityExport community = findExportCommunityByHandle(shareId);
		if (community == null) {
			ret = CLib.ClLkCommunityShareRegister(0, 0, shareCode, username);
		}else {
			Log.CLib.d("xxxddd join share = " + community.shareCode);
			ret = CLib.ClLkCommunityShareRegister(community.handle, community.id, shareCode, username);
		}

		return ret;
	}

	/* 对外的编辑，请保证编辑的communityHandle有效*/
	public int communityShareQuery( int communityHandle) {
		int ret = 2;
		// These edit methods identify the community by handle instead of id, and return 2 when the
		// handle is not cached.
		LinkageCommunityExport community = findExportCommunityByHandle(communityHandle);
		if (community != null) {
			ret = CLib.ClLkCommunityShareQuery( community.handle, community.id);
		}
		return ret;
	}

	/* 对外的编辑，请保证编辑的communityHandle有效*/
	public int communityShareEdit(int communityHandle, int memberId, byte memberRole, String memberName) {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityByHandle(communityHandle);
		if (community != null) {
			ret = CLib.ClLkCommunityShareEdit( community.handle, community.id, memberId, memberRole, memberName);
			if (ret == 0) {
				// The local member name mirrors the edit only after native success.
				community.setMemberName( memberId, memberName);
			}
		}
		return ret;
	}

	public int communityNameEdit(int communityHandle, String communityName) {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityByHandle(communityHandle);
		if (community != null) {
			ret = CLib.ClLkCommunityEdit(community.handle, community.id, communityName);
			if (ret == 0) {
				community.setLocalName(communityName);
			}
		}
		return ret;
	}

	public int communityShareDel(int communityHandle, int memberId) {
		int ret = 2;
		LinkageCommunityExport community = findExportCommunityByHandle(communityHandle);
		if (community != null) {
			ret = CLib.ClLkCommunityShareDel(community.handle, community.id, memberId);
			if (ret == 0) {
				community.removeLocalUser( memberId);
			}
		}
		return ret;
	}

	public int communityAutoLogin(int communityId, long[] sns) {
		// Passes straight to the library without checking the id against the cache.
		return CLib.ClLkCommunityAutoLogin( communityId, sns);
	}

	/* ======================================== TODO user api==================================================================== */
	public int userCreate(String uid, String passwd) {
		// Only success records the user name; logout, delete and switch below leave the stored
		// name untouched.
		int ret = CLib.ClLkUserCreate( uid, passwd);
		if (ret == 0) {
			setLastUserName(uid);
		}
		return ret;
	}
	
	public int userLogin(String uid, String passwd) {
		int ret = CLib.ClLkUserLogin( uid, passwd);
		if (ret == 0) {
			setLastUserName(uid);
		}
		return ret;
	}
	
	public int userLogout(String uid) {
		return CLib.ClLkUserLogout( uid);
	}

	public int userDel(String uid) {
		return CLib.ClLkUserDel( uid);
	}

	public int userSwitch(String uid) {
		return CLib.ClLkUserSwitch( uid);
	}

	public int userModify(String name, String passwd) {
		return CLib.ClLkUserModify( name, passwd);
	}

	/* ======================================== TOD0 全局设置==========================================  */
	public LinkageNotify getNotify() {
		return CLib.ClLkGetNotify();
	}

	private void delScenePanelRefRule(int ruleId) {
	}

	/**
	 * Linear search, first match by id; used by every active-community operation above.
	 */
	private LinkageCommunityExport findExportCommunityById(int communityId) {
		LinkageCommunityExport ret = null;

		for (LinkageCommunityExport community : exportCommunitys) {
			System.out.println("----CurrentCommunity-ddd findExportCommunityById" + communityId);
			if (community.id == communityId) {
				ret = community;
				break;
			}
		}
		return ret;
	}
	
	private LinkageCommunityExport findExportCommunityByHandle(int communityHandle) {
		LinkageCommunityExport ret = null;

		for (LinkageCommunityExport community :exportCommunitys) {
			if (community.handle == communityHandle) {
				ret = community;
				break;
			}
		}
		return ret;
	}

	/**
	 * Searches the raw snapshot and returns a CLibLinkageInfo.Home as Object, which callers cast
	 * back; null before the first snapshot.
	 */
	public Object findCommunityById( int uid) {
		if (cLibLinkageInfo != null) {
			for (CLibLinkageInfo.Home home : cLibLinkageInfo.homes) {
				if (home.id == uid) {
					return home;
				}
			}
		}
		return null;
	}

	private Object findCommunityByHandle(int uid) {
		return null;
	}
	private int findLanUserSetUid() {
		return 0;
	}
    /**
     * 用户被踢
     */
    private boolean doUserKicked(int action, int arg1, int arg2) {
		return true;
	}

	/**
	 * 用户信息更改了
	 */
	private boolean doUserChanged( int action, int arg1, int arg2) {
		// Order matters: the new snapshot must be in place before innertoExport copies it, and
		// UserManager is refreshed after the export list exists. The true result keeps the event
		// out of the queue.
		cLibLinkageInfo = CLib.ClLkGetInfo();
		innertoExport();
		UserManager.sharedUserManager().updateLinkageDev();
		return true;
	}

	private boolean doCommunityChanged( int action, int arg1, int arg2) {
		return doUserChanged(action, arg1, arg2);
	}
	
	private boolean doFailed( int action, int arg1, int arg2)
	{
        // Rebuilds from the existing snapshot without refetching, which discards local edits made
        // since that snapshot.
        innertoExport();
        return true;
	}

	private boolean doCommunityDevChanged(int action, int arg1, int arg2){
		return doUserChanged(action, arg1, arg2);
	}
	
	private boolean doCommunityShareSuccess(int action, int arg1, int arg2){
		return true;
	}
	
	private boolean doCommunityShareReqSuccess(int action, int arg1, int arg2){
		return true;
	}

	private boolean doCommunityRuleExecSuccess(int action, int arg1, int arg2){
		return true;
	}

	private void procClibEvent(int handle) {
		/* 从设备句柄范围 */
		if (handle >= 33554432 && handle <= 50331648) {
			Slave slave = CLib.ClGetSlaveInfo(handle);
			if (null != slave) {
				DevInfo devInfo = findDevByHandle(handle);
				if(devInfo != null){
					devInfo.ReplaceSlave(slave);
				}
			}
		}else {
			UserInfo uinfo = CLib.ClUserGetInfo( handle);
			if (null != uinfo) {
				DevInfo devInfo = uinfo.getMasterDeviceInfo();
				replaceDevByDevInfo(devInfo);
			}
		}
	}
	/**
	 * Clears the kicked flag before the name update runs.
	 */
	private boolean doUserLoginSuccess(int action, int arg1, int arg2){
		isUserKicked = false;
		return doUpdateUserName(action, arg1, arg2);
	}
	private boolean doUpdateUserName(int event, int arg1, int arg2) {
		return true;
	}
	private boolean doManifestChanged(int event, int arg1, int arg2) {
		return false;
	}
	/* 设置用户 */
	private void doSetLanUserInfo(int action, int arg1, int arg2) {
	}
	private void setLanUserInfo(int type) {
	}

	/*忽略消息*/
	private boolean doNothing() {
		return true;
	}

	/**
	 * Posts to a Handler on the calling thread's Looper and re-sends the same event, handle and
	 * error after delayTime ms. The false result also makes clibEventCallback queue the event for
	 * popEvent.
	 */
	private boolean delayPass(final int event, final int handle, final int errorno, long delayTime) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CLib.sendEvent( event, handle, errorno);
			}
		}, delayTime);
		return false;
	}

	/**
	 * The result tells the caller whether the event counts as handled, and false results are
	 * queued. Java matches case labels by value, so default sits first without catching listed
	 * numbers. Only case 3 falls into it, after setting LAN user info for RFGWS3 devices. In
	 * default, a handle unknown to UserManager as an object or a user object is processed and
	 * returns false before reaching the queue. Event 901 skips that shortcut and returns true.
	 */
	public boolean clibEventCallback(int event, int arg1, int arg2) {
		
		Log.CLib.d("---xxxddd linkage event = " + event + " handle = " + arg1 + " errro = " + arg2);
		
		boolean btmp = true;

		switch (event) {
			case 3: {
				DevInfo devInfo = MyUtils.getDevByHandle(arg1, false);
				if (null != devInfo && RFGWS3Dev.isRFGWS3Dev(devInfo)){
					doSetLanUserInfo(event, arg1, arg2);
				}
			}
			// fall through
			default:
				/* 不属于已知对象的事件直接拦截，不入队 */
				if (UserManager.sharedUserManager().findObjectByHandle(arg1) == null
						&& 901 != event
						&& UserManager.sharedUserManager().findUserInfoByObjectHandle(arg1) == null ) {
					procClibEvent(arg1);
					return false;
				}
				procClibEvent(arg1);
				btmp = true;
				break;

			/* 用户信息更改 */
			case 2101:
			case 2121:
				btmp = doUserChanged(event, arg1, arg2);
				break;

			/* 社区 */
			case 2102:
				btmp = doCommunityChanged(event, arg1, arg2);
				doSetLanUserInfo(event, arg1, arg2);
				break;

			case 2103:
			case 2118:
			case 2119:
				break;

			case 2104:
			case 2105:
			case 2106:
				btmp = doCommunityDevChanged(event, arg1, arg2);
				break;

			case 2107:
				btmp = doCommunityShareSuccess(event, arg1, arg2);
				break;

			/* 操作失败 */
			case 2108:
			case 2109:
			case 2110:
			case 2111:
			case 2112:
				btmp = doFailed(event, arg1, arg2);
				break;

			case 2113:
				btmp = doCommunityShareReqSuccess(event, arg1, arg2);
				break;

			case 2114:
				btmp = doCommunityDevChanged(event, arg1, arg2);
				break;

			/* 一件执行联动 */
			case 2115:
				btmp = doCommunityRuleExecSuccess(event, arg1, arg2);
				break;

			/* 用户数据更新 */
			case 2120:
			case 2122:
			case 2124:
			case 2125:
			case 2126:
			case 2127:
			case 2128:
				btmp = doUpdateUserName(event, arg1, arg2);
				break;

			case 2123:
			case 2129:
				btmp = doUserLoginSuccess(event, arg1, arg2);
				break;

			/* 忽略的信息 */
			case 2130:
			case 2131:
			case 2133:
			case 2150:
				btmp = doNothing();
				break;

			case 2132:
			case 2154:
				btmp = doUserKicked(event, arg1, arg2);
				break;

			case 2151:
				// 模块意外，检查版本
				if (LinkageManager.LA_APP_VER_IS_TOO_SMALL == arg2) {
					// 等待版本检查更新为合法
					btmp = delayPass(event, arg1, arg2, LinkageManager.DEF_VERSION_OLD_DELAY);
				}else {
					btmp = doNothing();
				}
				break;

			case 2152:
				btmp = doManifestChanged(event, arg1, arg2);
				break;
		}


		if (!btmp) {
			// A new event goes to the tail, and a repeated one is moved there. Example: queue [A,
			// B] and A again gives [B, A], so the queue holds no duplicates and keeps
			// latest-arrival order.
			int idxEvent = findEventInQueue(event, arg1, arg2);
			if (idxEvent < 0) {
				clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(event, arg1, arg2));
			}else {
				ClibEventMsg tmpEvent = clibEventQueue.get(idxEvent);
				clibEventQueue.remove(idxEvent);
				clibEventQueue.add( tmpEvent);
			}
		}
		
		Log.CLib.d("xxxddd pastEvent = " + btmp);
		
		return btmp;
	}
	
	/**
	 * Two messages match only when event, handle and error all match.
	 */
	class ClibEventMsg{
		int event = 0;
		int handle = 0;
		int error = 0;
		ClibEventMsg( int event, int handle, int error) {
			this.event = event;
			this.handle = handle;
			this.error = error;
		}
		
		public boolean isSame(int e, int h, int err) {
			return ( event == e && handle == h && error == err) ;
		}
	};

	/**
	 * Sends queued events in queue order, then empties the queue in one step.
	 */
	private void popEvent(){
		for (ClibEventMsg event : clibEventQueue) {
			CLib.sendEvent(event.event, event.handle, event.error);
			Log.CLib.d("xxxddd send delayed event = " + event.event + " handle = " + event.handle);
		}

		clibEventQueue.clear();	
	}

	/**
	 * Linear scan; returns the index of the first matching message or -1.
	 */
	private int findEventInQueue(int event, int handle, int error) {
		if (null == clibEventQueue) {
			return -1;
		}

		for (int i = 0; i < clibEventQueue.size(); i++) {
			ClibEventMsg tmpEvent = clibEventQueue.get(i);
			if (tmpEvent.isSame( event, handle, error)) {
				return i;
			}
		}
		return -1;
	}
}
