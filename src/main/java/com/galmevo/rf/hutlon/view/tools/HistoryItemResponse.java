/*
 * Holds the answer to an act=2 index-range query: the result code, the lock's sn and the returned
 * HistoryItem records.
 */
package com.galmevo.rf.hutlon.view.tools;

import java.util.List;

/**
 * 门锁历史服务器按索引区间查询(act=2)的应答，result 为0表示成功。
 */
public class HistoryItemResponse {
    public int result;
    public long sn;
    public List<HistoryItem> items;

    public HistoryItemResponse() {
    }

    @Override
    public String toString() {
        // Prints only the item count, or "null" for a missing list, never the items.
        return "HistoryItemResponse [result=" + result + ", sn=" + sn + ", items="
                + (items == null ? "null" : String.valueOf(items.size())) + "]";
    }
}
