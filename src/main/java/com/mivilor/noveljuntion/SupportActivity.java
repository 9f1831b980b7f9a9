/*
 * Shows the support web page in a WebView, or a no-connection panel with a retry button when
 * AppStatus reports offline. onCreate checks connectivity, reads the login state and user id from
 * SessionManager, and sets up the toolbar and back button. It then loads appVar.SupportURL with
 * either 0 or the user id appended. Link taps are loaded back into the same WebView rather than
 * handed to another app.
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

public class SupportActivity extends AppCompatActivity {
    /**
     * User id read from the session's "userid" entry; it is appended to the support URL when the
     * login check is not 0.
     */
    String session_userid;
    Intent back_intent;
    SessionManager session;
    Button network_retry_button;
    RelativeLayout appstatus;
    Toolbar toolbar;
    ImageButton back;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         getWindow().setStatusBarColor(getResources().getColor(R.color.black));
         getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        appstatus = (RelativeLayout) findViewById(R.id.appstatus);
        network_retry_button= (Button)findViewById(R.id.network_retry_button);
        final WebView supportwebview = (WebView) findViewById(R.id.support_webview);

        // This only decides which view is visible; the page below is still loaded when offline,
        // behind the hidden WebView.
        boolean status = AppStatus.getInstance(this).isOnline();
        if (status) {
            appstatus.setVisibility(View.GONE);
            supportwebview.setVisibility(View.VISIBLE);
        } else {
            appstatus.setVisibility(View.VISIBLE);
            supportwebview.setVisibility(View.GONE);
            network_retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached only in the offline branch. The new instance runs
                    // onCreate again and so repeats the connectivity check.
                    Intent intent = new Intent(getApplicationContext(),SupportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left,
                            R.anim.slide_to_right);
                }
            });

        }


        /**** Check User Logged in or Not ****/

        session=new SessionManager(getApplicationContext());
        // GlobalVar.mLoginCheck is shared global state; it is overwritten here and read below to
        // choose the URL suffix.
        GlobalVar.mLoginCheck=session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        session_userid= user.get("userid");
        toolbar = (Toolbar) findViewById(R.id.support_toolbar);
        title = (TextView) findViewById(R.id.support_toolbar_text);
        back = (ImageButton) findViewById(R.id.support_back_icon);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        if (title!=null && toolbar!=null) {
            title.setText("Support");
            setSupportActionBar(toolbar);
        }

        // back is used without the null check that guards title and toolbar, so the layout must
        // contain support_back_icon.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        supportwebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        // Keep links and redirects inside the WebView
        supportwebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });
        // Example: with mLoginCheck 0 the URL ends in "0"; otherwise it ends in the stored user
        // id, e.g. "42" if that is the session value.
        if(GlobalVar.mLoginCheck==0) {
            supportwebview.loadUrl(appVar.SupportURL+0);
        }
        else
        {
            supportwebview.loadUrl(appVar.SupportURL+session_userid);
        }

    }

    @Override
    public void onBackPressed() {
            // Defers to AppCompatActivity's default back handling, which closes this screen.
            super.onBackPressed();
    }
}
