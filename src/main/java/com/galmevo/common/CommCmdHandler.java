package com.galmevo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 页面命令与刷新的协调器。
 *
 * Commands: onHappened(tag, value) sends a command at once through doFirst(tag, value) and opens
 * a short merge window for that tag. Further onHappened calls of the same tag inside the window
 * are not sent one by one: when the window ends, doLast(tag, value) is called once with the last
 * value given. So a single onHappened sends exactly one command (doFirst only); doLast comes only
 * for a later value that arrived while the window was open.
 *
 * Refresh: doRefreshNow() calls doRefresh() at once. doCmdRefresh() (a device data change) calls
 * it at once too, except while a command sent within the last refresh delay is still in flight:
 * then the page keeps what the user chose and one refresh runs when that delay has passed, so the
 * page ends with the device's state.
 *
 * Commands are only sent once a slave handle is set (setSlaveHandle with a non-zero handle), so a
 * page that found no device sends nothing.
 * All callbacks run on the main thread.
 */
public abstract class CommCmdHandler {

    /** 同一命令合并发送的时间窗口 */
    private static final int MERGE_WINDOW_MS = 500;
    /** 默认：命令发出后暂缓设备数据刷新的时间 */
    private static final int DEF_REFRESH_DELAY_MS = 3 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<PendingCmd> mPendingCmds = new SparseArray<PendingCmd>();

    private int mRefreshDelayMs = DEF_REFRESH_DELAY_MS;
    private int mSlaveHandle = 0;
    /** 在此时刻(uptime ms)之前，设备数据变化引起的刷新暂缓 */
    private long mHoldRefreshUntil = 0;
    private boolean mDelayedRefreshPosted = false;

    /** 第一次发生时立即执行 */
    public abstract void doFirst(int tag, Object value);

    /** 合并窗口内又有新值时，窗口结束执行一次，值为最后一次的值 */
    public abstract void doLast(int tag, Object value);

    /** 刷新页面 */
    public abstract void doRefresh();

    public void setRefreshDelayMs(int delayMs) {
        if (delayMs >= 0) {
            mRefreshDelayMs = delayMs;
        }
    }

    public void setSlaveHandle(int slaveHandle) {
        mSlaveHandle = slaveHandle;
    }

    /**
     * 用户操作发生。
     * @param tag   命令类型，不同类型各自合并
     * @param value 命令的值
     * @return true if the command was sent or merged, false when no slave handle is set
     */
    public boolean onHappened(int tag, Object value) {
        if (mSlaveHandle == 0) {
            return false;
        }
        PendingCmd pending = mPendingCmds.get(tag);
        if (pending == null) {
            pending = new PendingCmd(tag);
            mPendingCmds.put(tag, pending);
            holdRefresh();
            doFirst(tag, value);
            mHandler.postDelayed(pending, MERGE_WINDOW_MS);
        } else {
            pending.hasLast = true;
            pending.lastValue = value;
        }
        return true;
    }

    /** 立即刷新，取消等待中的延时刷新 */
    public void doRefreshNow() {
        cancelDelayedRefresh();
        doRefresh();
    }

    /** 设备数据变化引起的刷新：命令执行期间暂缓，期满后刷新一次 */
    public void doCmdRefresh() {
        long now = SystemClock.uptimeMillis();
        if (now < mHoldRefreshUntil || mPendingCmds.size() > 0) {
            postDelayedRefresh(Math.max(mHoldRefreshUntil - now, MERGE_WINDOW_MS));
        } else {
            doRefreshNow();
        }
    }

    private void holdRefresh() {
        mHoldRefreshUntil = SystemClock.uptimeMillis() + mRefreshDelayMs;
        // the page shows the device's state again once the delay is over
        postDelayedRefresh(mRefreshDelayMs);
    }

    private void postDelayedRefresh(long delayMs) {
        cancelDelayedRefresh();
        mDelayedRefreshPosted = true;
        mHandler.postDelayed(mDelayedRefresh, delayMs);
    }

    private void cancelDelayedRefresh() {
        if (mDelayedRefreshPosted) {
            mHandler.removeCallbacks(mDelayedRefresh);
            mDelayedRefreshPosted = false;
        }
    }

    private final Runnable mDelayedRefresh = new Runnable() {
        @Override
        public void run() {
            mDelayedRefreshPosted = false;
            doRefresh();
        }
    };

    /** 一个命令类型的合并窗口 */
    private class PendingCmd implements Runnable {
        final int tag;
        boolean hasLast = false;
        Object lastValue = null;

        PendingCmd(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            mPendingCmds.remove(tag);
            if (hasLast) {
                holdRefresh();
                doLast(tag, lastValue);
            }
        }
    }
}
