/*
 * When the started intent's DO extra equals "call", starts a phone call to its number extra; any
 * other value only stops the service. The service cannot be bound.
 */
package com.norbemex.callback.lib.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Started by the call button of CustomNotification with DO=call and the number.
 */
public class HelperService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ("call".equals(intent.getStringExtra("DO"))) {
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + intent.getStringExtra("number")));
            // A Service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(call);
        }
        // stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
        // keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
