package com.galmevo.rf.hutlon.view.tools;

/**
 * 门锁历史服务器返回的一条记录 (alarm_history, act=2 的 items 元素)。
 * timeStamp 秒; type 20/21 开锁(value 为16位 createId), 9/10/22..27 报警。
 */
public class HistoryItem {
    public int index;
    public int timeStamp;
    public int type;
    public int value;

    public HistoryItem() {
    }

    @Override
    public String toString() {
        return "HistoryItem [index=" + index + ", timeStamp=" + timeStamp + ", type=" + type
                + ", value=" + value + "]";
    }
}
