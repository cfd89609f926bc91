/*
 * Lists the RF devices for the intent's handle and reacts when the user taps one. onCreate loads
 * the list, from CLib per handle for phone users or from UserManager otherwise, and then looks up
 * the RFGWDev type helper; if the helper is missing, it shows an offline toast and finishes. The
 * adapter builds rows through ParaItemHodler, takes each title from RFGWDev or falls back to a
 * nickname, and marks each device as online or offline. Tapping an online device calls
 * showDevelopingAlert, and tapping an offline one shows a toast.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class RFSelectActivity extends BaseActivity {

	private ListView listview;
	/**
	 * Read from the "handle" extra; it stays 0 when there are no extras.
	 */
	private int handle;
	private RFGWDev rfWuDev;
	/**
	 * Set only for phone users; the adapter uses its local nickname as a fallback title.
	 */
	private UserInfo user = null;
	private List<DevInfo> devlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
        // getCount reads devlist.size(), so the list is loaded before the layout and adapter are
        // set up.
        initListItemData();
		setContentView(R.layout.ele_adjust_activity);
		setTitle(R.string.rf_select_title);
		setTitleVisibility(true);
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        if(wuDev == null){
        	AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        	finish();
        }else{
        	// rfWuDev stays null when the helper is missing; getView then falls back to nickname
        	// titles.
        	rfWuDev = (RFGWDev)wuDev;
        }
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		listview.setAdapter(new ParaItemAdapter());
	}
	
	private void initListItemData() {
		if (isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			devlist = CLib.getAllRFDevInfo(handle);
		} else {
			devlist = UserManager.sharedUserManager().getAllRFDevInfo();
		}
	}

	private class ParaItemAdapter extends BaseAdapter{

		@Override
		public int getCount()
		{
			return devlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return devlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are reused through the holder stored in the view's tag. When rfWuDev or the entry
		 * is null, the title is the user's non-empty local nickname, or else the device's nick or
		 * name. Online devices show the right icon with an empty description, offline ones hide
		 * the icon and show the offline text, and the extension area is always hidden.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ParaItemHodler hodler = null;
			if (convertView != null)
			{
				hodler = (ParaItemHodler) convertView.getTag();
			}
			else
			{
				hodler = new ParaItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			
			final DevInfo devInfo = devlist.get(position);
			if(rfWuDev == null || devInfo == null){
				String devName = null;
				if (user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
					devName = user.local_nickname;
				} else if (devInfo != null) {
					devName = devInfo.getShowNickorName();
				}
				hodler.title.setText(devName);	
			}else{
			   hodler.title.setText(rfWuDev.getDevListItemTitle(getBaseContext(), devInfo));
			}
			
			if(devInfo != null){
				if (devInfo.is_online){
			      hodler.rightIcon.setVisibility(View.VISIBLE);
				  hodler.rightDesc.setText("");
				}else{
				  hodler.rightIcon.setVisibility(View.GONE);
				  hodler.rightDesc.setText(getString(R.string.sys_dev_state_offline));
				}
			}
			hodler.itemExt.setVisibility(View.GONE);
			// The listener is set again on each bind, so a reused row acts on its current device.
			hodler.setBarOnclickListenre(devInfo);
			return convertView;
		}
		
	}
	/**
	 * Inflates the row layout once and keeps its views. The description text is grey, with 16 dp
	 * of right padding.
	 */
	private class ParaItemHodler{
		private View itemRoot;
		private View bar;
		private TextView title;
		private View rightIcon;
		private RelativeLayout itemExt;
		private TextView rightDesc;
		
		public ParaItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemRoot = inflater.inflate(R.layout.liststyle_para_item_style, parent, false);
			bar  = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			rightIcon = itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
			
			rightDesc = (TextView) itemRoot.findViewById(R.id.item_desc);
			rightDesc.setTextColor(getResources().getColor(R.color.read_gray));
			rightDesc.setPadding(0, 0, ScreenUtil.dp2px(RFSelectActivity.this.getApplication(), 16), 0);
		}
		
		private void setBarOnclickListenre(final DevInfo devInfo) {
			bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Null or offline entries only show a toast.
					if (devInfo == null || !devInfo.is_online){
						AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
						return;
					}
					showDevelopingAlert();
				}
			});
		}
	}
}
