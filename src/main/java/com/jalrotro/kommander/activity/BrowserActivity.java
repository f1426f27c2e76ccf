/*
 * Shows a web page inside a WebView, taking the address and an initial header title from the
 * launching intent's "url" and "title" extras. Two inner clients feed the page's state back into
 * the shared views. The view client decides which links stay in the WebView and which go to other
 * apps. The chrome client drives the progress bar and replaces the header text with each page
 * title. Back presses walk the WebView's history before leaving, while the close button finishes
 * at once.
 */
package com.jalrotro.kommander.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrotro.kommander.R;

/**
 * Suppresses lint warnings for turning on JavaScript and for the JavaScript-interface check; this
 * class adds no JavaScript interface.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BrowserActivity extends BaseActivity {
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.title_view);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        // Zoom is off, every load bypasses the cache, and JavaScript runs with DOM and database
        // storage enabled.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // Without a "url" extra nothing is loaded; without "title" the header keeps its layout
        // text until a page title arrives.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
    }

    // Called by the close button through BrowserActivity_ViewBinding; it finishes even when the
    // WebView still has history.
    void onClose() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().startsWith("http://")
                    || url.toLowerCase().startsWith("https://")) {
                //使用自带WebView组件来响应Url
                return false;
            }
            //这个消息被忽略，这样其他程序可以处理intent调用的url
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public class BrowserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown if hidden and advanced. At 100 it is pinned full, given a
            // one-second fade from opaque to clear, and set GONE, so the next load's first
            // progress call shows it again.
            if (newProgress < 100) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setProgress(100);
                Animation fade = new AlphaAnimation(1, 0);
                fade.setDuration(1000);
                progressBar.startAnimation(fade);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page title replaces both the activity title and the header text set from the
            // "title" extra.
            setTitle(title);
            titleView.setText(title);
        }
    }
}
