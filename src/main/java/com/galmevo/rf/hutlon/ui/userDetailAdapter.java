/*
 * Turns each PassWordInfo of the given list into a row showing its name. Recycled rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;

import java.util.List;

/**
 * 用户详情页中某类开锁方式(密码/指纹/门卡)的列表，每行显示该开锁方式的描述。
 * The list given is kept, so the page refills it and calls notifyDataSetChanged().
 */
public class userDetailAdapter extends BaseListAdapter<UserDetailsActivity.PassWordInfo> {

    public userDetailAdapter(Context context, List<UserDetailsActivity.PassWordInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. A recycled row takes them back
        // from its tag, which skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_htl_user_detail, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_htl_user_detail_name);
            holder.divider = convertView.findViewById(R.id.view_htl_user_detail_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtName.setText(mDataSource.get(position).name);
        // Only the last row hides its divider; with 3 rows, only position 2 does. INVISIBLE rather
        // than GONE keeps the divider's space, so that row keeps its height.
        holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        View divider;
    }
}
