/*
 * Plain data holder for the act=1 summary answer, with a toString that lists every field for
 * logging.
 */
package com.galmevo.rf.hutlon.view.tools;

/**
 * 门锁历史服务器按时间段查询概要(act=1)的应答：该时间段内记录的最小、最大索引，result 为0表示成功。
 */
public class HistorySummResponse {
    public int result;
    public long sn;
    public int minIndex;
    public int maxIndex;

    public HistorySummResponse() {
    }

    @Override
    public String toString() {
        // Lists all four fields, so a logged answer shows the index range directly.
        return "HistorySummResponse [result=" + result + ", sn=" + sn + ", minIndex=" + minIndex
                + ", maxIndex=" + maxIndex + "]";
    }
}
