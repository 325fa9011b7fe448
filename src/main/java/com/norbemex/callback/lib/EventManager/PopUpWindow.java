/*
 * Shows and removes one overlay window that carries a caller's name and memo during an incoming
 * call. A shared instance holds the context, window manager, inflated view and auto-close timer,
 * and start must run first because it sets the context the later steps use. start decides whether
 * anything appears, StartPopupWindow swaps in a fresh view that closes when tapped, and setUpUI
 * fills the text and schedules removal after 30 * 1000 = 30000 ms.
 */
package com.norbemex.callback.lib.EventManager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.callback.R;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class PopUpWindow
{
    /**
     * Created lazily by getInstance and used by RecentlyService both to show and to close the
     * popup.
     */
    public static PopUpWindow instance = null;

    WindowManager windowManager;
    private Timer mTimer;
    private TimerTask mTask;
    public String sContactName = null;

    public Context ctx = null;

    public static PopUpWindow getInstance() {

        if( instance == null ) {
            instance = new PopUpWindow();
        }

        return instance;
    }

    public void start(Context ctx, String number, String contactName, String extInfo ) {

        this.ctx = ctx;
        sContactName = Util.getContactDisplayNameByNumber( ctx, number);

        // A non-empty contact name with no extra info removes any shown popup, and otherwise a
        // non-null contactName or extInfo shows one. For example, with contactName null, extInfo
        // "memo" and a known contact, the first two branches are skipped and the popup is titled
        // with sContactName.
        if( !sContactName.equals( "" ) && extInfo == null ) {
            RemoveMenuWindow();
            // 연락처에 연락처가 있고 추가데이터가 없다면 그냥 넘어가자.
        }
        else if ( contactName != null ) { // 추가정보 있는값
            RingWithMemo( contactName, extInfo );
        }
        else {
            if ( extInfo != null ) {// 메모가 있는경우..
                RingWithMemo( contactName, extInfo );
            }
            else {

                // With neither a name nor a memo, no popup is shown and only the log manager
                // instance is obtained.
                PhoneLogManager.getInstance(this.ctx);
            }
        }
    }

    /**
     * API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older versions use
     * TYPE_PHONE.
     */
    private int getWindowSpecialType()
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public void StartPopupWindow( String name, String memo )
    {
        RemoveMenuWindow();

        try{
            // The window is full width and content height, is not focusable so key input stays
            // with the windows behind it, and is translucent so the layout's transparency shows.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    getWindowSpecialType(),
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.CENTER_VERTICAL;
            params.x = 0;
            params.y = 0;

            LayoutInflater layoutInflater
                    = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            popupView = (LinearLayout)layoutInflater.inflate(R.layout.calltoast, null);

            windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(popupView, params);

            try { // 혹시 예외 발생대비
                popupView.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Lifting a finger anywhere on the popup closes it, and returning false
                        // leaves the event unconsumed.
                        if ( event.getAction() == MotionEvent.ACTION_UP ) {
                            RemoveMenuWindow();
                        }
                        return false;
                    }
                });
            } catch ( Exception ee ) { }

            setUpUI( name, memo );
        }catch(Exception e) { e.printStackTrace(); }
    }

    public void RemoveMenuWindow()
    {
        // popupView keeps its reference after removal, so a later call tries removeView again and
        // the resulting exception is ignored.
        if ( popupView != null ) {
            try { windowManager.removeView(popupView); } catch (Exception e) { }
        }
    }

    LinearLayout popupView = null;

    public void setUpUI( String name, String memo )
    {
        TextView shownMemo = (TextView) popupView.findViewById(R.id.txtMemo);
        shownMemo.setText( memo );

        TextView txtName = (TextView) popupView.findViewById(R.id.txtName);
        // A null name falls back to the contact name that start looked up.
        txtName.setText( name!=null?name:sContactName );

        mTask = new TimerTask(){
            @Override
            public void run() {
                RemoveMenuWindow();
            }
        };

        // The earlier popup's timer is cancelled, so it cannot close this one.
        if ( mTimer != null ) mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule ( mTask, 30 * 1000 );
    }

    void RingWithMemo( final String contactName, final String extInfo ) {

        StartPopupWindow( contactName, extInfo );
    }
}
