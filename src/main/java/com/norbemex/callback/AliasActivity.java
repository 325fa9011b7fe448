/*
 * Lists stored phone numbers with their aliases and lets the user call a number, open its call
 * log, rename it or add a new entry. setUpUI reloads pList through GetDB and builds a new adapter
 * over it. It runs when the activity is created or resumed and after each dialog save. Tapping a
 * row opens CallogActivity, and a row's contact icon dials the number at once. The row's action
 * icon opens AskNameDialog, whose save listener writes the alias for the number held in the shared
 * field number and then reloads the list.
 */
package com.norbemex.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.DisplayItem4;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class AliasActivity extends Activity
{
    UsageListAdapter Adapter = null;
    ListView list = null;
    ArrayList<DisplayItem4> pList = null;
    Context ctx = null;

    /**
     * Looks the item up in pList by position, which matches the rows because setUpUI hands this
     * same list to the adapter.
     */
    AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            DisplayItem4 item = pList.get(position);
            String name = Util.getContactDisplayNameByNumber(ctx,item.sNumber);
            // When the contact lookup gives an empty name, the number itself is sent as the name
            // extra.
            if (name.length() < 1) name = item.sNumber;

            Intent i = new Intent(ctx, CallogActivity.class);
            i.putExtra("number", item.sNumber);
            i.putExtra("name", name);
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alias);
        setUpUI();
    }

    /**
     * Reloads the list each time the activity comes back to the front, so changes made on other
     * screens appear. On first start this runs right after the setUpUI call in onCreate.
     */
    public void onResume() {
        super.onResume();
        setUpUI();
    }

    public void OnBack(View target) {
        finish();
    }

    AskNameDialog2 mCustomDialog2 = null;
    public void OnAddUser(View target) {
        mCustomDialog2 = new AskNameDialog2( this, leftClickListener2, rightClickListener2);
        mCustomDialog2.show();
    }

    public void OnImExport(View target) {
        startActivity(new Intent(this, ImExportActivity.class));
    }

    /**
     * Builds a new adapter over a freshly loaded pList instead of changing the old one, so the row
     * listener and the adapter always share the same list.
     */
    public void setUpUI()
    {
        ctx = getApplicationContext();
        GetDB();
        Adapter = new UsageListAdapter(getApplicationContext(), R.layout.alias_list_custom, pList);
        list = (ListView) this.findViewById(R.id.lstMain);
        list.setAdapter(Adapter);

        list.setOnItemClickListener(listViewClickListener);
    }

    /**
     * Only entries from Util.getNumberFileList that pass Util.isInteger become rows, and each
     * row's memo is looked up by that entry. An empty array gives an empty list and no rows.
     */
    public void GetDB()
    {
        pList = new ArrayList<DisplayItem4>();

        String[] sList = Util.getNumberFileList(getApplicationContext());
        for (int i=0;i<sList.length;i++) {
            if (Util.isInteger(sList[i]) == false) continue;
            DisplayItem4 item = new DisplayItem4();
            item.sMemo = Util.GetNumberInfo(getApplicationContext(), sList[i]);
            item.sNumber = sList[i];
            pList.add(item);
        }
    }

    class UsageListAdapter extends BaseAdapter
    {
        int itemLayout;
        Context ctx;
        ArrayList<DisplayItem4> Items;
        public UsageListAdapter(Context ctx, int itemLayout, ArrayList<DisplayItem4> itemList)
        {
            super();
            this.ctx = ctx;
            this.itemLayout = itemLayout;
            Items = itemList;
        }

        @Override
        public int getCount()
        {
            return Items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return Items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // Recycled row views skip inflation, so every text, tag and listener below is set
            // again for each position and nothing from an earlier row is left behind.
            if (v == null)
            {
                LayoutInflater inflater =(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(itemLayout, parent, false);
            }

            DisplayItem4 item = Items.get(position);

            TextView txt = (TextView) v.findViewById(R.id.txtAlias);
            txt.setText(item.sMemo);

            txt = (TextView) v.findViewById(R.id.txtFirst);
            txt.setText(item.sNumber);

            final String sNumber = item.sNumber;
            ImageView img = (ImageView) v.findViewById(R.id.imgContact);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.VibratorForCall(ctx);

                    // ACTION_CALL dials directly. NEW_TASK is required because ctx here is the
                    // application context, not an Activity.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sNumber));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            });

            img = (ImageView) v.findViewById(R.id.imgAction);
            // Stores the row position as the tag so the listener can tell which item was tapped.
            img.setTag( position );
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    DisplayItem4 item = Items.get(pos);

                    String name = Util.getContactDisplayNameByNumber(ctx, item.sNumber);
                    // The dialog is prefilled with the saved alias if it is not blank, otherwise
                    // the contact name, otherwise the number.
                    if (name.length() < 1) name = item.sNumber;

                    String sInfo = Util.GetNumberInfo(getApplicationContext(), item.sNumber);
                    if (sInfo != null && !sInfo.trim().equals("")) {
                        name = sInfo;
                    }

                    // Kept in a field because rightClickListener runs later from the dialog and
                    // needs the number to save under.
                    number = item.sNumber;
                    // The constructor takes the right-hand listener before the left. As a result
                    // leftClickListener lands on the dialog's cancel button and rightClickListener
                    // on its save button.
                    mCustomDialog = new AskNameDialog( AliasActivity.this, name, item.sNumber, leftClickListener, rightClickListener);
                    mCustomDialog.show();

                }
            });

            TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
            txtCount.setText("");
            // Only the last row shows the total-count label. For example, with 3 items the row at
            // position 2 shows the count 3, and the rows at positions 0 and 1 hide the view.
            if (position == Items.size() - 1) {
                txtCount.setText("나만의 연락처 - " + Items.size());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                txtCount.setVisibility(View.GONE);
            }

            return v;
        }

    }

    String number = "";
    AskNameDialog mCustomDialog = null;
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the edited alias under the number captured when the action icon was tapped,
            // then rebuilds the list so the new alias shows.
            String sName = mCustomDialog.GetName();

            Util.SaveNumberInfo(getApplicationContext(), number, sName);
            mCustomDialog.dismiss();
            setUpUI();
        }
    };

    private View.OnClickListener leftClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog2.dismiss();
        }
    };

    private View.OnClickListener rightClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add dialog supplies both the number and the name, so no shared field is needed
            // here.
            String sName = mCustomDialog2.GetName();
            String sNumber = mCustomDialog2.GetNumber();


            Util.SaveNumberInfo(getApplicationContext(), sNumber, sName);
            mCustomDialog2.dismiss();
            setUpUI();
        }
    };

}
