/*
 * Subclasses the Umeng WeChat callback activity without adding any behaviour of its own.
 */
package com.galmevo.oem.hutlon.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
