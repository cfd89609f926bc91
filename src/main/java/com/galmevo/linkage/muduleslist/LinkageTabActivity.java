/*
 * Tab activity for the linkage "my" screen. It adds nothing to BaseTabActivity's behavior and only
 * defines broadcast action names for family updates and device-list updates.
 */
package com.galmevo.linkage.muduleslist;

import android.os.Bundle;

import com.galmevo.airplug.BaseTabActivity;

/**
 * 联动我的TabActivity界面
 *
 */
public class LinkageTabActivity extends BaseTabActivity {
    
    //更新家庭
    public static final String BROADCAST_INTENT_UPDATE_FAMILY = "broadcast_intent_action_update_family";
    
    //更新设备列表
    public static final String BROADCAST_INTENT_UPDATE_DEV_LIST = "broadcast_intent_action_update_dev_list";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
