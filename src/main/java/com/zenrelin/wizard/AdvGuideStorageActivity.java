package com.zenrelin.wizard;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrelin.CommonTools;

import java.nio.charset.StandardCharsets;

/**
 * Cloud-storage setup for a user logged in to the web account: the web account's storage page of
 * the camera set last on the web controller, signed in with the account saved on this phone.
 */
public class AdvGuideStorageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // pages of the site stay in this view
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String form = "account=" + Uri.encode(CommonTools.loadWebAccount(this))
                + "&password=" + Uri.encode(CommonTools.loadWebPassword(this));
        webView.postUrl(CommonTools.getWebController(this).getAdvSettingLoginUrl(), form.getBytes(StandardCharsets.UTF_8));
    }
}
