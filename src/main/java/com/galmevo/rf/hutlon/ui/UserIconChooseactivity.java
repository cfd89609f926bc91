/*
 * Shows the built-in user icons in a grid with the current one on a blue background. A tap sends
 * the set-picture command to the lock unless that icon is already current, then closes with the
 * icon's position as result code. The default result is set first in onCreate, so a back press
 * returns the failure code.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

/**
 * 系统头像选择界面：列出内置头像 HtlHelper.icons (0..12)，当前头像高亮。
 * Picking an icon sets it on the lock (CLib.ClHtlUserManageSetPic, the result comes back as event
 * 1222/1223 to the user details page) and returns the icon index as the result code. Leaving
 * without a pick, or a refused command, returns HtlHelper.PIC_CHANGE_FAIL (0xFFFF).
 * Extras: "index" (short) user index, "handle" (int) lock handle, "pic_id" (int) current picture.
 */
public class UserIconChooseactivity extends BaseActivity {

    /**
     * Read with getShort, so it is 0 when the extra is missing.
     */
    private short mUserIndex = 0;
    private int handle = 0;
    /**
     * -1 matches no grid position, so no icon is highlighted and any pick sends the command.
     */
    private int mCurPicId = -1;

    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nothing chosen unless an icon is picked
        setResult(HtlHelper.PIC_CHANGE_FAIL);
        getIntentExtras();
        setContentView(R.layout.page_user_icon_choose);
        setTitleVisibility(true);
        setTitle(getString(R.string.icon_choose));
    }

    private void getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserIndex = bundle.getShort("index");
            handle = bundle.getInt("handle", 0);
            mCurPicId = bundle.getInt("pic_id", -1);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mGridView = (GridView) subFindViewById(R.id.gv_user_icon);
        mGridView.setAdapter(new IconAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the icon index, since getItemId and the adapter both use
                // the position into HtlHelper.icons.
                onIconPicked(position);
            }
        });
    }

    private void onIconPicked(int iconIndex) {
        // Picking the current icon sends nothing to the lock and just returns its index.
        if (iconIndex != mCurPicId) {
            HtlUserManagePicParam param = new HtlUserManagePicParam();
            param.index = mUserIndex;
            // The cast keeps the low 8 bits, so positions up to 127 keep their value.
            param.pic_id = (byte) iconIndex;
            int ret = CLib.ClHtlUserManageSetPic(handle, param);
            Log.Activity.i("set user pic index=" + mUserIndex + ", pic=" + iconIndex + ", ret=" + ret);
            // Any nonzero return is treated as refused: the failure result replaces the index and
            // the page closes at once.
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.icon_change_fail));
                setResult(HtlHelper.PIC_CHANGE_FAIL);
                finish();
                return;
            }
        }
        // For example picking position 5 closes with result code 5; the lock's own answer arrives
        // later as an event, not here.
        setResult(iconIndex);
        finish();
    }

    /**
     * Items are the drawable resource ids of HtlHelper.icons, and ids are the positions.
     */
    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return HtlHelper.icons.length;
        }

        @Override
        public Object getItem(int position) {
            return HtlHelper.icons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // Inflated without a parent, and the cast needs the layout's root to be an
                // ImageView.
                imageView = (ImageView) View.inflate(UserIconChooseactivity.this,
                        R.layout.item_user_icon_choose, null);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(HtlHelper.icons[position]);
            // Both backgrounds are set because a recycled view may still carry the highlight of
            // another position.
            if (position == mCurPicId) {
                imageView.setBackgroundResource(R.color.main_blue);
            } else {
                imageView.setBackgroundResource(R.color.transparent);
            }
            return imageView;
        }
    }
}
