/*
 * Loads a server page, addressed by the session user id and the selected plan id, into a WebView.
 * A non-cancelable progress dialog stays up until a page finishes or an error is reported.
 * onCreate checks connectivity to choose between the WebView and a no-connection panel with retry.
 * It reads the login state and user id from SessionManager, sets up the toolbar and back button,
 * and calls loadUrl last. Navigation from links stays inside the same WebView.
 */
package com.mivilor.noveljuntion;

import android.app.ProgressDialog;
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

import java.util.HashMap;

public class Webview extends AppCompatActivity {
    String session_userid;
    ProgressDialog progress;
    SessionManager session;
    RelativeLayout appstatus;
    Button network_retry_button;
    Toolbar toolbar;
    ImageButton back;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        /*****ADSTATUS DECLARATION*********************/
        appstatus = (RelativeLayout) findViewById(R.id.appstatus);
        network_retry_button = (Button) findViewById(R.id.network_retry_button);
        final WebView myWebView = (WebView) findViewById(R.id.ad_webview);

        // This only sets visibility; when offline, the URL at the end of onCreate is still loaded
        // and the progress dialog still appears.
        boolean status = AppStatus.getInstance(this).isOnline();
        if (status) {
            appstatus.setVisibility(View.GONE);
            myWebView.setVisibility(View.VISIBLE);

        } else {
            appstatus.setVisibility(View.VISIBLE);
            myWebView.setVisibility(View.GONE);
            network_retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts another instance so onCreate repeats the check. With the
                    // standard launch mode, CLEAR_TOP finishes this instance so the new one
                    // replaces it.
                    Intent intent = new Intent(getApplicationContext(), Webview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left,
                            R.anim.slide_to_right);
                }
            });

        }

        /********GET USERID ************************************/

        session = new SessionManager(getApplicationContext());
        // Overwrites the shared GlobalVar.mLoginCheck; this class does not read it afterwards.
        GlobalVar.mLoginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        // get user data from session
        session_userid = user.get("userid");
        /***********TOOLBAR INITULIZATION**********/
        toolbar = (Toolbar) findViewById(R.id.ad_toolbar);
        title = (TextView) findViewById(R.id.ad_toolbar_text);
        back = (ImageButton) findViewById(R.id.ad_back_icon);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        if (title != null && toolbar != null) {
            title.setText(R.string.app_name);
            setSupportActionBar(toolbar);
        }
        // back has no null check, so the layout must contain ad_back_icon.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /**********Start Progess Bar*************************************/
         progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage("Loading....");
        // Shown before the WebView is set up. setCancelable(false) right after means back presses
        // and outside taps cannot close it, so only the WebViewClient callbacks dismiss it.
        progress.show();
        progress.setCancelable(false);

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });
        // Keep links and redirects inside the WebView
        myWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page, including later link navigations, so dismiss may be
                // called on a dialog that is already closed.
                progress.dismiss();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Dismissed on error as well, so a failed load does not leave the non-cancelable
                // dialog on screen.
                progress.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        // Example: user id "42" and GetPlanID 3 give the query userid=42&planid=3&device=1. A null
        // user id would appear as the text "null" through string concatenation.
        myWebView.loadUrl("https://books.example/pum/SubscriptionStartPayment.aspx?userid="+session_userid+"&planid="+GlobalVar.GetPlanID+"&device="+1);

    }

    @Override
    public void onBackPressed() {
        // Defers to the default back handling, which closes this activity.
        super.onBackPressed();
    }


}
