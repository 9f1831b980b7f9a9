/*
 * Shows an external link inside a WebView and returns the user to BookViewActivity on leaving. The
 * content comes from appVar.cExternalLink, which must be set before this screen starts, and is
 * treated as either inline HTML or a URL. Links clicked in the page open in the same view, and the
 * back key walks WebView history first. The close button and a back press with no history both
 * bring BookViewActivity forward through appVar.cActivity and finish this screen.
 */
package com.mivilor.noveljuntion.Reader;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.mivilor.noveljuntion.R;

public class ExternalWebActivity extends AppCompatActivity {
    WebView bookViewer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_web);
        bookViewer = (WebView) findViewById(R.id.bookViewer);
        bookViewer.getSettings().setJavaScriptEnabled(true);
        // Remote debugging of web content is turned on only when the installed app is debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        bookViewer.getSettings().setBuiltInZoomControls(true);
        bookViewer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }
        });

        bookViewer.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


            }
        });
        ImageButton closeButton=(ImageButton)findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appVar.cActivity = null;
                appVar.cActivity = new Intent(getApplicationContext(), BookViewActivity.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing BookViewActivity forward
                // instead of starting a new instance.
                appVar.cActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(appVar.cActivity);
                finish();
            }
        });
        // The link is either inline HTML content or a URL
        if(appVar.cExternalLink.indexOf("<html>")>=0) {
            // Only a lowercase "<html>" tag selects this branch. Relative references in the markup
            // resolve against the base URL "image.xhtml".
            bookViewer.loadDataWithBaseURL("image.xhtml", appVar.cExternalLink, "text/html", "UTF-8", null);
            bookViewer.getSettings().setDisplayZoomControls(true);
        }
        else
            bookViewer.loadUrl(appVar.cExternalLink);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {


            if (bookViewer.canGoBack()) {

                bookViewer.goBack();

                return true;

            } else {
                appVar.cActivity = null;
                appVar.cActivity = new Intent(getApplicationContext(), BookViewActivity.class);
                appVar.cActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(appVar.cActivity);
                finish();
                // Returns false after finishing, leaving the key event unconsumed.
                return false;
            }

        }
        return super.onKeyDown(keyCode,event);
    }
}
