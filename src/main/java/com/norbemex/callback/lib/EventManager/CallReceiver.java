/*
 * Takes the incoming number from a phone-state broadcast and starts RecentlyService with it under
 * the NUMBER extra, and the service later reads it back from its stored start intent.
 */
package com.norbemex.callback.lib.EventManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver
{
    public static String NUMBER = "NUMBER";
    public static String MEMO = "MEMO";
    public static String MEMO2 = "MEMO2";

    private TelephonyManager tm = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 전화걸려왔을때 호출됨...
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Intent myIntent = new Intent( context, RecentlyService.class);

        myIntent.putExtra(NUMBER, number);
        // Any exception from starting the service is caught and dropped, so the number then
        // reaches nothing.
        try {
            context.startService( myIntent );
        }catch (Exception e) { }
    }
}
