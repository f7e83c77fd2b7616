package com.zenrelin.wizard;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrelin.CommonTools;

/**
 * The web account's cloud-storage login page ("loadUrl", JswOmgWebController.getAdvSettingLoginUrl)
 * for a user not logged in to the web account. When the user logs in there, the account is saved on this
 * phone and the app's web controller logs in with it. The button above it ("exitString") leaves.
 */
public class CloudSettingWeb extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button exitButton = new Button(this);
        exitButton.setText(extras.getString("exitString"));
        exitButton.setOnClickListener(v -> finish());
        webView = new WebView(this);
        // pages of the site stay in this view; the login form (GET) names the account and password it logs in with
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String account = uri.getQueryParameter("account");
                if (account != null) {
                    String password = uri.getQueryParameter("password");
                    CommonTools.saveWebAccount(CloudSettingWeb.this, account, password);
                    CommonTools.getWebController(CloudSettingWeb.this).login(account, password);
                }
                return false;
            }
        });
        layout.addView(exitButton);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(extras.getString("loadUrl"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
