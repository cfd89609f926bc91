/*
 * Holds one RF lamp's state as public fields and passes the whole object to the native CLib calls
 * in setLightState. Callers fill the fields through the setters, and the getters and mode tests
 * read them back for display. Several fields change meaning with the mode. In layer modes, r holds
 * the layer, b and l hold the layer's cold value and light, and cold and action hold light and
 * cold. When advanceGroup and advanceHandles are both set, a send goes through the remote-control
 * call on gwHandle instead of the direct call.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import java.util.List;

public class RFLightState {
	
	public static final int RF_LIGHT_COLOR_BRIGHT = 0x00FFFFFF;
	public static final int RF_LIGHT_COLOR_READ = 0x00FFCD40;
	public static final int RF_LIGHT_COLOR_MOONLIGHT = 0x003949AB;
	public static final int RF_LIGHT_COLOR_WARM = 0x00F29311;
	public static final int RF_LIGHT_COLOR_COLD = 0x001DE9B6;
	public static final int RF_LIGHT_COLOR_CUTE = 0x00F06292;
	public static final int RF_LIGHT_INIT_VALUE = 100;
	public static final int RF_LIGHT_INIT_COLD_VALUE = 50;
	public static final int RF_NIGHT_MODE_VALUE = 1;
	public static final int RF_LIGHT_COLD_WARM = 0;
	public static final int RF_LIGHT_COLD_WHITE = 100;
	public static final int RF_LIGHT_COLD_NEUTER = 50;
	public static final int RF_LIGHT_COLD_MODE_LIGHT = 100;
	
	public static final int RF_LIGHT_ZHONGXING_MODEID = 9;
	public static final int RF_LIGHT_BRIGHT_MODEID = 10;
	public static final int RF_LIGHT_NIGHT_MODEID = 8;
	public static final int RF_LIGHT_WARM_MODEID = 11;
	public static final int RF_LIGHT_RGB_MODEID = 7;
	
	public static final int WC_LAYER_UPPER = 1;
	public static final int WC_LAYER_LOWER = 2;
	public static final int WC_LAYER_DOUBLE= 3;
	public static final int LIGHT_TYPE_WC_WITH_RGB = 1;
	/**双层大彩灯*/
	public static final int LIGHT_TYPE_WC_AND_RGB = 3;
	/**双层白灯*/
	public static final int LIGHT_TYPE_WC_LAYER = 4;
	/**调光调色遥控器*/
	public static final int LIGHT_TYPE_WC = 2;
	public static final int LIGHT_TYPE_RGB_ONLY = 64;
	public static final int LIGHT_TYPE_SMART_SWITCH = 5;
	public static final int LIGHT_TYPE_C_ONLY = 6;
	public static final int LIGHT_TYPE_C_OR_RGB = 7;
	
	public static final int LED_UI_WC_UPPER = 8;
	public static final int LED_UI_WC_LOWER = 9;
	public static final int LED_UI_WC_DOUBLE = 10;
	public static final int LED_UI_RGB = 11;
	public static final int LED_UI_SMART_SWITCH = 12;
	public static final int LED_UI_POWER_SWITCH = 13;
	public static final int LED_UI_C_ONLY = 14;
	
	public static final int MIN_LIGHT_OFFSET = 1;
	public static final int LED_FLGAS_USE_DA = 1;
	public static final int LED_FLAGS_DATA = 2;
	public static final int LED_FLAGS_POWER_FAULT = 4;
	
	
	
	/**
	 * In colour modes, r, g and b are 0-255 channels from setRGB, l is RGB brightness, cold is
	 * colour temperature and action is cold-light brightness, as toString labels them.
	 */
	public int r,g,b,l,cold,action;
	public int lamp_type;
	public boolean power;
	/**
	 * Only the bit of value 2 is read, by getDAStatus.
	 */
	public byte flag;
	public int modeId;
	public int ctrl_mode;
	public int remote_count;
	public RFLampRmtCtrlInfo[] r_info;
	public boolean is_support_rgb;
	public boolean is_support_color_temp;
	/**
	 * When this and advanceHandles are both non-null, isAdvLight is true and setLightState uses
	 * the remote-control path.
	 */
	public RFLampRmtCtrlInfo advanceGroup;
	public List<Long> advanceSns;
	public List<Integer> advanceHandles;
	public int gwHandle;
	public int value;
	
	/**
	 * Copies references, so both states then share the same lists and group object.
	 */
	public void setAdvance(RFLightState origin)
	{
		this.advanceGroup = origin.advanceGroup;
		this.advanceSns = origin.advanceSns;
		this.advanceHandles = origin.advanceHandles;
		this.gwHandle = origin.gwHandle;
		
	}
	
	public RFLightState(int type)
	{
		this.lamp_type = type;
		resetValues();
	}
	
	/**
	 * Restores full white at brightness 100 with cold 50, power on and mode 9; lamp_type and flag
	 * are kept.
	 */
	public void resetValues()
	{
		l = 100;
		this.r = 0xff;
		this.g = 0xff;
		this.b = 0xff;
		this.cold = 50;
		this.action = 100;
		this.power = true;
		this.modeId = RF_LIGHT_ZHONGXING_MODEID;
	}
	
	public void setDAStatus(boolean isOnline)
	{
		// Online writes 3 (bits 1 and 2) and offline writes 1, so getDAStatus then returns true or
		// false; any other bit, such as 4, is cleared.
		flag = (byte) (isOnline ? 3 : 1);
	}
	
	public boolean getDAStatus()
	{
		return (flag & 2) == 2;
	}
	
	public void setValues(int rgb,int light,int cold_value,int cold_cool)
	{
		// Defaults to mode id 7, the RGB mode.
		setValues(rgb, light, cold_value, 7, cold_cool);
	}
	
	/**
	 * Parameter r goes in as the packed colour for setRGB and g as brightness l; both are zeroed
	 * unless the lamp is LIGHT_TYPE_WC_AND_RGB and isRfLightColor is true, giving black with l 0.
	 */
	public void setNightMode(int r,int g,boolean isRfLightColor)
	{
		if (lamp_type != LIGHT_TYPE_WC_AND_RGB || !isRfLightColor) 
		{
			r = 0;
			g = 0;
		}
		setValues(r, g, RF_LIGHT_INIT_COLD_VALUE, 8, RF_NIGHT_MODE_VALUE);
		power = true;
	}
	
	/**
	 * Upper (1) gives b 0, l 0, cold 50, action 1; lower (2) gives b 50, l 1, cold 0, action 0;
	 * any other value, including 3, takes the last branch.
	 */
	public void setLayerNightMode(int layer)
	{
		this.r = layer;
		this.modeId = RF_LIGHT_NIGHT_MODEID;
		power = true;
		if (layer == WC_LAYER_UPPER) 
		{
			b = 0;
			l = 0;
			cold = 50;
			action = 1;
		}
		else if (layer == WC_LAYER_LOWER) 
		{
			b = 50;
			l = 1;
			cold = 0;
			action = 0;
		}
		else
		{
			b = 50;
			l = 1;
			cold = 50;
			action = 1;
		}
	}
	
	/**
	 * The stored field differs from the parameter name: light goes into cold, cold into action,
	 * and mode into r.
	 */
	public void setLayerValues(int mode,int light,int cold, int layer_cold,int layer_light)
	{
		this.r = mode;
		this.cold = light;
		this.action = cold;
		this.b = layer_cold;
		this.l = layer_light;
	}
	
	public void setValues(int rgb,int light,int cold_value,int rf_light_id,int cold_cool)
	{
		setRGB(rgb);
		this.l = light;
		this.cold = cold_value;
		this.modeId = rf_light_id;
		this.action = cold_cool;
	}
	
	/**
	 * The advanced path ignores hanlde and uses gwHandle; key_id is masked to its low two bits, so
	 * key 6 is sent as 2.
	 */
	public int setLightState(int hanlde)
	{
		int ret = 0;
		if (isAdvLight()) {
			ret = CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id, (byte) (advanceGroup.key_id & 0x3), this);
		} else {
			ret = CLib.ClRFLightState(hanlde, this);
		}
		return ret;
	}
	
	
	/**
	 * Alpha is dropped; 0x00102030 gives r 16, g 32, b 48.
	 */
	public void setRGB(int rgb)
	{
		r = Color.red(rgb);
		g = Color.green(rgb);
		b = Color.blue(rgb);
	}
	
	public int getRGB()
	{
		// Color.rgb sets alpha to 0xFF, so setRGB(0x00102030) reads back as 0xFF102030.
		return Color.rgb(r, g, b);
	}
	
	public int getCold()
	{
		return cold;
	}
	
	public int getRGBLight()
	{
		// A stored 0, as left by cleanLightStatus, is reported as 100.
		return l == 0 ? 100 : l;
	}
	
	public int getColdLight()
	{
		return (action == 0) ? 100 : action; 
	}
	
	public int getLayerCold()
	{
		return b; 
	}
	
	public int getLayerColdLight()
	{
		return getRGBLight(); 
	}

	public int getLightValues(int mode) {
		// Mode 0xFF selects the stored brightness, with 0 mapped to 100 and negatives to 1 (l -5
		// gives 1); any other mode is returned unchanged.
		return mode == 0xFF ? (l == 0 ? 100 : (l >= 1 ? l :1)) : mode;
				}

	public int getLayerMode() {
		// An r outside 1..3 falls back to the upper layer.
		return (r <= WC_LAYER_DOUBLE && r >= WC_LAYER_UPPER) ? r
				: WC_LAYER_UPPER;
	}
	
	/**
	 * Leaves cold, modeId, power and lamp_type as they are.
	 */
	public void cleanLightStatus()
	{
		r = 0;
		g = 0;
		b = 0;
		l = 0;
		action = 0;
	}
	
	
	public boolean isDataInvalid()
	{
		return lamp_type == 0;
	}
	
	/**
	 * Tests the argument, not the lamp_type field.
	 */
	public boolean isNotSupportRGBColor(int lamp_type) {
		return lamp_type == LIGHT_TYPE_WC || lamp_type == LIGHT_TYPE_WC_LAYER
				|| lamp_type == LIGHT_TYPE_SMART_SWITCH;
				}
	
	public boolean isRGBMode()
	{
		// Mode 0 and the fixed night, neutral, bright and warm modes are excluded, so 7, 1..6 and
		// any other id count as RGB.
		return modeId != RF_LIGHT_NIGHT_MODEID
				&&modeId != RF_LIGHT_ZHONGXING_MODEID
				&&modeId != RF_LIGHT_BRIGHT_MODEID
				&&modeId != RF_LIGHT_WARM_MODEID
				&&modeId != 0;
	}
	
	public boolean isStaticRGBMode()
	{
		// Narrows isRGBMode to ids 1..6 and 7.
		return isRGBMode() && ((modeId >= 1 && modeId <= 6) || modeId == RF_LIGHT_RGB_MODEID);
	}
	
	public boolean isRGBType()
	{
		return (lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB);
	}
	
	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("r=").append(r).append(",g=").append(g).append(",b=").append(b).append(",rgb_light=").append(l).append(",cold=").
			append(cold).append(",cold_light=").append(action).append(",mode_id=").append(modeId).append(",lamp_type=").append(lamp_type);
		return sBuffer.toString();
	}
	
	public RFLampRmtCtrlInfo isBigLight()
	{
		// Returns the first r_info entry whose isAdvanceKey is true, or null if there is none or
		// the array is null or empty.
		RFLampRmtCtrlInfo info = null;
		if (r_info != null && r_info.length > 0) 
		{
			for (RFLampRmtCtrlInfo data : r_info) 
			{
				if (data.isAdvanceKey()) 
				{
					info = data;
					break;
				}
			}
		}
		return info;
	}
	
	public boolean isAdvLight()
	{
		return advanceGroup != null && advanceHandles != null;
	}
	
	public int[] getAdvHandles()
	{
		// Null list gives null, and an empty list gives a zero-length array.
		int[] tmp = null;
		if (advanceHandles != null) {
			tmp = new int [advanceHandles.size()];
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = advanceHandles.get(i).intValue();
			}
		}
		return tmp;
	}
	
	public int getPageType()
	{
		return 0;
	}
	
	public boolean isScenceModeId()
	{
		// Unlike isRGBMode, id 0 counts as a scene and 7 does not.
		return modeId != RF_LIGHT_RGB_MODEID 
				&& modeId != RF_LIGHT_NIGHT_MODEID
				&& modeId != RF_LIGHT_ZHONGXING_MODEID
				&& modeId != RF_LIGHT_BRIGHT_MODEID
				&& modeId != RF_LIGHT_WARM_MODEID ;
	}
	
	public static RFLightState getRFLightStateBySlave(Slave slave)
	{
		RFLightState state = null;
		// Returns null for a null slave or when its private data is not an RFLightState; rfdev
		// itself is dereferenced without a check.
		if (slave != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState) 
		{
			state = (RFLightState) slave.rfdev.dev_priv_data;
		}
		return state;
	}
}
