/*
 * Holds the state of an air-conditioner plug as public fields (power, energy statistics, timers,
 * temperatures, LED and lock settings) and serves it through the ElecApi and TimerApi interfaces.
 * Energy getters hand back the stored objects directly, while getElecDaysInfo hides day statistics
 * that are not marked valid. Timer calls choose between the AirplugTimer list and the
 * AirplugPeriodTimer list by the is_support_period_timer and is_support_peroid_ext_timer flags.
 * generatePeriodTimer passes this object, so a new timer can take its default mode and temperature
 * from room_temp and temp. getTimerNextAction turns the next_on and next_off fields into one short
 * line of text.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;

public class AirPlug implements ElecApi, TimerApi{

	/**
	 * Off is 0x01 and on is 0x00, so compare LED state against these constants rather than
	 * treating the value as a boolean.
	 */
	public static final int AIRPLUG_LED_OFF  = 0x01;
	public static final int AIRPLUG_LED_ON = 0x00;
	public static final int AIRPLUG_LED_SMART= 0x02;
	
	/**
	 * Timer temperatures outside 16 to 30 are pulled back to the low bound by
	 * AirplugPeriodTimer.resetTimeData.
	 */
	public static final byte AIRPLUG_TEMPER_LOW = 16;		 //空调插座模式空调最低温度
	public static final byte AIRPLUG_TEMPER_MAX = 30;		 //空调插座模式空调最高温度
	
	public static final byte AC_KEY_ID_UN_KNOWN= 0;       //unkown
	public static final byte AC_KEY_ID_POWER   = 1;       //电源
	public static final byte AC_KEY_ID_TEMP_ADD= 2;       //温度+
	public static final byte AC_KEY_ID_TEMP_DEC= 3;       //温度-
	public static final byte AC_KEY_ID_FAN_ADD = 4;       //风速+
	public static final byte AC_KEY_ID_FAN_DEC = 5;       //风速-
	public static final byte AC_KEY_ID_MODE_COLD = 6;    //cold
	public static final byte AC_KEY_ID_MODE_HOT =  7;    //hot
	public static final byte AC_KEY_ID_MODE_FAN=   8;    //fan mode
	public static final byte AC_KEY_ID_MODE_ENERGY_SAVE = 9; //smart mode
	
	public static final byte AC_PAN_CLOUD  =   0;        //窗帘叶片
	public static final byte AC_PAN_WINDOW  =  1;        //窗式

	public static final int AILPLUG_TEMP_VPT = 20;

	public static final byte AIR_LED_DEFAULT_COLOR = 0;
	public static final byte AIR_LED_RED_COLOR = 1;
	public static final byte AIR_LED_GREEN_COLOR = 2;
	public static final byte AIR_LED_BLUE_COLOR = 3;
	public static final byte AIR_LED_YELLOW_COLOR = 4;
	public static final byte AIR_LED_PURPLE_COLOR = 5;
	public static final byte AIR_LED_LIGHT_BLUE_COLOR = 6;
	public static final byte AIR_LED_WHITE_COLOR = 7;

	public static final byte CHILD_LOCK_NONE = 0;
	public static final byte CHILD_LOCK_ALL = 1;
	public static final byte CHILD_LOCK_NO_ONOFF = 2;

	public static final byte CL_AC_DIR_AUTO = 0;
	public static final byte CL_AC_DIR_1 = 1;
	public static final byte CL_AC_DIR_2 = 2;
	public static final byte CL_AC_DIR_3 = 3;

	/**
	 * These codes match the case labels in AirplugPeriodTimer.getModeName; COLD and HOT are the
	 * two defaults that setTimerValues picks.
	 */
	public static final byte CL_AC_MODE_AUTO = 0;
	public static final byte CL_AC_MODE_COLD = 1;
	public static final byte CL_AC_MODE_AREFACTION = 2;
	public static final byte CL_AC_MODE_WIND = 3;
	public static final byte CL_AC_MODE_HOT = 4;

	public static final byte CL_AC_WIND_AUTO = 0;
	public static final byte CL_AC_WIND_HIGH = 1;
	public static final byte CL_AC_WIND_MIDD = 2;
	public static final byte CL_AC_WIND_LOW = 3;

	public static final byte ELECTRIC_TOTAL_INT = 0;
	public static final byte ELECTRIC_TOTAL_DECI = 1;
	public static final byte ELECTRIC_TOTAL = 2;
	public static final byte ELECTRIC_PEAK = 3;
	public static final byte ELECTRIC_VALLEY = 4;

	public static final int ELEC_CLEAR_PERIOD = 0;
	public static final int ELEC_CLEAR_LAST_ON = 1;
	public static final int ELEC_CLEAR_TOTAL = 2;
	public static final int ELEC_CLEAR_ALL_ELEC = 3;

	public static final int INTELL_TEMP_COOL = 0;
	public static final int INTELL_TEMP_HEAT = 1;
	public static final byte INTELL_TEMP_DEFALT_MIN = 23;
	public static final byte INTELL_TEMP_DEFALT_MAX = 26;
	public static final int INTELL_TEMP_TIME_DEFAUL_START = 9;
	public static final int INTELL_TEMP_TIME_DEFAULT_END = 18;
	public static final int INTELL_TEMP_TIME_MIN = 0;
	public static final int INTELL_TEMP_TIME_MAX = 23;
	public static final int INTELL_TEMP_WEEK_DEFAULT = 62;

	public static final int RC_STB = 0;
	public static final int RC_TV = 1;

	/**
	 * Event codes lie between SAE_BEGIN 1200 and SAE_END 1299: success and notify codes from 1201,
	 * failure codes from 1250, and code-matching progress codes from 1287 to 1290.
	 */
	public static final short SAE_BEGIN = 1200;
	public static final short SAE_INFO_MODIFY = 1201;
	public static final short SAE_AIR_CTRL_OK = 1202;
	public static final short SAE_MODIFY_TIMER_OK = 1203;
	public static final short SAE_MODIFY_PRICE_OK = 1204;
	public static final short SAE_MODIFY_PERIOD_OK = 1205;
	public static final short SAE_CTRL_LED_OK = 1206;
	public static final short SAE_DEL_TIMER_OK = 1207;
	public static final short SAE_SMART_CTRL_OK = 1208;
	public static final short SAE_CODE_MATCH_DEV_READY_OK = 1209;
	public static final short SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
	public static final short SAE_CODE_MATCH_STAT_MODIFY = 1211;
	public static final short SAE_CODE_MATCH_STOP_OK = 1212;
	public static final short SAE_CODE_MATCH_OK = 1213;
	public static final short SAE_SET_NICK_NAME_OK = 1214;
	public static final short SAE_DEV_POWER_NOTIFY = 1215;
	public static final short SAE_CRT_LED_COLOR_OK = 1216;
	public static final short SAE_MODIFY_TIMER_FAILED = 1250;
	public static final short SAE_AIR_CTRL_FAILED = 1251;
	public static final short SAE_MODIFY_PRICE_FAILED = 1252;
	public static final short SAE_MODIFY_PERIOD_FAILED = 1253;
	public static final short SAE_CTRL_LED_FAILED = 1254;
	public static final short SAE_DEL_TIMER_FAILED = 1255;
	public static final short SAE_SMART_CTRL_FAILED = 1256;
	public static final short SAE_CODE_MATCH_START_FAILED = 1257;
	public static final short SAE_CODE_MATCH_STOP_FAILED = 1258;
	public static final short SAE_CODE_MATCH_FAILED = 1259;
	public static final short SAE_SET_NICK_NAME_FAILED = 1260;
	public static final short SAE_AIR_CTRL_NOT_MATCH = 1261;
	public static final short SAE_CTRL_LED_COLOR_FAILED = 1262;
	public static final short SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;
	public static final short SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;
	public static final short SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
	public static final short SAE_END = 1299;

	
	/**
	 * getTimerNextAction reads this to decide whether the next off time or the next on time is
	 * shown.
	 */
	public boolean onoff;
	public int cur_power;
	/**
	 * When nonzero this wins over cur_power in getCurPower.
	 */
	public int cur_milli_power;

	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public ShortcutPower shortcuts_onoff;

	public AirPlugSmartOn smart_on_info;
	public AirPlugSmartOff smart_off_info;
	public AirPlugSmartSleep smart_sleep_info;

	public ElectItemInfo last_on_elec;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public boolean smart_on_enable;
	public boolean smart_off_enable;
	public boolean smart_sleep_enable;
	/**
	 * getTimers returns this list only when is_support_period_timer is false.
	 */
	public AirplugTimer[] timers;
	public AirPlugNoScreenKeyInfo[] keys;
	public int timer_count;
	public int air_led_smart_on_off;

	public boolean is_support_period_timer;  //支持新的周期型定时器
	public AirplugPeriodTimer[] period_timers;
	public PairRcInfo priv_rc;

	public WkParamAdjust ajust_info;
	public ShareInfo share_info;
	public String requested_share_code;
	public boolean is_support_led_color;
	public boolean air_led_on_off;
	public int led_color_on;
	public int led_color_off;
	
	public boolean is_support_temp_ac_ctrl;
	public AcTempCtrl tempCtrl;
    public boolean is_support_room_temp_ajust;
	public byte temp_humidity;
	public short env_room_temp_low;
	public short env_room_temp_high;
	public short env_temp_ajust_value;

	public boolean is_support_switch_pan;
	public byte current_pan_type;

	/**
	 * getTimerNextAction treats 0 as today, 1 as tomorrow, 7 as a week later, and passes any other
	 * value to TimeUtils.getWeekDay.
	 */
	public int next_on_day;  //0- today
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public boolean on_effect;  //该值为0 则表明没有一个定时在有效的一个周期内，那么下面的关灯时间和开灯时间为无效值
	public boolean off_effect;

	public boolean is_support_public_shortcuts_onoff; //获取公共定时的全局开关

	public boolean is_support_elec_stat;  //是否支持用量统计
	public boolean is_support_elec_ajust;
	public short elec_ajust_value;

	public boolean is_support_temp_curve;
	public AcTempCurve[] tempCurve;

	/**
	 * room_temp and temp are read by AirplugPeriodTimer.setTimerValues to choose a new timer's
	 * default mode and temperature.
	 */
	public int room_temp;
	public int temp;

	public int handle;
	public int mode;
	public byte child_lock_value;
	public boolean is_support_child_lock;
	public boolean is_support_param_ajust;

	public int current_code_id;
	public AirPlugMatchCodeInfo[] code_infos;	
	public int wind;
	public int wind_direct;

	public boolean is_support_peroid_ext_timer;   //支持新的周期型定时器  之所以加这个字段，目的是为了兼容旧设备，因为只有支持新的周期型定时器（即该字段为true）的设备，它们的
	//用户自定义定时才有扩展数据（遥控码码库ID+温度+当前模式）。因为新码库中包含的模式有4种，比如插座不需要送风模式，但是遥控器的码库中却是有送风的码，所以需要对遥控器的码库
	//的模式进行筛选
	public Line24Hour room_temp_line;
	public Line24Hour humi_line;
	/**
	 * Either curve is enough, but it must be present and marked valid; a null curve counts as
	 * absent.
	 */
	public boolean isSupportLine24Hour()
	{
		return (room_temp_line!=null&&room_temp_line.is_valid) || (humi_line!=null&&humi_line.is_valid);
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return elec_stat_info;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Callers get null rather than an object whose data is not valid, so they must null-check.
		if (elec_days_info != null && elec_days_info.is_info_valid) {
			return elec_days_info;
		}
		
		return null;
	}

	@Override
	public int getCurPower() {
		// With cur_milli_power 0 and cur_power 5 the result is 5000; any nonzero cur_milli_power
		// is returned as is, even if cur_power differs.
		return cur_milli_power != 0 ? cur_milli_power : cur_power * 1000;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return total_elec;
	}
	
	@Override
	public ElectItemInfo getPeriodElec() {
		return period_elec;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return last_on_elec;
	}

	@Override
	public void gotoElecMonthPage(Activity curActivity, int handle, int year,
									int month) {
		
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Returns the same two styles, 0 and 1, whatever the support flags say.
		int[] timer_style = new int[]{0, 1};
		return timer_style;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int handle,
									int idx, int timerStyle) {
		
	}

	@Override
	public int getElecValueByMonth(int day_mode, int month) {
		if(month>12) return 0;
		// day_mode 1 selects peak, 2 selects valley, and any other value selects normal; month is
		// used directly as the array index, so day_mode 2 with month 3 returns month_valley[3].
		return day_mode == 1 ? elec_stat_info.month_peak[month] : (day_mode == 2 ? elec_stat_info.month_valley[month] : elec_stat_info.month_normal[month]);
	}

	/**
	 * ! 刷新定时器 */
	@Override
	public int refreshTimer(int handle) {
		return 0;
	}
	
	@Override
	public DevTimer[] getTimers() {
		// 为了兼空调以前的定时器，在此做个转换
		if(is_support_period_timer )
		{
			return period_timers;
		}
		else
			return timers;
	}
	
	@Override
	public PeriodTimer[] getPeriodTimers()
	{
		// Only is_support_period_timer counts here, whereas isPeriodTimer also accepts the
		// extension flag.
		if(is_support_period_timer)
			return period_timers;
		else 
			return null;
	}
	
	@Override
	public boolean isPeriodTimer()
	{
		return is_support_period_timer||is_support_peroid_ext_timer;
	} 
	
	
	@Override
	public DevTimer generateTimer()
	{
		// The no-argument AirplugPeriodTimer keeps its on and off times at the invalid defaults,
		// unlike generatePeriodTimer, which seeds them from the clock.
		return isPeriodTimer() ?  new AirplugPeriodTimer() : new AirplugTimer();
	}
	
	@Override
	public PeriodTimer generatePeriodTimer()
	{
		// The timer is seeded with the current time and, when the extension flag is set, with this
		// plug's temperatures; the result is null when neither period flag is set.
		return isPeriodTimer() ?  new AirplugPeriodTimer(Calendar.getInstance(), is_support_peroid_ext_timer, this) : null;
	}
	
	@Override
	public boolean isLedTimer()
	{
		return false;
	}

	/**
	 * ! 设置波峰时间 */
	@Override
	public int setPeakTime(int handle, int hour, int duration) {
		return 0;
	}

	/**
	 * ! 设置波谷峰时间 */
	@Override
	public int setValleyTime(int handle, int hour, int duration) {
		return 0;
	}

	/**
	 * ! 设置波峰电价 */
	@Override
	public int setPeakPrice(int handle, int price) {
		return 0;
	}

	/**
	 * ! 设置波谷电价 */
	@Override
	public int setValleyPrice(int handle, int price) {
		return 0;
	}

	/**
	 * ! 设置平时电价 */
	@Override
	public int setFlatPrice(int handle, int price) {
		return 0;
	}

	/**
	 * ! 刷新用电信息 */
	@Override
	public int refreshElecInfo(int handle) {
		return 0;
	}
	
	/**
	 * ! 清除用电信息 */
	@Override
	public int clearElecInfo(int handle, int action) {
		return 0;
	}

	/**
	 * Only one action is described: while the device is on, the next off time when off_effect is
	 * set; while it is off, the next on time when on_effect is set. For example, with onoff true,
	 * next_off_day 1 and 22:05, the result is the tomorrow text, then " 22:05 ", then the
	 * power-off text.
	 */
	@Override
	public String getTimerNextAction(Context ctx, DevInfo dev) {
		if (dev == null) {
			return "";
		}

		String act = "";
		String state = "";
		String date = "";
		if(onoff&&off_effect)
		{
			act = ctx.getString(R.string.timer_poweroff);
			state = String.format("%02d:%02d", next_off_hour,next_off_min);
			if(next_off_day==0)
			{
				// Today gets no date text, so the result then starts with a space.
				date = "";
			}
			else if(next_off_day==1)
			{
				date = ctx.getString(R.string.e_plug_task_tomorrow);
			}
			else if(next_off_day==7)
			{
				// A value of 7 means the same weekday a week later, so it gets a day-count text
				// instead of a weekday name.
				date = "7"+ctx.getString(R.string.e_plug_task_day_later);
			}
			else
			{
				date = TimeUtils.getWeekDay(ctx, next_off_day);
			}
		}
		else if(!onoff&&on_effect)
		{
			act = ctx.getString(R.string.timer_poweron);
			state = String.format("%02d:%02d", next_on_hour,next_on_min);
			if(next_on_day==0)
			{
				date = "";
			}
			else if(next_on_day==1)
			{
				date = ctx.getString(R.string.e_plug_task_tomorrow);
			}
			else if(next_on_day==7)
			{
				date = "7"+ctx.getString(R.string.e_plug_task_day_later);
			}
			else
			{
				date = TimeUtils.getWeekDay(ctx, next_on_day);
			}
		}
		else
			return "";
		
		StringBuffer sb = new StringBuffer(date);
		sb.append(" ").append(state).append(" ").append(act);
		return sb.toString();
	}
}
