/*
 * Shows one device's users in a single list and labels each row as unedited (empty name) or
 * edited, with a header that collapses that group's rows when tapped. The list, device sn and
 * dtType come from the four-argument constructor or, when the system rebuilds the fragment, from
 * the argument bundle that onCreate reads. onCreateView builds the ListView and keeps the inflater
 * for the rows. onStart attaches UserInfoAdapter the first time and only refreshes it after that.
 * Tapping a row passes the matching HtlUserManageStat to OnUserSelectedListener.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个用户布局
 *
 */
public class HutlonUserFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<HtlUserManageStat> mUserList = null;
    private long mSn = 0;
    private ListView mListView = null;
    private UserInfoAdapter mAdapter = null;
    private LayoutInflater mInflater = null;
    private OnUserSelectedListener mListener = null;
    /**
     * Group-header state shared by all rows: getView clears each flag the first time it draws a
     * row of that group, and positionFlag keeps the position of the first edited row drawn so its
     * header shows again on redraw.
     */
    boolean firstEdit = true;
    boolean firstUnEdit = true;
    int positionFlag;
    /**
     * Passed to HtlHelper.getUserShowName; rows of type 49 also get no role suffix after an empty
     * name.
     */
    private int dtType;
    /**
     * Empty list and sn 0 until onCreate reads the arguments; the listener is the host page, from
     * onAttach, or the one given to setOnUserSelectedListener.
     */
    public HutlonUserFragment() {
        mUserList = new ArrayList<HtlUserManageStat>();
        mSn = 0;
    }

    public HutlonUserFragment(List<HtlUserManageStat> users, long sn, int dtType,
            OnUserSelectedListener listener) {
        mUserList = users;
        mSn = sn;
        mListener = listener;
        this.dtType = dtType;
        // A fragment the system rebuilds (rotation, process restore) gets only its arguments.
        Bundle args = new Bundle();
        // The cast needs users to be a serializable List, such as the ArrayList the activity
        // passes; any other List throws ClassCastException here.
        args.putSerializable("users", (Serializable) users);
        args.putLong("sn", sn);
        args.putInt("dtType", dtType);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host page is the listener.
        if (mListener == null && context instanceof OnUserSelectedListener)
            mListener = (OnUserSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments replace the constructor's values, so a fragment rebuilt through the empty
        // constructor gets back its list, sn and dtType before any view is made.
        if (getArguments() != null) {
            mUserList = (List<HtlUserManageStat>) getArguments().getSerializable("users");
            mSn = getArguments().getLong("sn");
            dtType = getArguments().getInt("dtType");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for UserInfoAdapter.getView, so rows can only be built after this method has run.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_user_manage_listview, null);
        mListView = (ListView)view.findViewById(R.id.user_manager_lv);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter reads mUserList and is made only once; on later starts, notifyDataSetChanged
        // redraws it with the list's current contents.
        if(null == mAdapter) {
            mAdapter = new UserInfoAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(null != mListener) {
            // List positions map straight onto mUserList, which is the list the adapter was built
            // on.
            HtlUserManageStat userManageStat = mUserList.get(position);
            mListener.onSelected(userManageStat);
        }
    }

    /**
     * Draws each user row with a portrait, a name and, on the first row of a group, a header that
     * can be tapped to collapse that group.
     */
    class UserInfoAdapter extends BaseListAdapter<HtlUserManageStat> {
        /**
         * Toggled by the header click listener, one flag for each group; a hidden group keeps its
         * rows but collapses userInfoLayout.
         */
        private boolean isHideEdit;
        private boolean isHideUnedit;
        public UserInfoAdapter(Context context) {
            super(context, mUserList);
        }

        /**
         * Caches the child views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            public ImageView mPortrait = null;
            public ImageView userHideIv = null;
            public TextView mName = null;
            public TextView edType = null;
            public LinearLayout edTypeLayout = null;
            public LinearLayout userInfoLayout = null;
            View divider;
        }

        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(null == convertView) {
                convertView = mInflater.inflate(R.layout.item_user_manage_list, null);
                holder = new ViewHolder();
                holder.mPortrait = (ImageView)convertView.findViewById(R.id.user_manager_icon);
                holder.mName = (TextView)convertView.findViewById(R.id.user_manager_name);
                holder.edType = (TextView)convertView.findViewById(R.id.user_manager_edit);
                holder.edTypeLayout = (LinearLayout) convertView.findViewById(R.id.user_manager_edit_layout);
                holder.userInfoLayout= (LinearLayout) convertView.findViewById(R.id.user_info_layout);
                holder.userHideIv = (ImageView) convertView.findViewById(R.id.user_manager_hide_img);
                holder.divider = convertView.findViewById(R.id.item_user_devider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            HtlUserManageStat info = mDataSource.get(position);
            String imageUrl = HtlHelper.getProtraitUrl(mSn,info.index);
            // The placeholder is set before setUserProtrait is called for this row's index, so a
            // recycled row never keeps the last user's picture.
            holder.mPortrait.setTag(imageUrl);
            holder.mPortrait.setImageResource(R.drawable.hutlon_user_icon_0);
            if(holder.mPortrait.getTag() != null && holder.mPortrait.getTag().equals(imageUrl)){
                HtlHelper.setUserProtrait(mContext, mSn,info.pic_id_byte2Int(),info.index, holder.mPortrait);
            }
            StringBuilder nameSb = new StringBuilder(HtlHelper.getUserShowName(getContext(),info,dtType));
            // An empty name puts the row in the unedited group; the role suffix shows id_type 1, 3
            // or 0, and any other id_type gets none.
            if(TextUtils.isEmpty(info.name)){
                if(dtType != 49) {
                    if (info.id_type == 1) {
                        nameSb.append("（").append(getString(R.string.htl_admin)).append("）");
                    } else if (info.id_type == 3) {
                        nameSb.append("（").append(getString(R.string.htl_hijack)).append("）");
                    } else if (info.id_type == 0) {
                        nameSb.append("（").append(getString(R.string.htl_hi)).append("）");
                    }
                }
                // The unedited header shows on the first unedited row drawn and always on position
                // 0; in a list sorted with unnamed users first, that is row 0.
                if(firstUnEdit || position == 0) {
                    holder.edType.setText(getString(R.string.htl_unedited));
                    firstUnEdit = false;
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.edTypeLayout.setVisibility(View.GONE);
                }
                // Collapsed: info hidden, right arrow and divider shown. Expanded: info shown,
                // down arrow, no divider.
                if(isHideUnedit) {
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.userHideIv.setImageResource(R.drawable.stb_right);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.userInfoLayout.setVisibility(View.VISIBLE);
                    holder.userHideIv.setImageResource(R.drawable.stb_down);
                    holder.divider.setVisibility(View.GONE);
                }
            }else {
                // Only the first edited row drawn takes the header and its position; when that row
                // is drawn again, the positionFlag check below shows the header once more.
                if(firstEdit){
                    holder.edType.setText(getString(R.string.htl_edited));
                    firstEdit = false;
                    positionFlag = position;
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.edTypeLayout.setVisibility(View.GONE);
                }
                if(positionFlag == position){
                    holder.edType.setText(getString(R.string.htl_edited));
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                }
                if(isHideEdit) {
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.userHideIv.setImageResource(R.drawable.stb_right);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.userInfoLayout.setVisibility(View.VISIBLE);
                    holder.userHideIv.setImageResource(R.drawable.stb_down);
                    holder.divider.setVisibility(View.GONE);
                }
            }
            holder.mName.setText(nameSb.toString());
            holder.edTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group to toggle is worked out again from the row's name at click time.
                    // Both groups then redraw through notifyDataSetChanged.
                    if(TextUtils.isEmpty(mDataSource.get(position).name)){
                        isHideUnedit = !isHideUnedit;
                    }else{
                        isHideEdit = !isHideEdit;
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * 列表中选择一个成员时回调
     *
     */
    public interface OnUserSelectedListener {
        void onSelected(HtlUserManageStat userManageStat);
    }

}
