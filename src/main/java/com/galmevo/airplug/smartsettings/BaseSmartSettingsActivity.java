package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.RFGWWiFiManageActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;

/**
 * A settings page made of SmartSettingsItem rows. Subclasses provide the rows and send the
 * commands their rows raise through cmdHandler (keys of their own; the base sends none).
 * The rows are rebuilt on every resume and when the device reports a change (event 4).
 */
public abstract class BaseSmartSettingsActivity extends BaseActivity {

    /** Device handle from the "handle" extra. */
    protected int mHandle;
    /** Device looked up by initDefaultDevInfo(). */
    protected DevInfo devInfo;
    protected UIType mUIType = UIType.SMART_DEFAULT;

    private ListView mListView;
    private final ArrayList<SmartSettingsItem> mItems = new ArrayList<SmartSettingsItem>();
    private final ItemAdapter mAdapter = new ItemAdapter();

    /**
     * Rows report user changes with onHappened(key, value); the handler passes them on to
     * doSendCmd and asks for a rebuild when it is time to show the device's state again.
     */
    protected CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int key, Object value) {
            doSendCmd(key, value, true);
        }

        @Override
        public void doLast(int key, Object value) {
            doSendCmd(key, value, false);
        }

        @Override
        public void doRefresh() {
            refreshItems();
        }
    };

    /** Reads the page's own extras (called before the layout is set). */
    protected abstract void obtainExtrasData(Bundle bundle);

    /** True to add the common rows of the base (device info) after the page's own rows. */
    protected abstract boolean isAddCommItems();

    protected abstract UIType obtainUIType();

    /** Adjusts the page (title bar ...) once its views exist. */
    protected abstract void initUIParams();

    /** Builds the page's rows; called on each rebuild. */
    protected abstract ArrayList<SmartSettingsItem> onProvideItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        mHandle = extras.getInt("handle", 0);
        // Commands of the rows go to this device (none are sent without one).
        cmdHandler.setSlaveHandle(mHandle);
        obtainExtrasData(extras);
        UIType uiType = obtainUIType();
        if (uiType != null) {
            mUIType = uiType;
        }
        setContentView(R.layout.activity_smart_settings);
        setTitleVisibility(extras.getBoolean("ShowTitle", true));
        initUIParams();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mListView = (ListView) findViewById(R.id.lv_smart_settings);
        mListView.setDivider(null);
        mListView.setBackgroundColor(getResources().getColor(
                mUIType == UIType.SMART_GATEWAY ? R.color.white : R.color.smoke_white));
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItems();
    }

    /**
     * Rebuilds all rows from the current device data.
     */
    protected void refreshItems() {
        mItems.clear();
        ArrayList<SmartSettingsItem> items = onProvideItems();
        if (items != null) {
            mItems.addAll(items);
        }
        if (isAddCommItems() && devInfo != null) {
            // S3 gateways that report their uplink Wi-Fi state get the page that sets it.
            if (RFGWS3Dev.isRFGWS3Dev(devInfo) && devInfo.com_udp_info != null
                    && devInfo.com_udp_info.is_support_dev_wifi_state) {
                mItems.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s3_wifi_management), null, null,
                        new SmartSettingsItem.OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String oldValue, String newValue) {
                                Bundle b = new Bundle();
                                b.putInt("handle", mHandle);
                                UIHelper.showPage(BaseSmartSettingsActivity.this, RFGWWiFiManageActivity.class, b);
                            }
                        }));
            }
            mItems.add(buildDevInfoItem());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks the device of mHandle up again.
     *
     * @return false when it is not known (any more)
     */
    protected boolean initDefaultDevInfo() {
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        return devInfo != null;
    }

    /**
     * Sends the command of a row. The base has no command of its own; subclasses handle their
     * keys after calling super.
     *
     * @param isFirst true for the first change of a burst, false for the last one
     */
    protected void doSendCmd(int key, Object obj, boolean isFirst) {
        Log.Activity.d("smart settings cmd key=" + key + ", value=" + obj + ", first=" + isFirst);
    }

    /**
     * Row that reboots the device after a confirmation (offline: a toast only).
     */
    protected SmartSettingsItem obtainRebootItem() {
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.sys_dev_reroot), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                        if (dev != null && dev.is_online) {
                            CustomSlidDialog.msgDevRebootDialog(BaseSmartSettingsActivity.this, dev.handle,
                                    MyUtils.formatSnShow(dev.sn)).show();
                        } else {
                            AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                        }
                    }
                });
    }

    /**
     * Common row: the device's information page.
     */
    private SmartSettingsItem buildDevInfoItem() {
        SmartSettingsItem item = SmartSettingsItem.buildRightMoreItem(getString(R.string.intelcenter_title), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                        if (dev != null && dev.is_online) {
                            UIHelper.showEPlugDevInfoPage(BaseSmartSettingsActivity.this, dev);
                        } else {
                            AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                        }
                    }
                });
        item.setTitleMsg(getString(R.string.intelcenter_sys_info), null, true, true, null);
        return item;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        if (obj_handle == mHandle && event == 4) {
            // Device data changed: rebuild unless a command is still waiting for its result.
            cmdHandler.doCmdRefresh();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mItems.get(position).getView(BaseSmartSettingsActivity.this, convertView, parent, mUIType);
        }
    }
}
