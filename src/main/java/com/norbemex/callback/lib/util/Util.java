/*
 * Static helpers for a call-logging app. They keep the call and alarm state in one
 * SharedPreferences file, look up contacts by phone number through ContactsContract, and format
 * elapsed times and durations as text. They also schedule and cancel two daily alarms and post or
 * clear call notifications. Per-number notes are stored as private files named after the number.
 * callNotification ties these together: it resolves a display name from contacts or from a saved
 * note, ensures the channel exists, then posts a notification whose actions reopen MainActivity
 * with the number attached.
 */
package com.norbemex.callback.lib.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.norbemex.callback.CallogActivity;
import com.norbemex.callback.MainActivity;
import com.norbemex.callback.R;
import com.norbemex.callback.lib.EventManager.AlarmReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {
    /**
     * Name of the single SharedPreferences file that holds both the call-state int and the
     * alarm-state boolean; the two keys below are entries inside it.
     */
    public final static String PREFER = "PREFER";
    public final static String STATE_PREFER = "CALL_STATE_PREFER";
    public final static String ALARM_PREFER = "ALARM_STATE_PREFER";
    /**
     * Notification IDs passed to NotificationManager.notify and cancel; posting again with an ID
     * replaces the notification already shown under it, so ReceivedCallNoti3 and callNotification
     * replace each other because both use NOTI_CALLBACK3.
     */
    static final int NOTI_CALLBACK = 80911;
    static final int NOTI_CALLBACK2 = 80912;
    static final int NOTI_CALLBACK3 = 80913;
    static final int NOTI_CALLBACK4 = 80913;

    /**
     * commit writes synchronously, so a GetCallState call made right after this returns the new
     * value.
     */
    public static void SaveCallState(Context mContext, int state) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(STATE_PREFER, state);
        editor.commit();
    }

    /**
     * Defaults to true, so alarms count as enabled until SaveAlarmState(false) has been called.
     */
    public static boolean GetAlarmState(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFER, Context.MODE_PRIVATE);
        return pref.getBoolean(ALARM_PREFER, true);
    }

    public static void SaveAlarmState(Context mContext, boolean state) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(ALARM_PREFER, state);
        editor.commit();
    }

    /**
     * Returns -1 when no state has ever been saved, which callers can tell apart from any stored
     * state.
     */
    public static int GetCallState(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFER, Context.MODE_PRIVATE);
        return pref.getInt(STATE_PREFER, -1);
    }

    /**
     * Returns the DISPLAY_NAME of the first PhoneLookup row for the number, or "" for a null or
     * empty number, a null cursor or no match; callers such as SaveNumberInfo and GetNumberInfo
     * treat a non-empty result as "this number is a saved contact".
     */
    public static String getContactDisplayNameByNumber(Context mContext, String number) {
        if (number == null) return "";
        if (number.equals("")) return "";

        // Uri.encode escapes characters such as '+' or '#' so the number survives as one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "";
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor contactLookup = mContext.getContentResolver().query(uri, projection, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToFirst();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (contactLookup != null) contactLookup.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Same lookup as getContactDisplayNameByNumber but returns the contact _ID as a string, or ""
     * when nothing matches; that id is the form getPhotoUriFromID expects.
     */
    public static String getContactIDByNumber(Context mContext, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String id = "";
        String[] projection = new String[] { ContactsContract.PhoneLookup._ID };
        Cursor contactLookup = mContext.getContentResolver().query(uri, projection, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToFirst();
                id = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }
            if (contactLookup != null) contactLookup.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the matched contact's last-updated timestamp (epoch milliseconds) read as a string,
     * or "" when there is no match.
     */
    public static String getContactTimeByNumber(Context mContext, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String time = "";
        String[] projection = new String[] { ContactsContract.PhoneLookup.CONTACT_LAST_UPDATED_TIMESTAMP };
        Cursor contactLookup = mContext.getContentResolver().query(uri, projection, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToFirst();
                time = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_LAST_UPDATED_TIMESTAMP));
            }
            if (contactLookup != null) contactLookup.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns the contact's photo URI only when a photo Data row exists for the id; otherwise, or
     * if the query throws, returns null. contactId must be a numeric string, as from
     * getContactIDByNumber, because it is parsed as a long once the check passes.
     */
    public static Uri getPhotoUriFromID(Context mContext, String contactId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{contactId}, null);

            // A null cursor means the provider could not be queried, so no photo can be confirmed.
            if (cursor == null) {
                return null;
            }
            // No photo row for this contact, so there is nothing for the photo directory to serve.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.close();

        // Builds the contact URI plus its photo directory, e.g. id "42" gives the Contacts content
        // URI followed by "/42/photo".
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Formats the time elapsed since the epoch-millisecond value as day, hour and minute parts,
     * each with its unit suffix, leaving zero parts out. For 50 minutes elapsed: hour 0, min 50,
     * oDay 0, giving just the minutes part. For 25 h 1 min: hour 25 becomes oDay 1 and hour 1, and
     * the minutes are dropped because a whole day has passed.
     */
    public static String getPassedTime(long time) {
        Date d = new Date(time);
        Calendar currentTime = Calendar.getInstance();
        Calendar settingTime = Calendar.getInstance();
        settingTime.setTime(d);
        long hour = (currentTime.getTimeInMillis() - settingTime.getTimeInMillis()) / 1000 / 60 / 60;
        // Total whole minutes since the time; only min % 60 is shown, and only when less than a
        // day has elapsed.
        long min = (currentTime.getTimeInMillis() - settingTime.getTimeInMillis()) / 1000 / 60;
        long oDay = hour / 24;
        hour = hour % 24;

        String day = (oDay == 0 ? "" : Long.toString(oDay) + "일 ");
        String ho = (hour == 0 ? "" : Long.toString(hour) + "시간 ");
        String mi = (oDay == 0 ? Long.toString(min % 60) + "분" : "");
        return day + ho + mi;
    }

    /**
     * True once at least 21 whole days (504 hours) have passed since the given epoch-millisecond
     * time; integer division means 20 days 23 hours still returns false.
     */
    public static boolean getWarningTime(long time) {
        Date d = new Date(time);
        Calendar currentTime = Calendar.getInstance();
        Calendar settingTime = Calendar.getInstance();
        settingTime.setTime(d);
        long hour = (currentTime.getTimeInMillis() - settingTime.getTimeInMillis()) / 1000 / 60 / 60;
        long oDay = hour / 24;

        return oDay >= 21;
    }

    /**
     * Splits a duration in seconds into days, hours, minutes and seconds. Example 3725 s: hour 1,
     * min 62 % 60 = 2, oDay 0, sec % 60 = 5, so the hour, minute and second parts are joined. Day,
     * hour and minute parts are omitted when zero, but the seconds part is always present, even
     * for 0.
     */
    public static String getDurationTime(long sec) {
        long hour = sec / 60 / 60;
        long min = sec / 60;
        long oDay = hour / 24;
        hour = hour % 24;
        min = min % 60;

        String day = (oDay == 0 ? "" : Long.toString(oDay) + "일 ");
        String ho = (hour == 0 ? "" : Long.toString(hour) + "시간 ");
        String mi = (min == 0 ? "" : Long.toString(min) + "분");
        String ss = Long.toString(sec % 60) + "초";
        return day + ho + mi + ss;
    }

    /**
     * Returns the versionName of this app's own package from PackageManager.
     */
    public static String getAppVersion(Context mContext) {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }

    /**
     * A single 100 ms pulse through the system Vibrator service.
     */
    public static void VibratorForCall(Context mContext) {
        Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(100);
    }

    /**
     * Schedules the TIMEALARM broadcast every day at hour:min local time with RTC_WAKEUP, so the
     * device wakes for it. Calling it again replaces the earlier schedule, because the
     * PendingIntent matches and FLAG_UPDATE_CURRENT reuses it.
     */
    public static void alarm_on(Context context, int hour, int min) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmReceiver.TIMEALARM);
        // Request code 0 is shared with alarm2_on; the two alarms stay separate PendingIntents
        // because their Intent actions differ.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Starts from today's date with the requested hour and minute, seconds and milliseconds
        // zeroed, so the first trigger falls exactly on the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 이미 지난 시간을 지정했다면 다음날 같은 시간으로 설정
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);

        // After the first trigger it repeats every INTERVAL_DAY (24 h) from that point.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pi);

    }

    /**
     * Same scheduling as alarm_on, but for the TIMEALARM2 action, so both daily alarms can be
     * active at once.
     */
    public static void alarm2_on(Context context, int hour, int min) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmReceiver.TIMEALARM2);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 이미 지난 시간을 지정했다면 다음날 같은 시간으로 설정
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);

        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pi);
    }

    /**
     * Rebuilds an Intent with the same action and request code so getBroadcast returns the
     * PendingIntent matching the one alarm_on registered, and AlarmManager.cancel removes that
     * alarm.
     */
    public static void alarm_off(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmReceiver.TIMEALARM);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pi);
    }

    /**
     * Cancels only the TIMEALARM2 alarm, matched by its action the same way as alarm_off.
     */
    public static void alarm2_off(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmReceiver.TIMEALARM2);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pi);
    }

    /**
     * Clears the three known call notifications, then posts one under NOTI_CALLBACK that opens
     * MainActivity when tapped.
     */
    public static void ReceivedCallNoti(Context mContext, String title, String number) {
        removeNoti(mContext);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(mContext, MainActivity.class);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this request code and intent
        // before creating a new one.
        PendingIntent startIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder notiBuilder = new Notification.Builder(mContext);
        notiBuilder.setAutoCancel(false);
        notiBuilder.setTicker(title);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(number);
        notiBuilder.setSmallIcon(R.drawable.ic_callback);
        notiBuilder.setContentIntent(startIntent);
        notiBuilder.setOngoing(false);
        notiBuilder.build();
        Notification myNotification = notiBuilder.getNotification();

        notificationManager.notify(NOTI_CALLBACK, myNotification);
    }

    /**
     * Delegates to CustomNotification with the NOTI_CALLBACK2 id on API 14 and later; any
     * exception it throws is swallowed, so failure is silent.
     */
    public static void AddNotification(Context mContext, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                new CustomNotification(mContext, NOTI_CALLBACK2, title);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like ReceivedCallNoti, but tapping opens CallogActivity, with the number and name in the
     * "number" and "name" extras.
     */
    public static void ReceivedCallNoti3(Context mContext, String title, String number) {
        removeNoti(mContext);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(mContext, CallogActivity.class);
        notifyIntent.putExtra("number", number);
        notifyIntent.putExtra("name", title);
        PendingIntent startIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder notiBuilder = new Notification.Builder(mContext);
        notiBuilder.setAutoCancel(false);
        notiBuilder.setTicker("모르는 전화");
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(number);
        notiBuilder.setSmallIcon(R.drawable.ic_callback);
        notiBuilder.setContentIntent(startIntent);
        notiBuilder.setOngoing(false);
        notiBuilder.build();
        Notification myNotification = notiBuilder.getNotification();

        notificationManager.notify(NOTI_CALLBACK3, myNotification);
    }

    /**
     * Title priority: a non-blank saved note from GetNumberInfo, else the contact name, else the
     * raw number. GetNumberInfo returns null for numbers that now belong to a contact, so notes
     * only rename unknown callers. Example: contact "Kim" for number N gives the title "Kim(N)";
     * an unknown number with no note gives just N.
     */
    public static void callNotification(Context cntxt, String num) {
        String name = getContactDisplayNameByNumber(cntxt, num);
        if (name.length() < 1) name = num;
        String niname = GetNumberInfo(cntxt, num);
        if (niname != null)
            if (!niname.trim().equals("")) name = niname;
        Intent intent = new Intent(cntxt, MainActivity.class);
        // The launch action lets MainActivity tell a plain tap apart from the call and search
        // buttons, which carry their own actions.
        intent.setAction(ACTION_LAUNCH);
        PendingIntent pendingIntent = PendingIntent.getActivity(cntxt, 1, intent, 0);
        String title = name.equals(num) ? num : name + "(" + num + ")";
        // The body is the current local time in month/day hour:minute:second form.
        String body = new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        // The channel must exist before a notification is posted to CHANELID on Android O and
        // later; creating it each time is harmless because an existing channel is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelOVerOREO(cntxt);
        }

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(cntxt, CHANELID)
                .setSmallIcon(R.drawable.ic_callback)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent);

        // Both buttons reopen MainActivity; see generateAction for how the number travels with
        // each.
        notificationBuilder.addAction(generateAction(cntxt,
                android.R.drawable.ic_menu_call,
                "전화걸기",
                ACTION_CALL,
                num));

        notificationBuilder.addAction(generateAction(cntxt,
                android.R.drawable.ic_menu_search,
                "전화검색",
                ACTION_SEARCH,
                num));

        NotificationManager notificationManager = (NotificationManager) cntxt.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTI_CALLBACK3 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Channel id and user-visible channel name; the id must match the one passed to
     * NotificationCompat.Builder in callNotification.
     */
    public static String CHANELID = "99991";
    public static String CHANELNAME = "통화노트";

    // Creates the notification channel on Android O and later
    public static void createChannelOVerOREO(Context cntxt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Get a notification manager to create and send notifications
            NotificationManager notificationManager =
                    (NotificationManager) cntxt.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the notification channel
            NotificationChannel channel =
                    new NotificationChannel(CHANELID,
                            CHANELNAME,
                            NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel
            channel.setDescription("channel description");
            // Lights, green colour, vibration pattern and private lock-screen visibility only
            // apply when the channel is first created; the system ignores later changes to these
            // for an existing id.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Intent actions MainActivity receives from the notification: a plain tap, the call button and
     * the search button.
     */
    public static final String ACTION_LAUNCH = "action_launch";
    public static final String ACTION_CALL = "action_call";
    public static final String ACTION_SEARCH = "action_search";
    /**
     * Extra key under which generateAction stores which action fired; the number is stored under
     * that action's own name.
     */
    public static final String ACTION_WHITCH = "action_whitch";

    /**
     * Builds a notification button that opens MainActivity with the action set both as the Intent
     * action and as the ACTION_WHITCH extra, and the number stored under the action name. A reader
     * gets the action from ACTION_WHITCH, then the number with getStringExtra(action).
     */
    public static NotificationCompat.Action generateAction(Context context, int icon,
                                                           String title, String actname, String number) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(actname);
        intent.putExtra(ACTION_WHITCH, actname);
        intent.putExtra(actname, number);
        // All buttons use request code 1, but their different actions keep their PendingIntents
        // distinct; FLAG_UPDATE_CURRENT refreshes the number extra if one already exists.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Cancels the notification ids this class posts with; cancelling an id with nothing showing
     * does nothing.
     */
    public static void removeNoti(Context mContext) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTI_CALLBACK);
        notificationManager.cancel(NOTI_CALLBACK2);
        notificationManager.cancel(NOTI_CALLBACK3);
    }

    /**
     * Opens the device calendar's insert screen pre-filled with the title, so the user confirms
     * the event there.
     */
    public static void AddEventToCalender(Context mContext, String title) {
        Calendar cal = Calendar.getInstance();
        // The event begins one hour from now and ends two hours from now.
        long beginAt = cal.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS;
        long endAt = beginAt + DateUtils.HOUR_IN_MILLIS;
        // API 14 and later use the CalendarContract insert intent; older versions fall back to the
        // legacy event edit intent with all-day and yearly-repeat extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent i = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginAt)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endAt)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // NEW_TASK is required because the context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else {
            Intent it = new Intent(Intent.ACTION_EDIT);

            it.setType("vnd.android.cursor.item/event");
            it.putExtra("beginTime", beginAt);
            it.putExtra("allDay", true);
            it.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
            it.putExtra("endTime", endAt);
            it.putExtra("title", title);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(it);
        }
    }

    /**
     * Stores a note for a number as a private file named after the number, replacing any earlier
     * content. The note is deleted instead when info is blank or the number already belongs to a
     * contact, so notes exist only for unknown numbers. A null info throws inside the try and is
     * only logged.
     */
    public static void SaveNumberInfo(Context mContext, String number, String info) {
        try {
            String name = getContactDisplayNameByNumber(mContext, number);
            if (info.trim().equals("") || !name.equals("")) {
                File dir = mContext.getFilesDir();
                File file = new File(dir, number);
                file.delete();
            } else {
                FileOutputStream outputStream;
                outputStream = mContext.openFileOutput(number, Context.MODE_PRIVATE);
                outputStream.write(info.getBytes());
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the note saved by SaveNumberInfo, or null when there is no file or reading fails.
     * Lines are joined without separators, so a multi-line note comes back as one line.
     */
    public static String GetNumberInfo(Context mContext, String number) {
        try {
            FileInputStream inputStream = mContext.openFileInput(number);
            InputStreamReader InputRead = new InputStreamReader(inputStream);

            StringBuilder s = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(InputRead);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                s.append(line);
            }
            bufferedReader.close();
            // If the number has since become a contact, the note is deleted and null is returned,
            // so the contact name takes precedence in callNotification.
            String name = getContactDisplayNameByNumber(mContext, number);
            if (!name.equals("")) {
                SaveNumberInfo(mContext, number, "");
                return null;
            }
            return s.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Separate "_ext" note per number, deleted only when info is blank; unlike SaveNumberInfo it
     * is kept even when the number matches a contact.
     */
    public static void SaveNumberInfoExt(Context mContext, String number, String info) {
        try {
            if (info.trim().equals("")) {
                File dir = mContext.getFilesDir();
                File file = new File(dir, number + "_ext");
                file.delete();
            } else {
                FileOutputStream outputStream;
                outputStream = mContext.openFileOutput(number + "_ext", Context.MODE_PRIVATE);
                outputStream.write(info.getBytes());
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "_ext" note the same way GetNumberInfo reads the main note, with lines joined, but
     * with no contact check; returns null when absent.
     */
    public static String GetNumberInfoExt(Context mContext, String number) {
        try {
            FileInputStream inputStream = mContext.openFileInput(number + "_ext");
            InputStreamReader InputRead = new InputStreamReader(inputStream);

            StringBuilder s = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(InputRead);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                s.append(line);
            }
            bufferedReader.close();
            return s.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every file name in the app's files directory, which includes both plain number files
     * and "_ext" files, so callers must tell them apart; returns null on error.
     */
    public static String[] getNumberFileList(Context mContext) {
        try {
            File dir = mContext.getFilesDir();
            return dir.list();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Accepts an optional sign, optional digits, an optional dot and at least one trailing digit,
     * so "12", "-3.5" and ".5" match, but "3." and "" do not.
     */
    public static boolean isInteger(String s) {
        return s.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Removes spaces, dashes and parentheses, e.g. "(01) 234-56" becomes "0123456"; other
     * characters such as '+' are kept.
     */
    public static String stripEscape(String num) {
        num = num.replace(" ", "");
        num = num.replace("-", "");
        num = num.replace(")", "");
        num = num.replace("(", "");
        return num;
    }
}
