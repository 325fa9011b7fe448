/*
 * Posts a missed-call notification with a custom layout as soon as it is constructed, using
 * notiStyle as the notification id. The layout shows the caller's memo, contact name or bare
 * number, plus a button that starts HelperService to call that number. Tapping the notification
 * itself opens MainActivity.
 */
package com.norbemex.callback.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norbemex.callback.MainActivity;
import com.norbemex.callback.R;

public class CustomNotification extends Notification
{
    private Context ctx;
    private NotificationManager mNotificationManager;

    public CustomNotification( Context ctx, int notiStyle, String tagNumber )
    {
        this.ctx = ctx;
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        Notification notification = new Notification.Builder(ctx).getNotification();
        notification.when = when;
        notification.tickerText = "부재중 알림...";
        notification.icon = R.drawable.ic_callback;

        RemoteViews contentView  = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification );

        setListeners( contentView, tagNumber );

        notification.contentView = contentView;
        // FLAG_INSISTENT repeats the notification's sound until it is cancelled or the
        // notification shade is opened.
        notification.flags |= Notification.FLAG_INSISTENT;

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;

        // Posting again with the same notiStyle replaces the earlier notification.
        mNotificationManager.notify( notiStyle, notification );
    }

    public void setListeners(RemoteViews contentView, String tagNumber )
    {
        if( tagNumber != null ) {
            String name = Util.getContactDisplayNameByNumber( ctx, tagNumber );
            // The shown text is a non-blank memo, else the contact name, else the number. For
            // example, with no matching contact and a memo of "  ", the number is shown.
            if( name.equals("") ) name = tagNumber;
            String memo = Util.GetNumberInfo( ctx, tagNumber );
            if( memo != null && !memo.trim().equals("") ) {
                name = memo;
            }

            contentView.setTextViewText(R.id.txtCurNumber, name );
            contentView.setTextViewText(R.id.txtTitle, "부재중 전화입니다.");

            Intent myIntent = new Intent( ctx, HelperService.class );   // Call the PendingIntent
            myIntent.putExtra( "DO", "call" );
            myIntent.putExtra( "number", tagNumber );
            // Request code 2 with FLAG_CANCEL_CURRENT means the button always carries the most
            // recent number.
            contentView.setOnClickPendingIntent(R.id.btnShortCall, PendingIntent.getService( ctx, 2, myIntent, PendingIntent.FLAG_CANCEL_CURRENT ));
        }
    }
}
