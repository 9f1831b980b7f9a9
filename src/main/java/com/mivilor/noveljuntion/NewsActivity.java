/*
 * Displays a news and events page inside a WebView, or a retry panel when AppStatus reports no
 * connection. onCreate chooses which of the two is visible, reads the login state and user id from
 * SessionManager, sets up the toolbar and back button, then loads appVar.NewsURL followed by
 * either 0 or the user id.
 */
package com.mivilor.noveljuntion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivilor.noveljuntion.Reader.appVar;

import java.util.HashMap;

public class NewsActivity extends AppCompatActivity {

    TextView title;
    Toolbar toolbar;
    ImageButton back;

    Button network_retry_button;
    RelativeLayout appstatus;

    SessionManager session;
    String session_userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        appstatus = (RelativeLayout) findViewById(R.id.appstatus);
        network_retry_button = (Button)findViewById(R.id.network_retry_button);

        WebView myWebView = findViewById(R.id.news_webview);

        // Only visibility depends on this check; the URL at the end of onCreate is loaded in both
        // cases, into a hidden WebView when offline.
        if (AppStatus.getInstance(this).isOnline())
        {
            myWebView.setVisibility(View.VISIBLE);
            appstatus.setVisibility(View.GONE);
        }
        else
        {
            myWebView.setVisibility(View.GONE);
            appstatus.setVisibility(View.VISIBLE);

            network_retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Retry relaunches this same activity with FLAG_ACTIVITY_CLEAR_TOP, so the
                    // current instance is cleared and a fresh onCreate repeats the connection
                    // check.
                    Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });
        }

        session = new SessionManager(getApplicationContext());

        GlobalVar.mLoginCheck = session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");

        toolbar = (Toolbar)findViewById(R.id.news_toolbar);
        title = (TextView)findViewById(R.id.news_toolbar_text);

        back = (ImageButton)findViewById(R.id.news_back_icon);
        title = (TextView)findViewById(R.id.news_toolbar_text);

        // Toolbar setup is skipped if either view is absent from the layout, leaving the default
        // title in place.
        if(title != null && toolbar != null){

            title.setText("News and Events");
            setSupportActionBar(toolbar);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {

            }
        });

        myWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link the page follows is loaded in this same WebView; returning true tells
                // WebView the navigation was handled here, so it is not passed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {

            }
        });

        // A mLoginCheck of 0 appends the int 0 to NewsURL; any other value appends session_userid,
        // so the page receives "0" for a logged-out user and the id otherwise.
        if(GlobalVar.mLoginCheck == 0)
        {
            myWebView.loadUrl(appVar.NewsURL + 0);
        }
        else
        {
            myWebView.loadUrl(appVar.NewsURL + session_userid);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
