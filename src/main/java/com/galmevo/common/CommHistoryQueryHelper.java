package com.galmevo.common;

import android.content.Context;
import android.graphics.Point;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 门锁等射频从设备的历史记录查询帮助类。
 *
 * Records come from the device through the SDK: startQueryHistory() asks for the records after
 * the last stored index, the SDK answers with event 1286 (records ready: the page calls
 * obtainHisFromSDK()) or 1285 (the device logged more records meanwhile: the page queries
 * again). When the device has numbered its records anew, it sends them from the start and the
 * last stored index follows. Records are merged into
 * the local store of this sn (CommLocHisHelper, file history_set/his_&lt;sn&gt;), the same store the
 * server backfill (HutlonHttpHistoryManager) writes to.
 */
public class CommHistoryQueryHelper<T extends RfCommHistoryItem> {

    /** 3个月，单位秒 */
    private static final int THREE_MONTH_SECONDS = 3600 * 24 * 30 * 3;
    /** 2000-01-01 以前的时间戳视为设备未同步时间 */
    private static final int MIN_VALID_TIMESTAMP = 946656000;
    /** 时间戳允许比手机时间超前的范围，单位秒 */
    private static final int MAX_FUTURE_SECONDS = 3600 * 24;
    /** 服务器补全缺口时每段请求的最多条数 */
    private static final int MAX_POINT_COUNT = 100;

    private int mHandle;
    private long mSn;

    private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper;

    private boolean mDelete3MonthEnable = false;
    private boolean mCheckTimeStamp = true;
    private boolean mIsLeaveHistoryPage = false;
    /** 最近一次查询的起始索引(不含) */
    private int mQueryFromIndex = 0;
    /** a query was sent and its records not yet read */
    private boolean mQueryPending = false;

    /** 按索引升序 */
    private static final Comparator<RfCommHistoryItem> INDEX_ASC = new Comparator<RfCommHistoryItem>() {
        @Override
        public int compare(RfCommHistoryItem lhs, RfCommHistoryItem rhs) {
            return lhs.index < rhs.index ? -1 : (lhs.index == rhs.index ? 0 : 1);
        }
    };

