/*
 * Follows the screens from Connect, which opens the login screen for the ip it is given, through
 * the login screen's privacy button to BrowserActivity. It checks that the WebView loads the url
 * extra, that the url is http, and that the page's WebViewClient passes a mailto link to the
 * system as an ACTION_VIEW intent.
 */
package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jalrotro.kommander.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void privacyLinkOpensItsPageAndOtherSchemesGoToTheSystem() {
        // With an ip extra, Connect starts LoginActivity for a result as part of setup. No device
        // is started, because nothing here logs in.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class,
                new Intent().putExtra("ip", "127.0.0.73")).setup().get();
        Intent login = shadowOf(connect).getNextStartedActivityForResult().intent;
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.btn_privacy).performClick();

        Intent page = shadowOf(loginActivity).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView webView = browser.findViewById(R.id.webView);
        // The shadow records the last URL loaded, which must be exactly the url extra.
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("http", Uri.parse(page.getStringExtra("url")).getScheme());

        // Calling the client directly stands for the page following a link. A scheme other than
        // http should come back out as a system intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:privacy@product-site.example");
        Intent other = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("mailto:privacy@product-site.example", other.getDataString());
    }
}
