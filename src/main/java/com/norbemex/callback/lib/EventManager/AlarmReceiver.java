/*
 * Dispatches received broadcasts by their action string, comparing it with the two alarm actions
 * declared here and with the system user-present action.
 */
package com.norbemex.callback.lib.EventManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * A sender must use exactly these action strings for onReceive to match one of its branches.
     */
    public final static String TIMEALARM = "com.norbemex.callback.timealarm";
    public final static String TIMEALARM2 = "com.norbemex.callback.timealarm2";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(TIMEALARM)) {

        } else if (action.equals(TIMEALARM2)) {

        } else if( action.equals(Intent.ACTION_USER_PRESENT) ){

        }
    }
}
