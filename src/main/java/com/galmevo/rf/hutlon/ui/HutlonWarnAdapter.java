/*
 * Binds each HutlonHistory entry to the open-door row layout, keeping the looked-up views in a
 * ViewHolder stored in the row's tag so recycled rows skip findViewById. Every row gets the same
 * alarm icon, the entry's name in red, its date formatted by HtlHelper and a hidden category
 * image, and the bottom divider is hidden only on the last row.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

/**
 * 门锁报警记录列表：报警图标、红色报警描述和时间。
 */
public class HutlonWarnAdapter extends BaseListAdapter<HutlonHistory> {

    public HutlonWarnAdapter(Context context, List<HutlonHistory> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes the layout params from the list without attaching
            // the row, which the list does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_opendoor, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
            holder.txtName = (TextView) convertView.findViewById(R.id.opendoor_name);
            holder.txtDate = (TextView) convertView.findViewById(R.id.opendoor_date);
            holder.ivCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
            holder.line = convertView.findViewById(R.id.history_item_buttom_line);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its ViewHolder, so the views come from the tag.
            holder = (ViewHolder) convertView.getTag();
        }
        HutlonHistory history = mDataSource.get(position);
        holder.ivIcon.setImageResource(R.drawable.alarm_record_icon);
        holder.ivCategory.setVisibility(View.INVISIBLE);
        holder.txtName.setText(history.name);
        holder.txtName.setTextColor(mContext.getResources().getColor(R.color.red));
        holder.txtDate.setText(HtlHelper.getHutlonDate(mContext, history.date));
        // With 5 entries only position 4 hides the divider; both states are set because a recycled
        // row may have been the last one before.
        holder.line.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView txtName;
        TextView txtDate;
        ImageView ivCategory;
        View line;
    }
}
