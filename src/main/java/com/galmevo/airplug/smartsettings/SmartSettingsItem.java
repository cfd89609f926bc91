package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * One row of a smart settings page: its data (title, description, value, switch state, group
 * header) and the view that shows it.
 */
public class SmartSettingsItem {

    /** A row with a switch; tapping the row or the switch toggles it. */
    public static final int TYPE_SINGLE_CHOICE = 1;
    /** A row with a right arrow that opens something on tap. */
    public static final int TYPE_RIGHT_MORE = 2;
    /** A row that opens something on tap and also carries a switch. */
    public static final int TYPE_PRO_SINGLE_CHOICE = 3;

    /**
     * Called when the user changes a row: the switch state (Boolean) or a tap on the row
     * (String, old and new value both the shown value).
     */
    public interface OnSelectedListener<T> {
        void onSelected(View view, T oldValue, T newValue);
    }

    private final int type;
    private String title;
    private String desc;
    private String value;
    private boolean checked;
    private OnSelectedListener<String> onClickListener;
    private OnSelectedListener<Boolean> onCheckedListener;

    // Group header shown above the row (only when groupTitle is set)
    private String groupTitle;
    private String groupDesc;
    private boolean isFirstItem;
    private boolean isLastItem;
    private Integer groupTitleColor;

    private SmartSettingsItem(int type, String title, String desc) {
        this.type = type;
        this.title = title;
        this.desc = desc;
    }

    /**
     * A row with a switch.
     */
    public static SmartSettingsItem buildSingleChoiceItem(String title, String desc, boolean isChecked,
                                                          OnSelectedListener<Boolean> listener) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_SINGLE_CHOICE, title, desc);
        item.checked = isChecked;
        item.onCheckedListener = listener;
        return item;
    }

    /**
     * A row with a right arrow; value, if set, is shown left of the arrow.
     */
    public static SmartSettingsItem buildRightMoreItem(String title, String desc, String value,
                                                       OnSelectedListener<String> listener) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_RIGHT_MORE, title, desc);
        item.value = value;
        item.onClickListener = listener;
        return item;
    }

    /**
     * A row that opens a page on tap (clickListener) and has a switch (checkedListener).
     */
    public static SmartSettingsItem buildProSingleChoiceItem(String title, String desc, boolean isChecked,
                                                             String value,
                                                             OnSelectedListener<String> clickListener,
                                                             OnSelectedListener<Boolean> checkedListener) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_PRO_SINGLE_CHOICE, title, desc);
        item.checked = isChecked;
        item.value = value;
        item.onClickListener = clickListener;
        item.onCheckedListener = checkedListener;
        return item;
    }

    /**
     * Puts a group header above this row.
     *
     * @param groupTitle      header text (null: no header)
     * @param groupDesc       optional second line of the header
     * @param isFirstItem     the row opens its group (a gap is left above it)
     * @param isLastItem      the row also closes its group (no divider below it)
     * @param groupTitleColor header text colour, null for the page default
     */
    public void setTitleMsg(String groupTitle, String groupDesc, boolean isFirstItem, boolean isLastItem,
                            Integer groupTitleColor) {
        this.groupTitle = groupTitle;
        this.groupDesc = groupDesc;
        this.isFirstItem = isFirstItem;
        this.isLastItem = isLastItem;
        this.groupTitleColor = groupTitleColor;
    }

    public void setLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private boolean hasSwitch() {
        return type == TYPE_SINGLE_CHOICE || type == TYPE_PRO_SINGLE_CHOICE;
    }

    /**
     * Flips the switch and tells the listener (old and new state).
     */
    private void toggle(View view, CheckBox checkBox) {
        boolean oldValue = checked;
        checked = !checked;
        checkBox.setChecked(checked);
        if (onCheckedListener != null) {
            onCheckedListener.onSelected(view, oldValue, checked);
        }
    }

    private void click(View view) {
        if (onClickListener != null) {
            onClickListener.onSelected(view, value, value);
        }
    }

    /**
     * Builds or rebinds the row view of this item (item_smart_settings).
     */
    public View getView(Context context, View convertView, ViewGroup parent, UIType uiType) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_smart_settings, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(context, this, uiType);
        return convertView;
    }

    private static class ViewHolder {
        final View groupLayout;
        final View groupSpace;
        final TextView groupTitle;
        final TextView groupDesc;
        final View content;
        final TextView title;
        final TextView desc;
        final TextView value;
        final CheckBox checkBox;
        final ImageView more;
        final View line;

        ViewHolder(View root) {
            groupLayout = root.findViewById(R.id.ll_smart_item_group);
            groupSpace = root.findViewById(R.id.v_smart_item_group_space);
            groupTitle = (TextView) root.findViewById(R.id.tv_smart_item_group_title);
            groupDesc = (TextView) root.findViewById(R.id.tv_smart_item_group_desc);
            content = root.findViewById(R.id.rl_smart_item_content);
            title = (TextView) root.findViewById(R.id.tv_smart_item_title);
            desc = (TextView) root.findViewById(R.id.tv_smart_item_desc);
            value = (TextView) root.findViewById(R.id.tv_smart_item_value);
            checkBox = (CheckBox) root.findViewById(R.id.cb_smart_item_switch);
            more = (ImageView) root.findViewById(R.id.iv_smart_item_more);
            line = root.findViewById(R.id.v_smart_item_line);
        }

        void bind(Context context, final SmartSettingsItem item, UIType uiType) {
            // group header
            if (!TextUtils.isEmpty(item.groupTitle)) {
                groupLayout.setVisibility(View.VISIBLE);
                groupSpace.setVisibility(item.isFirstItem ? View.VISIBLE : View.GONE);
                groupTitle.setText(item.groupTitle);
                int defColor = context.getResources().getColor(
                        uiType == UIType.SMART_GATEWAY ? R.color.gate_gray : R.color.main_color);
                groupTitle.setTextColor(item.groupTitleColor != null ? item.groupTitleColor : defColor);
                if (!TextUtils.isEmpty(item.groupDesc)) {
                    groupDesc.setVisibility(View.VISIBLE);
                    groupDesc.setText(item.groupDesc);
                } else {
                    groupDesc.setVisibility(View.GONE);
                }
            } else {
                groupLayout.setVisibility(View.GONE);
            }

            title.setText(item.title);
            if (!TextUtils.isEmpty(item.desc)) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(item.desc);
            } else {
                desc.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.value)) {
                value.setVisibility(View.VISIBLE);
                value.setText(item.value);
            } else {
                value.setVisibility(View.GONE);
            }
            more.setVisibility(item.type == TYPE_SINGLE_CHOICE ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(item.hasSwitch() ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.checked);
            line.setVisibility(item.isLastItem ? View.GONE : View.VISIBLE);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already flipped itself: put it back, toggle() sets it again.
                    checkBox.setChecked(item.checked);
                    item.toggle(v, checkBox);
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.type == TYPE_SINGLE_CHOICE) {
                        item.toggle(v, checkBox);
                    } else {
                        item.click(v);
                    }
                }
            });
        }
    }
}
