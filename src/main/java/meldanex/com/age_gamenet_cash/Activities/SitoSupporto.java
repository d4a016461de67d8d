/*
 * Shows the support web page full screen in an embedded WebView, with the action bar hidden and
 * JavaScript and DOM storage enabled.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class SitoSupporto extends AppCompatActivity {

    private static final String SUPPORT_SITE = "https://support.example";

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_support);

        getSupportActionBar().hide();

        webview = findViewById(R.id.webView);
        // A plain WebViewClient makes the WebView load followed links itself instead of handing
        // them to an external browser.
        WebViewClient webviewClient = new WebViewClient();

        try {
            webview.setWebViewClient(webviewClient);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webview.loadUrl(SUPPORT_SITE);
        } catch (Exception e) {
        }

    }

}
