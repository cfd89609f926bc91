/*
 * Builds localized texts for device error items. getErrDesp picks a message by err_type and
 * appends err_data scaled to its unit, and getErrTypeDesp names the measured quantity by
 * err_obj_type. Both return an empty string for a null item or an unmatched code.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class Get6621ErrDesp {
	public final static int ERR_6621_OBJ_TYPE_V = 1;// Volage
	public final static int ERR_6621_OBJ_TYPE_A = 2;// Ampere
	public final static int ERR_6621_OBJ_TYPE_A_RATE = 3;
	public final static int ERR_6621_OBJ_TYPE_TEMPER = 4;// temperature
	public final static int ERR_6621_OBJ_TYPE_TEMPER_HI = 6;
	public final static int ERR_6621_OBJ_TYPE_TEMPER_LOW = 7;

	public final static int ERR_6621_TYPE_V_HI = 1;
	public final static int ERR_6621_TYPE_V_LOW = 2;
	public final static int ERR_6621_TYPE_A_HI = 3;
	public final static int ERR_6621_TYPE_A_RATE_HI = 4;
	public final static int ERR_6621_TYPE_A_RATE_LOW = 5;

	public static String getErrDesp( Context con,DevErrItem err){
		String str = "";
		if(err == null){
			return str;
		}
		Resources res = con.getResources();
		switch(err.err_type){
		case ERR_6621_TYPE_V_HI:
			str = res.getString(R.string.err_6621_type_v_hi);
			// Integer division drops the fraction, so 23050 gives "230V".
			str += " "+err.err_data/100+"V";
			break;
		case ERR_6621_TYPE_V_LOW:
			str = res.getString(R.string.err_6621_type_v_low);
			str += " "+err.err_data/100+"V";
			break;
		case ERR_6621_TYPE_A_HI:
			str = res.getString(R.string.err_6621_type_a_hi);
			// Float division keeps decimals, so 1500 gives "1.5A".
			str += " "+err.err_data/1000.0f+"A";
			break;
		case ERR_6621_TYPE_A_RATE_HI:
			str = res.getString(R.string.err_6621_type_a_rate_hi);
			// Integer division by 100 again, so 5000 gives "50HZ".
			str += " "+err.err_data/100+"HZ";
			break;
		case ERR_6621_TYPE_A_RATE_LOW:
			str = res.getString(R.string.err_6621_type_a_rate_low);
			str += " "+err.err_data/100+"HZ";
			break;
		// The literal cases 6 and 7 read err_type with the same values as the temperature object
		// constants above.
		case 6:
			str = res.getString(R.string.err_6621_type_temper_hi);
			// Tenths of a degree are truncated to whole degrees, so 365 gives 36. The value is
			// then converted for display and given its unit before it replaces each X in the
			// message.
			int temp = err.err_data/10;
			temp = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), temp);
			String tempFormat = String.valueOf(temp) + MyUtils.getTempUintString(CLibApplication.getAppContext());
			str = str.replaceAll("X", tempFormat);
			break;
		case 7:
			str = res.getString(R.string.err_6621_type_temper_low);
			int temp1 = err.err_data/10;
			temp1 = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), temp1);
			String tempFormat1 = String.valueOf(temp1) + MyUtils.getTempUintString(CLibApplication.getAppContext());
			str = str.replaceAll("X", tempFormat1);
			break;
		}
		return str;
	}
	public static String getErrTypeDesp(Context con,DevErrItem err){
		String str = "";
		if(err == null){
			return str;
		}
		Resources res = con.getResources();
		// Only voltage, current, rate and temperature objects have names, so the high and low
		// temperature object types fall through to an empty string.
		switch(err.err_obj_type){
		case ERR_6621_OBJ_TYPE_V:
			str = res.getString(R.string.pdc_jcx_ele_v);
			break;
		case ERR_6621_OBJ_TYPE_A:
			str = res.getString(R.string.pdc_jcx_ele_a);
			break;
		case ERR_6621_OBJ_TYPE_A_RATE:
			str = res.getString(R.string.pdc_jcx_rate);
			break;
		case ERR_6621_OBJ_TYPE_TEMPER:
			str = res.getString(R.string.tmc_jnb_temp);
			break;
		}
		return str;
	}
}
