/*
 * Shows a list of missed or rejected calls, loaded from PhoneLogManager, in a fragment with
 * per-row call and action buttons. onStart sets the context, then setUpUI creates a main-thread
 * Handler and loads the list on a worker thread. The worker posts a SOFT message so the ListView
 * is filled on the UI thread. Later reloads go through Refresh, which posts HARD to re-query
 * before refilling. Row and long-click actions open an AskDialog whose confirm button hides a
 * number in the background and then closes the dialog through an END_DIALOG message.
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
import com.norbemex.callback.lib.DB.ResultData3;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class Tab1Fragment extends Fragment {

	Context ctx = null;

    UsageListAdapter Adapter = null;
    ListView list = null;
    ArrayList<DisplayItem> pList = null;
    Handler mHandler = null;

    /**
     * Set when a load starts and cleared only after a SOFT or HARD message refills the list, so
     * repeated onStart calls before then start no second loader thread.
     */
    boolean bRunning = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is built, so getView() later returns null and setUpUI
        // skips the click and loading-text setup.
        if (container == null) {
            return null;
        }

        return (LinearLayout)inflater.inflate(
                R.layout.tab_frag1_layout, container, false);
    }
    
    @Override
    public void onStart() {
    	// ctx must be set before setUpUI, because its worker thread and the handler both call
    	// ctx.getApplicationContext().
    	this.ctx = getActivity().getApplicationContext();	

    	setUpUI();
    
        super.onStart();
    }


    public void setUpUI() {

        // A second call while a load is still pending returns here without starting another
        // thread.
        if(bRunning) return;
        bRunning = true;

        // set action for touch.
        View view = getView();
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Refresh();
                }
            });

            // show loading msg.
            TextView txtLoading = (TextView)view.findViewById(R.id.txtLoading);
            txtLoading.setVisibility(View.VISIBLE);
        }
        
        // load contents data.
        SetHandler();
        new Thread(new Runnable() {
			public void run() {
				PhoneLogManager phMng = PhoneLogManager.getInstance(ctx.getApplicationContext());

		        // A list kept from an earlier load is reused; only a null list is queried again,
		        // for example after Touch().
		        if(pList == null)
                    pList = phMng.getRejectList();

                // The worker thread may not touch views, so it only posts SOFT and the handler
                // builds the adapter.
                SoftRefresh();
			}
		}).start();
    }
        
    /**
     * Message codes for mHandler: SOFT refills from the current pList, HARD re-queries first,
     * END_DIALOG closes the dialog.
     */
    final int SOFT = 1;
    final int HARD = 2;
    final int END_DIALOG = 3;
    public void SetHandler()
    {
        // Only one handler is ever created; later calls keep the existing one.
        if(mHandler != null) return;

    	mHandler = new Handler() {  			//implement handleMessage()
			public void handleMessage(Message msg) {

				switch (msg.what)
				{
				case END_DIALOG:
			        mCustomDialog.dismiss();
			        break;
				// HARD has no break, so after reloading pList it falls through into SOFT and
				// rebuilds the adapter from the new list.
				case HARD:
			        PhoneLogManager phMng = PhoneLogManager.getInstance(ctx.getApplicationContext());
					pList = phMng.getRejectList();
                case SOFT:
					// A null pList gives an adapter with an empty list, so the ListView shows no
					// rows instead of failing.
					Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
					
					View view = getView();		
					TextView txtLoading = null;
					if(view != null ) {
						list = (ListView) view.findViewById(R.id.lstMain);

                        txtLoading = (TextView)view.findViewById(R.id.txtLoading);
                    }

					if(list !=  null){
						//set data
						list.setAdapter(Adapter);						
							
						//event observer
						list.setOnItemClickListener(listViewClickListener);
                        list.setLongClickable(true);
                        list.setOnItemLongClickListener(listViewLongClickListener);
					}

                    if(txtLoading != null) {
                        txtLoading.setVisibility(View.GONE);
                        // An empty but loaded list shows the loading text again with a fixed
                        // message; a null list just hides it.
                        if(pList != null && pList.size() < 1)
                        {
                            txtLoading.setVisibility(View.VISIBLE);
                            txtLoading.setText("못 받은 전화에 100% 응답하셨습니다.");
                        }
                    }
					
					bRunning = false;
					break;
				}
			}
		};
    }
    
    /**
     * Does nothing when pList is null, so a HARD reload needs one earlier load; it may be called
     * from any thread because it only posts a message.
     */
    public void Refresh() {
       
    	// load database
		if(pList != null) {
			mHandler.sendMessage(Message.obtain(mHandler, HARD));
		}
    }
    
    public void SoftRefresh() {
    	// fill listview
		mHandler.sendMessage(Message.obtain(mHandler, SOFT));
    }
    
    public void EndDialog(){
        mHandler.sendMessage(Message.obtain(mHandler, END_DIALOG));
    }
    
    /**
     * Drops the cached list so the next setUpUI or row click queries PhoneLogManager again; the
     * new adapter is not attached to the ListView here.
     */
    public void Touch(){
    	pList = null;
    	Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);       
    }
    
    class UsageListAdapter extends BaseAdapter 
    { 		
    	Context ctx;
    	int itemLayout;
    	
    	ArrayList<DisplayItem> Items;

    	public UsageListAdapter(Context ctx, int itemLayout, ArrayList<DisplayItem> pList)
    	{ 
    		this.ctx = ctx; 
    		this.itemLayout = itemLayout;   		
    		
    		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
    		if(pList == null){ 
    			this.Items = new ArrayList<DisplayItem>(); 			
    		}
    		else { 
    			this.Items = pList;
    		} 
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
        public long getItemId(int position)     { 
        	// The row position doubles as the id because the items carry no id of their own.
        	return position; 
        }
                
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        { 
        	View view;
        	if(convertView == null)
        	{
        		LayoutInflater inflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		view = inflator.inflate(itemLayout, parent, false); 
        	}
        	else {
            	view = convertView;
            } 
        	
        	DisplayItem dItem = Items.get(position);
        	
        	// Querying contact data
        	// if the number is not stored in contact list, Number will show on the screen.
        	String name = Util.getContactDisplayNameByNumber(ctx, dItem.sPhoneNumber);     	
        	// An empty contact name means the number is not in the contacts, so the raw number is
        	// shown.
        	if(name.length() < 1) { 
        		name = dItem.sPhoneNumber; 
        	}
        	
        	//Number
            TextView txtNumber = (TextView) view.findViewById(R.id.txtNumber);
            String sLocation = Util.GetNumberInfo(getActivity(), dItem.sPhoneNumber);
            txtNumber.setText(name);
            txtNumber.setTypeface(null, Typeface.NORMAL);
            // Any non-blank number info replaces the name or number and is drawn bold italic;
            // views are recycled, so the normal typeface is set first to undo this on reuse.
            if(sLocation != null && !sLocation.trim().equals("")) {
                txtNumber.setText(sLocation);
                txtNumber.setTypeface(null, Typeface.BOLD_ITALIC);
            }


            //first
            TextView txtFirst = (TextView) view.findViewById(R.id.txtFirst);	                    
            txtFirst.setText("");

            //description.
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setText(dItem.sDesc);
            txtDesc.setTextColor(Color.RED);
            
            //Last
            TextView txtLast = (TextView) view.findViewById(R.id.txtLast);
            txtLast.setText(" 전에 부재중 전화가 왔습니다.");

            // Call button.
            final String sNumber = dItem.sPhoneNumber;
            ImageView imgContact = (ImageView) view.findViewById(R.id.imgContact);
            
            imgContact.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View v) {
            		
            		Util.VibratorForCall(getActivity().getApplicationContext());
					
					Intent intentCall = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + sNumber));
					// ctx is the application context, not an activity, so starting an activity
					// from it needs FLAG_ACTIVITY_NEW_TASK.
					intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intentCall);    		
                }
            });
            
            // Action image.
            ImageView imgAction = (ImageView) view.findViewById(R.id.imgAction);
            // The position is stored as the tag so the listener reads the row from the view it was
            // clicked on, which stays correct when the view is recycled for another row.
            imgAction.setTag(position);
            imgAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();
                    DisplayItem dItem = Items.get(pos);

                    String name = Util.getContactDisplayNameByNumber(ctx, dItem.sPhoneNumber);
                    if(name.length() < 1) {
                        name = dItem.sPhoneNumber;
                    }

                    String sNumber = Util.GetNumberInfo(getActivity(), dItem.sPhoneNumber);
                    // The dialog title uses the number info when present, else the contact name or
                    // number.
                    if(sNumber == null || sNumber.trim().equals("")) sNumber = name;

                    // Action view.
                    mCustomDialog = new AskDialog(getActivity(), sNumber, dItem.sPhoneNumber,
                            leftClickListener,
                            rightClickListener);
                    mCustomDialog.show();
                }
            });

            //count of responding
            TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
            txtCount.setText("");

            // Only the last row shows the summary; with 5 items, position 4 shows the count 5 and
            // the percent from GetPercentByAttitude, and other rows hide it.
            if(position == Items.size() - 1) {
                PhoneLogManager phMng = PhoneLogManager.getInstance(ctx);
                ResultData3 data = phMng.GetPercentByAttitude();
                txtCount.setText("못받은 전화 - " + Items.size() + ", 응답률 " + Integer.toString(data.percent) + "%");
                txtCount.setVisibility(View.VISIBLE);
            }
            else {
                txtCount.setVisibility(View.GONE);
            }

            return view;
        } 
    }
    
    AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,      
				int position, long id) {
			// After Touch() the list is null, so it is reloaded here; if the clicked position is
			// now past its end, for example position 3 with only 2 items, a HARD reload is posted
			// and nothing opens.
			if(pList == null) {
                PhoneLogManager phMng = PhoneLogManager.getInstance(ctx.getApplicationContext());
                pList = phMng.getRejectList();

                if(pList.size() - 1 < position) {
                    Refresh();
                    return;
                }
            }
			
			// Get Data item		
        	DisplayItem dItem = pList.get(position);

        	// Number, Name must be queried from contact database
        	String name = Util.getContactDisplayNameByNumber(ctx, dItem.sPhoneNumber);
			if(name.length() < 1)
				name = dItem.sPhoneNumber; // if not, number will show
			
			// Opens CallogActivity with the raw number and the display name as extras.
			Intent intentMht = new Intent(ctx, CallogActivity.class);
			intentMht.putExtra("number", dItem.sPhoneNumber); 
			intentMht.putExtra("name", name); 		
			intentMht.setAction(Intent.ACTION_VIEW);
			startActivity(intentMht);
		}
	};

    AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // After Touch() pList is null, so it is reloaded here as in the click handler.
            if(pList == null) {
                PhoneLogManager phMng = PhoneLogManager.getInstance(ctx.getApplicationContext());
                pList = phMng.getRejectList();
                if(pList.size() - 1 < position) {
                    Refresh();
                    return true;
                }
            }
            // Data item.
            DisplayItem dItem = pList.get(position);

            String name = Util.getContactDisplayNameByNumber(ctx, dItem.sPhoneNumber);
            if(name.length() < 1)
                name = dItem.sPhoneNumber;

            mCustomDialog = new AskDialog(getActivity(), name, dItem.sPhoneNumber,
                    leftClickListener,
                    rightClickListener);
            mCustomDialog.show();

            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    // 사용자 정의 Dialog
    AskDialog mCustomDialog = null;

    // 리스너 객체 생성
    // 다이얼로그 안에 있는 버튼 이벤트 처리
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * The clicked view's tag is read as the number to hide; it is set outside this class, by
     * AskDialog.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final String sName = (String)v.getTag();

            // disable change event waiting for end of progress.
            v.setClickable(false);
            new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                    // Runs on the UI thread before doInBackground, swapping the dialog content for
                    // a progress display.
                    mCustomDialog.hide();
                    mCustomDialog.showProgress();
                }

                protected Void doInBackground(Void... unused) {

                    try {
                        PhoneLogManager phMng = PhoneLogManager.getInstance(ctx.getApplicationContext());
                        phMng.setHidden(sName);
                        // Refresh only posts a HARD message, so calling it from this background
                        // thread is allowed; the reload itself runs on the UI thread.
                        Refresh();
                    }
                    catch (Exception e) {
                        // A failure is only printed; onPostExecute still runs and closes the
                        // dialog.
                        e.printStackTrace();
                    }

                    return(null);
                }

                protected void onPostExecute(Void unused) {
                    mCustomDialog.EndProgress();
                    // END_DIALOG goes through the handler queue, so it is handled after the HARD
                    // message posted by Refresh.
                    EndDialog();
                }
            }.execute((Void[])null);

        }
    };
}
