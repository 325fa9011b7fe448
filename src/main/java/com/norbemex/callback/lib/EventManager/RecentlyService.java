/*
 * Follows the phone's call state and reacts to each change for as long as the service runs. The
 * first start registers a listener, and every start stores its intent, which later supplies the
 * number for the missed-call notification. Ringing shows the caller popup, answering closes it,
 * and a return to idle posts a notification, logs the call with a status and closes the popup.
 */
package com.norbemex.callback.lib.EventManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.DB.ITEMMODE;
import com.norbemex.callback.lib.DB.PhoneLogItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import java.util.Date;

public class RecentlyService extends Service {

    PhoneStateRead phoneListener = null;
    Intent startIntent = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent leaves startIntent and the listener as they were.
        if ( intent == null )
            return super.onStartCommand(intent, flags, startId);

        // This is replaced on each start, so notiReceivedNumber uses the number from the latest
        // CallReceiver broadcast rather than the listener's incomingNumber.
        startIntent = intent;

        // Registered once. Later starts only replace startIntent, so events are not delivered
        // twice.
        if( phoneListener == null ) {
            phoneListener = new PhoneStateRead();

            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // 통화(전화) 상태 수신기 등록
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    class PhoneStateRead extends PhoneStateListener {
        /**
         * Starts at CALL_STATE_IDLE. Only the OFFHOOK and RINGING branches change it.
         */
        int mLastState = TelephonyManager.CALL_STATE_IDLE;

        // 상태변경시 리스너에 의해 호출되는 메소드
        @Override
        public void onCallStateChanged(int callState, String incomingNumber) {
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                {
                    int modeCode = CALLSTATUS.INCOMMING;
                    // REJECT marks a call that rang and went idle without being answered;
                    // otherwise INCOMMING.
                    if ( mLastState == TelephonyManager.CALL_STATE_RINGING ) modeCode = CALLSTATUS.REJECT; // rang without being answered
                    // On every return to idle, the notification, the log entry and the popup
                    // removal happen in this order.
                    notiReceivedNumber();
                    saveTELNumberInfo( modeCode, incomingNumber);
                    closePopupWindow();
                } break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // Answering overwrites RINGING, so a ringing, offhook, idle sequence logs
                    // INCOMMING, while ringing followed directly by idle logs REJECT.
                    mLastState = TelephonyManager.CALL_STATE_OFFHOOK ;
                    closePopupWindow();
                } break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    popUpNumberInfo( incomingNumber );
                    mLastState = TelephonyManager.CALL_STATE_RINGING;
                }
            }
        }

        private void closePopupWindow() {
            PopUpWindow.getInstance().RemoveMenuWindow();
        }

        public void popUpNumberInfo( String  num ) {

            // Nothing is shown when the alarm setting is off or the number is null.
            if( !Util.GetAlarmState( getApplication() ) ) return ;
            if( num == null ) return ;

            String contactName = Util.GetNumberInfo( getApplication(), num );
            String extInfo = Util.GetNumberInfoExt( getApplication(), num );

            // start decides from contactName and extInfo whether a popup appears at all.
            PopUpWindow.getInstance().start( getApplicationContext(), num, contactName, extInfo );
        }

        public void saveTELNumberInfo( int resource_mode, String incoming_tel_number ) {

            PhoneLogManager instance = PhoneLogManager.getInstance(getApplicationContext());

            // get phone numbers.
            instance.getPhoneNumbers();

            PhoneLogItem newPhoneLogItem = new PhoneLogItem();
            // The entry records the current time in epoch milliseconds as lasttime, with both
            // durations at zero and first_regtime set to -1.
            newPhoneLogItem.first_regtime = -1L;
            newPhoneLogItem.phoneNumber = incoming_tel_number;
            newPhoneLogItem.state = resource_mode;
            newPhoneLogItem.lasttime = (new Date()).getTime();
            newPhoneLogItem.duration = 0L;
            newPhoneLogItem.total_duration = 0L;
            newPhoneLogItem.mode = ITEMMODE.VISIBLE;

            // A failed save is printed and dropped, but the item has still been put into the
            // manager.
            instance.put( newPhoneLogItem );
            try{
                instance.SaveData();
            }catch( Exception e ) { e.printStackTrace(); }
        }
    }

    private void notiReceivedNumber() {

        if( !Util.GetAlarmState( getApplication() ) )
            return ;

        // Reads the number that CallReceiver stored under CallReceiver.NUMBER in the latest start
        // intent.
        String incoming_tel_number = startIntent.getStringExtra( CallReceiver.NUMBER );
        Util.callNotification(getApplicationContext(), incoming_tel_number);
    }
}
