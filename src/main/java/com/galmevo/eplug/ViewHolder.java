package com.galmevo.eplug;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * Views of one device info row (liststyle_devinfo): an optional section header with an expand
 * arrow, then the row's label and value.
 */
public class ViewHolder {
    /** Section header block. */
    public View view_type_title;
    public TextView txt_type_title;
    public ImageView iv_expand;
    /** The row itself (label + value). */
    public View bar;
    public TextView txt_content_title;
    public TextView txt_content_desp;

    public void initSubView(View parent) {
        view_type_title = parent.findViewById(R.id.view_devinfo_type_title);
        txt_type_title = (TextView) parent.findViewById(R.id.txt_devinfo_type_title);
        iv_expand = (ImageView) parent.findViewById(R.id.iv_devinfo_expand);
        bar = parent.findViewById(R.id.view_devinfo_bar);
        txt_content_title = (TextView) parent.findViewById(R.id.txt_devinfo_content_title);
        txt_content_desp = (TextView) parent.findViewById(R.id.txt_devinfo_content_desp);
    }
}
