/*
 * Displays a fixed privacy notice in a WebView with its scroll bars hidden; the notice is
 * preformatted text describing the phone-state and contact permissions, and the back button closes
 * the screen.
 */
package com.norbemex.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends Activity 
{

   private WebView mWebView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		
		setUpUI();
	}
	
    public void OnBack(View view)
    {
    	finish();
    }

    private void setUpUI()
    {
        mWebView = (WebView) findViewById(R.id.wbHelp);
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        // The pre element keeps the explicit line breaks and spacing of the text.
        String summary = "<pre>" + "구글플레이의 개인정보취급방침에 따라 다음을 공지합니다. \n" + "\"통화노트\"는 아래의 개인정보를 수집(조회)하고 있습니다.\n\n" + "1. 수집정보\n" + "- 전화수발신상태(READ_PHONE_STATE )\n" + "- 연락처 정보(READ_CONTACTS)\n\n" + "2. 정보사용 및 목적\n\n" + "- 전화수발신상태(READ_PHONE_STATE)\n" + "전화를 걸고 받을 때, App에서 누군지 알려주고자 함.\n\n" + "- 연락처 정보(READ_CONTACTS)\n" + "수발신시 전화번호의 이름을 보여주기 위함.\n\n" + "3. 수집정보는 사용자만 접근가능합니다.\n\n" + "수집된 개인정보는 App에서만 저장됩니다. \n" + "사용자 외에는 그 누구도 일반적인 방법으로\n" + "절대 접근할 수 없음을 알려드립니다.  \n" + "-SD Card에 저장 또는 인터넷을 통한 \n " + "서버저장을 하지 않습니다-\n" + "</pre>";

        // The MIME type carries the UTF-8 charset so the non-ASCII text renders correctly; the
        // separate encoding argument is null.
        mWebView.loadData(summary, "text/html; charset=UTF-8", null);

        mWebView.setWebViewClient(new WebViewClientClass()); // 선택한 링크를 그냥 웹뷰에서 바로 보여줌
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
    }
    
    private class WebViewClientClass extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // Loading the URL here and returning true keeps any followed link inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }	
}
