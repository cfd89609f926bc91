/*
 * Plain data holder for the portrait storage server's answer, whose toString prints all three
 * fields.
 */
package com.galmevo.rf.hutlon.view.tools;

/**
 * 头像存储服务器的应答：result 为 "true" 表示成功，url 为头像地址，timeStamp 为保存时间(秒)。
 */
public class ProtraitResponse {
    public String result;
    public String url;
    public long timeStamp;

    public ProtraitResponse() {
    }

    @Override
    public String toString() {
        return "ProtraitResponse [result=" + result + ", url=" + url + ", timeStamp=" + timeStamp + "]";
    }
}
