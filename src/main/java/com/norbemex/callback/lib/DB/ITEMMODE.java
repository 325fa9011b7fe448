/*
 * Visibility codes for PhoneLogItem.mode; PhoneLogManager's list builders skip entries marked
 * HIDDEN.
 */
package com.norbemex.callback.lib.DB;

public class ITEMMODE {
	public final static int VISIBLE = 0;
	public final static int HIDDEN = 1;

	public int mode;
}
