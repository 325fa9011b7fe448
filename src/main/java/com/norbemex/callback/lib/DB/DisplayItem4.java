/*
 * Pairs a number string with a memo string; fields only, no logic.
 */
package com.norbemex.callback.lib.DB;

public class DisplayItem4 {
	public String sNumber;
	public String sMemo;
}
