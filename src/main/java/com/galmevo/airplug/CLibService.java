package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.coolerfall.daemon.Daemon;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.mipush.XMPushManager;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 代理服务Service
 *
 */
public class CLibService extends Service {
	private static final String TAG = "CLibService ";

	/**
	 * Static so the static DelDevHandler and UnBindDevHandler can cancel notifications; onDestroy
	 * sets it to null, and those handlers check for null before using it.
	 */
	private static NotificationManager mNotificationManager;
	private Notification mNotification;
	private Notification.Builder NewBuilder;

	/**
	 * One entry per device serial number holding an unread-alarm count and the notification id
	 * used for that device, so repeated alarms from one device update a single notification
	 * instead of stacking new ones.
	 */
	private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();
	/**
	 * Set only after ClPushAppStatInfo returns 0, so app statistics are pushed at most once per
	 * service instance while a failed push can be retried on a later event 2202.
	 */
	private boolean isPushAppInfo = false;

	
    private Config ConfigUtils;
    private ObjLocalInfoUtil objLocalInfoUtil;
    private DevLocalInfoUtil devLocalInfoUtil;
    private SystemInfoBroadcast infoBroadcast;
    
    /**
     * CLibBinder declares no methods, so a client that binds only gets a connection to this
     * service, not an API.
     */
    private CLibBinder binder = new CLibBinder();
    
    /**
     * Source of per-device notification ids; WhetherAddToNotiList increments it before use, so the
     * first device group gets id 2 and id 1 stays as the fallback in showNotification.
     */
    private  int showNotificationId=1;

    /**
   	 * Binder给Activity用的通信接口,从而可以在Activity内调用Service中的方法的中介类
   	 */
   	public class CLibBinder extends Binder {
   	}
   	
	/**
	 * Sets up the shared config helpers, the notification manager, network listening and the
	 * notification-click receiver; CLib itself is started later, in onStartCommand.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.CLibService.d("CLibService onCreate...");

		startForeground(0, new Notification());
		ConfigUtils = Config.getInstance(this);
		devLocalInfoUtil = DevLocalInfoUtil.getInstance(this);
		objLocalInfoUtil = ObjLocalInfoUtil.getInstance();
		
		 mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 System.out.println("启动网络状态监听功能...");
	     // Registers SystemInfoBroadcast once; its callback is NetStatusHandler, which passes each
	     // network change to CLib.
	     netWorkListenHandler(true);
	 
	     // The receiver handles three actions: the remote-push click sent by notifyClickEvent, the
	     // app-specific action used as a notification's content intent, and the delete action set
	     // as its delete intent.
	     IntentFilter mFilter = new IntentFilter();
	     mFilter.addAction("com.galmevo.ClibService.Notify.remote");
	     mFilter.addAction(getAction());
	     mFilter.addAction(NOTIFICATION_DELETED_ACTION);
	     registerReceiver(mBroadcastReceiver, mFilter);
	     
	     //启动守护进程
	     Daemon.run(this, CLibService.class, 10*1*1);
 	}
	
    /**
     * Intent extra keys shared by showNotification, mBroadcastReceiver and notifyClickEvent: the
     * bundle of device fields, the device serial number and the push message type.
     */
    public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";
    public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";
    public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";

    /**
     * Broadcast fired when the user dismisses an RF alarm notification; mBroadcastReceiver then
     * zeroes that device's alarm count.
     */
    String NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";

	/**
	 * Action string read from the app's resources, so each app built on this service listens for
	 * its own notification-click broadcast.
	 */
	public String getAction()
	{
		return this.getResources().getString(R.string.distinguish_app_action);
	}

	/**
	 * True only when a running process named after this package reports IMPORTANCE_FOREGROUND; a
	 * null process list gives false.
	 */
	public boolean isAppOnForeground() {
        boolean ret = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = this.getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return ret;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return ret;
	}


	/**
	 * Turns a notification tap or dismissal into navigation: the first two branches build a bundle
	 * with the slave's handle, dev_type and ext_type, the delete branch only resets counters, and
	 * the shared tail opens the history page for that type.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// 在Receive方法中，传入了上下文和接收到的广播的Intent对象
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null)
				return ;

			String action = intent.getAction();
			Bundle b = null;

			// A missing serial number reads as 0, which skips every lookup and falls through to
			// the error branch at the end.
			long sn = intent.getLongExtra(NOTIFICATION_SN, 0);
			// Sent by notifyClickEvent for a push message; the serial number is looked up first
			// among the user's objects and then, when linkage is supported, through
			// LinkageManager.
			if ("com.galmevo.ClibService.Notify.remote".equals(action))
			{
				if (sn != 0)
				{
					Obj tmp_obj = UserManager.getObjBySn(sn, false);
					if (tmp_obj == null && ConfigUtils.is_support_linkage)
					{
						tmp_obj = LinkageManager.getInstance().findObjBySn(sn);
						
					}
					if (tmp_obj == null || !(tmp_obj instanceof Slave))
					{
						Log.CLibService.e("mBroadcastReceiver can not find obj, sn = " + sn);
						
					}
					else
					{
						Slave tmp_slave = (Slave)tmp_obj;
						b = new Bundle();
						b.putInt("handle", tmp_slave.handle);
						b.putInt("dev_type", tmp_slave.dev_type);
						b.putInt("ext_type", tmp_slave.ext_type);
					}
				}

			} 
			else if (getAction().equals(action)) 
			{
				if (sn != 0)
				{
					b = getHistoryBundleBySn(sn, ConfigUtils.getAirPlugIsPhoneUser());
				}
				
				// Opening the notification counts as reading it, so the device's count restarts at
				// 0 and the next alarm shows 1.
				NotificationDevGroup devgroup=getNotiDevBySn(sn);
				if(devgroup!=null)
				{
					devgroup.count=0;
				}
			}
			else if (NOTIFICATION_DELETED_ACTION.equals(action)) 
			{
				// A dismissed notification resets the count and cancels the group's notification
				// id, then returns without opening any page.
				b = intent.getBundleExtra(NOTIFICATION_BUNDLE);	
				NotificationDevGroup devgroup=getNotiDevBySn(sn);
				if(devgroup!=null && mNotificationManager != null)
				{
					devgroup.count=0;
					mNotificationManager.cancel(devgroup.notifyId);
				}
				return ;
			}
			else
				return ;

			// Only reached with a resolved slave; with linkage on, the app first switches to the
			// community that owns the device so the history page finds it.
			if (b != null && sn != 0)
			{
				if (ConfigUtils.is_support_linkage)
				{//切换隶属小区
					LinkageManager.getInstance().switchToDevCommunity(sn);
				}
				
				Intent hisIntent = new Intent();
				int type = b.getInt("dev_type", 0);
				int ext_type = b.getInt("ext_type", 0);
				// The history activity is chosen from dev_type and ext_type; gotoHistoryPage does
				// nothing when this returns null.
				Class<?> hisClass =  ShareData.getDevTypeCallback().getHistoryActivity(type, ext_type);
				b.putBoolean("isShowTitle",true);
				b.putBoolean("isBackToHome", true);
				b.putBoolean("is_show_history", false);
				
				gotoHistoryPage(context, hisIntent, b, hisClass);
			}
			else
			{
				// No device could be resolved, for example sn 0 from an unparseable push extra;
				// the device list page is then opened only if the app is not already in the
				// foreground.
				Log.CLibService.e("mBroadcastReceiver error action = " + action);
				if (!ActivityManagement.isAppOnForeground(context))
				{// 检测app是否在前台
					UIHelper.showWujiaListPage(getApplicationContext(), 0, false);
				}

			}
		}
	};

	/**
	 * Same lookup as the remote branch of mBroadcastReceiver, but with the phone-user flag passed
	 * through; returns null when the serial number matches nothing or matches an object that is
	 * not a Slave.
	 */
	private Bundle getHistoryBundleBySn(long sn, boolean isPhoneUser)
	{
		Obj tmp_obj = UserManager.getObjBySn(sn, isPhoneUser);
		if (tmp_obj == null && ConfigUtils.is_support_linkage)
		{
			tmp_obj = LinkageManager.getInstance().findObjBySn(sn);
		}
		if (tmp_obj == null || !(tmp_obj instanceof Slave))
		{
			Log.CLibService.e("mBroadcastReceiver can not find obj, sn = " + sn);
			return null;
		}
		Slave tmp_slave = (Slave)tmp_obj;
		Bundle b = new Bundle();
		b.putInt("handle", tmp_slave.handle);
		b.putInt("dev_type", tmp_slave.dev_type);
		b.putInt("ext_type", tmp_slave.ext_type);
		return b;
	}

