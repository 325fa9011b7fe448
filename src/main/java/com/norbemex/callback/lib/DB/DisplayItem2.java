/*
 * Plain public-field holder for a day, a time, a duration and a spec value.
 */
package com.norbemex.callback.lib.DB;

public class DisplayItem2 {
	public String sDay;
	public String sTime;
	public long duration;
	public int spec;
}
