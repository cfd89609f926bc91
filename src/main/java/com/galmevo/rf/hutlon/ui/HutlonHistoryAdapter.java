/*
 * Shows a lock's history records in a list and filters them by day, category and name keyword. The
 * constructor keeps two copies of the given list: one goes to the base adapter as the displayed
 * rows, the other is held in mAllDataSource as the full set. HistoryFilter always reads the full
 * set, and publishResults replaces the displayed rows, so one filter does not narrow the result of
 * the one before. setAllData replaces only the full set, so the shown rows change at the next
 * filter run. getView draws type 5 records as user entries with a portrait and a category icon,
 * and all other records as alarm rows in red.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HutlonHistoryAdapter extends BaseListAdapter<HutlonHistory> implements Filterable {

	final int OPEN_TYPE = 1001;
	final int WARN_TYPE = 1002;

	/**
	 * Lock serial, combined with a record's user index to build the portrait URL.
	 */
	private long mSn = 0l;
	
	/**
	 * Unfiltered records. This is the only input the filter reads.
	 */
	private List<HutlonHistory> mAllDataSource = null;
	private HistoryFilter mHistoryFilter = null;
	
	public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> ds) {
		// A new list is handed to the base adapter so that clearing the displayed rows in
		// publishResults cannot empty the caller's list or mAllDataSource.
		super(context, new ArrayList<HutlonHistory>(ds));
		mSn = sn;
		mAllDataSource = new ArrayList<HutlonHistory>();
		setAllData(ds);
	}

	@Override
	public Filter getFilter() {
		// Created on first request. The same filter instance is returned after that.
		if (mHistoryFilter == null) {
			mHistoryFilter = new HistoryFilter();
		}
		return mHistoryFilter;
	}
	
	/**
	 * Clears the full set before copying, so passing the same data twice does not duplicate
	 * records. The rows on screen are not touched.
	 */
	public void setAllData(List<HutlonHistory> list) {
	    mAllDataSource.clear();
		mAllDataSource.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		getItemViewType(position);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view. Its child views are cached in
		// a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_opendoor, parent, false);

			viewHolder.IvIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
			viewHolder.TxtName = (TextView) convertView.findViewById(R.id.opendoor_name);
			viewHolder.TxtDate = (TextView) convertView
					.findViewById(R.id.opendoor_date);
			viewHolder.IvCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
			viewHolder.mLine = convertView.findViewById(R.id.history_item_buttom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Record type 5 is drawn as a user entry with a portrait. Every other type is drawn as an
		// alarm.
		if (mDataSource.get(position).recordType == 5) {
			viewHolder = (ViewHolder) convertView.getTag();
			HutlonHistory tmpHutlonHistory = mDataSource.get(position);
			viewHolder.IvCategory.setVisibility(View.VISIBLE);
			viewHolder.IvIcon.setVisibility(View.VISIBLE);
			viewHolder.TxtName.setText(tmpHutlonHistory.builder);
			viewHolder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, tmpHutlonHistory.date));
			viewHolder.TxtName.setTextColor(mContext.getResources().getColor(R.color.white));
			final String imageUrl = HtlHelper.getProtraitUrl(mSn, tmpHutlonHistory.userIndex);
			// The icon is tagged with this row's portrait URL and reset to the default image
			// before loading. A recycled row therefore does not keep the previous row's portrait.
			viewHolder.IvIcon.setTag(imageUrl);
			viewHolder.IvIcon.setImageResource(R.drawable.hutlon_user_icon_0);
			if(viewHolder.IvIcon.getTag() != null && viewHolder.IvIcon.getTag().equals(imageUrl)) {
			    HtlHelper.setHistoryUserProtrait(mContext, mSn, tmpHutlonHistory.icon, tmpHutlonHistory.userIndex, viewHolder.IvIcon);
			}
			viewHolder.IvCategory.setImageResource(HtlHelper.getHistoryCatagory(tmpHutlonHistory.category));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			HutlonHistory hutlonHistory = mDataSource.get(position);
			// INVISIBLE rather than GONE keeps the category slot's space, so alarm rows line up
			// with user rows.
			viewHolder.IvCategory.setVisibility(View.INVISIBLE);
			viewHolder.IvIcon.setImageResource(R.drawable.alarm_record_icon);
			viewHolder.TxtName.setText(hutlonHistory.name);
			viewHolder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, hutlonHistory.date));
			viewHolder.TxtName.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		// The divider under the last row is hidden. Every other row shows it.
		if (position == getCount() - 1) {
			viewHolder.mLine.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView IvIcon;
		public TextView TxtName;
		public TextView TxtDate;
		public ImageView IvCategory;
		public View mLine;
	}

	/**
	 * The constraint has the form date#category[#name], with the date written as year-month-day in
	 * digits.
	 */
	class HistoryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			String category = null;
			String filterName = null;
			// The default bounds cover the whole int range, so without a valid date every record
			// passes the date check.
			int[] dateDex = {Integer.MIN_VALUE, Integer.MAX_VALUE};
			// 过滤条件格式: 日期#类型[#名字]
			String[] splits = constraint.toString().split("#");
			if (splits != null) {
				try {
					// The date is used only when it matches the digit pattern. The bounds are
					// computed as follows: the local midnight that starts the day goes into
					// dateDex[0], and the next midnight goes into dateDex[1], both in seconds. The
					// month is reduced by one because Calendar months start at 0. Dividing by 1000
					// also drops the milliseconds that calendar.set leaves from the current time.
					if (splits.length >= 2 && !TextUtils.isEmpty(splits[0]) 
							&& splits[0].matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
						Calendar calendar = Calendar.getInstance();
						String[] date = splits[0].split("-");
						calendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), 0, 0, 0);
						dateDex[0] = (int) (calendar.getTimeInMillis() / 1000);
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						dateDex[1] = (int) (calendar.getTimeInMillis() / 1000);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					dateDex[0] = Integer.MIN_VALUE;
					dateDex[1] = Integer.MAX_VALUE;
				}
			}
			category = splits[1];
			// The name keyword is optional. Without a third part, the keyword is empty and matches
			// every record.
			filterName = splits.length == 3 ? splits[2] : "";
			List<HutlonHistory> tempList = new ArrayList<HutlonHistory>();
			for (HutlonHistory history : mAllDataSource) {
			    if (isValid(history, dateDex, category, filterName)) {
			        tempList.add(history);
			    }
			}

			filterResults.values = tempList;
			filterResults.count = tempList.size();
			return filterResults;
		}

        /**
         * 检查历史记录是否符合过滤条件
         * @param his       历史记录
         * @param date      日期
         * @param filterCat 历史类型
         * @param name      名字关键字
         * @return          是否符合
         */
        private boolean isValid(HutlonHistory his, int[] date, String filterCat, String name) {
		    // The lower date bound is inclusive and the upper exclusive, so a record stamped
		    // exactly at midnight belongs to the day it starts. Category "0" matches all. An
		    // empty keyword matches all, and a record without a name fails any keyword.
		    boolean isValid = (his != null && date != null && date.length == 2) &&
		            (his.date >= date[0] && his.date < date[1])
		            && (String.valueOf(0).equals(filterCat) ? true : isValidCategory(filterCat, his.category))
		            && (TextUtils.isEmpty(name) ? true
		                    : (TextUtils.isEmpty(his.name) ? false : (his.name.contains(name))));
		    return isValid;
		}

        /**
         * Equal category strings match, ignoring case. A filter of "18" also accepts any numeric
         * category from 1 to 5: history "3" passes and "7" fails. Any other mismatch fails.
         */
        private boolean isValidCategory(String filterCat, String hisCatStr) {
		    boolean isValid = true;
		    if (!filterCat.equalsIgnoreCase(hisCatStr)) {
		        if (filterCat.equalsIgnoreCase(String.valueOf(18))) {
                    Integer.valueOf(hisCatStr);
                    if (Integer.valueOf(hisCatStr) > 5 || Integer.valueOf(hisCatStr) < 1) {
                        isValid = false;
                    }
		        } else {
		            isValid = false;
		        }
		    }
		    return isValid;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
		    // The displayed rows are replaced only when results carry a list. A non-empty result
		    // refreshes the list, and an empty one invalidates it.
		    if (results != null && results.values != null) {
		        mDataSource.clear();
		        mDataSource.addAll((List<HutlonHistory>) results.values);
		    }
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
