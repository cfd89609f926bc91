/*
 * Supplies labels for a numeric wheel picker. Index i maps to value minValue + i, and getItem
 * turns that value into text according to the type code chosen at construction. The item count and
 * maximum length come straight from the two bounds.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

public class NumericWheelAdapter implements WheelAdapter {
	
	public static final int DEFAULT_MAX_VALUE = 9;
	
	private static final int DEFAULT_MIN_VALUE = 0;
	public static final int WHEEL_TIME = 100;
	public static final int WHEEL_INT_5 = 101;
	public static final int WHEEL_INT_30 = 102;
	
	public static final int WHEEL_DAY = 32;
	public static final int WHEEL_GEAR_4 = 33;
	public static final int WHEEL_HALF_TEMPER = 30;
	public static final int WHEEL_TEMPER = 31;
	
	// Values
	private int minValue;
	private int maxValue;
	
	// format
	private String format;
	private Context context;
	
	private int type = 0;
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}
	
	/**
	 * Constructor
	 * @param context the context used for display strings
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param type the wheel type
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int type) 
	{
		this.minValue = minValue;
		// Type 2 steps by halves up to 2 and by whole numbers after that. With maxValue 3 the max
		// becomes 5, and values 0..5 show "0.0", "0.5", "1.0", "1.5", "2.0", "3.0". With maxValue
		// 1 the max becomes 2, showing "0.0" to "1.0".
		if(type == 2)
		{
			if(maxValue>1)
				this.maxValue = maxValue+4-2;
			else
				this.maxValue = maxValue*2;
		}
		else
		{
			this.maxValue = maxValue;
		}
		this.type = type;
		this.context = context;
	}
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public String getItem(int index) {
		String s = null;
		// An index outside 0..count-1 returns null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			if(type == 1)
			{
				// For example, value 7 without a format gives "7:00".
				s = (format != null ? String.format(format, value) : Integer.toString(value))+":00";
			}
			else if(type == 2)
			{
				if(value<4)
				{
					if(value%2 != 0)
					{
						 s = Integer.toString(value/2) + ".5";
					}
					else
					{
						 s = Integer.toString(value/2) + ".0";
					}	
				}
				else
					 s = Integer.toString(value-2) + ".0";
			}
			else if(type == 4)
			{
				// Without a format the value is multiplied by 5. With a format the raw value is
				// formatted instead.
				s = (format != null ? String.format(format, value) : Integer.toString(value*5));
			}
			else if(type == WHEEL_HALF_TEMPER)
			{
				// The value counts half degrees. For example, 45 gives "22.5 ℃".
				if(value%2 != 0)
				{
					 s = Integer.toString(value/2) + ".5" + " \u2103";
				}
				else
				{
					 s = Integer.toString(value/2) + ".0" + " \u2103";
				}
			}
			else if(type == WHEEL_TEMPER)
			{
				s = MyUtils.getDisplayTemp(context, value) + " "+ MyUtils.getTempUintString(context);
			} 
			else if(type == WHEEL_DAY)
			{
				if(value == 1)
				{
					s = Integer.toString(value) + " " + context.getString(R.string.tmc_jnb_holiday_day);
				}
				else
				{
					s = Integer.toString(value) + " " + context.getString(R.string.tmc_jnb_holiday_days);
				}
			}
			else if(type == WHEEL_TIME)
			{
				DecimalFormat nf = new DecimalFormat("00");
				s = "" +nf.format(value);
			}
			else if(type == WHEEL_INT_5)
			{
				// Index 0 shows 5, each step adds 5, and two trailing spaces are appended.
				s = String.valueOf((value+1)*5)+"  ";
			}
			else if(type == WHEEL_INT_30)
			{
				s = String.valueOf((value+1)*30)+"  ";
			}
			else
			{
				s = (format != null ? String.format(format, value) : Integer.toString(value));
			}
		}
		return s;
	}
	
	public int getItemsCount() {
		// If maxValue is below minValue, this is zero or negative.
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		// Digits of the larger absolute bound, plus one for a minus sign. For example, -5..12
		// gives 3. Type suffixes such as ":00" are not counted.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
	}
	
	public int getType()
	{
		return this.type;
	}
}
