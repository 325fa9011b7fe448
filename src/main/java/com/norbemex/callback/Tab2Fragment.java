/*
 * Shows the device's recent calls as a card list. setUpUI loads the call list from PhoneLogManager
 * on a background thread and posts a SOFT message, and the Handler then binds a UsageListAdapter
 * to lstMain and hides the loading text. Tapping a row opens CallogActivity for that number. A
 * long press or the action icon opens an AskDialog whose right button hides the entry on a worker
 * thread, then posts HARD to reload the list and END_DIALOG to dismiss the dialog. pList,
 * mHandler, bRunning and mCustomDialog are shared by all of these paths.
 */
package com.norbemex.callback;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.DisplayItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class Tab2Fragment extends Fragment {
    Context ctx = null;
    UsageListAdapter Adapter = null;
    ListView list = null;

    ArrayList<DisplayItem> pList = null;
    
    Handler 	mHandler = null;

    boolean		bRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is returned, so getView() stays null and setUpUI skips the
        // loading text and the root click listener.
        if (container == null) {
            return null;
        }

        LinearLayout mainView = (LinearLayout)inflater.inflate(R.layout.tab_frag2_layout, container, false);
        return mainView;
    }

    @Override
    public void onStart() {
        // ctx must be set before setUpUI, because the loader thread and the adapters all use it.
        ctx = this.getActivity().getApplicationContext();
    	
        setUpUI();
        super.onStart();
    }
    
    public void setUpUI(){
    	
    	// bRunning stops a second load from starting while one is pending; only the SOFT and HARD
    	// handler cases clear it.
    	if( bRunning == true )
    		return;
    	
    	bRunning = true;

        final View rootView = this.getView();

        if( rootView != null ) {
            // Tapping empty space on the root view forces a full reload through Refresh.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Refresh();
                }
            });

            ((TextView)rootView.findViewById(R.id.txtLoading)).setVisibility(View.VISIBLE);

        }


        // The handler must exist before the thread below calls SoftRefresh, which sends to
        // mHandler without a null check.
        SetHandler();

        // load the call list off the UI thread, then rebuild the list on the handler
        new Thread(new Runnable() {

            @Override
            public void run() {

            	PhoneLogManager manager = PhoneLogManager.getInstance(ctx.getApplicationContext());
            	// An existing pList is reused, so a later onStart only rebinds it and does not
            	// query PhoneLogManager again.
            	if( pList == null )
            		pList = manager.getRecentCallTimeList();
                SoftRefresh();

            }
        }).start();    	
    	
    }
    
    public void SetHandler(){
		
		// The Handler is created only once. Because onStart calls this on the main thread,
		// messages are handled on the main looper and the views can be touched there.
		if( mHandler != null )
			return;
		
		
		mHandler = new Handler(){
			
			
			
			@SuppressWarnings("incomplete-switch")
			@Override
			public void handleMessage(Message msg) {

				switch(msg.what) {
				// SOFT binds whatever pList already holds, so the background loader can fill it
				// first and leave the view work to this thread.
				case SOFT:

					Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
                    View view = Tab2Fragment.this.getView();
                    TextView txtLoading = null;
                    if( view != null ) {
                        list = (ListView) view.findViewById(R.id.lstMain);
                        txtLoading = ((TextView)view.findViewById(R.id.txtLoading));
                    }

                    if( list != null ) {
                        list.setAdapter(Adapter);
                        list.setOnItemClickListener(listViewClickListener);

                        list.setLongClickable(true);
                        list.setOnItemLongClickListener(listViewLongClickListener);
                    }

                    if( txtLoading != null )
                        txtLoading.setVisibility(View.GONE);

                    bRunning = false;

					break;

				// HARD queries PhoneLogManager again, on the handler's thread, before rebuilding
				// the adapter the same way SOFT does.
				case HARD:

					PhoneLogManager manager = PhoneLogManager.getInstance(ctx.getApplicationContext());
					pList = manager.getRecentCallTimeList();

					Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
                    View hardView = Tab2Fragment.this.getView();
                    TextView txtLoading2 = null;
                    if( hardView != null ) {
                        list = (ListView) hardView.findViewById(R.id.lstMain);
                        txtLoading2 = ((TextView)hardView.findViewById(R.id.txtLoading));
                    }

                    if( list != null ) {
                        list.setAdapter(Adapter);
                        list.setOnItemClickListener(listViewClickListener);

                        list.setLongClickable(true);
                        list.setOnItemLongClickListener(listViewLongClickListener);
                    }

                    if( txtLoading2 != null )
                        txtLoading2.setVisibility(View.GONE);

                    bRunning = false;
					break;

				// mCustomDialog is the dialog most recently opened by a long press or the action
				// icon.
				case END_DIALOG:
					mCustomDialog.dismiss();
					break;
				   
				}
			}
			
		};

	}
    
 // 리스너
 	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

 		@Override
 		public void onItemClick(AdapterView<?> av, View v, int position, long id) {

 			// A null pList here means Touch cleared it. The list is reloaded first, and if it is
 			// now shorter than the tapped position (for example 3 items and position 3, so 2 < 3),
 			// a reload is requested instead of opening the row.
 			if( pList == null ) {

     			PhoneLogManager manager = PhoneLogManager.getInstance(ctx.getApplicationContext());
     	    	pList = manager.getRecentCallTimeList();

     	    	if( pList.size()-1 < position ) {
     	    		Refresh();
     	    		return;
     	    	}
 			}

 	    	DisplayItem item = pList.get(position);
 			
 			String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
 			 
 			// If no contact name matches, the raw number is passed as the name extra.
 			if( sName.length() < 1 )
 				sName = item.sPhoneNumber;
 			 
 		    Intent intent = new Intent(ctx,CallogActivity.class);
 		    intent.putExtra("number", item.sPhoneNumber );
 		    intent.putExtra("name", sName);
 		    intent.setAction(Intent.ACTION_VIEW);
 		    Tab2Fragment.this.startActivity(intent);

 		};
 		
 	};

    // 롱클릭 리스너
 	AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {

 		@Override
     	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
         {
 			// After Touch the list is null, so it is reloaded first, as in the click handler.
 			if( pList == null ) {
     			PhoneLogManager manager = PhoneLogManager.getInstance(ctx.getApplicationContext());
     	    	pList = manager.getRecentCallTimeList();
     	    	if( pList.size()-1 < position ) {
     	    		Refresh();
     	    		return true;
     	    	}
 			}
 		    DisplayItem item = pList.get(position);
  			
 		    String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
 		    
 		    if( sName.length() < 1 )
 		    	sName = item.sPhoneNumber;
 		    
 		    mCustomDialog = new AskDialog(Tab2Fragment.this.getActivity(), sName, item.sPhoneNumber,  leftClickListener, rightClickListener);
 		    
 		    mCustomDialog.show();
 		    
 			// Returning true consumes the long press, so no normal click follows it.
 			return true;
 		};		
 		
 	};




	/**
	 * These are the message codes handled in SetHandler.
	 */
	final int SOFT = 1;
	final int HARD = 2;
	final int END_DIALOG = 3;
	
	public void RefreshAll2(){
		Refresh();
	}
    
    public void Refresh()
	{

		// Nothing is posted while pList is null, for example after Touch, so a refresh waits until
		// some path reloads the list.
		if( pList != null )
			mHandler.sendMessage(Message.obtain(mHandler, HARD));
	}
	
	public void SoftRefresh()
	{
		mHandler.sendMessage(Message.obtain(mHandler, SOFT));
	}
	
	
	public void EndDialog()
	{
		mHandler.sendMessage(Message.obtain(mHandler, END_DIALOG));
	}
	
	/**
	 * Clears the cached list and makes an empty adapter (the adapter turns null into an empty
	 * list), but that adapter is not attached to the ListView.
	 */
	public void Touch(){
		
		pList = null;
		Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
		
	}
	
    AskDialog mCustomDialog = null;
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		 public void onClick(View v) {
              // The left button only closes the dialog and changes nothing.
              mCustomDialog.dismiss();
         }
	};
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		 public void onClick(View v) {

			 // The tag on the clicked button is the value passed to setHidden.
			 final String sName = (String)v.getTag();
			 
             // Disabling the button keeps a second tap from starting another hide task.
             v.setClickable(false);
             
             new AsyncTask<Void, Void, Void>() {

         		@Override
         		protected void onPreExecute() {
         	    	
         			// The dialog is hidden and switched to its progress display while the worker
         			// runs.
         			mCustomDialog.hide();
         			mCustomDialog.showProgress();
         		
         		}

         		@Override
         		protected Void doInBackground(Void... mVoid) {
         			InWorkerThread();
         			
         			return null;
         		}

         		protected void onPostExecute(Void unused) {
         			
         			mCustomDialog.EndProgress();
         			
         			// Dismissal goes through the handler as END_DIALOG instead of being done
         			// directly here.
         			EndDialog();
         		}

         		void InWorkerThread(){
         			
         			try {
         				
         				PhoneLogManager manager = PhoneLogManager.getInstance(ctx.getApplicationContext());
         				manager.setHidden(sName);
         				
         				// This runs on the worker thread but only posts HARD, so the reload itself
         				// happens on the handler's thread.
         				RefreshAll2();
         				
         				
         			} catch (Exception e) {

         				// A failure is only printed, and onPostExecute still ends the progress and
         				// dismisses the dialog.
         				e.printStackTrace();
         			}
         			
         		}
         	}.execute((Void[])null);

			 
         }
   };

    class UsageListAdapter extends BaseAdapter {
        Context ctx = null;
        ArrayList<DisplayItem> Items = null;
        int itemLayout = 0;

        public UsageListAdapter(Context context, int listLayout, ArrayList<DisplayItem> arr) {

			ctx = context;

            itemLayout = listLayout;
            // A null list becomes an empty one, so getCount returns 0. A non-null list is stored
            // by reference, so the adapter and pList share the same list.
            if( arr == null )
                Items = new ArrayList<DisplayItem>();
            else
			    Items = arr;

		}


		@Override
		public int getCount() {
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			return Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Recycled rows are reused, and each field below is overwritten so no value from a
			// previous row remains.
			if( v == null ) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(itemLayout, parent, false);

			}

			DisplayItem item = Items.get(position);

	    	String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
	    	if( sName.length() < 1 )
	    		sName =  item.sPhoneNumber;

	    		TextView txtNumber = (TextView)v.findViewById(R.id.txtNumber);
	    		String sNumberInfo = Util.GetNumberInfo(getActivity(), item.sPhoneNumber);
	    		
	    		txtNumber.setText(sName);
	    		txtNumber.setTypeface(null, Typeface.NORMAL);
	    		
	    		// Non-blank number info replaces the name in bold italic, while the contact name
	    		// or number stays in normal type.
	    		if( sNumberInfo != null && sNumberInfo.trim().equals("") == false ){
	    			txtNumber.setText(sNumberInfo);
	    			txtNumber.setTypeface(null, Typeface.BOLD_ITALIC);
	    		}
	    		
		    	TextView txtFirst = (TextView)v.findViewById(R.id.txtFirst);
		    	txtFirst.setText("");
			
		    	TextView txtDesc = (TextView)v.findViewById(R.id.txtDesc);
		    	LinearLayout lnBack = (LinearLayout)v.findViewById(R.id.lnBack);
		    	txtDesc.setText(item.sDesc);

                // bWarningTime chooses the description colour and the card background: green with
                // card 2 when false, grey with card 3 when true.
                if( item.bWarningTime == false ) {
                    txtDesc.setTextColor(Color.parseColor("#11AA33"));
                    lnBack.setBackgroundResource(R.drawable.custom_card_normal2);
                }
                else {
                    txtDesc.setTextColor(Color.parseColor("#999999"));
                    lnBack.setBackgroundResource(R.drawable.custom_card_normal3);
                }

		    	TextView txtLast = (TextView)v.findViewById(R.id.txtLast);
		    	txtLast.setText(" 전에 통화했습니다.");

		    	final String sNumber = item.sPhoneNumber;
		    	ImageView imgContact = (ImageView)v.findViewById(R.id.imgContact);
		    	imgContact.setOnClickListener(new View.OnClickListener() {
		    	
		    		public void onClick( View v)
		    		{
		    			Util.VibratorForCall(Tab2Fragment.this.getActivity().getApplicationContext()); 
		    		    // ctx is the application context, so FLAG_ACTIVITY_NEW_TASK is needed to
		    		    // start the call activity from it.
		    		    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sNumber));
		    		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		    ctx.startActivity(intent);	    			
		    		}
	    	
		    	});
		    	
		    	ImageView imgAction = (ImageView)v.findViewById(R.id.imgAction);
		    	// The row position is stored as the tag, so the shared click handler can find its
		    	// item: it reads the tag at 437 and indexes Items with it.
		    	imgAction.setTag(position);
		    	imgAction.setOnClickListener(new View.OnClickListener() {
		    	
		    		public void onClick( View v)
		    		{
		    		    int idx = (Integer)v.getTag();
		    		    DisplayItem item = Items.get(idx);

		    	    	String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
		    	    	if( sName.length() < 1 )
		    	    		sName =  item.sPhoneNumber;

		    	    	
	    	    		String sNumberInfo = Util.GetNumberInfo(getActivity(), item.sPhoneNumber);
	    	    		
	    	    		// Dialog title is the number info, or the contact name or number when the
	    	    		// info is blank.
	    	    		if( sNumberInfo == null || sNumberInfo.trim().equals("") == true ){
	    	    			sNumberInfo = sName;
	    	    		}		    	    	
	    	    			 
		    	 		mCustomDialog = new AskDialog(getActivity(), sNumberInfo, item.sPhoneNumber,  leftClickListener, rightClickListener);
		    	 		    
		    	 		mCustomDialog.show();
		    			
		    		}
	    	
		    	});

		    	TextView txtCount = (TextView)v.findViewById(R.id.txtCount);
		    	txtCount.setText("");
		    	
		    	// Only the last row shows the total. For example, with 5 items, position 4 shows
		    	// the count 5 and every other row hides the field.
		    	if( position ==  Items.size()-1 ){
		    		txtCount.setText("통화한 전화 - " + Items.size());
		    		txtCount.setVisibility(View.VISIBLE);
		    	}
		    	else {
		    		txtCount.setVisibility(View.GONE);
		    	}
		    	


			return v;
		}

	}
}
