/*
 * Shows a dimmed dialog with a name field, prefilled with the given name, and save and cancel
 * image buttons wired to listeners the caller supplies. The views are bound only when onCreate
 * runs on show. Because of this, GetName works only from a button listener or at some later point,
 * once edtName has been set.
 */
package com.norbemex.callback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class AskNameDialog extends Dialog
{
    Context ctx = null;
    String sName = null;
    String sNumber = null;
    String sMessage = null;

    EditText edtName = null;
    ImageButton mLeftButton = null;
    ImageButton mRightButton = null;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public AskNameDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ctx = context;
    }

    public AskNameDialog(Context context, String name, String number,
                     View.OnClickListener rightClickListener, View.OnClickListener leftClickListener ) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        ctx = context;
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
        lpWindow.dimAmount = 0.2f;
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setAttributes(lpWindow);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.askname_dialog);

        setupUI();
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    public void setupUI() {
        // Opens the soft keyboard together with the dialog so the name can be typed straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        edtName = (EditText) findViewById(R.id.edtName);
        edtName.setText(sName);

        mLeftButton = (ImageButton) findViewById(R.id.imgSave);
        mRightButton = (ImageButton) findViewById(R.id.imgCancel);
    }

    private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (leftListener != null && rightListener != null) {
            mLeftButton.setOnClickListener(leftListener);
            // The number goes on the save button as its tag, for listeners that read it from the
            // clicked view.
            mLeftButton.setTag(sNumber);
            mRightButton.setOnClickListener(rightListener);
        } else if (leftListener != null && rightListener == null) {
            mLeftButton.setOnClickListener(leftListener);
        }
    }

    /**
     * Returns the field's current text, which may be empty. It must not be called before the
     * dialog has been shown, because edtName is bound in onCreate.
     */
    public String GetName()
    {
        return edtName.getText().toString();
    }
}
