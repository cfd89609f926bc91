/*
 * Tracks one device's firmware upgrade through a numeric status ladder: it checks whether an
 * update exists, downloads the firmware over HTTP into a per-type folder, hands that file to CLib
 * (or an empty path for devices that upgrade themselves), and then follows progress and
 * completion. Progress arrives through filterEvent and upgradingEvent, which the owner must
 * forward. The usual order is filterEvent event 3 (which schedules checkUpInfo), then download(),
 * getUpfirmeware() and startUpdate(), which either calls upgrade() on a cached file or starts
 * DownloadTask, which calls update() at 100%. A static counter and one static wake lock are shared
 * by every instance, so the screen stays bright while any device is uploading.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BadgeView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.List;

public class PhoneHandleDevUpgrade {
    /**
     * The status values are ordered on purpose: isUpgrading and startUpdate compare them with <
     * and >, so any new value must keep this order.
     */
    public static final int NOT_APPLICABLE = -1;
    public static final int UPGRADE_CANUPGRADE = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_READY = 2;
    public static final int UPLOADING = 3;
    public static final int UPLOAD_READY = 4;
    public static final int UPGRADING = 5;
    public static final int UPGRADE_COMPLETE = 6;

    /**
     * Called from upgradingEvent with the device handle, after the device has gone offline and
     * come back online while in UPGRADING.
     */
    public interface UpgradeComplete {
        void upgradeCompleteListener(int handle);
    }

    /**
     * Gets message what -1 when a download fails. It is set to null after success or failure, so
     * each handler is told at most once.
     */
    private Handler downLoadHandler;
    private BadgeView devUpIconBadge;
    private UpgradeComplete upgradeListener;

    /**
     * Shared by all instances and held while hasUpgradingDevice is above zero;
     * hasSetKeepScreenOnFlag is true only while this lock is held.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Each successful upgrade() or update() adds one, and endUploading, upLoadingCallBack at 100%
     * or events 2/11 take one away, so each increment needs exactly one decrement.
     */
    private static int hasUpgradingDevice = 0;
    private static boolean hasSetKeepScreenOnFlag = false;

    private static final int CODE_SEND_URL_SUCCESS = 1;
    private static final int CODE_SELF_UPGRADE_SUCCESS = 0;

    /**
     * Error codes compared with err_no in handleSelfUpgradeFail. Code 2 is treated as still
     * upgrading, not as a failure.
     */
    private static final int ERR_SELF_NONE = 0;
    // 设备未连接服务器
    private static final int ERR_SELF_CONNECT_SERVER = 1;
    // 设备正在升级中
    private static final int ERR_SELF_UPGRADING = 2;
    // 其他未知错误
    private static final int ERR_SELF_UNKNOW = 3;

    /**
     * Completion needs devOffline and then devOnline, in that order, while status is UPGRADING;
     * see upgradingEvent.
     */
    private enum UpgradingState {
        na, devOffline, devOnline
    }

    private UpgradingState upState = UpgradingState.na;
    private DevStateInfo devStateInfo;

    private long devSn;
    private String strSn;
    private int devHandle;
    private Context contextApplication;
    private FileUtils fileUtils;

    /**
     * Upload percent, taken from err_no of event 39 and forced to 100 in end states.
     */
    private int process;
    private int status = NOT_APPLICABLE;
    // 记录是否允许进行wifi模块升级
    private boolean canUpdate = false;
    // 功能同上，是记录是否允许单片机升级
    private boolean stmCanUpdate = false;
    /**
     * Gate for checkUpInfo: only one delayed check is scheduled until event 3 or event 38 clears
     * it.
     */
    public boolean hasCheckedUpdate = false;

    private DownloadTask task;

    /**
     * Written by the download thread and by the message callback; it is read through
     * getDownProcess.
     */
    private int download_process;

    // 文件保存路径
    private File saveDir = null;

    // 设备是否支持自发升级
    private boolean support_self_upgrade = false;

    /**
     * support_self_upgrade stays false when the device has no com_udp_info.
     */
    public PhoneHandleDevUpgrade(Context c, DevInfo dev) {
        devSn = dev.sn;
        strSn = MyUtils.FormatSn(devSn);
        devHandle = dev.handle;
        contextApplication = c.getApplicationContext();
        fileUtils = new FileUtils(contextApplication);
        if (dev.com_udp_info != null) {
            this.support_self_upgrade = dev.com_udp_info.is_support_upgrade_self;
        }
    }

    public int getCurrentStatus() {
        return status;
    }

    /**
     * True for DOWNLOADING through UPGRADING (1 to 5), false for NOT_APPLICABLE,
     * UPGRADE_CANUPGRADE and UPGRADE_COMPLETE.
     */
    public boolean isUpgrading() {
        return (status > UPGRADE_CANUPGRADE &&
                status < UPGRADE_COMPLETE);
    }

    /**
     * Outside downloading or uploading this reports 0, even when process is still 100 from a
     * finished step.
     */
    public int getProcess() {
        return (status == DOWNLOADING || status == UPLOADING) ? process : 0;
    }

    public int getDownProcess() {

        return (status == DOWNLOADING || status == UPLOADING) ? download_process : 0;
    }

    public boolean getCanUpdate() {
        return canUpdate || stmCanUpdate;
    }

    /**
     * Attaches this tracker to newDev only if both the serial and the handle match, so a handle
     * that now belongs to a different serial does not inherit this state. It returns this in every
     * case.
     */
    public PhoneHandleDevUpgrade refreshUpInfo(DevInfo newDev) {
        if (newDev != null && (devSn == newDev.sn)
                && (devHandle == newDev.handle)) {

            if (newDev.com_udp_info != null) {
                this.support_self_upgrade = newDev.com_udp_info.is_support_upgrade_self;
            }

            newDev.upInfo = this;
        }

        return this;
    }

    /**
     * Public entry point: if the master device reports a busy slave, it shows a toast and does
     * nothing.
     */
    public void download() {
        if (checkUpdateAndRemind()) {
            getUpfirmeware();
        }
    }

    /**
     * Finds the user that owns this handle and asks its master device whether a slave is
     * upgrading. It returns false when either lookup gives null.
     */
    public boolean isBusy() {
        UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
        if (userInfo != null) {
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (dev != null) {
                return dev.isSlaveUpgrading();
            }
        }
        return false;
    }

    // 返回值为true，说明不忙，可以进行下一步操作
    private boolean checkUpdateAndRemind() {
        boolean ret = true;
        if (isBusy()) {
            Context context = CLibApplication.getAppContext();
            AlertToast.showAlert(context, context.getString(R.string.rf_gw_remind_upgrading));
            ret = false;
        }
        return ret;
    }

    /**
     * Self-upgrading devices get an empty path and skip the file check. Otherwise a missing file
     * returns false and leaves status unchanged. The WiFi module wins when both flags are set.
     * nret starts at -1, so if neither flag is set the failure branch runs.
     */
    private boolean upgrade(String filepath) {
        boolean ret = false;
        if (TextUtils.isEmpty(filepath)) {
            // Turns null into an empty string so CLib always gets a non-null path.
            filepath = "";
        }

        if (this.support_self_upgrade || FileUtils.checkFilePathExists(filepath)) {
            int nret = -1;
            if (this.canUpdate) {
                Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
                nret = CLib.ClDevUpdateCli(devHandle, filepath);
            } else if (this.stmCanUpdate) {
                Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
                nret = CLib.ClDevStmUpdateCli(devHandle, filepath);
            }
            if (nret != 0) {
                AlertToast.showAlert(contextApplication,
                        contextApplication.getString(R.string.htchp_firmware_update_fail));
                // On failure the status goes back to UPGRADE_CANUPGRADE so the user can try again,
                // and event 4 is raised for this handle.
                status = UPGRADE_CANUPGRADE;
                CLib.sendEvent(4, devHandle, 0);
                Log.File.d("handle = " + devHandle + "  filepath = " + filepath);
            } else {
                status = UPLOADING;
                ret = true;
                // Success adds to the shared counter and takes the wake lock; endUploading or
                // upLoadingCallBack must undo this later.
                hasUpgradingDevice++;
                keepAllScreenOn();
            }
        }

        return ret;
    }

    /**
     * Called by DownloadTask on its thread when progress reaches 100%. It needs saveDir, which
     * only startUpdate's download branch sets, and it uses the first file listed there.
     */
    public boolean update() {
        boolean ret = false;
        if (!checkUpdateAndRemind()) {
            return ret;
        }

        String filepath = this.saveDir.getAbsolutePath();
        List<File> fileList = FileUtils.listPathFiles(filepath);

        if (this.support_self_upgrade || (fileList != null && !fileList.isEmpty())) {
            if (this.support_self_upgrade) {
                filepath = "";
            } else {
                // Takes the first file, so saveDir must hold only the new download.
                filepath = fileList.get(0).getAbsolutePath();
            }
            if (this.support_self_upgrade || FileUtils.checkFilePathExists(filepath)) {
                int nret = -1;
                if (this.canUpdate) {
                    Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
                    nret = CLib.ClDevUpdateCli(devHandle, filepath);
                } else if (this.stmCanUpdate) {
                    Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
                    nret = CLib.ClDevStmUpdateCli(devHandle, filepath);
                }
                if (nret != 0) {
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.htchp_firmware_update_fail));
                    status = UPGRADE_CANUPGRADE;
                    CLib.sendEvent(4, devHandle, 0);
                    Log.File.d("handle = " + devHandle + "  filepath = " + filepath);
                } else {
                    status = UPLOADING;
                    ret = true;
                    hasUpgradingDevice++;
                    keepAllScreenOn();
                }
            }
        }
        return ret;
    }

    /**
     * Dispatches CLib events by number. Several cases change status, the shared counter or
     * hasCheckedUpdate, so the order of incoming events matters.
     */
    public void filterEvent(int event, int obj_handle, int err_no, String vendor_id) {
        Log.File.d("filterEvent  event=" + event + " obj_handle=" + obj_handle + " err_no=" + err_no + " vendor_id=" + vendor_id);
        switch (event) {
            // Event 3 resets this tracker, including dropping the download handler and the
            // listener, and clears hasCheckedUpdate so a new check is scheduled.
            case 3:
                process = 0;
                resetStatus();
                stmCanUpdate = false;
                hasCheckedUpdate = false;
                checkUpInfo(vendor_id);// 发现设备就检查升级信息
                break;
            // Events 2 and 11 only matter during an upload: they undo the counter increment, may
            // release the wake lock and show a failure; in other states they are ignored.
            case 2:
            case 11:
                if (status == UPLOADING) {
                    status = NOT_APPLICABLE;
                    hasUpgradingDevice--;
                    resetScreenLock();
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.v3_upgrate_failed));
                }
                break;
            // In event 39, err_no carries the upload percent.
            case 39:
                upLoadingCallBack(event, obj_handle, err_no);
                break;
            // Re-checks, but checkUpInfo does nothing while hasCheckedUpdate is still true.
            case 4:
            case 26:
                checkUpInfo(vendor_id);
                break;
            case 38:
                handleSelfUpgradeFail(err_no, obj_handle);
                // Cleared after the failure handling so that checkUpInfo really schedules a new
                // check.
                hasCheckedUpdate = false;
                checkUpInfo(vendor_id);
                break;
            // With err_no 1 the upload is closed and the status moves to UPGRADING. With err_no 0
            // the tracker returns to NOT_APPLICABLE and canUpdate is cleared. Any other err_no is
            // ignored.
            case 37:
                if (err_no == 1) {
                    process = 100;
                    endUploading();
                    status = UPGRADING;
                    pushUpgradeEvent();
                } else if (err_no == 0) {
                    status = NOT_APPLICABLE;
                    process = 100;
                    canUpdate = false;
                    pushUpgradeEvent();
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.v3_upgrate_ok));
                }
                break;
            // Offers the upgrade again when either module can update; otherwise the status is left
            // as it was.
            case 34:
                devStateInfo = CLib.ClGetDevStateInfo(devHandle);
                if (devStateInfo != null) {
                    if (devStateInfo.can_update || devStateInfo.stm_can_update) {
                        status = UPGRADE_CANUPGRADE;
                        pushUpgradeEvent();
                    }
                }
                break;
            default:
                break;
        }
    }

    // 设备自发升级结果
    private void handleSelfUpgradeFail(int err_code, int handle) {
        if (handle == devHandle) {
            switch (err_code) {
                case ERR_SELF_CONNECT_SERVER: {
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.dev_not_connect_server));
                }
                break;
                case ERR_SELF_UPGRADING: {
                    status = UPGRADING;
                    process = 100;
                    pushUpgradeEvent();

                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.v3_is_upgrating));
                }
                break;
                case ERR_SELF_UNKNOW: {
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.dev_err_unknow)
                                    + err_code);
                }
                break;
                default: {
                    AlertToast.showAlert(contextApplication,
                            contextApplication.getString(R.string.dev_err_unknow)
                                    + err_code);
                }
                break;
            }

            // 有错误（除了升级中出现的错误外），就让用户可以再来一次升级
            if (err_code != ERR_SELF_UPGRADING) {
                endUploading();
                status = NOT_APPLICABLE;
                process = 100;
                canUpdate = false;
                pushUpgradeEvent();
            }

        }
    }

    /**
     * Raises CLib event 4 for this handle after status changes that the user should see.
     */
    private void pushUpgradeEvent() {
        CLib.sendEvent(4, devHandle, 0);
    }

    /**
     * Needs event 2 and then event 3 while status is UPGRADING. For example, UPGRADING then 2
     * gives devOffline, then 3 gives UPGRADE_COMPLETE and the listener is called. An event 3 with
     * no event 2 before it is ignored.
     */
    public void upgradingEvent(int event, int obj_handle, int err_no) {
        if (obj_handle != devHandle)
            return;
        switch (event) {
            case 2:
                if (status == UPGRADING) {
                    upState = UpgradingState.devOffline;
                }

                break;
            case 3:
                if (status == UPGRADING
                        && upState == UpgradingState.devOffline) {
                    upState = UpgradingState.devOnline;
                    status = UPGRADE_COMPLETE;

                    if (upgradeListener != null) {
                        upgradeListener.upgradeCompleteListener(devHandle);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setDownLoadCallbackHandler(Handler callbackHandler) {
        this.downLoadHandler = callbackHandler;
    }

    /**
     * errNo is the percent. For example, errNo 57 sets process to 57; errNo 100 or more during
     * UPLOADING clamps it to 100, undoes the counter, may release the lock and sets
     * UPGRADE_COMPLETE. process is updated even when the status is not UPLOADING.
     */
    public void upLoadingCallBack(int event, int objHandle, int errNo) {
        this.process = errNo;
        Log.File.d("PhoneHandleDevUpgrade---升级进度" + process);
        if (status == UPLOADING && process >= 100) {
            process = 100;
            hasUpgradingDevice--;
            resetScreenLock();
            status = UPGRADE_COMPLETE;
        }

    }

    /**
     * Leaves process, stmCanUpdate, download_process and the shared counter untouched; callers
     * reset those when needed.
     */
    public void resetStatus() {
        upState = UpgradingState.na;
        status = NOT_APPLICABLE;
        canUpdate = false;
        downLoadHandler = null;
        upgradeListener = null;
    }

    /**
     * A null or empty vendor_id skips the check without setting the flag. new Handler() binds to
     * the calling thread's Looper, so this must run on a thread that has one; the check runs 3
     * seconds later.
     */
    public void checkUpInfo(final String vendor_id) {
        if (!hasCheckedUpdate && vendor_id != null && vendor_id.length() > 0) {
            hasCheckedUpdate = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.File.d("开始检查 " + devSn + " 升级状态...");
                    int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
                    Log.File.d("ClDevUpgradeCheck ret=" + ret);
                }
            }, 3000);
        }
    }

    /**
     * Copies both update flags from the fresh state, because upgrade, update and the path helpers
     * choose WiFi or STM from these fields.
     */
    public void getUpfirmeware() {
        devStateInfo = CLib.ClGetDevStateInfo(devHandle);
        if (devStateInfo != null) {
            Log.File.d("PhoneHandleDevUpgrade--- is_support_upgrade_self = " + this.support_self_upgrade);
            Log.File.d("PhoneHandleDevUpgrade--- can_update = " + devStateInfo.can_update);
            Log.File.d("PhoneHandleDevUpgrade--- stm_can_update = " + devStateInfo.stm_can_update);
            Log.File.d("PhoneHandleDevUpgrade--- release_url = " + devStateInfo.release_url);
            Log.File.d("PhoneHandleDevUpgrade--- stm_release_url = " + devStateInfo.stm_release_url);

            if (devStateInfo.can_update || devStateInfo.stm_can_update) {
                if (nativeIdentity()) {

                    canUpdate = devStateInfo.can_update;
                    stmCanUpdate = devStateInfo.stm_can_update;

                    String DirName = fileUtils.dirForApp() + File.separator + "upgrade";
                    startUpdate(devStateInfo, DirName, strSn);
                }

            }
        }
    }

    /**
     * Only one wake lock exists across all instances; the flag stops a second acquire while it is
     * held. resetScreenLock runs first but releases only when no device is counted.
     */
    public void keepAllScreenOn() {
        resetScreenLock();
        if (!hasSetKeepScreenOnFlag) {
            PowerManager pm = (PowerManager) contextApplication
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "Debug");
            mWakeLock.acquire();
            hasSetKeepScreenOnFlag = true;
        }
    }

    /** Lowers the count of upgrading devices, and maybe frees the screen, if an upload was running. */
    private void endUploading() {
        if (status == UPLOADING) {
            hasUpgradingDevice--;
            resetScreenLock();
        }
    }

    /**
     * Releases only when the counter is at zero or below, so the lock lasts until the last device
     * finishes.
     */
    public void resetScreenLock() {
        if (mWakeLock != null && hasUpgradingDevice <= 0) {
            mWakeLock.release();
            mWakeLock = null;
            hasSetKeepScreenOnFlag = false;
        }
    }

    private boolean nativeIdentity() {
        return true;
    }

    /**
     * Shows the upgrade only for a device that is online, passes isUpgradeRead, and when update
     * alerts are on in Config.
     */
    public boolean getCanShowUpgrade(DevInfo dev) {
        return dev != null && dev.is_online && dev.isUpgradeRead()
                && Config.getInstance().getUpdateAlert();
    }

    /**
     * Builds <app dir>/upgrade/dev/<formatted sn>, or stm instead of dev, and puts the SD path in
     * front if present, otherwise the internal files path. With neither flag set it stays at the
     * upgrade folder.
     */
    private String getUpgrateDevPath(long sn) {
        String file_devname = MyUtils.FormatSn(sn);
        String filepath = fileUtils.dirForApp() + File.separator + "upgrade";

        if (canUpdate) {
            // wifi软件下载到dev目录
            filepath += File.separator + "dev" + File.separator + file_devname;
        } else if (stmCanUpdate) {
            // 单片机文件下载到stm目录
            filepath += File.separator + "stm" + File.separator + file_devname;
        }

        if (fileUtils.hasSD()) {
            filepath = fileUtils.getSDPATH() + File.separator + filepath;
        } else {
            filepath = fileUtils.getFILESPATH() + File.separator + filepath; // 保存到内部存储卡
        }
        return filepath;
    }

    /**
     * Same layout, keyed by type folder. For example, sub_type 5 and ext_type 2 with canUpdate
     * give <app dir>/upgrade/dev/5-2 under the SD or files path.
     */
    private String getUpgrateDevPath(String typeDir) {
        String filepath = fileUtils.dirForApp() + File.separator + "upgrade";

        if (canUpdate) {
            // wifi软件下载到dev目录
            filepath += File.separator + "dev" + File.separator + typeDir;
        } else if (stmCanUpdate) {
            // 单片机文件下载到stm目录
            filepath += File.separator + "stm" + File.separator + typeDir;
        }

        if (fileUtils.hasSD()) {
            filepath = fileUtils.getSDPATH() + File.separator + filepath;
        } else {
            filepath = fileUtils.getFILESPATH() + File.separator + filepath; // 保存到内部存储卡
        }
        return filepath;
    }

    /**
     * Reuses a cached file whose name appears inside the matching release URL. A new release URL
     * with a different file name finds nothing, which forces a fresh download. It returns null
     * when the folder is missing or empty.
     */
    private String findUpgradeFile(DevStateInfo devStateInfo, String finalSaveDir) {
        String filePath = null;
        if (devStateInfo != null && !TextUtils.isEmpty(finalSaveDir)) {
            File dirFile = new File(finalSaveDir);
            if (dirFile.exists() && dirFile.isDirectory()) {
                List<File> files = FileUtils.listPathFiles(dirFile.getAbsolutePath());
                if (files != null && !files.isEmpty()) {
                    for (File f : files) {
                        if (canUpdate) {
                            if (devStateInfo.release_url.contains(f.getName())) {
                                filePath = f.getPath();
                                break;
                            }
                        } else if (stmCanUpdate) {
                            if (devStateInfo.stm_release_url.contains(f.getName())) {
                                filePath = f.getPath();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Returns null when the handle has no device; startUpdate then does nothing.
     */
    private String getDevTypeDir() {
        DevInfo dev = MyUtils.getDevByHandle(devHandle, false);
        return (dev != null) ? ((dev.sub_type + "-" + dev.ext_type)) : null;
    }

    /**
     * Runs only when status is NOT_APPLICABLE or UPGRADE_CANUPGRADE, so repeated calls cannot
     * start a second download. A cached match goes straight to upgrade(); otherwise it downloads.
     */
    private void startUpdate(DevStateInfo devStateInfo, String DirName, String fileName) {
        if (getCurrentStatus() < DOWNLOADING) {
            String typeDir = getDevTypeDir();
            if (!TextUtils.isEmpty(typeDir)) {
                String finalDir = getUpgrateDevPath(typeDir);
                String upFilePath = findUpgradeFile(devStateInfo, finalDir);
                if (!TextUtils.isEmpty(upFilePath)) {
                    status = DOWNLOAD_READY;
                    Log.File.d("PhoneHandleDevUpgrade---找到升级文件，直接升级，路径：" + upFilePath);
                    upgrade(upFilePath);
                } else {
                    Log.File.d("PhoneHandleDevUpgrade---没有升级文件，开始下载");
                    status = DOWNLOADING;
                    saveDir = new File(finalDir);
                    Log.File.d("PhoneHandleDevUpgrade---创建存储目录：" + fileUtils.createDir(finalDir));
                    // update() later takes the first file listed in saveDir, so this folder must
                    // hold only the new download.
                    FileUtils.deleteDirectory(saveDir.getAbsolutePath());
                    if (canUpdate) {
                        Log.File.d("PhoneHandleDevUpgrade--- wifi模组下载");
                        download(devStateInfo.release_url, saveDir, devSn);
                    } else if (stmCanUpdate) {
                        Log.File.d("PhoneHandleDevUpgrade--- 单片机下载");
                        download(devStateInfo.stm_release_url, saveDir, devSn);
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new background thread, and task keeps only the latest one.
     */
    private void download(String path, File saveDir, long devsn) {
        task = new DownloadTask(path, saveDir, devsn);
        Log.File.d("PhoneHandleDevUpgrade---开始下载");
        new Thread(task).start();
    }

    /**
     * Runs on its own thread and writes status, download_process and downLoadHandler, which are
     * shared with the caller's thread.
     */
    private final class DownloadTask implements Runnable {
        private String path;
        private File saveDir;
        private FileDownloader loader;
        private long sn;

        public DownloadTask(String path, File saveDir, long devsn) {
            this.path = path;
            this.saveDir = saveDir;
            sn = devsn;
        }

        @Override
        public void run() {
            try {
                loader = new FileDownloader(contextApplication, path, saveDir, 1);

                loader.download(new DownloadProgressListener() {

                    @Override
                    public void onDownloadSize(int size) {
                        // For example, 512000 of 1024000 bytes gives 50. At 100 or more it marks
                        // DOWNLOAD_READY and calls update() on this thread.
                        int percent = size * 100 / loader.getFileSize();
                        download_process = percent;
                        Log.File.d("PhoneHandleDevUpgrade---下载进度:" + percent);
                        if (percent >= 100) {
                            download_process = 100;
                            status = DOWNLOAD_READY;
                            update();
                            downLoadHandler = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                endUploading();
                status = UPGRADE_CANUPGRADE;
                download_process = 0;
                Log.File.d("PhoneHandleDevUpgrade---下载错误");

                if (downLoadHandler != null) {
                    downLoadHandler.sendMessage(downLoadHandler.obtainMessage(-1));
                    downLoadHandler = null;
                }
            }
        }
    }

    /**
     * Reads size and sn from the message bundle. Only a DOWNLOADING message for a serial that maps
     * to a known user updates download_process.
     */
    private final class UIHanderCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            int size = 0;
            long sn = 0;

            Bundle bundle = msg.getData();
            if (bundle != null) {
                size = msg.getData().getInt("size");
                sn = msg.getData().getLong("sn");
            }

            UserInfo user = UserManager.sharedUserManager().findUserBySn(sn);
            switch (msg.what) {
                case DOWNLOADING:
                    if (user != null) {
                        download_process = size;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

    }

    /**
     * The badge is made once, bound to the first view passed in; later calls with other views
     * reuse it.
     */
    public void showDevUpViewIconNew(View v) {
        if (devUpIconBadge == null) {
            devUpIconBadge = new BadgeView(contextApplication, v);
            devUpIconBadge.setText("");
        }
        if (!devUpIconBadge.isShown())
            devUpIconBadge.show();
    }

    /**
     * toggle is used only while the badge is shown, so here it hides the badge.
     */
    public void dismissDevUpViewIconNew() {
        if (devUpIconBadge != null && devUpIconBadge.isShown()) {
            devUpIconBadge.toggle();
        }
    }

    /**
     * Maps percent to an icon in steps of 20. For example, 45 gives upgrade40, 100 or more gives
     * upgrade100, and negative values give upgrade0.
     */
    public int getUpgradeLevel(int upPercent) {
        if (upPercent < 20) {
            return R.drawable.upgrade0;
        } else if (upPercent < 40) {
            return R.drawable.upgrade20;
        } else if (upPercent < 60) {
            return R.drawable.upgrade40;
        } else if (upPercent < 80) {
            return R.drawable.upgrade60;
        } else if (upPercent < 100) {
            return R.drawable.upgrade80;
        }
        return R.drawable.upgrade100;
    }
}
