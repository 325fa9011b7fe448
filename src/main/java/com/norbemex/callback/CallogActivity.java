/*
 * Shows the detail screen for one call: the name and number passed as intent extras, a memo stored
 * per number as it is typed, and an action that adds a calendar event to call back. When the name
 * extra equals the number, the title becomes tappable. Tapping it opens AskNameDialog to assign a
 * temporary name, and the right listener stores that name with Util.SaveNumberInfo and shows it in
 * the title.
 */
package com.norbemex.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.DisplayItem2;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class CallogActivity extends Activity 
{
	/**
	 * Shown in the title when no temporary name is stored.
	 */
	static final String BLANK_MESSAGE = "임시이름을 입력하세요";
	
    Tab2Fragment.UsageListAdapter Adapter = null;
   	ListView   list = null;
   	
   	ArrayList<DisplayItem2> pList = null;
    
    TextView txtTitle = null;
    
    LinearLayout ln = null;
    EditText edtMemo = null;
    
    String number = "";
    
    /**
     * Created in setUpUI only when the name extra equals the number; the title click listener that
     * shows it is attached in the same branch.
     */
    AskNameDialog mCustomDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_callog);
		
    	Util.removeNoti(getApplicationContext());
    	
		setUpUI();
	}
   
    public void OnBack(View view)
    {
    	finish();
    }
    
    public void OnAddCalendar(View view)
    {
        Intent intent = getIntent();
        
        String number = intent.getStringExtra("number");
        String name = intent.getStringExtra("name");
        
        // A name equal to the number means no display name was passed, so a non-blank stored name
        // replaces it; with a stored name of Plumber, the event text starts with Plumber followed
        // by the number in parentheses.
        if (number.equals(name))
        {
        	String sStored = Util.GetNumberInfo(getApplicationContext(), number);
        	
        	if (sStored != null && !sStored.trim().equals(""))
        	{
        		name = sStored;
        	}        	
        }
        
    	Util.AddEventToCalender(getApplicationContext(), name + "(" + number + ")" + " 전화걸기.");
    }
    
    public void setUpUI() 
    {
        Intent intent = getIntent();
        
        number = intent.getStringExtra("number");
        String name = intent.getStringExtra("name");

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(name);
        
        TextView t = (TextView) findViewById(R.id.txtNumber);
        t.setText(number);
        
        ln = (LinearLayout) findViewById(R.id.lnMemo); 
        
        if (number.equals(name))
        {
        	txtTitle.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
					mCustomDialog.show();
				}
			});
        	
			String nameTo = Util.GetNumberInfo(getApplicationContext(), number);

			// A null stored name and a blank stored name both show the prompt and clear name; only
			// a non-blank stored name appears in the title.
			if (nameTo == null)
			{
				txtTitle.setText(BLANK_MESSAGE);
				name = "";
			}
			else if (!nameTo.trim().equals(""))
			{
				txtTitle.setText(nameTo);
			}
			else
			{
				txtTitle.setText(BLANK_MESSAGE);
				name = "";
			}
        	
			// With no stored entry, the dialog starts from name, which is empty here, rather than
			// from null.
			if (nameTo == null)
			{
				nameTo = name;
			}
			
			mCustomDialog = new AskNameDialog(this, nameTo, number, leftClickListener, rightClickListener);
			
	        txtTitle.setTypeface(null, Typeface.BOLD_ITALIC);
	        txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        txtTitle.setTextColor(Color.parseColor("#444444"));
        }
        
        edtMemo = (EditText) findViewById(R.id.edtMemo); 
        // The stored memo is loaded before the watcher is added, so filling the field here does
        // not trigger a save.
        edtMemo.setText(Util.GetNumberInfoExt(getApplicationContext(), number));

        edtMemo.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void afterTextChanged(Editable arg0) 
			{
				// Saves the whole memo on every edit, so the screen needs no separate save step.
				String sVal = edtMemo.getText().toString();
				Util.SaveNumberInfoExt(getApplicationContext(), number, sVal);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
			}
		});
    }
    
	private View.OnClickListener leftClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			mCustomDialog.dismiss();
		}
	};

	private View.OnClickListener rightClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// An empty name is still saved, and the title then falls back to the prompt.
			String name = mCustomDialog.GetName();
			
			Util.SaveNumberInfo(getApplicationContext(), number, name);
			
			if (name.equals(""))
			{
				txtTitle.setText(BLANK_MESSAGE);
			}
			else
			{
				txtTitle.setText(name);
			}
			
			mCustomDialog.dismiss();
		}
	};
}
