/*
 * Displays appVar.cImageUrl in a WebView with the action bar hidden. Back steps through WebView
 * history first. With no history left, it starts the intent stored in appVar.cActivity and
 * finishes, so that intent must be set before this screen opens.
 */
package com.mivilor.noveljuntion.Reader;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mivilor.noveljuntion.R;

public class ImageViewActivity extends AppCompatActivity {
    WebView bookViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        bookViewer = (WebView) findViewById(R.id.bookViewer);
        bookViewer.loadUrl(appVar.cImageUrl);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (bookViewer.canGoBack()) {

                bookViewer.goBack();

            } else {
                startActivity(appVar.cActivity);
                finish();
            }
            // Both branches consume the back key.
            return true;

        }
        return super.onKeyDown(keyCode,event);
    }

}
