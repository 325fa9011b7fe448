/*
 * Lets the user export and import stored per-number names as plain text. GetDB lists each stored
 * entry as one number:name line in an edit box. PutDB parses the edited box back and saves each
 * line with Util.SaveNumberInfo. The box is loaded on create and reloaded on every resume.
 */
package com.norbemex.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.norbemex.callback.lib.DB.DisplayItem4;
import com.norbemex.callback.lib.util.Util;

public class ImExportActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imexport);
		setUpUI();
	}
    
    @Override
	public void onResume()
    {
		super.onResume();
    	setUpUI();
	}

    public void OnBack(View view)
    {
    	finish();
    }
    
    public void OnLoad(View view)
    {
    	GetDB();
    }

    public void OnSave(View view)
    {
    	PutDB();
    }
    
    public void setUpUI()
    {
    	GetDB();
    }
    
    public void GetDB()
    {
    	String[] numbers = Util.getNumberFileList(getApplicationContext());
    	
    	String sData = "";
    	
    	for (int i = 0;i < numbers.length;i++)
    	{
    		// Only file names that Util.isInteger accepts are listed as numbers.
    		if (Util.isInteger(numbers[i]))
    		{
    			DisplayItem4 item = new DisplayItem4();
    			item.sMemo = Util.GetNumberInfo(getApplicationContext(), numbers[i]);
    			item.sNumber = numbers[i];
    			
    			// Every entry ends with a newline; split in PutDB drops the trailing empty string,
    			// so an exported box imports back without an empty last line.
    			sData += item.sNumber + ":" + item.sMemo + "\n";
    		}
    	}
    	
    	EditText edt = (EditText) findViewById(R.id.edtData);
    	edt.setText(sData);
		Toast.makeText(getApplicationContext(), "나만의 연락처를 가져왔습니다.", Toast.LENGTH_LONG).show();
    }
    
    public void PutDB()
    {
    	EditText edt = (EditText) findViewById(R.id.edtData);
    	String sVal = edt.getText().toString();
    	
    	try
    	{
        	// An empty box splits into one empty line, which then fails the two-part check.
        	String[] lines = sVal.split("\n");
        	int loop = lines.length;
        	
        	if (loop == 0)
        	{
        		return;
        	}
        	
        	for (int i = 0;i < loop;i++)
        	{
            	// The -1 limit keeps trailing empty parts, so 123: yields two parts with an empty
            	// name, while a name that contains a colon yields three parts and is rejected.
            	String[] parts = lines[i].split(":", -1);
            	
            	if (parts.length != 2)
            	{
            		Toast.makeText(getApplicationContext(), "잘못된 형식의 데이터입니다.", Toast.LENGTH_LONG).show();
            		return;
            	}

                if (!Util.isInteger(parts[0]))
                {
					Toast.makeText(getApplicationContext(), "번호 데이터 오류입니다.", Toast.LENGTH_LONG).show();
					return;
                }
                
				// Lines are saved as they are checked, so an error on the third line leaves the
				// first two already saved.
				Util.SaveNumberInfo(getApplicationContext(), parts[0], parts[1]);
        	}
        	
    		Toast.makeText(getApplicationContext(), "나만의 연락처에 저장되었습니다.", Toast.LENGTH_LONG).show();
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), "잘못된 형식의 데이터입니다!", Toast.LENGTH_LONG).show();
    	}
    }
}
