package com.norbemex.callback;

import android.app.Application;

public class MainApplication extends Application
{
    /**
     * The ranking tab's count line, set by Tab3Fragment when it shows its last row.
     */
    public static String sMessage = "";
}
