/*
 * Fills a dashboard fragment with call statistics each time it starts. onStart stores the
 * application context, and setUpUI looks up every view, hides the six list rows and then runs
 * GetDB, which calls each section filler in turn. Each filler reads its data from the
 * PhoneLogManager singleton or from Util and writes it into the shared view fields: a reject pie
 * chart with answered and unanswered counts, a count of number files, a notice text, and up to
 * three recent and three top numbers. Because the fillers read ctx and the view fields, they must
 * run after setUpUI. Tapping a section switches the MainActivity view, and tapping a row either
 * dials the number or opens CallogActivity.
 */
package com.norbemex.callback;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.norbemex.callback.lib.DB.DisplayItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.DB.ResultData3;
import com.norbemex.callback.lib.util.Util;

import java.util.ArrayList;

public class Tab0Fragment extends Fragment {
    /**
     * Summary text views, assigned in setUpUI on every start and written by the section fillers.
     */
    TextView txtFirstTime = null;
    TextView txtTotalTime = null;
    TextView txtRejectPercent = null;
    TextView txtMyNumber = null;
    TextView txtPercent1 = null;
    TextView txtPercent2 = null;
    TextView txtAnswer = null;
    TextView txtNoAnswer = null;

    /**
     * Name views for the six list rows: 1 to 3 show recent numbers and 4 to 6 show top numbers,
     * paired by index with the txtSubInfo and imgNum fields below.
     */
    TextView txtNumber1 = null;
    TextView txtNumber2 = null;
    TextView txtNumber3 = null;
    TextView txtNumber4 = null;
    TextView txtNumber5 = null;
    TextView txtNumber6 = null;

    TextView txtSubInfo1 = null;
    TextView txtSubInfo2 = null;
    TextView txtSubInfo3 = null;
    TextView txtSubInfo4 = null;
    TextView txtSubInfo5 = null;
    TextView txtSubInfo6 = null;

    ImageView imgNum1 = null;
    ImageView imgNum2 = null;
    ImageView imgNum3 = null;
    ImageView imgNum4 = null;
    ImageView imgNum5 = null;
    ImageView imgNum6 = null;

    /**
     * ln0 is the number-count section, and ln1 to ln6 are the list rows that setUpUI hides and the
     * list fillers show again.
     */
    LinearLayout ln0 = null;
    LinearLayout ln1 = null;
    LinearLayout ln2 = null;
    LinearLayout ln3 = null;
    LinearLayout ln4 = null;
    LinearLayout ln5 = null;
    LinearLayout ln6 = null;

    /**
     * Section containers whose click listeners switch MainActivity to another view.
     */
    LinearLayout lnAnswer = null;
    LinearLayout lnAnalyze = null;
    LinearLayout lnRecent = null;
    LinearLayout lnTop = null;

    ProgressBar prgUsed = null;
    /**
     * Application context stored in onStart; the non-Activity startActivity calls below rely on
     * it.
     */
    Context ctx = null;

