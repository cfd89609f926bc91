/*
 * Lists lock credential entries in either add mode or edit mode, labelling each row from its
 * create_id and the device type. In add mode, rows show a tick when is_close_stat_reminder is set
 * and never show a delete button. In edit mode, every row except the one whose index equals
 * mCurIndex shows a delete button, and a click hands that row's entry to the registered
 * OnDeleteListener. For any other mode value, only the label is set.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonLockAddEditAdapter extends BaseListAdapter<HtlUserManageStat> {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;

    private int mType = 0;
    private int dtType = 0;

    /**
     * Index of the row that cannot be deleted in edit mode. At -1, every row shows a delete button
     * unless an entry's index is -1.
     */
    private int mCurIndex = -1;

    private OnDeleteListener mDeleteListener = null;

    public HutlonLockAddEditAdapter(Context context, List<HtlUserManageStat> ds, int type, int dtType) {
        super(context, ds);
        mType = type;
        this.dtType = dtType;
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        mDeleteListener = l;
    }

    public void setCurrentUserIndex(int index) {
        mCurIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Rows are inflated without a parent and cached through a ViewHolder in the view's
            // tag.
            convertView = View.inflate(mContext, R.layout.item_htl_add_edit_lcok, null);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_htl_item_name);
            viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btn_htl_item_delete);
            viewHolder.imgVTick = (ImageView) convertView.findViewById(R.id.imgV_htl_item_tick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HtlUserManageStat userManageStat = mDataSource.get(position);
        viewHolder.txtName.setText(HtlHelper.getLockDesc(mContext, userManageStat.create_id, dtType));
        if (mType == TYPE_ADD) {
            viewHolder.btnDelete.setVisibility(View.GONE);
            if (userManageStat.is_close_stat_reminder) {
                viewHolder.imgVTick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgVTick.setVisibility(View.GONE);
            }
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
        } else if (mType == TYPE_EDIT) {
            viewHolder.imgVTick.setVisibility(View.GONE);
            if (userManageStat.index == mCurIndex) {
                // INVISIBLE keeps the button's space, so this row's label lines up with the rows
                // that can be deleted.
                viewHolder.btnDelete.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind, so a recycled row deletes the entry now shown in
            // it. Clicks are ignored while no listener is registered.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteListener != null) {
                        mDeleteListener.onDelete(userManageStat);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        public TextView txtName = null;
        public Button btnDelete = null;
        public ImageView imgVTick = null;
    }

    public interface OnDeleteListener {
        void onDelete(HtlUserManageStat userManageStat);
    }

}
