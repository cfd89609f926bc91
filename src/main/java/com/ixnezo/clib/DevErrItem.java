package com.ixnezo.clib;

/**
 * A device fault: err_type (Get6621ErrDesp.ERR_6621_TYPE_*), err_obj_type and the measured err_data.
 */
public class DevErrItem {
	public int err_type;
	public int err_obj_type;
	public int err_data;
}
