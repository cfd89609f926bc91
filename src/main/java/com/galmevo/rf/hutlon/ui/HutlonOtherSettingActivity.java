/*
 * Shows a two-group expandable list for a lock's volume and language settings and sends the chosen
 * value to the device. cmdHandler's refresh runs refreshUI, which reads lock_stat from the slave's
 * HtlLockInfo through initDevInfo and rebuilds the groups and children in initItemData. Tapping a
 * child checks it, updates the group's summary and passes the item to cmdHandler, whose callbacks
 * reach sendCmd. sendCmd turns the item's title back into a 1-based value and calls
 * CLib.ClHtlSampleCtrl. Each refresh rebuilds the items from lock_stat, so the shown choice
 * follows what the device reports.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonOtherSettingActivity extends BaseActivity {

    /**
     * Stored in SettingItem.type and used as the tag given to cmdHandler.onHappened; sendCmd maps
     * each to a control action byte.
     */
    private static final int CMD_LOCK_VOLUME = 0x01; //锁的音量
    private static final int CMD_LOCK_LANGUAGE = 0x02; //锁的语言
    
    private int handle = 0;
    /**
     * Last lock state read from the device. It is null until initDevInfo first finds HtlLockInfo,
     * and it is not cleared if a later lookup fails.
     */
    private HtlLockStat mLockStat = null;
    
    private ExpandableListView mExpandableListView;
    private SettingAdapter adapter;
    private List<SettingItem> mGroupItems = new ArrayList<>();
    /**
     * Keyed by the group SettingItem objects themselves. SettingItem does not override equals or
     * hashCode, so lookups only work with the exact instances stored in mGroupItems, which is why
     * both collections are cleared and rebuilt together.
     */
    private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<>();
    /**
     * Label tables built in onCreate. The child order must match the 1-based values in
     * getValueFormSettingItem: high, middle, low and mute are 1 to 4, and Chinese and English are
     * 1 and 2.
     */
    private String[] mGroupItemsDesc = null;
    private String[][] mChildItemsDesc = null;
    
    private Obj obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_other_setting);
        getExtas();
        setTitleVisibility(true);
        setTitle(getString(R.string.config_dev_type_other));
        
        // Periodic refresh every 10000 ms; onResume asks for an immediate one.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setSlaveHandle(handle);
        
        mGroupItemsDesc = new String[]{
                getString(R.string.set_lock_volume), //锁的音量
                getString(R.string.set_lock_language) //锁的语言
        };
        mChildItemsDesc = new String[][]{
                {
                    getString(R.string.vol_high), getString(R.string.vol_middle), getString(R.string.vol_low),
                    getString(R.string.vol_mute) 
                },
                { 
                    getString(R.string.lang_chinese), getString(R.string.lang_english),
                }
        };
    }
    
    /**
     * Rebuilds both groups from mLockStat, which must be non-null; refreshUI only calls this after
     * initDevInfo returns true.
     */
    private void initItemData() {
        mGroupItems.clear();
        mDatas.clear();
        
        // Device values are 1-based, so vol 3 gives index 2, the low label. Any vol outside 1 to 4
        // is reset to index 0 before the array is read.
        int volIndex = mLockStat.vol - 1;
      //添加父项信息
        SettingItem item0 = new SettingItem();
        item0.title = mGroupItemsDesc[0]; //锁的音量
        if(mLockStat.vol < 1 || mLockStat.vol > 4) volIndex = 0; //没数据则默认为第一个
        item0.desc = mChildItemsDesc[0][volIndex];
        item0.type = CMD_LOCK_VOLUME;
        // Groups are set to true here, but the adapter reads this flag only for children, where it
        // draws the check mark.
        item0.isExpandOrCheck = true;
        mGroupItems.add(item0);
        
        List<SettingItem> list0 = new ArrayList<>();
        for(int i = 0; i < mChildItemsDesc[0].length; i++){
            SettingItem subItem = new SettingItem();
            subItem.title = mChildItemsDesc[0][i];
            subItem.desc = "";
            subItem.type = CMD_LOCK_VOLUME;
            // Only the child at the current index is checked.
            subItem.isExpandOrCheck = (volIndex == i);
            list0.add(subItem);
        }
        mDatas.put(item0, list0);
        
        
        int langIndex = mLockStat.lang - 1;
        SettingItem item1 = new SettingItem();
        item1.title = mGroupItemsDesc[1]; 
        // Same mapping for language: lang 2 gives index 1, English, while 0 or any value above 2
        // falls back to index 0.
        if(mLockStat.lang > 2 || mLockStat.lang < 1) langIndex = 0; //没数据则默认为第一个
        item1.desc = mChildItemsDesc[1][langIndex];
        item1.isExpandOrCheck = true;
        item1.type = CMD_LOCK_LANGUAGE;
        mGroupItems.add(item1);
        
        List<SettingItem> list1 = new ArrayList<>();
        for(int i = 0; i < mChildItemsDesc[1].length; i++){
            SettingItem subItem = new SettingItem();
            subItem.title = mChildItemsDesc[1][i];
            subItem.desc = "";
            subItem.type = CMD_LOCK_LANGUAGE;
            subItem.isExpandOrCheck = (langIndex == i);
            list1.add(subItem);
        }
        mDatas.put(item1, list1);
    }
    
    private void getExtas() {
        Bundle Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
    }

    /**
     * Does nothing until a lock state has been read. The item's type picks the action byte, 100
     * for volume and 101 for language or any other type, and the value comes from matching the
     * item's title.
     */
    private void sendCmd(int key, Object obj) {
        if(mLockStat != null && obj instanceof SettingItem){
            byte type; //类型
            SettingItem item = (SettingItem) obj;
            int value = getValueFormSettingItem(item);
            switch (item.type) {
                case CMD_LOCK_VOLUME:
                    type = 100;
                    break;
                case CMD_LOCK_LANGUAGE:
                default:
                    type = 101;
                    break;
            }
            Log.Activity.e("send set cmd : action = " + type + ",value = "+value);
            CLib.ClHtlSampleCtrl(handle, type, value);
        }
    }
    
    /**
     * Maps a child's title back to its device value by comparing it with the same strings used to
     * build the rows. A title that matches none of them, or an unknown type, yields 1.
     */
    public int getValueFormSettingItem(SettingItem item) {
        int value = 1;
        switch (item.type) {
            case CMD_LOCK_VOLUME:
                if(getString(R.string.vol_high).equals(item.title)) value = 1;
                else if(getString(R.string.vol_middle).equals(item.title)) value = 2;
                else if(getString(R.string.vol_low).equals(item.title)) value = 3;
                else if(getString(R.string.vol_mute).equals(item.title)) value = 4;
                break;
            case CMD_LOCK_LANGUAGE:
                if(getString(R.string.lang_chinese).equals(item.title)) value = 1;
                else if(getString(R.string.lang_english).equals(item.title)) value = 2;
                break;
            default:
        }
        return value;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mExpandableListView = (ExpandableListView) findViewById(R.id.setting_other);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // Unchecks every child of the group, checks the tapped one and copies its title
                // into the group summary, so the header shows the choice before the device reports
                // it. Returning false reports the click as not consumed.
                List<SettingItem> childs = mDatas.get(mGroupItems.get(groupPosition));
                for(SettingItem item : childs){
                    item.isExpandOrCheck = false;
                }
                SettingItem item = childs.get(childPosition);
                item.isExpandOrCheck = true;
                mGroupItems.get(groupPosition).desc = item.title;
                adapter.notifyDataSetChanged();
                // The item's type doubles as the tag, and cmdHandler's doFirst and doLast both
                // route the item to sendCmd.
                cmdHandler.onHappened(item.type, item);
                return false;
            }
        });
        
    }    
    
    /**
     * The adapter is created on the first successful read and only notified afterwards. The status
     * check runs whenever a slave object was found, even if no lock state was read.
     */
    private void refreshUI() {
        if(initDevInfo()){
            initItemData();
            if (adapter == null) {
                adapter = new SettingAdapter();
                mExpandableListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        if (obj != null) {
            checkStatus(0, handle, obj);
        }
    }

    /**
     * Returns true whenever mLockStat is non-null, which includes a state kept from an earlier
     * successful read.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
                if (null != info) {
                    mLockStat = info.lock_stat;
                }
            }
        }
        return (null != mLockStat);
    }


    @Override
    protected void onResume() {
        super.onResume();
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle,
                err_no));
        // Events 1, 2, 3 and 11 reload the slave and re-check status, event 4 asks cmdHandler for
        // a command refresh, and other events are ignored.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(event, obj_handle, obj);
                break;
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    private CommCmdHandler cmdHandler = new CommCmdHandler(){
        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int userTag, Object arg) {
            sendCmd(userTag, arg);
        }

        @Override
        public void doFirst(int userTag, Object arg) {
            sendCmd(userTag, arg);
        }
    };
    

    /**
     * One row of the list: title is the label, desc the secondary text, isExpandOrCheck the check
     * state for children, and type one of the CMD_ constants.
     */
    private class SettingItem {
        public String title;
        public String desc;     
        public boolean isExpandOrCheck;
        public byte type; //1表示锁的音量 2表示锁的语言
    }

    
    @SuppressLint("InflateParams")
    public class SettingAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGroupItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on mDatas holding a list for every group instance in mGroupItems, which
            // initItemData guarantees.
            return mDatas.get(mGroupItems.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.setting_warming_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_notify_category);
            ImageView notify = (ImageView) convertView.findViewById(R.id.setting_notify_right);
            View view = convertView.findViewById(R.id.view_article);

            SettingItem item = mGroupItems.get(groupPosition);
            title.setText(item.title);
            desc.setText(item.desc);
            // The view_article view is hidden only for the first group, and the arrow icon follows
            // the expanded state.
            if (groupPosition == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            if (isExpanded) {
                notify.setImageResource(R.drawable.hutlon_notify_down);
            } else {
                notify.setImageResource(R.drawable.hutlon_notify_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
            }
            SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
            TextView title = (TextView) convertView.findViewById(R.id.setting_child_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
            ImageView choose = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
            title.setText(item.title);
            // Children are built with an empty desc, so the detail text is hidden. The check icon
            // uses INVISIBLE rather than GONE, so unchecked rows keep the same layout space.
            if(TextUtils.isEmpty(item.desc)){
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(item.desc);
            }
            if (item.isExpandOrCheck) {
                choose.setVisibility(View.VISIBLE);
            } else {
                choose.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
