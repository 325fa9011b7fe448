/*
 * Integer codes for a call's state, kept in PhoneLogItem.state and tested by PhoneLogManager's
 * list filters.
 */
package com.norbemex.callback.lib.DB;

public class CALLSTATUS {
	public final static int HIDDEN = -9998;
	public final static int NOHISTORY = -9999;
	public final static int INCOMMING = 1;
	public final static int OUTGOIING = 2;
	public final static int MISSED = 3;
	public final static int REJECT = 4;

}
