/*
 * Fetches version info for a name and device type over HTTP and reports the parsed VersionBean to
 * the listener.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class GetVersionController extends BaseController {
	public GetVersionController(Context c) {
		super(c);
	}

	@Override
	protected void handleMessage(int action, Object... values) {
		switch (action) {
		// Action 1 expects two String values, name then device type, and answers with code 2.
		// Fewer values, or values that are not Strings, throw.
		case 1:
			VersionBean versionBean = getUpdateInfo((String) values[0], (String) values[1]);
			mListener.onModelChanged(2, versionBean);
			break;
		default:
			break;
		}
	}

	private VersionBean getUpdateInfo(String type, String dev_type) {
		String httpUrl = "https://cloud.update.example:3000/getver/?name=" + type + "&type=" + dev_type;
		String jsonStr = NetworkUtil.doGet(httpUrl);
		if (jsonStr != null) {
			Log.e("5202", jsonStr);
		}

		// A null or empty response yields a fresh VersionBean, so the listener never receives null
		// from this path.
		VersionBean versionBean = null;

		if (jsonStr != null && !"".equals(jsonStr)) {
			// fastjson maps the JSON fields onto the bean.
			versionBean = JSON.parseObject(jsonStr, VersionBean.class);
		} else {
			versionBean = new VersionBean();
		}
		return versionBean;
	}
}
