/*
 * Shows the settings tab: a fixed list of seven DisplayItemSetting rows, built in setUpUI on each
 * start and bound to lstMain through UsageListAdapter. Row clicks dispatch by position, so the
 * order of the entries in setUpUI must match the branches in listViewClickListener and the
 * position checks in getView. Row 0 opens an AskDialog whose rightClickListener calls
 * UnlockAllHidden in an AsyncTask and then dismisses the dialog through mHandler; row 1 toggles
 * the alarm state saved by Util; rows 2 to 6 start sharing, mail, store, alias and help
 * activities.
 */
package com.norbemex.callback;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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

import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class Tab4Fragment  extends Fragment
{
	Context ctx = null;
	
	UsageListAdapter	Adapter = null;
	ListView			list = null;
	/**
	 * Rebuilt on each setUpUI, so entries do not pile up across starts.
	 */
	ArrayList<DisplayItemSetting> pList = null;
	
	Handler mHandler = null;
	
	public Tab4Fragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
			return null;
		}

		return (LinearLayout) inflater.inflate(R.layout.tab_frag4_layout,
				container, false);
	}

	
	@Override
	public void onStart() {
			
		// ctx must be set first: setUpUI reads the app version with it and the adapter inflates
		// rows with it.
		ctx = getActivity().getApplicationContext();
		
		setUpUI();
	
		super.onStart();
		
		  
	}
	
	public void setUpUI()
	{
		
		pList = new ArrayList<DisplayItemSetting>();
		
		// Order matters: 0 opens the unhide dialog, 1 toggles alarms, 2 ShareTo, 3 SendMailTo, 4
		// MarketTo, 5 AliasTo and 6, the version row, falls to HelpTo.
		pList.add(new DisplayItemSetting("숨김해제","숨겨진 번호를 모두 복구시킵니다."));
		pList.add(new DisplayItemSetting("알림",  "전화수신시 알림메시지를 보여줍니다."));
		pList.add(new DisplayItemSetting("공유하기","친구들에게 전화예절을 알려주세요."));
		pList.add(new DisplayItemSetting("문의하기","여러분의 의견을 기다리고 있습니다."));
		pList.add(new DisplayItemSetting("평가하기","구글 플레이스토어에서 좋은평가 부탁드립니다."));
		pList.add(new DisplayItemSetting("나만의 연락처","임시저장 이름(번호)을 보여줍니다."));
		pList.add(new DisplayItemSetting("버전정보 - " + Util.getAppVersion(ctx),"1.0"));
		
		
		View v = getView();

		// Without a view the method returns before the adapter and SetHandler, so mHandler stays
		// null until a later start finds the view.
		if (v != null) {
			
			list = (ListView) v.findViewById(R.id.lstMain);
		}else
			return;
		
		Adapter = new UsageListAdapter(ctx, R.layout.setting_list_custom, pList);
		list.setAdapter(Adapter);
		list.setOnItemClickListener(listViewClickListener);
				
		SetHandler();
				
	}
	
	
	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
		
			if(position == 0)
			{
				// The dialog gets an empty number and a custom message; its rightClickListener
				// does the unhiding.
				mCustomDialog = new AskDialog(getActivity(), "숨김해제",
						"",
						leftClickListener, rightClickListener);

				mCustomDialog.SetMessage("숨겨진 리스트를 모두 해제하시겠습니까?");
				mCustomDialog.show();				
			}else if(position == 1)
			{
				// Toggles by reading the saved state and writing its inverse, updating the tapped
				// row's icon to match; e.g. saved false becomes true and shows set_push_on.
				ImageView imgAction = (ImageView) v.findViewById(R.id.imgAction);
				
				if (!Util.GetAlarmState(getActivity())) {
					imgAction
							.setImageResource(R.drawable.set_push_on);

					Util.SaveAlarmState(getActivity(), true);					
				} else {
					imgAction
							.setImageResource(R.drawable.set_push_off);
					
					Util.SaveAlarmState(getActivity(), false);

				}
			}else if(position == 2)
			{
				ShareTo();
			}else if(position == 3)
			{
				SendMailTo();
			}else if(position == 4)
			{
				MarketTo();
			}
			else if(position == 5)
			{
				AliasTo();
			}
			else
			{
				// Any position past 5, which in this list is only the version row, opens
				// HelpActivity.
				HelpTo();
			}
		}

	
	};
	
	
	public void SendMailTo()
	{
		// Exceptions, such as no app to handle the intent, are swallowed, so the tap does nothing;
		// ShareTo, MarketTo, HelpTo and AliasTo do the same.
		try
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"콜백 문의");
			i.putExtra(android.content.Intent.EXTRA_TEXT, " ");
			startActivity(i);
		}catch(Exception e)
		{
			
		}
		
	}
	
	public void ShareTo()
	{
		try
		{
			// Sends a fixed subject, text and title as text/plain through ACTION_SEND.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "다운로드");
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"빠쁜 일정으로 놓친전화,\n콜백을 약속하고 깜빡한 전화,\n이제는 콜백앱으로 전화에티켓 걱정 끝.\n구글 플레이 : https://play.google.com/store/search?q=com.norbemex.callback");

			sendIntent.putExtra(Intent.EXTRA_TITLE, "콜백 다운로드");

			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}catch(Exception e)
		{
			
		}
	}
	
	public void MarketTo()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market scheme asks a store app to open the listing for this package.
			intent.setData(Uri.parse("market://details?id=com.norbemex.callback"));		
			startActivity(intent);
		}catch(Exception e)
		{
			
		}
		
	}
	
	public void HelpTo()
	{
		try
		{
			Intent mIntent = new Intent(ctx, HelpActivity.class);
			
			startActivity(mIntent);
			
		}catch(Exception e)
		{
			
		}
		
	}
	
	public void AliasTo()
	{
		try
		{
			Intent mIntent = new Intent(ctx, AliasActivity.class);
			
			startActivity(mIntent);
			
		}catch(Exception e)
		{
			
		}
		
	}
	
	
	/**
	 * Created once on the main thread; it handles only END_DIALOG, dismissing the current dialog.
	 */
	public void SetHandler()
	{
		if (mHandler !=null)
			return;

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what)
				{					
					case END_DIALOG:
						mCustomDialog.dismiss();
						
						break;
					
					
				}
	
			}
		};
	}
	
	
		
	public void EndDialog()
	{		
		mHandler.sendMessage(Message.obtain(mHandler, END_DIALOG));					
	}
	
	final int END_DIALOG = 3;
	
	class UsageListAdapter extends BaseAdapter {
		Context ctx = null;
		ArrayList<DisplayItemSetting> Items = null;
		int itemLayout = 0;

		public UsageListAdapter(Context mCtx, int iLayout, ArrayList<DisplayItemSetting> mList) {
			ctx = mCtx;
			itemLayout = iLayout;			
			// The list is used as passed, with no null check; setUpUI passes a freshly built list.
			Items = mList;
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
			final DisplayItemSetting dItem = Items.get(position);

			TextView txtNumber = (TextView) v.findViewById(R.id.txtNumber);
			
			txtNumber.setText(dItem.sTitle);
			
			TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);			
			
			txtDesc.setText(dItem.sDesc);
						
			ImageView imgAction = (ImageView) v.findViewById(R.id.imgAction);
			
			// Only row 1 shows the action icon, drawn from the saved alarm state on each bind; its
			// listener flips the state the same way as a row tap, and other rows hide the icon
			// since views are reused.
			if(position == 1)
			{
				if (Util.GetAlarmState(getActivity())) {
					imgAction
							.setImageResource(R.drawable.set_push_on);
				} else {
					imgAction
							.setImageResource(R.drawable.set_push_off);
				}
				
				imgAction.setVisibility(View.VISIBLE);
				
				imgAction.setOnClickListener(new View.OnClickListener() {
			             public void onClick(View v) {
			            	 
			            	 	ImageView imgAction =  (ImageView) v;
								if (!Util.GetAlarmState(getActivity())) {
									imgAction
											.setImageResource(R.drawable.set_push_on);

									Util.SaveAlarmState(getActivity(), true);	
									
								} else {
									imgAction
											.setImageResource(R.drawable.set_push_off);
									
									Util.SaveAlarmState(getActivity(), false);
									
								}
			             }
				});
				
			}
			else if(position == 6)
			{
				// The version row replaces its stored description with a fixed text at display
				// time.
				txtDesc.setText("개인정보취급방침");
				imgAction.setVisibility(View.INVISIBLE);
			}
			else
				imgAction.setVisibility(View.INVISIBLE);			
			
			return v;
		}
		
		
	}
	
	/**
	 * Title and description pair for one settings row.
	 */
	class DisplayItemSetting
	{
		public String sTitle;
		public String sDesc;
		
		public DisplayItemSetting (String aTitle , String aDesc )
		{
			sTitle = aTitle;
			sDesc = aDesc;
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

			String sName = (String) v.getTag();
			// The view is made unclickable before the task starts so further taps on it are
			// ignored.
			v.setClickable(false);
			AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
	
					mCustomDialog.hide();					
					mCustomDialog.showProgress();						
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						PhoneLogManager mgr = PhoneLogManager
								.getInstance(ctx.getApplicationContext());

						// UnlockAllHidden runs off the main thread, and RefreshAll is then called
						// from this background thread.
						mgr.UnlockAllHidden();

						RefreshAll();

					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the main thread even if the work threw, since the exception was
					// caught; END_DIALOG then dismisses the dialog through mHandler.
					mCustomDialog.EndProgress();
					EndDialog();
				}

			};

			mTask.execute((Void[]) null);
			

		}
	};
	
	public void RefreshAll()
	{
		
	}
	
	
}
