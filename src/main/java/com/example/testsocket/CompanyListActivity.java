/*
 * Shows, in a WebView, a web page chosen from the launching intent's extras, under a title bar
 * with return and share buttons. The Title, UserName, UserId and CompanyName extras decide both
 * the title and the URL. Links open inside the WebView. Geolocation is granted only to an origin
 * whose host matches the loaded address. Share sends the company name and current URL through the
 * system chooser. The back key steps through web history only when no user name was given.
 */
package com.example.testsocket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.adhg_net.MyActivity;
import com.example.adhg_net.MyApp;
import com.example.adhg_net.R;

public class CompanyListActivity extends MyActivity {
    private MyApp app;
    private Context context;
    private String m_sCompanyName;
    private Button m_btnReturn = null;
    private Button m_btnShare = null;
    private TextView m_Title = null;
    private int m_iUserId;
    private int m_iWinState = 1;
    private String m_sTitle;
    private String m_sUserName;
    private String m_sWebAddress;
    private String m_sWebType;
    private WebView webview;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companylist_activity);
        this.context = this;
        this.app = (MyApp) getApplicationContext();
        this.m_btnReturn = (Button) findViewById(R.id.btn_return);
        this.m_btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CompanyListActivity.this.finish();
            }
        });
        this.m_btnShare = (Button) findViewById(R.id.btn_share);
        this.m_btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CompanyListActivity.this.Share();
            }
        });
        Intent intent = getIntent();
        this.m_sUserName = intent.getStringExtra("UserName");
        this.m_iUserId = intent.getIntExtra("UserId", 0);
        this.m_sCompanyName = intent.getStringExtra("CompanyName");
        this.m_sTitle = intent.getStringExtra("Title");
        // Null extras become empty strings, so the length and equals checks and Share's text do
        // not meet null.
        if (this.m_sCompanyName == null) {
            this.m_sCompanyName = "";
        }
        if (this.m_sTitle == null) {
            this.m_sTitle = "";
        }
        // An explicit title wins; otherwise show the user name, shortened to 8 characters
        String title = this.m_sUserName;
        // A nonempty Title is shown as is. Otherwise the user name is used, cut to 8 characters
        // plus "...", so "ABCDEFGHIJ" shows as "ABCDEFGH...". A name of 8 characters or fewer is
        // shown whole.
        if (this.m_sTitle.length() > 0) {
            title = this.m_sTitle;
        } else {
            if (title == null) {
                title = "";
            }
            if (title.length() > 8) {
                title = title.substring(0, 8) + "...";
            }
        }
        this.m_Title = (TextView) findViewById(R.id.txt_title);
        this.m_Title.setText(title);
        this.webview = (WebView) findViewById(R.id.webView);
        this.webview.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that links on the first page already stay in this
        // WebView.
        this.webview.setWebViewClient(new HelloWebViewClient());
        // The two known titles map to fixed company pages. Otherwise, with no user name the
        // listing page loads, and with one the content page for m_iUserId loads (0 if the UserId
        // extra was missing).
        if (this.m_sTitle.equals("洗罐企业")) {
            this.m_sWebAddress = "http://www.portal.example/wcom/company_xg.aspx";
        } else if (this.m_sTitle.equals("化工企业")) {
            this.m_sWebAddress = "http://www.portal.example/wcom/company_hg.aspx";
        } else if (this.m_sUserName == null) {
            this.m_sWebAddress = "http://203.0.113.10/wcom/findcar-all.aspx";
        } else {
            this.m_sWebAddress = "http://www.portal.example/wcom/com_content.aspx?user_id=" + this.m_iUserId;
        }
        this.webview.loadUrl(this.m_sWebAddress);
        // These settings are applied after loading starts. JavaScript was already on; this adds
        // file access and DOM storage.
        WebSettings webSettings = this.webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        this.webview.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Permission is granted only when isPortalOrigin holds; the final false means the
                // choice is not retained.
                callback.invoke(origin, CompanyListActivity.this.isPortalOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    private boolean isPortalOrigin(String origin) {
        if (origin == null || this.m_sWebAddress == null) {
            return false;
        }
        String host = Uri.parse(origin).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(this.m_sWebAddress).getHost());
    }

    private void Share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // getUrl gives the page shown now, which may differ from m_sWebAddress after navigation.
        // With CompanyName "X" the text is "[X简介] " followed by that URL.
        intent.putExtra(Intent.EXTRA_TEXT, "[" + this.m_sCompanyName + "简介] " + this.webview.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick which app receives the text.
        startActivity(Intent.createChooser(intent, "选择分享类型"));
    }

    /**
     * This screen ignores every service broadcast.
     */
    public void onReceiveBro(Context context, Intent intent) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the listing page, opened without a user name, uses the back key for web history.
        // Once the history is empty, or when a user name was given, the default back handling
        // runs.
        if (this.m_sUserName == null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && this.webview.canGoBack()) {
                this.webview.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        // State 1 uses the system slide animations and records 13 in app.iLastActivity. State 2
        // slides left, and the state resets to 1 after either.
        switch (this.m_iWinState) {
            case 1:
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                this.app.iLastActivity = 13;
                break;
            case 2:
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }
        this.m_iWinState = 1;
        super.onPause();
    }

    private class HelloWebViewClient extends WebViewClient {
        /**
         * Every link is loaded in this same WebView. Returning true tells the WebView the load was
         * handled here.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