    public Tab0Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tab_frag0_layout, container, false);
        return layout;
    }

    @Override
    public void onStart() {
        // ctx must be set before setUpUI, because every filler it reaches reads ctx.
        ctx = getActivity().getApplicationContext();

        setUpUI();
        super.onStart();
    }

    /**
     * Needs the view from onCreateView, so it runs from onStart and not earlier. Each start
     * rebinds all fields and rebuilds every section, which refreshes the data on return to the
     * fragment.
     */
    public void setUpUI() {
        View rootView = getView();
        txtFirstTime = (TextView) rootView.findViewById(R.id.txtFirstTime);
        txtTotalTime = (TextView) rootView.findViewById(R.id.txtTotalTime);
        txtRejectPercent = (TextView) rootView.findViewById(R.id.txtRejectPercent);
        txtMyNumber = (TextView) rootView.findViewById(R.id.txtMyNumber);
        txtPercent1 = (TextView) rootView.findViewById(R.id.txtPercent1);
        txtPercent2 = (TextView) rootView.findViewById(R.id.txtPercent2);
        txtAnswer = (TextView) rootView.findViewById(R.id.txtAnswer);
        txtNoAnswer = (TextView) rootView.findViewById(R.id.txtNoAnswer);

        txtNumber1 = (TextView) rootView.findViewById(R.id.txtNumber1);
        txtNumber2 = (TextView) rootView.findViewById(R.id.txtNumber2);
        txtNumber3 = (TextView) rootView.findViewById(R.id.txtNumber3);
        txtNumber4 = (TextView) rootView.findViewById(R.id.txtNumber4);
        txtNumber5 = (TextView) rootView.findViewById(R.id.txtNumber5);
        txtNumber6 = (TextView) rootView.findViewById(R.id.txtNumber6);

        txtSubInfo1 = (TextView) rootView.findViewById(R.id.txtSubInfo1);
        txtSubInfo2 = (TextView) rootView.findViewById(R.id.txtSubInfo2);
        txtSubInfo3 = (TextView) rootView.findViewById(R.id.txtSubInfo3);
        txtSubInfo4 = (TextView) rootView.findViewById(R.id.txtSubInfo4);
        txtSubInfo5 = (TextView) rootView.findViewById(R.id.txtSubInfo5);
        txtSubInfo6 = (TextView) rootView.findViewById(R.id.txtSubInfo6);

        imgNum1 = (ImageView) rootView.findViewById(R.id.imgNum1);
        imgNum2 = (ImageView) rootView.findViewById(R.id.imgNum2);
        imgNum3 = (ImageView) rootView.findViewById(R.id.imgNum3);
        imgNum4 = (ImageView) rootView.findViewById(R.id.imgNum4);
        imgNum5 = (ImageView) rootView.findViewById(R.id.imgNum5);
        imgNum6 = (ImageView) rootView.findViewById(R.id.imgNum6);

        ln0 = (LinearLayout) rootView.findViewById(R.id.ln0);
        ln1 = (LinearLayout) rootView.findViewById(R.id.ln1);
        ln2 = (LinearLayout) rootView.findViewById(R.id.ln2);
        ln3 = (LinearLayout) rootView.findViewById(R.id.ln3);
        ln4 = (LinearLayout) rootView.findViewById(R.id.ln4);
        ln5 = (LinearLayout) rootView.findViewById(R.id.ln5);
        ln6 = (LinearLayout) rootView.findViewById(R.id.ln6);

        lnAnswer = (LinearLayout) rootView.findViewById(R.id.lnAnswer);
        lnAnalyze =  (LinearLayout) rootView.findViewById(R.id.lnAnalyze);
        lnRecent = (LinearLayout) rootView.findViewById(R.id.lnRecent);
        lnTop = (LinearLayout) rootView.findViewById(R.id.lnTop);



        // All six rows start hidden, and only rows with data are shown again by setRecentInfo and
        // setBestInfo. Hiding them here on each start stops a row from an earlier pass staying
        // visible after its list shrinks.
        ln1.setVisibility(View.GONE);
        ln2.setVisibility(View.GONE);
        ln3.setVisibility(View.GONE);
        ln4.setVisibility(View.GONE);
        ln5.setVisibility(View.GONE);
        ln6.setVisibility(View.GONE);


        prgUsed = (ProgressBar) rootView.findViewById(R.id.prgUsed1);
        GetDB();
    }

    /**
     * The order only matters for what each filler reads from the shared fields; each one writes to
     * its own views.
     */
    public void GetDB() {
        setRejectInfo();
        setMyNumberInfo();
        setTotalTimeInfo();
        setRecentInfo();
        setBestInfo();
    }
    public void setFirstTime() {
        PhoneLogManager datamanager = PhoneLogManager.getInstance(ctx);
    }

    public void setMyNumberInfo() {
        ArrayList<DisplayItem> myNumberList = new ArrayList<DisplayItem>();

        String[] files = Util.getNumberFileList(ctx);
        // Counts only file names that Util.isInteger accepts. For example, five files of which two
        // pass the check show 2.
        int nSize = files.length;
        int nCount = 0;
        for(int i=0;i<nSize;i++) {
            if(Util.isInteger(files[i])) {
                nCount++;
            }
        }

        txtMyNumber.setText(String.format("%d개", nCount));
        // Tapping the count section opens AliasActivity. Any exception from the launch is ignored,
        // so the tap then does nothing.
        ln0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(ctx, AliasActivity.class);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

    }

    public void setRejectInfo() {
        PhoneLogManager datamanager = PhoneLogManager.getInstance(ctx);
        ResultData3 fRes = datamanager.GetPercentByAttitude();
        // The percent goes into the text and the first slice as given; the second slice gets the
        // rest of 100.
        int nPercent = fRes.percent;
        txtRejectPercent.setText(String.format("%d%%", nPercent));
        PieGraph pg = (PieGraph) getView().findViewById(R.id.pieGrpReject);

        // Old slices are cleared first, because this runs on every start and would otherwise add
        // two more slices each time.
        pg.removeSlices();

        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor("#51C0FF"));
        slice.setValue(nPercent);
        pg.addSlice(slice);
        PieSlice slice2 = new PieSlice();
        slice2.setColor(Color.parseColor("#FF5651"));
        // With nPercent 30, the slices are 30 and 70, so the chart always sums to 100.
        slice2.setValue(100 - nPercent);
        pg.addSlice(slice2);


        // Answered is the total minus the rejects: with nTotal 50 and nReject 12, it shows 38 here
        // and 12 on the next line.
        txtAnswer.setText(String.format("응답 %d", fRes.nTotal - fRes.nReject));
        txtNoAnswer.setText(String.format("미응답 %d", fRes.nReject));

        lnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cast fails if the host is not MainActivity; that exception and any from
                    // displayView are caught, and the tap is ignored.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.displayView(1);
                } catch (Exception e) {

                }
            }
        });
    }

    public void setTotalTimeInfo() {
        PhoneLogManager datamanager = PhoneLogManager.getInstance(ctx.getApplicationContext());

        // Sets the progress bar's range to 0 to 100; the bar's value is not set in this method.
        prgUsed.setMax(100);

        // API 26 is Android 8.0, so it and above get the first message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtFirstTime.setText("구글의 개인정보보호 정책으로 Android 8.0 이상을 지원하지 못합니다.\n\n[정책검색]");

        } else {
            txtFirstTime.setText("Google의 변경된 정책(2018.10)으로 인해 기본전화기록(callog)을 사용하지 못합니다.'통화노트 설치 후 통화 또는 거부된 전화'만 앱에서 따로 분석합니다.\n\n[정책검색]");
        }
        // Opens a fixed web search in a browser when the notice text is tapped.
        txtFirstTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=%EA%B5%AC%EA%B8%80+%ED%86%B5%ED%99%94%EC%88%98%EC%A7%91%EC%95%B1"));
                startActivity(viewIntent);
            }
        });

        lnAnalyze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.displayView(2);
                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * Fills rows 1 to 3 from getRecentCallTimeList. Items past the third are skipped, and with
     * fewer than three items the unused rows stay hidden from setUpUI. For example, a list of 2
     * shows ln1 and ln2 only.
     */
    public void setRecentInfo() {
        ImageView[] lstImageView = {imgNum1, imgNum2, imgNum3};
        TextView[] lstTotalTextView = {txtNumber1, txtNumber2, txtNumber3};
        TextView[] lstSubTextView = {txtSubInfo1, txtSubInfo2, txtSubInfo3};
        LinearLayout[] lstLayout = {ln1, ln2, ln3};

        PhoneLogManager datamanager = PhoneLogManager.getInstance(ctx.getApplicationContext());

        ArrayList<DisplayItem> myNumberList = datamanager.getRecentCallTimeList();
        int nSize = myNumberList.size();

        for (int i = 0; i < nSize; i++) {
            if (i < 3) {
                lstLayout[i].setVisibility(View.VISIBLE);
                DisplayItem item = myNumberList.get(i);
                // The display name is resolved in three steps: contact name, else the raw number
                // if the name is empty, then Util.GetNumberInfo overrides both when it returns
                // non-blank text.
                String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
                if (sName.length() < 1) {
                    sName = item.sPhoneNumber;
                }

                String sTemp = Util.GetNumberInfo(getActivity(), item.sPhoneNumber);
                if (sTemp != null && !sTemp.trim().equals("")) {
                    sName = sTemp;
                }

                lstTotalTextView[i].setText(String.format("%s", sName));
                lstSubTextView[i].setText(String.format("%s전", item.sDesc));

                // The number is kept in the view tag, so the shared listener reads it from the
                // clicked view and does not capture the loop item.
                lstImageView[i].setTag(item.sPhoneNumber);
                lstImageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.VibratorForCall(getActivity().getApplicationContext());
                        String sPhone = (String) view.getTag();

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sPhone));
                        // NEW_TASK is needed because the call is started from the application
                        // context, not from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ctx.startActivity(intent);
                    }
                });

                // The whole item is tagged for the detail screen. The name there is worked out
                // again at click time without the GetNumberInfo override, so it can differ from
                // the row text.
                lstTotalTextView[i].setTag(item);
                lstTotalTextView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DisplayItem item = (DisplayItem) view.getTag();

                        String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
                        if (sName.length() < 1) {
                            sName = item.sPhoneNumber;
                        }

                        Intent intent = new Intent(ctx, CallogActivity.class);
                        intent.putExtra("number", item.sPhoneNumber);
                        intent.putExtra("name", sName);
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    }
                });
            }

        }

        lnRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.displayView(2);
                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * Same row-filling steps as setRecentInfo, for rows 4 to 6 from getBestList; only the sub-line
     * text and the tab opened by the section differ.
     */
    public void setBestInfo() {
        ImageView[] lstImageView = {imgNum4, imgNum5, imgNum6};
        TextView[] lstTotalTextView = {txtNumber4, txtNumber5, txtNumber6};
        TextView[] lstSubTextView = {txtSubInfo4, txtSubInfo5, txtSubInfo6};
        LinearLayout[] lstLayout = {ln4, ln5, ln6};

        PhoneLogManager datamanager = PhoneLogManager.getInstance(ctx.getApplicationContext());
        ArrayList<DisplayItem> myNumberList = datamanager.getBestList();
        int nSize = myNumberList.size();
        for (int i = 0; i < nSize; i++) {
            if (i < 3) {
                lstLayout[i].setVisibility(View.VISIBLE);
                DisplayItem item = myNumberList.get(i);
                String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
                if (sName.length() < 1) {
                    sName = item.sPhoneNumber;
                }

                String sTemp = Util.GetNumberInfo(getActivity(), item.sPhoneNumber);
                if (sTemp != null && !sTemp.trim().equals("")) {
                    sName = sTemp;
                }

                lstTotalTextView[i].setText(String.format("%s", sName));
                lstSubTextView[i].setText(String.format("%s 통화", item.sDesc));

                // The tag holds the number, which the listener reads back at click time to build
                // the tel: URI for the call.
                lstImageView[i].setTag(item.sPhoneNumber);
                lstImageView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.VibratorForCall(getActivity().getApplicationContext());
                        String sPhone = (String) view.getTag();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sPhone));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ctx.startActivity(intent);


                    }
                });

                // The tag holds the DisplayItem, whose number and freshly resolved contact name
                // are passed as extras to CallogActivity.
                lstTotalTextView[i].setTag(item);
                lstTotalTextView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DisplayItem item = (DisplayItem) view.getTag();
                        String sName = Util.getContactDisplayNameByNumber(ctx, item.sPhoneNumber);
                        if (sName.length() < 1) {
                            sName = item.sPhoneNumber;
                        }

                        Intent intent = new Intent(ctx, CallogActivity.class);
                        intent.putExtra("number", item.sPhoneNumber);
                        intent.putExtra("name", sName);
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);

                    }
                });
            }

        }

        // The top-numbers section opens MainActivity view 3, while the recent section and the
        // notice section open view 2.
        lnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.displayView(3);
                } catch (Exception e) {

                }
            }
        });
    }

}