	/**
	 * Returns the method-less CLibBinder, so binding keeps the service alive but exposes nothing.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.CLibService.d(TAG + "onBind...");
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.CLibService.d(TAG + "onStartCommand...");
		// A null ClGetInfo means CLib has not been set up in this process, so init runs once;
		// repeated start commands only take the else branch.
		if (CLib.ClGetInfo() == null)
		{
		    System.out.println("start initclib");
		    // Order matters: CLib must be initialized before its handler is installed, and
		    // checkLikelyCommunity posts onto CLibHandler for ten seconds later.
		    initCLib();
		    setHandler();
		    checkLikelyCommunity();
		    // Phone users log in through CLib directly; other accounts are restored and re-logged
		    // in by UserManager.
		    if (ConfigUtils.getAirPlugIsPhoneUser())
		    {
		        UserInfo cur_user = SQLiteHelper.getInstance().get_current_user(this);
	            if(cur_user != null){
	                UserInfo uinfo = CLib.UserLookupbyUsername(cur_user.username);
	                // Logs in again only when CLib does not already hold this username and a
	                // password was saved, so an existing session is not duplicated.
	                if (uinfo == null && !TextUtils.isEmpty(cur_user.password))
	                {
	                    // The user list is cleared so the saved user becomes its only entry before
	                    // the login call.
	                    CLib.UserList.clear();
	                    CLib.AddUser(cur_user);
	                    CLib.ClUserLogin(cur_user, cur_user.username, cur_user.password, 0);
	                    Activity act = ActivityManagement.getInstance().getActivityByClassName(WujiaListActivity.class);
	                    if (act != null)
	                    {
	                        WujiaListActivity tmpAct = (WujiaListActivity) act;
	                        tmpAct.setPhoneUserHandle(cur_user.UserHandle);
	                    }
	                }
	            }

		    }
		    else
		    {
		        UserManager manager = UserManager.sharedUserManager();
		        //读取登录用户信息
		        manager.initFormLocalSaveInfo(this);
		        manager.allUserForceRelogin();
		    }
		    
		}else{
			// CLib was already running, so the config flag is brought back in line without
			// initializing again.
			ConfigUtils.isClibInit = true;
		}
	
		return super.onStartCommand(intent, flags, startId);
	}
	
	 
	@Override
	public boolean onUnbind(Intent intent) {
		Log.CLibService.d(TAG + "onUnbind...");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		//清除所有通知
		if(mNotificationManager != null){
			// All notifications of this app are removed, and the manager is set to null so the
			// static handlers stop cancelling through it.
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
		
		// The daemon is closed first so it does not restart this service while teardown runs.
		Daemon.close(this);
		releaseCpuLock();
		
		CLib.ClStopProbeDevices();
        CellIdInfoService.stopCellTrackService();
		// Unregisters SystemInfoBroadcast after clearing its callback, so no late network change
		// reaches NetStatusHandler.
		netWorkListenHandler(false);
		stopForeground(true);
		unregisterReceiver(mBroadcastReceiver);
	    Log.CLibService.d(TAG + "onDestroy...");
	    // With the handler cleared, CLib has nowhere to post events once this service is gone.
	    CLib.handler=null;
	    super.onDestroy();
	    
	    //收到关闭进程命令时，杀死进程
 		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
 		// As the code's own comment says, the process is killed after the service stops, so no
 		// static state such as notificationDevGroups survives into the next start.
 		am.restartPackage(getPackageName());
 	    System.exit(0);
	}
	
	/**
	 * Receives every CLib event posted to CLib.handler; msg.what is ignored and the event code,
	 * object handle and error number are read from the message bundle and passed to
	 * CallbackHandler on the main thread.
	 */
	private Handler CLibHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			Bundle b = msg.getData();
			int event = b.getInt("event");
			int obj_handle = b.getInt("obj_handle");
			int err_no = b.getInt("err_no");
			Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, err_no=%d", event,
					obj_handle, err_no));
			CallbackHandler(event, obj_handle, err_no);
			
			return true;
		}
		
	});

	
	/**
	 * Message code accepted by both DelDevHandler and UnBindDevHandler.
	 */
	public static final int HANDLE_WHAT_DEL_DEV = 123;
	/**
	 * Static so device-deletion code elsewhere can post to it without a service reference; it
	 * expects a bundle with the device's "handle" and "sn".
	 */
	public  static Handler DelDevHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what ==HANDLE_WHAT_DEL_DEV) {
				System.out.println("----------删除设备----------");
				Bundle bundle = msg.getData();
				if (bundle != null ) {
					int del_handle = bundle.getInt("handle");
					long dev_sn = bundle.getLong("sn");
					// Both values must be non-zero and the manager must still exist; otherwise the
					// message is ignored.
					if (dev_sn != 0 && del_handle != 0 && mNotificationManager != null){
						NotificationDevGroup devgroup=getNotiDevBySn(dev_sn);
						if(devgroup!=null)
						{
						devgroup.count=0;
						mNotificationManager.cancel(devgroup.notifyId);
						}
						// Also cancels any notification posted under the handle itself as its id,
						// as dev_err_msg_notification does with dev.handle.
						mNotificationManager.cancel(del_handle);
					}
				}
			}
			
			return true;
		}
	});
	
	/**
	 * Same message code as DelDevHandler but needs only "sn": unbinding an RF slave clears its
	 * alarm count and its grouped notification.
	 */
	public static Handler UnBindDevHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what ==HANDLE_WHAT_DEL_DEV) {
				System.out.println("----------解绑定RF从设备----------");
				Bundle bundle = msg.getData();
				if (bundle != null ) {
					long dev_sn = bundle.getLong("sn");
					System.out.println("---dev_sn: " + dev_sn );
					if (dev_sn != 0 && mNotificationManager != null){
						NotificationDevGroup devgroup=getNotiDevBySn(dev_sn);
						System.out.println("---devGroup: " + devgroup);
						if(devgroup!=null)
						{
							devgroup.count=0;
							mNotificationManager.cancel(devgroup.notifyId);
						}
					}
				}
			}
			return true;
		}
	});
	/**
	 * 初始化clib
	 */
	private void initCLib() {
		// Builds the SdkInitParam from app directories, phone description, time zone, UUID and
		// version, calls ClInitV2, then starts LAN probing and, for the listed apps, app-server
		// reporting.
		try {
			System.out.println("Clib 服务初始化...");
			// 设置文件路径
			FileUtils fileUtils = new FileUtils(this.getBaseContext());
			String dir = fileUtils.initClibDir();
			String uuidString = DevInfo.getUUID(getApplicationContext());

			// serveripString only feeds the log line below.
			String serveripString = "";
			if ("".equals(serveripString)) {
				serveripString = "公网";
			} else {
				serveripString = "";
			}
			fileUtils.createNoMediaFile();
			SdkInitParam param = new SdkInitParam();
			param.app_type = Config.getInstance(this).clib_app_type;
			param.dir = dir;
			param.priv_dir = fileUtils.getFILESPATH() + File.separator +fileUtils.dirForApp();
			fileUtils.createDir(param.priv_dir);

			String phone_desc = DevUtils.getPhoneDesc();
			//makesure no more than 64 length
			if (phone_desc.length() > 64 ) {
				// Caps the description sent to CLib; a 70-character description is cut to its
				// first 63 characters.
				phone_desc = phone_desc.substring(0, 63);
			}
			param.phone_desc = phone_desc;
			param.server_ip = "";
			param.timezone = Timer.getZone();
			// The UUID is sent as UTF-8 bytes; if that encoding were refused, the catch skips the
			// rest of this block but the info save and probing after it still run.
			param.uuid = uuidString.getBytes("utf-8");
			param.app_ver = getAppVersion();
			param.vvid = 0;
			CLib.ClInitV2(param);
			// When enabled, CLib is told which sub types and ext types this app supports, taken
			// from the device-type callback.
			if (ConfigUtils.is_support_set_support_dev) {
				CLib.ClSetSupportDevType(Config.getInstance().is_copy_no_support_dev, 
							ShareData.getDevTypeCallback().getSubTypes(), ShareData.getDevTypeCallback().getExtTypes());            
			}
			ConfigUtils.isClibInit = true;
			System.out.println("初始化clib库...");
			System.out.println("时区 = " + Timer.getZone() + ";UUID = " + uuidString + ";服务器="
					+ serveripString);
			System.out.println("Config.SERVER_IP： ");
			System.out.println("Config.CLINIT_APP_TYPE： " + param.app_type);

			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Runs whether or not the init block completed, storing CLib's info in the config.
		ConfigUtils.setCLibInfo(CLib.ClGetInfo());
		System.out.println("启动局域网扫描功能...");
		// LAN probing results come back later as event 901, which salveLanDevTypeToLocal handles.
		CLib.ClStartProbeDevices();
		
		String appName = getString(R.string.app_name);
		//只有悟家应用主动获取推送
		if ("悟家".equals(appName)
				|| "iWUHome".equals(appName))
		{
			// If the app server info is already known, the statistics are pushed now; otherwise a
			// connection is started and event 2202 in CallbackHandler triggers the push once the
			// info arrives.
			if (!CLib.ClGetAppServerInfo())
			{//没有获取到，则尝试连app服务器
				int ret = CLib.ClStartConnectAppServer();
				Log.CLibService.d("push appInfo startConnectServer ret=" + ret);
			}
			else
			{
				pushAppInfoToServer();
			}
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private byte[] getAppVersion() {
		// Packs the first two parts of versionName into two bytes: "3.12.5" gives {3, 12}.
		// versionName must have at least two dot-separated parts, each a number from 0 to 127, for
		// Byte.valueOf to accept it.
		PackageManager manager;
		PackageInfo info = null;
		byte[] ver = null;
		manager = getBaseContext().getPackageManager();
		if(manager == null ) {
			return null;
		}
		try {
			info = manager.getPackageInfo(getBaseContext().getPackageName(), 0);			
			ver = new byte[2];
			String[] v = info.versionName.split("\\.");
			ver[0] = Byte.valueOf(v[0]);
			ver[1] = Byte.valueOf(v[1]);		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ver = null;
		}
		return ver;
	}

	/**
	 * Installs CLibHandler as the target CLib posts its events to; onDestroy clears it again.
	 */
	private void setHandler(){
		CLib.handler = CLibHandler;
	}

	/**
	 * Passing true registers the network and screen receiver; passing false detaches its callback
	 * and unregisters it.
	 */
	private void netWorkListenHandler(boolean isRegister){
		if (isRegister) {
			// Guarded so repeated registration calls keep a single receiver instance.
			if(infoBroadcast == null)
			{
				infoBroadcast = new SystemInfoBroadcast();
				infoBroadcast.setCallback(NetStatusHandler);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction("android.net.wifi.STATE_CHANGE");
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				intentFilter .addAction(Intent.ACTION_USER_PRESENT);
				// Priority 1000 asks for this receiver to be among the first called for the listed
				// actions.
				intentFilter.setPriority(1000);
				this.registerReceiver(infoBroadcast, intentFilter );
			}

		} else {
			if (infoBroadcast != null)
			{
				infoBroadcast.resetCallback();
				this.unregisterReceiver(infoBroadcast);
			}

		}
	}
	/**
	 * Handles message 65537 from SystemInfoBroadcast: the app's net state is mapped to a CLib net
	 * type, given to CLib, then the same bundle is forwarded to CLib.ServiceHandler under the same
	 * what.
	 */
	private  Handler NetStatusHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			//网络状态变化消息
			if (msg.what == 65537)
			{
				Bundle b = msg.getData();
				if (b != null)
				{
					// For example net_state 3 maps to 2 and is passed to ClSetNettype; the return
					// code is only logged.
					int net_state = b.getInt("net_state");
					int clib_net_state = networkStateMapToClib(net_state);
					int ret = CLib.ClSetNettype(clib_net_state, null);
					Log.CLibService.d("clibnetwork state=" + clib_net_state + "  ret=" + ret );
					if (CLib.ServiceHandler != null)
					{
						Message uiMsg = Message.obtain();
						uiMsg.what = msg.what;
						uiMsg.setData(b);
						CLib.ServiceHandler.sendMessage(uiMsg);
					}
					
				}
			}
			return true;
		}
	});
	
	/**
	 * Maps the app's net states to CLib's: 2, 3 and 4 become 2 (mobile network), 1 stays 1
	 * (Wi-Fi), and -1 or any unlisted value becomes 0 (no network).
	 */
	private int networkStateMapToClib(int netstate)
	{
		int ret = 0;
		switch (netstate) {
		
		case 2:
		case 3:
		case 4:
			//移动网络
			ret = 2;
			break;
		case 1:
			//wifi网络
			ret = 1;
			break;
		case -1:
			//无网络
			ret = 0;
			break;
		
		default:
			break;
		}
		
		return ret;
	}

	private boolean isLinkageEvent(int event){
		return true;
	}

	/*
    更新本地信息
     */
	private boolean isNeedUpdateInfo(int event){
	    // Events that must not trigger a user or device refresh: 1297 and the range 2100 to 2199,
	    // so 2150 returns false while 2099 and 2200 return true.
	    boolean res = true;
	    //不需要更新用户信息 或设备信息的事件列表
        if (event == 1297
                || (event >= 2100 && event <= 2199)){
            res = false;
        }
        return res;
    }

	/**
	 * Central handler for every CLib event, in a fixed order: save LAN probe types, let linkage
	 * handle the events it cares about, refresh cached user or slave data, raise local
	 * notifications for alarm events, push app info on 2202, and finally forward the event to the
	 * UI.
	 */
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		
        // Only acts on event 901, saving types reported by LAN probing.
        salveLanDevTypeToLocal(event);
       	boolean passEvent = true;//是否将qclibservice收到的消息继续发送给activity
		// update dev or user info
		long en=Calendar.getInstance().getTimeInMillis();
		Log.CLibService.d("---xxxddd clibservice event = "+ event + " ,handel = " + obj_handle + " ,error no = " + err_no);
		// Linkage handling decides whether the event still goes to the UI; when it returns false,
		// the final forward is skipped.
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isCareEvent(event))
		{//联动事件处理
			passEvent = LinkageManager.getInstance().clibEventCallback(event, obj_handle, err_no);
		}

        // A handle that MyUtils.isObjHandle accepts is treated as a slave and only that slave is
        // replaced inside its master's device; any other handle refreshes the whole user.
        if (isNeedUpdateInfo(event)){//只有需要更新的时候才去更新
            long updateTime=System.currentTimeMillis();
            if (MyUtils.isObjHandle(obj_handle))
            {
                // The slave is re-read from CLib and found through its master: first among
                // UserManager's users, then through CLib's own user lookup.
                Slave slave = CLib.ClGetSlaveInfo(obj_handle);

                if (slave != null)
                {
                    UserInfo uinfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(slave.masterDevHandle);
                    if(uinfo == null){
                        uinfo = CLib.UserLookup(slave.masterDevHandle);
                    }
                    if (uinfo != null) {
                        DevInfo devInfo =uinfo.findDevInfoByObjHandle(slave.masterDevHandle);
                        if (devInfo != null) {
                            devInfo.ReplaceSlave(slave);
                        }
                    }
                }

            }else {
                // Refreshes CLib's phone-user list first, then gives that result to
                // tryUpdateUserInfo, which skips its own ClUserGetInfo call when the result is not
                // null.
                UserInfo uinfo = ue_info_modify(event, obj_handle, err_no);
                tryUpdateUserInfo(event, obj_handle, err_no, uinfo);
            }

        }
		// needLocalPush returns true for every handle, so only CLib.isAlarmEvent decides whether a
		// local notification is considered.
		if (CLib.isAlarmEvent(event) && needLocalPush(obj_handle))
		{
			// Event 2001 is a device fault: the device is looked up from the user's master device,
			// then CLib, then linkage, and the notification is shown only if push is enabled for
			// its formatted serial number.
			if (event == 2001) 
			{//设备故障处理， 获取设备名称
			    //只有设备开启了推送才显示通知信息
			    DevInfo dev = null;
			    UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			    if (user != null)
	            {
			        dev = user.getMasterDeviceInfo();
	            }
			    
	            if (dev == null)
	            {
	                dev = CLib.DevLookup(obj_handle);
	            }
	            if (dev == null && ConfigUtils.is_support_linkage)
	            {
	                dev = LinkageManager.getInstance().findDevByHandle(obj_handle);
	            }
	            if (dev != null)
                {
                    if (ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn))){
                        dev_err_msg_notification(obj_handle);
                    }
                 
                }
			}
			else if (event == 1275)
			{//RF设备告警
				Log.CLibService.i("---收到rf alarm : handle = " + obj_handle);
				RFDevAlarmNotification(obj_handle);
			}else if (event == 1284){
				//RF设备通用告警
				Log.CLibService.i("---收到通用报警消息:handle = " + obj_handle);
				RFDevCommAlarmNotification(obj_handle);
			}
		}

		//获取到app服务器信息后推送app信息
		if (event == 2202)
		{
			// Event 2202 means the app server info has arrived; pushAppInfoToServer itself decides
			// whether a push still has to be sent.
			pushAppInfoToServer();
		}
		// The bundle uses the same keys CLibHandler read, so UI handlers can read event,
		// obj_handle and err_no the same way.
		if (passEvent && CLib.ServiceHandler != null) {
			Message msg = CLib.ServiceHandler.obtainMessage();
			msg.what = event;
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("obj_handle", obj_handle);
			b.putInt("err_no", err_no);
			msg.setData(b);
			CLib.ServiceHandler.sendMessage(msg);
		}
	}

	//add new function for rf dev common alarm
	private void RFDevCommAlarmNotification(int slave_handle){
	    // Builds an alarm notification from the slave's common alarm info (rfdev.cai); exits
	    // without notifying if the object is missing, the alarm info or its time is empty, or no
	    // message or name can be built.
	    boolean isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        List<WuDev> rfdevTypes = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevTypes);
        Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
        if (obj == null && ConfigUtils.is_support_linkage)
        {
            obj = LinkageManager.getInstance().findObjByHandle(slave_handle);
        }
        if (obj == null || !(obj instanceof Slave)){
            Log.CLibService.e("RF alarm can't find obj, handle=" + slave_handle);
        }else{
            // Group 0 of the ext-type id lists is skipped; each later group containing the slave's
            // ext_type reaches the notification code below.
            for (int i=1;i<groupTypeId.size();i++){
                if (-1!= groupTypeId.get(i).indexOf(((Slave)obj).ext_type)){
                    RFDevStatu rfDevStatu = ((Slave)obj).rfdev;
                    if (rfDevStatu.cai == null){//报警内容为null
                        Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + slave_handle);
                        return;
                    }
                    RfCommAlarmInfo alarmInfo = null;

                    String alarmMsg = null;

                    // The listed dev types all take their alarm info from cai; any other dev type
                    // leaves alarmInfo null and returns below.
                    if (rfDevStatu.dev_type == 35){
                        alarmInfo = (RfCommAlarmInfo) rfDevStatu.cai;
                    }else if (RFDevStatu.isHutlonDtType(rfDevStatu.dev_type))
                    {
                        alarmInfo = (RfCommAlarmInfo) rfDevStatu.cai;
                    }else if (rfDevStatu.dev_type == 43){
                        alarmInfo = rfDevStatu.cai;
                    }else if (rfDevStatu.dev_type == 57 || rfDevStatu.dev_type==50 || rfDevStatu.dev_type == 51
                            || rfDevStatu.dev_type == 54
							|| rfDevStatu.dev_type == 56 || rfDevStatu.dev_type == 40){
                        alarmInfo = rfDevStatu.cai;
                    }else if (rfDevStatu.dev_type == 39){//4通道门磁
                        alarmInfo = rfDevStatu.cai;
                    }

                    if (alarmInfo == null){
                        Log.CLibService.e("RF alarm error alarmInfo is null");
                        return ;
                    }
					// A zero record_time marks a reset report rather than a real alarm, so nothing
					// is shown.
					if (alarmInfo.record_time ==0){//重置report时间不推送
						Log.CLibService.e("RF alarm error alarmInfo.record_time is zero" + " ,type = " + alarmInfo.type + " , value = " + alarmInfo.value);
						return ;
					}
					Log.CLibService.d("receive alarm info_type = " + alarmInfo.type + ",value = " + alarmInfo.value + ",timestamp = " + alarmInfo.record_time);

					if (RFDevStatu.isHutlonDtType(rfDevStatu.dev_type)){
						alarmMsg = RFSlaveDev.getHutlonAlarmMsg(getBaseContext(), alarmInfo, (Slave)obj);
					}else{
						alarmMsg = RFSlaveDev.getRFDevCommAlarmMsg(getBaseContext(), alarmInfo);
					}
                    if (TextUtils.isEmpty(alarmMsg)){
                        Log.CLibService.e("RF alarm error " + alarmInfo.toString());
                        return ;
                    }
                    String name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave)obj);

                    if (TextUtils.isEmpty(name)){
                        Log.CLibService.e("RF alarm error name is null, dev_type="+((Slave)obj).dev_type+",ext_type="+((Slave)obj).ext_type);
                        return ;
                    }else {
                        Log.CLibService.d("alarm message :"+alarmMsg+",alarm name : "+name);
                    }
                    // Outside Chinese, a space is appended to the name so it is not run into the
                    // following word once it replaces "XX".
                    if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                        name = name + " ";
                    }
                    
                    int ic= R.drawable.ic_launcher;
                    String title = this.getString(R.string.rf_alarm);
                    // The first "XX" in the message template becomes the device name;
                    // quoteReplacement keeps a "$" or "\" in the name from being read as a group
                    // reference.
                    String msg = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name));

                    // Must run before showNotification, which reads the device's group for its
                    // count and notification id.
                    WhetherAddToNotiList(obj);
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putInt("handle", slave_handle);
                    b.putBoolean("is_show_history", true);
                    b.putBoolean("isShowTitle",true);
                    intent.putExtras(b);

                    Class<?>hisClass=ShareData.getDevTypeCallback().getHistoryActivity(((Slave)obj).dev_type, ((Slave)obj).ext_type);
                    if(hisClass == null){
                        Log.CLibService.e("hisClass is null!");
                        return ;
                    }
                                        
                    Log.CLibService.d("---hisClass: " + hisClass);
                    String packageName=CLibService.this.getPackageName();
                    Log.CLibService.d("-----packageName:"+packageName);
                    intent.setComponent(new ComponentName(packageName,hisClass.getName()));
                    intent.setAction(getAction());
                    PendingIntent pIntent = PendingIntent.getBroadcast(CLibService.this, slave_handle, intent, 0);

                    // The same device gets the same notification id each time, so a new alarm
                    // replaces the previous notification and shows the increased count.
                    showNotification((Slave)obj,ic, title, msg,pIntent);
                }
            }
        }
	}
	
	
	 /**
	  * Builds an alarm notification from the slave's device-specific private data; unlike the
	  * common-alarm path, the loop stops after the first matching ext-type group.
	  */
	 private  void RFDevAlarmNotification(int slave_handle){
	        boolean isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
	        List<WuDev> rfdevTypes = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
	        List<List<Integer>> groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfdevTypes);
            Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
            if (obj == null && ConfigUtils.is_support_linkage)
            {
                obj = LinkageManager.getInstance().findObjByHandle(slave_handle);
            }
	        if (obj == null || !(obj instanceof Slave)){
	            Log.CLibService.e("RF alarm can't find obj, handle=" + slave_handle);
	            return;
	        }
		    // As in RFDevCommAlarmNotification, group 0 is skipped and the slave's ext_type picks
		    // the group.
		    for (int i=1;i<groupTypeId.size();i++){
		        if (-1!= groupTypeId.get(i).indexOf(((Slave)obj).ext_type)){
		            RFDevStatu rfDevStatu = ((Slave)obj).rfdev;
		            if (rfDevStatu.dev_priv_data == null){//报警内容为null
		                Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + slave_handle);
		                return;
		            }

		            RFDoorAlarmInfo alarmInfo = null;

		            String alarmMsg = null;
		            boolean showBatUnder = false;
		            // These four dev types keep a detector alarm in CommDetector and build the
		            // message from it without the timestamp check the other types get.
		            if (rfDevStatu.dev_type == 50 || rfDevStatu.dev_type ==51 || rfDevStatu.dev_type == 54
							|| rfDevStatu.dev_type == 56){
		               CommDetector comm = (CommDetector)rfDevStatu.dev_priv_data;
		                CommDetectorAlarm detectorAlarmInfo = comm.alarm_info;
		                System.out.println("--detectorAlarmInfo.info_type： " + detectorAlarmInfo.info_type + ", detectorAlarmInfo.value：" + detectorAlarmInfo.value);
		                alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), detectorAlarmInfo);

		            }else {
		                // Type 38 reads door-lock alarm info and allows a low-battery message;
		                // type 35 is skipped as the comment says; 36 and 39 read door-magnet alarm
		                // info.
		                if (rfDevStatu.dev_type == 38){
		                    RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo)rfDevStatu.dev_priv_data;
		                    alarmInfo = rfDoorLockInfo.alarm_info;
		                    showBatUnder = true;
		                }else if (rfDevStatu.dev_type == 35){
		                    //不再推送静态地址锁告警
		                    return;
		                }else if (rfDevStatu.dev_type == 36 || rfDevStatu.dev_type == 39){
		                    RFDoorMagnetInfo rfDoorMagnetInfo = (RFDoorMagnetInfo)rfDevStatu.dev_priv_data;
		                    alarmInfo = rfDoorMagnetInfo.alarm_info;
		                }
		                if (alarmInfo == null){
		                    Log.CLibService.e("RF alarm error alarmInfo is null");
		                    return ;
		                }else if (alarmInfo.time_stamp ==0){//重置report时间不推送
		                    Log.CLibService.e("alarm info timestamp is zero "+",type = " + alarmInfo.info_type + ",value = " + alarmInfo.value);
		                    return ;
		                }
		                alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), alarmInfo, showBatUnder);

		                //如果设备告警为空，但是电量低了，则要告警
		                if (alarmMsg == null && showBatUnder){
		                    // With no alarm message but battery state 103, a low-power message is
		                    // used, still keeping the "XX" placeholder for the name.
		                    RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo)rfDevStatu.dev_priv_data;
		                    if (rfDoorLockInfo != null && rfDoorLockInfo.stat != null && rfDoorLockInfo.stat.battary == 103){
		                        alarmMsg = "XX" + getString(R.string.rf_alarm_info_power);
		                    }
		                }
		            }
                    
		            if (alarmMsg == null){
		                Log.CLibService.e("RF alarm error " + alarmInfo);
		                return ;
		            }
                    Log.CLibService.w("alarmMsg  : " + alarmMsg);
		            String name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave)obj);
		            if (name == null){
                        Log.CLibService.e("RF alarm error name is null, dev_type="+((Slave)obj).dev_type+",ext_type="+((Slave)obj).ext_type);
		                return ;
		            }
		            // Here only English gets the trailing space before the name replaces "XX".
		            if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)){
		                name = name + " ";
		            }
		            int ic= R.drawable.ic_launcher;
		            String title = this.getString(R.string.rf_alarm);
		            String msg = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name));
                    
		            WhetherAddToNotiList(obj);
		            
			        Intent intent = new Intent();
		            Bundle b = new Bundle();
		            b.putInt("handle", slave_handle);
		            b.putBoolean("is_show_history", true);
		         
		            b.putBoolean("isShowTitle",true);
		            Class<?>hisClass=ShareData.getDevTypeCallback().getHistoryActivity(((Slave)obj).dev_type, ((Slave)obj).ext_type);
                    if(hisClass == null){
		                return ;
		            }
                    System.out.println("---hisClass: " + hisClass);
		            String strPkg = this.getPackageName();
                    Log.CLibService.d("-----packageName:"+strPkg);
                    intent.setComponent(new ComponentName(strPkg,hisClass.getName()));
                    intent.setAction(getAction());
                    PendingIntent pIntent = PendingIntent.getBroadcast(this, slave_handle, intent, 0);

                    showNotification((Slave)obj,ic, title, msg,pIntent);
                    // Stops after the first group that matches, so one alarm gives at most one
                    // notification.
                    break;
		        }
	        }
	    
	}

	/**
	 * Counts an alarm against the device's serial number: an existing group has its count raised,
	 * otherwise a new group starts at count 1 with the next notification id. For example, a second
	 * alarm from one device turns a count of 1 into 2 and keeps the same id.
	 */
	private void WhetherAddToNotiList(Obj obj)
	{
		if(obj!=null)
		{
			long cur_sn=obj.sn;
			boolean is_exist=false;
			for(int i=0;i<notificationDevGroups.size();i++)
			{
				NotificationDevGroup notidev=notificationDevGroups.get(i);
				if(notidev.dev_sn==cur_sn)
				{
					notidev.count++;
					is_exist=true;
					break;
				}
			}
			if(!is_exist)
			{
				showNotificationId++;
				NotificationDevGroup addnotidev=new NotificationDevGroup();
				addnotidev.dev_sn=cur_sn;
				addnotidev.count=1;
				addnotidev.notifyId=showNotificationId;
				notificationDevGroups.add(addnotidev);
			}			
		}
	}
	
	/**
	 * Posts a fault notification for a master device that is online and has a push error; the
	 * first entry of push_err_items supplies the error shown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void dev_err_msg_notification(int handle){
        DevInfo dev = null;
        // Phone users resolve the device through CLib; other accounts use the master device of the
        // user found for the handle.
        if (ConfigUtils.getAirPlugIsPhoneUser())
        {
            dev = CLib.DevLookup(handle);
        }else
        {
            UserInfo uinfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (uinfo != null)
            {
                dev = uinfo.getMasterDeviceInfo();
            }
        }
        
        DevErrItem err_info = null;
		if (dev != null) 
		{
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null && wuDev.getErrApi(dev) != null )
			{
				DevErrItem[] devErrs = wuDev.getErrApi(dev).push_err_items;
				if (devErrs != null && devErrs.length > 0)
				{
					err_info = devErrs[0];
				}
			}
		}
		
		// Offline devices and devices without a push error get no notification.
		if(dev != null && dev.is_online && err_info != null)
		{

			String title = dev.getShowNickorName() + " "+Get6621ErrDesp.getErrTypeDesp(this, err_info);
			// English inserts a space before the fault suffix; other languages join it directly.
			if (ConfigUtils.getLanguage().equals("en"))
			{
				title = title + " " + getString(R.string.pdc_jcx_err);
			}
			else
			{
				title = title + getString(R.string.pdc_jcx_err);
			}
			String msg = Get6621ErrDesp.getErrDesp(this,err_info);
			int icon = R.drawable.dev_err;
			
			
			Bundle bundle=new Bundle();

			Intent notificationIntent = new Intent();
			notificationIntent.setClass(this, WujiaListActivity.class);
			bundle.putInt("handle", handle);
			notificationIntent.putExtras(bundle);
			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 声明PendingIntent，让它延迟达到某个动作
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// The pending intent uses FLAG_CANCEL_CURRENT, so a newer fault notification carries a
			// fresh handle extra; the notification is posted with dev.handle as its id, one per
			// device.
			if(android.os.Build.VERSION.SDK_INT > 15) {
				NewBuilder = new android.app.Notification.Builder(this);
				NewBuilder.setSmallIcon(icon)
						.setTicker(title)
						.setContentTitle(title)
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(contentIntent);
				mNotification = NewBuilder.build();
			}				
			// 设置声音、振动，点击后自动清除
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 用上面的属性发通知
			mNotificationManager.notify(dev.handle, mNotification);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void smart_home_notification(int handle){//暂时不用了
	}
	
	/**
	 * Linear search of the shared groups by serial number; returns null when the device has no
	 * group yet, including for sn 0.
	 */
	private static NotificationDevGroup getNotiDevBySn(long sn)
	{
		for(int i=0;i<notificationDevGroups.size();i++)
		{
			NotificationDevGroup notidev=notificationDevGroups.get(i);
			if(notidev.dev_sn==sn)
			{
				return notidev;
			}
		}
		return null;
		
	}
	/**
	 * Shows an expanded notification with a count badge, title, message and HH:mm time, posted
	 * under the device group's id so each device keeps a single notification.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(Slave slave,int icon, String title, String msg,PendingIntent pIntent){
		if(slave != null)
		{
			int count = 1;
			int showid=1;
			long sn=slave.sn;
			
			// Without a group the count is 1 and the id is 1; the alarm paths call
			// WhetherAddToNotiList first, so a group normally exists.
			NotificationDevGroup notidev=getNotiDevBySn(sn);
			if(notidev!=null)
			{
				count=notidev.count;
				showid=notidev.notifyId;
			}
		 if(android.os.Build.VERSION.SDK_INT > 15) {
			
				RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification_item);  
				
				/**Date */
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String date = sdf.format(new Date());

                // The badge shows at most two digits: a count of 150 is shown as "99".
                if (count < 100){
                    contentView.setTextViewText(R.id.text_list_defualt_num, String.valueOf(count));
                }else {
                    contentView.setTextViewText(R.id.text_list_defualt_num, "99");
                }
                contentView.setTextViewText(R.id.txt_list_defualt_desp1, title);
                contentView.setTextViewText(R.id.txt_list_defualt_desp2, msg);
                contentView.setTextViewText(R.id.txt_list_defualt_state, date);
               
                Bundle bundle=new Bundle();
				bundle.putInt("handle", slave.handle);
				bundle.putInt("dev_type", slave.dev_type);
				bundle.putInt("ext_type", slave.ext_type);
				bundle.putBoolean("is_show_history", true);
				
			   
			   
			    // Request code slave.handle with FLAG_UPDATE_CURRENT gives each slave its own
			    // delete and content intents, and later alarms refresh their extras.
			    NewBuilder = new android.app.Notification.Builder(this);
				NewBuilder.setSmallIcon(icon)
				.setTicker(title)
				.setContentTitle(title)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentText(msg)
				.setWhen(System.currentTimeMillis())				
				.setDeleteIntent(
				PendingIntent.getBroadcast(this, slave.handle, new Intent(NOTIFICATION_DELETED_ACTION).putExtra(NOTIFICATION_SN, slave.sn), PendingIntent.FLAG_UPDATE_CURRENT));
               
                Log.CLibService.e("mBroadcastReceiver error action = ");
				// Tapping broadcasts the app action with the serial number; mBroadcastReceiver
				// then resolves the device again through getHistoryBundleBySn rather than reading
				// this bundle.
				NewBuilder.setContentIntent(PendingIntent.getBroadcast(this, slave.handle, new Intent(getAction()).putExtra(NOTIFICATION_SN, slave.sn).putExtra(NOTIFICATION_BUNDLE, bundle), PendingIntent.FLAG_UPDATE_CURRENT));
				
				mNotification = NewBuilder.build();	
				// The custom layout is set as the expanded view; the collapsed view keeps the
				// builder's title and text.
				mNotification.bigContentView = contentView;

		 }
			
			// 设置声音、振动，点击后自动清除
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			// Sound, vibration and auto-cancel are added to the built notification before posting
			// it under the group's id.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 用上面的属性发通知
			mNotificationManager.notify(showid,mNotification);
		}
	}
	

  
	/**
	 * Refreshes CLib's cached phone user that owns the handle: the old entry is found with
	 * UserLookup, a fresh copy comes from ClUserGetInfo, per-device local state is carried over,
	 * and the fresh copy replaces the old one in CLib.UserList. Returns null if either lookup
	 * fails.
	 */
	private UserInfo ue_info_modify(int event, int obj_handle, int err_no){
		UserInfo tmp_user = null;
		UserInfo user = null;
		tmp_user = CLib.UserLookup(obj_handle);
		if(tmp_user == null){
			Log.CLib.e(String.format("not found phone ser handle = 0x%08x", obj_handle));
			return null;
		}
		int user_handle = tmp_user.UserHandle;			
		// The fresh copy is fetched by user handle, not by the event's object handle.
		user = CLib.ClUserGetInfo(user_handle);
		if(user == null) {
			Log.CLib.e(String.format("not found user phone handle = 0x%08x", obj_handle));
			return null ;
		}
		// Only phone users get the carry-over and list replacement; other users are returned as
		// fetched.
		if(user.is_phone_user){
	        for(int i = 0; i < user.num_dev && user.dev != null; i++) {
				DevInfo dev = user.dev[i];
				
				if(dev != null){
					// Each object gets a back reference to its fresh device before slaves are
					// filtered.
					for (int j = 0; j < dev.num_objs; j++) {
						dev.objs[j].dev_info = dev;
					}
					filterSlave(dev);
					boolean is_new_dev = true;
					// Devices are matched by handle to copy unread logs and the online-change time
					// from the old copy; a device seen going offline to online gets the current
					// time instead.
					for(int j=0; j<tmp_user.num_dev; j++) {
						DevInfo tmp_dev = tmp_user.dev[j];
						if(tmp_dev.handle == dev.handle) {
							
							dev.unreadLogs = tmp_dev.unreadLogs;
							is_new_dev = false;
							
							//是否更改在线状态更新时间戳
							if(!tmp_dev.is_online && dev.is_online){
								dev.onlineStatuChangeTime = System.currentTimeMillis();
							}else{
								dev.onlineStatuChangeTime = tmp_dev.onlineStatuChangeTime;
							}
							
							//设备分类
							devLocalInfoUtil.setDevType(dev);
							//obj的自定义分类
							objLocalInfoUtil.setDevAllObjType(dev);
							
							// Upgrade helpers live on the old device: a new one is built only when
							// missing, otherwise the existing one is refreshed with the new data.
							if(tmp_dev.upInfo == null )
							{//按理不会出现
								dev.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), dev);
							}
							else
							{
								tmp_dev.upInfo.refreshUpInfo(dev);
							}

							//更新rf从设备升级信息
							if (tmp_dev.rfSlaveUpgrade == null)
							{
								dev.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(dev);
							}
							else
							{
								tmp_dev.rfSlaveUpgrade.refreshUpInfo(dev);
							}
							break;
						}
					}
					// A device not present in the old copy counts as new, so its online-change
					// time starts now.
					if(is_new_dev) {
						//新增设备重新设置在线状态更新时间戳为当前时间
						dev.onlineStatuChangeTime = System.currentTimeMillis();
					}
				}
			} 
	        // Locked on the list because other code reads CLib.UserList; the entry with the same
	        // UserHandle is replaced in place.
	        synchronized (CLib.UserList) {
	        	int count = CLib.UserList.size();
				for (int i = 0; i < count; i++) {
					tmp_user = CLib.UserList.get(i);
					if (tmp_user.UserHandle == user.UserHandle) {
						CLib.UserList.set(i, user);
						break;
					}
				}
			}
	        // The upgrade helper of the device that raised the event sees the event, and RF slave
	        // upgrades are checked against the whole user.
	        DevInfo upDevInfo = CLib.DevLookup(obj_handle);
	        if (upDevInfo != null && upDevInfo.upInfo != null)
	        {
	        	upDevInfo.upInfo.filterEvent(event, obj_handle, err_no, upDevInfo.vendor_id);
	    	}

	        //接收RF设备升级事件
	        RFSlaveUpgrade.filterSlaveEvent(event, user);
	        
		}
	
		return user ;
	}
	/**
	 * Starts the history activity from a receiver context: NEW_TASK is needed to start an activity
	 * outside an activity, and CLEAR_TOP removes anything stacked above an existing history page.
	 * A null class does nothing.
	 */
	private static void gotoHistoryPage(Context context, Intent hisIntent, Bundle b, Class<?> hisClass)
	{
		if(hisClass != null) {
           
            // 通过远程信息跳转
			hisIntent.setClass(context, hisClass);
			//把Task的启动模式设为FLAG_ACTIVITY_NEW_TASK，
			//ClearTop保证弹出历史页面以上的activity
            hisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            hisIntent.putExtras(b);
			context.startActivity(hisIntent);
        }
	}
	
	/**
	 * Replaces UserManager's user that owns the handle with fresh data, then reapplies local type
	 * settings and passes the event to the device's upgrade helpers. Returns null when no local
	 * user owns the handle or no fresh data can be had.
	 */
	private UserInfo tryUpdateUserInfo(int event, int obj_handle, int err_no, UserInfo userInfo){
		UserInfo tmp_user = null;
		UserInfo user = null;
		tmp_user = UserManager.sharedUserManager().findUserInfoByObjectHandle(obj_handle);
		if(tmp_user == null){
			Log.CLib.e(String.format("not found localuser handle = 0x%08x", obj_handle));
			return null;
		}
		// A non-null userInfo from ue_info_modify is used as is; otherwise the user is fetched
		// from CLib here.
		if (userInfo == null)
		{
			int user_handle = tmp_user.UserHandle;			
			user = CLib.ClUserGetInfo(user_handle);
		}
		else
		{
			user = userInfo;
		}
		
		if(user == null) {
			Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", obj_handle));
			return null ;
		}
		
		// Upgrade helpers are attached to the old master device, or to the fresh one if the old
		// user has none, before the replacement.
		DevInfo tmDevInfo = tmp_user.getMasterDeviceInfo();
		if (tmDevInfo == null)
		{
			tmDevInfo = user.getMasterDeviceInfo();
		}
		if (tmDevInfo != null)
		{
			if(tmDevInfo.upInfo == null ){//这个可能会一直空
				tmDevInfo.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), tmDevInfo);
			}
			if (tmDevInfo.rfSlaveUpgrade == null){
				tmDevInfo.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(tmDevInfo);
			}
		}

        // Sub-object info is reset before the new user replaces the old one in UserManager.
        user.resetAllSubObjectInfo();
        UserManager.sharedUserManager().replaceUserInfoByNewUser(event, user);
       
        DevInfo devInfo =user.getMasterDeviceInfo();
        objLocalInfoUtil.setDevAllObjType(devInfo);
        DevLocalInfoUtil.getInstance().setDevType(devInfo);
        filterSlave(devInfo);

        // The replacement's master device passes the event to its upgrade and RF slave upgrade
        // helpers when they are set.
        if (devInfo != null)
		{
			if(devInfo.upInfo != null)
			{
				devInfo.upInfo.filterEvent(event, obj_handle, err_no, devInfo.vendor_id);
			}
			if(devInfo.rfSlaveUpgrade != null){
				devInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, devInfo);
			}
		}

        return user;
	}


	/**
     * 局域网探测到的设备设备类型保存
     */
    private void salveLanDevTypeToLocal(int event){
    	// On event 901 every device found by LAN probing has its serial number saved with its
    	// dev_type and ext_type, so the type is known before the device is added; other events do
    	// nothing.
    	LanDevInfo[] lan_dev = null;
    	//局域网探测到设备
    	if(event == 901){
    		lan_dev = CLib.ClGetProbeList();
    		if(lan_dev != null && lan_dev.length > 0){
    			for(LanDevInfo landev : lan_dev){
    				devLocalInfoUtil.setDevType(landev.dev_sn,landev.dev_type,landev.ext_type) ;
    			}
    		}
    	}
    	lan_dev = null;
    }
    /**
     * 过滤从设备列表
     */
    private void filterSlave(DevInfo dev){
    	// Null-safe wrapper, since getMasterDeviceInfo may return null in tryUpdateUserInfo.
    	if(dev != null) {
    		dev.filterSlave();
    	}
    }

	/**
	 * For the Wujia app with linkage, ten seconds after startup compares the current community
	 * with the likely one and offers a switch in a dialog on the main activity.
	 */
	private void checkLikelyCommunity() {
		if(ConfigUtils.isWujia() && ConfigUtils.is_support_linkage){
			Runnable checkLikelyCom = new Runnable() {
				@Override
				public void run() {
					final int curId = LinkageManager.getInstance().getCurrentCommunityId();
					final int likelyId = LinkageManager.getInstance().likelyCommunityId();
					Log.CLibService.d("likelycheck curId=" + curId);
					Log.CLibService.d("likelycheck likelyId=" + likelyId);
					// A likely id of 0 or equal to the current one needs no dialog; no main
					// activity also means no dialog.
					if (likelyId != 0 && likelyId != curId) {
						ActivityManagement.ActivityData actData = ActivityManagement.getInstance().getMainActivity();
						if (actData != null && actData.activity != null) {
							FamilyDialogHelper.showSwitchLikelyComDialog(actData.activity, likelyId, new FamilyDialogHelper.OnPositiveClickListener() {
								@Override
								public void onPositiveClick() {
									// After switching, both broadcasts ask the UI to reload its
									// device list and family data.
									LinkageManager.getInstance().setCurrentCommunity(likelyId);
									Intent iDev = new Intent("broadcast_intent_action_update_dev_list");
									CLibService.this.sendBroadcast(iDev);
									Intent iFamily = new Intent("broadcast_intent_action_update_family");
									CLibService.this.sendBroadcast(iFamily);
								}
							});
						}
					}
				}
			};
			CLibHandler.postDelayed(checkLikelyCom, 10000);
		}
	}
    /**
     * Sends app statistics only for a vendor id ending in "ixnezo" and only until one push
     * succeeds.
     */
    private void pushAppInfoToServer(){
		if (ConfigUtils.airplug_vendorid.endsWith("ixnezo")
				&& !isPushAppInfo)
		{
			Log.CLibService.d("push appinfo start");
			AppStatInfo appInfo = new AppStatInfo();
			
			int ret = CLib.ClPushAppStatInfo(appInfo);
			if (ret != 0)
			{
				Log.CLibService.e("push appinfo 失败!");
			}
			else
			{
				isPushAppInfo = true;
			}
		}
    }
    
	//add keep wake lock for cpu
    public static final int HANDLE_WHAT_CHECK_KEEP_CPU = 4096 + 1;
	/**
	 * Held wake lock, or null; keepCpuOn and releaseCpuLock keep at most one held, and onDestroy
	 * releases it.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Releases any earlier lock first, then holds a partial wake lock so the CPU keeps running
	 * with the screen off until releaseCpuLock.
	 */
	public void keepCpuOn() {
		releaseCpuLock();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CLibService");
		mWakeLock.acquire();
	}
	
	public void releaseCpuLock() {		
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Returns true for every handle, so alarm events always go on to local notifications.
	 */
	private boolean needLocalPush(int obj_handle) {//local push通知，true 为push通知
		return true;
	}

	/**
	 * Searches only the first 50 running services reported by ActivityManager for the given class
	 * name.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(50);
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	/**
	 * True only when the calling process itself is named pakageName, so it tells whether this code
	 * runs in that package's main process.
	 */
	public static boolean isAppRunning(Context context, String pakageName){
		boolean result = false;
		if(context == null || pakageName == null){
			Log.CLibService.e("isAppRunning error params");
			return result;
		}
		ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List< ActivityManager.RunningAppProcessInfo> processInfos =am.getRunningAppProcesses();

		int myPid = android.os.Process.myPid();

		if(processInfos != null){
			for( ActivityManager.RunningAppProcessInfo info : processInfos){

				if(info.pid ==myPid && pakageName.equals(info.processName)){

					result=true;

				}

			}
		}
		return result;
	}

	/**
	 * Finds the current process by pid; returns null when the list is missing or has no such
	 * entry.
	 */
	public static String getRunningProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rapi = mActivityManager.getRunningAppProcesses();
		if( rapi != null ){
			for (ActivityManager.RunningAppProcessInfo appProcess : rapi) {
				if(appProcess.pid == pid){
					return appProcess.processName;
				}
			}
			return null;
		}else{
			return null;
		}
	}

	/**
	 * 通知消息点击事件
	 * @param msgType
	 * @param extra
	 */
	public static void notifyClickEvent(Context ctx, int msgType, String extra){
		//extra格式 type
		Log.CLibService.d("notifyClickEvent msgType = " + msgType);
		// Handles a tapped push message: with the app running, the serial number is sent to
		// mBroadcastReceiver as the remote action; otherwise the splash page starts.
		Log.CLibService.d("id = " + XMPushManager.getInstance().SF_XMPUSH_ID);
		Log.CLibService.d("pkg = " + XMPushManager.getInstance().SF_XMPUSH_PACKAGE_NAME);

		if (isAppRunning(ctx, XMPushManager.getInstance().SF_XMPUSH_PACKAGE_NAME)){
			long sn = 0;
			// Only type 1 carries a serial number in extra; a value that does not parse leaves sn
			// at 0, which the receiver answers by showing the device list.
			if (msgType == 1){//部分消息，可以收到后打开app，例如消息有sn号，人体传感器消息有sn号
				 try{
					 sn = Long.parseLong(extra);
					Log.CLibService.d("notifyClickEvent sn = " + extra);
				}catch (NumberFormatException e){
					 Log.CLibService.e("notifyClickEvent error param format, extra = " + extra);
				 }
			}

			// Addressed to the push package so the broadcast reaches this app's registered
			// receiver.
			Intent intent = new Intent();
			intent.setAction("com.galmevo.ClibService.Notify.remote");
			intent.setPackage(XMPushManager.getInstance().SF_XMPUSH_PACKAGE_NAME);
			intent.putExtra(NOTIFICATION_SN, sn);
			intent.putExtra(NOTIFICATION_TYPE, msgType);
			ctx.sendBroadcast(intent);

		}else{//应该不会
			// As the comment notes, this is expected not to happen; opening the splash page starts
			// the app normally.
			UIHelper.showSplashPage(ctx);
		}


	}
}
