/*
 * Shows one gateway and the slave devices attached to it. The data is rebuilt from the SDK's
 * device data each time the page resumes, and whenever callback event 4 names the gateway or one
 * of its listed slaves. refreshData fills gwDev and the shared slaves list; refreshUI then writes
 * them to the header views and the adapter, which reads the same list. A row tap passes the entry
 * at that position to onClickSlave. The "handle" extra picks the gateway; without extras it stays
 * 0.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * First tab of the gateway page: the gateway's own state and the devices (slaves) joined to it.
 * A tap on a bound, online slave opens its control page as the device list does.
 */
public class RFGWDNewControlActivity extends BaseActivity {

    private int handle;
    private DevInfo gwDev;
    /**
     * Shared by refreshData, the adapter and the click listener. It is cleared and refilled in
     * place, so the adapter must be notified after each rebuild.
     */
    private final ArrayList<DevInfo> slaves = new ArrayList<DevInfo>();

    private ImageView mGwIcon;
    private TextView mGwName;
    private TextView mGwDesc;
    private ListView mSlaveList;
    private TextView mNoSlave;
    private SlaveAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        boolean showTitle = true;
        if (extras != null) {
            handle = extras.getInt("handle", 0);
            // ShowTitle defaults to true, so the title bar hides only when a caller passes false.
            showTitle = extras.getBoolean("ShowTitle", true);
        }
        setContentView(R.layout.activity_rfgw_new_control);
        setTitleVisibility(showTitle);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mGwIcon = (ImageView) findViewById(R.id.iv_rfgw_gw_icon);
        mGwName = (TextView) findViewById(R.id.tv_rfgw_gw_name);
        mGwDesc = (TextView) findViewById(R.id.tv_rfgw_gw_desc);
        mSlaveList = (ListView) findViewById(R.id.lv_rfgw_slaves);
        mNoSlave = (TextView) findViewById(R.id.tv_rfgw_no_slave);
        mAdapter = new SlaveAdapter();
        mSlaveList.setAdapter(mAdapter);
        mSlaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes slaves directly.
                onClickSlave(slaves.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data first, then UI, so the views never show the previous list after the page returns.
        refreshData();
        refreshUI();
    }

    /**
     * Reads the gateway again and builds one device entry per slave slot of its objects
     * (objs[idx_slave .. idx_slave + num_slave - 1]).
     */
    private void refreshData() {
        gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Cleared before the null check, so a gateway that can't be found leaves an empty list and
        // the no-slave text.
        slaves.clear();
        if (gwDev == null || gwDev.objs == null) {
            return;
        }
        for (int i = 0; i < gwDev.num_slave; i++) {
            int idx = gwDev.idx_slave + i;
            // Stops when num_slave reaches past the array. With idx_slave 3, num_slave 2 and 4
            // objects, only objs[3] is read before the loop breaks.
            if (idx < 0 || idx >= gwDev.objs.length) {
                break;
            }
            Obj obj = gwDev.objs[idx];
            // Slots holding other object types, or a slave for which no entry can be built, are
            // skipped.
            if (obj instanceof Slave) {
                DevInfo slaveDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, gwDev);
                if (slaveDev != null) {
                    slaves.add(slaveDev);
                }
            }
        }
    }

    private void refreshUI() {
        if (gwDev != null) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(gwDev);
            mGwName.setText(WuDev.getWuDevName(gwDev));
            if (wuDev != null) {
                mGwIcon.setImageResource(wuDev.getDevIconRid(gwDev));
                mGwDesc.setText(getDescText(wuDev, gwDev));
            } else {
                // The icon keeps whatever it showed before when the gateway's type is unknown.
                mGwDesc.setText(R.string.unkown_type_state);
            }
        } else {
            mGwName.setText("");
            mGwDesc.setText(R.string.sys_dev_offline);
        }
        mNoSlave.setVisibility(slaves.isEmpty() ? View.VISIBLE : View.GONE);
        mSlaveList.setVisibility(slaves.isEmpty() ? View.GONE : View.VISIBLE);
        // Needed because slaves was changed in place and the adapter reads it directly.
        mAdapter.notifyDataSetChanged();
    }

    private CharSequence getDescText(WuDev wuDev, DevInfo dev) {
        // The colored description wins; the plain text is the fallback when the type gives none.
        CharSequence desc = wuDev.getDevDescTextAndColor(this, dev);
        if (desc == null) {
            desc = wuDev.getDevDescText(this, dev);
        }
        return desc;
    }

    /**
     * Same order as the device list: the type's own action first, then a bound online slave
     * opens its page; anything else shows its state.
     */
    private void onClickSlave(DevInfo dev) {
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev == null) {
            AlertToast.showAlert(this, getString(R.string.unkown_type_state));
        } else if (wuDev.itemClickAction(this, dev)) {
            // handled by the device type
        } else if (dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            // Reached only for bound, online entries the type did not handle itself. The handle
            // and sn go to the control page chosen by sub_type and ext_type.
            Bundle b = new Bundle();
            b.putInt("handle", dev.handle);
            b.putLong("sn", dev.sn);
            ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, b);
        } else {
            // Offline or unbound slaves only show their state text as a toast.
            AlertToast.showAlert(this, ShareData.getDevTypeCallback().getDevDescText(this, dev));
        }
    }

    private boolean isMySlave(int objHandle) {
        // Linear scan of the current entries. While refreshData has emptied the list, no slave
        // handle matches until the list is rebuilt.
        for (DevInfo dev : slaves) {
            if (dev.handle == objHandle) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // A change on the gateway itself or on any listed slave triggers a full rebuild; events
        // for other devices are ignored.
        if (event == 4 && (obj_handle == handle || isMySlave(obj_handle))) {
            refreshData();
            refreshUI();
        }
    }

    private class SlaveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return slaves.size();
        }

        @Override
        public Object getItem(int position) {
            return slaves.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlaveHolder holder;
            // Child views are looked up once per inflated row and cached in a holder tag; recycled
            // rows reuse their holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rfgw_slave, parent, false);
                holder = new SlaveHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_rfgw_slave_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_rfgw_slave_name);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_rfgw_slave_desc);
                convertView.setTag(holder);
            } else {
                holder = (SlaveHolder) convertView.getTag();
            }
            DevInfo dev = slaves.get(position);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null) {
                holder.icon.setImageResource(wuDev.getDevIconRid(dev));
                holder.name.setText(wuDev.getDevListItemTitle(RFGWDNewControlActivity.this, dev));
                holder.desc.setText(getDescText(wuDev, dev));
            } else {
                holder.icon.setImageResource(R.drawable.device_unknown);
                // Without a known type, the row falls back to the formatted serial number as its
                // name.
                holder.name.setText(MyUtils.formatSnShow(dev.sn));
                holder.desc.setText(R.string.unkown_type_state);
            }
            return convertView;
        }
    }

    private static class SlaveHolder {
        ImageView icon;
        TextView name;
        TextView desc;
    }
}
