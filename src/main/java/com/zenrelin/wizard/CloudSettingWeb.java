package com.zenrelin.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The web account's cloud-storage login page ("loadUrl", JswOmgWebController.getAdvSettingLoginUrl)
 * for a user not logged in to the web account. The button above it ("exitString") leaves.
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
        // pages of the site stay in this view
        webView.setWebViewClient(new WebViewClient());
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
