/*
 * Registers three subtype-30 device types in wuDevs, telling them apart by extension type:
 * RFGWDev, RFGWS3Dev and HutlonDev.
 */
package com.ixnezo.devtype;

public class WuJiaTypeHelper extends DevTypeHelper{


	public WuJiaTypeHelper()
	  {
	  {
	    // RF网关，子类型30，扩展类型1、2
	    int subtype[] = { 30 };
	    int extType[][] = { { 1, 2 } };
	    RFGWDev rf_gws_dev = new RFGWDev(subtype, extType, null);
	    wuDevs.add(rf_gws_dev);
	  }
	  {
	    // RF网关S3，子类型30，扩展类型3
	    int subtype[] = { 30 };
	    int extType[][] = { { 3 } };
	    RFGWDev rf_gws_dev = new RFGWS3Dev(subtype, extType, null);
	    wuDevs.add(rf_gws_dev);
	  }
	  {
		int subtype[] = { 30 };
	    int extType[][] = { { 49 } };
	    HutlonDev hutlonDev = new HutlonDev(subtype, extType, null);
	    wuDevs.add(hutlonDev);
	  }


	  }

  /**
   * Left empty: no configuration beyond the types registered in the constructor.
   */
  @Override
  public void setConfig() {
  }



}
