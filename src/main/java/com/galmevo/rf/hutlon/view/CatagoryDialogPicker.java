/*
 * Shows a single-choice dialog over the set items, checking the one whose text equals the stored
 * selection. A tap on an item closes the dialog, stores that item as the new selection and passes
 * its text to the listener. Cancel only closes the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galmevo.airplug.R;

/**
 * 分类选择对话框：单选列表，点一项即回调该项文字并关闭。
 */
public class CatagoryDialogPicker {

    private final Context mContext;
    private String[] mItems = new String[0];
    private String mSelection = null;
    private OnCatagorySelectListener mListener;
    private AlertDialog mDialog;

    public interface OnCatagorySelectListener {
        void onSelect(String item);
    }

    public CatagoryDialogPicker(Context context) {
        mContext = context;
    }

    public void setItems(String[] items) {
        // Null becomes an empty array so show() can loop over mItems without a null check.
        mItems = items != null ? items : new String[0];
    }

    /** 预先选中的项(按文字匹配)，没有匹配时不选中 */
    public void setSelection(String item) {
        mSelection = item;
    }

    public void setCatagoryListener(OnCatagorySelectListener listener) {
        mListener = listener;
    }

    public void show() {
        // -1 tells the builder that no item is checked. It stays -1 when the selection is null or
        // matches nothing, e.g. selection "B" among {"A","C"}.
        int checked = -1;
        for (int i = 0; i < mItems.length; i++) {
            // Null entries are skipped, and among duplicate texts the first one is checked.
            if (mItems[i] != null && mItems[i].equals(mSelection)) {
                checked = i;
                break;
            }
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.history_category)
                .setSingleChoiceItems(mItems, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Storing the choice makes the next show() check it in advance.
                        mSelection = mItems[which];
                        if (mListener != null) {
                            mListener.onSelect(mItems[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancle, null)
                .create();
        mDialog.show();
    }
}
