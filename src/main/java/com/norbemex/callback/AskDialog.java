/*
 * Shows a dimmed dialog with a title, an optional message and two image buttons, plus a separate
 * blocking progress spinner. onCreate builds the views and wires the buttons only once, so callers
 * must set the message before the dialog is first shown. EndProgress closes the spinner opened by
 * the most recent showProgress call.
 */
package com.norbemex.callback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class AskDialog extends Dialog
{
    String sName = null;
    String sNumber = null;
    String sMessage = null;
    ImageButton mLeftButton = null;
    ImageButton mRightButton = null;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private ProgressDialog pd = null;


    /**
     * Leaves both listeners null, so neither button gets a click handler.
     */
    public AskDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public AskDialog(Context context, String name, String number,
                     View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        sName = name;
        sNumber = number;
        mLeftClickListener = leftClickListener;
        mRightClickListener = rightClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.y = Gravity.CENTER_VERTICAL;
        // FLAG_DIM_BEHIND is what makes dimAmount take effect, and 0.2 darkens the screen behind
        // the dialog by a fifth.
        lpWindow.dimAmount = 0.2f;
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setAttributes(lpWindow);

        // Has to come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_dialog);

        setupUI();
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    public void setupUI() {
        TextView txt = (TextView) findViewById(R.id.txtTitle);
        txt.setText(sName);

        // sMessage is read only here, so calling SetMessage after onCreate has run changes nothing
        // on screen.
        if (sMessage != null) {
            txt = (TextView) findViewById(R.id.txtDesc);
            txt.setText(sMessage);
        }

        mLeftButton = (ImageButton) findViewById(R.id.imgSave);
        mRightButton = (ImageButton) findViewById(R.id.imgCancel);
    }

    private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // With only a left listener, the cancel button stays unwired. The number tag on the save
        // button lets its listener read the number from the clicked view.
        if (leftListener != null && rightListener != null) {
            mLeftButton.setOnClickListener(leftListener);
            mLeftButton.setTag(sNumber);
            mRightButton.setOnClickListener(rightListener);
        } else if (leftListener != null && rightListener == null) {
            mLeftButton.setOnClickListener(leftListener);
        }
    }

    public void SetMessage(String msg){
        sMessage = msg;
    }

    /**
     * Each call creates a new non-cancelable spinner and overwrites pd, so only the latest one can
     * be closed by EndProgress.
     */
    public void showProgress() {
        pd = new ProgressDialog(getContext());
        pd.setTitle("진행중...");
        pd.setMessage("잠시만 기다려주세요.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    public void EndProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }


}
