/*
 * Shows a ranked list of call-log entries from PhoneLogManager.getBestList, loaded on a worker
 * thread and bound to a ListView on the main thread through a Handler. setUpUI starts the load and
 * posts SOFT, which builds a UsageListAdapter over pList; Refresh posts HARD, which reloads pList
 * before rebinding. Tapping a row opens CallogActivity for its number, while a long press or the
 * row's action icon opens an AskDialog wired to leftClickListener, which dismisses it, and
 * rightClickListener, which calls setHidden in the background and then posts HARD and END_DIALOG.
 * pList, Adapter and mCustomDialog are shared by the worker thread, the handler and the listeners.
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

public class Tab3Fragment  extends Fragment
{
	Context ctx = null;
	
	UsageListAdapter	Adapter = null;
	ListView			list = null;
	/**
	 * Rows shown by the adapter; null until the first load, and set back to null by Touch so the
	 * next setUpUI or row click reloads it.
	 */
	ArrayList<DisplayItem> pList = null;
	
	Handler mHandler = null;
	
	/**
	 * True from the start of setUpUI until the handler finishes a SOFT or HARD rebind; while set,
	 * further setUpUI calls return at once.
	 */
	boolean	bRunning = false;
	
	
	public Tab3Fragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no parent container no view is created, so getView stays null and setUpUI skips the
		// click listener and the loading text.
		if (container == null) {
			return null;
		}

		return (LinearLayout) inflater.inflate(R.layout.tab_frag3_layout,
				container, false);
	}

	
	@Override
	public void onStart() {
			
		// ctx must be set before setUpUI, because the worker thread and the adapters use it.
		ctx = getActivity().getApplicationContext();
		
		setUpUI();
	
		super.onStart();
		
		  
	}
	
	
	public void setUpUI()
	{
		if (bRunning) return;
		
		bRunning = true;
		
		View v = getView();

		if (v != null) {
			
			// Tapping the fragment's root view forces a HARD reload; Refresh does nothing until
			// pList has been loaded once.
			v.setOnClickListener(new View.OnClickListener() {
		             public void onClick(View v) {
		            	 Refresh();
		            	 
		             }
		        });
			
			TextView txtLoading = (TextView) v.findViewById(R.id.txtLoading);
			txtLoading.setVisibility(View.VISIBLE);
		}
		
		// The handler must exist before the worker thread starts, since SoftRefresh posts to it;
		// created here during onStart on the main thread, it runs its messages there.
		SetHandler();
		
		Thread t = new Thread(new Runnable() { 
		    public void run() {
		    	
		    	PhoneLogManager mgr = PhoneLogManager.getInstance(ctx.getApplicationContext());
		    	// An existing pList is reused, so only the first start or a start after Touch
		    	// queries the manager; binding then happens on the main thread through SOFT.
		    	if (pList == null)
			    	pList = mgr.getBestList();
		    	
		    	SoftRefresh();
		    	
		    } 
		}); 
 
		t.start();
		
				
	}
	
	public void RefreshAll2()
	{
		Refresh();
	}
	
	
	public void  SetHandler()
	{
		if (mHandler !=null)
			return;

		// SOFT binds the current pList and HARD first reloads it from getBestList on the main
		// thread; both rebuild the adapter, attach it and the click listeners to lstMain, hide the
		// loading text and clear bRunning, while END_DIALOG dismisses the current AskDialog.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					case SOFT:
						PhoneLogManager mgr;
						
						// The adapter substitutes an empty list for a null pList, giving zero rows
						// instead of a null list.
						Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
						
						View v = getView();
						TextView txtLoading = null;
						
						if (v != null) {
							list = (ListView) v.findViewById(R.id.lstMain);
							txtLoading = (TextView) v.findViewById(R.id.txtLoading);
						}
						
						// list keeps its last value when getView returns null, so a ListView found
						// earlier still receives the new adapter.
						if(list != null)
						{
							
							list.setAdapter(Adapter);
							list.setOnItemClickListener(listViewClickListener);
							list.setLongClickable(true);
							list.setOnItemLongClickListener(listViewLongClickListener);
						}
						
						if (txtLoading != null) {
							txtLoading.setVisibility(View.GONE);
						}

						bRunning = false;
						
						break;
					case HARD:
						mgr = PhoneLogManager.getInstance(ctx.getApplicationContext());
						
						pList = mgr.getBestList();
						
						Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
						
						v = getView();
						txtLoading = null;
						
						if (v != null) {
							list = (ListView) v.findViewById(R.id.lstMain);
							txtLoading = (TextView) v.findViewById(R.id.txtLoading);
						}
						
						if(list != null)
						{
							
							list.setAdapter(Adapter);
							list.setOnItemClickListener(listViewClickListener);
							list.setLongClickable(true);
							list.setOnItemLongClickListener(listViewLongClickListener);
						}
						
						if (txtLoading != null) {
							txtLoading.setVisibility(View.GONE);
						}

						bRunning = false;
						
						break;
					case END_DIALOG:
						mCustomDialog.dismiss();
						
						break;
					
				}
	
			}
		};
	}
	
	
	/**
	 * Posts HARD rather than reloading directly, so callers on any thread, such as doInBackground
	 * through RefreshAll2, get the reload on the handler's thread; it is skipped while pList is
	 * null, as after Touch.
	 */
	public void Refresh()
	{
		
		if (pList == null)
			return;
		
		mHandler.sendMessage(Message.obtain(mHandler, HARD));					
	}
	
	public void SoftRefresh()
	{
		
		mHandler.sendMessage(Message.obtain(mHandler, SOFT));					
	}
	
	/**
	 * Dismisses mCustomDialog by posting END_DIALOG to the handler.
	 */
	public void EndDialog()
	{		
		mHandler.sendMessage(Message.obtain(mHandler, END_DIALOG));					
	}
	
		
	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			if (pList == null) {
				PhoneLogManager mgr = PhoneLogManager.getInstance(ctx
						.getApplicationContext());
				pList = mgr.getBestList();
				
				// If the reloaded list is shorter than the tapped position, e.g. 3 rows and
				// position 3 (size-1 = 2 < 3), a HARD refresh is posted instead of opening the
				// entry.
				if (pList.size()-1 < position)
				{
					Refresh();
					return;
				}
			}
			
			DisplayItem dItem = pList.get(position);

			String sName = Util.getContactDisplayNameByNumber(ctx,
					dItem.sPhoneNumber);

			// Falls back to the raw number when no contact name is found.
			if (sName.length() < 1)
				sName = dItem.sPhoneNumber;
			
			Intent intent = new Intent(ctx,  CallogActivity.class);				
			intent.putExtra("number", dItem.sPhoneNumber);
			intent.putExtra("name", sName);						
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			
			
		}

	
	};
	
	AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// After Touch() pList is null, so it is fetched here as in the click handler.
			if (pList == null) {
				PhoneLogManager mgr = PhoneLogManager.getInstance(ctx
						.getApplicationContext());
				pList = mgr.getBestList();
				// Same bounds check as the click handler; returning true consumes the long press
				// so no click follows.
				if (pList.size()-1 < position)
				{
					Refresh();
					return true;
				}
			}
			DisplayItem dItem = pList.get(position);

			String sName = Util.getContactDisplayNameByNumber(ctx,
					dItem.sPhoneNumber);

			if (sName.length() < 1) {
				sName = dItem.sPhoneNumber;
			}

			// The dialog is kept in mCustomDialog so leftClickListener, rightClickListener and
			// END_DIALOG act on this instance.
			mCustomDialog = new AskDialog(getActivity(), sName,
					dItem.sPhoneNumber, leftClickListener,
					rightClickListener);

			mCustomDialog.show();
			
			return true;
		}
	};
	
	/**
	 * Message codes for mHandler: SOFT binds the loaded pList, HARD reloads it first, END_DIALOG
	 * dismisses the dialog.
	 */
	final int SOFT = 1;
	final int HARD = 2;
	final int END_DIALOG = 3;
	
	/**
	 * Binds DisplayItem rows to the given layout, reusing convertView when offered; each row
	 * resolves its label at display time, so contact and number lookups run on every getView call.
	 */
	class UsageListAdapter extends BaseAdapter {
		Context ctx = null;
		ArrayList<DisplayItem> Items = null;
		int itemLayout = 0;

		public UsageListAdapter(Context mCtx, int iLayout,
				ArrayList<DisplayItem> mList) {
			ctx = mCtx;
			itemLayout = iLayout;
			if (mList == null) {
				Items = new ArrayList<DisplayItem>();
			} else {
				Items = mList;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View v;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(itemLayout, parent, false);
			} else {
				v = convertView;
			}
			final DisplayItem dItem = Items.get(position);

			TextView txtNumber = (TextView) v.findViewById(R.id.txtNumber);
			String sName = Util.getContactDisplayNameByNumber(ctx,
					dItem.sPhoneNumber);

			if (sName.length() < 1) {
				sName = dItem.sPhoneNumber;
			}
			
			// A non-empty GetNumberInfo result replaces the contact name and is drawn bold italic;
			// otherwise the name, or the number when no name exists, is drawn in normal style.
			String sRef = Util.GetNumberInfo(getActivity(),dItem.sPhoneNumber);
			
			// rank prefix only for entries with call time
			String sRank = "";
			// For example, position 0 with call time shows "1" plus the fixed suffix before the
			// label; rows with zero total_duration get no rank and grey text.
			if (dItem.total_duration != 0)
				sRank = Integer.toString(position + 1) + "위. ";
			
			if (dItem.total_duration == 0)
				txtNumber.setTextColor(Color.parseColor("#777777"));
			else
				txtNumber.setTextColor(Color.parseColor("#000000"));
			
			txtNumber.setText(sRank + sName);
			// Typeface is reset on every bind because a reused view may still carry BOLD_ITALIC
			// from an earlier row.
			txtNumber.setTypeface(null, Typeface.NORMAL);
			if (sRef != null && !sRef.trim().equals("")) {
				txtNumber.setText(sRank + sRef);
				txtNumber.setTypeface(null, Typeface.BOLD_ITALIC);
			}
			
			
			TextView txtFirst = (TextView) v.findViewById(R.id.txtFirst);
			txtFirst.setText("");

			TextView txtLast = (TextView) v.findViewById(R.id.txtLast);

			txtLast.setText(" 통화했습니다.");
			
			TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
			txtDesc.setText(dItem.sDesc);

			final String sNumber = dItem.sPhoneNumber;

			ImageView imgContact = (ImageView) v.findViewById(R.id.imgContact);

			imgContact.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					Util.VibratorForCall(getActivity().getApplicationContext());
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + sNumber));
					// ctx is the application context, and starting an activity from a non-activity
					// context needs FLAG_ACTIVITY_NEW_TASK.
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(callIntent);
				}
			});

			ImageView imgAction = (ImageView) v.findViewById(R.id.imgAction);
			// The position is stored as the tag and read back on click, so a reused view opens the
			// item it currently shows.
			imgAction.setTag(position);
			
			imgAction.setOnClickListener(new View.OnClickListener() {
		             public void onClick(View v) {
		            	 
		            	 int iPos = (Integer)v.getTag(); 
		                	final DisplayItem dItem = Items.get(iPos);

		        			String sName = Util.getContactDisplayNameByNumber(ctx,
		        					dItem.sPhoneNumber);

		        			if (sName.length() < 1) {
		        				sName = dItem.sPhoneNumber;
		        			}
		        			
		        			String sRef = Util.GetNumberInfo(getActivity(),dItem.sPhoneNumber);
		        			
		        			// As in the row label, a non-empty GetNumberInfo result is used as the
		        			// dialog's name in place of the contact name.
		        			if (sRef!=null && !sRef.trim().equals(""))
		        				sName = sRef;
		        			
		        			mCustomDialog = new AskDialog(getActivity(), sName,
		        					dItem.sPhoneNumber, leftClickListener,
		        					rightClickListener);

		        			mCustomDialog.show();
		                
		             }
			});
			
			
			TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
			txtCount.setText("");
			
			// Only the last row shows the total, e.g. with 12 items position 11 shows 12, and the
			// same text is stored in MainApplication.sMessage; other rows hide the field since a
			// reused view may have shown it.
			if (position == Items.size()-1)
			{
				txtCount.setText("전체개수 " + Items.size());
				txtCount.setVisibility(View.VISIBLE);	
				MainApplication.sMessage = "전체개수 " + Items.size();
			}
			else
				txtCount.setVisibility(View.GONE);	

			return v;
		}

		
	}
	
	AskDialog mCustomDialog = null;
	
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			mCustomDialog.dismiss();

		}
	};

	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The clicked view's tag is read as the String passed to setHidden, and the view is
			// made unclickable before the task starts so further taps on it are ignored.
			String sName = (String) v.getTag();
			v.setClickable(false);
			AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
	
					// Runs on the main thread before doInBackground: the dialog is hidden and its
					// progress shown while the manager works.
					mCustomDialog.hide();					
					mCustomDialog.showProgress();						
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						PhoneLogManager mgr = PhoneLogManager
								.getInstance(ctx.getApplicationContext());

						mgr.setHidden(sName);

						// RefreshAll2 only posts HARD to the handler, so the list reload runs on
						// the main thread after setHidden returns.
						RefreshAll2();

					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the main thread whether or not setHidden threw, since exceptions are
					// caught in doInBackground; END_DIALOG then dismisses the dialog.
					mCustomDialog.EndProgress();
					EndDialog();
				}

			};

			mTask.execute((Void[]) null);
			

		}
	};
	
	
	/**
	 * Clears the loaded rows so Refresh is skipped and the next setUpUI or row click reloads from
	 * getBestList; the adapter built here holds an empty list and is stored in Adapter, not set on
	 * list.
	 */
	public void Touch()
	{
		pList = null;
		Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom, pList);
		
	}
	
	
}
