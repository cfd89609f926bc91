/*
 * Plain record for one history entry, sorted newest first by its integer date.
 */
package com.galmevo.rf.hutlon.ui;

import android.text.SpannableStringBuilder;

public class HutlonHistory implements Comparable<HutlonHistory> {
	// 输入法解锁名字或这其他事件发生名字
	public String name;
	public int date;
	public int icon;
	public SpannableStringBuilder builder;// 带颜色的字体
	public String category;// 类型
	public int userIndex;
	public int recordType;

	public int usernameType;

	// 按日期降序排列
	@Override
	public int compareTo(HutlonHistory another) {
		// With this.date 5 and another.date 9 the result is 4, so this entry sorts after the later
		// one.
		return another.date - this.date;
	}

}
