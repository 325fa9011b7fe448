/*
 * Keeps a static back stack of fragment and parameter pairs for MainActivity's content area.
 * next_step pushes an entry and shows it, prev_step drops the top entry and shows the new top
 * while restoring its param and extra into the public fields, and clear resets everything.
 */
package com.norbemex.callback.lib.util;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

import com.norbemex.callback.MainActivity;
import com.norbemex.callback.R;

import java.util.Stack;

public class NavigationTool {

    public static Object current_param = null;
    public static Object current_extra_data = null;
    private static Fragment currentFragment;

    public static class NavigationData {
        public Fragment cls = null;
        public Object param = null;
        public Object extra = null;
        public NavigationData(Fragment cls, Object param) {
            this.cls = cls;
            this.param = param;
        }
    }

    private static Stack<NavigationData> navigation_stack;

    /**
     * Removes the top entry without changing the displayed fragment or current_param.
     */
    public static void clearTop() {
        Log.d("Facebook-Util", "NavigationTool :: clearTop() begins." );
        if(navigation_stack != null) {
            Log.d("Facebook-Util", "NavigationTool :: clearTop() pop!" );
            navigation_stack.pop();
        }
        Log.d("Facebook-Util", "NavigationTool :: clearTop() finished." );
    }

    public static Fragment getCurrentFragment(){
        return currentFragment;
    }

    public static void setFragment(Context context, Fragment fragment){
        // A null fragment is ignored, leaving both currentFragment and the screen unchanged.
        if(fragment == null)
            return;

        currentFragment = fragment;
        // Replaces whatever is in frame_container without adding to the fragment back stack, so
        // the system back button does not undo this.
        MainActivity.getActivity().getFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();

    }

    private static boolean set_extra_data( Object extra_data ){

        if(!navigation_stack.empty()) {
            NavigationData stack = navigation_stack.peek();
            stack.extra = extra_data;
            return true;
        }
        return false;
    }

    public static void next_step( Context context, Fragment fragment, Object param, boolean back_enable ){

        if( navigation_stack == null )
            navigation_stack = new Stack<NavigationData>();

        NavigationData stack = new NavigationData(fragment, param );
        current_param = param;

        navigation_stack.push( stack );
        setFragment( context, fragment );
    }

    public static boolean check_prev_step(Context context){
        // True only when at least two entries exist, that is, when there is a page to go back to.
        if( navigation_stack != null && navigation_stack.size() > 0 && navigation_stack.size() > 1 ) {
            return true;
        }
        return false;
    }

    public static boolean prev_step(Context context) {
        if( navigation_stack == null || navigation_stack.size() <= 0 || navigation_stack.size() <= 1 )
            return false;

        // For example, the stack [A, B, C] pops C, shows B with B's param and extra, and returns
        // true. With only [A], nothing changes and false is returned.
        navigation_stack.pop(); // clear curpage, goto prev page
        NavigationData prev_stack = navigation_stack.peek();
        current_param = prev_stack.param;
        current_extra_data = prev_stack.extra;
        setFragment( context, prev_stack.cls );

        return true;
    }

    public static void clear() {
        if( navigation_stack != null )
            navigation_stack.clear();
        // Setting the field to null makes the next next_step start a fresh stack.
        navigation_stack = null;
        currentFragment = null;
    }
}
