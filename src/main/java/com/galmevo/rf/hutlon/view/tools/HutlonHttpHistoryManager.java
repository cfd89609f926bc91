/*
 * Fetches a device's missing history records from a server and stores them through a local history
 * helper, once per device serial unless saveCurLocHistory clears that serial. startHandle checks
 * the caller's LocalHisSummary, then on a two-thread pool asks the server for an index summary,
 * turns indices below the local index into ranges and passes them to checkAndFindEmpty. That
 * method requests each range and tracks unanswered requests per serial in mRequestMaps. It polls
 * until that count reaches zero, then saves the last stored index and clears mLocHisHelper.
 * mHandleFinish is false from a successful startHandle until checkAndFindEmpty finishes or finds
 * nothing to fetch.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;
import com.galmevo.common.CommLocHisHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HutlonHttpHistoryManager {
    private static HutlonHttpHistoryManager _instance = null;
    private Context mContext = null;
    /**
     * Per serial, the number of range requests still waiting for a reply; checkAndFindEmpty's wait
     * loop reads it.
     */
    private Map<Long, Integer> mRequestMaps = new HashMap<Long, Integer>();
    /**
     * Serials whose fetch has started; startHandle refuses these, and only saveCurLocHistory
     * removes one.
     */
    private Set<Long> mHasHandleSn = new HashSet<Long>();
    private boolean mHandleFinish = true;
    private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
    /**
     * Two threads let the summary task and the range task run at once; the range task blocks its
     * thread while polling.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

    /**
     * 3600 * 24 * 30 * 3 = 7,776,000 seconds, compared against seconds since the epoch, not
     * milliseconds.
     */
    private static final int THRESHOLD_MAX_TIMESTAMP = 3600 * 24 * 30 * 3;// 3months
    /**
     * Step added to a range's end index when handlePoint splits an index span.
     */
    private static final int MAX_REQUEST_HISTORY_COUNT = 100;

    private HutlonHttpHistoryManager() {
        // 初始时直接让其即为已经获取历史的状态
        // 执行后若发现sn列表中没有，即会请求历史，若存在则不再请求。
        mHandleFinish = true;
    }

    /**
     * Double-checked creation of the single instance; every call, including later ones, replaces
     * the stored context with the one given.
     */
    public static HutlonHttpHistoryManager getInstance(Context context) {
        if (_instance == null) {
            synchronized (HutlonHttpHistoryManager.class) {
                if (_instance == null) {
                    _instance = new HutlonHttpHistoryManager();
                }
            }
        }
        _instance.setCurrentContext(context);
        return _instance;
    }

    public boolean isHandleFinish() {
        return mHandleFinish;
    }

    /**
     * Acts only while a fetch holds a helper: shutdownNow interrupts the running tasks, the serial
     * becomes eligible for startHandle again, and the current data version is saved. A fresh pool
     * is built because a shut-down executor accepts no new tasks.
     */
    public void saveCurLocHistory(long dev_sn) {
        if (mLocHisHelper != null) {
            mThreadPool.shutdownNow();
            mHasHandleSn.remove(dev_sn);
            mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
            mLocHisHelper = null;
            mThreadPool = Executors.newFixedThreadPool(2);
            Log.Activity.i("request server history but not finish. save current data.");
        }
    }

    private void setCurrentContext(Context context) {
        this.mContext = context;
    }

    public boolean checkHandleEnable(long dev_sn) {
        return !mHasHandleSn.contains(dev_sn);
    }

    /**
     * Mutates the caller's summary: ranges whose start exceeds their end are dropped from
     * mEmptyPoints.
     */
    private boolean checkSummaryValid(LocalHisSummary summay) {
        // summary中的timestamp在3个月以内时直接视为有效
        long cur_timestamp = System.currentTimeMillis() / 1000;
        if ((cur_timestamp - THRESHOLD_MAX_TIMESTAMP) < summay.timestamp) {
            return true;
        }

        if (summay.mEmptyPoints == null || summay.mEmptyPoints.isEmpty()) {
            return false;
        }

        // Stepping i back after remove keeps the next element from being skipped; for
        // [(5,3),(0,9)], (5,3) goes and (0,9) is still checked.
        for (int i = 0; i < summay.mEmptyPoints.size(); i++) {
            Point point = summay.mEmptyPoints.get(i);
            if (point.x > point.y) {
                summay.mEmptyPoints.remove(i); // point.x 不能大于 point.y
                i--;
            }
        }
        if (summay.mEmptyPoints.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A serial with no entry counts as 0.
     */
    private int getReqCount(long dev_sn) {
        Integer count = mRequestMaps.get(dev_sn);
        if (count == null) {
            count = 0;
        }
        Log.Activity.i("get current request map : " + mRequestMaps);
        return count;
    }

    private void setReqCount(long dev_sn, int value) {
        mRequestMaps.put(dev_sn, value);
        Log.Activity.i("put current request map : " + mRequestMaps);
    }

    /**
     * Not floored, so an extra reply can push the count below zero; the wait loop's > 0 test still
     * ends.
     */
    private void subReqCount(long dev_sn) {
        Integer count = getReqCount(dev_sn);
        mRequestMaps.put(dev_sn, count - 1);
        Log.Activity.i("sub current request map : " + mRequestMaps);
    }

    /**
     * Splits an inclusive index span into inclusive ranges. For 0..250 the loop gives (0,100),
     * (101,200), (201,250), because each end is the previous end plus 100. 7..7 gives one range
     * (7,7), and a reversed span gives an empty list.
     */
    private List<Point> handlePoint(int begIdx, int endIdx) {
        // 将索引区间按每段最多100个切分
        List<Point> list = new ArrayList<>();

        if (begIdx > endIdx) {
            return list;
        }

        int tempBegIdx = begIdx;
        int tempEndIdx = begIdx;
        do {
            tempEndIdx = Math.min(endIdx, tempEndIdx + MAX_REQUEST_HISTORY_COUNT);
            list.add(new Point(tempBegIdx, tempEndIdx));
            tempBegIdx = tempEndIdx + 1;
        } while(tempEndIdx < endIdx);

        Log.Activity.i("request hutlon history,point size = " + list.size());
        return list;
    }

    /**
     * 设置历史获取服务器地址。
     *
     * @param dev_sn
     * @param addr
     */
    public void setHisRequestServerAddr(long dev_sn, String addr) {
        // The server address is kept on the per-serial HutlonHttpHelper, so it applies only to
        // that device.
        HutlonHttpHelper http_helper = HutlonHttpHelper.getInstance(dev_sn);
        http_helper.setHistoryServerAddr(addr);
    }

    /**
     * 1:首先根据最大最小值，计算出整个序列中需要的点。
     * 2:请求特定点的值。
     * 3:顺序不能调换。
     *
     * @param dev_sn
     * @param summary
     */
    public synchronized boolean startHandle(final long dev_sn, final LocalHisSummary summary) {
        // 检查是否需要进行获取历史的处理
        if (!checkHandleEnable(dev_sn) || !checkSummaryValid(summary)) {
            // Returns false without any state change when the serial was already handled or the
            // summary fails checkSummaryValid.
            Log.Activity.d("hutlon history no need to request.");
            return false;
        }
        // 开始获取历史记录
        mHasHandleSn.add(dev_sn); // 首先添加该列表，表示当前即将进行查询该sn的历史。
        mHandleFinish = false; // 为否

        // Replaces any earlier helper; the maximum count is lifted so nothing fetched is dropped
        // for size.
        mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, dev_sn, RfCommHistoryItem.class);
        mLocHisHelper.setMaxCount(Integer.MAX_VALUE);

        // 1: 检查时间
        // 2: 检查历史事件索引点
        Runnable hanleThread = new Runnable() {
            @Override
            public void run() {
                // Summary window runs from the three-month threshold up to the summary's
                // timestamp, both cast to int seconds.
                long cur_timestamp = System.currentTimeMillis() / 1000;
                long select_begTimestamp = (cur_timestamp - THRESHOLD_MAX_TIMESTAMP);
                int ret = HutlonHttpHelper.getInstance(dev_sn).requestHisSummary((int) select_begTimestamp, (int) summary.timestamp, new HutlonHttpHelper.Callback<HistorySummResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(HistorySummResponse t) {
                        try {
                            // 根据索引，我们知道现在第一个点，最后一个点，以及0开始的点。
                            Log.Activity.i("hutlon his summary = " + t);
                            // A reply with an error, reversed bounds or another serial adds no
                            // ranges, so only ranges the caller already put in the summary are
                            // fetched.
                            if (t.result == 0 && t.minIndex <= t.maxIndex && t.sn == dev_sn) {
                                // Requests stop just below summary.index, the index the local
                                // store already reaches. For example, maxIndex 500 with index 300
                                // gives 299. When the end is below minIndex, nothing is added.
                                int endMaxIndex = Math.min(t.maxIndex, summary.index - 1);
                                if (endMaxIndex >= t.minIndex) {
                                    if (summary.mEmptyPoints == null) {
                                        summary.mEmptyPoints = new ArrayList<>();
                                    }
                                    summary.mEmptyPoints.addAll(handlePoint(t.minIndex, endMaxIndex));
                                }
                            }
                            // Runs for accepted and rejected replies alike, so caller-supplied
                            // ranges are fetched either way.
                            checkAndFindEmpty(dev_sn, summary);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errno, String desc) {
                        Log.Activity.e("requestHisSummary Error :" + errno + ",desc = " + desc);
                        // 仍然处理已有的空缺点
                        checkAndFindEmpty(dev_sn, summary);
                    }
                });

                if (ret != 0) {
                    // 请求未发出，仍然处理已有的空缺点
                    checkAndFindEmpty(dev_sn, summary);
                }
            }
        };
        // Returns true once the task is queued, before any network work.
        mThreadPool.execute(hanleThread);
        return true;
    }

    /**
     * 请求summary中记录的所有空缺点，完成后保存到本地。
     *
     * @param dev_sn
     * @param summary
     */
    private void checkAndFindEmpty(final long dev_sn, final LocalHisSummary summary) {
        // With nothing to fetch, the handling is marked finished at once and nothing is saved.
        if (!(summary.mEmptyPoints == null || summary.mEmptyPoints.isEmpty())) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 开始其中，设置请求总数
                    setReqCount(dev_sn, summary.mEmptyPoints.size());
                    // 开始进行所要的item的进程
                    for (Point point : summary.mEmptyPoints) {
                        int ret = HutlonHttpHelper.getInstance(dev_sn).requestHisItem(point.x, point.y, new HutlonHttpHelper.Callback<HistoryItemResponse>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(HistoryItemResponse t) {
                                // Reading the field once means the null check and the write use
                                // the same helper, even if saveCurLocHistory clears the field in
                                // between.
                                CommLocHisHelper<RfCommHistoryItem> helper = mLocHisHelper;
                                // Items are stored only for a successful reply for this serial
                                // that carries at least one item, ordered by the index comparator.
                                if (helper != null && !(t.result != 0 || t.sn != dev_sn || t.items == null || t.items.isEmpty())) {
                                    // 保存本地的信息
                                    helper.addOrderHistory(HtlHelper.transferFormAlarms(t.items), comparator);
                                    Log.Activity.i("hutlon his item size = " + t.items.size() + ", reqCount = " + getReqCount(dev_sn));
                                }
                                // 只要有响应，就需要减少reqCount值。
                                subReqCount(dev_sn);
                            }

                            @Override
                            public void onError(int errno, String desc) {
                                // 出错时同样需要对reqCount减值。
                                subReqCount(dev_sn);
                                Log.Activity.e("requestHisItem Error :" + errno + ",desc = " + desc);
                            }
                        });

                        // A non-zero return means no request went out, so that range is counted
                        // off here.
                        if (ret != 0) {
                            subReqCount(dev_sn);
                            Log.Activity.i("hutlon no request , reqCount = " + getReqCount(dev_sn));
                        }
                    }

                    // 等待请求完毕，
                    while (getReqCount(dev_sn) > 0) {
                        SystemClock.sleep(100);
                    }

                    // 完成后，更新索引列表
                    Log.Activity.i("hutlon request finish. prepare to save file.");
                    // The helper may already be null if saveCurLocHistory ran. Otherwise the
                    // highest-index stored item's index is saved, or just the version when nothing
                    // was stored.
                    if (mLocHisHelper != null) {
                        RfCommHistoryItem lastItem = mLocHisHelper.getLastItem(comparator);
                        if (lastItem != null) {
                            mLocHisHelper.saveLastIndex(lastItem.index);
                        } else {
                            mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
                        }
                    }

                    mLocHisHelper = null;
                    mHandleFinish = true;
                }
            };
            mThreadPool.execute(runnable);
        } else {
            mHandleFinish = true;
        }
    }

    /**
     * Orders history items by ascending index; addOrderHistory and getLastItem both use it.
     */
    private Comparator<RfCommHistoryItem> comparator = new Comparator<RfCommHistoryItem>() {
        @Override
        public int compare(RfCommHistoryItem obj1, RfCommHistoryItem obj2) {
            return obj1.index - obj2.index;
        }
    };

    /**
     * Caller's description of local history: timestamp in epoch seconds, index the first index not
     * yet needed from the server, and inclusive ranges to fetch.
     */
    public static class LocalHisSummary {
        public long timestamp = 0;
        public int index = 0;
        public List<Point> mEmptyPoints = null; // 需要请求的空缺索引区间

        /**
         * Creates the list on first use, so callers need not set mEmptyPoints.
         */
        public void addPoint(Point point) {
            if (mEmptyPoints == null) {
                mEmptyPoints = new ArrayList<>();
            }
            mEmptyPoints.add(point);
        }

        @Override
        public String toString() {
            return "LocalHisSummary [timestamp=" + timestamp + ", index=" + index + ", mEmptyPoints=" + mEmptyPoints
                    + "]";
        }

    }
}