    /**
     * @throws InvalidObjectException when the handle names no slave device
     */
    public CommHistoryQueryHelper(Context context, int handle, boolean isPhoneUser) throws InvalidObjectException {
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (slave == null) {
            throw new InvalidObjectException("no slave for handle " + handle);
        }
        mHandle = handle;
        mSn = slave.sn;
        // 老格式的历史记录先转换为新的保存文件
        HistoryTransferHelper.getInstance(context).transformHisToNew(mSn);
        mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, mSn, RfCommHistoryItem.class);
        mLocHisHelper.setOnCheckHisValidListener(new CommLocHisHelper.OnCheckHisValidListener<RfCommHistoryItem>() {
            @Override
            public boolean checkVersion(HistoryItem<RfCommHistoryItem> newData) {
                return true;
            }

            @Override
            public boolean isHisValid(RfCommHistoryItem history) {
                return isValid(history);
            }
        });
    }

    /** 保存时删除3个月以前的记录 */
    public void setDelete3MonthEnable(boolean enable) {
        mDelete3MonthEnable = enable;
    }

    /** 为 true 时丢弃时间未同步或超前的记录 */
    public void setCheckTimeStamp(boolean check) {
        mCheckTimeStamp = check;
    }

    /** 离开历史页面后不再发起查询 */
    public void setLeaveHistoryPage(boolean isLeave) {
        mIsLeaveHistoryPage = isLeave;
    }

    public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper() {
        return mLocHisHelper;
    }

    /**
     * 向设备查询最后保存索引之后的历史记录。
     * @return true when the SDK took the query
     */
    public boolean startQueryHistory() {
        if (mIsLeaveHistoryPage) {
            return false;
        }
        // asked again before the answer was read (1285: the device numbered its records anew): from the start
        mQueryFromIndex = mQueryPending ? 0 : mLocHisHelper.getLastIndex();
        int ret = CLib.ClRfComHistoryQuery(mHandle, mQueryFromIndex);
        mQueryPending = ret == 0;
        Log.Comm.d("query history handle=" + mHandle + ", from index=" + mQueryFromIndex + ", ret=" + ret);
        return ret == 0;
    }

    /**
     * 从SDK取出查询结果，去重合并到本地集合。
     * @return the number of records taken from the SDK
     */
    public int obtainHisFromSDK() {
        mQueryPending = false;
        RfCommHistoryItem[] items = CLib.ClRfComHistoryGet(mHandle);
        if (items == null || items.length == 0) {
            return 0;
        }
        List<RfCommHistoryItem> newItems = new ArrayList<RfCommHistoryItem>();
        int maxIndex = Integer.MIN_VALUE;
        int minIndex = Integer.MAX_VALUE;
        for (RfCommHistoryItem item : items) {
            if (item == null) {
                continue;
            }
            maxIndex = Math.max(maxIndex, item.index);
            minIndex = Math.min(minIndex, item.index);
            if (isValid(item)) {
                newItems.add(item);
            }
        }
        if (maxIndex == Integer.MIN_VALUE) {
            return 0;
        }
        mLocHisHelper.addOrderHistory(newItems, INDEX_ASC);
        if (minIndex <= mQueryFromIndex || mQueryFromIndex == 0) {
            // the device numbered its records anew and sent them from the start
            mLocHisHelper.setLastIndex(maxIndex);
        } else {
            mLocHisHelper.setLastIndex(Math.max(mLocHisHelper.getLastIndex(), maxIndex));
        }
        return newItems.size();
    }

    /** 全部历史记录，新的在前(索引降序) */
    public List<RfCommHistoryItem> getAllHistories() {
        List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();
        for (RfCommHistoryItem item : mLocHisHelper.getHistories()) {
            if (isValid(item)) {
                list.add(item);
            }
        }
        Collections.sort(list, Collections.reverseOrder(INDEX_ASC));
        return list;
    }

    /** 未读条数清零：全部标为已读(最后阅读索引 = 最大索引) */
    public void clearRemainCount() {
        int lastRead = mLocHisHelper.getLastIndex();
        for (RfCommHistoryItem item : mLocHisHelper.getHistories()) {
            if (item.index > lastRead) {
                lastRead = item.index;
            }
        }
        mLocHisHelper.setLastReadIndex(lastRead);
    }

    /** 写入文件(保存时按规则过滤) */
    public boolean saveAllHistories() {
        return mLocHisHelper.saveLastIndex(mLocHisHelper.getLastIndex());
    }

    /** 删除本设备的历史记录文件 */
    public void deleteHistory() {
        mLocHisHelper.getHistories().clear();
        mLocHisHelper.setLastIndex(0);
        mLocHisHelper.setLastReadIndex(0);
        mLocHisHelper.deleteHistory();
    }

    /**
     * 本地历史概要，供服务器补全：timestamp/index 为本地最早(索引最小)一条的时间(秒)和索引，
     * mEmptyPoints 为本地索引之间的缺口(每段最多100条)。没有记录时 timestamp 和 index 为0。
     */
    public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary() {
        HutlonHttpHistoryManager.LocalHisSummary summary = new HutlonHttpHistoryManager.LocalHisSummary();
        List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>(mLocHisHelper.getHistories());
        if (list.isEmpty()) {
            return summary;
        }
        Collections.sort(list, INDEX_ASC);
        RfCommHistoryItem first = list.get(0);
        summary.timestamp = first.timestamp;
        summary.index = first.index;
        for (int i = 1; i < list.size(); i++) {
            int prev = list.get(i - 1).index;
            int cur = list.get(i).index;
            if (cur - prev > 1) {
                int beg = prev + 1;
                int end = cur - 1;
                while (beg <= end) {
                    int segEnd = Math.min(end, beg + MAX_POINT_COUNT - 1);
                    summary.addPoint(new Point(beg, segEnd));
                    beg = segEnd + 1;
                }
            }
        }
        return summary;
    }

    private boolean isValid(RfCommHistoryItem item) {
        if (item == null) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        boolean synced = item.timestamp >= MIN_VALID_TIMESTAMP;
        if (mCheckTimeStamp && (!synced || item.timestamp > now + MAX_FUTURE_SECONDS)) {
            return false;
        }
        if (mDelete3MonthEnable && synced && item.timestamp < now - THREE_MONTH_SECONDS) {
            return false;
        }
        return true;
    }
}
