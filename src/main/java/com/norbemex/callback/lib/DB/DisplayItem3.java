/*
 * Same fields as DisplayItem2 plus a number string, with no behaviour of its own.
 */
package com.norbemex.callback.lib.DB;

public class DisplayItem3 {
	public String sDay;
	public String sTime;
	public long duration;
	public int spec;
	public String sNumber;
}
