/*
 * Plain holder of the version answer: four public string fields set by the JSON parser, and a
 * toString printing all four.
 */
package com.galmevo.rf.hutlon.ui;

/**
 * 升级服务器 getver 的应答(fastjson 解析)：最新版本号、下载地址和说明。
 */
public class VersionBean {
    public String name;
    public String version;
    public String url;
    public String desc;

    public VersionBean() {
    }

    @Override
    public String toString() {
        return "VersionBean [name=" + name + ", version=" + version + ", url=" + url + ", desc=" + desc + "]";
    }
}
