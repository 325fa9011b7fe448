/*
 * Shows a dialog with name and number entry fields above a list of recent calls whose numbers have
 * no contact display name. Tapping a row copies its number into the number field. setupUI binds
 * the fields and buttons and creates the UI-thread handler. It then starts a worker thread that
 * filters the recent-call list into pList and posts GO, and the handler answers GO by building the
 * adapter and binding the list view. onCreate must finish setupUI before setClickListener, because
 * the buttons that method wires are looked up in setupUI.
 */
package com.norbemex.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.DisplayItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class AskNameDialog2 extends Dialog 
{
	Context ctx = null;
	
	EditText edtName = null;
	EditText edtNumber = null;
	
	/**
	 * Prompt texts shown in the fields until they are focused; the focus listeners compare the
	 * field text against these exact strings to decide whether to clear it.
	 */
	String sMessage_Number = "번호를 입력해주세요";
	String sMessage_Name = "이름을 입력해주세요";
	
	UsageListAdapter Adapter = null;
	ListView   list = null;
	/**
	 * Filled once by the worker thread in setupUI and shared by the adapter and the row click
	 * listener, so a list position indexes it directly.
	 */
	ArrayList<DisplayItem> pList = null;

	/**
	 * Created on the thread that calls SetHandler, which is the UI thread when reached from
	 * onCreate, so its handleMessage may touch views.
	 */
	Handler mHandler = null;

	/**
	 * Message code the worker posts once pList is ready.
	 */
	public final int GO = 1;

	/**
	 * Row adapter over the filtered call list; each row shows a name and the item's description in
	 * red, and only the last row also shows the total count.
	 */
	class UsageListAdapter extends BaseAdapter 
	{
		Context ctx;
		ArrayList<DisplayItem> Items;
		int itemLayout;

		public UsageListAdapter(Context ctx, int itemLayer, ArrayList<DisplayItem> pList) 
		{
			this.ctx = ctx;
			itemLayout = itemLayer;
			
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			if (pList == null)
			{
				Items = new ArrayList<DisplayItem>();
			}
			else
			{
				Items = pList;
			}
		}

		public int getCount() 
		{
			return Items.size();

		}

		public Object getItem(int position) 
		{
			return Items.get(position);

		}

		public long getItemId(int position) 
		{
			return position;

		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = null;

			// Reuses a recycled row view when the list supplies one, and inflates the item layout
			// only for new rows.
			if (convertView == null) 
			{
				LayoutInflater vi = (LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(itemLayout, parent, false);

			} 
			else 
			{
				v = convertView;

			}

			DisplayItem item = Items.get(position);

			// Name precedence: a name saved through Util.GetNumberInfo, shown bold italic, beats
			// the contact name, which beats the raw number; a number with no contact and no saved
			// name shows the number itself in normal style.
			String pName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
			
			if (pName.length() < 1)
			{
				pName = item.sPhoneNumber;
			}
			
			TextView textViewName = (TextView) v.findViewById(R.id.txtNumber);
			
			String sStored = Util.GetNumberInfo(ctx, item.sPhoneNumber);
			
			// The style is reset on every call because a recycled row may still carry bold italic
			// from an earlier item.
			textViewName.setText(pName);
			textViewName.setTypeface(null, Typeface.NORMAL);
			
			if (sStored != null && !sStored.trim().equals(""))
			{
				textViewName.setText(sStored);
				textViewName.setTypeface(null, Typeface.BOLD_ITALIC);
			}

			TextView t = (TextView) v.findViewById(R.id.txtFirst);
			t.setText("");

			t = (TextView) v.findViewById(R.id.txtDesc);
			t.setText(item.sDesc);
			t.setTextColor(Color.RED);

			t = (TextView) v.findViewById(R.id.txtLast);
			t.setText(" 전");

			t = (TextView) v.findViewById(R.id.txtCount);
			t.setText("");
			
			// Only the last row shows the total; with 3 items, position 2 shows the count 3 while
			// positions 0 and 1 hide the count view.
			if (position == Items.size()-1)
			{
	        	PhoneLogManager pm = PhoneLogManager.getInstance(ctx);    
	        	
	        	pm.GetPercentByAttitude();
	        	
	        	t.setText("전체개수 " + Items.size());
				t.setVisibility(View.VISIBLE);
			}
			else
			{
				t.setVisibility(View.GONE);
			}
			
			return v;

		}

	}

	
	public AskNameDialog2(Context context, View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) 
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog);
		
		ctx = context;
		
		// Arguments arrive right first, then left; they are stored by side so that
		// setClickListener receives them left first.
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	/**
	 * Leaves both click listeners null, so setClickListener wires neither button.
	 */
	public AskNameDialog2(Context context) 
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // 배경 흐리게 세팅
	    WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
	    
	    lpWindow.y = Gravity.CENTER_VERTICAL;	
        
	    lpWindow.dimAmount = 0.2f;
        
	    // ORs the dim flag into the existing flags rather than replacing them; a dimAmount of 0.2
	    // darkens the content behind only lightly.
	    lpWindow.flags = lpWindow.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lpWindow);
	    
	    // Window features must be requested before setContentView, which is why this call comes
	    // before it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.askname_dialog2);
	    
	    setupUI();
	    setClickListener(mLeftClickListener, mRightClickListener);
	}
	
   	public void SetHandler()
   	{
   		// Returns early when a handler already exists, so repeated calls keep a single handler.
   		if (mHandler != null)
   		{
   			return;
   		}

		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case GO:
					{
			    		// Runs on the handler's thread after the worker has filled pList; the
			    		// adapter stores the pList reference itself rather than a copy.
			    		Adapter = new UsageListAdapter(ctx, R.layout.contact_list_custom2, pList);
			    		list = (ListView) findViewById(R.id.lstMain);
			    		list.setAdapter(Adapter);
			    		list.setLongClickable(true);
			    		list.setOnItemClickListener(listViewClickListener);
					}
					break;
				}
			}
		};
   	}
	
	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
		{
			// pos indexes pList directly because the adapter was built on that same list.
			edtNumber.setText(pList.get(pos).sPhoneNumber);
		}
	};
	
	
	public void setupUI()
	{
	    edtName = (EditText)this.findViewById(R.id.edtName);   
	    edtName.setText(sMessage_Name);
	    edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Clears the field on focus only while it still holds the prompt, so text the user
				// has typed is kept on later focus changes.
				if (hasFocus)
				{
					String thisTxt = edtName.getText().toString();
					
					if (thisTxt.equals(sMessage_Name))
					{
						edtName.setText("");					
					}
				}
			}
		});
	    
	    edtNumber = (EditText)this.findViewById(R.id.edtNumber);   
	    edtNumber.setText(sMessage_Number);
	    edtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
					String thisTxt = edtNumber.getText().toString();
					
					if (thisTxt.equals(sMessage_Number))
					{
						edtNumber.setText("");					
					}
				}
			}
		});
	    
	    mLeftButton = (ImageButton) this.findViewById(R.id.imgSave);
	    mRightButton = (ImageButton) this.findViewById(R.id.imgCancel);
	    
	    // The handler must exist before the worker starts, because the worker posts to mHandler
	    // when it finishes.
	    SetHandler();

	    new Thread(new Runnable() 
	    {
			@Override
			public void run() 
			{
	        	PhoneLogManager pm = PhoneLogManager.getInstance(ctx.getApplicationContext());   
	        	
	        	// The list is built only once; if pList is already set, no GO is sent and the list
	        	// view is not rebound.
	        	if (pList == null)
	        	{
	        		pList = new ArrayList<DisplayItem>();
	        		
	    	    	ArrayList<DisplayItem> tList = pm.getRecentCallTimeList();

	    	    	for (int i = 0;i < tList.size();i++)
	    	    	{
	    	    		DisplayItem thisItem = tList.get(i);
	    	    		String pName = Util.getContactDisplayNameByNumber(ctx, thisItem.sPhoneNumber);
	    	    		
	    	    		// Keeps only numbers with no contact display name; for example, of three
	    	    		// recent calls where one number is in contacts, two rows remain.
	    	    		if (pName.length() < 1)
	    	    		{
	    	    			pList.add(thisItem);
	    	    		}
	    	    	}
	    	    	
	    	    	// Views must not be touched from this worker thread, so the result is handed
	    	    	// to the UI-thread handler.
	    	    	mHandler.sendMessage(Message.obtain(mHandler, GO));
	    		}
			}
	    }).start();
	    
	}
	
	ImageButton mLeftButton = null;
	//Left Button리스너
	private View.OnClickListener mLeftClickListener; 
	
	ImageButton mRightButton = null;
	//Right Button리스너
	private View.OnClickListener mRightClickListener; 
	
    
	//버튼 세팅
	private void setClickListener(View.OnClickListener leftListener, View.OnClickListener rightListener)
	{
        // Two listeners wire both buttons, and a lone left listener wires only the left button;
        // any other combination leaves both buttons without click listeners.
        if(leftListener!=null && rightListener!=null)
        {
    	    //버튼 1,2에 이벤트를 구성한다.
    	    //외부에서 정의한 클릭 이벤트를 버튼 클릭 이벤트로 연결한다.
    	    mLeftButton.setOnClickListener(leftListener);
    	    mRightButton.setOnClickListener(rightListener);
        }
        else if(leftListener!=null && rightListener==null)
        {
            //클릭 이벤트가 하나만 들어오면, 리스너를 왼쪽 버튼에 연결한다.
        	mLeftButton.setOnClickListener(leftListener);
        }
	}
	
	/**
	 * Returns the raw field text, which is still the prompt string if the user never focused the
	 * field.
	 */
	public String GetName()
	{
		return edtName.getText().toString();
	}

	public String GetNumber()
	{
		return edtNumber.getText().toString();
	}
	
}
