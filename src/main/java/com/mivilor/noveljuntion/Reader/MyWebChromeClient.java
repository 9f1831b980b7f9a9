package com.mivilor.noveljuntion.Reader;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Suppresses JavaScript alert dialogs: onJsAlert confirms at once and returns true, so the page
 * continues without any popup.
 */
public class MyWebChromeClient extends WebChromeClient {
    public  boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        result.confirm();
        return true;
    }
}
