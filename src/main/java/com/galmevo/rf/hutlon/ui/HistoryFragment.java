/*
 * Shows either the history list or the alarm list in a ListView with an empty-state view. The
 * adapter passed in decides which list it is, and that choice sets the no-records tip text.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class HistoryFragment extends Fragment {
	// 记录列表
	private ListView mListView = null;
	// 记录列表适配器
	private BaseAdapter mAdapter = null;
	// 是否为历史记录 false为报警记录
	private boolean mIsHistoryRecord = true;

	/**
	 * 提示 无历史记录 或 无警告记录
	 */
	private TextView mTxtNoRecordTip = null;

	public HistoryFragment() {
		super();
	}

	// 传入适配器,分辨是历史记录 或 报警记录
	public HistoryFragment(BaseAdapter adapter) {
		super();
		this.mAdapter = adapter;
		// Any adapter other than a HutlonHistoryAdapter, including null, is treated as an alarm
		// list. The no-argument constructor keeps the history default.
		if (mAdapter instanceof HutlonHistoryAdapter) {
			mIsHistoryRecord = true;
		} else {
			mIsHistoryRecord = false;
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so layout params on the XML root are not applied.
		View view = inflater.inflate(R.layout.fragment_listview, null);
		mListView = (ListView) view.findViewById(R.id.lv_history);
		mTxtNoRecordTip = (TextView) view.findViewById(R.id.txt_no_history);
		View emptyView = view.findViewById(R.id.rl_history_set_empty);
		mListView.setEmptyView(emptyView);
		// With no adapter the list stays empty and the empty view is shown.
		if (null != mAdapter) {
			mListView.setAdapter(mAdapter);
			// Hides the empty view up front when the adapter already holds data.
			if (!mAdapter.isEmpty()) {
				emptyView.setVisibility(View.GONE);
			}
		}
		// 设置提示是历史还是报警
		if (mIsHistoryRecord) {// 历史记录
			mTxtNoRecordTip.setText(getString(R.string.no_history));
		} else {// 报警记录
			mTxtNoRecordTip.setText(getString(R.string.htl_no_warn));
		}
		return view;

	}
}
