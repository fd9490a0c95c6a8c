/*
 * Builds its screen in code: a bare WebView becomes the whole content view, and only after it is
 * attached does it start loading the configured page.
 */
package com.dorlario.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the online page, whose address is the setting R.string.online_url. */
public class OnLineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.online_url));
    }
}
