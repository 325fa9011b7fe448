/*
 * Serializable per-number log record; PhoneLogManager writes its whole list of these records to
 * object.ser.
 */
package com.norbemex.callback.lib.DB;

import java.io.Serializable;

public class PhoneLogItem implements Serializable{
	public String phoneNumber;
	public long lasttime;
	public int mode;
	public long duration;
	public long total_duration;
	public long first_regtime;
	public int state;
	public String Json_extend;
	
}
