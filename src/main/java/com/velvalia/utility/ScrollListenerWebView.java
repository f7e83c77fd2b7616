package com.velvalia.utility;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when it is scrolled, and when the page has reached its top or
 * its end.
 */
public class ScrollListenerWebView extends WebView {

    public interface WebViewOnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt, float webContentHeight);
    }

    private WebViewOnScrollChangeListener scrollChangeListener;

    public ScrollListenerWebView(Context context) {
        super(context);
    }

    public void setOnScrollChangeListener(WebViewOnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener == null) {
            return;
        }
        // The content height is in CSS pixels; scale it to the view's pixels.
        float webContentHeight = getContentHeight() * getResources().getDisplayMetrics().density;
        if (t + getHeight() >= webContentHeight - 1) {
            scrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (t == 0) {
            scrollChangeListener.onPageTop(l, t, oldl, oldt);
        }
        scrollChangeListener.onScrollChanged(l, t, oldl, oldt, webContentHeight);
    }
}
