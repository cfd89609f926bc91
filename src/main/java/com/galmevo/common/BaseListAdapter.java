package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存上下文和数据源。
 * The list passed in is kept as it is (not copied), so a caller that refills that list and
 * calls notifyDataSetChanged() shows the new rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataSource;

    public BaseListAdapter(Context context, List<T> dataSource) {
        mContext = context;
        mDataSource = dataSource != null ? dataSource : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public T getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
