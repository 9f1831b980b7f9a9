/*
 * Opens a web payment-start page for the signed-in user and the chosen plan inside an in-app
 * WebView. onCreate first checks connectivity once and shows either the offline panel, whose retry
 * button restarts this activity, or the web view; the page load below runs in both cases, and only
 * visibility differs. The user id comes from SessionManager and the plan id from
 * GlobalVar.GetPlanID, and both are put into the query string. A non-cancelable progress dialog is
 * shown before loading and is closed only by the WebViewClient when a page finishes or an error is
 * reported.
 */
package com.mivilor.noveljuntion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

public class CustomWebview extends AppCompatActivity {

    TextView title;
    ImageButton back;
    Toolbar toolbar;
    Intent back_intent;
    RelativeLayout appstatus;
    Button network_retry_button;
    SessionManager session;
    ProgressDialog progress;
    String session_userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_webview);
        // The system-bar colors set on the next two lines only take effect when the window draws
        // the bar backgrounds itself, so this flag must be added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        appstatus = findViewById(R.id.appstatus);
        network_retry_button = findViewById(R.id.network_retry_button);
        WebView myWebView = findViewById(R.id.cw_webview);
        //Check for Connectivity Issues
        boolean connection = AppStatus.getInstance(this).isOnline();
        // Connectivity is checked only once, at creation; a later change in network state does not
        // switch the panels back.
        if (connection) {
            appstatus.setVisibility(View.GONE);
            myWebView.setVisibility(View.VISIBLE);
        } else {
            appstatus.setVisibility(View.VISIBLE);
            myWebView.setVisibility(View.GONE);
            //Restart CustomWebview Responce for Retry Button
            network_retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent check_network = new Intent(getApplicationContext(), CustomWebview.class);
                    // CLEAR_TOP means that if CustomWebview is already in the task, the
                    // activities above it are closed and that instance is brought forward instead
                    // of a new copy being stacked.
                    check_network.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(check_network);
                    // This is called right after startActivity so that the slide animation
                    // replaces the default transition for that start.
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });
        }

        //Session initilization
        session = new SessionManager(getApplicationContext());
        GlobalVar.mLoginCheck = session.checkLogin(); //Login Check
        HashMap<String, String> user = session.getUserDetails();
        // If the session map has no "userid" entry, this is null, and string concatenation puts
        // the text "null" into the URL below.
        session_userid = user.get("userid");

        //Getting the properties from Resources
        toolbar = findViewById(R.id.cw_toolbar);
        title = findViewById(R.id.cw_toolbar_text);
        back = findViewById(R.id.cw_back_icon);//Back button

        //Setup for Toolbar with Title
        title = findViewById(R.id.cw_toolbar_text);
        // The title is set and the toolbar becomes the action bar only when both views exist in
        // the layout.
        if (title != null && toolbar != null) {
            title.setText(R.string.app_name);
            setSupportActionBar(toolbar);
        }
        //Back button movement
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //on progress
        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        // setCancelable(false) still applies after show(), so the user cannot dismiss the dialog;
        // it stays up until onPageFinished or onReceivedError closes it.
        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage("Loading....");
        progress.show();
        progress.setCancelable(false);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Enables remote debugging of WebView contents in debuggable builds
        myWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Clearing history, form data and cache (true also removes disk-cached files) makes every
        // visit start the payment page fresh.
        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.clearCache(true);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every page that finishes, including later navigations; dismissing
                // a dialog that is no longer showing has no effect.
                progress.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Without this, a failed load would leave the non-cancelable dialog blocking the
                // screen.
                progress.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every link and
                // redirect inside this WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // Values are concatenated without URL encoding. For example, userid 42 and plan 7 give
        // "...?userid=42&planid=7&device=1".
        String url = "https://books.example/pum/SubscriptionStartPayment.aspx?userid=" + session_userid + "&planid=" + GlobalVar.GetPlanID + "&device=1";
        myWebView.loadUrl(url);
    }
}
