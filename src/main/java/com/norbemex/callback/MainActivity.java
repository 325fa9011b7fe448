/*
 * Sets up a title-less main screen, resets NavigationTool's back stack and shows tab 0. On a fresh
 * start it also asks for phone-state, contacts and call permissions on API 23 and up, and runs any
 * call or search action carried by the launch intent. Intents that reach the already running
 * activity go through onNewIntent to the same DoAction. Tab views carry their index as a string
 * tag, which OnTab turns into a displayView call that pushes a new fragment through
 * NavigationTool. Back presses pop that stack first and leave the activity only when nothing is
 * left.
 */
package com.norbemex.callback;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.norbemex.callback.lib.util.NavigationTool;
import com.norbemex.callback.lib.util.Util;

/**
 * The start. Shows Tab0 to Tab4 in frame_container through NavigationTool, and carries out the
 * call and search actions of the missed-call notification.
 */
public class MainActivity extends Activity
{
    /**
     * Set to the most recently created instance in onCreate and null until then; getActivity
     * returns it.
     */
    static MainActivity activity = null;

    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // A new screen starts a new back stack.
        NavigationTool.clear();
        displayView(0);

        // A recreated activity skips this block, so restoring state neither asks for permissions
        // again nor repeats the launch intent's call or search.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE }, 0);
            }
            DoAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        DoAction(intent);
    }

    /**
     * ACTION_WHITCH names the extra that holds the number (see Util.generateAction).
     */
    public void DoAction(Intent intent)
    {
        // The extra under ACTION_WHITCH names the action, and that same string is the key of the
        // extra with the number. For example, with Util.ACTION_CALL as the action and 01055556666
        // under that key, the activity starts ACTION_CALL with tel:01055556666.
        String which = intent.getStringExtra(Util.ACTION_WHITCH);
        if (which == null) return;
        String number = intent.getStringExtra(which);

        if (which.equals(Util.ACTION_CALL)) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else if (which.equals(Util.ACTION_SEARCH)) {
            // Uri.encode keeps characters such as + or spaces in the number from breaking the
            // query; digits pass through unchanged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(number))));
        }
    }

    public void displayView(int position)
    {
        Fragment fragment;
        // Every position other than 1 to 4, negatives included, falls to Tab0Fragment.
        switch (position) {
            case 1: fragment = new Tab1Fragment(); break;
            case 2: fragment = new Tab2Fragment(); break;
            case 3: fragment = new Tab3Fragment(); break;
            case 4: fragment = new Tab4Fragment(); break;
            default: fragment = new Tab0Fragment(); break;
        }
        // Each call pushes a new fragment, so going from tab 3 to tab 4 and pressing back returns
        // to tab 3, as MainActivityTest checks.
        NavigationTool.next_step(this, fragment, position, true);
    }

    public void OnTab(View view)
    {
        // The tag must be a numeric string; the layout's tab views use "0" to "4". Any other tag
        // throws NumberFormatException.
        displayView(Integer.parseInt((String) view.getTag()));
    }

    @Override
    public void onBackPressed()
    {
        // prev_step returns false when there is nothing left to pop, and only then does the
        // default back handling finish the activity.
        if (!NavigationTool.prev_step(this)) {
            super.onBackPressed();
        }
    }
}
