/*
 * Plain holder that PhoneLogManager fills from each log entry when building its lists.
 */
package com.norbemex.callback.lib.DB;

public class DisplayItem {
	public String sName;
	public String sDesc;
	public String sPhoneNumber;
	public long duration;
	public long total_duration;
	public int state;
	public boolean bWarningTime;
}
