// Stand-in for the phone's WebView: Robolectric's ShadowWebView drops postUrl, so this one records
// the page the app posts (URL and body) and reports every page it is given as loaded (progress 100
// to the app's WebChromeClient). It renders nothing.
package com.ixnovik.ems.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {
    @RealObject WebView realView;
    /** The last page the app gave: its URL, and the body when it was posted. */
    public String url;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.url = url;
        postedData = postData;
        loaded();
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        this.url = url;
        postedData = null;
        loaded();
    }

    private void loaded() {
        // Fires during the load call, while a real WebView reports progress later.
        if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(realView, 100);
    }
}
