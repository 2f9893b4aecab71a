package com.belridex.figures3gamemodule;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity {

    /**
     * Shows the help page, the html_body string, in the help layout's web view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        WebView helpWebView = findViewById(R.id.helpWebViewID);
        helpWebView.loadData(getResources().getString(R.string.html_body), "text/html; charset=utf-8", "utf-8");
    }
}
